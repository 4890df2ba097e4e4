/*
 * Shows one user's wrong-answer entries for one page type as a list that pages in steps of 30,
 * fetched from a URL built from the user id, the user's token, the page type and an offset. Only
 * type 0 starts loading in createView. Later, refreshData either replays the saved first-page
 * reply, once any network reply has passed the state check, or puts the swipe layout into its
 * refreshing state. requestPage moves pageOffset and passes each reply to handleResponse, which
 * parses it, switches between the empty view and the list, and fills or replaces the shared errors
 * list behind one adapter. Only first-page replies are written to the database cache, keyed by
 * that URL.
 */
package com.jalsaza.universitypie.page;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.TiKuErrorAdapter;
import com.jalsaza.universitypie.activity.TiKuErrorsActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.TiKuErrorModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ListDividerDecoration;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class TiKuErrorsPage extends BaseView implements
        OnRefreshListener,OnLoadMoreListener
{
    /**
     * Used as the third URL argument, and in createView only type 0 loads at once.
     */
    private final int pageType;
    private final String userId;
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private List<TiKuErrorModel.TiKuErrors> errors;
    private TiKuErrorAdapter adapter;

    /**
     * Set to true the first time a network reply with state "1" is handled. From then on
     * refreshData reads the database cache instead of asking for a refresh.
     */
    private boolean hasCache=false;
    /**
     * Set when a reply has an empty res and cleared by any non-empty one. While it is true,
     * onLoadMore sends no request.
     */
    private boolean noMoreData;

    private TiKuErrorsActivity activity;
    /**
     * Offset of the last requested page, in steps of 30. It is advanced before the request and
     * moved back if that request fails.
     */
    private int pageOffset;
    private WeakHandler delayHandler;

    public TiKuErrorsPage(TiKuErrorsActivity activity,int pageType,String userId)
    {
        super(activity);
        this.pageType=pageType;
        this.userId=userId;
        this.activity=activity;

    }

    @Override
    public void createView()
    {
        view = View.inflate(activity, R.layout.page_tiku_errors, null);

        emptyView = view.findViewById(R.id.tv_no_data);

        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_datas);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(3,0));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);


         if (pageType==0)
        {
            // Other page types wait for refreshData.
            loadData();//第一个直接加载，其他的等刷新的时候在加载
        }
    }

    public void refreshData(boolean refresh) {
          if (hasCache)
              loadCache();
          else
          {
              // A true argument only shows the swipe refresh indicator. A false one posts message
              // 200 to the handler, to be delivered after 500 ms.
              if (refresh)
                  refreshLayout.setRefreshing(true);
              else
              {
                 // The handler is created once and reused. unregister() clears it and drops any
                 // pending 200.
                 if (delayHandler==null) delayHandler=new WeakHandler(this);
                 delayHandler.sendEmptyMessageDelayed(200,500);
              }
          }
    }

    @Override
    public void loadData()
    {
        // Cleared again in both request callbacks.
        activity.setLoading(true);
        requestPage(true);
    }

    private void loadCache()
    {
        // Always reads offset 0, the same URL that requestPage saves on refresh, so the cache
        // holds the first page only. The reply is handled as a refresh, so it replaces the list.
        // Because the token is part of the URL, a changed token finds no entry.
        String url = String.format(UrlConstants.tikuMyFalseUrl, userId,AppUtils.getUserToken(userId),pageType,0);
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
         // A missing or empty cache leaves the list untouched.
         if (!TextUtils.isEmpty(cache))  handleResponse(cache,true,true);
    }
    private void requestPage(final boolean refresh)
    {
        // Refresh resets the offset to 0, and load-more adds 30: from 30, a load-more asks for 60.
        pageOffset=refresh?0:pageOffset+30;
        final String url = String.format(UrlConstants.tikuMyFalseUrl, userId,AppUtils.getUserToken(userId),pageType,pageOffset);

        RequestManager.getInstance().get(url,new ResponseCallback2()
        {
            @Override
            public void onSuccess(String response)
            {
                activity.setLoading(false);
                CommonUtils.stopSwipeLoading(refreshLayout);
                handleResponse(response,refresh,false);
                // Only refresh replies are saved, under the offset-0 URL that loadCache reads.
                if (refresh)
                AppDatabaseHelper.getInstance().saveInterfaceCache(url,response);
            }

            @Override
            public void onError(VolleyError error)
            {
                // Undoes the advance, so the next load-more asks again for the same page: 60 goes
                // back to 30.
                if (!refresh) pageOffset-=30;
                activity.setLoading(false);
                CommonUtils.stopSwipeLoading(refreshLayout);
            }
        }).setTag(this);
    }

    private void handleResponse(String response,boolean refresh, boolean fromCache)
    {
        TiKuErrorModel m = RequestManager.getInstance().fromJson(response, TiKuErrorModel.class);
        if (m == null)
        {
            // Cached replies that fail to parse are dropped silently; only network replies toast.
            if (!fromCache) CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }
        // Any state other than "1" is treated as failure. For network replies the server's errmsg
        // is shown.
        if (!"1".equals(m.state))
        {
            if (!fromCache) CommonUtils.showShortToast(m.errmsg);
            return;
        }
        // An empty page marks the end of the data. Only on a refresh, once hasCache is true, is
        // the list swapped for the empty view. An empty load-more leaves the current rows visible.
        if (AppUtils.isEmpty(m.res))
        {
            noMoreData = true;
            if (!fromCache) hasCache=true;

            if (refresh&&hasCache&&emptyView.getVisibility()!=View.VISIBLE)
            {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        noMoreData = false;
        if (!fromCache) hasCache=true;

        // The list is made visible again only on a refresh that brings rows.
        if (refresh&&hasCache&&recyclerView.getVisibility()!=View.VISIBLE)
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The first non-empty reply copies res into a new list. Later, a refresh clears the list
        // and resets pageOffset to 0, and a load-more appends.
        if (errors == null) errors = new ArrayList<>(m.res);
        else
        {
            if (refresh) { errors.clear(); pageOffset=0; }
            errors.addAll(m.res);
        }
        if (adapter == null)
        {
            adapter = new TiKuErrorAdapter(activity,errors);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // On refresh or cache replay the adapter is set again and all rows are marked changed.
            // On load-more only the new tail is inserted: with 30 rows held and 12 received, the
            // insert starts at 30 with a count of 12.
            if (fromCache||refresh)    recyclerView.setAdapter(adapter);

            if (refresh)
              adapter.notifyItemRangeChanged(0,errors.size());
           else
              adapter.notifyItemRangeInserted(errors.size()-m.res.size(),m.res.size());
        }
    }

    @Override
    public void onRefresh()
    {
        // Without a network connection the indicator is simply stopped.
        if (AppUtils.isNetworkConnected())
            requestPage(true);
        else refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore()
    {
        // Offline, or after an empty page, the load-more indicator is stopped instead.
        if (AppUtils.isNetworkConnected()&&!noMoreData)
            requestPage(false);
        else  refreshLayout.setLoadingMore(false);
    }

    @Override
    public void unregister()
    {
        super.unregister();

        if (delayHandler!=null)
        {
          delayHandler.removeMessages(200);
          delayHandler=null;
        }
    }

}
