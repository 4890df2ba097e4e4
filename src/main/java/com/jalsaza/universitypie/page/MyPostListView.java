/*
 * Shows a paged list of one user's own posts (type 0) or replies (any other type) in a
 * pull-to-refresh RecyclerView, fetching 30 rows per request and reading a locally cached response
 * when the device is offline. loadData or a pull-down calls loadPage(true), and a load-more
 * gesture calls loadPage(false) unless the last page came back empty. showPosts or showReplies
 * parse each response into the shared posts list, which the nested PostAdapter reads directly, so
 * the adapter must be notified after every change. The adapter picks one of three row layouts per
 * item (normal, vote or rating), and in the replies list it draws the replied-to post rather than
 * the reply. Picking a rating in a row posts the score and, on success, updates that row's model
 * and redraws it.
 */
package com.jalsaza.universitypie.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.CommunityPreviewPicActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeSubjectModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiInfolModel;
import com.jalsaza.universitypie.model.interfaceModel.UserMyPostModel;
import com.jalsaza.universitypie.model.interfaceModel.UserMyPostResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserMyReplyResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.ListDividerDecoration;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.PostClickListener;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.SubjectClickListener;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.VoteResultView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh and load-more listener; createView must run before loadData, because
 * loading stops the swipe layout and fills the recycler view that createView builds.
 */
