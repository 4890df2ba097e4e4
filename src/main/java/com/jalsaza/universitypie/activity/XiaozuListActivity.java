/*
 * Shows a paged list of videos, either a teacher's group classes (type 0, filtered by the "tid"
 * extra) or the user's purchased courses (type 1). On start it renders any cached first-page
 * response, then requests fresh data. Refresh, load-more, retry, purchase success and the
 * "buySuccess" EventBus event all go through loadVideos. loadVideos builds the URL with
 * buildRequestUrl, which also moves pageOffset, and passes the body to handleResponse.
 * handleResponse parses it by type into the shared videoList and creates the adapter the first
 * time data arrives. Tapping an item opens playback or a group chat, shows the server's alert, or
 * starts a gold purchase that reloads the list once it succeeds.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.ClassHasBuyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityUserCenterUserInfoModel;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.model.interfaceModel.XiaozuListResponseModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.GoldPurchaseDialog;
import com.jalsaza.universitypie.widget.ViewLiveItem3;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for the back button, list item clicks, empty-view retry,
 * pull-to-refresh and load-more.
 */
public class XiaozuListActivity extends BaseLoadActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, EmptyView.EmptyViewListener, OnRefreshListener,
		OnLoadMoreListener {

	/**
	 * type == 0 小组课 type == 1 已购买课程
	 */
	public int type = 0;
	/**
	 * This same list instance is handed to VideoListAdapter, so clear/addAll here change what the
	 * adapter shows once notifyDataSetChanged runs.
	 */
	private List<VideoModel> videoList;
	private ListView listView;
	private VideoListAdapter adapter;
	private RequestManager requestManager;
	private String tid;
	private Dialog noPermissDialog;
	private SwipeToLoadLayout swipeLayout;
	/**
	 * Offset sent to the server. It is 0 after a refresh and grows by 30 per load-more, for
	 * example 0, 30, 60. A failed load-more moves it back by 30.
	 */
	private int pageOffset;
	/**
	 * Set when a response carries no items; onLoadMore then stops asking for more pages until a
	 * non-empty response clears it.
	 */
	private boolean noMoreData;
	/**
	 * Taken only from a refreshed type-0 response; supplies the group id when a live type-0 item
	 * is opened.
	 */
	private CommunityUserCenterUserInfoModel teacherInfo;

	@Override
	protected void initData() {
		setImmersive(true);
		// 绑定eventbus
		EventBus.getDefault().register(this);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_xiaozulist;
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		// tid is only used when building the type-0 URL.
		tid = getIntent().getStringExtra("tid");
		type = getIntent().getIntExtra("type", 0);

		if (type == 0) {
			actionBars.setTitle("小组课");
		} else if (type == 1) {
			actionBars.setTitle("购买的课程");
		}

		TextView tv = actionBars.getLeft_button();
		tv.setText("返回");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.swipe_target);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.load_layout);
		requestManager = RequestManager.getInstance();
		videoList = new ArrayList<VideoModel>();

		// The cache key is the first-page URL, so building it here also resets pageOffset to 0.
		// With no cache and no network, the empty view is shown and its retry calls onRetry.
		String cacheData = AppDatabaseHelper.getInstance().getInterfaceCache(
				buildRequestUrl(true));

		if (!TextUtils.isEmpty(cacheData)) {
			// Cached data is shown at once and a network refresh is still started, so it gets
			// replaced by fresh data when that arrives.
			handleResponse(true, cacheData);
			loadVideos(true);
		} else if (AppUtils.isNetworkConnected()) {
			setLoading(true);
			loadVideos(true);
		} else {
			updateEmptyView(null, this);
		}
	}

	private String buildRequestUrl(boolean isRefresh) {

		// Each call changes pageOffset, so it must run exactly once per request. initView and
		// loadVideos(true) both pass true, which keeps the offset at 0.
		pageOffset = isRefresh ? 0 : pageOffset + 30;
		String url = "";
		// A type other than 0 or 1 leaves the URL empty.
		if (type == 0) {
			url = String.format(UrlConstants.classroomVideoListUrl,
					AppPrefs.getUserInfo().user_id,
					AppUtils.getUserToken(AppPrefs.getUserInfo().user_id),
					pageOffset, tid);
		} else if (type == 1) {
			url = String.format(UrlConstants.classroomVideoRecordUrl,
					AppPrefs.getUserInfo().user_id,
					AppUtils.getUserToken(AppPrefs.getUserInfo().user_id),
					pageOffset);
		}
		return url;
	}

	/**
	 * 处理数据(正常返回数据，空数据，json解析错误等各种情况)
	 */
	private void handleResponse(boolean isRefresh, String response) {
		// A type-0 response nests the list in res.video_list next to teacher_info; a type-1
		// response uses res itself as the list.
		if (type == 0) {
			XiaozuListResponseModel listResponse = requestManager.fromJson(
					response, XiaozuListResponseModel.class);
			if (listResponse == null || listResponse.res == null) {
				CommonUtils.showShortToast(R.string.info_json_error);
			} else {
				// An empty page only sets noMoreData; items already in the list and the adapter
				// are left as they are.
				if (AppUtils.isEmpty(listResponse.res.video_list)) {
					// empty data
					noMoreData = true;
				} else {
					noMoreData = false;
					if (isRefresh) {
						// 刷新时清空以前的数据
						videoList.clear();
						// 刷新时提取teacherinfo
						teacherInfo = listResponse.res.teacher_info;
					}
					videoList.addAll(listResponse.res.video_list);
					// The refresh, load-more and item-click listeners are registered only here, on
					// the first non-empty page, together with the adapter.
					if (adapter == null) {
						adapter = new VideoListAdapter(this, videoList, type);
						listView.setAdapter(adapter);

						swipeLayout.setOnRefreshListener(this);
						swipeLayout.setOnLoadMoreListener(this);
						listView.setOnItemClickListener(this);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			ClassHasBuyResponseModel listResponse = requestManager.fromJson(
					response, ClassHasBuyResponseModel.class);
			if (listResponse == null) {
				CommonUtils.showShortToast(R.string.info_json_error);
			} else {
				if (AppUtils.isEmpty(listResponse.res)) {
					// empty data
					noMoreData = true;
				} else {
					noMoreData = false;
					if (isRefresh) {
						// 刷新时清空以前的数据
						videoList.clear();
					}
					videoList.addAll(listResponse.res);

					if (adapter == null) {
						adapter = new VideoListAdapter(this, videoList, type);
						listView.setAdapter(adapter);

						swipeLayout.setOnRefreshListener(this);
						swipeLayout.setOnLoadMoreListener(this);
						listView.setOnItemClickListener(this);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	/**
	 * 请求列表数据，刷新时缓存返回结果
	 */
	protected void loadVideos(final boolean isRefresh) {
		// The URL is built once and captured, so the cache is saved under the same key that
		// initView reads.
		final String url = buildRequestUrl(isRefresh);
		requestManager.get(url, new ResponseCallback2() {

			@Override
			public void onSuccess(String response) {
				// finish loading
				finishLoading();
				handleResponse(isRefresh, response);

				// 刷新时写入缓存
				if (!TextUtils.isEmpty(response) && isRefresh) {
					AppDatabaseHelper.getInstance().saveInterfaceCache(url,
							response);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// finish loading
				finishLoading();
				// Undoes the advance made by buildRequestUrl, so a retry asks for the same page.
				// For example, 60 becomes 30, and Math.max keeps it from going below 0. A failed
				// refresh leaves the offset at 0.
				if (!isRefresh) {
					// 加载失败时回退页码
					pageOffset = Math.max(0, pageOffset - 30);
				}
				CommonUtils.showShortToast(R.string.connect_server_fail);
			}
		}).setTag(this);
	}

	/**
	 * EventBus delivers String events here because the activity registers itself in initData; any
	 * string other than "buySuccess" is ignored.
	 */
	public void onEvent(String event) {
		// 购买成功后刷新界面
		if ("buySuccess".equals(event)) {
			setLoading(true);
			loadVideos(true);
		}
	}

	/**
	 * 判断当前视频是否有权限观看
	 */
	private boolean hasPermission(VideoModel videoModel) {
		// Only a permiss value of exactly "1" grants access; a null model or any other value sends
		// the tap to the buy dialog.
		return videoModel != null
				&& !TextUtils.isEmpty(videoModel.permiss)
				&& "1".equals(videoModel.permiss);
	}

	/**
	 * 弹出无权限提示框
	 */
	private void showBuyDialog(final VideoModel video) {
		// 弹出购买
		noPermissDialog = new Dialog(this, R.style.mydialog_dialog);
		// A new dialog is built on each call and kept in the field so the buy button's listener
		// can close it.
		noPermissDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noPermissDialog.setContentView(R.layout.popup_xiaozu_no_permiss);

		TextView tvPremissNoice = (TextView) noPermissDialog
				.findViewById(R.id.tvPremissNotice);
		tvPremissNoice.setText(video.permiss_alert);
		TextView tvPremissBuy = (TextView) noPermissDialog
				.findViewById(R.id.tvPremissBuy);
		tvPremissBuy.setText(video.permiss_gold + "金砖开通");

		tvPremissBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noPermissDialog != null) {
					noPermissDialog.dismiss();
					noPermissDialog.cancel();
				}

				// 弹出goldPurchase对话框
				final GoldPurchaseDialog goldDialog = new GoldPurchaseDialog(
						XiaozuListActivity.this);
				// The gold count falls back to "0" when video is null.
				goldDialog.setGoldCount(video == null ? "0" : video.permiss_gold);
				goldDialog
						.setOnGoldPurchaseListener(new GoldPurchaseDialog.OnGoldPurchaseListener() {
							@Override
							public void onPurchase(int res) {
								// 支付
								if (res == 1) {
									String url = UrlConstants.classroomVideoPayUrl;
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("uid", AppPrefs.getUserInfo().user_id);
									params.put("gkptoken", AppUtils.getUserToken(AppPrefs.getUserInfo().user_id));
									params.put("vid", video.id);
									RequestManager.getInstance().post(
											url,
											params,
											new ResponseCallback2() {
												@Override
												public void onSuccess(String response) {
													StringResResponseModel strResp = RequestManager
															.getInstance().fromJson(response,
																	StringResResponseModel.class);
													// errcode "91" is checked before state and opens the
													// recharge prompt. state "1" shows the server text
													// and reloads page one so the item's permission
													// updates. Anything else shows errmsg.
													if (strResp == null) {
														CommonUtils.showShortToast(R.string.info_json_error);
													} else if ("91".equals(strResp.errcode)) {
														showRechargeDialog();
													} else if ("1"
															.equals(strResp.state)) {
														CommonUtils.showShortToast(strResp.res);
														// 重新加载数据
														loadVideos(true);
													} else {
														CommonUtils.showShortToast(strResp.errmsg);
													}
												}
											});
								}
							}
						});
				// The purchase popup is centred over the view with id fl_root.
				goldDialog.showAtLocation((View) findViewById(R.id.fl_root),
						Gravity.CENTER, 0, 0);
			}
		});

		noPermissDialog.show();
	}

	private void showRechargeDialog() {
		// Shared by both buttons: the dialog always closes, and only button code 6 opens
		// BrowserActivity with the recharge page.
		LoadingDialog.ConfirmDialogListener confirmDialogListener = new LoadingDialog.ConfirmDialogListener() {
			@Override
			public void onClick(LoadingDialog dialog, int whichBtn) {
				dialog.dismiss();
				if (whichBtn == 6) {
					Intent intent = new Intent(XiaozuListActivity.this, BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", "http://m.shop.example/app-buygold");
					startActivity(intent);
				}
			}
		};

		LoadingDialog dialog = new LoadingDialog(this, 3).setMessage("您的金砖数不足，无法完成购买");
		dialog.setCancelText("知道了").setConfirmText("去充值").setConfirmListener(confirmDialogListener)
				.setCancelListener(confirmDialogListener);

		dialog.show();
	}

	/**
	 * Clears the full-screen loading state if it is set, then stops the swipe layout's refresh and
	 * load-more indicators.
	 */
	private void finishLoading() {
		if (isLoading()) {
			setLoading(false);
		}
		CommonUtils.stopSwipeLoading(swipeLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against a null list and a position outside the list before indexing.
		if (videoList != null && position < videoList.size()) {
			VideoModel video = videoList.get(position);
			if (video != null) {

				// Decision order: no permission opens the buy dialog; a non-empty permiss_alert is
				// only shown as a toast; play_status "0" opens RecordVideoActivity with the model.
				// Otherwise type 1 joins the video's own group_id and type 0 joins the first
				// classroom of teacherInfo. For example, type 0, permiss "1", empty alert and
				// play_status "2" opens the chat for teacherInfo.classroom[0].group_id.
				if (hasPermission(video)) {
					// 有权限观看
					if (TextUtils.isEmpty(video.permiss_alert)) {
						if (type == 1) {
							// 录播
							if (!TextUtils.isEmpty(video.play_status)
									&& video.play_status.equals("0")) {
								startActivity(new Intent(XiaozuListActivity.this,
										RecordVideoActivity.class).putExtra("video_model",
										video));
							} else {
								if (!TextUtils.isEmpty(video.group_id)) {
									// 进入小组课
									startActivity(new Intent(
											XiaozuListActivity.this,
											ClassRoomChatActivity.class).putExtra(
											"groupId", video.group_id));
								}
							}
						} else {
							if (!TextUtils.isEmpty(video.play_status)
									&& video.play_status.equals("0")) {
								// 录播
								startActivity(new Intent(XiaozuListActivity.this,
										RecordVideoActivity.class).putExtra("video_model",
										video));
							} else {
								// If teacherInfo or its first classroom is missing, the tap does
								// nothing.
								if (teacherInfo != null
										&& !AppUtils.isEmpty(teacherInfo.classroom)
										&& teacherInfo.classroom.get(0) != null) {
									// 进入老师的小组页
									startActivity(new Intent(
											XiaozuListActivity.this,
											ClassRoomChatActivity.class).putExtra(
											"groupId",
											teacherInfo.classroom.get(0).group_id));
								}
							}
						}
					} else {
						CommonUtils.showShortToast(video.permiss_alert);
					}
				} else {
					// 无权限观看
					showBuyDialog(video);
				}
			}
		}
	}

	@Override
	public void onRetry() {
		// When offline the tap does nothing and the empty view stays.
		if (AppUtils.isNetworkConnected()) {
			// 移除emptyview
			removeEmptyView();
			// 设置加载框
			setLoading(true);
			// 重新发起请求
			loadVideos(true);
		}
	}

	/**
	 * 视频列表adapter
	 */
	static class VideoListAdapter extends BaseAdapter {
		/**
		 * Keeps the reference it is given, the activity's videoList, so changes to that list show
		 * up after notifyDataSetChanged.
		 */
		private Context context;
		private List<VideoModel> videos;
		private int type;

		public VideoListAdapter(Context context, List videos, int type) {
			this.videos = videos;
			this.context = context;
			this.type = type;
		}

		@Override
		public int getCount() {
			return videos.size();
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
			ViewHolder holder;
			// A new ViewLiveItem3 is created only when no recycled row is available; the holder is
			// stored as its tag so recycled rows can be looked up again.
			if (convertView == null) {
				holder = new ViewHolder();
				ViewLiveItem3 mLiveItem = new ViewLiveItem3(
						this.context);
				holder.itemView = mLiveItem;
				mLiveItem.setTag(holder);
				convertView = mLiveItem;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VideoModel model = videos.get(position);
			// A null entry skips binding for that row.
			if (model != null) {
				holder.itemView.setPriceMode(type, model);
			}

			return convertView;
		}

		class ViewHolder {
			ViewLiveItem3 itemView;
		}
	}

	@Override
	public void onRefresh() {
		// Offline, the refresh is just ended without a request.
		if (AppUtils.isNetworkConnected()) {
			loadVideos(true);
		} else {
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more is refused when offline or after an empty page; in both cases the footer
		// indicator is stopped.
		if (AppUtils.isNetworkConnected() && !noMoreData) {
			loadVideos(false);
		} else {
			swipeLayout.setLoadingMore(false);
		}
	}
}
