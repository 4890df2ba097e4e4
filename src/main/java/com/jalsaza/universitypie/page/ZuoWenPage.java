/*
 * Shows the hot and today essay lists for one grade with pull-to-refresh; load-more is disabled.
 * loadData and onRefresh both call requestList with refresh set to true. The callback stops the
 * swipe spinners and the host's loading state before parseList merges the response into the two
 * lists. The user id and its token are read once in createView, so createView must run before any
 * request.
 */
package com.jalsaza.universitypie.page;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.ZuoWenActivity;
import com.jalsaza.universitypie.adapter.ZuoWenAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenIndexModel;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZuoWenPage extends BaseView implements OnLoadMoreListener,OnRefreshListener {

    private final int gradeId;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private String userId;
    private String encodedUserId;
    private List<ZuoWenModel> hotList;
    private ArrayList<ZuoWenModel> todayList;
    private ZuoWenAdapter adapter;

    public ZuoWenPage(ZuoWenActivity context, int gradeId) {
        super(context);
        this.gradeId = gradeId;
    }

    @Override
    public void createView() {
        userId = AppPrefs.getUserInfo().user_id;
        encodedUserId = AppUtils.getUserToken(userId);
        view = View.inflate(context,R.layout.page_zuowen,null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setLoadMoreEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_zuowens);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
    }

    @Override
    public void loadData() {
        ((ZuoWenActivity) context).setLoading(true);
        requestList(true);
    }

    @Override
    public void onRefresh() {
        // Without a network, the request is skipped and only the refresh spinner is stopped.
        if (AppUtils.isNetworkConnected()) {
            requestList(true);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * With refresh true the held items are replaced by the new ones, and with false they would be
     * appended; every caller here passes true.
     */
    private void requestList(final boolean refresh){
        String url = String.format(UrlConstants.zuowenIndexUrl, userId, encodedUserId, gradeId);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                CommonUtils.stopSwipeLoading(swipeLayout);
                ((ZuoWenActivity) context).setLoading(false);
                parseList(response, refresh);
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.stopSwipeLoading(swipeLayout);
                ((ZuoWenActivity) context).setLoading(false);
            }
        }).setTag(this);
    }

    private void parseList(String response, boolean refresh) {
        ZuoWenIndexModel model = RequestManager.getInstance().fromJson(response, ZuoWenIndexModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if(!"1".equals(model.state)){
            CommonUtils.showShortToast(model.errmsg);
        }else if(model.res != null){
            // An empty or missing hot list leaves the stored list as it was, even on refresh. The
            // first non-empty list is copied into a new ArrayList and the adapter is dropped, so a
            // new adapter gets the new reference.
            if (!AppUtils.isEmpty((Collection) model.res.hot)) {
                if(hotList == null){
                    hotList = new ArrayList<>(model.res.hot);
                    adapter = null;
                }else {
                    if(refresh){
                        hotList.clear();
                    }
                    hotList.addAll(model.res.hot);
                }
            }
            // Today's list follows the same rule as the hot list.
            if(!AppUtils.isEmpty((Collection)model.res.today)){
                if(todayList == null){
                    todayList = new ArrayList<>(model.res.today);
                    adapter = null;
                }else {
                    if(refresh){
                        todayList.clear();
                    }
                    todayList.addAll(model.res.today);
                }
            }
            // The adapter keeps these list references, so later in-place changes only need
            // notifyDataSetChanged. A newly created list gets a new adapter.
            if(adapter == null){
                // Either list may still be null here if its part of every response so far has been
                // empty.
                adapter = new ZuoWenAdapter(context, gradeId,hotList,todayList);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Only stops the spinner, since load-more is disabled in createView and there is no paging
        // request.
        swipeLayout.setLoadingMore(false);
    }
}
