/*
 * Shows one FM category: a header with the category's description, picture and title, above a
 * paged list of its items that opens the detail screen on tap. requestList builds the URL for a
 * 30-item page at the current offset. It fetches that page when online and caches the raw response
 * by URL, or replays the cache when offline; handleResponse then merges the page into contents and
 * sets noMoreData. Pull-to-refresh restarts from offset 0, load-more advances by 30 until an empty
 * page arrives, and failed or uncached pages roll the offset back.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.FMDetailActivity;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.FmFindTwoResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class SecondCategoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnRefreshListener, OnLoadMoreListener {
    private UserInfoModelNew userInfo;
    private TextView headerText;
    private NetImageView headerImage;
    /**
     * Holds the activity passed to init; it is cast to BaseLoadActivity to toggle the loading
     * indicator, so the host must be one.
     */
    private Context context;
    private View headerView;
    private String categoryId;
    private ActionBars actionBar;
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * Rows shown below the header, grown by load-more and cleared on refresh.
     */
    private List<FmFindTwoResponseModel.ResBean.ContentBean> contents;

    /**
     * Start index of the last requested page, moving in steps of 30, e.g. 0, 30, 60.
     */
    private int offset;
    /**
     * Set once a page comes back empty; load-more then stops without a request until a refresh
     * brings content again.
     */
    private boolean noMoreData;

    @Override
    public View createContentView() {
        // Unlike FMHomeFragment, this inflates a fresh view on every call.
        rootView = View.inflate(activity, R.layout.view_fm_find_second, null);
        init(activity);
        return rootView;
    }

    @Override
    public void initView() {

    }

    private void init(Context context) {
        this.context = context;
        this.userInfo = AppPrefs.getUserInfo();
        // The category id must be read before setupAdapter issues the first request, and the views
        // must be found before the adapter is attached.
        readArguments();
        findViews();
        setupAdapter();
        bindListeners();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("id");
        }
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    /**
     * 设置数据适配器
     */
    private void setupAdapter() {
        contents = new ArrayList<>();
        // The header is added before setAdapter, which ListView requires on older platform
        // versions, and it shifts every row's position by one (see onItemClick).
        headerView = View.inflate(getContext(), R.layout.view_header_fm_find_second, null);
        headerText = (TextView) headerView.findViewById(R.id.tvCDeac);
        headerImage = (NetImageView) headerView.findViewById(R.id.ivTopPic);
        listView.addHeaderView(headerView);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        // The first load resets the list and shows the activity's loading indicator.
        requestList(true, true);
    }

    private void loadCachedData(String url, boolean isReset) {
        // The cache is keyed by the full request URL, so it finds only a page fetched earlier with
        // identical parameters, offset included.
        String response = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(response)) {
            try {
                handleResponse(response, isReset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestList(final boolean isReset, boolean showProgress) {
        // Kept so the offset can be rolled back when the page cannot be shown.
        final int lastOffset = offset;
        // A reset goes to 0; otherwise the offset moves to the next page, e.g. 30 becomes 60.
        offset = isReset ? 0 : (offset + 30);
        final String url = String.format(UrlConstants.fmCategoryTwoUrl, userInfo.user_id,
                AppUtils.getUserToken(userInfo.user_id),
                categoryId, offset, 30);
        // Offline, both spinners stop at once and only the cache is tried.
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadingMore(false);
            // With no cache for this page the offset goes back, e.g. from 60 to 30, so the next
            // load-more asks for 60 again; loadCachedData then finds nothing and changes nothing.
            if (TextUtils.isEmpty(AppDatabaseHelper.getInstance().getInterfaceCache(url))) {
                offset = lastOffset;
            }
            loadCachedData(url, isReset);
        } else {
            // Only the first load passes true; refresh and load-more rely on the swipe layout's
            // own indicators.
            if (showProgress) {
                ((BaseLoadActivity) context).setLoading(true);
            }
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    // Every outcome clears both swipe indicators and the activity's loading state.
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    ((BaseLoadActivity) context).setLoading(false);
                    if (!TextUtils.isEmpty(response)) {
                        // Empty bodies are never cached, so they cannot overwrite an earlier good
                        // copy.
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    }
                    try {
                        // Processing errors are caught here so a bad body does not escape the
                        // callback.
                        handleResponse(response, isReset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // The offset of the rows shown comes back, so the next load-more asks for the
                    // page after them.
                    offset = lastOffset;
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    ((BaseLoadActivity) context).setLoading(false);
                }
            });
        }
    }

    /**
     * A null parse result or a missing res leaves both the list and the header unchanged.
     */
    private void handleResponse(String response, boolean isReset) {
        FmFindTwoResponseModel data = RequestManager.getInstance().fromJson(response,
                FmFindTwoResponseModel.class);
        if (data != null) {
            FmFindTwoResponseModel.ResBean bean = data.res;
            if (bean != null) {
                // A reset replaces the list; noMoreData is cleared only when the reset brings
                // content.
                if (isReset) {
                    contents.clear();
                    if (!AppUtils.isEmpty(bean.content)) {
                        noMoreData = false;
                        contents.addAll(bean.content);
                    }
                } else {
                    if (!AppUtils.isEmpty(bean.content)) {
                        contents.addAll(bean.content);
                    }
                }
                // Any empty page, reset or not, sets noMoreData, so a refresh that returns nothing
                // shows an empty list with load-more disabled.
                if (AppUtils.isEmpty(bean.content)) {
                    noMoreData = true;
                }
                // The header and title come from the first category entry; without one, the
                // placeholder title set in findViews stays.
                if (!AppUtils.isEmpty(bean.category) && bean.category.get(0) != null) {
                    headerText.setText(bean.category.get(0).desc);
                    headerImage.setDefaultImageResId(R.drawable.empty_photo);
                    headerImage.setImageUrl(bean.category.get(0).pic);
                    actionBar.setTitle(bean.category.get(0).title);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void findViews() {
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        listView = (ListView) rootView.findViewById(R.id.mListView);
        actionBar = (ActionBars) rootView.findViewById(R.id.actionbar);
        actionBar.setTitle("二级分类标题");
        // This fragment is the back control's click listener, and onClick handles it by view id.
        actionBar.setLeftBack(this);
        actionBar.setMyBackground(Color.WHITE);
    }

    /**
     * 用于点击列表跳转到详情页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so the first row arrives as 1; e.g. position 1 maps to index
        // 0, and a header tap gives -1, which the range check rejects.
        position = position - 1;
        if (!AppUtils.isEmpty(contents) && (position >= 0) && (position <= contents.size() - 1)) {
            FmFindTwoResponseModel.ResBean.ContentBean bean = contents.get(position);
            if (bean != null) {
                startActivity(new Intent(getActivity(), FMDetailActivity.class).putExtra("fm_id", bean.id).putExtra("isFromOtherPager", true));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                handleBackPressed();
                break;
        }
    }

    /**
     * 静默刷新数据
     */
    @Override
    public void onRefresh() {
        requestList(true, false);
    }

    @Override
    public void onLoadMore() {
        // After an empty page no request is made; the load-more spinner is just stopped.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            requestList(false, false);
        }
    }

    class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts only data rows; ListView accounts for the header itself.
            return contents == null ? 0 : contents.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row bean; onItemClick reads contents
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_fm_find_second, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards against an empty list; position stays within contents because getCount bounds
            // it.
            if (!AppUtils.isEmpty(contents)) {
                FmFindTwoResponseModel.ResBean.ContentBean bean = contents.get(position);
                if (bean != null) {
                    holder.titleView.setText(bean.title);
                }
            }
            return convertView;
        }

        /**
         * Caches the title view of one row.
         */
        class ViewHolder {
            TextView titleView;
        }
    }
}
