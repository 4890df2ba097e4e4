/*
 * Shows a list of papers for one page type and subject, paged in steps of 30. The URL is built
 * from the stored user's id and token, the page type, the subject id and an offset. loadData
 * requests the first page only for type 0; other types start through refreshData, which replays
 * the cached first page once a network reply has been handled, or otherwise sets the swipe layout
 * refreshing. requestPage keeps the next offset local and commits it to pageOffset only on
 * success. handleResponse then parses the reply, switches between the empty view and the list, and
 * grows or replaces the items list shared with the adapter. Only first-page replies are cached in
 * the database under their URL.
 */
package com.jalsaza.universitypie.page;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.TiKuMoreActivity;
import com.jalsaza.universitypie.adapter.TiKuMoreAdapter;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.TiKuIndexModel;
import com.jalsaza.universitypie.model.interfaceModel.TiKuMoreModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.ListDividerDecoration;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class TiKuMorePage extends BaseView implements
        OnRefreshListener,OnLoadMoreListener {
    private final String userId;
    private final int pageType;
    private final int subjectId;

    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;

    private View emptyView;

    private List<TiKuIndexModel.ZhenTiPaper> items;

    private TiKuMoreAdapter adapter;

    private boolean hasCache=false;
    private boolean noMoreData;

    private int pageOffset;
    private String cacheKey;

    public TiKuMorePage(TiKuMoreActivity activity, int pageType,int subjectId)
    {
        super(activity);
        this.pageType=pageType;
        this.subjectId=subjectId;
        this.userId=AppPrefs.getUserInfo().user_id;
        // Made by plain concatenation with no separators: user "7", type 1, subject 20 gives
        // "TiKuMore7120". It is passed only to the adapter; the database cache is keyed by URL.
        cacheKey="TiKuMore"+userId+pageType+subjectId;
    }

    @Override
    public void createView() {
        // Reuses the wrong-answer page layout, but with a 1-unit divider in a set color and a
        // white list background.
        view = View.inflate(context, R.layout.page_tiku_errors, null);

        emptyView = view.findViewById(R.id.tv_no_data);

        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_datas);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ListDividerDecoration(1, CommonUtils.getColor2(R.color.color_dcdcdc)));
        recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(Color.WHITE);

    }


    /**
     * Before createView has run refreshLayout is null, and without a cache nothing happens.
     */
    public void refreshData() {
        if (hasCache)
            loadCache();
        else
        {
            if (refreshLayout!=null)  refreshLayout.setRefreshing(true);
        }
    }

     @Override
    public void loadData() {
         // Other page types load only through refreshData.
         if (pageType==0)
        requestPage(true);

    }

    private void loadCache()
    {
        // Always reads the offset-0 URL that requestPage saves on refresh, so the replay replaces
        // the list with the first page.
        String url = String.format(UrlConstants.tikuPaperUrl, userId,AppUtils.getUserToken(userId),pageType,subjectId,0);
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cache))  handleResponse(cache,true,true);
    }
    private void requestPage(final boolean refresh)
    {
        // The new offset stays local until success: from 30, a load-more asks for 60, and
        // pageOffset becomes 60 only in onSuccess. A failed request leaves it at 30.
        final int offset=refresh?0:pageOffset+30;
        final String url = String.format(UrlConstants.tikuPaperUrl, userId,AppUtils.getUserToken(userId),pageType,subjectId,offset);

        RequestManager.getInstance().get(url,new ResponseCallback2()
        {
            @Override
            public void onSuccess(String response)
            {
                // Every successful reply body is logged in full.
                EventLogger.logEvent("response",response);
                // Committed before handling, so a refresh that brings rows sets it to 0 again in
                // handleResponse.
                pageOffset=offset;
                CommonUtils.stopSwipeLoading(refreshLayout);
                handleResponse(response,refresh,false);
                if (refresh)
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url,response);
            }

            @Override
            public void onError(VolleyError error)
            {
                // Failure only stops the indicators, and no message is shown.
                CommonUtils.stopSwipeLoading(refreshLayout);
            }
        }).setTag(this);
    }

    private void handleResponse(String response,boolean refresh, boolean fromCache)
    {
        TiKuMoreModel m = RequestManager.getInstance().fromJson(response, TiKuMoreModel.class);
        // Parse failures and non-"1" states toast only for network replies; cached replies fail
        // silently.
        if (m == null)
        {
            if (!fromCache) CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }
        if (!"1".equals(m.state))
        {
            if (!fromCache) CommonUtils.showShortToast(m.errmsg);
            return;
        }
        // An empty res marks the end and blocks onLoadMore. On a refresh after hasCache it shows
        // the empty view in place of the list.
        if (AppUtils.isEmpty(m.res)) {
            noMoreData = true;
            if (!fromCache) hasCache = true;

            if (refresh && hasCache && emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        noMoreData = false;
        if (!fromCache) hasCache = true;

        if (refresh && hasCache && recyclerView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The first non-empty reply copies res into a new list. A later refresh clears the list
        // and resets pageOffset, and a load-more appends.
        if (items == null) items = new ArrayList<>(m.res);
        else {
            if (refresh) { items.clear(); pageOffset=0; }
            items.addAll(m.res);
        }

        if (adapter == null) {
            adapter = new TiKuMoreAdapter(context,items,cacheKey);
            recyclerView.setAdapter(adapter);
        } else {
            if (fromCache || refresh) recyclerView.setAdapter(adapter);

            // A refresh marks every row changed. A load-more inserts only the new tail: with 30
            // held and 8 new, the insert starts at 30 with a count of 8.
            if (refresh)
                adapter.notifyItemRangeChanged(0, items.size());
            else
                adapter.notifyItemRangeInserted(items.size() - m.res.size(), m.res.size());
        }
    }

    @Override
    public void onRefresh()
    {
        if (AppUtils.isNetworkConnected())
            requestPage(true);
        else refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore()
    {
        // Offline, or after an empty page, the load-more indicator is stopped without a request.
        if (AppUtils.isNetworkConnected()&&!noMoreData)
            requestPage(false);
        else  refreshLayout.setLoadingMore(false);
    }


}
