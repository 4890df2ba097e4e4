/*
 * Lets the user browse majors of one kind, set by majorType 0 or 1 through two tabs. The list
 * shows either the recommended majors for that kind or the majors under a subject picked from an
 * index panel. Both loads format a URL; when online they fetch it and store the raw response under
 * that URL in AppDatabaseHelper, and when offline they read the stored response back.
 * onMajorsLoaded swaps the list the adapter reads and shows the empty view when nothing came back.
 * Panels are switched by hiding all of them with hideResults and then showing one, and indexShown
 * records whether the subject index is open.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitypie.model.interfaceModel.MajorListInfoResponseModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ViewMajorSelectIndex;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MajorQueryActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnMajorItemSelectListener {
    private TextView majorNameView, benTab, zhuanTab, recommendTab;
    private ImageView searchIcon;
    private LinearLayout detailLayout, subjectSelectLayout;
    private ViewMajorSelectIndex subjectIndexView;
    private View emptyView;
    private ListView majorListView;
    private MajorListAdapter adapter;
    /**
     * True while the subject index panel is open. While it is, the kind tabs change the type
     * without reloading the list.
     */
    private boolean indexShown;
    /**
     * 0 for the tvBen tab and 1 for tvZhuan. The value is formatted into the recommend URL and
     * mirrored into subjectIndexView.setMajorType.
     */
    private int majorType = 0;
    private ImageView arrowIcon;
    /**
     * The list the adapter reads. onMajorsLoaded replaces the reference outright, so after a load
     * this is the parsed model's own list.
     */
    private List<MajorListInfoResponseModel.MajorListBasicInfoModel> majorList;
    /**
     * Copied from the model's list only when onMajorsLoaded gets requestType 0. Because it is a
     * copy, clearing majorList later leaves it intact.
     */
    private ArrayList<MajorListInfoResponseModel.MajorListBasicInfoModel> allMajors;

    private String majorId;

    @Override
    protected void initData() {
        setImmersive(false);
        setShowHeadView(false);
        // A missing or empty extra is normalized, so this field is never null.
        majorId = getIntent().getStringExtra("major_id");
        if(TextUtils.isEmpty(majorId)){
            majorId = "";
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        majorNameView = (TextView) findViewById(R.id.major_name_select);
        benTab = (TextView) findViewById(R.id.tvBen);
        // benTab starts selected, which matches the initial majorType of 0.
        benTab.setSelected(true);
        majorListView = (ListView) findViewById(R.id.lvMajorList);
        zhuanTab = (TextView) findViewById(R.id.tvZhuan);
        searchIcon = (ImageView) findViewById(R.id.ivSeach);
        recommendTab = (TextView) findViewById(R.id.tvRecommend);
        subjectSelectLayout = (LinearLayout) findViewById(R.id.ll_selectSubject);
        subjectIndexView = (ViewMajorSelectIndex) findViewById(R.id.subjectSelectArea);
        subjectIndexView.setOnMajorSelectItemListener(this);
        emptyView = findViewById(R.id.major_query_empty);
        detailLayout = (LinearLayout) findViewById(R.id.major_query_detail);
        arrowIcon = (ImageView) findViewById(R.id.img_arrow_seleceArea);
        benTab.setOnClickListener(this);
        zhuanTab.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        subjectSelectLayout.setOnClickListener(this);
        // Both lists must exist before the adapter is attached, because getCount reads
        // majorList.size().
        majorList = new ArrayList<>();
        allMajors = new ArrayList<>();
        adapter = new MajorListAdapter();
        majorListView.setAdapter(adapter);
        majorListView.setOnItemClickListener(this);
        // Sets the start state (recommend highlighted, no subject, index closed) and then loads
        // the recommended majors for type 0.
        resetFilters();
        loadRecommendMajors();
    }

    private void loadRecommendMajors() {
        // The URL includes the current majorType, so each kind has its own cached response.
        final String url = String.format(UrlConstants.majorRecommendUrl, majorType);
        if(!AppUtils.isNetworkConnected()){
            // When offline, reads the cached response for this URL with requestType 0, which also
            // refreshes allMajors; a cache miss shows the empty view.
            loadCachedMajors(0, url, true);
        }else{
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    // A null parse shows the JSON error toast, and an errcode other than "0" shows
                    // the server's errmsg. Only a successful response is cached and shown, with
                    // requestType 1. Network errors here only clear the loading state.
                    MajorListInfoResponseModel model = RequestManager.getInstance().fromJson(response, MajorListInfoResponseModel.class);
                    if(model == null){
                        CommonUtils.showShortToast(R.string.info_json_error);
                    }else if(!model.errcode.equals("0")){
                        CommonUtils.showShortToast(model.errmsg);
                    }else{
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url,response);
                        onMajorsLoaded(1,model);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    setLoading(false);
                }
            }).setTag(this);
        }
    }

    private void resetFilters(){
        // Returns the header to its recommended state: recommend text highlighted, subject name
        // cleared and dimmed, index hidden and the arrow reset.
        recommendTab.setTextColor(getResources().getColor(R.color.major_seach_recommend_select));
        majorNameView.setText("");
        majorNameView.setTextColor(getResources().getColor(R.color.major_seach_recommend_normal));
        subjectIndexView.setVisibility(View.GONE);
        arrowIcon.setImageResource(R.drawable.selector_major_query_index);
        indexShown = false;
    }

    @Override
    public int setContentView() {
        return R.layout.activity_majorquery;
    }

    @Override
    public void OnMajorItemSelect(int position, String name, String majorId, int courceType) {
        majorNameView.setText(name);
        majorNameView.setTextColor(getResources().getColor(R.color.major_seach_recommend_select));
        recommendTab.setTextColor(getResources().getColor(R.color.major_seach_recommend_normal));
        majorListView.setVisibility(View.VISIBLE);
        subjectIndexView.setVisibility(View.GONE);
        arrowIcon.setImageResource(R.drawable.selector_major_query_index);
        indexShown = false;
        searchMajors(majorId);
    }

    //根据专业id查询该类专业
    private void searchMajors(String majorId){
        // The URL is built from the chosen subject id. Offline, the cache is read with requestType
        // 1. Online, a loading indicator shows, success is handled as in loadRecommendMajors, and
        // failure also shows a toast.
        final String url = String.format(UrlConstants.majorListUrl, majorId);
        if(!AppUtils.isNetworkConnected()){
            loadCachedMajors(1, url, true);
        }else{
            setLoading(true);
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    MajorListInfoResponseModel model = RequestManager.getInstance().fromJson(response, MajorListInfoResponseModel.class);
                    if(model == null){
                        CommonUtils.showShortToast(R.string.info_json_error);
                    }else if(!model.errcode.equals("0")){
                        CommonUtils.showShortToast(model.errmsg);
                    }else{
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                        onMajorsLoaded(1, model);
                    }
                }
                @Override
                public void onError(VolleyError volleyError) {
                    setLoading(false);
                    CommonUtils.showShortToast(R.string.connect_server_fail);
                }
            }).setTag(this);
        }
    }

    private void onMajorsLoaded(int requestType, MajorListInfoResponseModel model) {
        // The reference is replaced rather than copied. The adapter reads this field, so
        // notifyDataSetChanged is enough to show the new rows. An empty result hides every panel
        // and shows the empty view; a non-empty result leaves visibility as the caller set it.
        majorList = model.res.major_list;
        adapter.notifyDataSetChanged();
        if (majorList.size() < 1) {
            hideResults();
            emptyView.setVisibility(View.VISIBLE);
        }
        // requestType 0 also copies the rows into allMajors. Among the callers, only the offline
        // path of loadRecommendMajors passes 0.
        if(requestType == 0){
            allMajors.clear();
            allMajors.addAll(model.res.major_list);
        }
    }

    private void hideResults(){
        // Hides all four result areas; callers then make visible the one they need.
        detailLayout.setVisibility(View.GONE);
        majorListView.setVisibility(View.GONE);
        subjectIndexView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                onBackPressed();
                break;
            case R.id.tvBen:
                // A kind tab always changes majorType. The list reloads only when the index is
                // closed; when it is open, only the index view's type changes and the current list
                // stays.
                selectBenTab();
                if(!indexShown) {
                    hideResults();
                    majorListView.setVisibility(View.VISIBLE);
                    resetFilters();
                    loadRecommendMajors();
                }
                if (subjectIndexView != null) {
                    // The index view gets the same type value, 0 or 1, as majorType.
                    subjectIndexView.setMajorType(0);
                }
                break;
            case R.id.tvZhuan:
                selectZhuanTab();
                if(!indexShown){
                    hideResults();
                    majorListView.setVisibility(View.VISIBLE);
                    resetFilters();
                    loadRecommendMajors();
                }

                if (subjectIndexView != null) {
                    subjectIndexView.setMajorType(1);
                }
                break;
            case R.id.ivSeach:
                openSearch();
                break;
            case R.id.ll_selectSubject:
                toggleSubjectIndex();
                break;
            // The recommend tab reloads regardless of index state, and resetFilters closes the
            // index.
            case R.id.tvRecommend:
                hideResults();
                majorListView.setVisibility(View.VISIBLE);
                resetFilters();
               loadRecommendMajors();
                break;
            default:
                break;
        }
    }

    private void selectBenTab() {
        majorType = 0;
        benTab.setSelected(true);
        zhuanTab.setSelected(false);
        // The selected tab's text is opaque white and the other tab's is the accent colour;
        // setSelected drives the drawable state.
        benTab.setTextColor(0xffffffff);
        zhuanTab.setTextColor(0xff48c8f7);
    }

    private void selectZhuanTab() {
        majorType = 1;
        benTab.setSelected(false);
        zhuanTab.setSelected(true);
        benTab.setTextColor(0xff48c8f7);
        zhuanTab.setTextColor(0xffffffff);
    }

    private void openSearch() {
        Intent intent = new Intent(this, MajorQueryListActivity.class);
        startActivity(intent);
    }

    private void toggleSubjectIndex() {
        // Opening hides the list, detail and empty views and shows the index. Closing shows the
        // list again without reloading, so the previous results reappear.
        if (subjectIndexView != null && arrowIcon != null) {
            if (!indexShown) {
                hideResults();
                subjectIndexView.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.major_index_selected);
                indexShown = true;
            } else {
                hideResults();
                arrowIcon.setImageResource(R.drawable.selector_major_query_index);
                indexShown = false;
                majorListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadCachedMajors(int requestType, String url, boolean showTip){
        // The cache is keyed by the full URL. A hit is parsed and passed on with the given
        // requestType. A miss clears majorList in place and shows the empty view; allMajors, being
        // a copy, keeps its rows.
        final String json = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if(!TextUtils.isEmpty(json)){
            onMajorsLoaded(requestType, RequestManager.getInstance().fromJson(json,MajorListInfoResponseModel.class));
        }else if(adapter != null){
            majorList.clear();
            adapter.notifyDataSetChanged();
            hideResults();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The handler acts only when the list has child views. position indexes majorList
        // directly, and only a non-empty major_id logs the analytics event and opens the detail
        // screen.
        if(majorListView != null && majorListView.getChildCount() > 0){
            String major_id = majorList.get(position).major_id;
            if(!TextUtils.isEmpty(major_id)){
                MobclickAgent.onEvent(this.getApplicationContext(),"major_detail");
                startActivity(new Intent(this, MajorQueryInfoActivity.class).putExtra("major_id",major_id));
            }
        }
    }

    class MajorListAdapter extends BaseAdapter {
        public MajorListAdapter() {
        }

        @Override
        public int getCount() {
            // The row count is read from the majorList field on each call, so reassigning the
            // field and notifying is enough.
            return majorList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a row object; row data is read from
            // majorList in getView and onItemClick.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Inflates a row only when no recycled view is supplied. The holder caches the three
            // TextViews in the view's tag, so later rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(MajorQueryActivity.this, R.layout.adapter_majorlist_item, null);
                vh.titleView = (TextView) convertView.findViewById(R.id.major_list_title);
                vh.rankView = (TextView) convertView.findViewById(R.id.major_rank_employment);
                vh.salaryView = (TextView) convertView.findViewById(R.id.major_average_salary);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            MajorListInfoResponseModel.MajorListBasicInfoModel item = majorList.get(position);
            if (item == null) {
                return null;
            } else {
                // Shows the name, the employment rank and the average salary strings exactly as
                // received.
                vh.titleView.setText(item.major_name);
                vh.rankView.setText(item.employ_rank);
                vh.salaryView.setText(item.salary_avg);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView titleView, rankView, salaryView;
        }
    }
}
