/*
 * Shows a paged list of schools fetched from the employment-based school endpoint, with
 * pull-to-refresh, load-more and a city filter in a popup. initView first shows any cached first
 * page, then createContentParams posts a request. Its callback feeds handleResponse, which fills
 * the shared universities list behind SchoolListAdapter and switches between the list and the
 * empty text. The offset and noMoreData fields carry paging state between refresh and load-more.
 * cityCode, chosen in the area popup, is added to every later request, and only unfiltered first
 * pages are written back to the cache.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.SingleChoiceAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.EmploymentSchoolModels;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmploymentSchoolListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, EmptyView.EmptyViewListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private TextView emptyText;
    private TextView filterButton;
    private SchoolListAdapter adapter;

    /**
     * Server break_count of the most recently requested page: 0 for the first page, then advanced
     * by pageSize for each load-more.
     */
    private int offset;
    /**
     * Row chosen in the area popup; 0 is the unrestricted entry and the start value, matching the
     * nationwide button label.
     */
    private int selectedAreaIndex;
    /**
     * Set when a response carries a null result list, after which onLoadMore only stops its
     * indicator instead of asking for more; cleared by any non-empty page.
     */
    private boolean noMoreData;
    /**
     * Backing list for SchoolListAdapter and onItemClick; list view positions index it directly,
     * so it must change only together with notifyDataSetChanged or setAdapter.
     */
    private ArrayList<EmploymentSchoolModels.University> universities;

    private SingleChoiceAdapter areaAdapter;
    private ListPopupWindow popupWindow;
    /**
     * Popup rows as (label, city code); index 0 is the unrestricted entry with code 0.
     */
    private List<Pair<String, Integer>> areaList = new ArrayList<>();
    /**
     * 0 means no filter: no city_code parameter is sent, and refreshed first pages may be cached.
     */
    private int cityCode = 0;


    @Override
    protected void initData() {
        setImmersive(true);
    }


    @Override
    public int setContentView() {
        return R.layout.activity_employment_school;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("就业选学校");

        actionBars.setLeftBackImage(this);

        filterButton = actionBars.getRightButton();
        filterButton.setText("全国");
        filterButton.setTextColor(getResources().getColor(R.color.color_666666));
        filterButton.setCompoundDrawables(null, null, CommonUtils.getDrawableWithBounds(R.drawable.icon_array_down_gray), null);
        filterButton.setCompoundDrawablePadding(AppUtils.dpToPx(5));
        filterButton.setPadding(AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10), 0);
        filterButton.setOnClickListener(this);
        filterButton.setTextSize(14);
        //设置右边标签是可见性
        filterButton.setVisibility(View.VISIBLE);

        emptyText = (TextView) findViewById(R.id.tv_no_data);


        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        listView = (ListView) findViewById(R.id.swipe_target);

        universities = new ArrayList<>();
        // The cache key is formatted with offset, which is still 0 here, so this looks up the
        // first page with the standard page size.
        String json = AppDatabaseHelper.getInstance().getInterfaceCache(String.format(UrlConstants.serveJiuyeXuanxuePath, offset, UrlConstants.pageSize));
        // Cached data is shown at once and a fresh first page is still requested. Without cache,
        // the request goes out only when a network is present; otherwise the empty view is shown
        // with this activity as its retry listener.
        if (!TextUtils.isEmpty(json)) {
            handleResponse(json, true);
            createContentParams(true);
        } else {
            if (AppUtils.isNetworkConnected()) {
                setLoading(true);
                createContentParams(true);
            } else {
                updateEmptyView(null, this);
            }
        }
        // Cleared before filling so the list holds the unrestricted entry exactly once, followed
        // by the areas from resources.
        areaList.clear();
        areaList.add(new Pair<>("不限", 0));


        String[] areas = getResources().getStringArray(R.array.area_info);
        if (areas != null) for (String area : areas) {
            // Each resource entry is expected as "code,name". Entries that do not split into
            // exactly two parts are skipped, and a non-numeric code makes parseInt throw.
            String[] tmp = area.split(",");
            if (tmp != null && tmp.length == 2) {
                // Stored as (name, code), so the label comes first although the resource lists the
                // code first.
                areaList.add(new Pair<>(tmp[1], Integer.parseInt(tmp[0])));
            }
        }
    }


    protected void createContentParams(final boolean refresh) {
        // Kept so a failed request can put offset back; otherwise a failed load-more would skip a
        // page on the next try.
        final int previousOffset = offset;
        // For example, the first page uses 0, two load-mores then use pageSize and 2 × pageSize,
        // and a refresh returns to 0.
        offset = refresh ? 0 : offset + UrlConstants.pageSize;
        Map<String, String> params = new ArrayMap<>();
        params.put("break_count", "" + offset);
        params.put("pagesize", UrlConstants.pageSize + "");
        if (cityCode != 0) {
            params.put("city_code", "" + cityCode);
        }

        // A running swipe gesture already shows its own indicator, so the full-screen loading
        // state is used only when neither refresh nor load-more is active.
        if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
            setLoading(true);
        }
        RequestManager.getInstance().post(
                UrlConstants.serveJiuyeXuanxuePath,
                params, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Whichever indicator was shown at the start is the one turned off here.
                        if (isLoading()) {
                            setLoading(false);
                        } else {
                            CommonUtils.stopSwipeLoading(swipeLayout);
                        }
                        handleResponse(response, refresh);
                        // Saved only for refreshes without a city filter, so a filtered or later
                        // page never replaces the unfiltered first page shown at startup.
                        if (refresh && cityCode == 0 && !TextUtils.isEmpty(response)) {
                            // Only the unfiltered first page is stored under this key.
                            AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.serveJiuyeXuanxuePath, response);
                        }
                        // Runs after every success, as on error, with the current list, so that an
                        // empty result brings up the empty view.
                        updateEmptyView(universities, EmploymentSchoolListActivity.this);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The list keeps its previous rows; only the paging position is rolled
                        // back, so the next load-more asks for the same page again.
                        offset = previousOffset;
                        if (isLoading()) {
                            setLoading(false);
                        } else {
                            CommonUtils.stopSwipeLoading(swipeLayout);
                        }
                        updateEmptyView(universities, EmploymentSchoolListActivity.this);
                    }
                }).setTag(this);

    }

    /**
     * Parses the response and updates the list contents and visibility; refresh decides whether
     * rows are replaced or appended and whether an empty result hides the list.
     */
    private void handleResponse(String response, boolean refresh) {
        EmploymentSchoolModels emploModel = RequestManager.getInstance().fromJson(response, EmploymentSchoolModels.class);
        // A parse failure or a non-"0" errcode only shows a toast and leaves rows, visibility and
        // noMoreData as they were.
        if (emploModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(emploModel.errcode)) {
            CommonUtils.showShortToast(emploModel.errmsg);
        } else if (emploModel.res == null) {
            noMoreData = true;
            // 數據爲空
            if (refresh) {
                // 如果是下拉刷新就顯示empty的view
                emptyText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else if (emploModel.res.size() > 0) {
            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
            noMoreData = false;
            // Rows are replaced only on refresh; a load-more page is appended after the current
            // ones.
            if (refresh) {
                universities.clear();//如果是下拉刷新那么就要先将之前的集合情况
            }
            universities.addAll(emploModel.res);

            // The adapter is created on the first non-empty page, and the item click listener is
            // registered with it, so rows become clickable only once data exists.
            if (adapter == null) {
                adapter = new SchoolListAdapter();
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
                if (refresh) {
                    // Posted so the scroll to the top runs after the list has processed the data
                    // change.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPosition(0);
                        }
                    });
                }
            }
        } else {
            // An empty but non-null result hides the list on refresh. Unlike the null case,
            // noMoreData keeps its value, so a later load-more still asks for the next page.
            if (refresh) {
                emptyText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Once the end was reached, the load-more gesture is only ended, without a request.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            createContentParams(false);
        }
    }

    @Override
    public void onRefresh() {
        // Uses the current cityCode, so after a filter change the refresh loads the filtered first
        // page.
        createContentParams(true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into universities because the adapter's rows are that list in
        // order.
        startActivity(new Intent(this, SchoolDetailActivity.class).putExtra("tag", "trends").putExtra("UNI_ID_FLAG", universities.get(position).uni_id));
    }

    @Override
    public void onRetry() {
        // Without a network nothing happens, and the empty view stays until the next retry.
        if (AppUtils.isNetworkConnected()) {
            removeEmptyView();
            setLoading(true);
            createContentParams(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_button:
                // Logs an analytics event, then flips the arrow upwards; onDismiss flips it back
                // down however the popup closes.
                MobclickAgent.onEvent(getApplicationContext(), "subject_filter");

                filterButton.setCompoundDrawables(null, null, CommonUtils.getDrawableWithBounds(R.drawable.icon_array_up_gray), null);
                showAreaPopup();
                break;
        }
    }

    /**
     * Builds the popup once and reuses it, resyncing the selected row with selectedAreaIndex on
     * every later opening.
     */
    private void showAreaPopup() {
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(EmploymentSchoolListActivity.this);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(AppUtils.dpToPx(290));
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(areaItemClickListener);
            popupWindow.setOnDismissListener(this);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white));
        }

        // No index is passed on the first opening; selectedAreaIndex is set only by a popup click,
        // which needs this adapter to exist already.
        if (areaAdapter == null) {
            areaAdapter = new SingleChoiceAdapter(EmploymentSchoolListActivity.this, areaList, R.layout.simple_list_item_1);
            popupWindow.setAdapter(areaAdapter);
        } else {
            areaAdapter.setSelectedIndex(selectedAreaIndex);
            areaAdapter.notifyDataSetChanged();
        }

        popupWindow.setAnchorView(actionBars);
        popupWindow.show();
        // A ListPopupWindow's list view exists only once show() has run, so the dividers are set
        // after it.
        popupWindow.getListView().setDividerHeight(1);
        popupWindow.getListView().setDivider(new ColorDrawable(CommonUtils.getColor2(R.color.line)));

        // Rows past the sixth may lie outside the 290dp popup, so the list is scrolled to the
        // selection. The scroll is posted so it waits until the list has laid out.
        if (areaAdapter.selectedIndex > 5) {
            popupWindow.getListView().post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.getListView().smoothScrollToPosition(areaAdapter.selectedIndex);
                }
            });
        }
    }


    /**
     * Applies a chosen area: updates the button label and cityCode, then sets the swipe layout to
     * refreshing for the new filter.
     */
    private AdapterView.OnItemClickListener areaItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            areaAdapter.setSelectedIndex(position);
            popupWindow.dismiss();
            selectedAreaIndex = position;
            // The unrestricted row is shown on the button as the nationwide label rather than with
            // its own text.
            if (position == 0) {
                filterButton.setText("全国");
            } else {
                filterButton.setText(areaList.get(position).first);
            }
            // Index 0 gives code 0, which drops the city_code parameter from the next request and
            // allows caching again.
            cityCode = areaList.get(position).second;
            swipeLayout.setRefreshing(true);

        }
    };

    @Override
    public void onDismiss() {
        filterButton.setCompoundDrawables(null, null, CommonUtils.getDrawableWithBounds(R.drawable.icon_array_down_gray), null);
    }


    /**
     * Holds a row's child views so getView looks them up only when a row is first inflated.
     */
    private static class SchoolViewHolder {
        public NetImageView2 logoImage;
        private TextView nameText, degreeText, priceText, areaText, provinceText;

        public SchoolViewHolder(View view) {
            logoImage = (NetImageView2) view.findViewById(R.id.iv_logo);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            degreeText = (TextView) view.findViewById(R.id.tv_dengji);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            areaText = (TextView) view.findViewById(R.id.tv_area);
            provinceText = (TextView) view.findViewById(R.id.tv_prov);
        }
    }

    private class SchoolListAdapter extends BaseAdapter {

        /**
         * Logo size in pixels for 60dp, passed as both width and height into the logo URL.
         */
        private int itemImageSize = AppUtils.dpToPx(60);

        public SchoolListAdapter() {
        }

        @Override
        public int getCount() {
            return universities == null ? 0 : universities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag; new rows are inflated and tagged
            // once.
            SchoolViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(EmploymentSchoolListActivity.this).inflate(R.layout.item_employment_school, null);
                holder = new SchoolViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SchoolViewHolder) convertView.getTag();
            }

            EmploymentSchoolModels.University university = universities.get(position);

            // Every field is set on each bind, so a recycled row never keeps values from its
            // previous school.
            holder.logoImage.setImageUrl(String.format(UrlConstants.schoolLogoUrl, university.uni_id, itemImageSize, itemImageSize));

            holder.nameText.setText(university.uni_name);
            holder.provinceText.setText(university.prov_name);
            holder.degreeText.setText(university.jiuyedengji);
            holder.priceText.setText(CommonUtils.formatPriceCents(university.yuexin5year));
            holder.areaText.setText(university.zuiduochengshi);
            return convertView;
        }
    }
}
