/*
 * Builds a scrolling page of posts shown two per row, under a header that holds up to two top-10
 * entries and a hot-activity banner, and sends taps on that header to other screens. createView
 * must run before loadData or any refresh, because it creates the list, the adapter and the posts
 * and postPairs lists that the loaders write to. requestPosts fetches pages of 30 from the network
 * or from the interface cache, parsePosts appends them to posts, and buildPostPairs regroups every
 * post into rows for PostAdapter. The offset, firstLoad and hasNoMoreData fields carry paging
 * state between requests. The hosting context must be a CommunityHotTopicActivity, since its
 * loading indicator and dialog are reached by casting it.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrilliantActivitiesActivity;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.BrushGameCameraActivity;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.CommunityTop10Activity;
import com.jalsaza.universitypie.activity.IndexSchoolRankActivity;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.UserBindPhoneActivity;
import com.jalsaza.universitypie.activity.UserBrushFaceActivity;
import com.jalsaza.universitypie.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.FindIndexResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.PostClickListener;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.MyFixedListView;
import com.jalsaza.universitypie.widget.ViewDiscoveryItem;
import com.jalsaza.universitypie.widget.ViewDiscoveryTop10;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiscoveryHotPage extends BaseView implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout refreshLayout;
    private MyFixedListView listView;
    /**
     * Set when a successful response has an empty post_tag list; while it is set, onLoadMore only
     * stops the spinner and sends no request.
     */
    private boolean hasNoMoreData;
    private ViewDiscoveryTop10 secondTop10View, firstTop10View;
    private TextView moreTop10Text;
    private ImageView topPic1, topPic2;
    private TextView activitiesTitle, activitiesDesc;
    /**
     * Flat list of every post received since the last refresh; postPairs is always rebuilt from it
     * and never edited on its own.
     */
    private ArrayList<CommunityHomeModel> posts;
    private ArrayList<PostPair> postPairs;
    private PostAdapter adapter;
    /**
     * True until the first network success; until then each request shows the activity's loading
     * indicator, and every refresh goes to the network when online.
     */
    private boolean firstLoad = true;
    /**
     * Offset of the last page kept. It changes only on a network success or on an offline refresh,
     * so a failed load-more asks for the same page again next time.
     */
    private int offset;
    private ViewPager viewPager;
    /**
     * Read once at construction; its user_id and the matching token go into every request URL.
     */
    private UserInfoModelNew user;

    public DiscoveryHotPage(Context context, ViewPager viewPager) {
        super(context);
        this.viewPager = viewPager;
        user = AppPrefs.getUserInfo();
    }

    @Override
    public void createView() {
        view = View.inflate(context, R.layout.page_find_person, null);
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        refreshLayout.setBackgroundColor(0xFFFFFFFF);
        listView = (MyFixedListView) view.findViewById(R.id.swipe_target);
        // The header is added before the adapter, so it occupies list position 0 and the post rows
        // follow it.
        listView.addHeaderView(createHeaderView());
        listView.setDivider(new ColorDrawable(CommonUtils.getColor2(R.color.community_postdetail_bg_color)));
        listView.setDividerHeight(AppUtils.dpToPx(5.0F));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // These listeners rely on createHeaderView, called just above, having already assigned the
        // header fields.
        moreTop10Text.setOnClickListener(this);
        topPic1.setOnClickListener(this);
        topPic2.setOnClickListener(this);
        posts = new ArrayList<>();
        postPairs = new ArrayList<>();
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
    }

    private View createHeaderView() {
        View headerView = View.inflate(context, R.layout.item_discovery_header, null);
        secondTop10View = (ViewDiscoveryTop10) headerView.findViewById(R.id.mViewDiscoveryTop2);
        firstTop10View = (ViewDiscoveryTop10) headerView.findViewById(R.id.mViewDiscoveryTop1);
        moreTop10Text = (TextView) headerView.findViewById(R.id.tvMoreTop10);
        topPic1 = (ImageView) headerView.findViewById(R.id.ivTopPic1);
        topPic2 = (ImageView) headerView.findViewById(R.id.ivTopPic2);
        // Two banners side by side with 30dp of margin in total, in a 345:120 ratio. Example: a
        // 1080px screen at 3x density gives (1080 - 90) / 2 = 495px wide and 495 * 120 / 345 =
        // 172px high after integer division.
        int imageWidth = (AppUtils.getScreenWidth() - AppUtils.dpToPx(30.0F)) / 2;
        int imageHeight = imageWidth * 120 / 345;
        // One params object is shared by both images, so they always get the same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        topPic1.setLayoutParams(params);
        topPic1.setScaleType(ImageView.ScaleType.FIT_XY);
        topPic2.setLayoutParams(params);
        topPic2.setScaleType(ImageView.ScaleType.FIT_XY);
        activitiesTitle = (TextView) headerView.findViewById(R.id.tvActivitiesTitle);
        activitiesDesc = (TextView) headerView.findViewById(R.id.tvActivitiesDesc);
        return headerView;
    }

    @Override
    public void loadData() {
        // Fetches only when this page is the pager's item at index 2, so a page that is not on
        // screen does not load.
        if (viewPager.getCurrentItem() == 2) {
            requestPosts(true);
        }
    }

    private void requestPosts(final boolean refresh) {
        // The activity's loading indicator is used only before the first network success; later
        // loads rely on the swipe layout's own spinner.
        if (firstLoad) {
            ((CommunityHotTopicActivity) context).setLoading(true);
        }
        // A refresh asks from offset 0; a load-more asks for the page after the last one kept.
        // Example: after a refresh offset is 0, so the next load-more asks for 30, then 60.
        final int pageOffset = refresh ? 0 : offset + 30;
        final String url = String.format(UrlConstants.findIndexUrl,
                pageOffset, 30, user.user_id,
                AppUtils.getUserToken(user.user_id));
        // Offline, or a refresh that the user did not pull for: show the cached response
        if (!AppUtils.isNetworkConnected() || (refresh && !firstLoad && !refreshLayout.isRefreshing())) {
            // Only a refresh resets offset on this path; a load-more served from cache leaves it
            // unchanged.
            if (refresh) {
                offset = pageOffset;
            }
            loadFromCache(url, refresh);
            ((CommunityHotTopicActivity) context).setLoading(false);
            CommonUtils.stopSwipeLoading(refreshLayout);
        } else {
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    // Offset and firstLoad change only on success, so after an error the next
                    // refresh or load-more repeats the same request.
                    offset = pageOffset;
                    firstLoad = false;
                    ((CommunityHotTopicActivity) context).setLoading(false);
                    CommonUtils.stopSwipeLoading(refreshLayout);
                    parsePosts(response, refresh);
                    if (refresh) {
                        // Only refresh responses at offset 0 are stored, keyed by the full URL,
                        // and these are what the offline and non-pulled refresh paths read back.
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Offset is left unchanged, so the page that failed is asked for again next
                    // time.
                    super.onError(error);
                    ((CommunityHotTopicActivity) context).setLoading(false);
                    CommonUtils.stopSwipeLoading(refreshLayout);
                }
            }).setTag(this);
        }
    }

    /**
     * Handles both network and cached JSON. A state of "0" is treated as a server error and its
     * errmsg is shown; any other state counts as success.
     */
    private void parsePosts(String response, boolean refresh) {
        FindIndexResponseModel resModel = RequestManager.getInstance().fromJson(response, FindIndexResponseModel.class);
        if (resModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if ("0".equals(resModel.state)) {
            CommonUtils.showShortToast(resModel.errmsg);
        } else {
            // A refresh empties posts and redraws the header before the new posts are added, so
            // the header and the list come from the same response.
            if (refresh) {
                posts.clear();
                bindHeader(resModel.res);
            }
            // An empty post_tag marks the end of paging; in that case the rows are neither rebuilt
            // nor redrawn.
            if (!AppUtils.isEmpty(resModel.res.post_tag)) {
                hasNoMoreData = false;
                posts.addAll(resModel.res.post_tag);
                buildPostPairs();
                adapter.notifyDataSetChanged();
            } else {
                hasNoMoreData = true;
            }
        }
    }

    private void bindHeader(FindIndexResponseModel.FindIndexResModel finResModel) {
        if (!AppUtils.isEmpty(finResModel.top10)) {
            // With one entry the second view is made INVISIBLE rather than GONE, so it keeps its
            // space in the header.
            if (finResModel.top10.size() == 1) {
                firstTop10View.setVisibility(View.VISIBLE);
                secondTop10View.setVisibility(View.INVISIBLE);
                firstTop10View.setData(finResModel.top10.get(0));
                firstTop10View.setOnClickListener(new PostClickListener(context, finResModel.top10.get(0).id, finResModel.top10.get(0).title, finResModel.top10.get(0).type));
            } else if (finResModel.top10.size() > 1) {
                firstTop10View.setVisibility(View.VISIBLE);
                secondTop10View.setVisibility(View.VISIBLE);
                firstTop10View.setData(finResModel.top10.get(0));
                firstTop10View.setOnClickListener(new PostClickListener(context, finResModel.top10.get(0).id, finResModel.top10.get(0).title, finResModel.top10.get(0).type));
                secondTop10View.setData(finResModel.top10.get(1));
                secondTop10View.setOnClickListener(new PostClickListener(context, finResModel.top10.get(1).id, finResModel.top10.get(1).title, finResModel.top10.get(1).type));
            }
        } else {
            // With no top-10 entries both views are shown and keep whatever data they already
            // held.
            firstTop10View.setVisibility(View.VISIBLE);
            secondTop10View.setVisibility(View.VISIBLE);
        }
        if (!AppUtils.isEmpty(finResModel.hot_activity)) {
            // Only the first hot activity is used. Storing it as topPic1's tag is how onClick
            // finds its redirect target, and an empty list leaves the tag from an earlier response
            // in place.
            topPic1.setTag(finResModel.hot_activity.get(0));
            activitiesTitle.setText(finResModel.hot_activity.get(0).title);
            activitiesDesc.setText(finResModel.hot_activity.get(0).desc);
        }
    }

    // Groups the posts two per list row
    private void buildPostPairs() {
        postPairs.clear();
        // Rows are regrouped from scratch on every append. Example: 5 posts give rows (0,1), (2,3)
        // and (4,null), so getCount returns 3.
        for (int i = 0; i < posts.size(); i += 2) {
            PostPair postPair = new PostPair();
            postPair.leftPost = posts.get(i);
            if (i + 1 == posts.size()) {
                postPair.rightPost = null;
            } else {
                postPair.rightPost = posts.get(i + 1);
            }
            postPairs.add(postPair);
        }
    }

    /**
     * Exceptions thrown while parsing cached text are swallowed, so a bad cache entry leaves the
     * list as it was.
     */
    private void loadFromCache(String url, boolean refresh) {
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cache)) {
            try {
                parsePosts(cache, refresh);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onRefresh() {
        requestPosts(true);
    }

    @Override
    public void onLoadMore() {
        // After an empty page, load-more only stops its spinner; the flag is cleared again once a
        // response brings posts.
        if (hasNoMoreData) {
            refreshLayout.setLoadingMore(false);
        } else {
            requestPosts(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMoreTop10:
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "day_select_top");
                context.startActivity(new Intent(context, CommunityTop10Activity.class));
                break;
            case R.id.ivTopPic1:
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "day_select_hot");
                // The tag stays null until bindHeader has seen a non-empty hot_activity, and in
                // that case the tap does nothing.
                FindIndexResponseModel.FindIndexHotActivityModel activity = (FindIndexResponseModel.FindIndexHotActivityModel) v.getTag();
                if (activity != null) {
                    // Type "8" passes redirect_value, which handleRedirect uses as a post id;
                    // every other type passes the activity's url.
                    if ("8".equals(activity.redirect_type)) {
                        handleRedirect(activity.redirect_type, activity.redirect_value);
                    } else {
                        handleRedirect(activity.redirect_type, activity.url);
                    }
                }
                break;
            case R.id.ivTopPic2:
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "day_select_more");
                context.startActivity(new Intent(context, BrilliantActivitiesActivity.class));
                break;
        }
    }

    /**
     * Maps a redirect type string to a screen. Only types "0" (as a browser URL) and "8" (as a
     * post id) read extra, each only when it is not empty, and a type not listed here does
     * nothing.
     */
    private void handleRedirect(String type, String extra) {
        switch (type) {
            case "0":
                if (!TextUtils.isEmpty(extra)) {
                    context.startActivity(new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", extra).putExtra("SHARE_OPT_TYPE", 0));
                }
                break;
            case "1":
                // Types 1, 2, 3 and 7 open their screen only for a logged-in user. Otherwise the
                // activity's getLoadingDialog() dialog is shown.
                if (AppUtils.isUserLoggedIn()) {
                    context.startActivity(new Intent(context, UserBindPhoneActivity.class));
                } else {
                    ((CommunityHotTopicActivity) context).getLoadingDialog().showDialog();
                }
                break;
            case "2":
                if (AppUtils.isUserLoggedIn()) {
                    context.startActivity(new Intent(context, UserBrushFaceActivity.class));
                } else {
                    ((CommunityHotTopicActivity) context).getLoadingDialog().showDialog();
                }
                break;
            case "3":
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "edit_info");
                if (AppUtils.isUserLoggedIn()) {
                    context.startActivity(new Intent(context, UserCompletePersonalInfoActivity.class).putExtra("from_type", 1).putExtra("user_id", user.user_id).putExtra("type", user.type));
                } else {
                    ((CommunityHotTopicActivity) context).getLoadingDialog().showDialog();
                }
                break;
            case "4":
                context.startActivity(new Intent(context, IndexSchoolRankActivity.class));
                break;
            case "5":
                // Type 5 opens no screen; it posts an EventBus event that asks for home tab index
                // 1, to be handled by whichever subscriber listens for it.
                onChangeHomaTabEvent eventObj = new onChangeHomaTabEvent();
                eventObj.tabIndex = 1;
                EventBus.getDefault().post(eventObj);
                break;
            case "6":
                context.startActivity(new Intent(context, MajorQueryActivity.class));
                break;
            case "7":
                if (AppUtils.isUserLoggedIn()) {
                    context.startActivity(new Intent(context, BrushGameCameraActivity.class));
                } else {
                    ((CommunityHotTopicActivity) context).getLoadingDialog().showDialog();
                }
                break;
            case "8":
                if (!TextUtils.isEmpty(extra)) {
                    MobclickAgent.onEvent(context.getApplicationContext(),
                            "detail_thread");
                    context.startActivity(new Intent(context, CommunityPostDetailActivity.class).putExtra("post_id", extra).putExtra("post_title", "").putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero"));
                }
                break;
        }
    }

    /**
     * One list row; rightPost is null only in the last row when the post count is odd.
     */
    public class PostPair {
        public CommunityHomeModel leftPost;
        public CommunityHomeModel rightPost;
    }

    /**
     * Serves postPairs as one ViewDiscoveryItem per row; the list's header is not counted here.
     */
    class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return postPairs == null ? 0 : postPairs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the pair; getView reads each row's data from
            // postPairs.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Row views are created once and recycled through the holder tag, then refilled with
            // the pair for the current position.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = new ViewDiscoveryItem(context);
                holder.itemView = (ViewDiscoveryItem) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.itemView.setData(postPairs.get(position));
            return convertView;
        }

        class ItemHolder {
            ViewDiscoveryItem itemView;
        }
    }
}