public class MyPostListView extends BaseView implements OnRefreshListener,
        OnLoadMoreListener {
    /**
     * Rows drawn by the adapter. The same list object is handed to PostAdapter, so clearing or
     * appending here changes what it draws once it is notified. Reply pages are stored here too,
     * as UserMyPostModel items whose post field holds the replied-to post.
     */
    private List<UserMyPostModel> posts;
    /**
     * Start index of the page last requested: 0 after a refresh, and 30 more for each load-more,
     * e.g. 0, 30, 60.
     */
    private int offset;
    /**
     * URL of the latest request, built from user id, token, offset and page size 30; it doubles as
     * the cache key, and the success callback reads it when saving.
     */
    private String requestUrl;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private PostAdapter adapter;
    /**
     * Set when a page comes back with no rows; while it is true, load-more gestures only dismiss
     * the spinner and send nothing.
     */
    private boolean noMore;
    /**
     * 0 lists the user's posts and any other value lists the user's replies; this changes the URL,
     * the parser, and how the adapter draws rows and handles taps.
     */
    private final int type;
    /**
     * Whose list is shown; also used to look up the token sent with each page request.
     */
    private String userId;

    /**
     * Only stores the arguments; the views are built later in createView.
     */
    public MyPostListView(Context context, String userId, int type) {
        super(context);
        this.userId = userId;
        this.type = type;
    }

    @Override
    public void createView() {
        view = View.inflate(context, R.layout.view_user_mypost_list, null);
        swipeLayout = (SwipeToLoadLayout) view
                .findViewById(R.id.swipe_load_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_mypost_list);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
        // 设置item之间的间隔
        ListDividerDecoration itemDecoration = new ListDividerDecoration(
                AppUtils.dpToPx(8.0F), 0);
        recyclerView.addItemDecoration(itemDecoration);

        // Shown only when a refresh returns no rows, and hidden again as soon as any page has
        // rows.
        emptyView = (TextView) view.findViewById(R.id.llEmptyMessageLayout);

        // Both gestures route back into this view, to onRefresh and onLoadMore.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void loadData() {
        // The list is created only once, so a repeated loadData keeps the list the adapter may
        // already hold; loading then restarts from the first page.
        if (posts == null) {
            posts = new ArrayList<>();
        }
        loadPage(true);
    }

    /**
     * Builds the URL for the wanted page, then either reads it from the cache when offline or
     * fetches it; refresh=true asks for offset 0 and replaces the rows, while false asks for the
     * next 30 and appends them.
     */
    private void loadPage(final boolean refresh) {
        // Saved so a failed request can roll offset back; e.g. at offset 30 a load-more moves it
        // to 60, and an error restores 30.
        final int lastOffset = offset;
        offset = refresh ? 0 : (offset + 30);

        // Both URL formats take the same arguments in the same order: user id, token, offset, page
        // size 30.
        if (type == 0) {
            requestUrl = String.format(UrlConstants.myPostUrl, userId,
                    AppUtils.getUserToken(userId), offset,
                    30);
        } else {
            requestUrl = String.format(UrlConstants.myReplyPostUrl, userId,
                    AppUtils.getUserToken(userId), offset,
                    30);
        }

        // Offline path. No request is made, so the swipe spinner is stopped here instead of in a
        // callback.
        if (!AppUtils.isNetworkConnected()) {
            // When an offline load-more finds nothing cached for the new page, offset steps back
            // by 30, so the next attempt asks for that same page again instead of skipping past
            // it; e.g. 60 returns to 30. A refresh keeps offset at 0.
            if (!refresh && TextUtils.isEmpty(AppDatabaseHelper.getInstance()
                    .getInterfaceCache(requestUrl))) {
                offset -= 30;
            }
            // Cached rows are shown only if the cache holds a response for this exact URL;
            // otherwise the list stays as it is.
            loadFromCache(requestUrl, refresh);
            CommonUtils.stopSwipeLoading(swipeLayout);
        } else {
            RequestManager.getInstance().get(requestUrl, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    // Stops the spinner before parsing, so it is cleared even when the response
                    // turns out to be unusable.
                    CommonUtils.stopSwipeLoading(swipeLayout);

                    if (type == 0) {
                        showPosts(response, refresh);
                    } else {
                        showReplies(response, refresh);
                    }

                    // Only first-page responses are written to the cache, keyed by the offset-0
                    // URL, which lets an offline refresh show them later; load-more pages are not
                    // saved here.
                    if (refresh) {
                        if (!TextUtils.isEmpty(response)) {
                            AppDatabaseHelper.getInstance().saveInterfaceCache(
                                    requestUrl, response);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Clears the spinner; the list keeps whatever rows it already showed.
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    // Restores the offset from before loadPage, so the next load-more follows the
                    // rows still shown.
                    offset = lastOffset;
                }
            });
        }
    }

    /**
     * Parses a replies page with a new Gson instance and applies it to the list. An unparsed
     * response shows a toast, an errcode other than "0" shows the server's errmsg, a missing res
     * body changes nothing, and an empty reply list marks the end of paging.
     */
    private void showReplies(String response, boolean refresh) {
        UserMyReplyResponseModel userMyReplyResponseModel = new GsonBuilder()
                .create().fromJson(response, UserMyReplyResponseModel.class);

        if (userMyReplyResponseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(userMyReplyResponseModel.errcode)) {
            CommonUtils.showShortToast(userMyReplyResponseModel.errmsg);
        } else if (userMyReplyResponseModel.res != null) {
            // An empty page ends paging. The empty message appears only on refresh, so an empty
            // load-more page leaves the earlier rows on screen.
            if (AppUtils.isEmpty(userMyReplyResponseModel.res.reply)) {
                noMore = true;
                if (refresh) {
                    setEmptyVisible(true);
                }
            } else {
                noMore = false;
                // Hiding the message here covers the case where an earlier refresh was empty and
                // this page has rows.
                setEmptyVisible(false);

                // Clearing only on refresh makes load-more pages append after the rows already
                // shown.
                if (refresh) {
                    posts.clear();
                }

                posts.addAll(userMyReplyResponseModel.res.reply);
                // The adapter is built on the first page that has rows and is bound to the same
                // posts list; later pages only need a data-set notification.
                if (adapter == null) {
                    adapter = new PostAdapter((Activity) context, posts, type);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Same flow as showReplies, but parses through RequestManager's fromJson and reads the rows
     * from res.post.
     */
    private void showPosts(String response, boolean refresh) {
        UserMyPostResponseModel userMyPostResponseModel = RequestManager.getInstance()
                .fromJson(response, UserMyPostResponseModel.class);

        if (userMyPostResponseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(userMyPostResponseModel.errcode)) {
            CommonUtils.showShortToast(userMyPostResponseModel.errmsg);
        } else if (userMyPostResponseModel.res != null) {
            if (AppUtils.isEmpty(userMyPostResponseModel.res.post)) {
                noMore = true;
                if (refresh) {
                    setEmptyVisible(true);
                }
            } else {
                noMore = false;
                setEmptyVisible(false);

                if (refresh) {
                    posts.clear();
                }

                posts.addAll(userMyPostResponseModel.res.post);
                if (adapter == null) {
                    adapter = new PostAdapter((Activity) context, posts, type);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden message takes no space in the layout.
     */
    private void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Replays a cached response through the same parser used for network data; an empty or missing
     * entry does nothing, and any offset adjustment is left to the caller.
     */
    private void loadFromCache(String key, boolean refresh) {
        String response = AppDatabaseHelper.getInstance().getInterfaceCache(
                key);
        if (!TextUtils.isEmpty(response)) {
            if (type == 0) {
                showPosts(response, refresh);
            } else {
                showReplies(response, refresh);
            }
        }
    }

    /**
     * Always restarts from offset 0, even after noMore was set; a first page with rows clears
     * noMore again.
     */
    @Override
    public void onRefresh() {
        loadPage(true);
    }

    @Override
    public void onLoadMore() {
        // Once a page has come back empty, load-more only stops the spinner, with no request;
        // paging resumes after a refresh that returns rows.
        if (!noMore) {
            loadPage(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    public void startRefresh() {
        // Turns the refresh indicator on only when it is not already showing.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(true);
        }
    }

    /**
     * Binds UserMyPostModel rows to three layouts. It is also the click listener for vote images,
     * role badges and other-answers links, and the check listener for rating radio groups.
     */
    static class PostAdapter extends
            RecyclerView.Adapter<PostViewHolder>
            implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

        private List<UserMyPostModel> posts;
        /**
         * Width handed to the picture grids: screen width minus 16dp; e.g. if 16dp is 48px, a
         * 1080px screen gives 1032px.
         */
        private int imageWidth;
        private Activity activity;
        /**
         * Id of the signed-in user, read from preferences and sent with ratings; it can differ
         * from the id whose list is shown.
         */
        private final String userId;
        /**
         * Copy of the list type: 0 binds each row's own fields, any other value binds the fields
         * of row.post.
         */
        private final int type;

        public PostAdapter(Activity activity, List<UserMyPostModel> posts,
                           int type) {
            this.activity = activity;
            this.posts = posts;
            this.type = type;

            imageWidth = AppUtils.getScreenWidth()
                    - AppUtils.dpToPx(16.0F);// 屏幕宽度
            userId = AppPrefs.getUserInfo().user_id;
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PostViewHolder holder = null;
            // viewType comes from getItemViewType: 0 inflates the normal layout, 1 the vote
            // layout, and anything else the rating layout.
            switch (viewType) {
                case 0:
                    holder = new PostViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.item_post_normal2, parent, false));
                    break;
                case 1:
                    holder = new PostViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.item_post_vote, parent, false));
                    break;
                default:
                    // 包照 点评则加载包照布局
                    holder = new PostViewHolder(LayoutInflater.from(activity)
                            .inflate(R.layout.item_post_baozhao, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(PostViewHolder holder, int position) {
            // The bind branch reads the same view type that chose the inflated layout, so the bind
            // method always matches the views the holder actually has.
            int viewType = getItemViewType(position);
            UserMyPostModel umpm = posts
                    .get(position);
            if (type == 0) {
                // 如果是 类型为4 则是包照
                if (viewType == 2) {
                    bindBaoZhao(holder, umpm);
                } else if (viewType == 1) {
                    bindVote(holder, umpm);
                } else {
                    bindNormal(holder, umpm);
                }
                // In the posts list a tap on the row opens that post, identified by its own id,
                // content and type.
                holder.itemView.setOnClickListener(new PostClickListener(
                        activity, umpm.id, umpm.content, umpm.type));
            } else {
                if (viewType == 2) {
                    bindNestedBaoZhao(holder, umpm);
                } else if (viewType == 1) {
                    bindNestedVote(holder, umpm);
                } else {
                    bindNestedNormal(holder, umpm);
                }

                // In the replies list a tap on the row opens the replied-to post, not the reply
                // itself; without a replied-to post the tap opens nothing.
                CommunityPostDetaiInfolModel target = umpm.post;
                // Passing null also drops a listener left from an earlier row when this holder is
                // recycled.
                holder.itemView.setOnClickListener(target == null ? null
                        : new PostClickListener(activity, target.id, target.content, target.type));
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Maps the post type string to a layout: "5" gives the vote layout 1, "4" gives the
            // rating layout 2, and anything else, or a null item, gives 0. The replies list reads
            // the type of row.post, and a reply without a post gets 0, so layouts 1 and 2 are
            // chosen only when that post exists; the nested bind methods rely on this.
            UserMyPostModel umpm = posts.get(position);
            // This local shadows the field of the same name; the field is read as this.type.
            int type = 0;
            if (umpm == null) {
                type = 0;
            } else if (this.type == 0) {
                if ("5".equals(umpm.type)) {
                    type = 1;
                } else if ("4".equals(umpm.type)) {
                    type = 2;
                } else {
                    type = 0;
                }
            } else {
                CommunityPostDetaiInfolModel post = umpm.post;
                if (post == null) {
                    type = 0;
                } else if ("5".equals(post.type)) {
                    type = 1;
                } else if ("4".equals(post.type)) {
                    type = 2;
                } else {
                    type = 0;
                }
            }
            return type;

        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        /**
         * Draws the replied-to post in the rating layout. post is non-null here, because
         * getItemViewType picks layout 2 for a reply only when its post exists.
         */
        private void bindNestedBaoZhao(PostViewHolder holder,
                                       UserMyPostModel umpm) {
            if (umpm == null) {
                return;
            }

            CommunityPostDetaiInfolModel post = umpm.post;
            // 文本内容
            Spannable span = EmojiUtils.buildEmojiText(post.content, true);
            holder.contentText.setText(span);
            holder.contentText
                    .setOnLongClickListener(new ContentLongClickListener(
                            activity));
            // 回复时间
            holder.replyTimeText.setText(CommonUtils
                    .passThrough(post.reply_time));

            // Count and average come from the first ext_grade entry; e.g. total_num 12 and
            // avg_score 7.5 show as "12" and "7.5分".
            if (!AppUtils.isEmpty(post.ext_grade)) {
                CommunityHomeModel.BaoZhaoModel baoZhaoModel = post.ext_grade
                        .get(0);
                holder.scoreText.setText(String.valueOf(baoZhaoModel.total_num));
                holder.sourceText.setText(baoZhaoModel.avg_score + "分");
            }
            // 包照点评
            holder.sourceGroup.setTag(umpm);
            // The tag on the group is the whole row, not post, because onCheckedChanged finds the
            // row in posts and reads post from it when the list type isn't 0.
            setScoreChecked(holder.sourceGroup, post.ext_do);
            // 图片
            if (AppUtils.isEmpty(post.img)) {
                holder.picture.setVisibility(View.GONE);
            } else {
                holder.picture.setVisibility(View.VISIBLE);
                holder.picture.setPictures(post.img, imageWidth);
            }

            // Tag precedence: a recommend label with a red background comes first, then top equal
            // to "9" shows a blue pinned label, and only otherwise is a seal image shown for
            // tag_id, hidden when getSealRes returns 0.
            if (!TextUtils.isEmpty(post.recommend_str)) {
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(post.recommend_str);
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(post.top)) {
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {
                holder.topTagText.setVisibility(View.GONE);
                // 印章
                int seal = CommonUtils.getSealRes(post.tag_id);
                if (seal == 0) {
                    holder.sealImage.setVisibility(View.GONE);
                } else {
                    holder.sealImage.setVisibility(View.VISIBLE);
                    holder.sealImage.setImageResource(seal);
                }
            }

            // 用户信息
            if (!AppUtils.isEmpty(post.user)) {
                // Only the first user entry is drawn; without one, only the area falls back to the
                // default text.
                UserInfoModelNew infoModel = post.user.get(0);
                CommonUtils.applyUserRoleIcon(holder.userLevelImage,
                        holder.nicknameText, infoModel);
                CommonUtils.applyRoleBadge(holder.levelText, infoModel, this);
                // Falls back only when prov_name is null, so an empty string is shown as it is;
                // the normal layouts use TextUtils.isEmpty instead.
                holder.areaText.setText(infoModel.prov_name == null ? "北京"
                        : infoModel.prov_name);// 地区
                if ("1".equals(infoModel.gender)) {// 男生
                    holder.genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderImage
                            .setImageResource(R.drawable.ic_feed_woman);
                }
                if (TextUtils.isEmpty(infoModel.nickname)) {
                    holder.nicknameText.setText(CommonUtils
                            .getString2(R.string.community_default_name));
                } else {
                    holder.nicknameText.setText(infoModel.nickname);
                }
                holder.avatar.setImageUrl(infoModel.avatar);

                // Avatar and nickname both open the same user center screen with the same
                // arguments.
                holder.avatar.setOnClickListener(new UserCenterClickListener(
                        activity, infoModel.user_id, infoModel.avatar,
                        infoModel.role));
                holder.nicknameText
                        .setOnClickListener(new UserCenterClickListener(
                                activity, infoModel.user_id, infoModel.avatar,
                                infoModel.role));
            } else {
                // 其他默认项
                holder.areaText.setText("北京");// 地区
            }
        }

        /**
         * Same drawing as bindNestedBaoZhao, but from the row's own fields, for the posts list.
         */
        private void bindBaoZhao(PostViewHolder holder,
                                 UserMyPostModel umpm) {
            // 文本内容
            Spannable span = EmojiUtils.buildEmojiText(umpm.content, true);
            holder.contentText.setText(span);
            holder.contentText
                    .setOnLongClickListener(new ContentLongClickListener(
                            activity));
            // 回复时间
            holder.replyTimeText.setText(CommonUtils
                    .passThrough(umpm.reply_time));

            if (!AppUtils.isEmpty(umpm.ext_grade)) {
                CommunityHomeModel.BaoZhaoModel baoZhaoModel = umpm.ext_grade
                        .get(0);
                holder.scoreText.setText(String.valueOf(baoZhaoModel.total_num));
                holder.sourceText.setText(baoZhaoModel.avg_score + "分");
            }
            // 包照点评
            holder.sourceGroup.setTag(umpm);
            setScoreChecked(holder.sourceGroup, umpm.ext_do);
            // 图片
            if (AppUtils.isEmpty(umpm.img)) {
                holder.picture.setVisibility(View.GONE);
            } else {
                holder.picture.setVisibility(View.VISIBLE);
                holder.picture.setPictures(umpm.img, imageWidth);
            }

            if (!TextUtils.isEmpty(umpm.recommend_str)) {
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(umpm.recommend_str);
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(umpm.top)) {
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {
                holder.topTagText.setVisibility(View.GONE);
                // 印章
                int seal = CommonUtils.getSealRes(umpm.tag_id);
                if (seal == 0) {
                    holder.sealImage.setVisibility(View.GONE);
                } else {
                    holder.sealImage.setVisibility(View.VISIBLE);
                    holder.sealImage.setImageResource(seal);
                }
            }

            // 用户信息
            if (!AppUtils.isEmpty(umpm.user)) {
                UserInfoModelNew infoModel = umpm.user.get(0);
                CommonUtils.applyUserRoleIcon(holder.userLevelImage,
                        holder.nicknameText, infoModel);
                CommonUtils.applyRoleBadge(holder.levelText, infoModel, this);
                holder.areaText.setText(infoModel.prov_name == null ? "北京"
                        : infoModel.prov_name);// 地区
                if ("1".equals(infoModel.gender)) {// 男生
                    holder.genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderImage
                            .setImageResource(R.drawable.ic_feed_woman);
                }
                if (TextUtils.isEmpty(infoModel.nickname)) {
                    holder.nicknameText.setText(CommonUtils
                            .getString2(R.string.community_default_name));
                } else {
                    holder.nicknameText.setText(infoModel.nickname);
                }
                holder.avatar.setImageUrl(infoModel.avatar);

                holder.avatar.setOnClickListener(new UserCenterClickListener(
                        activity, infoModel.user_id, infoModel.avatar,
                        infoModel.role));
                holder.nicknameText
                        .setOnClickListener(new UserCenterClickListener(
                                activity, infoModel.user_id, infoModel.avatar,
                                infoModel.role));
            } else {
                // 其他默认项
                holder.areaText.setText("北京");// 地区
            }
        }

        /**
         * 设置点评的选中操作
         */
        private void setScoreChecked(RadioGroup sourceGroup, int ext_do) {
            // The listener is detached first so that the clearCheck or setChecked below cannot
            // fire onCheckedChanged and submit a rating the user never picked.
            sourceGroup.setOnCheckedChangeListener(null);

            // A negative ext_do means the post is not rated yet: every button is cleared, enabled,
            // and listened to.
            if (ext_do < 0) {
                sourceGroup.clearCheck();

                for (int i = 0; i < sourceGroup.getChildCount(); i++) {
                    sourceGroup.getChildAt(i).setEnabled(true);
                }

                // 监听点评
                sourceGroup.setOnCheckedChangeListener(this);
            } else {
                // ext_do holds a score from 0 to 10 in steps of 2, so halving it gives the button
                // index; e.g. 6 checks child 3. The group is then disabled with no listener, so a
                // rated post can't be rated again from this row.
                RadioButton rb = (RadioButton) sourceGroup.getChildAt(ext_do / 2);
                rb.setChecked(true);

                for (int i = 0; i < sourceGroup.getChildCount(); i++) {
                    sourceGroup.getChildAt(i).setEnabled(false);
                }
            }
        }

        /**
         * Draws the replied-to post in the vote layout; post is non-null here for the same reason
         * as in bindNestedBaoZhao.
         */
        private void bindNestedVote(PostViewHolder holder,
                                    UserMyPostModel umpm) {
            CommunityPostDetaiInfolModel post = umpm.post;
            // 投票内容
            Spannable span = EmojiUtils.buildEmojiText(post.content, true);
            holder.contentText.setText(span);
            holder.contentText
                    .setOnLongClickListener(new ContentLongClickListener(
                            activity));
            // 回复时间
            holder.replyTimeText.setText(CommonUtils
                    .passThrough(post.reply_time));
            // The reply time colour is set only in the two vote bind methods.
            holder.replyTimeText.setTextColor(CommonUtils
                    .getColor2(R.color.community_post_repytime_text_color));
            // 图片
            if (AppUtils.isEmpty(post.img)) {
                holder.voteImage.setVisibility(View.GONE);
            } else {
                holder.voteImage.setVisibility(View.VISIBLE);
                // Builds the full-size image URL from the first image path: the CDN base is
                // prefixed and each "/thumb" substring is removed, e.g. base + "a/thumb/b.jpg"
                // becomes base + "a/b.jpg".
                String endImgUrl = UrlConstants.cdnBaseUrl + post.img.get(0);
                endImgUrl = endImgUrl.replace("/thumb", "");
                holder.voteImage.setImageUrl(endImgUrl);
                // onClick reads this tag to hand the same URL to the preview screen.
                holder.voteImage.setTag(R.id.tag_first, endImgUrl);
                holder.voteImage.setOnClickListener(this);
            }

            if (!TextUtils.isEmpty(post.recommend_str)) {
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(post.recommend_str);
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(post.top)) {
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {
                holder.topTagText.setVisibility(View.GONE);
                // 印章
                int seal = CommonUtils.getSealRes(post.tag_id);
                if (seal == 0) {
                    holder.sealImage.setVisibility(View.GONE);
                } else {
                    holder.sealImage.setVisibility(View.VISIBLE);
                    holder.sealImage.setImageResource(seal);
                }
            }

            // 用户信息
            if (AppUtils.isEmpty(post.user)) {
                holder.areaText.setText("北京");// 地区
                // Clears the avatar so a recycled holder doesn't keep another user's picture.
                holder.avatar.setImageUrl(null);
                holder.nicknameText.setText("未知");
            } else {
                UserInfoModelNew infoModel = post.user.get(0);
                if (TextUtils.isEmpty(infoModel.nickname)) {
                    holder.nicknameText.setText("未知");
                } else {
                    // 姓名
                    holder.nicknameText.setText(infoModel.nickname);
                }
                // 地区
                holder.areaText.setText(infoModel.prov_name == null ? "北京"
                        : infoModel.prov_name);

                // 性别
                if ("1".equals(infoModel.gender)) {// 男生
                    holder.genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderImage
                            .setImageResource(R.drawable.ic_feed_woman);
                }
                // 头像
                holder.avatar.setImageUrl(infoModel.avatar);
                CommonUtils.applyUserRoleIcon(holder.userLevelImage,
                        holder.nicknameText, infoModel);
                CommonUtils.applyRoleBadge(holder.levelText, infoModel, this);

                holder.avatar.setOnClickListener(new UserCenterClickListener(
                        activity, infoModel.user_id, infoModel.avatar,
                        infoModel.role));
                holder.nicknameText
                        .setOnClickListener(new UserCenterClickListener(
                                activity, infoModel.user_id, infoModel.avatar,
                                infoModel.role));
            }
            // The vote view reports changes through the listener, which writes the new result and
            // ext_do back into post, so a later rebind shows the user's vote.
            if (!AppUtils.isEmpty(post.ext_vote)) {
                holder.voteView.setVoteData(post.ext_vote.get(0), post.ext_do,
                        new VoteResultView.VoteListener() {
                            @Override
                            public void onVoteChanged(CommunityHomeModel.VoteResult result,
                                                      int ext_do) {
                                post.ext_vote.set(0, result);
                                post.ext_do = ext_do;
                            }
                        });
            }

            // 显示其他人的答案
            holder.otherAnswersText.setTag(post);
            // The tag here is the nested post, while bindVote tags the row itself; onClick accepts
            // either type.
            holder.otherAnswersText.setOnClickListener(this);
        }

        /**
         * Vote layout for the posts list, drawn from the row's own fields.
         */
        private void bindVote(PostViewHolder holder, UserMyPostModel umpm) {
            // 投票内容
            Spannable span = EmojiUtils.buildEmojiText(umpm.content, true);
            holder.contentText.setText(span);
            holder.contentText
                    .setOnLongClickListener(new ContentLongClickListener(
                            activity));
            // 回复时间
            holder.replyTimeText.setText(CommonUtils
                    .passThrough(umpm.reply_time));
            holder.replyTimeText.setTextColor(CommonUtils
                    .getColor2(R.color.community_post_repytime_text_color));
            // 图片
            if (AppUtils.isEmpty(umpm.img)) {
                holder.voteImage.setVisibility(View.GONE);
            } else {
                holder.voteImage.setVisibility(View.VISIBLE);
                String endImgUrl = UrlConstants.cdnBaseUrl + umpm.img.get(0);
                endImgUrl = endImgUrl.replace("/thumb", "");
                holder.voteImage.setImageUrl(endImgUrl);
                holder.voteImage.setTag(R.id.tag_first, endImgUrl);
                holder.voteImage.setOnClickListener(this);
            }

            if (!TextUtils.isEmpty(umpm.recommend_str)) {
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(umpm.recommend_str);
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(umpm.top)) {
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {
                holder.topTagText.setVisibility(View.GONE);
                // 印章
                int seal = CommonUtils.getSealRes(umpm.tag_id);
                if (seal == 0) {
                    holder.sealImage.setVisibility(View.GONE);
                } else {
                    holder.sealImage.setVisibility(View.VISIBLE);
                    holder.sealImage.setImageResource(seal);
                }
            }

            // 用户信息
            if (AppUtils.isEmpty(umpm.user)) {
                holder.areaText.setText("北京");// 地区
                holder.avatar.setImageUrl(null);
                holder.nicknameText.setText("未知");
            } else {
                UserInfoModelNew infoModel = umpm.user.get(0);
                if (TextUtils.isEmpty(infoModel.nickname)) {
                    holder.nicknameText.setText("未知");
                } else {
                    // 姓名
                    holder.nicknameText.setText(infoModel.nickname);
                }
                // 地区
                holder.areaText.setText(infoModel.prov_name == null ? "北京"
                        : infoModel.prov_name);

                // 性别
                if ("1".equals(infoModel.gender)) {// 男生
                    holder.genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderImage
                            .setImageResource(R.drawable.ic_feed_woman);
                }

                // 头像
                holder.avatar.setImageUrl(infoModel.avatar);
                CommonUtils.applyUserRoleIcon(holder.userLevelImage,
                        holder.levelText, infoModel);
                CommonUtils.applyRoleBadge(holder.levelText, infoModel, this);

                holder.avatar.setOnClickListener(new UserCenterClickListener(
                        activity, infoModel.user_id, infoModel.avatar,
                        infoModel.role));
                holder.nicknameText
                        .setOnClickListener(new UserCenterClickListener(
                                activity, infoModel.user_id, infoModel.avatar,
                                infoModel.role));
            }
            if (!AppUtils.isEmpty(umpm.ext_vote)) {
                holder.voteView.setVoteData(umpm.ext_vote.get(0), umpm.ext_do,
                        new VoteResultView.VoteListener() {
                            @Override
                            public void onVoteChanged(
                                    CommunityHomeModel.VoteResult result,
                                    int ext_do) {
                                umpm.ext_vote.set(0, result);
                                umpm.ext_do = ext_do;
                            }
                        });
            }
            // 显示其他人的答案
            holder.otherAnswersText.setTag(umpm);
            holder.otherAnswersText.setOnClickListener(this);
        }

        /**
         * Normal layout for the replies list. It draws the replied-to post, and tapping its text
         * opens that post.
         */
        private void bindNestedNormal(PostViewHolder holder, UserMyPostModel umpm) {
            if (umpm == null) {
                return;
            }

            CommunityPostDetaiInfolModel post = umpm.post;
            if (post == null) {
                // Shows the reply itself; with no replied-to post its text opens nothing.
                bindNormal(holder, umpm);
                holder.contentText.setOnClickListener(null);
                return;
            }
            // 命题的文本内容
            Spannable span = EmojiUtils.buildEmojiText(post.content, true);
            holder.contentText.setText(span);
            holder.contentText
                    .setOnLongClickListener(new ContentLongClickListener(
                            activity));
            // Tapping the text opens the replied-to post, the same target as the row click set in
            // onBindViewHolder.
            holder.contentText
                    .setOnClickListener(new PostClickListener(activity, post.id,
                            post.content, post.type));

            // 回复时间
            holder.replyTimeText.setText(CommonUtils
                    .passThrough(post.reply_time));

            // 命题的图片
            if (AppUtils.isEmpty(post.img)) {
                holder.picture.setVisibility(View.GONE);
            } else {
                holder.picture.setVisibility(View.VISIBLE);
                holder.picture.setPictures(post.img, imageWidth);
            }

            if (!TextUtils.isEmpty(post.recommend_str)) {
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(post.recommend_str);
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(post.top)) {
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {
                holder.topTagText.setVisibility(View.GONE);
                // 印章
                int seal = CommonUtils.getSealRes(post.tag_id);
                if (seal == 0) {
                    holder.sealImage.setVisibility(View.GONE);
                } else {
                    holder.sealImage.setVisibility(View.VISIBLE);
                    holder.sealImage.setImageResource(seal);
                }
            }

            // 用户信息
            if (!AppUtils.isEmpty(post.user)) {
                // Here an empty province or nickname also falls back to a default, through
                // TextUtils.isEmpty, and not only a null one.
                UserInfoModelNew infoModel = post.user.get(0);

                // 地区
                if (TextUtils.isEmpty(infoModel.prov_name)) {
                    holder.areaText.setText("北京");
                } else {
                    holder.areaText.setText(infoModel.prov_name);
                }

                // 姓名
                if (TextUtils.isEmpty(infoModel.nickname)) {
                    holder.nicknameText.setText(CommonUtils
                            .getString2(R.string.community_default_name));
                } else {
                    holder.nicknameText.setText(infoModel.nickname);
                }

                // 性别
                if ("1".equals(infoModel.gender)) {// 男生
                    holder.genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderImage
                            .setImageResource(R.drawable.ic_feed_woman);
                }

                // 头像
                holder.avatar.setImageUrl(infoModel.avatar);
                CommonUtils.applyUserRoleIcon(holder.userLevelImage,
                        holder.nicknameText, infoModel);
                CommonUtils.applyRoleBadge(holder.levelText, infoModel, this);

                holder.avatar.setOnClickListener(new UserCenterClickListener(
                        activity, infoModel.user_id, infoModel.avatar,
                        infoModel.role));
                holder.nicknameText
                        .setOnClickListener(new UserCenterClickListener(
                                activity, infoModel.user_id, infoModel.avatar,
                                infoModel.role));
            } else {
                // 其他默认项
                holder.areaText.setText("北京");// 地区
                holder.avatar.setImageUrl(null);
            }

            // 话题
            if (!AppUtils.isEmpty(post.subject_info)) {
                // Only the first subject is shown, wrapped in # marks, e.g. title "exam" shows
                // "#exam#"; without one the view is INVISIBLE and still keeps its space.
                CommunityHomeSubjectModel subModel = post.subject_info.get(0);
                holder.subjectText.setVisibility(View.VISIBLE);
                holder.subjectText.setText("#" + subModel.title + "#");
                holder.subjectText
                        .setOnClickListener(new SubjectClickListener(activity,
                                subModel));
            } else {
                holder.subjectText.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Normal layout for the posts list, and for replies that have no replied-to post. Tapping
         * the text opens the row's own post by its id; bindNestedNormal removes that tap
         * afterwards for replies.
         */
        private void bindNormal(PostViewHolder holder, UserMyPostModel umpm) {
            if (umpm == null) {
                return;
            }
            // 命题的文本内容
            Spannable span = EmojiUtils.buildEmojiText(umpm.content, true);
            holder.contentText.setText(span);

            holder.contentText
                    .setOnLongClickListener(new ContentLongClickListener(
                            activity));
            holder.contentText
                    .setOnClickListener(new PostClickListener(activity,
                            umpm.id, umpm.content, umpm.type));
            // 回复时间
            holder.replyTimeText.setText(CommonUtils
                    .passThrough(umpm.reply_time));

            // 命题的图片
            if (AppUtils.isEmpty(umpm.img)) {
                holder.picture.setVisibility(View.GONE);
            } else {
                holder.picture.setVisibility(View.VISIBLE);
                holder.picture.setPictures(umpm.img, imageWidth);
            }

            if (!TextUtils.isEmpty(umpm.recommend_str)) {
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setVisibility(View.VISIBLE);
                holder.topTagText.setText(umpm.recommend_str);
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(umpm.top)) {
                holder.topTagText
                        .setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealImage.setVisibility(View.GONE);
                holder.topTagText.setText("置顶");
                holder.topTagText.setVisibility(View.VISIBLE);
            } else {
                holder.topTagText.setVisibility(View.GONE);
                // 印章
                int seal = CommonUtils.getSealRes(umpm.tag_id);
                if (seal == 0) {
                    holder.sealImage.setVisibility(View.GONE);
                } else {
                    holder.sealImage.setVisibility(View.VISIBLE);
                    holder.sealImage.setImageResource(seal);
                }
            }

            // 用户信息
            if (!AppUtils.isEmpty(umpm.user)) {
                UserInfoModelNew infoModel = umpm.user.get(0);

                // 地区
                if (TextUtils.isEmpty(infoModel.prov_name)) {
                    holder.areaText.setText("北京");
                } else {
                    holder.areaText.setText(infoModel.prov_name);
                }

                // 姓名
                if (TextUtils.isEmpty(infoModel.nickname)) {
                    holder.nicknameText.setText(CommonUtils
                            .getString2(R.string.community_default_name));
                } else {
                    holder.nicknameText.setText(infoModel.nickname);
                }

                // 性别
                if ("1".equals(infoModel.gender)) {// 男生
                    holder.genderImage.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderImage
                            .setImageResource(R.drawable.ic_feed_woman);
                }

                // 头像
                holder.avatar.setImageUrl(infoModel.avatar);
                // 用户权限
                CommonUtils.applyUserRoleIcon(holder.userLevelImage,
                        holder.nicknameText, infoModel);
                CommonUtils.applyRoleBadge(holder.levelText, infoModel, this);

                holder.avatar.setOnClickListener(new UserCenterClickListener(
                        activity, infoModel.user_id, infoModel.avatar,
                        infoModel.role));
                holder.nicknameText
                        .setOnClickListener(new UserCenterClickListener(
                                activity, infoModel.user_id, infoModel.avatar,
                                infoModel.role));
            } else {
                // 其他默认项
                holder.areaText.setText("北京");// 地区
                holder.avatar.setImageUrl(null);
            }

            // 话题
            if (!AppUtils.isEmpty(umpm.subject_info)) {
                CommunityHomeSubjectModel subModel = umpm.subject_info.get(0);
                holder.subjectText.setVisibility(View.VISIBLE);
                holder.subjectText.setText("#" + subModel.title + "#");
                // 话题点击
                holder.subjectText
                        .setOnClickListener(new SubjectClickListener(activity,
                                subModel));
            } else {
                holder.subjectText.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Dispatches by view id. The vote image opens the picture preview, a role badge may open a
         * browser page, and every other view routed here, such as the other-answers text, opens
         * the vote detail screen for the tagged post.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.niv_vote_img:
                    Intent intent = new Intent(activity,
                            CommunityPreviewPicActivity.class);
                    ArrayList<String> imgs = new ArrayList<>();
                    // The preview gets a one-item list holding the full-size URL stored by the
                    // vote bind methods.
                    imgs.add((String) v.getTag(R.id.tag_first));
                    intent.putStringArrayListExtra("imgs", imgs);
                    activity.startActivity(intent);
                    // Passing 0 and 0 turns off the activity transition animation.
                    activity.overridePendingTransition(0, 0);
                    break;
                // The badge text decides the action: "SVIP", "VIP" and "管理员" each open the in-app
                // browser on the same page, and any other text does nothing.
                case R.id.tv_user_level:
                    // 身份标识的点击事件相同
                    if ("SVIP".equals(((TextView) v).getText())
                            || "VIP".equals(((TextView) v).getText())) {
                        activity.startActivity(new Intent(activity,
                                BrowserActivity.class).putExtra(
                                "BROWSER_URL_INFO",
                                "http://api.app-portal.example/vip-detail"));
                    } else if ("管理员".equals(((TextView) v)
                            .getText())) {
                        activity.startActivity(new Intent(activity,
                                BrowserActivity.class).putExtra(
                                "BROWSER_URL_INFO",
                                "http://api.app-portal.example/vip-detail"));
                    }
                    break;

                default:
                    MobclickAgent.onEvent(activity.getApplicationContext(),
                            "detail_thread");
                    String postId;
                    // The tag is a UserMyPostModel in the posts list and a
                    // CommunityPostDetaiInfolModel in the replies list; when the cast to the first
                    // fails, the catch reads it as the second.
                    try {
                        postId = ((UserMyPostModel) v.getTag()).id;
                    } catch (Exception e) {
                        postId = ((CommunityPostDetaiInfolModel) v.getTag()).id;
                    }
                    // The detail screen receives the post id, with edit set to true.
                    activity.startActivity(new Intent(activity,
                            CommunityVoteDetailActivity.class).putExtra(
                            "post_id", postId).putExtra("edit", true));
                    break;
            }

        }

        /**
         * Submits the chosen rating for the row tagged on the group. On success it writes the new
         * average, count and ext_do into the model and redraws that row, which then shows the
         * group checked and disabled.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            MobclickAgent.onEvent(activity, "option_score");
            // Maps the checked button to a score; any checked id not listed below sends "10".
            String score = "10";

            switch (checkedId) {
                case R.id.rb_source_0:
                    score = "0";
                    break;
                case R.id.rb_source_2:
                    score = "2";
                    break;
                case R.id.rb_source_4:
                    score = "4";
                    break;
                case R.id.rb_source_6:
                    score = "6";
                    break;
                case R.id.rb_source_8:
                    score = "8";
                    break;
            }

            final UserMyPostModel umpm = (UserMyPostModel) group.getTag();
            // The row position is taken before the request, so the callback can redraw that row.
            final int index = posts.indexOf(umpm);
            Map<String, String> params = new ArrayMap<>();
            // pid is the post being rated: the row itself in the posts list, or the replied-to
            // post in the replies list.
            params.put("pid", type == 0 ? umpm.id : umpm.post.id);
            params.put("score", score);
            params.put("uid", userId);
            params.put("gkptoken", AppUtils.getUserToken(userId));

            // Final copy of score, for use inside the callback.
            final String scoreValue = score;

            RequestManager.getInstance().post(UrlConstants.postGradeUrl,
                    params, new ResponseCallback2() {

                        @Override
                        public void onSuccess(String response) {
                            BaoZhaoResultModel result = RequestManager.getInstance()
                                    .fromJson(response, BaoZhaoResultModel.class);

                            // Only a parsed result with state "1" and a res body changes anything;
                            // otherwise the model is left as it was.
                            if (result == null || !"1".equals(result.state)
                                    || result.res == null) {
                                return;
                            }


                            if (type == 0) {
                                if (!AppUtils.isEmpty(umpm.ext_grade)) {
                                    // result.res.avg_score is converted with Float.valueOf, and
                                    // ext_do takes the submitted score; e.g. "6" becomes 6, so the
                                    // rebind checks button 6 / 2 = 3.
                                    umpm.ext_grade.get(0).avg_score = Float
                                            .valueOf(result.res.avg_score);
                                    umpm.ext_do = Integer
                                            .parseInt(scoreValue);
                                    umpm.ext_grade.get(0).total_num = result.res.total_num;

                                    // Changes are written only when the model has an ext_grade
                                    // entry; notifyItemChanged(index) then rebinds the row through
                                    // setScoreChecked.
                                    PostAdapter.this.notifyItemChanged(index);
                                }
                            } else {

                                if (!AppUtils.isEmpty(umpm.post.ext_grade)) {
                                    umpm.post.ext_grade.get(0).avg_score = Float
                                            .valueOf(result.res.avg_score);
                                    umpm.post.ext_do = Integer
                                            .parseInt(scoreValue);
                                    umpm.post.ext_grade.get(0).total_num = result.res.total_num;

                                    PostAdapter.this.notifyItemChanged(index);
                                }
                            }
                        }

                    });
        }

    }

    /**
     * One holder type serves all three layouts. findViewById leaves views that a layout lacks as
     * null, which is why avatar and voteImage are checked before they are set up.
     */
    static class PostViewHolder extends
            RecyclerView.ViewHolder {
        TextView contentText;
        TextView scoreText;
        TextView sourceText;
        RadioGroup sourceGroup;
        CommunityPicture picture;
        public TextView levelText;
        NetImageView2 avatar;
        ImageView sealImage;
        public ImageView genderImage;
        TextView areaText;
        ImageView userLevelImage;
        TextView nicknameText;
        TextView replyTimeText;
        public TextView topTagText;
        TextView subjectText;
        public NetImageView voteImage;
        TextView otherAnswersText;
        VoteResultView voteView;

        public PostViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView
                    .findViewById(R.id.tvCommunitContent);
            scoreText = (TextView) itemView.findViewById(R.id.tv_mark_nums);
            sourceText = (TextView) itemView.findViewById(R.id.tv_source);
            sourceGroup = (RadioGroup) itemView.findViewById(R.id.rg_sources);

            picture = (CommunityPicture) itemView.findViewById(R.id.mCommunityPicture);

            levelText = (TextView) itemView.findViewById(R.id.tv_user_level);
            avatar = (NetImageView2) itemView
                    .findViewById(R.id.ivHeadView);
            // Sets a default image resource and a circular shape on the avatar.
            if (avatar != null) {
                avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
                avatar.setType(NetImageView2.ShapeType.CIRCLE);
            }
            sealImage = (ImageView) itemView
                    .findViewById(R.id.ivPostSealTag);
            genderImage = (ImageView) itemView
                    .findViewById(R.id.iv_gender);
            areaText = (TextView) itemView.findViewById(R.id.tvAreaSubject);
            userLevelImage = (ImageView) itemView
                    .findViewById(R.id.iv_user_level);
            nicknameText = (TextView) itemView
                    .findViewById(R.id.tvCommunityNickName);
            replyTimeText = (TextView) itemView.findViewById(R.id.tvReplyTime);
            topTagText = (TextView) itemView.findViewById(R.id.tvPostTop);
            subjectText = (TextView) itemView
                    .findViewById(R.id.tvSubjectInfoTitle);

            voteImage = (NetImageView) itemView
                    .findViewById(R.id.niv_vote_img);
            // Only layouts that contain the vote image get the empty-photo placeholder.
            if (voteImage != null) {
                voteImage.setDefaultImageResId(R.drawable.empty_photo);
            }
            otherAnswersText = (TextView) itemView
                    .findViewById(R.id.tv_other_answers);
            voteView = (VoteResultView) itemView
                    .findViewById(R.id.ll_vote_opts);

            picture = (CommunityPicture) itemView
                    .findViewById(R.id.mCommunityPicture);
        }

    }
}
