/*
 * Shows the user's collected articles in a RecyclerView with pull-to-refresh and load-more, and
 * can clear the whole collection. Pages of 30 are fetched by offset from the collection-list URL.
 * initView starts the first refresh, and requestPage then hands the JSON to showPage, which shares
 * the offset, noMore, articles and adapter state across refreshes and appends. Every reply,
 * success or error, stops both the host ZuoWenCollsActivity's loading state and the swipe
 * animation. clearAll empties the list and switches to the empty view, but only when the server
 * answers with state "1".
 */
package com.jalsaza.universitypie.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.ZuoWenCollectionAdapter;
import com.jalsaza.universitypie.activity.ZuoWenCollsActivity;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenListModel;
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

/**
 * 我的文章收藏fragment
 */
public class ArticleCollectFragment extends BaseFragment implements OnRefreshListener,OnLoadMoreListener {
    private RecyclerView recyclerView;
    private ZuoWenCollectionAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    private View emptyView;
    private ArrayList<ZuoWenModel> articles;
    private String userId;
    private String collectKey;
    private RequestManager requester;
    /**
     * Stays 0 unless the "isEnglish" argument is true, when it becomes 1; it goes into both the
     * list URL and the clear URL.
     */
    private int language;
    /**
     * Start index of the page last requested: 0 after a refresh, then 30, 60 and so on for each
     * load-more.
     */
    private int offset;
    /**
     * Set when a page comes back empty and reset by the next non-empty page; while set, onLoadMore
     * sends no request.
     */
    private boolean noMore;

    public ArticleCollectFragment(){

    }

    @Override
    public View createContentView() {
        Bundle bundle=getArguments();
        if(bundle!=null&&bundle.getBoolean("isEnglish")){
            language=1;
        }
        // The user id and token are read only once, here, and reused for every list and clear
        // request this instance makes.
        userId = AppPrefs.getUserInfo().user_id;
        collectKey = AppUtils.getUserToken(userId);
        rootView = View.inflate(activity, R.layout.fragment_colls_articles, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_zuowens);
        emptyView = rootView.findViewById(R.id.tv_no_data);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        requester = RequestManager.getInstance();
        return rootView;
    }

    @Override
    public void initView() {
        ((ZuoWenCollsActivity) activity).setLoading(true);
        requestPage(true);
    }

    private void requestPage(final boolean refresh){
        // The offset is advanced before the reply arrives. Example: after two load-mores it is 60,
        // and a refresh resets it to 0.
        offset = refresh ? 0 : (offset + 30);
        String url = String.format(UrlConstants.zuowenCollectListUrl, userId, collectKey, language, offset);
        requester.get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String result) {
                ((ZuoWenCollsActivity) activity).setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
                showPage(result, refresh);
            }

            @Override
            public void onError(VolleyError error) {
                // Only a load-more advanced the offset, so only a load-more rolls it back.
                // Example: a failed step from 30 to 60 returns to 30, so the next load-more asks
                // for 60 again.
                if (!refresh) {
                    offset -= 30;
                }
                ((ZuoWenCollsActivity) activity).setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
            }
        }).setTag(this);
    }

    private void showPage(String result,boolean refresh){
        // A JSON that fails to parse or a state other than "1" only shows a toast; the list and
        // adapter stay unchanged.
        ZuoWenListModel json = requester.fromJson(result, ZuoWenListModel.class);
        if(json==null){
            CommonUtils.showShortToast(R.string.info_json_error);
        }else if(!"1".equals(json.state)){
            CommonUtils.showShortToast(json.errmsg);
        }else if(AppUtils.isEmpty(json.res)){
            noMore = true;
            if (refresh) {
                showEmpty();
            }
        }else{
            noMore = false;
            if(articles==null){
                // The first non-empty page is copied into a new list, so later clear and addAll
                // calls never touch the response's own list.
                articles = new ArrayList<>(json.res);
            }else {
                if (refresh) {
                    articles.clear();
                }
                articles.addAll(json.res);
            }
            if(adapter==null){
                // The adapter is given the same articles list, so the later in-place changes are
                // seen by it and only need a notify call.
                adapter = new ZuoWenCollectionAdapter(this, articles);
                recyclerView.setAdapter(adapter);
            }else {
                if (refresh) {
                    adapter.notifyDataSetChanged();
                } else {
                    // The inserted range starts at the old size. Example: 30 rows plus a 30-row
                    // page gives notifyItemRangeInserted(30, 30).
                    adapter.notifyItemRangeInserted(articles.size() - json.res.size(), json.res.size());
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // When offline or after an empty page no request is sent, so the spinner is stopped here
        // because no callback will do it.
        if (AppUtils.isNetworkConnected() && !noMore) {
            requestPage(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        if(AppUtils.isNetworkConnected()){
            requestPage(true);
        }else {
            swipeLayout.setRefreshing(false);
        }
    }

    public void clearAll(){
        // A null adapter means no non-empty page has loaded yet, so this counts as nothing to
        // clear.
        if(adapter==null){
            CommonUtils.showShortToast("当前暂无收藏");
        }else if(!AppUtils.isNetworkConnected()){
            CommonUtils.showShortToast("当前网络不可用，请稍后再试");
        }else {
            requestClearAll();
        }
    }

    /**
     * 删除全部的文章收藏
     */
    private void requestClearAll(){
        String url = String.format(UrlConstants.zuowenCleanCollectUrl, userId, collectKey, language);
        requester.get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String result) {
                // The server's message is shown whatever the state; the local list is cleared only
                // on state "1".
                StringResponseModel json = requester.fromJson(result,StringResponseModel.class);
                if(json!=null){
                    CommonUtils.showShortToast(json.errmsg);
                    if("1".equals(json.state)){
                        // The count is read before clearing, so notifyItemRangeRemoved gets the number of
                        // rows actually removed.
                        int removedCount = articles.size();
                        articles.clear();
                        adapter.notifyItemRangeRemoved(0, removedCount);
                        showEmpty();
                    }
                }
            }
        }).setTag(this);
    }

    public void showEmpty(){
        // The whole swipe layout is hidden, so pull-to-refresh can't be used while the empty text
        // shows.
        emptyView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
    }
}
