/*
 * Shows a vote post with its header, vote options, likers and a paged reply list, and lets the
 * user like, reply, share, report or delete it. initData reads the intent extras. initView then
 * either sends a logged-out push launch to the login screen or calls onRetry, which wires the
 * views and makes the first request. createContentParams fetches thirty replies per page from the
 * network, or offline reads the response cached under the same URL, and hands it to
 * handleDetailResponse. Replies typed in the input view are checked, any picked images are
 * uploaded first, the reply is posted, and the result is inserted locally with the counters
 * updated.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.ReplyListAdapter;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailResponseModel;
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
import com.jalsaza.universitypie.utils.TextChangeListener;
import com.jalsaza.universitypie.widget.ActionSheet;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.PeriscopeLayout;
import com.jalsaza.universitypie.widget.PostDetailInputView;
import com.jalsaza.universitypie.widget.TaskPopup;
import com.jalsaza.universitypie.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitypie.widget.VoteResultView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票详情
 */
public class CommunityVoteDetailActivity extends BaseLoadActivity implements View.OnClickListener, TextChangeListener,
        FailreView.OnFailClickListener, ViewCommunityTopicHeader.OnHeaderClickListener,
        ActionSheet.ActionSheetListener, LoadingDialog.ConfirmDialogListener, OnRefreshListener, OnLoadMoreListener {
    private NetImageView2 headImage;
    private NetImageView voteImage;
    private TextView nicknameView, replyAllCountView, contentView, replyTimeView, zanCountView, replyCountView, levelView;
    private SwipeToLoadLayout swipeLoadLayout;
    private ListView replyListView;
    private View zanNumsLine;
    private FailreView errorView;
    private ReplyListAdapter replyAdapter;
    private ImageView genderIcon, zanIcon, userLevelIcon;
    private PostDetailInputView inputView;
    private VoteResultView voteResultView;
    private ViewCommunityTopicHeader goodUserHeader;
    /**
     * This is the same list object the adapter was given, so adding or clearing entries and then
     * calling notifyDataSetChanged is how the visible rows change.
     */
    private List<CommunityPostDetaiReplylModel> replies;
    private PeriscopeLayout periscopeLayout;
    private UserInfoModelNew currentUser;
    /**
     * Users who liked the post, taken from the response and changed locally by
     * refreshGoodUsers(true) after a successful like.
     */
    private List<UserInfoModelNew> goodUsers;
    private LoadingDialog loadingDialog;
    /**
     * Passed unchanged to ShareHelper by both share paths, from the header button and from the
     * more menu.
     */
    private TaskShareBean shareParams;
    private RequestManager jsonUtil;
    /**
     * Offset of the last requested reply page: 0 after a refresh, then 30, 60 and so on; a failed
     * request steps it back by 30.
     */
    private int replyOffset;
    /**
     * isVoteEvent is set from the event bus and makes finish post "voteSuccess"; replyListEmpty
     * stops load-more; reloaded and firstResume limit a push launch to one reload after login.
     */
    private boolean isEdit, replyListEmpty, isVoteEvent, isPush, reloaded, firstResume = true;
    /**
     * authorId decides whether the delete item is offered; detailId is sent to the like list
     * screen; a focus id that is empty or "zero" means no reply to scroll to.
     */
    private String postId, detailId, authorId, replyIdToFocus, replyReplyIdToFocus;

    @Override
    protected void initData() {
        setImmersive(false);
        jsonUtil = RequestManager.getInstance();
        // shareParams and the two focus ids may be null when the launching intent does not carry
        // them.
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        postId = getIntent().getStringExtra("post_id");
        isEdit = getIntent().getBooleanExtra("edit", false);
        currentUser = AppPrefs.getUserInfo();
        isPush = getIntent().getBooleanExtra("isPush", false);
        // A push launch turns off swipe-back; for such launches onBackPressed also opens the main
        // screen before closing.
        if (isPush) {
            setSwipeBackEnable(false);
        }
        // The first id selects the focused-reply URL and the scroll target; the second is handed
        // to the adapter as its reply target.
        replyIdToFocus = getIntent().getStringExtra("intentReplyId");
        replyReplyIdToFocus = getIntent().getStringExtra("intentReplyReplyId");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_vote_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A push launch without a login opens the login screen and loads nothing; reloaded stays
        // false, so onResume loads the post after the user comes back.
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class).putExtra("isPush", true));
        } else {
            reloaded = true;
            onRetry();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPush) {
            // firstResume skips the resume that follows creation. When the post was not loaded at
            // creation, the first later resume, the return from the login screen, reloads once, and
            // reloaded keeps it to that once.
            if (!firstResume && !reloaded) {
                reloaded = true;
                currentUser = AppPrefs.getUserInfo();
                onRetry();
            }
        }
        firstResume = false;
    }

    public void onRetry() {
        // Registration lets onEvent(String) receive string events posted on the default bus.
        EventBus.getDefault().register(this);
        swipeLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        replyListView = (ListView) findViewById(R.id.lv_vote_replys);
        inputView = (PostDetailInputView) findViewById(R.id.pdiv_input);
        inputView.setOnInputViewClickListener(this);
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        swipeLoadLayout.setOnRefreshListener(this);
        swipeLoadLayout.setOnLoadMoreListener(this);
        // Touching the list hides the keyboard; returning false leaves the touch to the list, so
        // scrolling still works.
        replyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideSoftInput(getCurrentFocus());
                return false;
            }
        });
        // The header has to exist before setAdapter below, because createHeaderView adds it to the
        // list, and older Android list views need headers added before the adapter.
        createHeaderView();
        actionBars.setLeftBack(this);
        ImageView rightImage = actionBars.getRightImage();
        rightImage.setImageResource(R.drawable.icon_goodlist_header_more);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);
        replies = new ArrayList<>();
        replyAdapter = new ReplyListAdapter(this, replies);
        replyListView.setAdapter(replyAdapter);
        // The first load is a refresh, which resets the offset to 0 and binds the header.
        createContentParams(true);
        // An edit launch opens the input box after a delay of 300 ms on high-memory devices and
        // 600 ms on the rest.
        if (isEdit) {
            new BaseActivity.BaseActivityHandler(this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputView.showInput();
                }
            }, AppUtils.isHighMemoryDevice() ? 300 : 600);
        }
    }

    public void onEvent(String event) {
        // Any string on the bus lands here: "vote" sets the flag, and any other string, including
        // the "deletePost" this class posts, clears it.
        isVoteEvent = "vote".equals(event);
    }

    private void createHeaderView() {
        // The header takes list position 0, so reply i is shown at position i + 1, which is the
        // value findReplyIndex returns.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_vote_detail, null);
        headImage = (NetImageView2) headerView.findViewById(R.id.ivHeadView);
        userLevelIcon = (ImageView) headerView.findViewById(R.id.iv_user_level);
        goodUserHeader = (ViewCommunityTopicHeader) headerView.findViewById(R.id.mViewUserGoodHeader);
        zanNumsLine = headerView.findViewById(R.id.ll_zan_nums_line);
        headImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
        headImage.setType(NetImageView2.ShapeType.CIRCLE);
        voteImage = (NetImageView) headerView.findViewById(R.id.niv_vote_img);
        voteImage.setDefaultImageResId(R.drawable.empty_photo);
        voteResultView = (VoteResultView) headerView.findViewById(R.id.ll_vote_opts);
        nicknameView = (TextView) headerView.findViewById(R.id.tvCommunityNickName);
        contentView = (TextView) headerView.findViewById(R.id.tvCommunitContent);
        replyAllCountView = (TextView) headerView.findViewById(R.id.tv_reply_all_nums);
        replyTimeView = (TextView) headerView.findViewById(R.id.tvCommunitReplyTime);
        genderIcon = (ImageView) headerView.findViewById(R.id.iv_user_gender);
        levelView = (TextView) headerView.findViewById(R.id.tv_user_level);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(new ContentLongClickListener(this));
        zanCountView = (TextView) headerView.findViewById(R.id.tv_vote_zan);
        zanIcon = (ImageView) headerView.findViewById(R.id.iv_vote_zan);
        headerView.findViewById(R.id.ll_vote_zan).setOnClickListener(this);
        headerView.findViewById(R.id.tv_vote_share).setOnClickListener(this);
        replyCountView = (TextView) headerView.findViewById(R.id.tv_vote_reply);
        replyCountView.setOnClickListener(this);
        replyListView.addHeaderView(headerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is checked, whatever the request code; the picker's new selection
        // replaces the cached images, the previews are redrawn, and the selection is cleared.
        if (resultCode == Activity.RESULT_OK) {
            SelectionStore.clearCached();
            SelectionStore.addCached(SelectionStore.getSelected());
            inputView.showPictures(SelectionStore.getCached(), false);
            SelectionStore.clearSelected();
        }
    }

    private void createContentParams(final boolean refresh) {
        // A refresh requests offset 0; each load-more adds 30, so the pages start at 0, 30, 60 and
        // so on, each holding up to 30 replies.
        replyOffset = refresh ? 0 : replyOffset + 30;
        String url;
        // A real focus id uses the local URL, which also carries that reply id; "zero", set by
        // onRefresh, falls back to loading all replies.
        if (!TextUtils.isEmpty(replyIdToFocus) && !"zero".equals(replyIdToFocus)) {           // 加载局部回复或回复下方的回复
            url = String.format(UrlConstants.postInfoLocUrl, postId, replyOffset, 30,
                    AppUtils.getUserToken(currentUser.user_id), currentUser.user_id, replyIdToFocus);
        } else {                                                                              // 加载所有回复
            url = String.format(UrlConstants.postInfoUrl, postId, replyOffset, 30,
                    AppUtils.getUserToken(currentUser.user_id), currentUser.user_id);
        }
        // 无网络加载
        if (!AppUtils.isNetworkConnected()) {
            // Offline, only a page fetched before with the same offset, focus id, token and user
            // id is found in the cache, because the full URL is the cache key.
            loadPostDetail(url, refresh);
            CommonUtils.stopSwipeLoading(swipeLoadLayout);
        } else {
            swipeLoadLayout.setVisibility(View.VISIBLE);
            // The loading state is shown only when the swipe layout is not already showing its own
            // refresh or load-more indicator.
            if (!swipeLoadLayout.isRefreshing() && !swipeLoadLayout.isLoadingMore()) {
                setLoading(true);
            }
            final String requestUrl = url;
            jsonUtil.get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLoadLayout);
                    // The raw response is cached under the exact request URL, so loadPostDetail
                    // can replay it when there is no network.
                    AppDatabaseHelper.getInstance().saveInterfaceCache(requestUrl, response);
                    handleDetailResponse(response, refresh);
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Undoes the +30 step, so the next load-more asks for the same page again.
                    replyOffset = replyOffset - 30;
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLoadLayout);
                    // Only a failed refresh swaps the list for the error view; a failed load-more
                    // keeps the replies already shown.
                    if (refresh) {
                        swipeLoadLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this);
        }
    }

    private void loadPostDetail(String url, boolean refresh) {
        String repsone = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        // On a cache miss a load-more does nothing; a refresh shows the error view instead.
        if (repsone != null) {
            handleDetailResponse(repsone, refresh);
        } else if (refresh) {
            errorView.setVisibility(View.VISIBLE);
            swipeLoadLayout.setVisibility(View.GONE);
        }
    }

    private void handleDetailResponse(String response, boolean refresh) {
        CommunityPostDetailResponseModel model = jsonUtil.fromJson(response, CommunityPostDetailResponseModel.class);
        // A response that cannot be parsed, a nonzero errcode, and a success with res are handled
        // separately; a success with a null res is ignored.
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showShortToast(model.errmsg);
            // An error with state "0" also closes the screen after showing errmsg.
            if ("0".equals(model.state)) {
                finish();
            }
        } else if (model.res != null) {
            // 帖子内容
            if (refresh && model.res.info != null) {
                bindPostDetail(model.res);
            }
            // 回复列表
            replyListEmpty = AppUtils.isEmpty(model.res.reply);
            if (!replyListEmpty) {
                if (refresh) {
                    replies.clear();
                }
                replies.addAll(model.res.reply);
                replyAdapter.notifyDataSetChanged();
            }
            // 定位到所点击的回复（局部）
            if (refresh && replyIdToFocus != null && !"zero".equals(replyIdToFocus)) {
                final int replyIndex = findReplyIndex();
                replyListView.clearFocus();
                new BaseActivity.BaseActivityHandler(this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyListView.setSelection(replyIndex);
                    }
                }, 500);
            }
        }
    }

    private int findReplyIndex() {
        // If the id is not found, 0 is returned and the list shows its top, the header.
        int result = 0;
        if (!AppUtils.isEmpty(replies)) {
            for (int i = 0; i < replies.size(); i++) {
                CommunityPostDetaiReplylModel model = replies.get(i);
                if (model != null && model.id != null && model.id.equals(replyIdToFocus)) {
                    // The +1 skips the header row: a match at replies index 2 gives list position
                    // 3.
                    return i + 1;
                }
            }
        }
        return result;
    }

    private void bindPostDetail(final CommunityPostDetailResponseModel.CommunityPostDetailModel detail) {
        // Only the first vote entry is shown; the listener writes the user's new vote and ext_do
        // back into the model, so the stored detail follows what the user picked.
        if (!AppUtils.isEmpty(detail.info.ext_vote)) {
            voteResultView.setVoteData(detail.info.ext_vote.get(0), detail.info.ext_do, new VoteResultView.VoteListener() {
                @Override
                public void onVoteChanged(CommunityHomeModel.VoteResult result, int voteDo) {
                    detail.info.ext_vote.set(0, result);
                    detail.info.ext_do = voteDo;
                }
            });
        }
        // 点赞
        goodUsers = detail.info.good_user;
        detailId = detail.info.id;
        // false shows the liker list as the server sent it, with no local change.
        refreshGoodUsers(false);
        // 帖子内容
        replyTimeView.setText(detail.info.create_time);
        // With no user in the response, the current user counts as author, so the more menu then
        // offers delete.
        if (!AppUtils.isEmpty(detail.info.user)) {
            UserInfoModelNew user = detail.info.user.get(0);
            authorId = user.user_id;
            headImage.setImageUrl(user.avatar);
            CommonUtils.applyUserRoleIcon(userLevelIcon, nicknameView, user);
            nicknameView.setText(user.nickname);
            // The user is stored under tag_first so onClick can open that user's page from the
            // avatar or the nickname.
            headImage.setTag(R.id.tag_first, user);
            nicknameView.setTag(R.id.tag_first, user);
            headImage.setOnClickListener(this);
            nicknameView.setOnClickListener(this);
            // Gender "1" shows the male icon; any other value, including null, shows the female
            // icon.
            if ("1".equals(user.gender)) {
                genderIcon.setImageResource(R.drawable.ic_feed_man);
            } else {
                genderIcon.setImageResource(R.drawable.ic_feed_woman);
            }
            CommonUtils.applyRoleBadge(levelView, user, this);
        } else {
            authorId = currentUser.user_id;
            headImage.setImageUrl(null);
        }
        // "0" is the same reply id that addReply treats as a comment on the post itself.
        replyAdapter.setReplyTarget("0", replyReplyIdToFocus);
        replyAdapter.setPostContext(authorId, postId, periscopeLayout, inputView);
        // 标题
        Spannable spannable = EmojiUtils.buildEmojiText(detail.info.content, false);
        actionBars.setTitle(spannable);
        SpannableStringBuilder builder = CommonUtils.linkifyText(detail.info.content, this);
        contentView.setText(builder);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // 赞数量
        if (TextUtils.isEmpty(detail.info.good_num) || "0".equals(detail.info.good_num)) {
            zanCountView.setText("赞");
        } else {
            zanCountView.setText(CommonUtils.formatCountString(detail.info.good_num));
            // The tag keeps the raw count so praisePost can add one: tag "12" becomes 13 after a
            // like.
            zanCountView.setTag(detail.info.good_num);
        }
        // 图片
        if (!AppUtils.isEmpty(detail.info.img)) {
            voteImage.setVisibility(View.VISIBLE);
            // Only the first image is used; the CDN base is put in front of the stored path and
            // every "/thumb" segment is removed before loading.
            String imgUrl = (UrlConstants.cdnBaseUrl + detail.info.img.get(0)).replace("/thumb", "");
            voteImage.setImageUrl(imgUrl);
            // onClick's default branch reads this URL from the tag to open the preview.
            voteImage.setTag(R.id.tag_first, imgUrl);
            voteImage.setOnClickListener(this);
        } else {
            voteImage.setVisibility(View.GONE);
        }
        // 回复
        if (!TextUtils.isEmpty(detail.info.reply_num) && !"0".equals(detail.info.reply_num)) {
            replyCountView.setTag(detail.info.reply_num);
            replyCountView.setText(CommonUtils.formatCountString(detail.info.reply_num));
            replyAllCountView.setText("所有评论 " + detail.info.reply_num);
        } else {
            replyCountView.setText("回复");
        }
    }

    /**
     * 刷新点赞用户头像列表
     */
    private void refreshGoodUsers(boolean updateWhenClick) {
        // true is passed only after a successful like and moves the current user to the front: [A,
        // me, B] becomes [me, A, B], and with no earlier entry the user is just prepended.
        if (updateWhenClick) {
            if (goodUsers == null) {
                goodUsers = new ArrayList<>();
            }
            for (UserInfoModelNew user : goodUsers) {
                if (user.user_id.equals(currentUser.user_id)) {
                    // The break right after remove ends the for-each before its iterator runs on
                    // the changed list, which would otherwise throw
                    // ConcurrentModificationException.
                    goodUsers.remove(user);
                    break;
                }
            }
            goodUsers.add(0, currentUser);
        }
        if (AppUtils.isEmpty(goodUsers)) {
            goodUserHeader.setVisibility(View.GONE);
            zanNumsLine.setVisibility(View.GONE);
        } else {
            zanNumsLine.setVisibility(View.VISIBLE);
            goodUserHeader.setVisibility(View.VISIBLE);
            // The list size is passed as the count text, so the count shown is the number of
            // likers in the local list.
            goodUserHeader.setHeaderData(goodUsers, String.valueOf(goodUsers.size()), 3);
            goodUserHeader.setOnHeaderInterClickListener(this);
        }
    }

    @Override
    public void onFailClick(View v, int id) {
        // The error view hides itself; the online path of the refresh makes the swipe layout
        // visible again.
        v.setVisibility(View.GONE);
        createContentParams(true);
    }

    @Override
    public void onRefresh() {
        // The request is built before the focus ids become "zero", so this refresh still uses the
        // current focus id; online, the response comes back after the reset, so no scroll happens.
        createContentParams(true);
        replyIdToFocus = "zero";
        replyReplyIdToFocus = "zero";
    }

    @Override
    public void onLoadMore() {
        // Once a page has come back empty, load-more only stops the indicator and makes no
        // request.
        if (replyListEmpty) {
            swipeLoadLayout.setLoadingMore(false);
        } else {
            createContentParams(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:      // 返回
                onBackPressed();
                break;
            case R.id.tvCommunityNickName:
            case R.id.ivHeadView: {     // 头像
                UserInfoModelNew user = (UserInfoModelNew) v.getTag(R.id.tag_first);
                if (user != null) {
                    // Role "2" opens TeacherCenterActivity2; any other role opens the community
                    // user center with the avatar URL.
                    if ("2".equals(user.role)) {
                        Intent intent = new Intent(this, TeacherCenterActivity2.class);
                        intent.putExtra("user_id", user.user_id);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", user.user_id);
                        intent.putExtra("user_pic", user.avatar);
                        startActivity(intent);
                    }
                }
                break;
            }
            case R.id.tv_user_level:    // 会员
                // Only badge text of exactly "SVIP" or "VIP" opens the browser page; other badge
                // text does nothing.
                if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                    startActivity(new Intent(this, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO", "http://api.campus-app.example/vip-detail"));
                }
                break;
            case R.id.ll_vote_zan:      // 点赞
                // A like needs a post id, which comes from the intent extra "post_id".
                if (!TextUtils.isEmpty(postId)) {
                    praisePost();
                }
                break;
            case R.id.tv_vote_share:    // 分享
                if (AppUtils.isNetworkConnected()) {
                    MobclickAgent.onEvent(getApplicationContext(), "share_thread");
                    ShareHelper shareHelper = ShareHelper.getInstance(this);
                    shareHelper.setShareText(UrlConstants.appSlogan).setShareUrl(UrlConstants.shareDownloadUrl).setImageUrl("")
                            .setShareTitle(actionBars.getTitle()).setTaskShare(ShareHelper.ShareType.Task, shareParams).show();
                } else {
                    CommonUtils.showShortToast(R.string.has_no_network);
                }
                break;
            case R.id.tv_vote_reply:   // 回复
                // A logged-out user gets the loading dialog instead of the input box; a logged-in
                // user's reply target is reset to the post itself.
                if (AppUtils.isUserLoggedIn()) {
                    MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                    replyAdapter.setReplyTarget("0", replyReplyIdToFocus);
                    inputView.showInput();
                    inputView.setHintText("请输入");
                    inputView.setReplyObject(true);
                } else {
                    getLoadingDialog().showDialog();
                }
                break;
            case R.id.right_image:      // 右上角更多
                ActionSheet sheet = new ActionSheet(this);
                // Delete is offered only when authorId matches the current user; onItemSelected
                // then acts on the item's text.
                if (authorId != null && authorId.equals(currentUser.user_id)) {
                    sheet.addItem("删除", ActionSheet.ActionSheetColor.Black);
                }
                sheet.addItem("举报", ActionSheet.ActionSheetColor.Black);
                sheet.addItem("分享", ActionSheet.ActionSheetColor.Black);
                sheet.setListener(this);
                sheet.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            case R.id.tvCommunitContent:    // 帖子内容
                // A tap on the content does nothing; link taps go through LinkMovementMethod and
                // long presses through ContentLongClickListener.
                break;
            default: {                  // 预览图片
                // Reached by the vote image, whose tag_first holds the full image URL; it opens
                // the preview with that single image and no transition animation.
                Intent intent = new Intent(this, CommunityPreviewPicActivity.class);
                ArrayList<String> list = new ArrayList<>();
                list.add((String) v.getTag(R.id.tag_first));
                intent.putStringArrayListExtra("imgs", list);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open input panel is closed first, so the back key leaves the screen only on a second
        // press.
        if (inputView.isPanelShowing()) {
            inputView.hidePanel();
        } else {
            if (isPush) {
                // A push launch opens the main screen and posts a tab change with index 2 before
                // this screen closes.
                startActivity(new Intent(this, MainActivity.class));
                onChangeHomaTabEvent onChangeHomaTabEvent = new onChangeHomaTabEvent();
                onChangeHomaTabEvent.tabIndex = 2;
                EventBus.getDefault().post(onChangeHomaTabEvent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The shared selection store is cleared on every exit, so the next screen that picks
        // images starts empty.
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
        if (isVoteEvent) {
            // Delete also ends here; the vote flag decides whether "voteSuccess" is posted after
            // 400 ms.
            AppUtils.postEventAfterDelay("voteSuccess", 400);
        }
    }

    private void praisePost() {
        MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");
        // The animation starts 24 dp above the like icon; a failure in it is caught so the like
        // request is still sent.
        try {
            int[] loc = new int[2];
            zanIcon.getLocationInWindow(loc);
            loc[1] -= AppUtils.dpToPx(24.0F);
            AppUtils.showPeriscopeAnimation(periscopeLayout, loc, AppUtils.dpToPx(50.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = String.format(UrlConstants.postGoodUrl, postId, "",
                AppUtils.getUserToken(currentUser.user_id), currentUser.user_id);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                StringResponseModel model = RequestManager.getInstance().fromJson(response, StringResponseModel.class);
                if (model == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if ("0".equals(model.state)) {
                    CommonUtils.showShortToast(model.errmsg);
                } else if (model.res != null && model.res.contains("成功")) {
                    refreshGoodUsers(true);
                    try {
                        // The count tag is incremented, for example "12" to 13; a missing or
                        // non-numeric tag throws, and the catch shows 1.
                        int zanCount = Integer.parseInt((String) zanCountView.getTag()) + 1;
                        zanCountView.setText(CommonUtils.formatCount(zanCount));
                        zanCountView.setTag(String.valueOf(zanCount));
                    } catch (Exception e) {
                        zanCountView.setText("1");
                        zanCountView.setTag("1");
                    }
                } else {
                    CommonUtils.showShortToast("点赞失败！");
                }
            }
        }).setTag(this);
    }

    @Override
    public void onTextChanged(int action, int selectPosition, String itemsText) {
        switch (action) {
            // Action 4 opens the picker, request code 120, only when no images are cached yet.
            case 4:         // 添加图片
                if (SelectionStore.getCachedCount() <= 0) {
                    SelectionStore.clearSelected();
                    startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                }
                break;
            case 6:         // 删除图片
                // Removes the cached image at the tapped position and redraws the previews.
                SelectionStore.removeCached(SelectionStore.getCached().get(selectPosition));
                inputView.showPictures(SelectionStore.getCached(), true);
                break;
            case 7:         // 选择图片
                SelectionStore.clearSelected();
                // Action 7 always opens the picker with a cleared selection; onActivityResult then
                // replaces the cached images.
                startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                break;
            case 8:         // 预览图片
                // Previews the local cached images, starting at the tapped index; with none cached
                // it does nothing.
                if (SelectionStore.getCachedCount() != 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "view_pic");
                    Intent intent = new Intent(this, CommunityPreviewPicActivity.class);
                    intent.putStringArrayListExtra("imgs", SelectionStore.getCached());
                    intent.putExtra("isNetPic", false);
                    intent.putExtra("index", selectPosition);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(int action, int position, Editable edit) {
        // Action 3 is the send action; content must be non-empty and at most 300 characters.
        if (action == 3) {
            if (TextUtils.isEmpty(edit)) {
                CommonUtils.showShortToast("请输入内容");
            } else if (edit.length() < 1) {
                CommonUtils.showShortToast("内容长度必须大于1个字符");
            } else if (edit.length() > 300) {
                CommonUtils.showShortToast("内容长度必须小于于300个字符");
            } else {
                // Closes whichever is open, the input panel or the soft keyboard, before sending.
                if (inputView.isPanelShowing()) {
                    inputView.hidePanel();
                } else {
                    CommonUtils.hideSoftInput(getCurrentFocus());
                }
                // With cached images the upload runs first and sendReply is called from its
                // callback.
                if (SelectionStore.getCachedCount() > 0) {
                    uploadImagesThenSend(edit);
                } else {
                    sendReply(edit, null);
                }
            }
        }
    }

    @Override
    public void onTextChanged(int action, int position, Spannable edit) {
    }

    /**
     * 发表回复
     */
    private void sendReply(final Editable edit, final List<String> urls) {
        // Converts emoji spans back to plain text for the request; the checks below are repeated
        // because this also runs after an image upload.
        final String content = EmojiUtils.spansToText(edit);
        if (TextUtils.isEmpty(edit)) {
            CommonUtils.showShortToast("请输入内容！");
        } else if (edit.length() < 1) {
            CommonUtils.showShortToast("内容长度必须大于1个字符");
        } else if (edit.length() > 300) {
            CommonUtils.showShortToast("内容长度必须小于于300个字符");
        } else if (AppUtils.isNetworkConnected()) {
            android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
            params.put("uid", currentUser.user_id);
            params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
            params.put("post_id", postId);
            // reply_id comes from the adapter's current reply target: "0" after the reply button,
            // or the reply the user chose in a row.
            params.put("reply_id", replyAdapter.getReplyFloor());
            params.put("content", content);
            if (!AppUtils.isEmpty(urls)) {
                // Image URLs are joined with "#": [a, b] becomes "a#b#", and the last "#" is
                // removed to give "a#b".
                StringBuilder builder = new StringBuilder();
                for (String url : urls) {
                    builder.append(url);
                    builder.append("#");
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                params.put("img", builder.toString());
            }
            jsonUtil.post(UrlConstants.replySendUrl, params, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    // isErrorResponse screens the raw response before it is parsed here.
                    if (!isErrorResponse(response)) {
                        handleReplyResponse(response);
                    }
                }
            }).setTag(this);
        }
    }

    private void handleReplyResponse(String response) {
        CommunityPostDetailReplyResponseModel model = jsonUtil.fromJson(response, CommunityPostDetailReplyResponseModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(model.errcode) || "0".equals(model.state)) {
            CommonUtils.showShortToast(model.errmsg);
        } else {
            if (!AppUtils.isEmpty(model.res)) {
                inputView.clearInput();
                // 这里是弹出完成任务的提示
                if (!AppUtils.isEmpty(model.ext_1) && model.ext_1.get(0) != null && "1".equals(model.ext_1.get(0).show_task)) {
                    TaskPopup taskPop = new TaskPopup(GKApplication.getInstance());
                    taskPop.setTaskProcess(model.ext_1.get(0).task_process);
                    taskPop.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);

                } else {
                    CommonUtils.showShortToast("回复成功");
                }
                // Only the first returned reply is inserted; then the picked images are cleared
                // and the empty preview strip is redrawn.
                addReply(model.res.get(0));
                replyAdapter.notifyDataSetChanged();
                SelectionStore.clearCached();
                SelectionStore.clearSelected();
                inputView.showPictures(SelectionStore.getCached(), true);
            }
        }
    }

    private void addReply(CommunityPostDetaiReplylModel model) {
        if (replies != null) {
            // reply_id "0" is a comment on the post: it goes to the top of the list and raises
            // both counters.
            if ("0".equals(model.reply_id)) {       // 评论帖子
                replies.add(0, model);
                updateReplyCounts();
            } else {                                // 回复评论
                int index = indexOfReply(model.reply_id);
                // A reply to a loaded comment is nested in that comment's reply list, creating the
                // list if needed; the counters count only top-level comments.
                if (index != -1) {
                    if (replies.get(index).reply == null) {
                        replies.get(index).reply = new ArrayList<>();
                    }
                    replies.get(index).reply.add(model);
                } else {
                    // If the parent comment is not among the loaded replies, the new reply is
                    // shown as a top-level comment.
                    replies.add(0, model);
                    updateReplyCounts();
                }
            }
        }
    }

    private int indexOfReply(String replyId) {
        if (!AppUtils.isEmpty(replies)) {
            for (int i = 0; i < replies.size(); i++) {
                // replyId must be non-null because equals is called on it; an empty list gives -1.
                if (replyId.equals(replies.get(i).id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void updateReplyCounts() {
        try {
            // The tag keeps the raw count: "5" becomes "6"; a missing tag throws and the catch
            // sets 1.
            int replyCount = Integer.parseInt((String) replyCountView.getTag()) + 1;
            replyCountView.setText(Integer.toString(replyCount));
            replyCountView.setTag(Integer.toString(replyCount));
        } catch (Exception e) {
            replyCountView.setText("1");
            replyCountView.setTag("1");
        }
        try {
            // Reads the number after the space in "所有评论 N"; with no number there, split gives one
            // part, index 1 throws, and the text becomes "所有评论 1".
            int replyCount = Integer.parseInt(replyAllCountView.getText().toString().split(" ")[1]) + 1;
            replyAllCountView.setText("所有评论 " + replyCount);
        } catch (Exception e) {
            replyAllCountView.setText("所有评论 1");
        }
    }

    private void uploadImagesThenSend(final Editable edit) {
        // The loading dialog is shown with a 20000 timeout while the upload runs, starting from
        // index 0.
        getLoadingDialog().showLoading(20000, "加载中...", false);
        ArrayList<String> imgs = SelectionStore.getCached();
        OssManager.getInstance().uploadPictures(imgs, 0, new OssManager.MultiUploadCallback() {
            @Override
            public void onUploaded(List<String> imageUrls) {
                getLoadingDialog().dismissDelayed(1000L);
                // Any non-empty list of uploaded URLs is sent as it is; an empty list turns the
                // dialog into a failure message and the reply is not sent.
                if (imageUrls.size() > 0) {
                    sendReply(edit, imageUrls);
                } else {
                    getLoadingDialog().setDialogType(1);
                    getLoadingDialog().setMessage("图片上传失败！");
                }
            }
        });
    }

    public LoadingDialog getLoadingDialog() {
        // Created on first use and then reused for the login prompt, the upload progress and the
        // delete confirmation.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    @Override
    public void onItemSelected(int action, int selectPosition, String itemsText) {
        // Items are matched by their text; anything other than delete or report, here only share,
        // takes the last two branches.
        if ("删除".equals(itemsText)) {
            getLoadingDialog().setDialogType(3);
            // Dialog type 3 asks for confirmation; pressing confirm calls onClick(LoadingDialog,
            // int), which deletes the post.
            getLoadingDialog().setMessage("记忆无法抹去，确定要删除？").setConfirmText("确定").setConfirmListener(this)
                    .setCancelText("再想想").show();
        } else if ("举报".equals(itemsText)) {
            // Reports the post with empty content.
            reportPost(postId, "");
        } else if (AppUtils.isNetworkConnected()) {
            MobclickAgent.onEvent(getApplicationContext(), "share_thread");
            ShareHelper shareHelper = ShareHelper.getInstance(this);
            shareHelper.setShareText(UrlConstants.appSlogan).setShareUrl(UrlConstants.shareDownloadUrl).setImageUrl("")
                    .setShareTitle(actionBars.getTitle()).setTaskShare(ShareHelper.ShareType.Task, shareParams).show();
        } else {
            CommonUtils.showShortToast(R.string.has_no_network);
        }
    }

    private void reportPost(String tid, String content) {
        setLoading(true);
        AppUtils.reportPost(tid, content, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                // The loading state is turned off on both success and error; a success toast
                // appears only when res contains the success text.
                setLoading(false);
                StringResponseModel model = jsonUtil.fromJson(response, StringResponseModel.class);
                if (model == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if (model.res != null && model.res.contains("成功")) {
                    CommonUtils.showShortToast(model.res);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showShortToast("举报失败！");
                setLoading(false);
            }
        });
    }

    @Override
    public void onClick(LoadingDialog loading, int dialogId) {
        // Runs only from the delete confirmation; dialogId is not checked.
        setLoading(true);
        AppUtils.deletePost(postId, currentUser, new StringResulCallback() {
            @Override
            public void onStringResul(String response, boolean isSuccess) {
                setLoading(false);
                if (isSuccess) {
                    StringResponseModel model = jsonUtil.fromJson(response, StringResponseModel.class);
                    // Only state "1" counts as deleted; the screen closes and "deletePost" is
                    // posted as a string on the default bus.
                    if (model != null && "1".equals(model.state)) {
                        finish();
                        EventBus.getDefault().post("deletePost");
                    }
                }
            }
        });
    }

    @Override
    public void onHeaderClick(UserInfoModelNew userModel, int position, int type) {
        // Avatars with a blank user id are ignored; role "2" again chooses the teacher page.
        if (type == 0) {    // 点击头像
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (userModel != null) {
                String uid = userModel.user_id;
                if (!TextUtils.isEmpty(uid)) {
                    if ("2".equals(userModel.role)) {
                        Intent intent = new Intent(this, TeacherCenterActivity2.class);
                        intent.putExtra("user_id", uid);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", uid);
                        intent.putExtra("user_pic", userModel.avatar);
                        startActivity(intent);
                    }
                }
            }
        } else if (type == 100) {  // 点击更多
            MobclickAgent.onEvent(getApplicationContext(), "upvote_list");
            // Opens the full liker list for detailId, with optType 0.
            Intent intent = new Intent(this, UserGoodListActivity.class);
            intent.putExtra("mId", detailId);
            intent.putExtra("optType", 0);
            startActivity(intent);
        }
    }
}
