/*
 * Shows one topic's detail screen: a header with the topic's image, title, description, follower
 * and post counts and a strip of joined users, above a list of posts that can each be rated.
 * initData reads the topic id and title from the launching intent and loads the stored user.
 * initView then builds the header and list and requests the first page through
 * createContentParams. Pages of 30 posts come from the network or, when offline, from the
 * interface cache keyed by the request URL, and handleTopicResponse replaces or appends to the
 * shared posts list that the adapter draws. Follow and unfollow requests update the header button
 * and the attention cache, and a back press can report the new follow state to the list that
 * opened this screen.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.interfaceModel.BaoZhaoResultModel;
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
import java.util.Map;

/**
 * The activity is the listener for its own buttons, the error view, the joined-user strip, the
 * unfollow confirm dialog and the swipe layout's refresh and load-more callbacks, so every one of
 * these routes back into the few request methods below.
 */
public class BaoZhaoTopicDetailActivity extends BaseLoadActivity implements View.OnClickListener,
        FailreView.OnFailClickListener, ViewCommunityTopicHeader.OnHeaderClickListener,
        LoadingDialog.ConfirmDialogListener, OnLoadMoreListener, OnRefreshListener {
    private FailreView errorView;
    private UserInfoModelNew currentUser;
    /**
     * Topic id from the "subject_id" extra; it goes into the post-list URL and is sent as "fsid"
     * when following or unfollowing.
     */
    private String subjectId;
    /**
     * Title taken from the intent at first, then replaced by the server's title whenever a
     * non-empty page arrives; the share text uses it.
     */
    private String subjectTitle;
    private LinearLayout topicHeaderLayout;

    private TextView fansNumText;
    private TextView postNumText;
    private TextView attentionButton;
    private TextView contentText;
    private TextView titleText;
    private NetImageView2 headImage;
    private ViewCommunityTopicHeader topicHeader;

    private SwipeToLoadLayout refreshLayout;
    private TopicPostAdapter adapter;
    /**
     * Start index of the last page requested; it moves in steps of 30 and is stepped back when a
     * page fails or has no cache, so the next load-more asks for the same page again.
     */
    private int offset;
    /**
     * Set when a response carries no posts; while true, onLoadMore sends no request, and only a
     * refresh with posts clears it.
     */
    private boolean noMoreData;

    /**
     * The same list instance is handed to the adapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<CommunityHomeModel> posts;

    /**
     * Set to true after any successful follow or unfollow; a back press notifies the source list
     * only when this is true.
     */
    private boolean attentionChanged;


    @Override
    protected void initData() {
        setImmersive(true);
        // Registration lets onEvent below receive String events posted on the default bus.
        EventBus.getDefault().register(this);
        subjectId = getIntent().getStringExtra("subject_id");
        subjectTitle = getIntent().getStringExtra("subject_title");
        // Every request reads user_id from this object without a null check, so a stored user must
        // exist before this screen opens.
        currentUser = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_baozhao_topicdetail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lvCommunityDetailList);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        findViewById(R.id.tvSendPost).setOnClickListener(this);

        // The header is added to the list with addHeaderView, so it scrolls together with the
        // posts.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_topicdetail_view, null);
        fansNumText = (TextView) headerView.findViewById(R.id.tvFansNum);
        postNumText = (TextView) headerView.findViewById(R.id.tvPostNum);
        attentionButton = (TextView) headerView.findViewById(R.id.tvAttention);
        attentionButton.setPadding(AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F), 0);
        topicHeaderLayout = (LinearLayout) headerView.findViewById(R.id.llCommunityTopicHeader);
        topicHeader = (ViewCommunityTopicHeader) headerView.findViewById(R.id.mViewCommunityTopicHeader);
        contentText = (TextView) headerView.findViewById(R.id.tvCommunityContent);
        titleText = (TextView) headerView.findViewById(R.id.tvCommunityTitle);
        headImage = (NetImageView2) headerView.findViewById(R.id.ivHeadView);
        // The header image is set to the round shape here and again in bindTopicInfo each time
        // data is bound.
        headImage.setType(NetImageView2.ShapeType.ROUND);
        listView.addHeaderView(headerView);

        posts = new ArrayList<>();
        adapter = new TopicPostAdapter(this, posts);
        listView.setAdapter(adapter);

        // Shows the intent's title until the first successful response replaces it in
        // bindTopicInfo.
        actionBars.setTitle("#" + subjectTitle + "#");
        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("分享");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        // Listeners are attached only after the header views above are found, because
        // bindListeners uses attentionButton and topicHeader; the first page is then loaded as a
        // refresh.
        bindListeners();
        createContentParams(true);
    }

    public void onEvent(String event) {
        // Only the "baozhao" string is acted on; any other string posted on the bus is ignored.
        // The event puts the swipe layout into its refreshing state.
        if ("baozhao".equals(event)) {
            refreshLayout.setRefreshing(true);
        }

    }


    /**
     * 请求接口,刷新话题列表
     *
     */
    protected void createContentParams(final boolean isRefresh) {
        // A refresh resets to 0; each load-more adds 30, so loads give 0, then 30, then 60. The
        // URL is filled with offset, page size 30, topic id, user id and token, in the order the
        // format string expects.
        offset = isRefresh ? 0 : (offset + 30);
        final String url = String.format(UrlConstants.subjectListUrl, offset, 30, subjectId, currentUser.user_id, AppUtils.getUserToken(currentUser.user_id));
        // When offline, the spinner is stopped and the cache is read with this exact URL, so a
        // page is found only if the same offset was fetched online before.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.stopSwipeLoading(refreshLayout);
            loadFromCache(url, isRefresh);
        } else {
            // The full-screen loading state is shown only for requests that did not start from a
            // swipe gesture, so one indicator is shown at a time.
            if (!refreshLayout.isRefreshing() && !refreshLayout.isLoadingMore()) {
                setLoading(true);
            }
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    // Makes the list visible again in case an earlier refresh failure hid it
                    // behind the error view.
                    refreshLayout.setVisibility(View.VISIBLE);
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(refreshLayout);
                    // The raw response is saved under its URL after parsing, whatever its errcode,
                    // so loadFromCache can replay it offline.
                    handleTopicResponse(response, isRefresh);
                    //缓存网络请求
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    setLoading(false);
                    // Undoes the step made above. For example, a load-more from offset 30 requests
                    // 60; if it fails, offset returns to 30, so the next load-more requests 60
                    // again.
                    offset = offset - 30;
                    CommonUtils.stopSwipeLoading(refreshLayout);
                    // Only a failed refresh swaps the list for the error view; a failed load-more
                    // keeps the posts already shown.
                    if (isRefresh) {
                        refreshLayout.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this);
        }
    }

    /**
     * 加载缓存
     */
    private void loadFromCache(String url, boolean isRefresh) {
        // The cache key is the full URL, which includes the offset, user id and token, so each
        // page for each user is stored separately.
        String cacheData = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cacheData)) {
            handleTopicResponse(cacheData, isRefresh);
        } else if (isRefresh) {
            errorView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
        } else {
            offset = offset - 30;
        }
    }

    /**
     * 通知来源列表本话题的关注状态
     */
    private void notifyAttentionState() {
        // -1 is the default when the caller passed no position; in that case nothing is posted.
        int attentionPosition = this.getIntent().getIntExtra("attentionPosition", -1);
        if (attentionPosition != -1 && attentionButton != null) {
            onAttentionStateEvent event = new onAttentionStateEvent();
            event.attentionPosition = attentionPosition;
            // The state comes from the button's selected flag, which requestAttention sets after a
            // successful call: 0 means not followed and 1 means followed.
            if (!attentionButton.isSelected()) {
                event.attentionIsFocus = 0;
            } else {
                event.attentionIsFocus = 1;
            }
            EventBus.getDefault().post(event);
        }
    }

    private void handleTopicResponse(String response, boolean isRefresh) {
        CommunityTopicDetailResponseModel model = (RequestManager.getInstance().fromJson(response, CommunityTopicDetailResponseModel.class));
        // A null model means the text could not be parsed; a toast is shown and the list is left
        // as it was.
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showShortToast(model.errmsg);
        } else {
            // For a page with posts, a refresh rebinds the header, clears noMoreData and empties
            // the list before adding, so a refresh replaces the posts while a load-more appends to
            // them.
            if (model.res != null && !AppUtils.isEmpty(model.res.post)) {
                if (isRefresh) {
                    bindTopicInfo(model.res);
                    noMoreData = false;
                    posts.clear();
                }
                posts.addAll(model.res.post);
                adapter.notifyDataSetChanged();
                if (model.res != null && model.res.info != null) {
                    subjectTitle = model.res.info.title;
                }
            } else {
                // For a page with no posts, a refresh still rebinds the header (bindTopicInfo
                // ignores a null res), the posts already shown stay, and further load-mores are
                // stopped.
                if (isRefresh) {
                    bindTopicInfo(model.res);
                }
                noMoreData = true;
            }
        }
    }

    /**
     * 绑定此话题信息
     */
    private void bindTopicInfo(CommunityTopicDetailResponseModel.CommunityTopicDetailModel model) {
        // When info is missing, the header keeps whatever it showed before.
        if (model != null && model.info != null) {
            // is_focus "1" means followed; the button's selected flag mirrors it, and onClick
            // reads that flag to choose between following directly and asking to confirm an
            // unfollow.
            if ("1".equals(model.info.is_focus)) {
                attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
            } else {
                attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add));
            }
            attentionButton.setSelected("1".equals(model.info.is_focus));
            attentionButton.setVisibility(View.VISIBLE);
            fansNumText.setText("关注" + CommonUtils.formatCountString(model.info.fans_num));
            postNumText.setText("帖子" + CommonUtils.formatCountString(model.info.post_num));
            contentText.setText(model.info.desc);
            titleText.setText("#" + model.info.title + "#");
            actionBars.setTitle("#" + model.info.title + "#");
            List<UserInfoModelNew> join_user = model.info.join_user;
            // The joined-user strip is hidden when the list is null or empty; when users exist, it
            // is filled only if topicHeader was found.
            if (join_user != null) {
                if (join_user.size() > 0) {
                    if (topicHeader != null) {
                        topicHeaderLayout.setVisibility(View.VISIBLE);
                        // Passes the shown users together with join_num, the total count, which
                        // can be larger than the list.
                        topicHeader.setHeaderData(join_user, model.info.join_num, 0);
                    }
                } else {
                    topicHeaderLayout.setVisibility(View.GONE);
                }
            } else {
                topicHeaderLayout.setVisibility(View.GONE);
            }
            headImage.setDefaultImageResId(R.drawable.empty_photo);
            headImage.setType(NetImageView2.ShapeType.ROUND);
            // The server sends a relative image path, which is joined to the CDN base URL.
            headImage.setImageUrl(UrlConstants.cdnBaseUrl + model.info.img);
        }
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        attentionButton.setOnClickListener(this);
        topicHeader.setOnHeaderInterClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back without any follow change posts nothing, so the source list is not updated
        // needlessly.
        if (attentionChanged) {
            notifyAttentionState();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // right_button and left_button are the action bar's share and back buttons, which
            // initView wired to this listener.
            case R.id.right_button:
                shareTopic();
                break;
            case R.id.tvSendPost:
                // Opens the post composer with a "maxNums" limit of 9 and a "from" value of 1.
                startActivity(new Intent(this, CommunityBaoZhaoActivity.class).putExtra("maxNums", 9).putExtra("from", 1));
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tvAttention:
                // A topic that is not followed is followed at once; unfollowing asks first through
                // a dialog whose confirm callback, onClick(LoadingDialog, int), sends the
                // unfollow.
                if (!v.isSelected()) {
                    requestAttention(true);
                } else {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.setDialogType(3);
                    dialog.setTitleVisible(false);
                    dialog.setMessage("确定取消关注吗？");
                    dialog.setConfirmText("确定");
                    dialog.setCancelText("取消");
                    dialog.setConfirmListener(this);
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享本话题
     */
    private void shareTopic() {
        // Sharing requires a network connection; when offline, only a toast is shown.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showShortToast(R.string.has_no_network);
            return;
        }
        // The shared card uses the current user's avatar and nickname, not the topic's image, with
        // the topic title as its text.
        String imagePath = currentUser.avatar;
        String title = currentUser.nickname + "  问你敢不敢回答";
        ShareHelper.getInstance(this)
                .setShareTitle(title)
                .setShareText("#" + subjectTitle + "#")
                .setImageUrl(imagePath)
                .setShareUrl(UrlConstants.shareDownloadUrl)
                .setImageType(0)
                .show();
    }

    @Override
    public void onHeaderClick(UserInfoModelNew user, int index, int clickType) {
        // Only clickType 0 is handled. A user with role "2" opens the teacher page; any other role
        // opens the community user center, which also receives the avatar. A user with an empty id
        // is ignored.
        if (clickType == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (user != null) {
                final String user_id = user.user_id;
                if (!TextUtils.isEmpty(user_id)) {
                    if ("2".equals(user.role)) { // 教师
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
        // With no more data, the load-more spinner is stopped without sending a request.
        if (noMoreData) {
            refreshLayout.setLoadingMore(false);
        } else {
            createContentParams(false);
        }
    }

    @Override
    public void onClick(LoadingDialog dialog, int type) {
        dialog.dismiss();
        requestAttention(false);
    }

    /**
     * 取消或添加本话题
     */
    private void requestAttention(final boolean isAttend) {
        // The same parameters go to either endpoint; only the URL differs between follow and
        // unfollow.
        final String url = isAttend ? UrlConstants.focusSubjectUrl : UrlConstants.unfocusSubjectUrl;
        HashMap<String, String> par = new HashMap<>();
        par.put("uid", currentUser.user_id);
        par.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
        par.put("fsid", subjectId);
        RequestManager.getInstance().post(url, par, new ResponseCallback2() {

            @Override
            public void onSuccess(String response) {
                StringResResponseModel model = (RequestManager.getInstance().fromJson(response, StringResResponseModel.class));
                if (model != null) {
                    if (!"0".equals(model.errcode)) {
                        CommonUtils.showShortToast(model.errmsg);
                    } else {

                        // Header state changes only when errcode is "0"; a null model leaves the
                        // button as it was.
                        AttentionCache attentionCache = AttentionCache.getInstance();
                        if (isAttend) {
                            attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
                            // The cache entry, with type "2", records the first loaded post's id;
                            // when no posts are loaded, the follow is not cached.
                            if (!AppUtils.isEmpty(posts)) {
                                String postId = posts.get(0).id;
                                attentionCache.addAttention("2", subjectId, postId);
                            }
                        } else {
                            attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add));
                            attentionCache.removeAttention("2", subjectId);
                        }
                        // Selecting the button last keeps its flag equal to the confirmed server
                        // state that notifyAttentionState and onClick read.
                        attentionChanged = true;
                        AppPrefs.updateFocusCount(isAttend);
                        attentionButton.setSelected(isAttend);
                    }
                }
            }
        }).setTag(this);
    }

    /**
     * 点击页面加载按钮
     */
    @Override
    public void onFailClick(View view, int type) {
        // Hides the clicked error view and reloads the first page as a refresh.
        view.setVisibility(View.GONE);
        createContentParams(true);
    }


    /**
     * Draws each post row and acts as the listener for the row's role badge and its rating group;
     * a rating is posted to the server and the row is redrawn from the result.
     */
    static class TopicPostAdapter extends BaseAdapter implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

        private Activity activity;
        private List<CommunityHomeModel> items;
        private final int imageWidth;
        private final String currentUserId;

        public TopicPostAdapter(Activity context, List<CommunityHomeModel> items) {
            this.activity = context;
            this.items = items;
            // Full width for the picture grid is the screen width minus 10dp.
            imageWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F);
            // The user id is read once, when the adapter is built, and then used for every rating
            // request.
            currentUserId = AppPrefs.getUserInfo().user_id;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PostViewHolder holder;
            // Rows are inflated once, and their child views are kept in a holder stored as the
            // view's tag, so recycled views skip findViewById.
            if (view == null) {
                holder = new PostViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_post_baozhao, null);
                holder.avatarImage = (NetImageView2) view.findViewById(R.id.ivHeadView);
                holder.avatarImage.setType(NetImageView2.ShapeType.CIRCLE);
                holder.avatarImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
                holder.levelIcon = (ImageView) view.findViewById(R.id.iv_user_level);
                holder.contentText = (TextView) view.findViewById(R.id.tvCommunitContent);
                holder.nicknameText = (TextView) view.findViewById(R.id.tvCommunityNickName);
                holder.levelText = (TextView) view.findViewById(R.id.tv_user_level);
                holder.timeText = (TextView) view.findViewById(R.id.tvReplyTime);
                holder.areaText = (TextView) view.findViewById(R.id.tvAreaSubject);
                holder.sealImage = (ImageView) view.findViewById(R.id.ivPostSealTag);
                holder.markNumText = (TextView) view.findViewById(R.id.tv_mark_nums);
                holder.topTagText = (TextView) view.findViewById(R.id.tvPostTop);
                holder.sourceText = (TextView) view.findViewById(R.id.tv_source);
                holder.sourceGroup = (RadioGroup) view.findViewById(R.id.rg_sources);
                holder.picture = (CommunityPicture) view.findViewById(R.id.mCommunityPicture);
                holder.genderIcon = (ImageView) view.findViewById(R.id.iv_gender);
                holder.subjectInfoText = (TextView) view.findViewById(R.id.tvSubjectInfoTitle);
                holder.itemRoot = view.findViewById(R.id.llItemRoot);
                view.setTag(holder);
            } else {
                holder = (PostViewHolder) view.getTag();
            }
            bindPost(holder, items.get(i));
            return view;
        }

        private void bindPost(PostViewHolder holder, CommunityHomeModel model) {
            Spannable spannableString = EmojiUtils.buildEmojiText(model.content, true);
            holder.contentText.setText(spannableString);
            holder.contentText.setOnLongClickListener(new ContentLongClickListener(activity));
            holder.timeText.setText(CommonUtils.passThrough(model.reply_time));
            // Mark count and average score come from the first ext_grade entry only.
            if (!AppUtils.isEmpty(model.ext_grade)) {
                CommunityHomeModel.BaoZhaoModel gradeModel = model.ext_grade.get(0);
                holder.markNumText.setText(String.valueOf(gradeModel.total_num));
                holder.sourceText.setText(gradeModel.avg_score + "分");
            }
            // setSourceChecked runs before the tag and listener are set, and it detaches the
            // listener while it checks a button, so drawing a row never sends a rating.
            setSourceChecked(holder.sourceGroup, model.ext_do);
            // The post is stored on the group so onCheckedChanged knows which post was rated.
            holder.sourceGroup.setTag(model);
            holder.sourceGroup.setOnCheckedChangeListener(this);
            if (AppUtils.isEmpty(model.img)) {
                holder.picture.setVisibility(View.GONE);
            } else {
                holder.picture.setVisibility(View.VISIBLE);
                holder.picture.setPictures(model.img, imageWidth);
            }

            // Tags are chosen in this order: a recommend string first, then top "9" for a pinned
            // post, then a seal image from tag_id, where a resource of 0 means no seal.
            if (!TextUtils.isEmpty(model.recommend_str)) {// 帖子被推荐
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(model.recommend_str);
                holder.topTagText.setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(model.top)) {// 帖子被置顶
                holder.topTagText.setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {
                holder.topTagText.setVisibility(View.GONE);
                int tagId = CommonUtils.getSealRes(model.tag_id);
                if (tagId == 0) {
                    holder.sealImage.setVisibility(View.GONE);
                } else {
                    holder.sealImage.setVisibility(View.VISIBLE);
                    holder.sealImage.setImageResource(tagId);
                }
            }
            // 贴子发送者
            if (!AppUtils.isEmpty(model.user)) {
                UserInfoModelNew user = model.user.get(0);
                CommonUtils.applyUserRoleIcon(holder.levelIcon, holder.nicknameText, user);
                CommonUtils.applyRoleBadge(holder.levelText, user, this);
                // A missing province shows the fixed default text; a row with no user shows the
                // same text.
                holder.areaText.setText(user.prov_name == null ? "北京" : user.prov_name);
                // gender "1" gets the male icon; any other value, including null, gets the female
                // icon.
                if ("1".equals(user.gender)) {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                }
                if (TextUtils.isEmpty(user.nickname)) {
                    holder.nicknameText.setText(CommonUtils.getString2(R.string.community_default_name));
                } else {
                    holder.nicknameText.setText(user.nickname);
                }
                holder.avatarImage.setImageUrl(user.avatar);
                // The avatar and the nickname both open the same user center page.
                holder.avatarImage.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
                holder.nicknameText.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
            } else {
                holder.areaText.setText("北京");
            }
            // Tapping the row or its text opens the post itself.
            holder.itemRoot.setOnClickListener(new FeedItemClickListener(activity, model));
            holder.contentText.setOnClickListener(new FeedItemClickListener(activity, model));
        }

        private void setSourceChecked(RadioGroup sourceGroup, int ext_do) {
            sourceGroup.setOnCheckedChangeListener(null);
            // A negative ext_do means the current user has not rated: every button is cleared and
            // enabled, and the listener is attached again.
            if (ext_do < 0) {
                sourceGroup.clearCheck();
                for (int i = 0; i < sourceGroup.getChildCount(); i++) {
                    sourceGroup.getChildAt(i).setEnabled(true);
                }
                sourceGroup.setOnCheckedChangeListener(this);
            } else {
                // The button index is the score divided by 2, so scores 0, 2, …, 10 map to
                // children 0 to 5; for example, 6 checks child 3. The cast expects the group's
                // children to be RadioButtons in score order.
                RadioButton button = (RadioButton) sourceGroup.getChildAt(ext_do / 2);
                button.setChecked(true);
                // Every button is disabled once a score exists, so a rating cannot be changed from
                // the list.
                for (int i = 0; i < sourceGroup.getChildCount(); i++) {
                    sourceGroup.getChildAt(i).setEnabled(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The role badge opens the same browser page for "SVIP", "VIP" and "管理员"; any
                // other badge text does nothing.
                case R.id.tv_user_level:
                    if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.sample.example/vip-detail"));
                    } else if ("管理员".equals(((TextView) v).getText())) {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.sample.example/vip-detail"));
                    }
                    break;
                // Opens the preview screen with a single image, whose URL is read from the view's
                // tag, and turns off the transition animation.
                case R.id.niv_vote_img:
                    Intent intent = new Intent(activity, CommunityPreviewPicActivity.class);
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.add((String) v.getTag());
                    intent.putStringArrayListExtra("imgs", imgs);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    break;
                default:
                    // Any other view is expected to carry its CommunityHomeModel as a tag; it
                    // opens the vote detail screen with edit set to true.
                    CommunityHomeModel post = (CommunityHomeModel) v.getTag();
                    MobclickAgent.onEvent(activity.getApplicationContext(), "detail_thread");
                    activity.startActivity(new Intent(activity, CommunityVoteDetailActivity.class)
                            .putExtra("post_id", post.id).putExtra("edit", true));
                    break;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            MobclickAgent.onEvent(activity, "option_score");
            String rate;
            final CommunityHomeModel post = (CommunityHomeModel) group.getTag();
            // Each checked button id maps to a score string; any id not listed falls to "10".
            switch (checkedId) {
                case R.id.rb_source_0:
                    rate = "0";
                    break;
                case R.id.rb_source_2:
                    rate = "2";
                    break;
                case R.id.rb_source_4:
                    rate = "4";
                    break;
                case R.id.rb_source_6:
                    rate = "6";
                    break;
                case R.id.rb_source_8:
                    rate = "8";
                    break;
                default:
                    rate = "10";
                    break;
            }
            Map<String, String> params = new android.support.v4.util.ArrayMap<String, String>();
            params.put("pid", post.id);
            params.put("score", rate);
            params.put("uid", currentUserId);
            params.put("gkptoken", AppUtils.getUserToken(currentUserId));
            // A final copy lets the callback store the chosen score.
            final String selected = rate;
            RequestManager.getInstance().post(UrlConstants.postGradeUrl, params, new ResponseCallback2() {
                @Override
                public void onSuccess(String resultData) {
                    BaoZhaoResultModel resultPraise = RequestManager.getInstance().fromJson(resultData,
                            BaoZhaoResultModel.class);
                    // This endpoint reports success with state "1" instead of errcode "0". The
                    // post is updated only if it already has a grade entry.
                    if (resultPraise != null && "1".equals(resultPraise.state) && resultPraise.res != null) {
                        if (!AppUtils.isEmpty(post.ext_grade)) {
                            post.ext_grade.get(0).avg_score = Float.valueOf(resultPraise.res.avg_score);
                            // Storing the chosen score makes the next bind lock the group on that
                            // button; for example, "6" gives ext_do 6, which is child 3.
                            post.ext_do = Integer.parseInt(selected);
                            post.ext_grade.get(0).total_num = resultPraise.res.total_num;
                            // Redrawing the list shows the new average and count and disables the
                            // group through setSourceChecked.
                            TopicPostAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

    }

    /**
     * Holds the child views of one post row; getView fills these fields once per inflated view and
     * reads them back for reuse.
     */
    static class PostViewHolder {
        NetImageView2 avatarImage;
        public ImageView levelIcon;
        public TextView contentText;
        public TextView nicknameText;
        TextView markNumText;
        public TextView levelText;
        public TextView timeText;
        public TextView areaText;
        TextView sourceText;
        public TextView topTagText;
        public ImageView sealImage;
        RadioGroup sourceGroup;
        public ImageView genderIcon;
        CommunityPicture picture;
        public TextView subjectInfoText;
        public View itemRoot;
    }
}
