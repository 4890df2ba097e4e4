/*
 * Shows one community topic: a list header with the topic's title, description, counts, follow
 * button and joined-user avatars, above a paged list of its posts. initData reads the subject id
 * and title from the launching Intent, initView builds the header and adapter and triggers the
 * first load, and createContentParams fetches each 30-post page from the network or, when offline,
 * from the interface cache stored under the exact request URL. parseTopicDetail binds the header
 * only on a refresh and appends posts, with pageOffset and noMoreData shared between refresh and
 * load-more. Following or unfollowing goes through requestAttention, and the new state is posted
 * on EventBus when the user leaves.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityTopicDetailResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.FeedItemClickListener;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityTopicDetailActivity extends BaseLoadActivity implements View.OnClickListener, FailreView.OnFailClickListener, ViewCommunityTopicHeader.OnHeaderClickListener, LoadingDialog.ConfirmDialogListener,
        OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout   swipeLayout;
    private ListView            lvDetail;
    private FailreView          errorView;

    private UserInfoModelNew    currentUser;

    /**
     * Topic id from the Intent extra "subject_id"; it is sent in the list URL, the follow/unfollow
     * requests and the send-post Intent.
     */
    private String                          subjectId;
    private String                          subjectTitle;
    private CommunityTopicDetailActivity.CommunityPostAdapter         adapter;
    private List<CommunityHomeModel>        posts;
    private ViewCommunityTopicHeader        headerView;
    private LinearLayout                    headerLayout;

    /**
     * Offset of the last requested page: 0 after a refresh, then 30, 60, and so on after each
     * load-more.
     */
    private int                             pageOffset;
    /**
     * Set once a response carries no posts; onLoadMore then stops the spinner instead of
     * requesting another page.
     */
    private boolean                         noMoreData;
    /**
     * Set after any successful follow or unfollow, so onBackPressed only posts the EventBus event
     * when the state really changed.
     */
    private boolean                         attentionChanged;

    // 话题头部视图
    private TextView                        postNumText, fansNumText, attentionButton, contentText, titleText;
    private NetImageView2                   headImage;

    @Override
    protected void initData() {
        // Reads the Intent extras and the stored user here because initView uses subjectTitle and
        // createContentParams needs currentUser.user_id.
        setImmersive(true);
        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        currentUser = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_topicdetail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);

        lvDetail = (ListView) findViewById(R.id.lvCommunityDetailList);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        findViewById(R.id.tvSendPost).setOnClickListener(this);

        // Inflated without a parent because the ListView owns this view once it is added as a list
        // header.
        View headerData = LayoutInflater.from(this).inflate(R.layout.header_topicdetail_view, null);
        fansNumText = (TextView) headerData.findViewById(R.id.tvFansNum);
        postNumText = (TextView) headerData.findViewById(R.id.tvPostNum);
        attentionButton = (TextView) headerData.findViewById(R.id.tvAttention);
        attentionButton.setPadding(AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F), 0);
        headerLayout = (LinearLayout) headerData.findViewById(R.id.llCommunityTopicHeader);
        headerView = (ViewCommunityTopicHeader) headerData.findViewById(R.id.mViewCommunityTopicHeader);

        contentText = (TextView) headerData.findViewById(R.id.tvCommunityContent);
        titleText = (TextView) headerData.findViewById(R.id.tvCommunityTitle);
        headImage = (NetImageView2) headerData.findViewById(R.id.ivHeadView);
        headImage.setType(NetImageView2.ShapeType.ROUND);
        
        // The header must be added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set. The header occupies list position 0 while the
        // adapter positions start at the first post.
        lvDetail.addHeaderView(headerData);
        posts = new ArrayList<>();
        adapter = new CommunityPostAdapter(this, posts);
        lvDetail.setAdapter(adapter);

        // A provisional title from the Intent; bindTopicInfo replaces it with the server title
        // once the first page arrives.
        actionBars.setTitle("#" + subjectTitle + "#");
        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);

        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("分享");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // Must run after the header views above are looked up, because it registers listeners on
        // attentionButton and headerView.
        bindListeners();
        createContentParams(true);

    }

    protected void createContentParams(final boolean refresh) {
        // Page size is fixed at 30. A refresh requests offset 0, and each load-more adds 30, so
        // the second and third pages use 30 and 60.
        pageOffset = refresh ? 0 : pageOffset + 30;
        // The URL embeds the offset, page size, topic id, user id and token, so each page for each
        // user has its own cache key.
        final String url = String.format(UrlConstants.subjectListUrl, pageOffset, 30, subjectId, currentUser.user_id, AppUtils.getUserToken(currentUser.user_id));
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.stopSwipeLoading(swipeLayout);
            // Offline loads fall back to the response previously saved for this exact URL, so only
            // pages already fetched with the same token can be shown.
            loadCachedTopic(url, refresh);
        } else {
            // The full-screen loading state is used only when neither swipe gesture is already
            // showing its own indicator.
            if (!(swipeLayout.isRefreshing() || swipeLayout.isLoadingMore())) setLoading(true);

            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String string) {
                    swipeLayout.setVisibility(View.VISIBLE);
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    parseTopicDetail(string, refresh);

                    // 缓存接口数据
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, string);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                    setLoading(false);
                    // Undoes the 30 added in createContentParams so the next load-more asks for
                    // the same page again.
                    pageOffset -= 30;
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    // A failed first page leaves nothing to show, so the list is hidden behind the
                    // retry view. A failed load-more keeps the posts already on screen.
                    if (refresh) {
                        swipeLayout.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this);
        }
    }

    private void loadCachedTopic(String url, boolean refresh) {
        String response = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        // With no cached body, only a refresh switches to the error view. A load-more just leaves
        // the current list in place.
        if (!TextUtils.isEmpty(response))
            parseTopicDetail(response, refresh);
        else if (refresh) {
            errorView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 通知关注状态变化
    private void notifyAttentionState() {
        // -1 means the launching screen passed no list position, so there is no row to update and
        // nothing is posted.
        int attentionPosition = getIntent().getIntExtra("attentionPosition", -1);
        if (attentionPosition != -1 && attentionButton != null) {
            onAttentionStateEvent attentionEvent = new onAttentionStateEvent();
            attentionEvent.attentionPosition = attentionPosition;
            // The event reports the button's selected state: 1 when the topic is followed, 0 when
            // it is not.
            if (!attentionButton.isSelected()) {
                attentionEvent.attentionIsFocus = 0;
            } else {
                attentionEvent.attentionIsFocus = 1;
            }
            EventBus.getDefault().post(attentionEvent);
        }
    }

    private void parseTopicDetail(String response, boolean refresh) {
        // Branches in order: an unparsable body shows a JSON error toast, and a non-"0" errcode
        // shows the server message.
        CommunityTopicDetailResponseModel responseModel = RequestManager.getInstance().fromJson(response, CommunityTopicDetailResponseModel.class);
        if (responseModel == null) CommonUtils.showShortToast(R.string.info_json_error);
        else if (!"0".equals(responseModel.errcode)) CommonUtils.showShortToast(responseModel.errmsg);
        else if (responseModel.res == null || AppUtils.isEmpty(responseModel.res.post)) {
            if (refresh) bindTopicInfo(responseModel.res);
            noMoreData = true;
        } else {
            if (refresh) {
                bindTopicInfo(responseModel.res);
                noMoreData = false;
                // Old posts are dropped only when fresh data is in hand, so a failed refresh keeps
                // the previous list.
                posts.clear();
            }
            posts.addAll(responseModel.res.post);
            adapter.notifyDataSetChanged();
        }
        // Keeps subjectTitle in line with the server title used by the share text and the
        // send-post extras. This runs even when the errcode branch was taken.
        if (responseModel != null && responseModel.res != null && responseModel.res.info != null) subjectTitle = responseModel.res.info.title;
    }

    /**
     * Does nothing for a null model or missing info, which the empty-post branch of
     * parseTopicDetail can pass in.
     */
    private void bindTopicInfo(CommunityTopicDetailResponseModel.CommunityTopicDetailModel model) {
        if (model != null && model.info != null) {
            if ("1".equals(model.info.is_focus)) {
                attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
            } else {
                attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add));
            }
            // The selected state is the follow flag that onClick reads: is_focus "1" means
            // followed.
            attentionButton.setSelected(("1".equals(model.info.is_focus)));
            attentionButton.setVisibility(View.VISIBLE);

            fansNumText.setText("关注" + CommonUtils.formatCountString(model.info.fans_num));
            postNumText.setText("帖子" + CommonUtils.formatCountString(model.info.post_num));
            contentText.setText(model.info.desc);
            titleText.setText("#" + model.info.title + "#");
            actionBars.setTitle("#" + model.info.title + "#");

            // The avatar strip is shown only for a non-empty join_user list. A null or empty list
            // hides the whole strip.
            List<UserInfoModelNew> join_user = model.info.join_user;
            if (join_user != null) {
                if (join_user.size() > 0) {
                    if (headerView != null) {
                        headerLayout.setVisibility(View.VISIBLE);
                        headerView.setHeaderData(join_user, model.info.join_num, 0);
                    }
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
            }

            // 设置图标显示
            headImage.setDefaultImageResId(R.drawable.empty_photo);
            headImage.setType(NetImageView2.ShapeType.ROUND);
            headImage.setImageUrl(UrlConstants.cdnBaseUrl + model.info.img);
        }

    }

    /**
     * Both swipe gestures and both header clicks are handled by this activity's own interface
     * methods.
     */
    private void bindListeners() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        attentionButton.setOnClickListener(this);
        headerView.setOnHeaderInterClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Called both by the system back key and by the action bar's left button, so either way
        // out reports a changed follow state.
        if (attentionChanged) notifyAttentionState();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.right_button:
                showShareDialog();
                break;
            case R.id.tvSendPost:
                MobclickAgent.onEvent(getApplicationContext(), "ask_topic");
                Intent intent = new Intent(this, CommunitySendPostActivity2.class);
                intent.putExtra("topicId", subjectId);
                intent.putExtra("topicName", subjectTitle);
                startActivity(intent);
                break;
            case R.id.tvAttention:
                // Selected means currently followed. Unfollowing asks for confirmation first and
                // continues in onClick(LoadingDialog, int), while following is requested at once.
                if (v.isSelected()) {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.setDialogType(3);
                    dialog.setCancelable(false);
                    dialog.setMessage("确定取消关注吗？");
                    dialog.setConfirmText("确定");
                    dialog.setCancelText("取消");
                    dialog.setConfirmListener(this);
                    dialog.show();
                } else {
                    requestAttention(true);
                }
                break;
        }
    }


    private void showShareDialog() {
        if (!AppUtils.isNetworkConnected())
            CommonUtils.showShortToast(R.string.has_no_network);
        else {
            // The share card uses the current user's avatar and nickname, with the topic title as
            // text.
            String shareImageUrl = currentUser.avatar;    //  图片URl
            String shareTitle = currentUser.nickname + "  问你敢不敢回答";  //  分享标题
            ShareHelper.getInstance(this).setShareTitle(shareTitle).setShareText("#" + subjectTitle + "#").setImageUrl(shareImageUrl).setShareUrl(UrlConstants.shareDownloadUrl).setImageType(0).show();
        }
    }

    @Override
    public void onHeaderClick(UserInfoModelNew user, int position, int clickType) {
        // Only clickType 0 is handled, and a user without an id opens nothing.
        if (clickType == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (user != null) {
                String user_id = user.user_id;
                if (!TextUtils.isEmpty(user_id)) {
                    // Role "2" opens the teacher page. Any other role opens the community user
                    // center, which also gets the avatar.
                    if ("2".equals(user.role)) {
                        Intent intent = new Intent(this, TeacherCenterActivity2.class);
                        intent.putExtra("user_id", user_id);
                        startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("user_pic", user.avatar);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        createContentParams(true);
    }

    @Override
    public void onLoadMore() {
        // When the end is already reached, only the load-more indicator is reset, and no request
        // or offset change happens.
        if (noMoreData) swipeLayout.setLoadingMore(false);
        else createContentParams(false);
    }

    @Override
    public void onClick(LoadingDialog dialog, int id) {
        // Only the confirm action of the unfollow dialog reaches here, so it always unfollows.
        dialog.dismiss();
        requestAttention(false);
    }

    /**
     * add chooses the follow or unfollow endpoint. The form sends the user id, its token and the
     * topic id.
     */
    private void requestAttention(final boolean add) {
        String url = add ? UrlConstants.focusSubjectUrl : UrlConstants.unfocusSubjectUrl;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", currentUser.user_id);
        params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
        params.put("fsid", subjectId);
        RequestManager.getInstance().post(url, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                StringResResponseModel model = RequestManager.getInstance().fromJson(response, StringResResponseModel.class);
                // A body that fails to parse is ignored silently, and a non-"0" errcode only shows
                // the server message.
                if (model != null) {
                    if ("0".equals(model.errcode)) {
                        AttentionCache attentionCache = AttentionCache.getInstance();
                        if (add) {
                            attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
                            // The cache entry for type "2" records the topic with its first post
                            // id, so it is written only when at least one post is loaded.
                            if (!AppUtils.isEmpty(posts)) {
                                String postId = posts.get(0).id;
                                attentionCache.addAttention("2", subjectId, postId);
                            }
                        } else {
                            attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add));
                            attentionCache.removeAttention("2", subjectId);
                        }
                        attentionChanged = true;
                        AppPrefs.updateFocusCount(add);
                        // The selected flag is changed only after the server confirms, so a failed
                        // request keeps the button in its old state.
                        attentionButton.setSelected(add);
                    } else CommonUtils.showShortToast(model.errmsg);
                }
            }
        }).setTag(this);
    }

    // Adapter
    static class CommunityPostAdapter extends BaseAdapter implements View.OnClickListener {

        private final Context context;
        private List<CommunityHomeModel> items;

        // 图片区域宽度
        private final int itemWidth;

        /**
         * Holds the activity's own posts list, so parseTopicDetail's clear and addAll show up
         * after notifyDataSetChanged.
         */
        public CommunityPostAdapter(Context context, List<CommunityHomeModel> items) {
            this.context = context;
            this.items = items;
            // Images get the screen width minus 10dp for their layout.
            this.itemWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the post, and the bind code reads items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PostViewHolder mHolder;
            // Rows are inflated once and their child views are cached in a PostViewHolder tag.
            // Recycled rows reuse the holder, so bindPost must reset every view it touches.
            if (convertView == null) {
                mHolder = new PostViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_post_normal2, null);
                mHolder.userLevelText = (TextView) convertView.findViewById(R.id.tv_user_level);
                mHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_user_level);
                mHolder.sealTag = (ImageView) convertView.findViewById(R.id.ivPostSealTag);
                mHolder.avatarImage = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
                mHolder.picture = (CommunityPicture) convertView.findViewById(R.id.mCommunityPicture);
                mHolder.avatarImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
                mHolder.avatarImage.setType(NetImageView2.ShapeType.CIRCLE);
                mHolder.nickNameText = (TextView) convertView.findViewById(R.id.tvCommunityNickName);
                mHolder.areaSubjectText = (TextView) convertView.findViewById(R.id.tvAreaSubject);
                mHolder.replyTimeText = (TextView) convertView.findViewById(R.id.tvReplyTime);
                mHolder.topTagText = (TextView) convertView.findViewById(R.id.tvPostTop);
                mHolder.contentText = (TextView) convertView.findViewById(R.id.tvCommunitContent);
                mHolder.subjectInfoText = (TextView) convertView.findViewById(R.id.tvSubjectInfoTitle);
                mHolder.activityTypeText = (TextView) convertView.findViewById(R.id.tvPostTypeActivity);
                mHolder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender);
                mHolder.rootLayout = convertView.findViewById(R.id.llItemRoot);
                convertView.setTag(mHolder);
            } else {
                mHolder = (PostViewHolder) convertView.getTag();
            }
            bindPost(mHolder, items.get(position));
            return convertView;
        }

        private void bindPost(PostViewHolder mHolder, CommunityHomeModel post) {
            // Content is rendered with emoji spans, and long-pressing it is handled by
            // ContentLongClickListener.
            Spannable text = EmojiUtils.buildEmojiText(post.content, true);
            mHolder.contentText.setText(text);
            mHolder.contentText.setOnLongClickListener(new ContentLongClickListener(context));
            mHolder.replyTimeText.setText(CommonUtils.passThrough(post.reply_time));
            mHolder.areaSubjectText.setTextColor(CommonUtils.getColor2(R.color.grey_bcbcbc));

            // An empty image list hides the picture block so a recycled row does not show the
            // previous post's images.
            if (AppUtils.isEmpty(post.img)) {
                mHolder.picture.setVisibility(View.GONE);
            } else {
                mHolder.picture.setVisibility(View.VISIBLE);
                mHolder.picture.setPictures(post.img, itemWidth);
            }

            // 处理标签区域
            if (!TextUtils.isEmpty(post.recommend_str)) {// 荐
                mHolder.sealTag.setVisibility(View.GONE);
                mHolder.topTagText.setVisibility(View.VISIBLE);
                mHolder.topTagText.setText(post.recommend_str);
                mHolder.topTagText.setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(post.top)) {// 置顶
                mHolder.topTagText.setBackgroundResource(R.drawable.round_bg_bluetag);
                mHolder.sealTag.setVisibility(View.GONE);
                mHolder.topTagText.setText("置顶");
                mHolder.topTagText.setVisibility(View.VISIBLE);
            } else {
                mHolder.topTagText.setVisibility(View.GONE);
                int sealRes = CommonUtils.getSealRes(post.tag_id);
                // A resource id of 0 means tag_id has no seal image.
                if (sealRes == 0) mHolder.sealTag.setVisibility(View.GONE);
                else {
                    mHolder.sealTag.setVisibility(View.VISIBLE);
                    mHolder.sealTag.setImageResource(sealRes);
                }
            }

            if (!AppUtils.isEmpty(post.user)) {
                // Only the first entry of post.user is shown as the author.
                UserInfoModelNew user = post.user.get(0);

                CommonUtils.applyUserRoleIcon(mHolder.levelIcon, mHolder.nickNameText, user);
                // The adapter itself is passed as the badge's click listener, so badge taps land
                // in onClick below.
                CommonUtils.applyRoleBadge(mHolder.userLevelText, user, this);

                // A null province falls back to a fixed default region label.
                mHolder.areaSubjectText.setText(user.prov_name == null ? "北京" : user.prov_name);
                // Gender "1" shows the male icon, and any other value, including null, shows the
                // female one.
                if ("1".equals(user.gender))
                    mHolder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                else
                    mHolder.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                if (TextUtils.isEmpty(user.nickname))
                    mHolder.nickNameText.setText(CommonUtils.getString2(R.string.community_default_name));
                else
                    mHolder.nickNameText.setText(user.nickname);
                mHolder.avatarImage.setImageUrl(user.avatar);
                CommonUtils.applyRoleBadge(mHolder.userLevelText, user, this);// 添加徽章

                // Avatar and nickname both open the author's user center, chosen by role inside
                // UserCenterClickListener.
                mHolder.avatarImage.setOnClickListener(new UserCenterClickListener(context, user.user_id, user.avatar, user.role));
                mHolder.nickNameText.setOnClickListener(new UserCenterClickListener(context, user.user_id, user.avatar, user.role));
            } else {
                // With no author, the user fields are cleared and their click listeners removed so
                // a recycled row keeps nothing from its last post.
                mHolder.areaSubjectText.setText("北京");
                mHolder.genderIcon.setImageDrawable(null);
                mHolder.nickNameText.setText(CommonUtils.getString2(R.string.community_default_name));
                mHolder.avatarImage.setImageUrl(null);
                mHolder.userLevelText.setVisibility(View.GONE);
                mHolder.avatarImage.setOnClickListener(null);
                mHolder.nickNameText.setOnClickListener(null);
            }
            // Tapping the row or the content text opens the post through FeedItemClickListener.
            mHolder.rootLayout.setOnClickListener(new FeedItemClickListener(context, post));
            mHolder.contentText.setOnClickListener(new FeedItemClickListener(context, post));
        }


        @Override
        public void onClick(View v) {
            // The view is cast to TextView, so this listener may only be set on the badge text.
            // "SVIP", "VIP" and the admin label open the same in-app browser page, and any other
            // text does nothing.
            if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                context.startActivity(new Intent(context, BrowserActivity.class)
                        .putExtra("BROWSER_URL_INFO", "http://api.sampleapp.example/vip-detail"));
            } else if ("管理员".equals(((TextView) v).getText())) {
                context.startActivity(new Intent(context, BrowserActivity.class)
                        .putExtra("BROWSER_URL_INFO", "http://api.sampleapp.example/vip-detail"));
            }
        }
    }

    /**
     * Caches one row's child views so getView looks them up only when a row is first inflated.
     */
    static class PostViewHolder {
        public TextView  userLevelText;   // 个人等级消息:VIP,管理员
        public TextView  activityTypeText;//发帖类型

        public ImageView levelIcon;
        /**
         * 置顶、荐、精选
         */
        public ImageView sealTag;
        public TextView  topTagText;

        /**
         * 用户头像、昵称、地区、时间、内容、圈子名称
         */
        public NetImageView2 avatarImage;
        public TextView      nickNameText, areaSubjectText, replyTimeText, contentText, subjectInfoText;

        public ImageView       genderIcon;

        public CommunityPicture picture;
        public View             rootLayout;
    }

    @Override
    public void onFailClick(View view, int failResId) {
        // Hides the retry view before reloading, and createContentParams shows it again if the new
        // first page fails.
        view.setVisibility(View.GONE);
        createContentParams(true);
    }
}
