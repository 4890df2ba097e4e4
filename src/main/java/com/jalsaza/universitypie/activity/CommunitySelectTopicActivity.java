/*
 * Lets the user pick a topic: it lists topics page by page, or search results for the typed
 * keyword, and returns the chosen topic to the caller. Topic and search requests each keep their
 * own offset, moving in steps of 30, and go to the network when connected or to a local cache of
 * first-page responses when offline. Every response goes through handleResponse, which keeps only
 * topics whose send_type is "0", fills the shared topics list and shows the list, empty view or
 * error view. Pull-to-refresh and load-more choose topic mode or search mode by whether the
 * keyword box is empty. Picking an item ends the activity with result code 100 and the topic's id
 * and title as extras.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class CommunitySelectTopicActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FailreView.OnFailClickListener, OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private EditText keywordInput;
    /**
     * Backing list shared with the adapter, so it is cleared or extended in place and then the
     * adapter is notified.
     */
    private List<CommunitySelectTopicModel> topics;
    private TopicListAdapter adapter;
    private View emptyView;
    private UserInfoModelNew userInfo;
    /**
     * Offsets of the next search page and topic page, each 0 on a refresh and 30 more per
     * load-more.
     */
    private int searchOffset;
    private int topicOffset;
    private FailreView errorView;
    /**
     * Set once a search starts and never cleared here; from then on loadTopics skips the loading
     * indicator.
     */
    private boolean searching = false;

    @Override
    protected void initData() {
        userInfo = AppPrefs.getUserInfo();
        setCustomHeadLayoutId(R.layout.item_search_header);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_selecttopic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        topics = new ArrayList<>();
        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        View view = getCustomHeadView();
        view.findViewById(R.id.tvSearch).setOnClickListener(this);
        view.findViewById(R.id.ivClearInput).setOnClickListener(this);
        keywordInput = (EditText) view.findViewById(R.id.etKeyWord);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.lvSelectTopic);
        emptyView = findViewById(R.id.tvEmptyData);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This key starts a search without the empty-keyword check done by the search
                    // button; returning false leaves the key event to default handling.
                    startSearch();
                }
                return false;
            }
        });
        // Runs after every view and listener is wired, because the callbacks use swipeLayout,
        // errorView and listView.
        loadTopics(true);
    }

    /**
     * Despite its name, true restarts at offset 0 and false moves on to the next page, e.g. from
     * 30 to 60.
     */
    private void loadTopics(final boolean loadMore) {
        topicOffset = loadMore ? 0 : topicOffset + 30;
        final String url = String.format(UrlConstants.subjectCategoryUrl, topicOffset, 30, 0, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url,loadMore);
            // Offline, a next-page request can only hit the cache, so the offset goes back, e.g.
            // 60 to 30, and the next load-more asks for the same page again.
            if (!loadMore) {
                topicOffset = topicOffset - 30;
            }
            CommonUtils.stopSwipeLoading(swipeLayout);
        } else {
            if (!searching){
                setLoading(true);
            }
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String json) {
                    swipeLayout.setVisibility(View.VISIBLE);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    setLoading(false);
                    if (!isErrorResponse(json)) {
                        // Only first-page responses are cached, which matches what loadFromCache
                        // can find offline.
                        if (loadMore) {
                            AppDatabaseHelper.getInstance().saveInterfaceCache(url, json);
                        }
                        handleResponse(json, loadMore);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    setLoading(false);
                    // A failed next page only rolls back the offset; a failed first page replaces
                    // the list with the retry view.
                    if (!loadMore) {
                        topicOffset = topicOffset - 30;
                    } else {
                        swipeLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.stopSwipeLoading(swipeLayout);
                }
            }).setTag(this);
        }
    }

    private void startSearch() {
        searching = true;
        createContentParams(true);
    }

    protected void createContentParams(final boolean refresh) {
        String keyWord = keywordInput.getText().toString();
        searchOffset = refresh ? 0 : searchOffset + 30;
        // Encodes the keyword for use in the query string; the untrimmed text is sent.
        keyWord = URLEncoder.encode(keyWord);
        final String url = String.format(UrlConstants.subjectSearchUrl, searchOffset, 30, keyWord);
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.stopSwipeLoading(swipeLayout);
            loadFromCache(url, refresh);
        } else {
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String json) {
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    if (!isErrorResponse(json)) {
                        if (refresh) {
                            AppDatabaseHelper.getInstance().saveInterfaceCache(url, json);
                        }
                        handleResponse(json, refresh);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Rolled back after any failure, including a refresh, so a failed first search
                    // leaves -30 and the next load-more asks for offset 0.
                    searchOffset = searchOffset - 30;
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    if (refresh) {
                        swipeLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this);
        }
    }

    private void loadFromCache(String url, boolean refresh) {
        // The url variable is reused to hold the cached body; a cache miss shows the error view
        // only on a refresh and does nothing for a next page.
        url = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(url)) {
            handleResponse(url, refresh);
        } else if (refresh) {
            errorView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    private void handleResponse(String body, boolean refresh) {
        RequestManager instance = RequestManager.getInstance();
        CommunitySelectTopicResponseModel topicsModel = instance.fromJson(body, CommunitySelectTopicResponseModel.class);
        // A null result from fromJson means the body could not be parsed; the user gets a toast
        // and the list stays as it is.
        if (topicsModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else {
            List<CommunitySelectTopicModel> res = topicsModel.res;
            // An empty next page changes nothing, so the list keeps what it shows; the check runs
            // before filtering, so a page whose topics are all filtered out still hides the empty
            // view.
            if (AppUtils.isEmpty(res)) {
                if (refresh) {
                    showEmptyState(true);
                }
            } else {
                showEmptyState(false);
                res = filterTopics(res);
                if (refresh) {
                    updateHint(res);
                }
                if (refresh) {
                    topics.clear();
                }
                topics.addAll(res);
                // The adapter is created once on the first non-empty response and keeps the topics
                // reference; later responses only notify it.
                if (adapter == null) {
                    adapter = new TopicListAdapter(topics, R.layout.adapter_community_selecttopic);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private List<CommunitySelectTopicModel> filterTopics(List<CommunitySelectTopicModel> list) {
        List<CommunitySelectTopicModel> res = new ArrayList<>();
        for (CommunitySelectTopicModel topic : list) {
            // "0".equals also leaves out topics with a null send_type.
            if ("0".equals(topic.send_type)) {
                res.add(topic);
            }
        }
        return res;
    }

    private void updateHint(List<CommunitySelectTopicModel> res) {
        // Uses the fifth topic after filtering as the search hint, so shorter lists leave the hint
        // unchanged.
        if (res.size() >= 5) {
            CommunitySelectTopicModel topicModel = res.get(4);
            if (topicModel != null) {
                keywordInput.setHint("大家都在搜索~" + topicModel.title);
            }
        }
    }

    private void showEmptyState(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSearch:
                String searchKey = keywordInput.getText().toString().trim();
                // Blank or whitespace-only input only shows a toast; a valid search is logged as
                // the "search_topic" analytics event before it starts.
                if (TextUtils.isEmpty(searchKey)) {
                    CommonUtils.showShortToast("请输入查询内容");
                    return;
                }
                MobclickAgent.onEvent(getApplicationContext(),"search_topic");
                CommonUtils.hideSoftInput(getCurrentFocus());
                startSearch();
                break;
            case R.id.ivClearInput:
                // Emptying the box makes the next refresh or load-more fall back to the topic
                // list.
                keywordInput.setText("");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The mode follows the current text, not the searching flag, so typing without searching
        // still turns refresh into a search.
        if (keywordInput.getText().length() < 1) {
            loadTopics(true);
        } else {
            createContentParams(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (keywordInput.getText().length() < 1) {
            loadTopics(false);
        } else {
            createContentParams(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!AppUtils.isEmpty(topics)) {
            // Position indexes topics directly, which relies on the list view having no header
            // rows.
            CommunitySelectTopicModel topic = topics.get(position);
            if (topic != null) {
                Intent intent = new Intent();
                intent.putExtra("subjectId", topic.id);
                intent.putExtra("subjectTitle", topic.title);
                // The caller gets result code 100 with "subjectId" and "subjectTitle" extras.
                setResult(100, intent);
                finish();
                overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
            }
        }
    }

    @Override
    public void onFailClick(View view, int type) {
        view.setVisibility(View.GONE);
        // Retrying always reloads the first topic page, even when the failure came from a search.
        loadTopics(true);
    }

    static class TopicListAdapter extends BaseListAdapter<CommunitySelectTopicModel> {
        public TopicListAdapter(List<CommunitySelectTopicModel> list, int resId) {
            super(list, resId);
        }

        @Override
        public void convert(ViewHolder holder, int pos, CommunitySelectTopicModel model) {
            NetImageView2 ivHead = (NetImageView2) holder.getView(R.id.ivHeadView);
            ivHead.setType(NetImageView2.ShapeType.ROUND);
            ivHead.setDefaultImageResId(R.drawable.empty_photo);
            // The stored img path is relative and is resolved against the CDN base URL.
            ivHead.setImageUrl(UrlConstants.cdnBaseUrl + model.img);
            // Titles are shown wrapped in "#" marks, and the join count is followed by a fixed
            // suffix.
            holder.setText2(R.id.tvTopicTitle, "#" + model.title + "#");
            holder.setText2(R.id.tvAttention, model.join_num + "人关注");
        }
    }
}
