/*
 * Shows one month's gold records in a paged list with pull-to-refresh and load-more. createView
 * wires the swipe layout to this page, and loadData then creates the list and adapter. Every fetch
 * goes through loadData(boolean), which asks the server when online and falls back to the per-URL
 * database cache when offline. showRecords parses the JSON and either replaces or extends the
 * shared records list, so createView must run before loadData.
 */
package com.jalsaza.universitypie.page;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.GoldDataActivity;
import com.jalsaza.universitypie.adapter.GoldRecordAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.GoldRecordResponseModel;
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
import java.util.List;

public class GoldRecordFragment extends BaseView implements OnRefreshListener,
		OnLoadMoreListener {

	private SwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private LinearLayout noDataLayout;
	/**
	 * Month label passed in by the activity; the 年 and 月 characters are removed from it before it
	 * goes into the request URL.
	 */
	private String yearMonth;
	private GoldRecordAdapter adapter;
	private List<GoldRecordResponseModel.ResBean> records;
	/**
	 * Set when a load-more page comes back empty; a refresh clears it.
	 */
	private boolean noMoreData;
	/**
	 * Start index of the last requested page, stepped by 30.
	 */
	private int offset;

	public GoldRecordFragment(GoldDataActivity activity, String yearMonth) {
		super(activity);
		this.yearMonth = yearMonth;
	}

	@Override
	public void createView() {
		view = View.inflate(context, R.layout.page_gold_data, null);
		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		noDataLayout = (LinearLayout) view.findViewById(R.id.llNoData);


		recyclerView.setLayoutManager(new MyLinearLayoutManager(context));

		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
	}

	@Override
	public void loadData() {
		records = new ArrayList<>();
		adapter = new GoldRecordAdapter(context, records);
		recyclerView.setAdapter(adapter);

		loadData(true);
	}

	@Override
	public void onRefresh() {
		loadData(true);
	}

	@Override
	public void onLoadMore() {
		// Once the end is reached no request is sent; the spinner is just stopped.
		if (noMoreData) {
			swipeLayout.setLoadingMore(false);
		} else {
			loadData(false);
		}
	}

	private void loadData(final boolean refresh) {
		// A refresh restarts at 0 and load-more moves on by 30, so pages go 0, 30, 60.
		offset = refresh ? 0 : offset + 30;

		String userId = AppPrefs.getUserInfo().user_id;
		// With no user id the token is left empty instead of being looked up.
		String token = !TextUtils.isEmpty(userId) ? AppUtils.getUserToken(userId) : "";

		String time = yearMonth.replace("年","").replace("月","");

		final String url = String.format(UrlConstants.goldRecordUrl, userId, token, time,
				offset, UrlConstants.pageSize);
		if (AppUtils.isNetworkConnected()) {
			RequestManager.getInstance().get(url, new ResponseCallback2() {
				@Override
				public void onSuccess(String response) {
					swipeLayout.setLoadingMore(false);
					swipeLayout.setRefreshing(false);
					showRecords(response, refresh);
					// The response is cached under the full URL, offset included, so each page has
					// its own entry for offline use.
					AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
				}

				@Override
				public void onError(VolleyError error) {
					swipeLayout.setLoadingMore(false);
					swipeLayout.setRefreshing(false);
					// Rolls back the step taken at the top so a later load-more asks for the same
					// page again, e.g. 60 back to 30.
					if (!refresh) {
						offset -= 30;
					}
				}
			});
		} else {
			swipeLayout.setLoadingMore(false);
			swipeLayout.setRefreshing(false);
			loadFromCache(url, refresh);
		}
	}

	private void loadFromCache(String url, boolean refresh) {
		String cacheContent = AppDatabaseHelper.getInstance().getInterfaceCache(url);
		if (!TextUtils.isEmpty(cacheContent)) {
			showRecords(cacheContent, refresh);
		} else if (!refresh) {
			offset -= 30;
		}
	}

	private void showRecords(String json, boolean refresh) {
		GoldRecordResponseModel model = RequestManager.getInstance().fromJson(json,
				GoldRecordResponseModel.class);

		if (model == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
		} else {
			// A refresh empties the list and shows the no-data layout only when the first page has
			// no records.
			if (refresh) {
				records.clear();
				noMoreData = false;

				if (AppUtils.isEmpty(model.res)) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
			}

			if (!AppUtils.isEmpty(model.res)) {
				records.addAll(model.res);
			} else {
				// An empty refresh page leaves noMoreData false, so load-more is still tried
				// afterwards.
				if (!refresh) {
					noMoreData = true;
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

}
