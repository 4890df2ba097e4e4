/*
 * Shows one community post with its replies, loaded 30 at a time, and lets the user like, reply
 * (optionally with uploaded pictures), share, report or delete it. createContentParams builds the
 * detail URL and fetches it, or reads the cached copy of the same URL when offline.
 * handlePostDetailResponse then binds the post header on a refresh and appends replies to the
 * shared replies list that ReplyAdapter renders. A sent reply is inserted locally by addReply
 * instead of reloading the page. Picked pictures live in the static SelectionStore, which is
 * cleared after a successful reply and when the activity finishes.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.SubjectClickListener;
import com.jalsaza.universitypie.utils.TextChangeListener;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.widget.ActionSheet;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.PeriscopeLayout;
import com.jalsaza.universitypie.widget.PostDetailInputView;
import com.jalsaza.universitypie.widget.TaskPopup;
import com.jalsaza.universitypie.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitypie.widget.ViewCoummunityMoreComentItem;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click, input-text, error-retry, liker-header, action-sheet, confirm-dialog,
 * refresh and load-more listener for its own views, so the callbacks below are reached through
 * those interfaces.
 */
public class CommunityPostDetailActivity extends BaseLoadActivity implements OnClickListener, TextChangeListener,
        FailreView.OnFailClickListener, ViewCommunityTopicHeader.OnHeaderClickListener, ActionSheet.ActionSheetListener, LoadingDialog.ConfirmDialogListener, OnRefreshListener, OnLoadMoreListener {

    private FailreView errorView;

    private SwipeToLoadLayout swipeLayout;

    private ListView listView;
    private View zanLineView;

    private TextView contentView;
    private TextView nickNameView;
    private ImageView userLevelImage;

    private TextView topicTitleView;
    private TextView zanNumView;
    private TextView replyNumView, replyAllNumsView;

    private TextView replyTimeView;
    private TextView areaView;
    private TextView userLevelView;

    private NetImageView2 avatarView;
    private ImageView zanIcon, genderImage;

    private CommunityPicture pictureView;

    private PostDetailInputView inputView;
    private UserInfoModelNew currentUser;
    /**
     * Reply target sent as reply_id: "0" means the post itself, otherwise the id of the tapped
     * reply; it keeps its last value until another target is chosen.
     */
    private String replyId;
    private ReplyAdapter replyAdapter;

    private String postId;

    private RequestManager requestManager;
    private String ownerUserId, ownerNickname;
    /**
     * Start index of the last requested page, stepped by 30 per load-more: 0, 30, 60 and so on.
     */
    private int replyOffset;
    /**
     * Set when a page comes back with no replies, after which onLoadMore only stops the spinner.
     */
    private boolean noMoreReplies;

    /**
     * isPush marks a launch from a notification; firstResume and viewsInitialized let onResume
     * build the views once after a login detour.
     */
    private boolean firstResume = true, isPush, viewsInitialized;
    private LoadingDialog confirmDialog;
    private PeriscopeLayout periscopeLayout;

    /**
     * Top-level replies in list order; nested replies hang off each item's own reply list.
     */
    private ArrayList<CommunityPostDetaiReplylModel> replies;

    /**
     * Width budget for reply pictures, passed to each row's CommunityPicture.
     */
    private int imageMaxWidth;

    private ViewCommunityTopicHeader goodUserHeader;
    /**
     * Id of the post info record, sent to the liker list screen.
     */
    private String postInfoId;

    /**
     * Users who liked the post, as returned by the server and then updated locally after a like.
     */
    private List<UserInfoModelNew> goodUsers;
    /**
     * The two intent reply ids select the reply to jump to and highlight; the value "zero"
     * switches that off, and onRefresh sets it.
     */
    private String intentReplyId, intentReplyReplyId, postTitle;
    private TaskShareBean shareTask;

    @Override
    protected void initData() {
        // Registers for EventBus so the onEvent(String) method below receives posted string
        // events.
        EventBus.getDefault().register(this);
        // Screen width less 88dp converted to pixels, leaving room beside reply pictures for the
        // row's avatar and margins.
        imageMaxWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(88.0F);
        setImmersive(false);
        setShowHeadView(true);
        // Read once here; its user_id and token go into every request and are dereferenced without
        // null checks.
        currentUser = AppPrefs.getUserInfo();
        loadIntentExtras();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_postdetail;
    }

    private void loadIntentExtras() {
        // Push launches change back handling and may need a login before any view is built.
        isPush = getIntent().getBooleanExtra("isPush", false);
        shareTask = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        // Swipe-back is off for push launches so leaving goes through onBackPressed, which opens
        // the main screen first.
        if (isPush) setSwipeBackEnable(false);
        requestManager = RequestManager.getInstance();
        postId = getIntent().getStringExtra("post_id");

        postTitle = getIntent().getStringExtra("post_title");
        // Start by replying to the post itself.
        replyId = "0";
        intentReplyId = getIntent().getStringExtra("intentReplyId");
        intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A push launch without a logged-in user opens login and skips view setup; onResume builds
        // the views once the user comes back.
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class).putExtra("isPush", true));
        } else {
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows initView directly, so only later resumes build the views, and
        // only if initViews has not run yet.
        if (isPush && !firstResume) {
            if (!viewsInitialized) {
                // The user may have just logged in, so the stored user is read again before any
                // request is built.
                currentUser = AppPrefs.getUserInfo();
                initViews();
            }
        }
        firstResume = false;
    }

    private void initViews() {
        // Set first so the onResume path can never build the views, and add the header, a second
        // time.
        viewsInitialized = true;
        //加载页面
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);

        //下拉刷新
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        listView = (ListView) findViewById(R.id.lvCommunityDetailList);
        // The header is inflated without a parent and added as a ListView header, so list
        // positions are one ahead of indexes in replies.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_postdetail_view, null);
        headView.findViewById(R.id.tv_post_share).setOnClickListener(this);

        replyNumView = (TextView) headView.findViewById(R.id.tv_post_reply);
        zanLineView = headView.findViewById(R.id.ll_zan_nums_line);
        replyNumView.setOnClickListener(this);
        zanNumView = (TextView) headView.findViewById(R.id.tv_post_zan);
        replyAllNumsView = (TextView) headView.findViewById(R.id.tv_reply_all_nums);
        zanIcon = (ImageView) headView.findViewById(R.id.iv_post_zan);
        headView.findViewById(R.id.ll_post_zan).setOnClickListener(this);

        goodUserHeader = (ViewCommunityTopicHeader) headView.findViewById(R.id.mViewUserGoodHeader);
        genderImage=(ImageView)headView.findViewById(R.id.iv_user_gender);
        userLevelView = (TextView) headView.findViewById(R.id.tv_user_level);
        contentView = (TextView) headView.findViewById(R.id.tvCommunitContent);
        nickNameView = (TextView) headView.findViewById(R.id.tvCommunityNickName);
        userLevelImage = (ImageView) headView.findViewById(R.id.iv_user_level);
        replyTimeView = (TextView) headView.findViewById(R.id.tvCommunitReplyTime);
        areaView = (TextView) headView.findViewById(R.id.tvOwnerAreaSubject);
        avatarView = (NetImageView2) headView.findViewById(R.id.ivOwnerHeadView);
        avatarView.setType(NetImageView2.ShapeType.CIRCLE);
        avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
        topicTitleView = (TextView) headView.findViewById(R.id.tvTopicTitle);
        pictureView = (CommunityPicture) headView.findViewById(R.id.mCommunityPicture);
        // The header is added before initAdapter sets the adapter, which older ListView versions
        // require.
        listView.addHeaderView(headView);

        inputView = (PostDetailInputView) findViewById(R.id.pdiv_input);
        inputView.setOnInputViewClickListener(this);
        actionBars.setLeftBack(this);
        // The right action-bar image opens the delete, share and report sheet through the
        // right_image case in onClick.
        ImageView rightImage = actionBars.getRightImage();
        rightImage.setImageResource(R.drawable.icon_goodlist_header_more);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);

        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);

        bindListeners();
        initAdapter();
    }

    private void bindListeners() {
        // Hides the keyboard on any touch and returns false so scrolling and row clicks still
        // happen.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CommonUtils.hideSoftInput(getCurrentFocus());
                return false;
            }
        });
        contentView.setOnLongClickListener(new ContentLongClickListener(this));
    }

    private void initAdapter() {
        // The intent title fills the action bar until the loaded post content replaces it.
        Spannable span = EmojiUtils.buildEmojiText(postTitle, false);
        actionBars.setTitle(span);

        replies = new ArrayList<>();
        replyAdapter = new ReplyAdapter();
        listView.setAdapter(replyAdapter);
        // The first load runs as a refresh, so the header gets bound and the offset starts at 0.
        createContentParams(true);
    }

    protected void createContentParams(final boolean refresh) {
        // A refresh resets the offset to 0; each load-more adds the page size of 30, so the second
        // page asks from 30.
        replyOffset = refresh ? 0 : replyOffset + 30;


        String url;
        // A real target reply id switches to the locating URL, which carries that id as an extra
        // argument; a null, empty or "zero" id uses the plain URL.
        if (!TextUtils.isEmpty(intentReplyId) && !"zero".equals(intentReplyId)) {
            url = String.format(UrlConstants.postInfoLocUrl, postId, replyOffset, 30, AppUtils.getUserToken(currentUser.user_id), currentUser.user_id, intentReplyId);
        } else {
            url = String.format(UrlConstants.postInfoUrl, postId, replyOffset, 30, AppUtils.getUserToken(currentUser.user_id), currentUser.user_id);
        }

        final String requestUrl = url;
        // Offline, the cached response for this exact URL is used and any swipe spinner is
        // stopped.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCacheOrNetwork(url, refresh);
            CommonUtils.stopSwipeLoading(swipeLayout);
            return;
        } else {
            swipeLayout.setVisibility(View.VISIBLE);
            // The full-screen loading state is shown only when the load was not started by a swipe
            // gesture, which has its own spinner.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore())
                setLoading(true);
        }
        requestManager.get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
                // The cache key is the full URL, including offset, token and user, so offline
                // reads only hit a page fetched before with the same parameters.
                AppDatabaseHelper.getInstance().saveInterfaceCache(requestUrl, response);
                handlePostDetailResponse(response, refresh);
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                // Steps the offset back so the next load-more asks for the same page again, for
                // example 30 back to 0.
                replyOffset -= 30;
                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
                // Only a failed refresh swaps the list for the error view; a failed load-more
                // keeps the replies already shown.
                if (refresh) {
                    swipeLayout.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }).setTag(this);
    }

    private LoadingDialog getConfirmDialog() {
        // Created on first use and shared by the delete confirm, upload progress and VIP prompt,
        // so each caller sets its own type and texts.
        if (confirmDialog == null) confirmDialog = new LoadingDialog(this);
        return confirmDialog;
    }

    private void handlePostDetailResponse(String response, boolean refresh) {
        // errcode "0" means success; any other errcode shows errmsg, and a state of "0" also
        // closes the screen.
        CommunityPostDetailResponseModel model = requestManager.fromJson(response, CommunityPostDetailResponseModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showShortToast(model.errmsg);
            if ("0".equals(model.state)) {
                finish();
            }
        } else if (model.res != null) {
            // The post header is bound only on refresh; load-more pages only append replies.
            if (refresh)
                bindPostDetail(model.res);
            // An empty reply page leaves the list as it is and sets noMoreReplies, which stops
            // later load-more calls.
            if (!AppUtils.isEmpty(model.res.reply)) {
                if (refresh) {
                    // A refresh replaces the list and allows load-more again.
                    replies.clear();
                    noMoreReplies = false;
                }
                replies.addAll(model.res.reply);
                if (replyAdapter == null) {
                    replyAdapter = new ReplyAdapter();
                    listView.setAdapter(replyAdapter);
                } else replyAdapter.notifyDataSetChanged();

                // After a refresh with a target reply, the list jumps to its row 500ms later, once
                // the new rows are laid out; when no reply matches, position 0 is the header.
                if (refresh && !"zero".equals(intentReplyId)) {
                    final int position = findIntentReplyIndex();
                    listView.clearFocus();
                    new BaseActivity.BaseActivityHandler(CommunityPostDetailActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(position);
                        }
                    }, 500L);
                }

            } else noMoreReplies = true;
        }
    }

    private void bindPostDetail(CommunityPostDetailResponseModel.CommunityPostDetailModel model) {
        // Without info nothing in the header changes.
        if (model.info != null) {
            replyTimeView.setText(model.info.create_time);

            // The first user entry is the post owner; ownerUserId later decides delete rights and
            // reply text colour in the adapter.
            if (!AppUtils.isEmpty(model.info.user)) {
                UserInfoModelNew owner = model.info.user.get(0);
                ownerUserId = owner.user_id;
                ownerNickname = owner.nickname;
                avatarView.setImageUrl(owner.avatar);
                CommonUtils.applyUserRoleIcon(userLevelImage, nickNameView, owner);
                // A missing province is replaced by a fixed default name, which is written back
                // into the model.
                if (TextUtils.isEmpty(owner.prov_name))
                    owner.prov_name = "北京";
                areaView.setText(owner.prov_name);

                // Gender "1" shows the male icon; any other value, including null, shows the
                // female one.
                if ("1".equals(owner.gender)) {
                    genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    genderImage.setImageResource(R.drawable.ic_feed_woman);
                }

                CommonUtils.applyRoleBadge(userLevelView, owner, this);
                avatarView.setOnClickListener(new UserCenterClickListener(this, owner.user_id, owner.avatar, owner.role));
                nickNameView.setOnClickListener(new UserCenterClickListener(this, owner.user_id, owner.avatar, owner.role));
            } else {
                // With no owner data the current user counts as the owner, so the delete item and
                // every reply's delete icon appear for them.
                ownerUserId = currentUser.user_id;
                areaView.setText(getResources().getString(R.string.community_default_areaandsubject));
                avatarView.setImageUrl(null);
            }

            // The post content replaces the action bar title, and postTitle becomes the share
            // text.
            Spannable span = EmojiUtils.buildEmojiText(model.info.content, false);
            actionBars.setTitle(span);
            postTitle = model.info.content;
            // The linkified text needs LinkMovementMethod for its links to respond to taps.
            SpannableStringBuilder text = CommonUtils.linkifyText(model.info.content, this);
            contentView.setText(text);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            nickNameView.setText(ownerNickname);


            // The raw count is kept in the view tag for increaseZanCount; when the count is zero
            // no tag is set, so the first like falls into its catch and shows 1.
            if (TextUtils.isEmpty(model.info.good_num) || "0".equals(model.info.good_num)) {
                zanNumView.setText("赞");
            } else {
                zanNumView.setTag(model.info.good_num);
                zanNumView.setText(CommonUtils.formatCountString(model.info.good_num));
            }

            if (model.info.img != null) {
                if (model.info.img.size() > 0) {
                    pictureView.setVisibility(View.VISIBLE);
                    // Post pictures get the screen width less 10dp.
                    pictureView.setPictures(model.info.img, AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F));
                } else pictureView.setVisibility(View.GONE);
            } else pictureView.setVisibility(View.GONE);

            if (model.info.subject_info != null) {
                if (model.info.subject_info.size() > 0) {
                    topicTitleView.setVisibility(View.VISIBLE);
                    // Only the first subject is shown, wrapped in '#' and linked to its subject
                    // screen.
                    topicTitleView.setText("#" + model.info.subject_info.get(0).title + "#");
                    topicTitleView.setOnClickListener(new SubjectClickListener(this, model.info.subject_info.get(0)));
                } else topicTitleView.setVisibility(View.GONE);
            } else topicTitleView.setVisibility(View.GONE);


            // The raw count goes in the tag for increaseZanCount, and replyAllNumsView gets a
            // "label count" text that addReply later parses; at zero replyAllNumsView is left
            // unchanged.
            if (TextUtils.isEmpty(model.info.reply_num) || "0".equals(model.info.reply_num)) {
                replyNumView.setText("回复");
            } else {
                replyNumView.setTag(model.info.reply_num);
                replyNumView.setText(CommonUtils.formatCountString(model.info.reply_num));
                replyAllNumsView.setText("所有评论 " + model.info.reply_num);
            }

            // goodUsers is kept so a later like can add the current user without a reload.
            goodUsers = model.info.good_user;
            postInfoId = model.info.id;
            refreshGoodUsers(false);


        }
    }

    /**
     * Adds one to the raw count kept in the view's tag and shows it formatted, for example tag
     * "41" becomes 42 with tag "42"; a missing or non-numeric tag resets both to "1".
     */
    private void increaseZanCount(TextView zanView) {
        try {
            int num = Integer.parseInt((String) zanView.getTag()) + 1;
            zanView.setText(CommonUtils.formatCount(num));
            zanView.setTag(String.valueOf(num));
        } catch (Exception e) {
            zanView.setText("1");
            zanView.setTag("1");
        }
    }

    /**
     * With addSelf, any entry with the current user's id is removed and the current user is put
     * first; the loop breaks right after removing, so iteration never continues over the changed
     * list.
     */
    private void refreshGoodUsers(boolean addSelf) {
        if (addSelf) {
            if (goodUsers == null) goodUsers = new ArrayList<>();
            for (UserInfoModelNew user : goodUsers) {
                if (user.user_id.equals(currentUser.user_id)) {
                    goodUsers.remove(user);
                    break;
                }
            }
            goodUsers.add(0, currentUser);
        }

        // The liker header and its divider line show only when there is at least one liker; the
        // header also gets the list size as text and the number 3.
        if (AppUtils.isEmpty(goodUsers)) {
            goodUserHeader.setVisibility(View.GONE);
            zanLineView.setVisibility(View.GONE);
        } else {
            zanLineView.setVisibility(View.VISIBLE);
            goodUserHeader.setVisibility(View.VISIBLE);
            goodUserHeader.setHeaderData(goodUsers, String.valueOf(goodUsers.size()), 3);
            goodUserHeader.setOnHeaderInterClickListener(this);
        }
    }

    private void loadFromCacheOrNetwork(String requestUrl, boolean refresh) {
        // Reads the response saved by a successful fetch of the same URL.
        String value = AppDatabaseHelper.getInstance().getInterfaceCache(requestUrl);
        if (value != null) {
            handlePostDetailResponse(value, refresh);
        } else if (refresh) {
            errorView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the ListView position of the reply whose id equals intentReplyId, which is the list
     * index plus 1 for the header; for example index 2 gives 3, and no match gives 0.
     */
    protected int findIntentReplyIndex() {
        int position = 0;
        if (!AppUtils.isEmpty(replies)) {
            for (int i = 0; i < replies.size(); i++) {
                CommunityPostDetaiReplylModel reply = replies.get(i);
                if (reply != null && reply.id != null && reply.id.equals(intentReplyId)) {
                    position = i + 1;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back button, like, reply, share, the more button and the level
        // badge, chosen by view id.
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.ll_post_zan:
                // Liking needs a post id from the intent.
                if (!TextUtils.isEmpty(postId)) zanPost();
                break;
            case R.id.tv_post_reply:
                MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                // Tapping the reply count resets the target to the post itself before showing the
                // input.
                replyId = "0";
                setupReplyInput(ownerNickname, true);
                break;
            case R.id.tv_post_share:
                // Sharing needs a network and uses the same share setup as the action sheet's
                // share item.
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showShortToast(R.string.has_no_network);
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "share_thread");
                    ShareHelper.getInstance(this).setShareTitle(UrlConstants.appSlogan)
                            .setShareUrl(UrlConstants.shareDownloadUrl)
                            .setImageUrl("").setShareText(postTitle)
                            .setTaskShare(ShareHelper.ShareType.Task, shareTask).show();
                }
                break;
            case R.id.right_image:
                ActionSheet actionSheet = new ActionSheet(this);
                // Only the owner gets the delete item; onItemSelected matches items by their text,
                // so labels here and there must agree.
                if (ownerUserId != null && ownerUserId.equals(currentUser.user_id))
                    actionSheet.addItem("删除", ActionSheet.ActionSheetColor.Black);
                actionSheet.addItem("分享", ActionSheet.ActionSheetColor.Black);
                actionSheet.addItem("举报", ActionSheet.ActionSheetColor.Black);
                actionSheet.setListener(this);
                // Back does not cancel the sheet, but a tap outside does.
                actionSheet.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            case R.id.tv_user_level:
                // The level badge opens the VIP detail page only when its text is SVIP or VIP.
                if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())){
                    startActivity(new Intent(this,BrowserActivity.class).putExtra("BROWSER_URL_INFO","http://www.service.example/vip-detail"));
                }
                break;
        }
    }

    /**
     * Sends a report with the given reason; a toast appears only for a parse error, for a response
     * containing the success text, or for a network error.
     */
    private void reportPost(String postId, String reason) {
        setLoading(true);
        AppUtils.reportPost(postId, reason, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                setLoading(false);
                StringResponseModel res = requestManager.fromJson(response, StringResponseModel.class);
                if (res == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if (res.res != null && res.res.contains("成功")) {
                    CommonUtils.showShortToast(res.res);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showShortToast("举报失败！");
                setLoading(false);
            }
        });
    }

    /**
     * The floating animation starts before the request, whatever the result; animation errors are
     * caught so the request is still sent.
     */
    private void zanPost() {
        MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
        try {
            int[] location = new int[2];
            zanIcon.getLocationInWindow(location);
            // The animation starts 24dp above the like icon's window position.
            location[1] -= AppUtils.dpToPx(24.0F);
            AppUtils.showPeriscopeAnimation(periscopeLayout, location, AppUtils.dpToPx(50.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second format argument is an empty string, unlike the reply like, which sends a
        // reply id.
        String url = String.format(UrlConstants.postGoodUrl, postId, "", AppUtils.getUserToken(currentUser.user_id), currentUser.user_id);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                StringResponseModel res = RequestManager.getInstance().fromJson(response, StringResponseModel.class);
                if (res == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if ("0".equals(res.state)) {
                    CommonUtils.showShortToast(res.errmsg);
                } else if (res.res != null && res.res.contains("成功")) {
                    increaseZanCount(zanNumView);
                    refreshGoodUsers(true);

                } else {
                    CommonUtils.showShortToast("点赞失败！");
                }
            }
        }).setTag(this);
    }

    private void showDeleteDialog() {
        // The confirm listener is this activity, so confirming runs onClick(LoadingDialog, int)
        // below, which deletes the post.
        getConfirmDialog().setDialogType(3);
        getConfirmDialog().setMessage("记忆无法抹去，确定要删除？")
                .setConfirmText("确定").setConfirmListener(this).setCancelText("再想想").show();
    }

    /**
     * true is used when replying to the post and shows a generic hint; false is used for a tapped
     * reply and shows its name, shortened by ellipsize, in the hint.
     */
    private void setupReplyInput(String name, boolean isReply) {
        inputView.showInput();
        if (isReply) {
            inputView.setHintText("请输入...");
            inputView.setReplyObject(true);
        } else {
            inputView.setReplyObject(false);
            inputView.setHintText("回复" + CommonUtils.ellipsize(name));
        }
    }

    @Override
    public void onTextChanged(int type, int index, String originString) {
        // Input-view actions come as type codes: 4 opens the picture picker only when no pictures
        // are queued, 6 removes the queued picture at index, 7 always opens the picker, and 8
        // previews the queued pictures from index.
        switch (type) {
            case 4:
                if (SelectionStore.getCachedCount() > 0) {
                } else {
                    SelectionStore.clearSelected();
                    // The picker is started with request code 120, but onActivityResult checks
                    // only the result code.
                    startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                }
                break;
            case 6:
                String cachedPath = SelectionStore.getCached().get(index);
                SelectionStore.removeCached(cachedPath);
                inputView.showPictures(SelectionStore.getCached(), true);
                break;
            case 7:
                SelectionStore.clearSelected();
                startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                break;
            case 8:
                if (SelectionStore.getCachedCount() != 0) {
                    MobclickAgent.onEvent(this, "view_pic");
                    Intent intent = new Intent(this, CommunityPreviewPicActivity.class);
                    intent.putStringArrayListExtra("imgs", SelectionStore.getCached());
                    intent.putExtra("isNetPic", false);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    public void onTextChanged(int type, int index, Editable text) {
        switch (type) {
            // Type 3 sends: empty text and text over 300 characters are refused with a toast
            // before anything closes.
            case 3:
                if (TextUtils.isEmpty(text)) CommonUtils.showShortToast("请输入内容");
                else if (text.length() < 1) CommonUtils.showShortToast("内容长度必须大于1个字符");
                else if (text.length() > 300) CommonUtils.showShortToast("内容长度必须小于于300个字符");
                else {
                    // Closes whichever is open, the emoji or picture panel or the keyboard, before
                    // sending.
                    if (inputView.isPanelShowing()) inputView.hidePanel();
                    else CommonUtils.hideSoftInput(getCurrentFocus());
                    // Queued pictures are uploaded first, and the reply is sent from the upload
                    // callback.
                    if (SelectionStore.getCachedCount() > 0) sendWithImages(text);
                    else sendReply(text, null);
                }
                break;
        }
    }

    @Override
    public void onTextChanged(int type, int index, Spannable text) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the picker's selection replaces the queued pictures and the selection is
        // emptied for the next pick.
        if (resultCode == RESULT_OK) {
            SelectionStore.clearCached();
            SelectionStore.addCached(SelectionStore.getSelected());
            inputView.showPictures(SelectionStore.getCached(), false);
            SelectionStore.clearSelected();
        }
    }

    private void sendWithImages(final Editable text) {
        // Shows a loading dialog, with 20000 as its first argument, before the upload starts.
        getConfirmDialog().showLoading(20000, "加载中...", false);
        ArrayList<String> picturePaths = SelectionStore.getCached();
        // Uploads every queued path starting at index 0; the callback gets the uploaded paths, and
        // an empty list counts as failure, so no reply is sent.
        OssManager.getInstance().uploadPictures(picturePaths, 0, new OssManager.MultiUploadCallback() {
            @Override
            public void onUploaded(List<String> uploadedPaths) {
                // The dialog is closed 1000ms later; on failure it is first turned into an error
                // message.
                getConfirmDialog().dismissDelayed(1000L);
                if (uploadedPaths.size() > 0) {
                    String imagePaths = joinImages(uploadedPaths);
                    sendReply(text, imagePaths);
                } else {
                    getConfirmDialog().setDialogType(1);
                    getConfirmDialog().setTitleText("图片上传失败！");
                }
            }
        });
    }

    private void sendReply(Editable text, String imagePaths) {
        // Emoji spans are turned into plain text for the request; the length checks repeat because
        // the upload path also ends here.
        String content = EmojiUtils.spansToText(text);
        if (TextUtils.isEmpty(text)) CommonUtils.showShortToast("请输入内容！");
        else if (text.length() < 1) CommonUtils.showShortToast("内容长度必须大于1个字符");
        else if (text.length() > 300) CommonUtils.showShortToast("内容长度必须小于于300个字符");
        else {
            final String url = UrlConstants.replySendUrl;
            // Offline, the method returns without sending and without a message.
            if (AppUtils.isNetworkConnected()) {
                HashMap<String, String> sendMap = new HashMap<String, String>();
                sendMap.put("uid", currentUser.user_id);
                sendMap.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
                sendMap.put("post_id", postId);
                // "0" posts a top-level reply; a reply id makes the new reply nested under that
                // reply.
                sendMap.put("reply_id", replyId);
                sendMap.put("content", content);
                if (imagePaths != null) sendMap.put("img", imagePaths);
                requestManager.post(url, sendMap, new ResponseCallback2() {
                    @Override
                    public void onSuccess(String response) {
                        // isErrorResponse comes from the base activity and decides whether the
                        // body is handled; an exception while handling shows a generic load error.
                        if (!isErrorResponse(response)) {
                            try {
                                handleReplyResponse(response);
                                AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                            } catch (Exception e) {
                                CommonUtils.showShortToast(R.string.info_loaddata_error);
                            }
                        }
                    }
                });
            }
        }
    }

    private void handleReplyResponse(String response) {
        CommunityPostDetailReplyResponseModel model = requestManager.fromJson(response, CommunityPostDetailReplyResponseModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if ("0".equals(model.errcode) && !"0".equals(model.state)) {
            if (!AppUtils.isEmpty(model.res)) {
                if (inputView != null) inputView.clearInput();
                // A task popup replaces the success toast when the first ext_1 entry has show_task
                // "1".
                if (AppUtils.isEmpty(model.ext_1) || model.ext_1.get(0) == null || !"1".equals(model.ext_1.get(0).show_task)) {
                    CommonUtils.showShortToast("回复成功");
                } else {
                    TaskPopup taskPopup = new TaskPopup(GKApplication.getInstance());
                    taskPopup.setTaskProcess(model.ext_1.get(0).task_process);
                    // The popup uses the application context and is centred over the llMyContent
                    // view.
                    taskPopup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                }
                // The returned reply is placed locally, then the queued pictures are cleared and
                // the input's picture strip is redrawn from the now-empty queue.
                addReply(model.res.get(0));
                replyAdapter.notifyDataSetChanged();
                clearReplyState();
                inputView.showPictures(SelectionStore.getCached(), true);
            }
        } else {
            CommonUtils.showShortToast(model.errmsg);
        }
    }

    private void clearReplyState() {
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
    }

    /**
     * A reply_id of "0" puts the new reply at the top; otherwise it joins its parent's nested
     * list, creating that list when needed, or goes to the top when the parent is not among the
     * loaded top-level replies.
     */
    private void addReply(CommunityPostDetaiReplylModel newReply) {
        if (replies != null) {
            if ("0".equals(newReply.reply_id)) {
                replies.add(0, newReply);
            } else {
                int parentIndex = findReplyIndexById(newReply.reply_id);
                if (parentIndex != -1) {
                    if (replies.get(parentIndex).reply == null)
                        replies.get(parentIndex).reply = new ArrayList<>();
                    replies.get(parentIndex).reply.add(newReply);
                } else {
                    replies.add(0, newReply);
                }
            }
            // Both reply counters go up by one: the count under the post, through its tag, and the
            // total line.
            increaseZanCount(replyNumView);
            try {
                // Parses the number after the first space, for example "label 12" becomes 13; any
                // other text resets the line to a count of 1.
                int num = Integer.parseInt(replyAllNumsView.getText().toString().split(" ")[1]) + 1;
                replyAllNumsView.setText("所有评论 " + num);
            } catch (Exception e) {
                replyAllNumsView.setText("所有评论 1");
            }
        }
    }

    /**
     * Searches only top-level replies by id and returns -1 when the list is null, empty or has no
     * match.
     */
    private int findReplyIndexById(String replyId) {
        if (replies == null) return -1;
        if (replies.size() > 0) {
            for (int i = 0; i < replies.size(); i++) {
                if (replyId.equals(replies.get(i).id)) {
                    return i;
                }
            }
            return -1;
        } else return -1;
    }

    /**
     * Joins uploaded paths with '#', for example [a, b] gives "a#b"; the last '#' is cut off, so
     * the list must not be empty, which sendWithImages checks.
     */
    private String joinImages(List<String> uploadedPaths) {
        StringBuilder sb = new StringBuilder();
        for (String path : uploadedPaths) {
            sb.append(path).append("#");
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onLoadMore() {
        // Once a page came back empty, the spinner is just stopped and no request is made.
        if (noMoreReplies) swipeLayout.setLoadingMore(false);
        else createContentParams(false);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh stops targeting a reply: the plain URL is used, no jump happens, and
        // every row shows its floor number.
        intentReplyId = "zero";
        intentReplyReplyId = "zero";
        createContentParams(true);
    }

    /**
     * EventBus calls this for posted String events: "buySuccess" reloads the post and "finish"
     * closes the screen.
     */
    public void onEvent(String event) {
        if ("buySuccess".equals(event)) {
            createContentParams(true);
        } else if ("finish".equals(event)) {
            finish();
        }
    }

    @Override
    public void onHeaderClick(UserInfoModelNew user, int position, int resIdType) {
        if (resIdType == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (user != null) {
                String userId = user.user_id;
                if (!TextUtils.isEmpty(userId)) {
                    if("2".equals(user.role)){//老师的用户
                        Intent intent = new Intent(this, TeacherCenterActivity2.class);
                        intent.putExtra("user_id",userId);
                        startActivity(intent);
                    }else {//普通的用户
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id",userId);
                        intent.putExtra("user_pic",user.avatar);
                        startActivity(intent);
                    }
                }
            }
        } else if (resIdType == 100) {
            MobclickAgent.onEvent(getApplicationContext(), "upvote_list");
            Intent intent = new Intent(this, UserGoodListActivity.class);
            intent.putExtra("mId", postInfoId);
            // optType 0 is passed with the post info id.
            intent.putExtra("optType", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(LoadingDialog dialog, int which) {
        setLoading(true);
        AppUtils.deletePost(postId, currentUser, new StringResulCallback() {
            @Override
            public void onStringResul(String result, boolean success) {
                setLoading(false);
                if (success) {
                    StringResponseModel res = requestManager.fromJson(result, StringResponseModel.class);
                    // Only state "1" counts as deleted; the screen closes and "deletePost" is
                    // posted so other subscribers can react.
                    if (res != null && "1".equals(res.state)) {
                        finish();
                        EventBus.getDefault().post("deletePost");
                    }
                }
            }
        });
    }

    @Override
    public void onFailClick(View failView, int position) {
        failView.setVisibility(View.GONE);
        createContentParams(true);
    }

    @Override
    public void onItemSelected(int i, int position, String item) {
        if ("删除".equals(item)) {
            showDeleteDialog();
        } else if ("举报".equals(item)) {
            // Reports are sent with an empty reason.
            reportPost(postId, "");
        } else if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showShortToast(R.string.has_no_network);
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "share_thread");
            ShareHelper.getInstance(this).setShareTitle(UrlConstants.appSlogan)
                    .setShareUrl(UrlConstants.shareDownloadUrl)
                    .setImageUrl("").setShareText(postTitle)
                    .setTaskShare(ShareHelper.ShareType.Task, shareTask).show();
        }
    }

    /**
     * The reply whose id is replyId is removed only when state is "1".
     */
    private void deleteReply(String postId, final String replyId) {
        // On success only a top-level reply with the matching id is removed, the first one found;
        // any other outcome shows a failure toast.
        String url = UrlConstants.replyDeleteUrl;
        Map<String, String> comParams = new ArrayMap<>();
        comParams.put("post_id", postId);
        comParams.put("reply_id", replyId);
        comParams.put("uid", currentUser.user_id);
        comParams.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
        requestManager.post(url, comParams, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                InterfaceResponseBase status = requestManager.fromJson(response, InterfaceResponseBase.class);
                if (status != null && "1".equals(status.state) && replies != null && replyAdapter != null) {
                    for (int i = 0; i < replies.size(); i++) {
                        if (replies.get(i) != null && TextUtils.equals(replyId, replies.get(i).id)) {
                            replies.remove(i);
                            break;
                        }
                    }
                    replyAdapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showShortToast("删除失败");
                }
            }
        }).setTag(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the input panel, if open, before leaving.
        if (inputView.isPanelShowing()) {
            inputView.hidePanel();
        } else {
            // A push-launched screen opens the main screen and posts a tab change with index 2
            // before closing.
            if (isPush) {
                startActivity(new Intent(this, MainActivity.class));
                onChangeHomaTabEvent event = new onChangeHomaTabEvent();
                event.tabIndex = 2;
                EventBus.getDefault().post(event);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
    }

    /**
     * Renders one row per top-level reply, with nested replies shown in each row's moreReplyView;
     * its onClick handles the delete icon, row taps that set the reply target, and the role tag.
     */
    class ReplyAdapter extends BaseAdapter implements OnClickListener {

        class ReplyViewHolder {
            TextView replyContent;
            TextView nickNameView;
            TextView replyTimeView;
            TextView areaView;
            TextView floorNumView;
            TextView zanNumView;
            TextView replyButton;

            LinearLayout replyContentLayout, picLayout;

            NetImageView2 avatarView;
            ImageView userLevelView, deleteView, attentionIconView,genderView;

            CommunityPicture pictureView;

            ViewCoummunityMoreComentItem moreReplyView;
            LinearLayout attentionLayout, itemReplyLayout;

            TextView replyUserTag;

        }

        @Override
        public int getCount() {
            return replies == null ? 0 : replies.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the reply.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            // Rows are recycled: views are looked up once and kept in a holder stored as the
            // view's tag.
            if (convertView == null) {
                holder = new ReplyViewHolder();
                convertView = LayoutInflater.from(CommunityPostDetailActivity.this).inflate(R.layout.adapter_community_postdetail, null);

                holder.nickNameView = (TextView) convertView.findViewById(R.id.tvItemCommunityNickName);
                holder.replyContent = (TextView) convertView.findViewById(R.id.tvItemCommunitContent);
                holder.replyContentLayout = (LinearLayout) convertView.findViewById(R.id.llRepleyReplyContent);
                holder.replyTimeView = (TextView) convertView.findViewById(R.id.tvItemCommunitReplyTime);
                holder.areaView = (TextView) convertView.findViewById(R.id.tv_user_area);
                holder.replyButton = (TextView) convertView.findViewById(R.id.tvCommunityItemReply);
                holder.avatarView = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
                holder.avatarView.setType(NetImageView2.ShapeType.CIRCLE);
                holder.moreReplyView = (ViewCoummunityMoreComentItem) convertView.findViewById(R.id.mViewCoummunityMoreComentItem);
                holder.floorNumView = (TextView) convertView.findViewById(R.id.tvItemCommunitFloorNum);

                holder.replyUserTag = (TextView) convertView.findViewById(R.id.tv_reply_user_tag);

                holder.picLayout = (LinearLayout) convertView.findViewById(R.id.llReplyPicContent);
                holder.pictureView = (CommunityPicture) convertView.findViewById(R.id.mReplyPicture);
                holder.userLevelView = (ImageView) convertView.findViewById(R.id.iv_user_level);

                holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_post_delete);
                holder.attentionIconView = (ImageView) convertView.findViewById(R.id.ivCommunityAttention);
                holder.zanNumView = (TextView) convertView.findViewById(R.id.tvCommunityItemAttention);
                holder.attentionLayout = (LinearLayout) convertView.findViewById(R.id.llAttention);
                holder.itemReplyLayout = (LinearLayout) convertView.findViewById(R.id.llItemReply);
                holder.genderView=(ImageView)convertView.findViewById(R.id.iv_gender);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }

            // The reply at this position may be null, in which case the row keeps whatever the
            // recycled view showed.
            final CommunityPostDetaiReplylModel reply = replies.get(position);

            // New listeners are made on every bind so each one holds this row's position and
            // views.
            holder.attentionIconView.setOnClickListener(new ReplyZanListener(postId, position, holder.zanNumView, holder.attentionIconView));
            holder.attentionLayout.setOnClickListener(new ReplyZanListener(postId, position, holder.zanNumView, holder.attentionIconView));

            if (reply != null) {
                // The post owner can delete every reply; anyone else only their own. INVISIBLE
                // keeps the icon's space in the layout.
                if (ownerUserId.equals(currentUser.user_id)) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.deleteView.setTag(reply);
                    holder.deleteView.setOnClickListener(this);
                } else {
                    if (!AppUtils.isEmpty(reply.user)) {
                        if (reply.user.get(0).user_id.equals(currentUser.user_id)) {
                            holder.deleteView.setVisibility(View.VISIBLE);
                            holder.deleteView.setTag(reply);
                            holder.deleteView.setOnClickListener(this);
                        } else holder.deleteView.setVisibility(View.INVISIBLE);
                    } else holder.deleteView.setVisibility(View.INVISIBLE);
                }
                // The targeted reply shows no floor number; others show their floor number with a
                // suffix.
                if (reply.id.equals(intentReplyId)) {
                    holder.floorNumView.setText("");
                    holder.floorNumView.setVisibility(View.INVISIBLE);
                } else {
                    holder.floorNumView.setText(reply.floor_num + "楼");
                    holder.floorNumView.setVisibility(View.VISIBLE);
                }

                holder.replyTimeView.setText(reply.reply_time);
                Spannable span = EmojiUtils.buildEmojiText(reply.content, false);
                holder.replyContent.setText(span);
                // An empty or "0" like count shows the default like label instead of a number.
                if (TextUtils.isEmpty(reply.good_num)) {
                    holder.zanNumView.setText("赞");
                } else {
                    if ("0".equals(reply.good_num)) {
                        holder.zanNumView.setText("赞");
                    } else {
                        holder.zanNumView.setText(CommonUtils.formatCountString(reply.good_num));
                    }
                }
                if (!AppUtils.isEmpty(reply.img)) {
                    holder.picLayout.setVisibility(View.VISIBLE);
                    holder.pictureView.setPictures(reply.img, imageMaxWidth);
                } else {
                    holder.picLayout.setVisibility(View.GONE);
                }

                // Nested replies are drawn with the owner id and the targeted nested reply id.
                if (!AppUtils.isEmpty(reply.reply)) {
                    holder.replyContentLayout.setVisibility(View.VISIBLE);
                    holder.moreReplyView.setReplies(reply.reply, ownerUserId, intentReplyReplyId);
                } else holder.replyContentLayout.setVisibility(View.GONE);

                // The default avatar is set on every bind because the view may be recycled.
                holder.avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
                if (!AppUtils.isEmpty(reply.user)) {

                    UserInfoModelNew owner = reply.user.get(0);
                    String nickName = owner.nickname;
                    holder.nickNameView.setText(nickName);
                    if ("1".equals(owner.gender)) {
                        holder.genderView.setImageResource(R.drawable.ic_feed_man);
                    } else {
                        holder.genderView.setImageResource(R.drawable.ic_feed_woman);
                    }
                    String avatarUrl = owner.avatar;

                    holder.avatarView.setImageUrl(avatarUrl);


                    CommonUtils.applyUserRoleIcon(holder.userLevelView, holder.nickNameView, owner);
                    CommonUtils.applyRoleBadge(holder.replyUserTag, owner, this);

                    holder.areaView.setText(TextUtils.isEmpty(owner.prov_name) ? "北京" : owner.prov_name);
                    String userId = owner.user_id;
                    if (ownerUserId.equals(userId)) {
                        // Replies written by the post owner get a different text colour from
                        // everyone else's.
                        holder.replyContent.setTextColor(CommonUtils.getColor2(R.color.community_post_reply_self_color));
                    } else {
                        holder.replyContent.setTextColor(CommonUtils.getColor2(R.color.community_post_reply_other_color));
                    }

                    holder.nickNameView.setOnClickListener(new UserCenterClickListener(CommunityPostDetailActivity.this, owner.user_id, owner.avatar, owner.role));
                    holder.avatarView.setOnClickListener(new UserCenterClickListener(CommunityPostDetailActivity.this, owner.user_id, owner.avatar, owner.role));
                    // Tapping the row's reply area makes this reply the target; the reply travels
                    // in the view tag.
                    holder.replyContent.setOnLongClickListener(new ContentLongClickListener(CommunityPostDetailActivity.this));
                    holder.itemReplyLayout.setTag(reply);
                    holder.itemReplyLayout.setOnClickListener(this);
                } else {
                    // A reply with no user data shows placeholder name and province texts.
                    holder.replyContent.setTextColor(CommonUtils.getColor2(R.color.community_post_reply_other_color));
                    holder.nickNameView.setText("未知");
                    holder.areaView.setText("北京");

                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_post_delete:
                    // Deleting a reply needs VIP info; without it a prompt offers the VIP purchase
                    // page instead.
                    final CommunityPostDetaiReplylModel reply = (CommunityPostDetaiReplylModel) v.getTag();
                    if (AppUtils.hasVipInfo()) {
                        deleteReply(postId, reply.id);
                    } else {
                        LoadingDialog dialog = getConfirmDialog();
                        dialog.setDialogType(0);
                        dialog.setTitleText("提示");
                        dialog.setMessage("这是会员专享特权，只有会员才能删除评论哦")
                                .setConfirmText("开通会员").setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                            @Override
                            public void onClick(LoadingDialog dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(CommunityPostDetailActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", UrlConstants.vipBuyUrl).putExtra("showRight", false));
                            }
                        }).setCancelText("知道啦").show();
                    }

                    break;
                default:
                    // Any id other than the two cases handled here is treated as a row tap: the
                    // reply's first user name goes in the hint and its id becomes replyId.
                    CommunityPostDetaiReplylModel targetReply = (CommunityPostDetaiReplylModel) v.getTag();
                    if (!AppUtils.isEmpty(targetReply.user)) {
                        setupReplyInput(targetReply.user.get(0).nickname, false);
                    } else {
                        setupReplyInput("未知", false);
                    }
                    replyId = targetReply.id;
                    break;
                case R.id.tv_reply_user_tag:
                    // The role tag opens the same VIP detail page for the SVIP, VIP and admin
                    // labels.
                    if("SVIP".equals(((TextView) v).getText()) ||"VIP".equals(((TextView) v).getText())){
                        startActivity(new Intent(CommunityPostDetailActivity.this,BrowserActivity.class).putExtra("BROWSER_URL_INFO","http://www.service.example/vip-detail"));
                    }else if("管理员".equals(((TextView) v).getText())){
                        startActivity(new Intent(CommunityPostDetailActivity.this,BrowserActivity.class).putExtra("BROWSER_URL_INFO","http://www.service.example/vip-detail"));
                    }
                    break;
            }
        }
    }

    /**
     * Likes one top-level reply; the position is captured at bind time and read again from replies
     * when clicked.
     */
    class ReplyZanListener implements OnClickListener {
        private int position;
        private String postId;
        private TextView numView;
        private ImageView zanIconView;

        ReplyZanListener(String postId, int position, TextView num, ImageView actionView) {
            this.position = position;
            this.postId = postId;
            this.numView = num;
            this.zanIconView = actionView;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
            CommunityPostDetaiReplylModel reply = replies.get(position);
            try {
                int[] location = new int[2];
                zanIconView.getLocationInWindow(location);
                // The animation starts above the icon by the status bar height, unlike the post
                // like, which uses 24dp.
                location[1] -= AppUtils.getStatusBarHeight();
                AppUtils.showPeriscopeAnimation(periscopeLayout, location, AppUtils.dpToPx(50.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sends the like with the post id and this reply's id.
            AppUtils.likeTarget(postId, reply.id, currentUser, new StringResulCallback() {
                @Override
                public void onStringResul(String result, boolean success) {
                    // Only a successful call whose text contains the success marker updates the
                    // count; the position is bounds-checked first, otherwise "0" is used.
                    if (success && result != null && result.contains("成功")) {
                        String goodNum = "0";
                        if (!AppUtils.isEmpty(replies) && position < replies.size() && replies.get(position) != null) {
                            goodNum = replies.get(position).good_num;
                        }
                        try {
                            // The new count is written into the model so later rebinds keep it; a
                            // non-numeric count is caught and only logged.
                            replies.get(position).good_num = String.valueOf(Integer.valueOf(goodNum) + 1);
                            numView.setText(CommonUtils.formatCountString(replies.get(position).good_num));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
