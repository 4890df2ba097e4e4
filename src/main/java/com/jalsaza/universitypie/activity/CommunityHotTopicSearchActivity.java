/*
 * Searches topics by keyword 30 at a time, with pull to refresh and load more, and opens the
 * matching detail screen when a row is tapped. It first shows a topic list and hint passed in by
 * the caller, then replaces them with server results once a search runs. An empty keyword fetches
 * the user's category list instead of running a keyword search. Without a network it reads a
 * cached response for the same URL, and a failed first page swaps the list for an error view that
 * retries when tapped.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySelectTopicModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySelectTopicResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题搜索
 */

public class CommunityHotTopicSearchActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FailreView.OnFailClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Hint from the "seachHint" extra; after a refresh with enough rows it is replaced by the
     * fifth result's title.
     */
    private String searchHint;
    private EditText keywordInput;
    private TextView emptyText;
    private ListView listView;
    private FailreView errorView;
    private SwipeToLoadLayout swipeLayout;
    private ArrayList<CommunitySelectTopicModel> topics;
    /**
     * Topics passed in under "data", shown before any search runs.
     */
    private ArrayList<CommunitySelectTopicModel> initialTopics;
    private TopicAdapter adapter;
    private String keyword;
    /**
     * Server start index of the last page requested, moving in steps of 30.
     */
    private int offset;
    /**
     * Set when a page comes back with no rows, so onLoadMore stops requesting more.
     */
    private boolean noMoreData;
    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        setShowHeadView(false);
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
        searchHint = getIntent().getStringExtra("seachHint");
        initialTopics = getIntent().getParcelableArrayListExtra("data");
    }

    @Override
    public int setContentView() {
        return R.layout.act_com_hot_top_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        View statusView = findViewById(R.id.v_statusbar);
        if (Build.VERSION.SDK_INT > 18) {
            statusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
            if (AppUtils.getInstance().isEmui())
                statusView.setBackgroundColor(Color.TRANSPARENT);
        }
        initViews();
        showInitialTopics();
        bindListeners();
    }

    private void showInitialTopics() {
        keywordInput.setHint(searchHint == null ? "" : searchHint);
        // Created here so parseTopics can append to it even when no initial list was given.
        topics = new ArrayList<>();
        topics.clear();
        // With no initial topics no adapter is set here; parseTopics creates one on the first
        // result.
        if (!AppUtils.isEmpty(initialTopics)) {
            topics.addAll(initialTopics);
            adapter = new TopicAdapter(topics, R.layout.adapter_community_hottopic_search);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    private void bindListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        findViewById(R.id.ivClearInput).setOnClickListener(this);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EventLogger.logEvent("event == null ", (event == null) + "");
                // The keyboard's search key runs the same refresh search as the search button.
                // Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideSoftInput(v);
                    keyword = keywordInput.getText().toString();
                    searchTopics(true, keyword);
                }
                return false;
            }
        });
    }

    private void searchTopics(final boolean isRefresh, String keyword) {
        MobclickAgent.onEvent(getApplicationContext(), "search_topic");
        // Kept so a failed request can restore it. For example, at offset 30 a load more requests
        // 60; on error the offset goes back to 30, so a retry requests 60 again.
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + 30;
        String url;
        // An empty keyword fetches the category list for the signed-in user with their token;
        // otherwise the keyword is URL-encoded into the search URL.
        if (TextUtils.isEmpty(keyword)) {
            url = String.format(UrlConstants.subjectCategoryUrl, offset, 30, 1,userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        } else {
            String k = URLEncoder.encode(keyword);
            url = String.format(UrlConstants.subjectSearchUrl, offset, 30, k);
        }
        // The cache is looked up by the exact URL, so offset and keyword both have to match.
        if (!AppUtils.isNetworkConnected()) { // 无网络加载缓存
            loadCachedTopics(url, isRefresh);
            CommonUtils.stopSwipeLoading(swipeLayout);
        } else {
            if(TextUtils.isEmpty(keywordInput.getText()))
            setLoading(true);
            RequestManager.getInstance().get(url, new ResponseCallback2() {

                @Override
                public void onSuccess(String response) {
                    // Shown again in case an earlier failed refresh hid it.
                    swipeLayout.setVisibility(View.VISIBLE);
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    parseTopics(response, isRefresh);

                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Puts back the offset of the rows shown so the next try asks for the same
                    // page.
                    offset = previousOffset;
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    setLoading(false);
                    // Only a failed first page replaces the list with the error view; a failed
                    // load more keeps the rows already shown.
                    if (isRefresh) {
                        swipeLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this);
        }
    }

    /**
     * On refresh, an empty cache shows the error view; on load more nothing changes.
     */
    private void loadCachedTopics(String url, boolean isRefresh) {
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cache)) {
            parseTopics(cache, isRefresh);
        } else {
            if (isRefresh) {
                swipeLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles server and cached JSON alike, in this order: unparsable text gives a toast, an
     * errcode other than "0" shows errmsg, a non-empty res appends rows, and an empty res marks
     * the end.
     */
    private void parseTopics(String json, boolean isRefresh) {
        CommunitySelectTopicResponseModel responseModel = RequestManager.getInstance().fromJson(json, CommunitySelectTopicResponseModel.class);
        if (responseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }
        if (!"0".equals(responseModel.errcode)) {
            CommonUtils.showShortToast(responseModel.errmsg);
        } else if (!AppUtils.isEmpty(responseModel.res)) {
            noMoreData = false;
            // A refresh clears the old rows, makes the list visible, binds the swipe and item
            // listeners again and updates the hint.
            if (isRefresh) {
                swipeLayout.setOnLoadMoreListener(this);
                swipeLayout.setOnRefreshListener(this);
                createContentParams(false);
                topics.clear();
                listView.setOnItemClickListener(this);
                updateHintFromTopics(responseModel.res);
            }
            topics.addAll(responseModel.res);
            // Created on the first result when no initial topics were shown; later results only
            // need a notify.
            if (adapter == null) {
                adapter = new TopicAdapter(topics, R.layout.adapter_community_hottopic_search);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty page ends load more; on refresh it also shows the empty text instead of the
            // list.
            noMoreData = true;
            if (isRefresh) {
                createContentParams(true);
            }
        }
    }

    /**
     * true shows the empty text and hides the list; false does the reverse.
     */
    private void createContentParams(boolean empty) {
        if (empty) {
            emptyText.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateHintFromTopics(List<CommunitySelectTopicModel> data) {
        // Needs at least five rows. For example, with 30 results the hint becomes the fifth
        // topic's title wrapped in # marks.
        if (data.size() >= 5 && data.get(4) != null) {
            keywordInput.setHint("#" + data.get(4).title + "#");
        }
    }

    private void initViews() {
        keywordInput = (EditText) findViewById(R.id.etKeyWord);
        listView = (ListView) findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        emptyText = (TextView) findViewById(R.id.tvEmptyData);
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back: // 返回
                finish();
                break;
            case R.id.ivClearInput: // 清理
                keywordInput.setText("");
                break;
            case R.id.tvSearch: // 搜索
                CommonUtils.hideSoftInput(keywordInput);
                keyword = keywordInput.getText().toString();
                searchTopics(true, keyword);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Stops the load-more spinner at once when offline or after an empty page.
        if (!AppUtils.isNetworkConnected() || noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            searchTopics(false, keyword);
        }
    }

    @Override
    public void onRefresh() {
        // An offline refresh only stops the spinner and leaves the current rows in place.
        if (AppUtils.isNetworkConnected()) {
            searchTopics(true, keyword);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from topics, so the tapped position picks the model directly.
        CommunitySelectTopicModel model = topics.get(position);
        if (model != null) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_detail");
            Intent intent;
            if ("1".equals(model.send_type)) { // 投票
                intent = new Intent(this, VoteTopicDetailActivity.class);
            } else if ("2".equals(model.send_type)) { // 暴照
                intent = new Intent(this, BaoZhaoTopicDetailActivity.class);
            } else {
                intent = new Intent(this, CommunityTopicDetailActivity.class); // 文字
            }
            // Each detail screen gets the topic id and title under the same keys.
            intent.putExtra("subject_id", model.id);
            intent.putExtra("subject_title", model.title);
            startActivity(intent); // 跳转
        }
    }

    @Override
    public void onFailClick(View v, int containerId) {
        // Hides the error view and retries from the first page with the current keyword.
        errorView.setVisibility(View.GONE);
        searchTopics(true, keyword);
    }

    /**
     * Binds each topic row: the join count, the title in # marks and a round image loaded from the
     * CDN base URL plus the topic's img.
     */
    static class TopicAdapter extends BaseListAdapter<CommunitySelectTopicModel> {
        public TopicAdapter(List<CommunitySelectTopicModel> data, int layoutResId) {
            super(data, layoutResId);
        }

        @Override
        public void convert(ViewHolder holder, int position, CommunitySelectTopicModel item) {
            holder.setText2(R.id.tvAttention, item.join_num + "人参与");
            holder.setText2(R.id.tvTopicTitle, "#" + item.title + "#");
            NetImageView2 headView = (NetImageView2) holder.getView(R.id.ivHeadView);
            headView.setType(NetImageView2.ShapeType.ROUND);
            headView.setDefaultImageResId(R.drawable.empty_photo);
            headView.setImageUrl(UrlConstants.cdnBaseUrl + item.img);
        }
    }
}
