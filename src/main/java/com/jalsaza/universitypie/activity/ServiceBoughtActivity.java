/*
 * Lists purchased services fetched page by page from userServicesListPath, inside a swipe layout
 * that supports pull-to-refresh and load-more. initView wires the listeners and starts the first
 * load. loadServices posts an offset-based request, and its callbacks pass the reply to
 * handleResult, which fills the shared services list. finishLoading then ends whichever spinner
 * was running and updates the empty view. The inner adapter reads that same services list, so each
 * change to it must be followed by notifyDataSetChanged. The field breakCount tracks the paging
 * offset, and noMoreData decides whether load-more sends a request at all.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.ServiceListModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceBoughtActivity extends BaseLoadActivity implements View.OnClickListener,
        EmptyView.EmptyViewListener,
        OnRefreshListener, OnLoadMoreListener {

    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    private ServiceAdapter adapter;
    private List<ServiceListModel.ServiceData> services;
    /**
     * Set when a page comes back with no rows, which makes onLoadMore close the footer without
     * asking the server again; any non-empty page clears it, including a refresh.
     */
    private boolean noMoreData;
    /**
     * Offset of the most recently requested page: 0 for a refresh, advanced by pageSize for each
     * load-more, and stepped back when a load-more fails.
     */
    private int breakCount;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_service_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("已购买服务");
        actionBars.setLeftBackImage(this);
        listView = (ListView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.load_layout);

        services = new ArrayList<>();
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        TextView textView = new TextView(this);
        // A 5 dp blank header row above the first item; -1 is MATCH_PARENT for the width.
        textView.setLayoutParams(new AbsListView.LayoutParams(-1, AppUtils.dpToPx(5.0F)));
        listView.addHeaderView(textView);

        adapter = new ServiceAdapter(this);
        listView.setAdapter(adapter);

        // Offline, no request is made; updateEmptyView(null, this) shows the empty state with this
        // activity as the listener, whose onRetry restarts the load.
        if (AppUtils.isNetworkConnected()) {
            setLoading(true);
            loadServices(true);
        } else {
            updateEmptyView(null, this);
        }
    }

    /**
     * There are three outcomes. A null model only shows the parse-error toast. An empty res only
     * sets noMoreData, leaving the list as it was even on a refresh. Otherwise a refresh replaces
     * the rows and a load-more appends them.
     */
    private void handleResult(boolean isReferesh, ServiceListModel model) {
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (AppUtils.isEmpty(model.res)) {
            noMoreData = true;
        } else {
            noMoreData = false;
            if (isReferesh) {
                services.clear();
            }
            services.addAll(model.res);
            // initView has already created the adapter, so normally only the notify branch runs.
            if (adapter == null) {
                adapter = new ServiceAdapter(this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void loadServices(final boolean isReferesh) {
        if (isReferesh) {
            breakCount = 0;
        } else {
            breakCount += UrlConstants.pageSize;
        }
        Map<String, String> params = new ArrayMap<>();
        // Snapshot of the offset this request carries, compared in the callbacks so that a failure
        // only rolls back breakCount if no later request has moved it since.
        final int sentCount = breakCount;
        params.put("break_count", "" + breakCount);
        params.put("pagesize", UrlConstants.pageSize + "");
        RequestManager.getInstance().post(UrlConstants.userServicesListPath, params,
                new ResponseCallback<ServiceListModel>() {
                    @Override
                    public void onSuccess(ServiceListModel data) {
                        // A null body on load-more counts as a failure. With page size N, a failed
                        // request for offset 2N puts breakCount back to N, so the next load-more
                        // asks for 2N again. A refresh needs no rollback because it always sends
                        // 0.
                        if (data == null && !isReferesh && breakCount == sentCount) {
                            breakCount -= UrlConstants.pageSize;
                        }
                        handleResult(isReferesh, data);
                        finishLoading();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Same rollback as a null body. The spinner is stopped before the generic
                        // error is shown.
                        if (!isReferesh && breakCount == sentCount) {
                            breakCount -= UrlConstants.pageSize;
                        }
                        finishLoading();
                        showDefaultError();
                    }
                }).setTag(this);
    }

    /**
     * isLoading is only true for the full-screen loader started by initView or onRetry;
     * pull-to-refresh and load-more requests end the swipe animation instead. Both paths then
     * refresh the empty view from the current services list.
     */
    private void finishLoading() {
        if (isLoading()) {
            setLoading(false);
        } else {
            CommonUtils.stopSwipeLoading(swipeLayout);
        }
        updateEmptyView(services, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkConnected()) {
            loadServices(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is refused when offline or after an empty page; the footer must still be
        // closed here, or it keeps spinning.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            loadServices(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRetry() {
        if (AppUtils.isNetworkConnected()) {
            // When still offline this does nothing, leaving the empty view in place.
            removeEmptyView();
            setLoading(true);
            loadServices(true);
        }
    }

    /**
     * Rows come straight from the activity's services list, so getCount reflects each add or clear
     * once notifyDataSetChanged runs.
     */
    class ServiceAdapter extends BaseAdapter {

        private Context context;

        public ServiceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_service_list, null);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.descView = (TextView) view.findViewById(R.id.tv_desc);
                holder.userView = (TextView) view.findViewById(R.id.tv_user);
                holder.urlView = (TextView) view.findViewById(R.id.tv_url);
                holder.useView = (TextView) view.findViewById(R.id.tv_use);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ServiceListModel.ServiceData data = services.get(position);
            holder.titleView.setText(data.service_name);
            // Type 0 shows the user and url fields and hides the use button. Type 1 shows the use
            // button, with a description and target chosen by service_sec_type 0, 1 or 3.
            if (data.service_type == 0) {
                holder.descView.setText("填报系统，祝您成功志愿填报");
                holder.useView.setVisibility(View.GONE);
                holder.userView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.VISIBLE);
            } else if (data.service_type == 1) {
                if (data.service_sec_type == 0) {
                    holder.descView.setText("科学性格测评，帮助专业选择");
                    holder.useView.setVisibility(View.VISIBLE);
                    holder.userView.setVisibility(View.GONE);
                    holder.urlView.setVisibility(View.GONE);
                    // The listener is set again on every bind, so a recycled row opens the target
                    // of the row it now shows rather than of its earlier one.
                    holder.useView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserActivity.open(context, UrlConstants.personalityTestUrl);
                        }
                    });
                } else if (data.service_sec_type == 1) {
                    holder.descView.setText("智能推荐，查询能上哪所大学");
                    holder.useView.setVisibility(View.VISIBLE);
                    holder.userView.setVisibility(View.GONE);
                    holder.urlView.setVisibility(View.GONE);
                    holder.useView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, SelectSchoolScoreActivity.class));
                        }
                    });
                } else if (data.service_sec_type == 3) {
                    holder.descView.setText("查询院校就业详情");
                    holder.useView.setVisibility(View.VISIBLE);
                    holder.userView.setVisibility(View.GONE);
                    holder.urlView.setVisibility(View.GONE);
                    holder.useView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, SchoolSelectActivity.class));
                        }
                    });
                }

            }

            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView descView;
            TextView userView;
            TextView urlView;
            TextView useView;
        }
    }
}
