/*
 * Shows a paged list of live Q&A sessions with pull-to-refresh and load-more, and opens the
 * question screen for a tapped entry. On start it renders the cached first page at once if there
 * is one, then refreshes from the network; with no cache it shows the full loading state, and with
 * no network an empty view whose retry reloads. Each request posts an offset (breakCount) and a
 * page size, and renderList parses the reply into the shared liveList that the adapter reads.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.LiveListModel;
import com.jalsaza.universitypie.model.interfaceModel.LiveListResponseModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.ViewLiveItem;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveListActivity extends BaseLoadActivity implements
		OnClickListener, OnItemClickListener, EmptyView.EmptyViewListener,
		OnRefreshListener, OnLoadMoreListener {
	/**
	 * Offset sent to the server; reset to 0 on refresh, advanced by pageSize on load-more and
	 * rolled back when that request fails.
	 */
	private int breakCount;
	private RequestManager networkClient;
	private List<LiveListModel> liveList;
	private ListView listView;
	private LiveListAdapter adapter;
	private SwipeToLoadLayout swipeLayout;
	/**
	 * Set when a response holds no items; blocks further load-more until a non-empty response
	 * clears it.
	 */
	private boolean noMoreData;

	@Override
	protected void initData() {
		setImmersive(true);

	}

	@Override
	public int setContentView() {
		return R.layout.activity_livelist;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("直播答疑列表");
		View backImage = actionBars.getLeftImage();
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.swipe_target);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.load_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		networkClient = RequestManager.getInstance();
		liveList = new ArrayList<LiveListModel>();
		String cache = AppDatabaseHelper.getInstance().getInterfaceCache(
				UrlConstants.liveListPath);

		if (!TextUtils.isEmpty(cache)) {
			// The cache is shown without the loading overlay, so the follow-up refresh ends by
			// stopping the swipe indicator in hideLoading.
			renderList(true, cache);
			loadLives(true);
		} else if (AppUtils.isNetworkConnected()) {
			setLoading(true);
			loadLives(true);
		} else {
			updateEmptyView(null, this);
		}

	}

	/**
	 * An empty result only sets noMoreData and keeps the existing list, even on refresh. The
	 * adapter is created on the first non-empty result and holds this same liveList, so later
	 * changes only need notifyDataSetChanged.
	 */
	private void renderList(boolean isRefresh, String response) {
		LiveListResponseModel responseModel = networkClient.fromJson(
				response, LiveListResponseModel.class);
		if (responseModel == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
		} else {
			if (AppUtils.isEmpty(responseModel.res)) {
				noMoreData = true;
			} else {
				noMoreData = false;
				if (isRefresh) {
					liveList.clear();
				}
				liveList.addAll(responseModel.res);
				if (adapter == null) {
					adapter = new LiveListAdapter(this, liveList);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 创建请求参数
	 */
	protected void loadLives(final boolean isRefresh) {
		if (isRefresh) {
			breakCount = 0;
		} else {
			// With a page size of N, a refresh sends 0 and the following load-mores send N, 2N and
			// so on.
			breakCount += UrlConstants.pageSize;
		}
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("break_count", "" + breakCount);
		params.put("pagesize", "" + UrlConstants.pageSize);
		networkClient.post(UrlConstants.liveListPath, params,
				new ResponseCallback<String>() {
					@Override
					public void onSuccess(String response) {
						hideLoading();
						renderList(isRefresh, response);

						// Only refresh responses are cached, so the cache holds the first page,
						// which is what initView renders before the network replies.
						if (!TextUtils.isEmpty(response) && isRefresh) {
							AppDatabaseHelper.getInstance().saveInterfaceCache(
									UrlConstants.liveListPath, response);
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Undoes the advance so the next load-more asks for the same page again.
						if (!isRefresh) {
							breakCount -= UrlConstants.pageSize;
						}
						hideLoading();
						showDefaultError();
					}
				}).setTag(this);
	}

	/**
	 * If the full-screen loader is showing, only it is hidden; otherwise the swipe layout's
	 * refresh or load-more indicator is stopped.
	 */
	private void hideLoading() {
		if (isLoading()) {
			setLoading(false);
		} else {
			CommonUtils.stopSwipeLoading(swipeLayout);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkConnected()) {
			loadLives(true);
		} else {
			swipeLayout.setRefreshing(false);
		}

	}

	@Override
	public void onLoadMore() {
		// Offline or past the last page, the load-more indicator is stopped at once instead of
		// sending a request.
		if (AppUtils.isNetworkConnected() && !noMoreData) {
			loadLives(false);
		} else {
			swipeLayout.setLoadingMore(false);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// Ignores positions beyond the loaded items.
		if (liveList != null && pos < liveList.size()) {
			LiveListModel model = liveList.get(pos);
			Intent intent = new Intent(this, HandleQuestionActivity.class);
			// The question screen gets an empty title and "zero" for both reply ids.
			intent.putExtra("post_id", model.post_id);
			intent.putExtra("post_title", "");
			intent.putExtra("intentReplyId", "zero");
			intent.putExtra("intentReplyReplyId", "zero");
			startActivity(intent);
		}

	}

	@Override
	public void onRetry() {
		// While offline, retry does nothing and the empty view stays.
		if (AppUtils.isNetworkConnected()) {
			removeEmptyView();
			setLoading(true);
			loadLives(true);
		}

	}

	/**
	 * Reads the activity's liveList itself, so it sees every change renderList makes.
	 */
	static class LiveListAdapter extends BaseAdapter {
		private List<LiveListModel> items;
		private Context context;

		public LiveListAdapter(Context context, List<LiveListModel> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse ViewLiveItem views, with the holder stored as the view's tag; a null item
			// leaves the recycled row showing its previous content.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				ViewLiveItem itemView = new ViewLiveItem(context);
				holder.itemView = itemView;
				convertView = itemView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LiveListModel item = items.get(position);
			if (item != null) {
				holder.itemView.setLiveData(1, item);
			}
			return convertView;
		}

		class ViewHolder {
			ViewLiveItem itemView;
		}
	}
}
