package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.MyInterface.MajorHotListInfoResponsModel;
import com.jalsaza.universitypie.model.MyInterface.MajorSearchHotInfoBaseModel;
import com.jalsaza.universitypie.model.MyInterface.MajorSearchListInfoResponsModel;
import com.jalsaza.universitypie.model.MyInterface.OnHotMajorItemClickListener;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ViewMajorRecommend;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 专业查询
 */
public class MajorQueryListActivity extends BaseLoadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnHotMajorItemClickListener {

    private EditText keywordInput;
    private ImageView clearButton;
    private TextView searchButton;
    private TextView closeButton;

    private MajorSearchAdapter adapter;
    private List<MajorSearchHotInfoBaseModel> majors;

    private TextView benkeTab;
    private TextView zhuankeTab;
    private TextView benkeLine;
    private TextView zhuankeLine;

    private MajorSearchListInfoResponsModel searchResult;

    private ListView resultList;
    private TextView majorNumberView;
    private LinearLayout noticeLayout;

    private ViewMajorRecommend recommendView;

    /**
     * Starts true and is cleared by the first search, after which typing no longer swaps the
     * recommend view and the result list.
     */
    private boolean autoFilter = true;
    private MajorType currentType = MajorType.BENKE;

    @Override
    protected void initData() {
        setShowHeadView(false);
        setImmersive(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
         searchButton = (TextView) findViewById(R.id.tvSearch);
         closeButton = (TextView) findViewById(R.id.tvClose);
        clearButton = (ImageView) findViewById(R.id.ivClearInput);
        recommendView = (ViewMajorRecommend)findViewById(R.id.marjor_search_tag);
        recommendView.setOnHotMajorItemClickListener(this);
        resultList = (ListView) findViewById(R.id.lv_major_seach_result);
        keywordInput = (EditText) findViewById(R.id.etKeyWord);
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                // Only while autoFilter holds: any text shows the result list, and empty text
                // brings the hot-major tags back.
                if (autoFilter) {
                    if (keywordInput.getText().length() > 0) {
                        recommendView.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                    } else {
                        recommendView.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                    }
                }
            }

        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the search.
                return false;
            }
        });

        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
        // Must run before loadHotMajors: the offline, no-cache path in loadMajors touches majors,
        // noticeLayout and majorNumberView once the adapter exists.
        initListHeader();
        loadHotMajors();
    }

    private void initListHeader() {
        View head = View.inflate(this, R.layout.view_major_seach_head, null);
        // The header is added before setAdapter because older platforms reject addHeaderView after
        // an adapter is set. It also takes list position 0, which shifts item clicks by one.
        resultList.addHeaderView(head);
        benkeTab = (TextView) head.findViewById(R.id.tvBen);
        zhuankeTab = (TextView) head.findViewById(R.id.tvZhuan);
        benkeLine = (TextView) head.findViewById(R.id.line_ben);
        zhuankeLine = (TextView) head.findViewById(R.id.line_zhuan);
        majorNumberView = (TextView) head.findViewById(R.id.major_search_listview_head_majorNumber);
        noticeLayout = (LinearLayout) head.findViewById(R.id.major_search_listview_head_notice);

        benkeTab.setOnClickListener(this);
        zhuankeTab.setOnClickListener(this);

        // The adapter keeps this same list instance, so later updates clear and refill it rather
        // than replace it.
        majors = new ArrayList<MajorSearchHotInfoBaseModel>();
        adapter = new MajorSearchAdapter(this, majors);
        resultList.setAdapter(adapter);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_majorseach_list;
    }

    //查询热门专业的回调
    @Override
         public void OnHotMajorItemClick(String major_name, String major_id) {
        openMajorDetail(major_name, major_id);
    }

    private void loadHotMajors() {
        String url = UrlConstants.majorSearchHotUrl;

        if (!AppUtils.isNetworkConnected()) {
            // Offline, the hot list comes from the response cached under the same URL. A null type
            // selects the hot-major branch of loadMajors.
            loadMajors(url, null, true);
        } else {
            setLoading(true);
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    handleHotMajors(response);
                }

                @Override
                public void onError(VolleyError error) {
                    setLoading(false);
                    CommonUtils.showShortToast(R.string.connect_server_fail);
                }
            }).setTag(this);
        }
    }

    private void handleHotMajors(String response) {
        MajorHotListInfoResponsModel result = RequestManager.getInstance().fromJson(response, MajorHotListInfoResponsModel.class);
        if (result == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }

        // Only errcode "0" counts as success; any other value shows the server's errmsg.
        if(!"0".equals(result.errcode)) {
            CommonUtils.showShortToast(result.errmsg);
            return;
        }
        if(!AppUtils.isEmpty(result.res.major_list)) {
            recommendView.showMajors(this,AppUtils.getScreenWidth(),result.res.major_list);
        }

    }

    /**
     * A null type means hot majors, and any other type means cached search results. With no cache,
     * the list is emptied and the count shows 0.
     */
    private void loadMajors(String url, MajorType type, boolean isHot) {
        String content = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(content)) {
            if (type != null) {
                // 离线时使用缓存的搜索结果
                searchResult = RequestManager.getInstance().fromJson(content, MajorSearchListInfoResponsModel.class);
                showMajorList(type);
            } else
                handleHotMajors(content);
        } else {
            if (adapter != null) {
                majors.clear();
                noticeLayout.setVisibility(View.VISIBLE);
                majorNumberView.setText("0");
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void openMajorDetail(String name, String id) {
        MobclickAgent.onEvent(getApplicationContext(), "major_detail");
        startActivity(new Intent(this, MajorQueryInfoActivity.class).putExtra("major_id", id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBen:
                // The selected tab is remembered so that the next search opens on the same
                // category.
                currentType = MajorType.BENKE;
                zhuankeLine.setVisibility(View.INVISIBLE);
                benkeLine.setVisibility(View.VISIBLE);
                showMajorList(MajorType.BENKE);
                break;
            case R.id.tvZhuan:
                currentType = MajorType.ZHUANKE;
                benkeLine.setVisibility(View.INVISIBLE);
                zhuankeLine.setVisibility(View.VISIBLE);
                showMajorList(MajorType.ZHUANKE);
                break;
            case R.id.tvClose:
                onBackPressed();
                break;
            case R.id.ivClearInput:
                keywordInput.setText("");
                break;
            case R.id.tvSearch:
                onSearch();
                break;
        }
    }

    private void onSearch() {
        // Hidden until showMajorList shows it again with a new count.
        noticeLayout.setVisibility(View.INVISIBLE);
        String keyWord = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            CommonUtils.showShortToast("专业名称不能为空!");
        } else {
            // Once a search has run, clearing or editing the input leaves the results on screen.
            autoFilter = false;
            CommonUtils.hideSoftInput(getCurrentFocus());
            searchMajors(keyWord);
        }
    }

    private void searchMajors(String keyWord) {
        // Uses the platform default charset, and spaces become '+', e.g. "a b" gives "a+b". The
        // keyword is already trimmed and non-empty.
        String encodeKeyWord = URLEncoder.encode(keyWord);
        if (!TextUtils.isEmpty(encodeKeyWord)) {
            // majorSearchUrl must hold exactly one %s for the encoded keyword. The resulting URL
            // is also the offline cache key.
            final String url = String.format(UrlConstants.majorSearchUrl, encodeKeyWord);
            if (!AppUtils.isNetworkConnected()) {
                loadMajors(url, currentType, false);
            } else {
                setLoading(true);
                RequestManager.getInstance().get(url, new ResponseCallback2() {
                    @Override
                    public void onSuccess(String response) {
                        setLoading(false);
                        // Replaces the previous result before errcode is checked, so later tab
                        // switches read this response.
                        searchResult = RequestManager.getInstance().fromJson(response, MajorSearchListInfoResponsModel.class);
                        if (searchResult == null) {
                            CommonUtils.showShortToast(R.string.info_json_error);
                            return;
                        }

                        if (!"0".equals(searchResult.errcode)) {
                            CommonUtils.showShortToast(searchResult.errmsg);
                        } else {
                            // Only successful search responses are cached for offline use.
                            AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                            showMajorList(currentType);
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On failure, only the loading state is cleared, and the list keeps its
                        // previous content.
                        setLoading(false);
                    }
                }).setTag(this);
            }
        }
    }

    /**
     * Rebuilds the shared list for one category. The count comes from the server totals, not the
     * list size: totals "120" and "35" give 155 for ALL. A non-numeric total makes Integer.valueOf
     * throw.
     */
    private void showMajorList(MajorType type) {
        if (searchResult != null) {
            int majorNum = 0;
            majors.clear();
            switch (type) {
            case ALL:
                if(!isBenkeEmpty(searchResult)) {
                    majors.addAll(searchResult.res.major_list.benke);
                    majorNum += Integer.valueOf(searchResult.res.total.benke);
                }
                if(!isZhuankeEmpty(searchResult)) {
                    majors.addAll(searchResult.res.major_list.zhuanke);
                    majorNum += Integer.valueOf(searchResult.res.total.zhuanke);
                }

                break;
            case BENKE:
                if(!isBenkeEmpty(searchResult)) {
                    majors.addAll(searchResult.res.major_list.benke);
                    majorNum += Integer.valueOf(searchResult.res.total.benke);
                }
                break;
            case ZHUANKE:
                if(!isZhuankeEmpty(searchResult)) {
                    majors.addAll(searchResult.res.major_list.zhuanke);
                    majorNum += Integer.valueOf(searchResult.res.total.zhuanke);
                }
                break;
            }
            // Shown even when nothing matched, so the count reads 0.
            noticeLayout.setVisibility(View.VISIBLE);
            majorNumberView.setText(String.valueOf(majorNum));
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isBenkeEmpty(MajorSearchListInfoResponsModel result) {
        if(result == null || result.res == null || result.res.major_list == null ||
                result.res.major_list.benke == null || result.res.major_list.benke.size() == 0)
            return true;
        return false;
    }

    private boolean isZhuankeEmpty(MajorSearchListInfoResponsModel result) {
        if(result == null || result.res == null || result.res.major_list == null ||
                result.res.major_list.zhuanke == null || result.res.major_list.zhuanke.size() == 0)
            return true;
        return false;
    }

    @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so list position 1 maps to majors[0]. Header clicks give -1
        // and are ignored.
        if (majors == null || position - 1 < 0 || position - 1 >= majors.size())
            return;
        MajorSearchHotInfoBaseModel major = majors.get(position - 1);
        openMajorDetail(major.major_name, major.major_id);
    }

    enum MajorType {
        ALL, BENKE, ZHUANKE
    }

    /**
     * Reads the activity's list directly, so it reflects changes only after notifyDataSetChanged.
     */
    private static class MajorSearchAdapter extends BaseAdapter {
        private List<MajorSearchHotInfoBaseModel> majors;
        private AbsListView.LayoutParams itemParams;
        private Context context;

        public MajorSearchAdapter(Context context, List<MajorSearchHotInfoBaseModel> majors) {
            this.majors = majors;
            this.context = context;
            // Every row shares one 50dp-high, full-width layout.
            itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        }

        @Override
        public int getCount() {
            return majors.size();
        }

        @Override
        public Object getItem(int position) {
            return majors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are TextViews already styled when first created; reuse only resets the
            // text.
            TextView result = (TextView) convertView;
            if (convertView == null) {
                result = new TextView(context);
                result.setTextColor(context.getResources().getColor(R.color.major_query_item));
                result.setGravity(Gravity.CENTER_VERTICAL);
                result.setBackgroundResource(R.drawable.selector_major_search_item);
                result.setPadding(AppUtils.dpToPx(15.0F), 0, 0, 0);
                result.setLayoutParams(itemParams);
            }
            result.setText(majors.get(position).major_name);
            return result;
        }
    }

}
