/*
 * Lists the current user's saved volunteer tables page by page, with pull-to-refresh and load-more
 * on a SwipeToLoadLayout. The first load and both gestures go through loadVolunteers, which builds
 * the page URL from the user id, token, offset and page size, then either reads the cached
 * response for that URL or requests it. Responses reach showVolunteers, which fills the volunteers
 * list shared with the adapter, or shows the empty view. Refreshed first pages are cached under
 * their URL. Tapping a row opens RobotRecommendResultActivity for that table.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.MyVolunteers;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyVolunteerActivity extends BaseLoadActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        OnRefreshListener,
        OnLoadMoreListener {

    private List<MyVolunteers.Volunteer> volunteers;
    /**
     * Set when the server reports a total of "0"; load-more then only stops its indicator until a
     * refresh clears the flag.
     */
    private boolean noMoreData;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    private View emptyView;
    private VolunteerAdapter adapter;
    private UserInfoModelNew currentUser;

    @Override
    protected void initData() {
        setImmersive(true);
        // The user read here supplies the id and token for the request URL, so it must be set
        // before initView starts loading.
        currentUser = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_my_volunteers;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(CommonUtils.getString2(R.string.toptitle_myvolunteer_list));
        actionBars.setLeftBackImage(this);
        listView = (ListView) findViewById(R.id.lv_my_volunteers);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        emptyView = findViewById(R.id.tv_no_data);
        volunteers = new ArrayList<>();
        // The first load runs with loading turned on, which is the state loadVolunteers checks
        // before it falls back to the cache while offline.
        setLoading(true);
        loadVolunteers(true);
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
            return;
        }
        loadVolunteers(false);
    }

    /**
     * Row offset of the page last requested; it steps by 30 for each load-more and goes back to 0
     * on refresh, e.g. 0, 30, 60.
     */
    private int offset;

    private void loadVolunteers(final boolean refresh) {
        offset = refresh ? 0 : offset + 30;
        final String url = String.format(UrlConstants.serveWishlistUrl, currentUser.user_id,
                AppUtils.getUserToken(currentUser.user_id), offset, UrlConstants.pageSize);
        // The cache is read only when there is no connection and loading is on, as on the first
        // load; a refresh or load-more while offline still goes to the network and ends in
        // onError.
        if (!AppUtils.isNetworkConnected() && isLoading()) {
            loadFromCache(url, refresh);
            setLoading(false);
        } else {
            ResponseCallback2 callback = new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    showVolunteers(response, refresh);
                    // Only refreshed first pages are cached, so the entry the offline path looks
                    // up is page one.
                    if (refresh)
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    // A failed refresh hides the list and shows the empty view; a failed load-more
                    // leaves the rows already shown.
                    if (refresh) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }

            };
            RequestManager.getInstance().get(url, callback).setTag(this);
        }
    }

    private void loadFromCache(String url, boolean refresh) {
        String result = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        // An empty or missing cache entry leaves the screen as it was.
        if (!TextUtils.isEmpty(result)) showVolunteers(result, refresh);
    }

    private void showVolunteers(String response, boolean refresh) {
        MyVolunteers result = RequestManager.getInstance().fromJson(response, MyVolunteers.class);
        if (result == null) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(result.errcode)) { //请求出错了
            CommonUtils.showShortToast(result.errmsg);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else if ((result.res != null)) {
            // A total of "0" marks the end, and the offset steps back by 30 to the last page that
            // had rows, e.g. 60 back to 30.
            if ("0".equals(result.res.total)) {
                noMoreData = true;
                offset = offset - 30;
            }
            // A refresh resets noMoreData after the check above, so a refresh that reports total
            // "0" still leaves load-more enabled; the old rows are cleared before the new page is
            // added.
            if (refresh) {
                noMoreData = false;
                volunteers.clear();
                if (result.res.list == null || result.res.list.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            if (result.res.list != null)
                volunteers.addAll(result.res.list);
            // The adapter is made once over the same volunteers list, so later pages only need
            // notifyDataSetChanged.
            if (adapter == null) {
                adapter = new VolunteerAdapter(volunteers, R.layout.adapter_my_volunteer);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        loadVolunteers(true);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyVolunteers.Volunteer volunteer = volunteers.get(position);
        // Records a Umeng analytics event before opening the detail screen with the table id.
        MobclickAgent.onEvent(getApplicationContext(), "detail_zhiyuan");
        startActivity(new Intent(this, RobotRecommendResultActivity.class)
                .putExtra("volunteer_id", volunteer.id));
    }

    static class VolunteerAdapter extends BaseListAdapter<MyVolunteers.Volunteer> {

        public VolunteerAdapter(List<MyVolunteers.Volunteer> items, int layoutId) {
            super(items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, MyVolunteers.Volunteer volunteer) {
            holder.setText2(R.id.tv_time, volunteer.date);
            holder.setText2(R.id.tv_source, volunteer.score + "分");
            // Tables are numbered from 1 by list position, e.g. position 0 shows "志愿表1".
            holder.setText2(R.id.tv_index, "志愿表" + (position + 1));
            StringBuilder builder = new StringBuilder();
            // School names are joined with a space after each one, e.g. ["A", "B"] gives "A B ".
            for (String str : volunteer.school) {
                builder.append(str + " ");
            }
            holder.setText2(R.id.tv_datas, builder.toString());
        }
    }
}
