/*
 * Lists course videos in a RecyclerView, fetched in pages of 30 through an offset that loadVideos
 * advances or resets. The first page is stored in the interface cache on success and read back
 * when a reset request fails, so the list can still fill offline. handleResponse merges each page
 * into videos and creates the adapter once data arrives. Refresh and load-more are skipped without
 * a network connection. onRetry and the dialog callback offer a top-up page when the user's
 * balance is too low.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.VideoChannelAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.VideoCenterModel;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ListDividerDecoration;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

public class VideoChannelActivity extends BaseLoadActivity implements View.OnClickListener,
		LoadingDialog.ConfirmDialogListener, OnRefreshListener, OnLoadMoreListener {

	private SwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private int offset;
	/**
	 * Set when a page returns no rows, after which onLoadMore only stops its spinner.
	 */
	private boolean noMore;
	private LoadingDialog goldDialog;
	private String userId;
	private ArrayList<VideoModel> videos;
	private VideoChannelAdapter adapter;

	@Override
	protected void initData() {
		setImmersive(true);
		userId = AppPrefs.getUserInfo().user_id;
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_video_channel;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("课程中心");
		actionBars.setLeftBack(this);
		recyclerView = (RecyclerView) findViewById(R.id.rv_datas);
		recyclerView.setItemAnimator(null);
		recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(10), 0));
		recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		setLoading(true);
		loadVideos(true);
	}

	public void loadVideos(final boolean reset) {
		// Example: offset moves 0, 30, 60 across load-mores; a reset returns it to 0.
		offset = reset ? 0 : offset + 30;
		final String url = String.format(UrlConstants.classroomVideoCenterUrl, userId,
				AppUtils.getUserToken(userId), offset);
		RequestManager.getInstance().get(url, new ResponseCallback2() {

			@Override
			public void onSuccess(String response) {
				setLoading(false);
				CommonUtils.stopSwipeLoading(swipeLayout);
				handleResponse(url, response, reset);
				// Only the first page is cached, under its URL with offset 0.
				if (reset && !TextUtils.isEmpty(response)) {
					AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
				}
			}

			@Override
			public void onError(VolleyError error) {
				setLoading(false);
				CommonUtils.stopSwipeLoading(swipeLayout);
				// A failed reset falls back to the cached first page; passing a null url marks the
				// data as cached so no error toast appears.
				if (reset) {
					String tmp = AppDatabaseHelper.getInstance().getInterfaceCache(url);
					handleResponse(null, tmp, true);
				} else {
					// Rolls back the advance: a failed request at 60 returns offset to 30, so the
					// next load-more asks for 60 again.
					offset -= 30;
				}
			}
		}).setTag(this);
	}

	private void handleResponse(final String url, final String response, boolean reset) {
		// url is null only for the cache fallback in onError.
		boolean isCache = url == null;
		VideoCenterModel tmpModel = RequestManager.getInstance().fromJson(response, VideoCenterModel.class);
		if (tmpModel == null) {
			if (!isCache) {
				CommonUtils.showShortToast(R.string.info_json_error);
			}
		} else if (!"1".equals(tmpModel.state)) {
			if (!isCache) {
				CommonUtils.showShortToast(tmpModel.errmsg);
			}
		} else if (AppUtils.isEmpty(tmpModel.res)) {
			noMore = true;
		} else {
			noMore = false;
			if (videos == null) {
				videos = new ArrayList<VideoModel>(tmpModel.res);
			} else {
				if (reset) {
					videos.clear();
				}
				videos.addAll(tmpModel.res);
			}
			// The adapter is created on the first non-empty page and shares the videos list, so
			// later changes only need notify calls.
			if (adapter == null) {
				adapter = new VideoChannelAdapter(this, videos);
				recyclerView.setAdapter(adapter);
			} else {
				if (reset) {
					adapter.notifyDataSetChanged();
				} else {
					// Example: with 30 rows shown and 30 more added, the inserted range starts at
					// 60 - 30 = 30 and spans 30 items.
					adapter.notifyItemRangeInserted(videos.size() - tmpModel.res.size(), tmpModel.res.size());
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Offline or after the last page, the spinner is stopped without a request.
		if (!AppUtils.isNetworkConnected() || noMore) {
			swipeLayout.setLoadingMore(false);
		} else {
			loadVideos(false);
		}
	}

	@Override
	public void onRefresh() {
		if (!AppUtils.isNetworkConnected()) {
			swipeLayout.setRefreshing(false);
		} else {
			loadVideos(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click routed here goes back, since the back button is the only view set to this
		// listener.
		onBackPressed();
	}

	/**
	 * Shows a dialog saying the gold balance is too low for the purchase, creating it once and
	 * resetting its type on reuse.
	 */
	public void onRetry() {
		if (goldDialog == null) {
			goldDialog = new LoadingDialog(this, 3);
		} else {
			goldDialog.setDialogType(3);
		}
		goldDialog.setMessage("您的金砖数不足，无法完成购买").setCancelText("知道了").setConfirmText("去充值")
				.setConfirmListener(this).show();
	}

	@Override
	public void onClick(LoadingDialog dialog, int whichButton) {
		// Confirming closes the dialog and opens the top-up page in the browser screen.
		dialog.dismiss();
		startActivity(new Intent(VideoChannelActivity.this, BrowserActivity.class)
				.putExtra("BROWSER_URL_INFO", "http://m.app-host.example/app-buygold"));
	}
}
