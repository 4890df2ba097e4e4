/*
 * Shows a community's top-ten post list as a refreshable list, with three row layouts: normal
 * posts, vote posts and graded posts. Data comes from a GET request that carries the user id and
 * token. If the device is offline, the last refreshed response stored in the interface cache is
 * shown instead. The shared `posts` list is filled by showPosts and read by the nested adapter by
 * reference. The adapter's click and radio listeners start other screens or post a grade, then
 * write the result back into the post model and re-bind that row. EventBus string events from
 * voting or grading elsewhere switch the refresh indicator on.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeSubjectModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.FeedItemClickListener;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 社区Top10帖子界面
 */
public class CommunityTop10Activity extends BaseLoadActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Created the first time showPosts has data; later loads only notify it, because it holds the
     * same list object as `posts`.
     */
    private CommunityTop10Adapter adapter;
    /**
     * Read once in initData; createContentParams needs its user_id, so it must be set before
     * initView requests data.
     */
    private UserInfoModelNew currentUser;
    /**
     * Mutated in place (cleared or appended), never replaced, so the adapter created with it keeps
     * seeing current rows.
     */
    private List<CommunityHomeModel> posts;

    /**
     * Loads the stored user and subscribes to EventBus so that onEvent can receive vote and grade
     * notifications.
     */
    @Override
    protected void initData() {
        setImmersive(true);
        currentUser = AppPrefs.getUserInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_top_10;
    }

    /**
     * EventBus calls this for every posted String; only "voteSuccess" and "baozhao" are handled,
     * and all other strings are ignored.
     */
    public void onEvent(String event) {
        if ("voteSuccess".equals(event) || "baozhao".equals(event)) {
            // Stops delivery of this event to subscribers that would receive it after this one;
            // EventBus allows that only while handling the event on the posting thread.
            EventBus.getDefault().cancelEventDelivery(event);
            // Skips re-arming the indicator when a refresh is already running.
            if (!swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Wires the list, hooks both swipe gestures to this activity, then starts the first refresh.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // The activity itself is passed as the back button's listener, which is why onClick only
        // goes back.
        actionBars.setTitle("帖子TOP10");
        actionBars.setLeftBack(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

        // Adds a divider of 15dp between rows, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(15.0F), 0));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Shows the loading state until either the network callback or the offline branch turns it
        // off.
        setLoading(true);
        // The list must exist before createContentParams, because showPosts may run on the offline
        // branch before this method returns.
        posts = new ArrayList<>();
        createContentParams(true);
    }

    /**
     * 请求帖子数据请求参数
     */
    private void createContentParams(final boolean refresh) {
        // The URL template is filled with the user id and the token derived from that id; the same
        // string is the key for saving and reading the cache.
        final String url = String.format(UrlConstants.findTop10Url, currentUser.user_id, AppUtils.getUserToken(currentUser.user_id));
        // Offline: the loading and swipe states are ended first, then cached JSON is rendered with
        // the same refresh flag.
        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            CommonUtils.stopSwipeLoading(swipeLayout);
            renderCachedPosts(url, refresh);
        } else
            RequestManager.getInstance().get(url, new ResponseCallback2() {

                @Override
                public void onSuccess(String json) {
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);

                    // Renders first and caches afterwards. Only refreshed responses are saved, so
                    // the cache holds a full top-ten response and never an appended page.
                    showPosts(json, refresh);
                    if (refresh) {
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, json);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // Ends the loading UI but leaves the current rows as they are, so a failed
                    // refresh keeps the old list visible.
                    super.onError(volleyError);
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                }

            }).setTag(this);
    }

    /**
     * 显示本地缓存数据
     */
    private void renderCachedPosts(String url, boolean refresh) {
        // The cache key is the full request URL, including user id and token, so a different user
        // never reads this entry.
        String json = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        showPosts(json, refresh);
    }

    private void showPosts(String json, boolean refresh) {
        // A null result means the JSON could not be parsed into the response model; a toast is
        // shown and the list is left untouched.
        CommunityHomeResponseModel model = RequestManager.getInstance().fromJson(json, CommunityHomeResponseModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }
        // errcode "0" marks success; any other code shows the server's errmsg as a toast.
        if ("0".equals(model.errcode)) {
            // An empty or missing top10 list changes nothing, even on refresh, so the previous
            // rows stay on screen.
            if (model.res != null && !AppUtils.isEmpty(model.res.top10)) {
                // With refresh true, old rows are dropped before the new ones are added; with
                // false, the new rows are appended after the existing ones.
                if (refresh)
                    posts.clear();
                posts.addAll(model.res.top10);
                // The first successful result creates and attaches the adapter; later results only
                // notify it of the changed data.
                if (adapter == null) {
                    adapter = new CommunityTop10Adapter(this, posts);
                    recyclerView.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
            }
        } else {
            CommonUtils.showShortToast(model.errmsg);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is ended at once and no request is made, so the list never grows past what a
        // refresh returned.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // Offline pull-to-refresh only stops the indicator; unlike the first load, it does not
        // fall back to the cache.
        if (AppUtils.isNetworkConnected()) {
            createContentParams(true);
        } else
            swipeLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Every click routed to the activity comes from the action bar's back button.
        onBackPressed();
    }

    /**
     * Binds three row kinds from one holder class and also acts as the shared click and
     * grade-selection listener for all rows.
     */
    static class CommunityTop10Adapter extends RecyclerView.Adapter implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
        private Activity activity;
        private List<CommunityHomeModel> posts;
        /**
         * Screen width minus 10dp, passed to the picture grid so images are laid out to the row
         * width.
         */
        private int imageWidth;
        /**
         * Sent as uid and used to derive the token when a grade is posted from a row.
         */
        private String currentUserId;

        /**
         * The view type comes from getItemViewType, so the inflated layout always matches what
         * bindPost will fill.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPostViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPost((PostViewHolder) holder, position);
        }

        public CommunityTop10Adapter(Activity activity, List<CommunityHomeModel> posts) {
            this.activity = activity;
            this.posts = posts;
            // Computed once at construction, so a later change in screen width does not update it.
            imageWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F);
            currentUserId = AppPrefs.getUserInfo().user_id;
        }

        /**
         * Type 0 inflates the normal layout and 1 the vote layout; 2 and any other value inflate
         * the graded layout.
         */
        public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
            PostViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_post_normal2, parent, false));
                    break;
                case 1:
                    holder = new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_post_vote, parent, false));
                    break;
                default:
                    holder = new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_post_baozhao, parent, false));
                    break;
            }
            return holder;
        }

        public void bindPost(PostViewHolder holder, int position) {
            // Dispatches on the same codes that getItemViewType returns; a new post type must be
            // added in both places.
            int type = getItemViewType(position);
            final CommunityHomeModel model = posts.get(position);
            if (type == 2) {
                bindBaoZhaoPost(holder, model);
            } else if (type == 1) {
                bindVotePost(holder, model);
            } else {
                bindNormalPost(holder, model);
            }

            // The whole row opens the post, while inner views such as avatar, nickname and content
            // set their own listeners.
            holder.itemView.setOnClickListener(new FeedItemClickListener(activity, model));
        }

        /** The gender, badge and taps of the previous row's user, for a post without a user. */
        private void clearUser(PostViewHolder holder) {
            holder.genderIcon.setImageDrawable(null);
            holder.userLevelText.setVisibility(View.GONE);
            holder.avatarView.setOnClickListener(null);
            holder.nicknameText.setOnClickListener(null);
        }

        private void bindNormalPost(PostViewHolder holder, final CommunityHomeModel model) {
            // A null model leaves the recycled row showing the previous post's content.
            if (model != null) {
                Spannable span = EmojiUtils.buildEmojiText(model.content, true);
                holder.contentText.setText(span);
                holder.contentText.setOnLongClickListener(new ContentLongClickListener(activity));
                holder.contentText.setOnClickListener(new PostClickListener(activity, model.id, model.content, model.type));

                // reply_time is passed through a helper before display rather than shown as raw
                // text.
                holder.replyTimeText.setText(CommonUtils.passThrough(model.reply_time));

                // A post without images hides the grid entirely, so a recycled row does not keep
                // the previous post's pictures.
                if (AppUtils.isEmpty(model.img)) {
                    holder.pictureView.setVisibility(View.GONE);
                } else {
                    holder.pictureView.setVisibility(View.VISIBLE);
                    holder.pictureView.setPictures(model.img, imageWidth);
                }

                //置顶 推荐 或者 版块标签
                if (!TextUtils.isEmpty(model.recommend_str)) {
                    holder.sealTag.setVisibility(View.GONE);
                    holder.topTag.setVisibility(View.VISIBLE);
                    holder.topTag.setText(model.recommend_str);
                    holder.topTag.setBackgroundResource(R.drawable.round_bg_redtag);
                } else if ("9".equals(model.top)) {
                    holder.topTag.setBackgroundResource(R.drawable.round_bg_bluetag);
                    holder.sealTag.setVisibility(View.GONE);
                    holder.topTag.setText("置顶");
                    holder.topTag.setVisibility(View.VISIBLE);
                } else {
                    holder.topTag.setVisibility(View.GONE);
                    int res = CommonUtils.getSealRes(model.tag_id);
                    // getSealRes returning 0 means no seal image exists for this tag_id, so the
                    // seal view is hidden.
                    if (res == 0) {
                        holder.sealTag.setVisibility(View.GONE);
                    } else {
                        holder.sealTag.setVisibility(View.VISIBLE);
                        holder.sealTag.setImageResource(res);
                    }
                }

                // Only the first entry of the user list is used; an empty or missing list falls
                // back to default texts and clears the user-specific parts.
                if (!AppUtils.isEmpty(model.user)) {
                    final UserInfoModelNew user = model.user.get(0);

                    // An empty or null province falls back to a fixed default area name.
                    if (!TextUtils.isEmpty(user.prov_name))
                        holder.areaText.setText(user.prov_name);
                    else
                        holder.areaText.setText("北京");

                    if (TextUtils.isEmpty(user.nickname)) {
                        holder.nicknameText.setText(CommonUtils.getString2(R.string.community_default_name));
                    } else {
                        holder.nicknameText.setText(user.nickname);
                    }

                    // Only gender "1" gets the male icon; every other value, including null, gets
                    // the female icon.
                    if ("1".equals(user.gender)) {
                        holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                    } else {
                        holder.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                    }
                    holder.avatarView.setImageUrl(user.avatar);
                    CommonUtils.applyUserRoleIcon(holder.userLevelIcon, holder.nicknameText, user);
                    // The adapter is passed as the badge's click listener; its onClick handles the
                    // tv_user_level id.
                    CommonUtils.applyRoleBadge(holder.userLevelText, user, this);
                    holder.avatarView.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
                    holder.nicknameText.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
                } else {
                    holder.areaText.setText("北京");
                    holder.avatarView.setImageUrl(null);
                    holder.nicknameText.setText(CommonUtils.getString2(R.string.community_default_name));
                    clearUser(holder);
                }

                // Only the first subject is shown, wrapped in # characters; for example, a title
                // "Exam" is displayed as "#Exam#".
                if (!AppUtils.isEmpty(model.subject_info)) {
                    final CommunityHomeSubjectModel subject = model.subject_info.get(0);
                    holder.subjectText.setVisibility(View.VISIBLE);
                    holder.subjectText.setText("#" + subject.title + "#");
                    holder.subjectText.setOnClickListener(new SubjectClickListener(activity, subject));
                } else {
                    // INVISIBLE rather than GONE, so the row keeps its height when the post has no
                    // subject.
                    holder.subjectText.setVisibility(View.INVISIBLE);
                }
            }
        }

        private void bindVotePost(PostViewHolder holder, final CommunityHomeModel model) {
            Spannable span = EmojiUtils.buildEmojiText(model.content, true);
            holder.contentText.setText(span);
            holder.contentText.setOnLongClickListener(new ContentLongClickListener(activity));

            holder.replyTimeText.setText(CommonUtils.passThrough(model.reply_time));
            // Vote rows set the reply-time colour explicitly, while the other two binders leave
            // the layout's colour.
            holder.replyTimeText.setTextColor(CommonUtils.getColor2(R.color.community_post_repytime_text_color));

            if (AppUtils.isEmpty(model.img)) {
                holder.voteImage.setVisibility(View.GONE);
            } else {
                holder.voteImage.setVisibility(View.VISIBLE);
                // Only the first image is used. Every "/thumb" segment is removed to reach the
                // full-size file; for example, "a/thumb/x.jpg" becomes "a/x.jpg" after the CDN
                // prefix is added.
                String url = UrlConstants.cdnBaseUrl + model.img.get(0);
                // 去掉 /thumb，使用原图地址
                url = url.replace("/thumb", "");
                holder.voteImage.setImageUrl(url);
                // The URL is stored under the tag_first key so that onClick can send it to the
                // preview screen without looking up the model.
                holder.voteImage.setTag(R.id.tag_first, url);
                holder.voteImage.setOnClickListener(this);
            }

            if (!TextUtils.isEmpty(model.recommend_str)) {
                holder.sealTag.setVisibility(View.GONE);
                holder.topTag.setVisibility(View.VISIBLE);
                holder.topTag.setText(model.recommend_str);
                holder.topTag.setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(model.top)) {
                holder.topTag.setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealTag.setVisibility(View.GONE);
                holder.topTag.setText("置顶");
                holder.topTag.setVisibility(View.VISIBLE);
            } else {
                holder.topTag.setVisibility(View.GONE);
                int res = CommonUtils.getSealRes(model.tag_id);
                if (res == 0) {
                    holder.sealTag.setVisibility(View.GONE);
                } else {
                    holder.sealTag.setVisibility(View.VISIBLE);
                    holder.sealTag.setImageResource(res);
                }
            }

            if (!AppUtils.isEmpty(model.user)) {
                final UserInfoModelNew user = model.user.get(0);

                // Vote rows show "未知" for a missing nickname, while the other two binders use the
                // community_default_name string.
                if (TextUtils.isEmpty(user.nickname)) {
                    holder.nicknameText.setText("未知");
                } else {
                    holder.nicknameText.setText(user.nickname);
                }

                // Only a null province is replaced here; an empty string is shown as-is.
                holder.areaText.setText(user.prov_name == null ? "北京" : user.prov_name);

                if ("1".equals(user.gender)) {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    holder.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                }
                holder.avatarView.setImageUrl(user.avatar);
                CommonUtils.applyUserRoleIcon(holder.userLevelIcon, holder.userLevelText, user);
                CommonUtils.applyRoleBadge(holder.userLevelText, user, this);
                holder.avatarView.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
                holder.nicknameText.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
            } else {
                holder.areaText.setText("北京");
                holder.avatarView.setImageUrl(null);
                holder.nicknameText.setText("未知");
                clearUser(holder);
            }

            // Without vote data, the vote view keeps whatever the recycled holder showed before.
            if (!AppUtils.isEmpty(model.ext_vote)) {
                holder.voteResultView.setVoteData(model.ext_vote.get(0), model.ext_do, new VoteResultView.VoteListener() {
                    @Override
                    public void onVoteChanged(CommunityHomeModel.VoteResult ext_map, int ext_do) {
                        // Writes the new result and the user's choice back into the model, so
                        // re-binding after scrolling shows the updated vote.
                        model.ext_vote.set(0, ext_map);
                        model.ext_do = ext_do;
                    }
                });
            }
            //设置监听器
            holder.otherAnswersText.setTag(model);
            // The model is stored as the plain tag; onClick's default branch reads it back to open
            // the vote detail.
            holder.otherAnswersText.setOnClickListener(this);
        }

        private void bindBaoZhaoPost(PostViewHolder holder, final CommunityHomeModel model) {
            Spannable span = EmojiUtils.buildEmojiText(model.content, true);
            holder.contentText.setText(span);
            holder.contentText.setOnLongClickListener(new ContentLongClickListener(activity));

            holder.replyTimeText.setText(CommonUtils.passThrough(model.reply_time));

            // Count and average are filled only when grade data exists; otherwise the recycled row
            // keeps its previous numbers.
            if (!AppUtils.isEmpty(model.ext_grade)) {
                final CommunityHomeModel.BaoZhaoModel grade = model.ext_grade.get(0);
                holder.markNumsText.setText(String.valueOf(grade.total_num));
                holder.sourceText.setText(grade.avg_score + "分");
            }

            // onCheckedChanged reads the post from the group's tag, so the tag must be set before
            // the group can fire.
            holder.sourceGroup.setTag(model);
            //设置是否已经打分
            setRadioChecked(holder.sourceGroup, model.ext_do);

            if (AppUtils.isEmpty(model.img)) {
                holder.pictureView.setVisibility(View.GONE);
            } else {
                holder.pictureView.setVisibility(View.VISIBLE);
                holder.pictureView.setPictures(model.img, imageWidth);
            }

            //置顶 推荐 或者 版块标签
            if (!TextUtils.isEmpty(model.recommend_str)) {
                holder.sealTag.setVisibility(View.GONE);
                holder.topTag.setVisibility(View.VISIBLE);
                holder.topTag.setText(model.recommend_str);
                holder.topTag.setBackgroundResource(R.drawable.round_bg_redtag);
            } else if ("9".equals(model.top)) {
                holder.topTag.setBackgroundResource(R.drawable.round_bg_bluetag);
                holder.sealTag.setVisibility(View.GONE);
                holder.topTag.setText("置顶");
                holder.topTag.setVisibility(View.VISIBLE);
            } else {
                holder.topTag.setVisibility(View.GONE);
                int res = CommonUtils.getSealRes(model.tag_id);
                if (res == 0) {
                    holder.sealTag.setVisibility(View.GONE);
                } else {
                    holder.sealTag.setVisibility(View.VISIBLE);
                    holder.sealTag.setImageResource(res);
                }
            }

            if (!AppUtils.isEmpty(model.user)) {
                final UserInfoModelNew user = model.user.get(0);

                CommonUtils.applyUserRoleIcon(holder.userLevelIcon, holder.nicknameText, user);
                CommonUtils.applyRoleBadge(holder.userLevelText, user, this);

                holder.areaText.setText(user.prov_name == null ? "北京" : user.prov_name);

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
                holder.avatarView.setImageUrl(user.avatar);

                holder.avatarView.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
                holder.nicknameText.setOnClickListener(new UserCenterClickListener(activity, user.user_id, user.avatar, user.role));
            } else {
                holder.areaText.setText("北京");
                holder.avatarView.setImageUrl(null);
                holder.nicknameText.setText(CommonUtils.getString2(R.string.community_default_name));
                clearUser(holder);
            }
        }

        /**
         * A negative userScore means the user has not graded yet. 0 or more is the score already
         * given, one of 0, 2, 4, 6, 8, 10, matching the six buttons in order.
         */
        private void setRadioChecked(RadioGroup group, int userScore) {
            // Detached first so that clearCheck or setChecked here does not reach onCheckedChanged
            // and post a grade.
            group.setOnCheckedChangeListener(null);
            if (userScore < 0) {
                group.clearCheck();
                for (int i = 0; i < group.getChildCount(); i++)
                    group.getChildAt(i).setEnabled(true);
                // The listener is re-attached only for ungraded posts, so only a real tap by the
                // user posts a score.
                group.setOnCheckedChangeListener(this);
            } else {
                // The score maps to the button index; for example, score 6 gives index 3, and 10
                // gives index 5.
                RadioButton button = (RadioButton) group.getChildAt(userScore / 2);
                button.setChecked(true);
                // All buttons are disabled and the listener stays null, so a graded row cannot be
                // graded again.
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setEnabled(false);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            CommunityHomeModel model = posts.get(position);
            // type "5" gives 1 (vote), "4" gives 2 (graded), and anything else, including null,
            // gives 0 (normal).
            return "5".equals(model.type) ? 1 : "4".equals(model.type) ? 2 : 0;
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public void onClick(View view) {
            // This single listener serves the role badge, the vote image, and the vote rows'
            // other-answers text, which all share this adapter as listener.
            switch (view.getId()) {
                case R.id.tv_user_level:
                    // The role badge opens the browser only when its text is "SVIP", "VIP" or
                    // "管理员"; any other badge text does nothing.
                    if ("SVIP".equals(((TextView) view).getText()) || "VIP".equals(((TextView) view).getText())) {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.app.example/vip-detail"));
                    } else if ("管理员".equals(((TextView) view).getText())) {
                        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.app.example/vip-detail"));
                    }
                    break;
                case R.id.niv_vote_img: {
                    Intent intent = new Intent(activity, CommunityPreviewPicActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    // The preview screen receives a one-item list holding the full-size URL stored
                    // when the row was bound.
                    list.add((String) view.getTag(R.id.tag_first));
                    intent.putStringArrayListExtra("imgs", list);
                    activity.startActivity(intent);
                    // Passing 0 for both animations switches screens without a transition.
                    activity.overridePendingTransition(0, 0);
                    break;
                }
                default:
                    //查看投票详情
                    CommunityHomeModel model = (CommunityHomeModel) view.getTag();
                    // Records an analytics event before opening the vote detail with the post id
                    // and edit enabled.
                    MobclickAgent.onEvent(activity.getApplicationContext(), "detail_thread");
                    activity.startActivity(new Intent(activity, CommunityVoteDetailActivity.class)
                            .putExtra("post_id", model.id).putExtra("edit", true));
                    break;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            MobclickAgent.onEvent(activity, "option_score");
            String tempScore;
            // Maps the checked button id to its score string; any id not listed, including the
            // last button, sends "10".
            switch (i) {
                case R.id.rb_source_0:
                    tempScore = "0";
                    break;
                case R.id.rb_source_2:
                    tempScore = "2";
                    break;
                case R.id.rb_source_4:
                    tempScore = "4";
                    break;
                case R.id.rb_source_6:
                    tempScore = "6";
                    break;
                case R.id.rb_source_8:
                    tempScore = "8";
                    break;
                default:
                    tempScore = "10";
                    break;
            }
            final CommunityHomeModel post = (CommunityHomeModel) radioGroup.getTag();
            // The row position is looked up when the grade is chosen and reused when the response
            // arrives to refresh that row.
            final int index = posts.indexOf(post);
            final String scoreValue = tempScore;
            Map<String, String> params = new ArrayMap<>();
            params.put("pid", post.id);
            params.put("score", tempScore);
            params.put("uid", currentUserId);
            params.put("gkptoken", AppUtils.getUserToken(currentUserId));
            // No error handling is added here, so on failure the chosen button stays checked and
            // the buttons stay enabled until the row is re-bound.
            RequestManager.getInstance().post(UrlConstants.postGradeUrl, params, new ResponseCallback2() {
                @Override
                public void onSuccess(String s) {
                    BaoZhaoResultModel model = RequestManager.getInstance().fromJson(s, BaoZhaoResultModel.class);
                    if (model != null) {
                        // state "1" with a result marks success; any other response leaves the
                        // model unchanged.
                        if ("1".equals(model.state) && model.res != null) {
                            if (!AppUtils.isEmpty(post.ext_grade)) {
                                post.ext_grade.get(0).avg_score = Float.valueOf(model.res.avg_score);
                                // Storing the chosen score in ext_do makes the next bind take
                                // setRadioChecked's graded branch, so the buttons are locked.
                                post.ext_do = Integer.parseInt(scoreValue);
                                post.ext_grade.get(0).total_num = model.res.total_num;
                                // Re-binds only this row, so the new average, count and locked
                                // buttons appear.
                                notifyItemChanged(index);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * One holder serves all three layouts. Any view whose id is absent from the inflated layout
     * stays null, which is why avatarView and voteImage are null-checked before their one-time
     * setup.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {

        TextView areaText, nicknameText;
        NetImageView2 avatarView;
        TextView contentText;
        TextView replyTimeText;

        TextView otherAnswersText;
        VoteResultView voteResultView;
        CommunityPicture pictureView;

        TextView markNumsText;
        TextView sourceText;
        RadioGroup sourceGroup;

        public PostViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView) itemView.findViewById(R.id.tvCommunitContent);
            markNumsText = (TextView) itemView.findViewById(R.id.tv_mark_nums);
            sourceText = (TextView) itemView.findViewById(R.id.tv_source);
            sourceGroup = (RadioGroup) itemView.findViewById(R.id.rg_sources);
            pictureView = (CommunityPicture) itemView.findViewById(R.id.mCommunityPicture);
            userLevelText = (TextView) itemView.findViewById(R.id.tv_user_level);

            avatarView = (NetImageView2) itemView.findViewById(R.id.ivHeadView);
            // The default image and circular shape are set once here rather than on every bind.
            if (avatarView != null) {
                avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
                avatarView.setType(NetImageView2.ShapeType.CIRCLE);
            }

            sealTag = (ImageView) itemView.findViewById(R.id.ivPostSealTag);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            areaText = (TextView) itemView.findViewById(R.id.tvAreaSubject);
            userLevelIcon = (ImageView) itemView.findViewById(R.id.iv_user_level);
            nicknameText = (TextView) itemView.findViewById(R.id.tvCommunityNickName);
            replyTimeText = (TextView) itemView.findViewById(R.id.tvReplyTime);
            topTag = (TextView) itemView.findViewById(R.id.tvPostTop);
            subjectText = (TextView) itemView.findViewById(R.id.tvSubjectInfoTitle);
            voteImage = (NetImageView) itemView.findViewById(R.id.niv_vote_img);
            // The placeholder image is shown until the vote image URL has loaded.
            if (voteImage != null) {
                voteImage.setDefaultImageResId(R.drawable.empty_photo);
            }

            otherAnswersText = (TextView) itemView.findViewById(R.id.tv_other_answers);
            voteResultView = (VoteResultView) itemView.findViewById(R.id.ll_vote_opts);

            pictureView = (CommunityPicture) itemView.findViewById(R.id.mCommunityPicture);
        }

        public TextView userLevelText;
        public ImageView genderIcon;
        TextView subjectText;
        ImageView sealTag, userLevelIcon;
        public TextView topTag;
        public NetImageView voteImage;

    }
}
