/*
 * Searches essays by title. A keyword from the keyboard search action or the search button goes,
 * with the user id and token, to the search endpoint. A refresh repeats the last keyword at offset
 * 0, and a load-more repeats it at the next step of 30. handleSearchResult puts real results into
 * resultList, which the adapter shares, or falls back to recommended essays when there are none.
 * The adapter's showEmpty flag marks that fallback, and onLoadMore checks it to stop paging.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.ZuoWenEmptyAdapter;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenSeachModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ZuoWenSearchActivity extends BaseLoadActivity implements View.OnClickListener,OnLoadMoreListener,OnRefreshListener{
    private EditText keywordInput;
    private String keyword;
    private SwipeToLoadLayout swipeLayout;
    private MyLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private String userId;
    /**
     * Token for userId, computed once in initData and reused for every search URL.
     */
    private String sign;
    private LoadingDialog loadingDialog;
    /**
     * Offset of the last search page shown, in steps of 30.
     */
    private int offset;
    private ArrayList<ZuoWenModel> resultList;
    /**
     * Adapter over resultList itself, created on the first handled response and kept afterwards.
     */
    private ZuoWenEmptyAdapter adapter;

    @Override
    protected void initData() {
        setImmersive(true);
        setCustomHeadLayoutId(R.layout.head_zuowen_search);
        userId = AppPrefs.getUserInfo().user_id;
        sign = AppUtils.getUserToken(userId);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_zuowen_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Created before any search, so the adapter and later clears always have a list to work
        // on.
        resultList = new ArrayList<>();
        View statusBar = findViewById(R.id.user_statusBar);
        // On API 19 and above the status bar spacer is sized to the status bar height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            statusBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, AppUtils.getStatusBarHeight()));
        }
        if (AppUtils.getInstance().isEmui()) {
            statusBar.setBackgroundColor(Color.TRANSPARENT);
        }
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_zuowens);
        layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        keywordInput = (EditText) findViewById(R.id.etKeyWord);
        keywordInput.setHint("输入作文标题");
        new BaseActivity.BaseActivityHandler(this).postDelayed(new Runnable() {
            @Override public void run() {
                keywordInput.requestFocus();
                CommonUtils.showSoftInput(keywordInput);
            }
        }, 700);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled, and a blank or whitespace-only keyword is
                // ignored; false is returned either way, so the keyboard's own handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = keywordInput.getText().toString();
                    if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
                        return false;
                    }
                    CommonUtils.hideSoftInput(v);
                    searchZuoWens(true, true, keyword);
                }
                return false;
            }
        });
    }

    /**
     * Same paging as the list screen: a refresh asks for offset 0, and a later page for offset
     * plus 30. The offset is kept only once the page has arrived.
     */
    private void searchZuoWens(final boolean isRefresh, boolean showLoad, String keyword) {
        final int pageOffset = isRefresh?0:offset+30;
        // The keyword is percent-encoded so spaces and non-ASCII text survive in the query; the
        // one-argument encode uses the platform default charset.
        String url = String.format(UrlConstants.zuowenSearchUrl,userId,sign,URLEncoder.encode(keyword),pageOffset);
        if (showLoad){
            showLoading();
        }
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override public void onSuccess(String response) {
                offset = pageOffset;
                CommonUtils.stopSwipeLoading(swipeLayout);
                dismissLoading();
                // Both indicators end before parsing, so an unparsable or refused response still
                // stops them.
                handleSearchResult(response, isRefresh);
            }
            @Override public void onError(VolleyError error) {
                CommonUtils.stopSwipeLoading(swipeLayout);
                dismissLoading();
            }
        }).setTag(this);
    }

    private void handleSearchResult(String response, boolean isRefresh) {
        ZuoWenSeachModel listModel = RequestManager.getInstance().fromJson(response, ZuoWenSeachModel.class);
        // An unparsable reply, a state other than "1" or a missing res leaves the list and adapter
        // unchanged and shows no message.
        if (listModel == null){
            return;
        }
        if (!"1".equals(listModel.state)){
            return;
        }
        if (listModel.res ==null){
            return;
        }
        if (isRefresh){
            resultList.clear();
        }
        // Real results take priority; with 30 shown and 30 more arriving on a load-more, rows 30
        // to 59 are announced as inserted.
        if (!AppUtils.isEmpty(listModel.res.result)) {
            if (isRefresh){
                resultList.clear();
            }
            resultList.addAll(listModel.res.result);
            if (adapter==null){
                adapter = new ZuoWenEmptyAdapter(this,resultList,keyword);
                // showEmpty stays false while real results are listed, which keeps load-more
                // enabled.
                adapter.setShowEmpty(false);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.setShowEmpty(false);
                if (isRefresh){
                    adapter.setKeyword(keyword);
                    adapter.notifyDataSetChanged();
                    // A new search scrolls back to the top so the first hit is in view.
                    layoutManager.scrollToPositionWithOffset(0,0);
                }else{
                    adapter.setKeyword(keyword);
                    int itemCount = listModel.res.result.size();
                    adapter.notifyItemRangeInserted(resultList.size()-itemCount,itemCount);
                }
            }

        }else{
            if (isRefresh){
                resultList.clear();
            }
            // With no results, recommendations fill the list instead, and showEmpty records
            // whether any were added.
            boolean hasRecommend = !AppUtils.isEmpty(listModel.res.recommend);
            if (hasRecommend){
                resultList.addAll(listModel.res.recommend);
            }
            if (adapter==null){
                adapter = new ZuoWenEmptyAdapter(this,resultList,keyword);
                adapter.setShowEmpty(hasRecommend);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.setShowEmpty(hasRecommend);
                adapter.setKeyword(keyword);
                // The whole list is refreshed here because the row count may shrink when
                // recommendations replace earlier results.
                adapter.notifyDataSetChanged();
                if (isRefresh){
                    layoutManager.scrollToPositionWithOffset(0,0);
                }
            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                onBackPressed();
                break;
            // The only other click routed here is the search button, which runs the same blank
            // check and search as the keyboard action.
            default:
                keyword = keywordInput.getText().toString();
                if (TextUtils.isEmpty(keyword)||TextUtils.isEmpty(keyword.trim())){
                    return;
                }
                CommonUtils.hideSoftInput(keywordInput);
                searchZuoWens(true, true, keyword);
                break;
        }
    }

    @Override public void onRefresh() {
        // A refresh repeats the last submitted keyword from offset 0 and is skipped when offline
        // or before any search.
        if (!AppUtils.isNetworkConnected() || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            swipeLayout.setRefreshing(false);
            return;
        }
        searchZuoWens(true, false, keyword);
    }

    @Override public void onLoadMore() {
        // While showEmpty is set, meaning recommendations stand in for results, load-more only
        // stops the indicator.
        if (adapter !=null && adapter.isShowEmpty()){
            swipeLayout.setLoadingMore(false);
            return;
        }
        if (!AppUtils.isNetworkConnected() || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            swipeLayout.setLoadingMore(false);
            return;
        }
        searchZuoWens(false, false, keyword);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        } else if (loadingDialog.isShowing()) {
            return;
        }
        // As on the list screen, the largest int is passed, and dismissLoading in both request
        // callbacks closes the dialog.
        loadingDialog.showWithTimeout(Integer.MAX_VALUE);
    }
    private void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
