/*
 * Shows a paged list of jobs for the occupation id passed in the intent, titled with the
 * occupation name. Each page comes from a URL built from the id, an offset, the page size and the
 * user's id and token. initView and pull-to-refresh load from offset 0, while load-more moves the
 * offset on by 30 unless an earlier empty page set hasNoMore. A successful first page is saved in
 * the local interface cache under its URL, and that cache is read instead when there is no
 * network. Every response goes through handleResponse, which fills the shared occupations list
 * behind the adapter; tapping a row opens the detail screen for that job.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.jalsaza.universitypie.model.interfaceModel.OccuForMajorsModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class OccupationForMajorListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnRefreshListener, OnLoadMoreListener {
    private UserInfoModelNew userInfo;
    private View emptyView;
    private String occupationId, occupationName;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Set when a page comes back with an empty list. Cleared only by a refresh that returns items,
     * so load-more stays off until then.
     */
    private boolean hasNoMore;
    private List<OccuForMajorsModel.OccuForMajorinfo> occupations;
    /**
     * Start index of the last page requested. A failed load-more subtracts 30 again, so the next
     * attempt asks for the same page.
     */
    private int offset;
    /**
     * Created on the first non-empty page and bound to the occupations list itself, so later pages
     * only need notifyDataSetChanged.
     */
    private OccupationAdapter adapter;

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans;
    }

    @Override
    protected void initData() {
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
        occupationId = getIntent().getStringExtra("occupation_id");
        occupationName = getIntent().getStringExtra("occupation_name");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(occupationName);
        actionBars.setLeftBack(this);
        swipeLayout = (SwipeToLoadLayout) this.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) this.findViewById(R.id.lvMessageSeeme);
        emptyView = this.findViewById(R.id.llEmptyMessageLayout);
        // The full-screen loading state stays on until the first callback or the cache branch
        // clears it.
        setLoading(true);
        // Must exist before the first load, because handleResponse appends to and clears this
        // list.
        occupations = new ArrayList<>();
        loadOccupations(true);
    }

    @Override
    public void onRefresh() {
        loadOccupations(true);
    }

    @Override
    public void onLoadMore() {
        // With nothing left to fetch, the load-more spinner is stopped at once and no request is
        // sent.
        if (hasNoMore) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadOccupations(false);
        }
    }

    private void loadOccupations(final boolean refresh) {
        // Example: two load-mores give 30 and then 60, and a refresh sets the offset back to 0.
        offset = refresh ? 0 : offset + 30;
        // The formatted URL is also the cache key, so a cached page is found only when every
        // formatted value matches.
        final String url = String.format(UrlConstants.careerJobListUrl, occupationId, offset,
                UrlConstants.pageSize, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        // Without a network connection the first page is served from the local cache
        if (!AppUtils.isNetworkConnected() && refresh) {
            // Both loading indicators are cleared before the cache is read, because no network
            // callback will come to clear them.
            setLoading(false);
            CommonUtils.stopSwipeLoading(swipeLayout);
            loadFromCache(url, refresh);
        } else {
            // This branch also runs for load-more while offline, since only a refresh falls back
            // to the cache; its error path then undoes the offset. The empty view is hidden first
            // so an earlier failure screen does not stay over the list.
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    if (refresh) {
                        // Only the first page is cached, so offline use can show page one and
                        // nothing more.
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    }
                    handleResponse(response, refresh);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    if (refresh) {
                        // A failed refresh swaps the list for the empty view, even if rows were
                        // already showing.
                        emptyView.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    } else {
                        offset -= 30;
                    }
                }
            }).setTag(this);
        }
    }

    /**
     * A missing or empty cache entry shows the empty view; otherwise the cached text is parsed
     * exactly like a network response.
     */
    private void loadFromCache(String url, boolean refresh) {
        String result = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (TextUtils.isEmpty(result)) {
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            handleResponse(result, refresh);
        }
    }

    /**
     * Handles three outcomes: unparsable JSON shows a toast, and a non-"0" errcode shows errmsg
     * and undoes a load-more's offset. A "0" errcode with a null res does nothing. An empty list
     * sets hasNoMore and, on refresh, hides the list without clearing the old items.
     */
    private void handleResponse(String response, boolean refresh) {
        OccuForMajorsModel occuForMajorsModel = RequestManager.getInstance().fromJson(response, OccuForMajorsModel.class);
        if (occuForMajorsModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(occuForMajorsModel.errcode)) {
            CommonUtils.showShortToast(occuForMajorsModel.errmsg);
            if (!refresh) {
                offset -= 30;
            }
        } else if (occuForMajorsModel.res != null) {
            if (AppUtils.isEmpty(occuForMajorsModel.res.list)) {
                hasNoMore = true;
                if (refresh) {
                    emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.GONE);
                }
            } else {
                // The old items are cleared only once the refresh has brought non-empty data.
                if (refresh) {
                    occupations.clear();
                    hasNoMore = false;
                }
                occupations.addAll(occuForMajorsModel.res.list);
                if (adapter == null) {
                    adapter = new OccupationAdapter(occupations, R.layout.adapter_occupation_for_major_list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes occupations directly, since this code adds no header views to the
        // list. Rows without a job_id do not open anything.
        OccuForMajorsModel.OccuForMajorinfo occuForMajorinfo = occupations.get(position);
        if (occuForMajorinfo != null && !TextUtils.isEmpty(occuForMajorinfo.job_id)) {
            startActivity(new Intent(this, OccupationForMajorInfoActivity.class)
                    .putExtra("job_id", occuForMajorinfo.job_id)
                    .putExtra("job_name", occuForMajorinfo.job_name));
        }
    }

    /**
     * Static, so it holds no link to the activity; it binds the name and the salary text of each
     * item.
     */
    private static class OccupationAdapter extends BaseListAdapter<OccuForMajorsModel.OccuForMajorinfo> {

        public OccupationAdapter(List<OccuForMajorsModel.OccuForMajorinfo> data, int layout) {
            super(data, layout);
        }

        @Override
        public void convert(ViewHolder holder, int position, OccuForMajorsModel.OccuForMajorinfo item) {
            holder.setText2(R.id.tvOccupationName, item.job_name);
            // The salary line is the styled output of buildColoredText. Both branches of the
            // ternary yield the salary value as a String; the concatenation only does the
            // conversion.
            holder.setText2(R.id.tvSalary, buildColoredText("", new ForegroundColorSpan(Color.rgb(68, 68, 68))
                    , "-".equals(item.salary_avg) ? item.salary_avg : "" + item.salary_avg, new ForegroundColorSpan(Color.rgb(245, 81, 80))));
        }

        /**
         * Each part gets its own foreground span over its full length. SPAN_EXCLUSIVE_EXCLUSIVE
         * keeps the colour from spreading to text added at its edges, and an empty part gets a
         * zero-length span.
         */
        private SpannableStringBuilder buildColoredText(String info1, ForegroundColorSpan span, String info2, ForegroundColorSpan span1) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString ss = new SpannableString(info1);
            ss.setSpan(span, 0, info1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(ss);

            ss = new SpannableString(info2);
            ss.setSpan(span1, 0, info2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(ss);
            return builder;
        }
    }

}
