/*
 * Lists question-bank data of one type for a keyword in a RecyclerView, 30 entries per page. Pages
 * of type 0 load as soon as their view is created. Other pages wait for scheduleRefresh, which
 * reads the cache if the page has loaded before, and otherwise shows the refresh spinner at once
 * or after 500 ms through a WeakHandler message. Network results and cached first pages both go
 * through parseResponse, which fills dataList, shares it with the adapter and switches between the
 * list and the empty view. Each first-page network response is saved under its request URL, and
 * loadCache reads the cache back with that same page-0 URL.
 */
package com.jalsaza.universitypie.page;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.TiKuDatasActivity;
import com.jalsaza.universitypie.adapter.TiKuDataAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.TiKuDataModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.ListDividerDecoration;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库资料列表页面;
 */
public class TiKuDataPage extends BaseView implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private TiKuDataAdapter adapter;
    private TiKuDatasActivity activity;
    /**
     * Entry offset sent to the server, moving in steps of 30: 0, 30, 60, and so on.
     */
    private int page;
    private boolean noMore;
    private WeakHandler handler;
    private View emptyView;

    private final int type;
    private final String keyword;
    private List<TiKuDataModel.TiKuData> dataList;
    /**
     * Set only after a network response with state "1" is parsed. Cached data never sets it, and
     * scheduleRefresh relies on it to choose the cache over the network.
     */
    private boolean loaded;

    public TiKuDataPage(TiKuDatasActivity context, int type, String keyword) {
        super(context);
        this.type = type;
        this.keyword = keyword;
        this.activity = context;
    }

    @Override
    public void createView() {
        view = View.inflate(activity, R.layout.page_tiku_data, null);
        emptyView = view.findViewById(R.id.tv_no_data);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_datas);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(1, CommonUtils.getColor2(R.color.color_dcdcdc)));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        // Only the type 0 page starts loading here. Other pages wait for scheduleRefresh.
        if (type == 0) {
            loadData();
        }
    }

    public void scheduleRefresh(boolean immediately) {
        if (loaded) {
            loadCache();//已加载过则读取缓存;
        } else if (immediately) {
            swipeLayout.setRefreshing(true);
        } else {
            if (handler==null){
                handler = new WeakHandler(this);
            }
            // Message code 200 is the one that unregister() removes.
            handler.sendEmptyMessageDelayed(200, 500);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Handles the delayed message from scheduleRefresh by showing the refresh spinner.
        swipeLayout.setRefreshing(true);
    }

    @Override
    public void loadData() {
        // The activity's loading state set here is cleared by both the success and the error
        // callbacks.
        activity.setLoading(true);
        requestPage(true);
    }

    private void loadCache(){
        // Built with page 0 so the key matches the URL under which the first refresh saved its
        // response.
        String url = String.format(UrlConstants.tikuMyTestUrl, keyword, AppUtils.getUserToken(keyword),
                type, 0);
        String response = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response,true, true);
        }
    }

    private void requestPage(final boolean refresh) {
        // Example: page 30 becomes 60 on load-more, and becomes 0 on refresh.
        page = refresh ? 0 : page + 30;
        final String url = String.format(UrlConstants.tikuMyTestUrl, keyword, AppUtils.getUserToken(keyword),
                type, page);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                EventLogger.logEvent("response",response);
                if (activity.isLoading()) {
                    activity.setLoading(false);
                }
                CommonUtils.stopSwipeLoading(swipeLayout);
                parseResponse(response, refresh, false);
                // Only first-page responses are cached, and this happens after they are parsed.
                if (refresh){
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed load-more steps page back by 30 so the same page is asked for again.
                if (!refresh) {
                    page -= 30;
                }
                if (activity.isLoading()) {
                    activity.setLoading(false);
                }
                CommonUtils.stopSwipeLoading(swipeLayout);
            }
        }).setTag(this);

    }

    /**
     * fromCache hides toasts and leaves loaded unchanged. refresh decides whether dataList is
     * replaced or extended.
     */
    private void parseResponse(String response, boolean refresh, boolean fromCache) {
        TiKuDataModel model = RequestManager.getInstance().fromJson(response, TiKuDataModel.class);
        if (model == null) {
            if (!fromCache) {
                CommonUtils.showShortToast(R.string.info_json_error);
            }
        } else {
            if (!"1".equals(model.state)) {
                if (!fromCache) {
                    CommonUtils.showShortToast(model.errmsg);
                }
            } else {
                if (AppUtils.isEmpty(model.res)) {
                    noMore = true;
                    if (!fromCache) {
                        loaded=true;
                    }
                    // The list and the empty view are swapped only for first-page results after a
                    // network load has succeeded. Load-more results never change which one is
                    // shown.
                    if (refresh&&loaded) {
                        if (emptyView.getVisibility()!= View.VISIBLE) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    noMore = false;
                    if (!fromCache) {
                        loaded=true;
                    }
                    if (refresh&&loaded) {
                        if (recyclerView.getVisibility() != View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (dataList==null){
                        // The first non-empty result is copied into a new list, which the adapter
                        // then shares.
                        dataList = new ArrayList<TiKuDataModel.TiKuData>(model.res);
                    }else {
                        if (refresh){
                            dataList.clear();
                            page = 0;
                        }
                        dataList.addAll(model.res);
                    }

                    if (adapter == null) {
                        adapter = new TiKuDataAdapter(activity, dataList, type);
                        recyclerView.setAdapter(adapter);
                    } else {
                        if (fromCache||refresh){
                            // Setting the adapter again on refresh or cache reads makes the
                            // RecyclerView bind the replaced contents from the top.
                            recyclerView.setAdapter(adapter);
                        }
                        if (refresh){
                            adapter.notifyItemRangeChanged(0, dataList.size());
                        } else {
                            // Example: 30 entries held and 30 new ones give a size of 60, so 30
                            // rows are inserted starting at position 30.
                            adapter.notifyItemRangeInserted(dataList.size() - model.res.size(), model.res.size());
                        }
                    }

                }
            }
        }
    }


    @Override
    public void onRefresh() {
        // Without a network connection the spinner is stopped and no request is made. onLoadMore
        // does the same.
        if (AppUtils.isNetworkConnected()) {
            requestPage(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        if (AppUtils.isNetworkConnected()) {
            if (noMore) {
                swipeLayout.setLoadingMore(false);
            } else {
                requestPage(false);
            }
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void unregister() {
        super.unregister();

        // Removes a pending delayed refresh so it cannot reach the swipe layout after the page is
        // unregistered.
        if (handler!=null){
            handler.removeMessages(200);
            handler=null;
        }
    }

}
