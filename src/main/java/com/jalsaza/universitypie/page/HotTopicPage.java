/*
 * Shows a pageable list of hot community topics as one page of a ViewPager, and fetches data only
 * while the pager is on index 1. loadTopics builds a paged request URL from a running offset and a
 * page size of 30. It fetches over the network, or reads the cached body for the same URL when
 * offline. handleTopicsResponse parses the body into the shared topics list. On refresh, the first
 * three topics fill the three image tabs and the fifth supplies the search hint, while
 * TopicAdapter skips the first three so the list begins at the fourth. Taps route to detail
 * activities chosen by send_type, and touching the search box opens the search activity with the
 * hint and the full list.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BaoZhaoTopicDetailActivity;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.CommunityHotTopicSearchActivity;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.activity.VoteTopicDetailActivity;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySelectTopicModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySelectTopicResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotTopicPage extends BaseView implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private NetImageView schoolTab, majorTab, volunteerTab;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    private TopicAdapter adapter;
    /**
     * Backs the adapter directly, so the three tab topics stay at its front. It is created empty
     * in createView, which must run before any load.
     */
    private List<CommunitySelectTopicModel> topics;
    /**
     * Start index of the last requested page, moving in steps of 30.
     */
    private int offset;
    /**
     * Set when a response carries an empty result, which stops onLoadMore from requesting. Only a
     * refresh that returns topics clears it.
     */
    private boolean noMoreData;
    private ViewPager viewPager;
    private UserInfoModelNew userInfo;
    /**
     * Drives the host activity's loading indicator. It turns false only on a successful response,
     * so offline or failed attempts show the indicator again next time.
     */
    private boolean firstLoad = true;
    private EditText searchEdit;

    public HotTopicPage(Context context, ViewPager viewPager) {
        super(context);
        this.viewPager = viewPager;
        // The user is read once here, so every request URL uses this user's id and token.
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    public void createView() {
        view = View.inflate(context, R.layout.page_communityhottopic, null);
        view.findViewById(R.id.rl_search_root).setOnClickListener(this);
        searchEdit= (EditText) view.findViewById(R.id.etKeyWord);
        searchEdit.setOnTouchListener(this);
        schoolTab = (NetImageView) view.findViewById(R.id.tab1);
        majorTab = (NetImageView) view.findViewById(R.id.tab2);
        volunteerTab = (NetImageView) view.findViewById(R.id.tab3);
        // Placeholder drawables stay visible until bindBannerTopics sets image URLs from a
        // refreshed response.
        schoolTab.setDefaultImageResId(R.drawable.icon_community_about_school);
        majorTab.setDefaultImageResId(R.drawable.icon_community_about_major);
        volunteerTab.setDefaultImageResId(R.drawable.icon_community_about_volunteer);

        listView = (ListView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        schoolTab.setOnClickListener(this);
        majorTab.setOnClickListener(this);
        volunteerTab.setOnClickListener(this);

        topics = new ArrayList<>();
    }

    @Override
    public void loadData() {
        // Loads only when this page is the pager's current item at index 1.
        if (viewPager.getCurrentItem() == 1)
            loadTopics(true);
    }

    private void loadTopics(final boolean refresh) {
        if (firstLoad)
            ((CommunityHotTopicActivity) context).setLoading(true);
        // A refresh restarts at 0, and each load-more advances by one page. For example, the
        // offsets go 0, then 30, then 60.
        offset = refresh ? 0 : offset + 30;
        // The offset and the page size of 30 go into the URL, so each page has its own URL and its
        // own cache entry.
        final String url = String.format(UrlConstants.subjectCategoryUrl, offset, 30, 1,userInfo.user_id,AppUtils.getUserToken(userInfo.user_id));
        // Offline, the indicators are stopped first and the cached body for this exact URL is used
        // instead. If nothing is cached, nothing changes.
        if (!AppUtils.isNetworkConnected()) {
            if (firstLoad)
                ((CommunityHotTopicActivity) context).setLoading(false);
            CommonUtils.stopSwipeLoading(swipeLayout);
            loadCachedTopics(url, refresh);
        } else {
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    // After the first success, later loads no longer toggle the loading indicator
                    // at the start. They still clear it here.
                    firstLoad = false;
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    ((CommunityHotTopicActivity)context).setLoading(false);
                    handleTopicsResponse(response, refresh);
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Undoes the page advance so the next load-more asks for the same page again.
                    offset = offset - 30;
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    ((CommunityHotTopicActivity)context).setLoading(false);
                }
            }).setTag(this);
        }
    }

    private void loadCachedTopics(String url, boolean refresh) {
        // The cache is looked up by the full URL string, offset included. A null or empty result
        // is ignored.
        String response = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(response)) {
            handleTopicsResponse(response, refresh);
        }
    }

    private void handleTopicsResponse(String response, boolean refresh) {
        CommunitySelectTopicResponseModel model = RequestManager.getInstance().fromJson(response, CommunitySelectTopicResponseModel.class);
        // A null model means the body could not be parsed, and a state of "0" carries a server
        // message to show. Neither case touches the list.
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if ("0".equals(model.state)) {
            CommonUtils.showShortToast(model.errmsg);
        } else if (AppUtils.isEmpty(model.res)) {
            // An empty result also lands here on refresh, which leaves the old topics in place.
            noMoreData = true;
        } else {
            if (refresh) {
                noMoreData = false;
                topics.clear();
                // Tab binding reads indexes 0 to 2 and the hint reads index 4. With three or fewer
                // results, the tabs keep the tags from the previous refresh.
                if (model.res.size() > 3)
                    bindBannerTopics(model.res);
                if (model.res.size()>4)
                    updateSearchHint(model.res);
            }
            topics.addAll(model.res);
            // The adapter and the item-click listener are created on the first data that arrives.
            // Later responses only notify the adapter of the change.
            if (adapter == null) {
                adapter = new TopicAdapter(topics, R.layout.adapter_community_hottopic);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void bindBannerTopics(List<CommunitySelectTopicModel> topics) {
        // Indexes 0, 1 and 2 map to the three tabs in order. Each topic is stored under tag_first,
        // where onClick reads it back.
        CommunitySelectTopicModel topic = topics.get(0);
        // Image URLs are the CDN base joined to the topic's relative img path.
        String url = UrlConstants.cdnBaseUrl + topic.img;
        schoolTab.setImageUrl(url);
        schoolTab.setTag(R.id.tag_first, topic);

        topic = topics.get(1);
        url = UrlConstants.cdnBaseUrl + topic.img;
        majorTab.setImageUrl(url);
        majorTab.setTag(R.id.tag_first, topic);

        topic = topics.get(2);
        url = UrlConstants.cdnBaseUrl + topic.img;
        volunteerTab.setImageUrl(url);
        volunteerTab.setTag(R.id.tag_first, topic);
    }

    private void updateSearchHint(List<CommunitySelectTopicModel> topics){
        CommunitySelectTopicModel topic = topics.get(4);
        // The fifth topic's title is appended to a fixed prefix. openSearch then passes this hint
        // on.
        searchEdit.setHint("大家都在聊~" + topic.title);
    }

    @Override
    public void onLoadMore() {
        // With no more data, the load-more indicator is simply stopped and no request is made.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadTopics(false);
        }
    }

    @Override
    public void onRefresh() {
        loadTopics(true);
    }

    @Override
    public void onClick(View v) {
        CommunitySelectTopicModel topic;
        switch (v.getId()) {
            // Each tab logs its own analytics event. It opens a topic only if it carries a tag, so
            // taps before the first refresh only log.
            case R.id.tab1:
                MobclickAgent.onEvent(context.getApplicationContext(),"topic_uni");
                Object object = v.getTag(R.id.tag_first);
                if (object instanceof CommunitySelectTopicModel) {
                    MobclickAgent.onEvent(context.getApplicationContext(),"topic_detail");
                    topic = (CommunitySelectTopicModel) object;
                    Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                    intent.putExtra("subject_id", topic.id);
                    intent.putExtra("subject_title", topic.title);
                    context.startActivity(intent);
                }
                break;
            case R.id.tab2:
                MobclickAgent.onEvent(context.getApplicationContext(),"topic_major");
                object = v.getTag(R.id.tag_first);
                if (object instanceof CommunitySelectTopicModel) {
                    MobclickAgent.onEvent(context.getApplicationContext(),"topic_detail");
                    topic = (CommunitySelectTopicModel) object;
                    Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                    intent.putExtra("subject_id", topic.id);
                    intent.putExtra("subject_title", topic.title);
                    context.startActivity(intent);
                }
                break;
            case R.id.tab3:
                MobclickAgent.onEvent(context.getApplicationContext(),"topic_volunteer");
                object = v.getTag(R.id.tag_first);
                if (object instanceof CommunitySelectTopicModel) {
                    MobclickAgent.onEvent(context.getApplicationContext(),"topic_detail");
                    topic = (CommunitySelectTopicModel) object;
                    Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                    intent.putExtra("subject_id", topic.id);
                    intent.putExtra("subject_title", topic.title);
                    context.startActivity(intent);
                }
                break;
            case R.id.rl_search_root:
                openSearch();
                break;
        }
    }

    private void openSearch(){
        Intent intent = new Intent(context, CommunityHotTopicSearchActivity.class);
        // The hint is read back from the EditText and sent under the key "seachHint", spelled as
        // it is.
        intent.putExtra("seachHint",searchEdit.getHint().toString());
        // The cast holds because topics is always the ArrayList made in createView. The whole list
        // is passed, tab topics included.
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) topics);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position is shifted by the adapter, so it maps to the topic the row shows.
        CommunitySelectTopicModel model = adapter.getTopic(position);
        if (model != null) {
            // A send_type of "1" opens the vote detail and "2" opens the BaoZhao detail. Any other
            // value opens the generic topic detail.
            if ("1".equals(model.send_type)) {
                Intent intent = new Intent(context, VoteTopicDetailActivity.class);
                intent.putExtra("subject_id", model.id);
                intent.putExtra("subject_title", model.title);
                context.startActivity(intent);
            } else if ("2".equals(model.send_type)) {
                Intent intent = new Intent(context, BaoZhaoTopicDetailActivity.class);
                intent.putExtra("subject_id", model.id);
                intent.putExtra("subject_title", model.title);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                intent.putExtra("subject_id", model.id);
                intent.putExtra("subject_title", model.title);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch, so the EditText never takes focus itself. Each tap
        // opens search on release.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            openSearch();
        return true;
    }

    // The first three topics are shown as the tabs, so the list starts at the fourth
    static class TopicAdapter extends BaseListAdapter {

        @Override
        public void convert(ViewHolder helper, int position, Object item) {
            bindTopic(helper, position, (CommunitySelectTopicModel) item);
        }

        @Override
        public Object getItem(int position) {
            // Returns the shifted topic, so getItem and getTopic agree on which item a row holds.
            return getTopic(position);
        }

        public TopicAdapter(List items, int layoutId) {
            super(items, layoutId);
        }

        @Override
        public int getCount() {
            // Hides the three tab topics. For example, 33 items give 30 rows. With three or fewer
            // items, the list shows them all unshifted.
            return items.size() > 3 ? items.size() - 3 : items.size();
        }

        public CommunitySelectTopicModel getTopic(int position) {
            // Row 0 maps to item 3. If position plus 3 runs past the end, it falls back to the
            // base adapter's item at the unshifted position.
            return position + 3 < items.size() ? (CommunitySelectTopicModel) items.get(position + 3) : (CommunitySelectTopicModel) super.getItem(position);
        }

        public void bindTopic(ViewHolder holder, int position, CommunitySelectTopicModel model) {
            NetImageView2 headImage = (NetImageView2) holder.getView(R.id.ivHeadView);
            // Avatars are drawn round, with a placeholder until the CDN image loads.
            headImage.setType(NetImageView2.ShapeType.ROUND);
            headImage.setDefaultImageResId(R.drawable.empty_photo);
            // The join count is shown with a "people" suffix, and the title is wrapped in "#"
            // marks.
            holder.setText2(R.id.tvTopicNum, model.join_num + "人");
            holder.setText2(R.id.tvTopicContent, model.desc);
            holder.setText2(R.id.tvTopicTitle, "#" + model.title + "#");
            String url = UrlConstants.cdnBaseUrl + model.img;
            headImage.setImageUrl(url);
        }
    }
}
