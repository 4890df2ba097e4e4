/*
 * Shows a paged list of teachers that can be filtered by subject, fetched by POST, with
 * pull-to-refresh and load-more from a SwipeToLoadLayout, and a cached first page as the offline
 * fallback. loadTeachers builds each request from offset and subjectId. Every server or cached
 * payload goes through handleTeacherResponse, which fills teacherList, swaps the list and the
 * no-data view, and rebuilds subjectList for the filter popup. A popup choice writes subjectId and
 * starts a refresh, so the next request carries the filter. Each request runs either the
 * full-screen loader or the swipe indicator, and its callbacks stop whichever one is running.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.SingleChoiceAdapter;
import com.jalsaza.universitypie.adapter.TeacherAdapter;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListResponseModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherListActivity extends BaseLoadActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, EmptyView.EmptyViewListener
        , OnRefreshListener, OnLoadMoreListener
{

    private ListView listView;
    private TextView noDataView;
    private TeacherAdapter adapter;
    private ArrayList<TeacherListModel> teacherList;
    /**
     * Set only when a successful response has a null res, and cleared by any non-empty page;
     * onLoadMore checks it to skip requests. An empty list leaves it unchanged.
     */
    private boolean noMoreData;
    private TextView subjectButton;
    /**
     * Paging cursor sent as break_count. It is 0 for a refresh and moves forward by pageSize for
     * each load-more.
     */
    private int offset;
    private ListPopupWindow subjectPopup;
    /**
     * Filter choices shown in the popup as (name, subject id) pairs. Once a response has been
     * handled, index 0 is always the unrestricted entry with id -1.
     */
    private List<Pair<String, Integer>> subjectList = new ArrayList<>();
    /**
     * Popup index of the chosen subject, restored into the adapter each time the popup reopens.
     */
    private int selectedSubjectPosition;
    private SingleChoiceAdapter subjectAdapter;
    /**
     * -1 means no subject filter, so loadTeachers leaves out the subject parameter.
     */
    private int subjectId = -1;
    private SwipeToLoadLayout swipeToLoadLayout;


    /**
     * Applies a popup choice: marks it in the adapter, closes the popup, updates the button label
     * and subjectId, then puts the swipe layout into its refreshing state so the list reloads for
     * the new filter.
     */
    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            subjectAdapter.setSelectedIndex(position);
            subjectPopup.dismiss();
            selectedSubjectPosition = position;
            // Index 0 is the unrestricted entry, so the button goes back to its default label
            // instead of showing that entry's name.
            if (position == 0) {
                subjectButton.setText("科目");
            } else {
                subjectButton.setText(subjectList.get(position).first);
            }
            subjectId = subjectList.get(position).second;
            swipeToLoadLayout.setRefreshing(true);
        }
    };

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_teachers;
    }

    /**
     * Sets up the action-bar subject button and the swipe layout, then chooses the first load. A
     * cached first page is shown at once and still refreshed from the network. With no cache but a
     * connection, the full-screen loader runs. With neither, the empty view appears with this
     * activity as its retry listener.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("专家列表");
        actionBars.setLeftBackImage(this);
        // The action bar's right button becomes the subject filter trigger; onClick matches it by
        // R.id.right_button.
        subjectButton = actionBars.getRightButton();
        subjectButton.setText("科目");
        subjectButton.setTextColor(getResources().getColor(R.color.text_green));
        subjectButton.setCompoundDrawables(null, null, CommonUtils.getDrawableWithBounds(R.drawable.icon_array_down_green), null);
        subjectButton.setCompoundDrawablePadding(AppUtils.dpToPx(5.0F));
        subjectButton.setPadding(AppUtils.dpToPx(10.0F), 0, AppUtils.dpToPx(10.0F), 0);
        subjectButton.setOnClickListener(this);
        subjectButton.setTextSize(12);
        subjectButton.setVisibility(View.VISIBLE);

        noDataView = (TextView) findViewById(R.id.tv_no_data);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeToLoadLayout .setOnRefreshListener(this);
        swipeToLoadLayout .setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.swipe_target);

        teacherList = new ArrayList<>();
        // offset is still 0 here, so this key is built for the first page.
        String teacherJson = AppDatabaseHelper.getInstance().getInterfaceCache(String.format(UrlConstants.teacherListPath, offset, UrlConstants.pageSize));
        if (!TextUtils.isEmpty(teacherJson)) {
            handleTeacherResponse(teacherJson, true);
            loadTeachers(true);
        }else if(AppUtils.isNetworkConnected()){
            setLoading(true);
            loadTeachers(true);
        } else{
            updateEmptyView(null, this);
        }
    }

    /**
     * Requests one page. A refresh restarts at offset 0; otherwise offset first moves forward one
     * page. Example with pageSize 20: offsets go 0, 20, 40. If the load at 40 fails or there is no
     * connection, offset is rolled back to 20, so the next load-more asks for 40 again.
     */
    protected void loadTeachers(final boolean refresh) {
        offset = refresh ? 0 : (offset += UrlConstants.pageSize);
        Map<String, String> map = new android.support.v4.util.ArrayMap<>();
        map.put("break_count", "" + offset);
        map.put("pagesize", "" + UrlConstants.pageSize);
        if (subjectId != -1) {
            map.put("subject", "" + subjectId);
        }
        // When offline, a refresh falls back to the cached payload and a load-more just undoes the
        // offset advance. Either way the swipe indicator is stopped here, because no callback will
        // run.
        if(!AppUtils.isNetworkConnected()){
            if (refresh) {
                loadCachedTeachers(UrlConstants.teacherListPath, refresh);
            } else {
                offset -= UrlConstants.pageSize;
            }
            CommonUtils.stopSwipeLoading(swipeToLoadLayout);
        } else{
            // The full-screen loader is used only when no swipe gesture started the request, so
            // one request never runs two indicators.
            if(!swipeToLoadLayout.isRefreshing() && !swipeToLoadLayout.isLoadingMore()){
                setLoading(true);
            }
            RequestManager.getInstance().post(UrlConstants.teacherListPath, map, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    // Stops whichever indicator was started above.
                    if(isLoading()){
                        setLoading(false);
                    } else{
                        CommonUtils.stopSwipeLoading(swipeToLoadLayout);
                    }
                    handleTeacherResponse(json, refresh);
                    // Only refresh results are saved, so the cache under this path holds a first
                    // page, the one loadCachedTeachers reads back.
                    if (!TextUtils.isEmpty(json) && refresh) {
                        AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.teacherListPath, json);
                    }
                    updateEmptyView(teacherList, TeacherListActivity.this);
                }

                @Override
                public void onError(VolleyError error) {
                    // Undoes the advance made for this load-more so a retry asks for the same
                    // page.
                    if (!refresh)
                        offset -= UrlConstants.pageSize;
                    if(isLoading()){
                        setLoading(false);
                    } else{
                        CommonUtils.stopSwipeLoading(swipeToLoadLayout);
                    }
                    updateEmptyView(teacherList, TeacherListActivity.this);
                }
            }).setTag(this);
        }
    }

    private void loadCachedTeachers(String path, boolean refresh) {
        String cachedJson = AppDatabaseHelper.getInstance().getInterfaceCache(path);
        if (!TextUtils.isEmpty(cachedJson)) {
            handleTeacherResponse(cachedJson, refresh);
        }
    }

    /**
     * Parses a teacher-list payload and applies it. A null parse or an errcode other than "0"
     * shows a toast and changes nothing. On success, a non-empty list replaces teacherList on
     * refresh or extends it on load-more. An empty list on refresh shows the no-data view, and a
     * null res marks the end of the data.
     */
    private void handleTeacherResponse(String json, boolean refresh) {
        TeacherListResponseModel responseModel = RequestManager.getInstance().fromJson(json, TeacherListResponseModel.class);
        if (responseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(responseModel.errcode)) {
            CommonUtils.showShortToast(responseModel.errmsg);
        } else {
            if (responseModel.res != null) {
                if (responseModel.res.list != null && responseModel.res.list.size() > 0) {
                    if(listView.getVisibility() != View.VISIBLE){
                        listView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }

                    noMoreData = false;
                    if (refresh)
                        teacherList.clear();
                    teacherList.addAll(responseModel.res.list);
                    // The adapter is created on the first non-empty page and reused after that,
                    // because it wraps teacherList itself.
                    if (adapter == null) {
                        adapter = new TeacherAdapter(TeacherListActivity.this, teacherList);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(this);
                    } else {
                        adapter.notifyDataSetChanged();
                        if(refresh){
                            // Posted so the scroll runs after the list has laid out the replaced
                            // data.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollToPosition(0);
                                }
                            });
                        }
                    }
                }else{
                    if(refresh){
                        noDataView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
                // Rebuilt on every successful response with the unrestricted entry first.
                // selectedSubjectPosition is kept as an index, so it points at whatever subject
                // now sits at that index.
                subjectList.clear();
                subjectList.add(new Pair("不限", -1));
                if (responseModel.res.filter_subject != null) {
                    for (TeacherListResponseModel.FilterSubject o : responseModel.res.filter_subject) {
                        subjectList.add(new Pair(o.subjectname, o.subjectid));
                    }
                }
                if (subjectAdapter != null) {
                    subjectAdapter.notifyDataSetChanged();
                }

            } else {
                noMoreData = true;
                if(refresh){
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoadMore()
    {
        if(noMoreData){
            swipeToLoadLayout.setLoadingMore(false);
        }else{
            loadTeachers(false);
        }
    }

    @Override
    public void onRefresh()
    {
        loadTeachers(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes teacherList directly, the same list the adapter shows.
        startActivity(new Intent(this, TeacherCenterActivity2.class).putExtra("user_id", teacherList.get(position).user_id));
    }

    /**
     * Retries only when connected; otherwise the empty view stays as it is.
     */
    @Override
    public void onRetry() {
        if(AppUtils.isNetworkConnected()){
            removeEmptyView();
            setLoading(true);
            loadTeachers(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                MobclickAgent.onEvent(getApplicationContext(), "subject_filter");
                // The arrow points up while the popup is open; onDismiss turns it back down.
                subjectButton.setCompoundDrawables(null, null, CommonUtils.getDrawableWithBounds(R.drawable.icon_array_up_green), null);
                showSubjectPopup();
                break;
            case R.id.left_image:
                onBackPressed();
                break;

        }
    }

    /**
     * Creates the popup once and its adapter on the first show. After that, reopening just
     * reselects selectedSubjectPosition and refreshes the adapter from subjectList.
     */
    private void showSubjectPopup() {
        if (subjectPopup == null) {
            subjectPopup = new ListPopupWindow(this);
            subjectPopup.setWidth(ListView.LayoutParams.MATCH_PARENT);
            subjectPopup.setHeight(AppUtils.dpToPx(290.0F));
            subjectPopup.setModal(true);
            subjectPopup.setOnItemClickListener(popupItemClickListener);
            subjectPopup.setOnDismissListener(this);
            subjectPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white));
        }
        if (subjectAdapter == null) {
            subjectAdapter = new SingleChoiceAdapter(this, subjectList, R.layout.simple_list_item_1);
            subjectPopup.setAdapter(subjectAdapter);
        } else {
            subjectAdapter.setSelectedIndex(selectedSubjectPosition);
            subjectAdapter.notifyDataSetChanged();
        }
        subjectPopup.setAnchorView(actionBars);
        subjectPopup.show();
        // The divider is set after show() because the popup's ListView exists only once the popup
        // is shown.
        subjectPopup.getListView().setDividerHeight(1);
        subjectPopup.getListView().setDivider(new ColorDrawable(CommonUtils.getColor2(R.color.line)));
        // For a selection past index 5, the list scrolls to it after layout so the checked entry
        // comes into view in the 290dp popup.
        if (subjectAdapter.selectedIndex > 5) {
            subjectPopup.getListView().post(new Runnable() {
                @Override
                public void run() {
                    subjectPopup.getListView().smoothScrollToPosition(subjectAdapter.selectedIndex);
                }
            });
        }
    }

    @Override
    public void onDismiss() {
        subjectButton.setCompoundDrawables(null, null, CommonUtils.getDrawableWithBounds(R.drawable.icon_array_down_green), null);
    }
}
