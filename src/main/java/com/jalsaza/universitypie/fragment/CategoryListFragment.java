/*
 * Shows a paged list of child categories for the category whose id arrives in the arguments under
 * "cid", in pages of 30. When online it fetches each page from the network, and when offline it
 * falls back to the cached response for that page's URL. createContentView builds the view once;
 * initialize reads the arguments and user info, finds the views, installs the adapter and starts
 * the first request. requestData works out the offset and URL, then either loads the cache or
 * sends a request; a successful reply is saved under its URL and parsed by showData, which
 * replaces or appends items and sets the title. Tapping a row opens a SecondCategoryFragment for
 * that child, while pull-to-refresh and load-more both go back through requestData.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.FmFindFirstResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.FmFindFirstResponseModel.ResBean.ChildBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.FragmentUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Set in initialize from the activity; requestData casts it to BaseLoadActivity to toggle the
     * loading indicator, so the host must be that type or the cast throws.
     */
    private Context context;
    /**
     * Backing list read directly by CategoryAdapter; created in setupAdapter, cleared by a refresh
     * and extended by load-more.
     */
    private List<ChildBean> items;

    private CategoryAdapter adapter;
    private ListView listView;
    private ActionBars actionBar;
    private SwipeToLoadLayout swipeLayout;
    // 用于进入二级目录
    private FragmentManager fragmentManager2;
    // 二级目录的fragment
    private SecondCategoryFragment detailFragment;

    /**
     * Stays null when there are no arguments and is still formatted into the request URL.
     */
    private String categoryId;

    /**
     * Read once in initialize; its user_id and the derived token go into every page URL.
     */
    private UserInfoModelNew userInfo;
    // 分页offset
    private int pageOffset;

    // 是否已没有更多数据
    private boolean noMoreData;

    @Override
    public View createContentView() {
        // The root view is built and initialized only once, so a recreated fragment keeps its list
        // and sends no second initial request; the reused view is detached from its old parent
        // because a view can have only one parent.
        if (rootView == null) {
            rootView = View.inflate(activity, R.layout.view_fm_find_first, null);
            initialize(activity);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Setup runs from createContentView through initialize instead.
     */
    @Override
    public void initView() {
    }

    // 二级目录根据用户选择的一级列表项去加载数据
    private void initialize(Context context) {
        this.context = context;

        // 根据categoryId去加载二级列表
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("cid");
        }
        userInfo = AppPrefs.getUserInfo();
        // findViews must run first, because setupAdapter uses listView and its first requestData
        // call uses swipeLayout.
        findViews();
        setupAdapter();
        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    // 加载网络数据，加载本地缓存
    private void setupAdapter() {
        items = new ArrayList<ChildBean>();
        // The activity's support manager is used, so the second-level fragment goes into the
        // activity's frame_content container.
        fragmentManager2 = getActivity().getSupportFragmentManager();
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        // First load: refresh mode gives offset 0, and isInit shows the activity loading indicator
        // when online.
        requestData(true, true);
    }

    /**
     * Looks up the cache by the exact page URL; nothing happens on a missing or empty entry, and a
     * parse exception is swallowed, leaving the list unchanged.
     */
    private void loadCachedData(String url, boolean isRefresh) {
        String json = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(json)) {
            try {
                showData(json, isRefresh);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestData(final boolean isRefresh, final boolean isInit) {
        // A refresh resets the offset to 0, and load more adds one page of 30. Two load-mores
        // after a refresh request offset 60. onError restores the previous offset, so the failed
        // page is requested next time.
        final int previousOffset = pageOffset;
        pageOffset = isRefresh ? 0 : pageOffset + 30;
        // The same string is the cache key, so cached pages are kept per user, category and
        // offset.
        final String url = String.format(UrlConstants.fmCategoryOneUrl,
                userInfo.user_id,
                AppUtils.getUserToken(userInfo.user_id),
                categoryId,
                pageOffset,
                30);
        // Offline, both spinners stop; with no cached copy of this page the offset goes back, so
        // the next load-more asks for the same page again.
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoadingMore(false);
            if (TextUtils.isEmpty(AppDatabaseHelper.getInstance().getInterfaceCache(url))) {
                pageOffset = previousOffset;
            }
            loadCachedData(url, isRefresh);
        } else {
            // Only the initial load uses the activity indicator; refresh and load-more rely on the
            // swipe layout's spinners.
            if (isInit) {
                ((BaseLoadActivity) context).setLoading(true);
            }
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String json) {
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    ((BaseLoadActivity) context).setLoading(false);
                    // Empty replies are not cached but are still passed to showData inside the
                    // try.
                    if (!TextUtils.isEmpty(json)) {
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, json);
                    }
                    try {
                        showData(json, isRefresh);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setLoadingMore(false);
                    ((BaseLoadActivity) context).setLoading(false);
                    pageOffset = previousOffset;
                }
            });
        }
    }

    /**
     * A refresh clears the list even when the reply has no children, so an empty refresh empties
     * it, and noMoreData resets only when children arrive. In load-more mode an empty child list
     * sets noMoreData. Example: a refresh gives 30 rows, a load-more gives 60, and an empty third
     * page sets noMoreData with the offset left at 60.
     */
    private void showData(String json, boolean isRefresh) {
        FmFindFirstResponseModel model = RequestManager.getInstance().fromJson(json, FmFindFirstResponseModel.class);
        if (model != null) {
            FmFindFirstResponseModel.ResBean mRes = model.res;
            if (mRes != null) {
                // The title is set on every parse, cached or fresh.
                actionBar.setTitle(mRes.title);
                if (isRefresh) {
                    items.clear();
                    if (!AppUtils.isEmpty(mRes.child)) {
                        noMoreData = false;
                        items.addAll(mRes.child);
                    }
                } else {
                    if (!AppUtils.isEmpty(mRes.child)) {
                        items.addAll(mRes.child);
                    }
                    if (AppUtils.isEmpty(mRes.child)) {
                        noMoreData = true;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void findViews() {
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        listView = (ListView) rootView.findViewById(R.id.mListView);
        actionBar = (ActionBars) rootView.findViewById(R.id.actionbar);
        // This fragment receives the back button's clicks, which onClick handles as
        // R.id.left_button.
        actionBar.setLeftBack(this);
        actionBar.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against items because the list can change between layout and
        // click.
        if (!AppUtils.isEmpty(items) && (position >= 0 && position <= items.size() - 1)) {
            ChildBean model = items.get(position);
            if (model != null) {
                detailFragment = new SecondCategoryFragment();
                Bundle mBundle = new Bundle();
                mBundle.putString("id", model.id);
                detailFragment.setArguments(mBundle);
                FragmentUtils.addFragment(fragmentManager2, R.id.frame_content, detailFragment, true, true);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                handleBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        requestData(true, false);
    }

    @Override
    public void onLoadMore() {
        // While noMoreData is set, the spinner just stops and no request is sent, until a refresh
        // returns children.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            requestData(false, false);
        }
    }

    /**
     * Reads the fragment's items field directly, so notifyDataSetChanged in showData is all it
     * needs to redraw.
     */
    class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the ChildBean; onItemClick reads items
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows store their child views in a ViewHolder tag, and recycled rows reuse it, so
            // findViewById runs only once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_fm_find_first, null);
                holder.picView = (NetImageView) convertView.findViewById(R.id.fmPic);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.descView = (TextView) convertView.findViewById(R.id.tvDesc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The default image is set on every bind, before the row's picture URL is assigned.
            holder.picView.setDefaultImageResId(R.drawable.empty_photo);
            if (!AppUtils.isEmpty(items)) {
                ChildBean model = items.get(position);
                if (model != null) {
                    holder.picView.setImageUrl(model.pic);
                    holder.titleView.setText(model.title);
                    holder.descView.setText(model.desc);
                }
            }
            return convertView;
        }

        class ViewHolder {
            NetImageView picView;
            TextView titleView;
            TextView descView;
        }
    }
}
