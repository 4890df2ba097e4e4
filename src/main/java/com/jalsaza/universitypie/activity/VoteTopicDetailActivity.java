/*
 * Shows one subject's page: a header with the subject's info, follow state and participants, and
 * above it a paged list of its posts, where vote posts and normal posts use different row layouts.
 * initView inflates the header, attaches an adapter to the shared posts list and starts the first
 * load. loadPostDetailPage fetches a page from the network, or from the local interface cache when
 * offline, and hands the JSON to handleResponse, which binds the header on a refresh and fills the
 * list. Following or unfollowing the subject goes through toggleAttention, which updates the
 * button, AttentionCache and a changed flag that onBackPressed turns into an event for the
 * previous page. A "voteSuccess" string event on EventBus triggers a refresh.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitypie.widget.VoteResultView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for its own views: plain clicks, the error view's retry, participant avatar
 * clicks in the header, the unfollow confirmation dialog, and the swipe layout's pull-to-refresh
 * and load-more.
 */
public class VoteTopicDetailActivity extends BaseLoadActivity implements OnClickListener, FailreView.OnFailClickListener, ViewCommunityTopicHeader.OnHeaderClickListener, LoadingDialog.ConfirmDialogListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private FailreView errorView;
    private NetImageView2 headImage;
    private TextView titleText;
    private TextView contentText;
    /**
     * Read from the "subject_id" intent extra; it goes into the list URL and is sent as "fsid" in
     * follow and unfollow requests.
     */
    private String subjectId;
    private ViewCommunityTopicHeader topicHeader;
    private LinearLayout headerLayout;
    private TextView fansText;
    private TextView postNumText;
    private TextView attentionButton;
    /**
     * Set to true after each successful follow or unfollow and never reset; onBackPressed reads it
     * to decide whether to notify the previous page.
     */
    private boolean attentionChanged;
    private UserInfoModelNew currentUser;
    /**
     * Starts as the intent's "subject_title" and is replaced by the server title whenever a parsed
     * response carries info; share() uses it for the share text.
     */
    private String subjectTitle;
    /**
     * The same list instance is handed to PostAdapter, so changes here show up after
     * adapter.notifyDataSetChanged().
     */
    private List<CommunityHomeModel> posts;
    /**
     * Start index of the last requested page; pages are 30 posts, so it moves 0, 30, 60 and so on.
     */
    private int offset;
    /**
     * Set when a response brings no posts; onLoadMore then stops without sending a request until a
     * refresh with posts clears it.
     */
    private boolean noMore;
    private PostAdapter adapter;

    @Override
    protected void initData() {
        setImmersive(true);
        // Registration is what lets onEvent(String) receive string events posted on the default
        // bus.
        EventBus.getDefault().register(this);
        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        // loadPostDetailPage and toggleAttention read user_id from this object, so both rely on a
        // stored user being returned here.
        currentUser = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_vote_topicdetail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        ListView postListView = (ListView) findViewById(R.id.lvCommunityDetailList);
        swipeLayout = (SwipeToLoadLayout) this.findViewById(R.id.swipe_load_layout);

        findViewById(R.id.tvSendPost).setOnClickListener(this);


        // The header is inflated without a parent and then added to the list as a header row, so
        // it scrolls together with the posts.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_topicdetail_view, null);
        fansText = (TextView) headerView.findViewById(R.id.tvFansNum);
        postNumText = (TextView) headerView.findViewById(R.id.tvPostNum);
        attentionButton = (TextView) headerView.findViewById(R.id.tvAttention);
        // Horizontal padding of 5dp on each side, with none above or below.
        attentionButton.setPadding(AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F), 0);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.llCommunityTopicHeader);
        topicHeader = (ViewCommunityTopicHeader) headerView.findViewById(R.id.mViewCommunityTopicHeader);
        contentText = (TextView) headerView.findViewById(R.id.tvCommunityContent);
        titleText = (TextView) headerView.findViewById(R.id.tvCommunityTitle);
        headImage = (NetImageView2) headerView.findViewById(R.id.ivHeadView);
        headImage.setType(NetImageView2.ShapeType.ROUND);
        // Added before setAdapter, which older platform versions require for header views.
        postListView.addHeaderView(headerView);

        posts = new ArrayList<>();
        // The adapter shares this list instead of copying it; handleResponse mutates it and then
        // notifies the adapter.
        adapter = new PostAdapter(this, posts);
        postListView.setAdapter(adapter);

        // Uses the intent title until bindHeader replaces it with the server title, wrapped in "#"
        // either way.
        actionBars.setTitle("#" + subjectTitle + "#");
        TextView backButton = actionBars.getLeft_button();
        // Left action bar button labeled "Back"; its click is routed through onClick to
        // onBackPressed.
        backButton.setText("返回");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView rightButton = actionBars.getRightButton();
        // Right action bar button labeled "Share"; its click reaches share() through onClick.
        rightButton.setText("分享");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        // Must run after the views above are found, because it attaches listeners to
        // attentionButton and topicHeader.
        bindListeners();
        // First load with refresh set, so offset starts at 0 and the header gets bound.
        loadPostDetailPage(true);
    }

    //投票成功之后刷新数据
    public void onEvent(String event) {
        // Reacts only to the "voteSuccess" string; any other string event posted on the bus is
        // ignored.
        if ("voteSuccess".equals(event)) {
            // Cancels further delivery of this event, so subscribers later in the delivery order
            // do not see it.
            EventBus.getDefault().cancelEventDelivery(event);
            // Rather than loading directly, it puts the swipe layout into its refreshing state;
            // the layout's refresh listener is this activity's onRefresh. The check keeps a
            // refresh already under way from being started again.
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(true);
            }
        }
    }

    /**
     * 加载页面
     */
    protected void loadPostDetailPage(final boolean refresh) {
        // Refresh resets to the first page; load-more advances one page of 30, e.g. 30 becomes 60.
        offset = refresh ? 0 : offset + 30;
        // Fills the format with offset, page size 30, subject id, user id and token in that order;
        // the resulting string also serves as the cache key.
        final String url = String.format(UrlConstants.subjectListUrl, offset, 30, subjectId, currentUser.user_id, AppUtils.getUserToken(currentUser.user_id));
        // Offline, spinners are stopped right away and the page is read from the cache saved under
        // the same URL.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.stopSwipeLoading(swipeLayout);
            loadFromCache(url, refresh);
        } else {
            // The full-screen loading state is used only when no swipe gesture is running, e.g.
            // the first load or a retry from the error view.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String jsonString) {
                    // Makes the list visible again in case an earlier failed refresh hid it.
                    swipeLayout.setVisibility(View.VISIBLE);
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    handleResponse(jsonString, refresh);
                    // Saved after handling, keyed by the full URL, so each offset, user and token
                    // combination has its own cache entry.
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, jsonString);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                    setLoading(false);
                    // Rolls back the page advance so the next load-more asks for the same page,
                    // e.g. a failed request at 60 leaves offset at 30 and the next load-more
                    // requests 60 again.
                    offset -= 30;
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    // Only a failed refresh swaps the list for the error view; a failed load-more
                    // keeps the posts already shown.
                    if (refresh) {
                        swipeLayout.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this);
        }
    }


    /**
     * 应用无网络状态加载缓存
     */
    private void loadFromCache(String url, boolean refresh) {
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        // A null or empty cache entry counts as no cache.
        if (!TextUtils.isEmpty(cache)) {
            handleResponse(cache, refresh);
        } else {
            // With no cache, only a refresh shows the error view; a load-more attempt leaves the
            // current list as it is.
            if (refresh) {
                errorView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 返回时通知上一页面关注状态发生变化
     */
    private void postAttentionEvent() {
        // -1 is the default when the caller passed no position; in that case no event is posted.
        int position = getIntent().getIntExtra("attentionPosition", -1);
        if ((position != -1) && (attentionButton != null)) {
            onAttentionStateEvent attentionStateEvent = new onAttentionStateEvent();
            attentionStateEvent.attentionPosition = position;
            // The button's selected state holds the current follow status, so it alone decides the
            // value sent: 0 for not followed, 1 for followed.
            if (!attentionButton.isSelected()) {//没有关注
                attentionStateEvent.attentionIsFocus = 0;
            } else {//关注
                attentionStateEvent.attentionIsFocus = 1;
            }
            EventBus.getDefault().post(attentionStateEvent);
        }
    }

    /**
     * 处理返回信息
     */
    private void handleResponse(String jsonString, boolean refresh) {
        // A null parse result means the JSON could not be read; an errcode other than "0" shows
        // the server's message; only "0" goes on to use the data.
        CommunityTopicDetailResponseModel response = RequestManager.getInstance().fromJson(jsonString, CommunityTopicDetailResponseModel.class);
        if (response == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(response.errcode)) {
            CommonUtils.showShortToast(response.errmsg);
        } else {
            // A missing result or an empty post list marks the end of paging; on a refresh the
            // header is still bound, and bindHeader handles a null argument.
            if ((response.res == null) || (AppUtils.isEmpty((Collection) response.res.post))) {
                if (refresh) {
                    bindHeader(response.res);
                }
                noMore = true;
            } else {
                // A refresh with posts rebinds the header, reopens paging and clears old rows
                // before adding; load-more only appends. E.g. a refresh with 30 posts and then a
                // page of 12 leaves 42 rows.
                if (refresh) {
                    bindHeader(response.res);
                    noMore = false;
                    posts.clear();
                }
                posts.addAll(response.res.post);
                adapter.notifyDataSetChanged();
            }
        }
        // Runs after the errcode checks and regardless of their outcome, so the share text follows
        // the latest title whenever info is present.
        if ((response != null) && (response.res != null) && (response.res.info != null)) {
            subjectTitle = response.res.info.title;
        }

    }

    /**
     * 绑定头部信息
     */
    private void bindHeader(CommunityTopicDetailResponseModel.CommunityTopicDetailModel response) {
        // Does nothing without info, so the header keeps whatever it showed before.
        if (response != null && response.info != null) {
            // is_focus "1" means followed; both the label and the selected state come from it, and
            // the selected state is what onClick and postAttentionEvent read later.
            if ("1".equals(response.info.is_focus)) {
                attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
            } else {
                attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add));
            }
            attentionButton.setSelected("1".equals(response.info.is_focus));
            attentionButton.setVisibility(View.VISIBLE);
            // Both counts pass through CommonUtils.formatCountString before being shown after
            // their labels.
            fansText.setText("关注" + CommonUtils.formatCountString(response.info.fans_num));
            postNumText.setText("帖子" + CommonUtils.formatCountString(response.info.post_num));
            contentText.setText(response.info.desc);
            titleText.setText("#" + response.info.title + "#");
            actionBars.setTitle("#" + response.info.title + "#");
            // The participants strip is shown only for a non-empty list; it gets the total
            // join_num and type 0, the only type onHeaderClick acts on.
            List<UserInfoModelNew> joins = response.info.join_user;
            if (joins != null) {
                if (joins.size() > 0) {
                    if (topicHeader != null) {
                        headerLayout.setVisibility(View.VISIBLE);
                        topicHeader.setHeaderData(joins, response.info.join_num, 0);
                    }
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
            }
            headImage.setDefaultImageResId(R.drawable.empty_photo);
            headImage.setType(NetImageView2.ShapeType.ROUND);
            // The image path from the server is relative and is joined onto the CDN base URL.
            headImage.setImageUrl(UrlConstants.cdnBaseUrl + response.info.img);
        }
    }

    /**
     * 页面listener
     */
    private void bindListeners() {
        // The activity itself serves as refresh and load-more listener, so gestures end up in
        // onRefresh and onLoadMore.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        attentionButton.setOnClickListener(this);
        topicHeader.setOnHeaderInterClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // Notifies the previous page only if the follow state was changed at least once on this
        // page.
        if (attentionChanged) {
            postAttentionEvent();
        }
        super.onBackPressed();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; right_button and left_button come from the action
        // bar.
        switch (v.getId()) {
            case R.id.right_button://分享
                share();
                break;
            case R.id.tvSendPost:
                startActivity(new Intent(this, BuildVoteActivity.class));
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tvAttention:
                // Selected means currently followed: unfollowing needs confirmation through a
                // dialog whose confirm callback is onClick(LoadingDialog, int), while following is
                // sent at once.
                if (v.isSelected()) {//取消关注
                    LoadingDialog cancelDialog = new LoadingDialog(this);
                    cancelDialog.setDialogType(3);
                    cancelDialog.setCanceledOnTouchOutside(false);
                    cancelDialog.setMessage("确定取消关注吗？");
                    cancelDialog.setConfirmText("确定");
                    cancelDialog.setCancelText("取消");
                    cancelDialog.setConfirmListener(this);
                    cancelDialog.show();
                } else {//关注
                    toggleAttention(true);
                }

                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Sharing needs a network connection; without one only a toast is shown.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showShortToast(R.string.has_no_network);
        } else {
            // The share title and image come from the logged-in user's nickname and avatar, while
            // the text holds the subject title and the link is the fixed download URL.
            String imageUrl = currentUser.avatar;
            String topicTitle = currentUser.nickname + "  问你敢不敢回答";
            ShareHelper.getInstance(this).setShareTitle(topicTitle).setShareText("#" + subjectTitle + "#").setImageUrl(imageUrl).setShareUrl(UrlConstants.shareDownloadUrl).setImageType(0).show();
        }
    }

    /**
     * view层点击事件
     */
    @Override
    public void onHeaderClick(UserInfoModelNew userInfo, int userPosition, int type) {
        // Only type 0, which bindHeader passes to the participants strip, is handled; other types
        // are ignored.
        switch (type) {
            case 0:
                MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
                if (userInfo != null) {
                    String userId = userInfo.user_id;
                    if (!TextUtils.isEmpty(userId)) {
                        // Role "2" opens the teacher center; every other role opens the community
                        // user center, which also receives the avatar.
                        if ("2".equals(userInfo.role)) {
                            Intent intent = new Intent(this, TeacherCenterActivity2.class);
                            intent.putExtra("user_id", userId);
                            this.startActivity(intent);
                        } else {
                            MobclickAgent.onEvent(getApplicationContext(), "homepage");
                            Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                            intent.putExtra("user_id", userId);
                            intent.putExtra("user_pic", userInfo.avatar);
                            this.startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        loadPostDetailPage(true);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Once paging has ended, only the load-more spinner is stopped and no request is made.
        if (noMore) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadPostDetailPage(false);
        }
    }

    //确定取消关注
    @Override
    public void onClick(LoadingDialog dialog, int position) {
        // The position argument is not used; confirming this dialog always means unfollow.
        dialog.dismiss();
        toggleAttention(false);
    }

    /**
     * 关注和取消关注
     */
    private void toggleAttention(final boolean attend) {
        // The attend flag picks the follow or unfollow endpoint; both take the same three form
        // fields.
        String url = attend ? UrlConstants.focusSubjectUrl : UrlConstants.unfocusSubjectUrl;
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("uid", currentUser.user_id);
        requestMap.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
        requestMap.put("fsid", subjectId);
        RequestManager.getInstance().post(url, requestMap, new ResponseCallback2() {
            @Override
            public void onSuccess(String jsonString) {
                StringResResponseModel response = RequestManager.getInstance().fromJson(jsonString, StringResResponseModel.class);
                // A null parse result is ignored without any message; a non-zero errcode shows a
                // toast and changes no state.
                if (response != null) {
                    if (!"0".equals(response.errcode)) {
                        CommonUtils.showShortToast(response.errmsg);
                    } else {
                        AttentionCache attentionCache = AttentionCache.getInstance();
                        if (attend) {
                            attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
                            if (!AppUtils.isEmpty((Collection) posts)) {
                                // When following, the subject is recorded under key "2" together
                                // with the first loaded post's id; with no posts loaded nothing is
                                // added to the cache.
                                String postId = posts.get(0).id;
                                attentionCache.addAttention("2", subjectId, postId);
                            }
                        } else {
                            attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add));
                            attentionCache.removeAttention("2", subjectId);
                        }
                        // All state changes happen only after the server accepts: the changed flag
                        // for onBackPressed, the stored follow count, and the selected state that
                        // the next click checks.
                        attentionChanged = true;
                        AppPrefs.updateFocusCount(attend);
                        attentionButton.setSelected(attend);
                    }
                }
            }
        }).setTag(this);
    }

    /**
     * 错误页面点击事件
     */
    @Override
    public void onFailClick(View v, int errorType) {
        // Hides the error view that was clicked and reloads from the first page.
        v.setVisibility(View.GONE);
        loadPostDetailPage(true);
    }

    /**
     * 适配器
     */
    static class PostAdapter extends BaseAdapter implements OnClickListener {
        /**
         * Screen width minus 10dp, passed to CommunityPicture to lay out the images of normal
         * posts.
         */
        private final int itemWidth;
        /**
         * Used to inflate rows and to start activities from click handlers.
         */
        private Activity activity;
        /**
         * The activity's own posts list; the adapter reads it live, so getCount changes as soon as
         * the activity mutates it.
         */
        private List<CommunityHomeModel> items;

        public PostAdapter(Activity activity, List<CommunityHomeModel> items) {
            this.activity = activity;
            this.items = items;
            itemWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F);
        }

        @Override
        public int getItemViewType(int position) {
            // Type "5" and null entries use the vote layout (0); every other type uses the normal
            // layout (1).
            CommunityHomeModel model = items.get(position);
            if (model == null) {
                return 0;
            }
            return "5".equals(model.type) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay equal to the number of values getItemViewType returns, so that recycled
            // rows are only reused for rows of the same type.
            return 2;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each type has its own layout and fills a different subset of holder fields, and
            // because recycled views stay within their type, the tag holder always matches the
            // branch.
            if (getItemViewType(position) == 0) {
                PostViewHolder holder;
                if (convertView == null) {
                    holder = new PostViewHolder();
                    // Inflated without a parent; the holder is stored in the view's tag for later
                    // reuse.
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_post_vote, null);

                    holder.userLevelText = (TextView) convertView.findViewById(R.id.tv_user_level);
                    holder.userLevelIcon = (ImageView) convertView.findViewById(R.id.iv_user_level);
                    holder.avatarView = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
                    holder.avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
                    holder.avatarView.setType(NetImageView2.ShapeType.CIRCLE);
                    holder.sealTagView = (ImageView) convertView.findViewById(R.id.ivPostSealTag);
                    holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender);

                    holder.areaText = (TextView) convertView.findViewById(R.id.tvAreaSubject);
                    holder.nicknameText = (TextView) convertView.findViewById(R.id.tvCommunityNickName);
                    holder.replyTimeText = (TextView) convertView.findViewById(R.id.tvReplyTime);
                    holder.topTagText = (TextView) convertView.findViewById(R.id.tvPostTop);

                    holder.contentText = (TextView) convertView.findViewById(R.id.tvCommunitContent);
                    holder.subjectTitleText = (TextView) convertView.findViewById(R.id.tvSubjectInfoTitle);

                    //投票
                    holder.voteImage = (NetImageView) convertView.findViewById(R.id.niv_vote_img);
                    holder.otherAnswersText = (TextView) convertView.findViewById(R.id.tv_other_answers);
                    holder.voteResultView = (VoteResultView) convertView.findViewById(R.id.ll_vote_opts);
                    holder.rootView = convertView.findViewById(R.id.llItemRoot);
                    convertView.setTag(holder);
                } else {
                    holder = (PostViewHolder) convertView.getTag();
                }
                bindVoteItem(holder, items.get(position));//绑定数据
            } else {
                PostViewHolder holder;
                if (convertView == null) {
                    holder = new PostViewHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_post_normal2, null);
                    holder.userLevelText = (TextView) convertView.findViewById(R.id.tv_user_level);
                    holder.userLevelIcon = (ImageView) convertView.findViewById(R.id.iv_user_level);
                    holder.sealTagView = (ImageView) convertView.findViewById(R.id.ivPostSealTag);
                    holder.pictureView = (CommunityPicture)convertView.findViewById(R.id.mCommunityPicture);


                    holder.avatarView = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
                    holder.avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
                    holder.avatarView.setType(NetImageView2.ShapeType.CIRCLE);

                    holder.nicknameText = (TextView) convertView.findViewById(R.id.tvCommunityNickName);
                    holder.areaText = (TextView) convertView.findViewById(R.id.tvAreaSubject);
                    holder.replyTimeText = (TextView) convertView.findViewById(R.id.tvReplyTime);
                    holder.topTagText = (TextView) convertView.findViewById(R.id.tvPostTop);

                    holder.contentText = (TextView) convertView.findViewById(R.id.tvCommunitContent);
                    holder.subjectTitleText = (TextView) convertView.findViewById(R.id.tvSubjectInfoTitle);
                    holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender);
                    holder.rootView = convertView.findViewById(R.id.llItemRoot);
                    convertView.setTag(holder);
                } else {
                    holder = (PostViewHolder) convertView.getTag();
                }
                bindPostItem(holder, items.get(position));
            }
            return convertView;
        }

        /**
         * 绑定普通帖子
         */
        private void bindPostItem(PostViewHolder holder, CommunityHomeModel model) {
            // The content is rendered with emoji spans, and a long press goes to
            // ContentLongClickListener.
            Spannable postText = EmojiUtils.buildEmojiText(model.content, true);
            holder.contentText.setText(postText);
            holder.contentText.setOnLongClickListener(new ContentLongClickListener(activity));
            holder.replyTimeText.setText(CommonUtils.passThrough(model.reply_time));
            holder.areaText.setTextColor(CommonUtils.getColor2(R.color.grey_bcbcbc));

            //绑定图片
            if (AppUtils.isEmpty((Collection) model.img)) {
                holder.pictureView.setVisibility(View.GONE);
            } else {
                holder.pictureView.setVisibility(View.VISIBLE);
                holder.pictureView.setPictures(model.img,itemWidth);
            }

            // Tag priority: a recommend string wins with the red label, then top "9" shows the
            // blue pinned label, and otherwise a seal icon chosen by tag_id, where 0 means no
            // icon.
            if (!TextUtils.isEmpty(model.recommend_str)) {//推荐
                holder.sealTagView.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(model.recommend_str);
                holder.topTagText.setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(model.top)) {//置顶
                holder.topTagText.setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealTagView.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {//封印
                holder.topTagText.setVisibility(View.GONE);
                int seal_res = CommonUtils.getSealRes(model.tag_id);
                if (seal_res == 0) {
                    holder.sealTagView.setVisibility(View.GONE);
                } else {
                    holder.sealTagView.setVisibility(View.VISIBLE);
                    holder.sealTagView.setImageResource(seal_res);
                }
            }

            //用户信息
            if (!AppUtils.isEmpty((Collection) model.user)) {
                // The first entry of model.user is treated as the author; a missing province falls
                // back to "北京", and gender "1" gets the man icon while any other value gets the
                // woman icon.
                UserInfoModelNew userInfo = model.user.get(0);
                CommonUtils.applyUserRoleIcon(holder.userLevelIcon, holder.nicknameText, userInfo);
                CommonUtils.applyRoleBadge(holder.userLevelText,userInfo,this);
                holder.areaText.setText(userInfo.prov_name == null ? "北京" : userInfo.prov_name);

                if ("1".equals(userInfo.gender)) {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                }

                if (TextUtils.isEmpty(userInfo.nickname)) {
                    holder.nicknameText.setText(CommonUtils.getString2(R.string.community_default_name));
                } else {
                    holder.nicknameText.setText(userInfo.nickname);
                }
                holder.avatarView.setImageUrl(userInfo.avatar);

                // Avatar and nickname each get their own listener built from the same user id,
                // avatar and role.
                holder.avatarView.setOnClickListener(new UserCenterClickListener(activity, userInfo.user_id, userInfo.avatar,userInfo.role));
                holder.nicknameText.setOnClickListener(new UserCenterClickListener(activity, userInfo.user_id, userInfo.avatar,userInfo.role));
            } else {
                holder.areaText.setText("北京");
            }
            // INVISIBLE keeps the subject title's space in the layout while hiding it.
            holder.subjectTitleText.setVisibility(View.INVISIBLE);
            // Clicks on the row and on the content both open the post through
            // FeedItemClickListener.
            holder.rootView.setOnClickListener(new FeedItemClickListener(activity, model));
            holder.contentText.setOnClickListener(new FeedItemClickListener(activity, model));
        }

        /**
         * 绑定投票item
         */
        private void bindVoteItem(PostViewHolder holder, CommunityHomeModel model) {
            Spannable postText = EmojiUtils.buildEmojiText(model.content, true);
            holder.contentText.setText(postText);
            holder.contentText.setOnLongClickListener(new ContentLongClickListener(activity));
            holder.replyTimeText.setText(CommonUtils.passThrough(model.reply_time));
            // Unlike normal posts, the vote row recolors the reply time instead of the area text.
            holder.replyTimeText.setTextColor(CommonUtils.getColor2(R.color.community_post_repytime_text_color));

            //绑定图片
            if (AppUtils.isEmpty((Collection) model.img)) {
                holder.voteImage.setVisibility(View.GONE);
            } else {
                holder.voteImage.setDefaultImageResId(R.drawable.empty_photo);
                holder.voteImage.setVisibility(View.VISIBLE);
                // Only the first image is shown, at full size: the "/thumb" segment is removed
                // from the joined URL, e.g. base + "a/thumb/b.jpg" becomes base + "a/b.jpg".
                String img = model.img.get(0);
                String imageUrl = (UrlConstants.cdnBaseUrl + img).replace("/thumb", "");
                holder.voteImage.setImageUrl(imageUrl);
                // The URL is kept in the view's tag so onClick can open the preview without
                // looking up the model.
                holder.voteImage.setTag(R.id.tag_first, imageUrl);
                holder.voteImage.setOnClickListener(this);
            }

            // Vote rows have no recommend label: a pinned post shows the top label, and any other
            // post shows the seal chosen from tag_id.
            if ("9".equals(model.top)) {//置顶
                holder.sealTagView.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {//封印
                holder.topTagText.setVisibility(View.GONE);
                int seal_res = CommonUtils.getSealRes(model.tag_id);
                if (seal_res == 0) {
                    holder.sealTagView.setVisibility(View.GONE);
                } else {
                    holder.sealTagView.setVisibility(View.VISIBLE);
                    holder.sealTagView.setImageResource(seal_res);
                }
            }
            // "未知" replaces a missing nickname; without any author the avatar is cleared too, so a
            // recycled row keeps no earlier author's image.
            if (!AppUtils.isEmpty((Collection) model.user)) {
                UserInfoModelNew userInfo = model.user.get(0);
                if (TextUtils.isEmpty(userInfo.nickname)) {
                    holder.nicknameText.setText("未知");
                } else {
                    holder.nicknameText.setText(userInfo.nickname);
                }
                holder.areaText.setText(userInfo.prov_name == null ? "北京" : userInfo.prov_name);
                if ("1".equals(userInfo.gender)) {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                }
                holder.avatarView.setImageUrl(userInfo.avatar);
                CommonUtils.applyUserRoleIcon(holder.userLevelIcon, holder.nicknameText, userInfo);
                CommonUtils.applyRoleBadge(holder.userLevelText,userInfo,this);

                holder.avatarView.setOnClickListener(new UserCenterClickListener(activity, userInfo.user_id, userInfo.avatar,userInfo.role));
                holder.nicknameText.setOnClickListener(new UserCenterClickListener(activity, userInfo.user_id, userInfo.avatar,userInfo.role));
            } else {
                holder.areaText.setText("北京");
                holder.avatarView.setImageUrl(null);
                holder.nicknameText.setText("未知");
            }
            holder.rootView.setOnClickListener(new FeedItemClickListener(activity, model));
            holder.contentText.setOnClickListener(new FeedItemClickListener(activity, model));

            // Binds the first vote entry and the user's chosen option; the callback writes a new
            // result back into the model so a recycled row shows the vote after scrolling.
            if (!AppUtils.isEmpty((Collection) model.ext_vote)) {
                holder.voteResultView.setVoteData(model.ext_vote.get(0), model.ext_do, new VoteResultView.VoteListener() {
                    @Override
                    public void onVoteChanged(CommunityHomeModel.VoteResult voteResult, int voteId) {
                        model.ext_vote.set(0, voteResult);
                        model.ext_do = voteId;
                    }
                });
            }
            // The model in the tag is what the default branch of onClick reads to open the vote
            // detail.
            holder.otherAnswersText.setTag(model);
            holder.otherAnswersText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The same adapter handles clicks from vote images, the role badge and the
            // other-answers text, told apart by view id.
            switch (view.getId()) {
                case R.id.niv_vote_img:
                    Intent intent = new Intent(activity, CommunityPreviewPicActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                    String url = (String) view.getTag(R.id.tag_first);
                    images.add(url);
                    intent.putStringArrayListExtra("imgs", images);
                    activity.startActivity(intent);
                    // Passing 0 for both animations opens the preview with no transition.
                    activity.overridePendingTransition(0, 0);
                    break;
                case R.id.tv_user_level:
                    // The badge id matches the view given to applyRoleBadge together with this
                    // adapter; only the VIP, SVIP and "管理员" labels open the browser page.
                    if ("SVIP".equals(((TextView)view).getText()) || "VIP".equals(((TextView)view).getText())) {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.campus-portal.example/vip-detail"));
                    } else if("管理员".equals(((TextView)view).getText())){
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.campus-portal.example/vip-detail"));
                    }
                    break;
                default:
                    // Any other id is expected to carry a CommunityHomeModel tag, as set on the
                    // other-answers text; it opens the vote detail with the post id and edit set
                    // to true.
                    CommunityHomeModel communityHomeModel = (CommunityHomeModel) view.getTag();
                    MobclickAgent.onEvent(activity.getApplicationContext(), "detail_thread");//帖子统计
                    activity.startActivity(new Intent(activity, CommunityVoteDetailActivity.class).putExtra("post_id", communityHomeModel.id).putExtra("edit", true));
                    break;
            }
        }
    }

    /**
     * 帖子Item
     */
    static class PostViewHolder {
        /**
         * One holder class serves both layouts: voteImage, otherAnswersText and voteResultView are
         * set only for vote rows and pictureView only for normal rows, so the rest stay null.
         */
        public TextView userLevelText;
        public ImageView genderIcon;

        public NetImageView voteImage;
        public TextView otherAnswersText;
        public VoteResultView voteResultView;
        public CommunityPicture pictureView;

        NetImageView2 avatarView;
        ImageView userLevelIcon;
        ImageView sealTagView;
        TextView nicknameText;
        TextView areaText;
        TextView replyTimeText;
        TextView topTagText;
        TextView contentText;
        TextView subjectTitleText;
        View rootView;
    }

}
