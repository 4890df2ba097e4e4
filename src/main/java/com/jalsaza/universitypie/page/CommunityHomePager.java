/*
 * Shows the community feed as a paged list with a top bar that holds either a pushed notice or the
 * first ad from the feed response. loadData picks the first source: cached JSON, which is shown
 * and then refreshed, a network request, or the fail view. requestFeed fetches pages and hands the
 * JSON to renderFeed, which fills the shared feedList and binds the ad. Pull-to-refresh, load-more
 * and fail-view retries all go through requestFeed. A notice taken from MainActivity replaces the
 * ad bar until a 60-second NoticeTimer, or a tap on the notice, switches back.
 */
package com.jalsaza.universitypie.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.BrushGameCameraActivity;
import com.jalsaza.universitypie.activity.ChooseSendActivity;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.IndexSchoolRankActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.UserBindPhoneActivity;
import com.jalsaza.universitypie.activity.UserBrushFaceActivity;
import com.jalsaza.universitypie.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitypie.activity.UserMyMessageActivity;
import com.jalsaza.universitypie.adapter.CommunityFeedAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ListDividerDecoration;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 社区首页列表,顶部显示公告或广告.
 * 公告显示后由倒计时结束时切换回广告栏.
 */
public class CommunityHomePager extends BaseView implements View.OnClickListener, FailreView.OnFailClickListener, OnRefreshListener, OnLoadMoreListener {

	private ViewPager viewPager;
	private RecyclerView recyclerView;
	private CommunityFeedAdapter adapter;
	/**
	 * Backing list handed to the adapter on first render; later renders mutate this same list and
	 * then notify the adapter.
	 */
	private List<CommunityHomeModel> feedList;

	private ImageView loadingImage;
	private FailreView failView;

	private SwipeToLoadLayout swipeLayout;

	private FrameLayout rootLayout;

	/**
	 * Ad bar, shown whenever the notice text is hidden; the two views are swapped only through
	 * switchNoticeView.
	 */
	private View noticeContent;        //广告的View
	private TextView noticeText;
	private TextView adText;

	/**
	 * Taken from the first ad of the latest response that had ads; openAd reads both fields.
	 */
	private String adUrl;
	private String adType;

	/**
	 * Set only on a successful request, so a load that fell back to cache or the fail view is
	 * retried on the next loadData.
	 */
	private boolean dataLoaded;
	/**
	 * Set when a response parses but has no feed rows; a reset render clears it again.
	 */
	private boolean noMoreData;

	private UserInfoModelNew userInfo;

	private RequestManager requestManager;

	private NoticeTimer noticeTimer;
	/**
	 * Row offset of the last page that was requested, moving in steps of 30.
	 */
	private int pageOffset = 0;

	public CommunityHomePager(Activity context,ViewPager viewPager) {
		super(context);
		this.viewPager  = viewPager ;
	}

	@Override
	public void createView() {
		feedList = new ArrayList<CommunityHomeModel>();
		userInfo = AppPrefs.getUserInfo();
		requestManager = RequestManager.getInstance();

		view = View.inflate(context, R.layout.pager_community_list, null);
		rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);

		loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
		view.findViewById(R.id.tv_send_post).setOnClickListener(this);
		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.load_layout);
		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
		recyclerView.addItemDecoration(new ListDividerDecoration(AppUtils.dpToPx(8.0F), CommonUtils.getColor2(R.color.color_f4f4f4)));

		noticeText = (TextView) view.findViewById(R.id.tvNotify);
		noticeText.setOnClickListener(this);
		adText = (TextView) view.findViewById(R.id.tvAdContent);
		noticeContent = view.findViewById(R.id.llNoticeContent);
		noticeContent.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// Nothing is loaded while the pager shows item 1, or once a request has succeeded.
		if (viewPager.getCurrentItem() == 1 || dataLoaded) {
			return;
		}
		refreshNotify();
		if (AppUtils.isHighMemoryDevice()) {
			// The cache key is the first-page URL, so only the newest first page is ever read back
			// here.
			String url = String.format(UrlConstants.postFeedUrl, 0, 30, AppUtils.getUserToken(userInfo.user_id), userInfo.user_id);
			String cacheStr = AppDatabaseHelper.getInstance().getInterfaceCache(url);
			if (AppUtils.isNetworkConnected()) {
				if (TextUtils.isEmpty(cacheStr)) {// 如果有网络 并且 没有缓存数据 显示网络加载.
					requestFeed(true, true);
				} else {// 如果有网络,并且有缓存数据 先显示缓存内容,稍后再刷新
					showLoading(false);
					renderFeed(cacheStr, true);
					WeakHandler handler = new WeakHandler(CommunityHomePager.this);
					// Cached rows show at once; the queued message makes handleMessage2 fetch
					// fresh data without the full-screen spinner.
					handler.sendEmptyMessageDelayed(409, 500L);
				}
			} else {
				showLoading(false);
				if (!TextUtils.isEmpty(cacheStr)) {
					renderFeed(cacheStr, true);// 如果没有网络,并且有缓存 显示缓存内容.
				} else {// 如果没有网络也没有缓存不显示加载中.直接显示失败View
					showFailView();
				}
			}
		} else {
			if (AppUtils.isNetworkConnected()) {
				requestFeed(true, true);
			} else {
				showLoading(false);
				showFailView();
			}
		}
	}

	//显示失败提示
	private void showFailView() {
		// Created lazily and added to the root once; later calls only make it visible again.
		if (failView == null) {
			failView = new FailreView(context);
			rootLayout.addView(failView);
		} else {
			if (failView.getVisibility() != View.VISIBLE) {
				failView.setVisibility(View.VISIBLE);
			}
		}

		if (failView.getOnFailClickListener() == null) {
			failView.setOnFailClickListener(this);
		}
	}

	@Override
	public void handleMessage2(Message msg) {
		// Only the delayed message queued by loadData is handled here.
		if (msg.what == 409) {
			requestFeed(true, false);
		}
	}

	//刷新公告栏
	private void refreshNotify() {
		// Assumes the host activity is MainActivity; the bean is cleared after use so each notice
		// is shown once.
		MainActivity.NotifyBean notifyBean = ((MainActivity) context).getNotifyBean();
		if (notifyBean != null) {
			setNotice(notifyBean.notifyText, notifyBean.tag);
			startNoticeTimer();
		}
		((MainActivity) context).clearNotifyBean();
	}

	/**
	 * reset loads the first page and replaces the list, otherwise the next page is appended;
	 * showProgress chooses the full-screen spinner over the swipe indicator.
	 */
	private void requestFeed(final boolean reset, final boolean showProgress) {
		showLoading(showProgress);
		// Kept so a failed request can undo the offset change.
		final int lastOffset = pageOffset;
		// Example: after two load-mores the offset is 60; if the third request fails, onError puts
		// it back from 90 to 60.
		pageOffset = reset ? 0 : pageOffset + 30;
		final String url = String.format(UrlConstants.postFeedUrl, pageOffset, UrlConstants.pageSize, AppUtils.getUserToken(userInfo.user_id), userInfo.user_id);
		requestManager.get(url, new ResponseCallback2() {
			@Override
			public void onSuccess(String response) {
				dataLoaded = true;
				if (showProgress) {
					showLoading(false);
				} else {
					CommonUtils.stopSwipeLoading(swipeLayout);
				}
				renderFeed(response, reset);
				if (reset) {
					// Only first pages are cached, under the same URL key that loadData reads.
					AppDatabaseHelper.getInstance().saveInterfaceCache(url, response); //缓存数据
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Restores the offset from before the request, so the next load-more follows the
				// rows still shown.
				pageOffset = lastOffset;// 这里请求失败需要递减
				if (showProgress) {
					showLoading(false);
				} else {
					CommonUtils.stopSwipeLoading(swipeLayout);
				}
				showFailView();
			}

		}).setTag(this);
	}

	private void showLoading(boolean show) {
		// The loading image must hold an AnimationDrawable, or this cast fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
		if (show) {
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
			if (loadingImage.getVisibility() != View.VISIBLE) {
				loadingImage.setVisibility(View.VISIBLE);
			}
		} else {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			if (loadingImage.getVisibility() != View.GONE) {
				loadingImage.setVisibility(View.GONE);
			}
		}
	}

	//对首页的列表数据进行绑定..
	private void renderFeed(String response, boolean reset) {
		CommunityHomeResponseModel model = requestManager.fromJson(response, CommunityHomeResponseModel.class);
		// An empty feed still binds the ad, but marks the end of paging instead of changing the
		// list.
		if (model != null && !AppUtils.isEmpty((Collection) model.res.feed)) {
			bindAd(model.res);
			if (reset) {
				feedList.clear();
				noMoreData = false;
			}
			feedList.addAll(model.res.feed);

			// The first non-empty render creates the adapter over feedList, whatever the reset
			// flag.
			if (adapter == null) {
				adapter = new CommunityFeedAdapter((Activity) context, feedList);
				recyclerView.setAdapter(adapter);
			} else {
				if (!reset) {
					int itemCount = model.res.feed.size();
					// Appended rows sit at the tail. Example: 30 rows shown plus 30 new gives 60,
					// so the insert starts at 30 with count 30.
					adapter.notifyItemRangeInserted(feedList.size() - itemCount, itemCount);
				} else {
					adapter.notifyDataSetChanged();// 刷新列表内容
				}
			}
		} else if (model != null) {
			bindAd(model.res);
			noMoreData = true;
		}
	}

	private void bindAd(CommunityHomeResponseModel.CommunityHomePostModel model) {
		// Ad fields are left unchanged when the response has no usable first ad.
		if (!AppUtils.isEmpty((Collection) model.ad) && model.ad.get(0) != null) {
			adText.setText(model.ad.get(0).summary);
			adType = model.ad.get(0).type;
			adUrl = model.ad.get(0).url;
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// With no more data or no network the load-more indicator is stopped at once, with no
		// request.
		if (noMoreData || !AppUtils.isNetworkConnected()) {
			swipeLayout.setLoadingMore(false);
		} else {
			requestFeed(false, false);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkConnected()) {
			requestFeed(true, false);
		} else {
			// Stops the pull spinner by hand, because no request will finish it.
			swipeLayout.setRefreshing(false);
			CommonUtils.showShortToast(R.string.has_no_network);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvNotify:
				openNotice();
				break;
			case R.id.tv_send_post:
				context.startActivity(new Intent(context, ChooseSendActivity.class));
				((Activity) context).overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_enter_to_top);
				break;
			case R.id.llNoticeContent:
				// Logs an analytics event before the ad action runs.
				MobclickAgent.onEvent(GKApplication.getInstance(), "ad_home");
				openAd();
				break;
		}
	}

	//根据广告类型跳转
	private void openAd() {
		// No ad type has been bound yet, so the tap does nothing.
		if (TextUtils.isEmpty(adType)) {
			return;
		}
		// Stays null when the action needs no new screen (tab switch, login dialog) or the type is
		// not one of 0 to 8, so nothing is started.
		Intent intent = null;
		switch (Integer.parseInt(adType)) {
			case 0:// 打开网页
				if (!TextUtils.isEmpty(adUrl)) {
					intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("BROWSER_URL_INFO", adUrl);
					intent.putExtra("SHARE_OPT_TYPE", 0);
				}
				break;
			case 1:// 绑定手机号
				if (AppUtils.isUserLoggedIn()) {
					// Types 1, 2, 3 and 7 need a logged-in user; otherwise the host MainActivity's
					// loading dialog is shown and no screen opens.
					intent = new Intent(context, UserBindPhoneActivity.class);
				} else {
					((MainActivity) context).getLoadingDialog().showDialog();
				}
				break;
			case 2:// 刷脸测试
				if (AppUtils.isUserLoggedIn()) {
					intent = new Intent(context, UserBrushFaceActivity.class);
				} else {
					((MainActivity) context).getLoadingDialog().showDialog();
				}
				break;

			case 3:
				//编辑个人信息
				if (AppUtils.isUserLoggedIn()) {
					MobclickAgent.onEvent(GKApplication.getInstance(), "edit_info");
					intent = new Intent(context, UserCompletePersonalInfoActivity.class);
					intent.putExtra("from_type", 1);//表示进行编辑信息操作
					intent.putExtra("user_id", userInfo.user_id);
					intent.putExtra("type", userInfo.type);
				} else {
					((MainActivity) context).getLoadingDialog().showDialog();
				}
				break;

			case 4:
				//学校排行
				intent = new Intent(context, IndexSchoolRankActivity.class);
				break;
			case 5:
				//切换首页tab
				onChangeHomaTabEvent tabEvent = new onChangeHomaTabEvent();
				// Asks the home screen, through EventBus, to switch to tab 1 rather than opening
				// an activity.
				tabEvent.tabIndex = 1;
				EventBus.getDefault().post(tabEvent);
				break;
			case 6:
				//专业查询
				intent = new Intent(context, MajorQueryActivity.class);
				break;

			case 7:
				//刷脸游戏
				if (AppUtils.isUserLoggedIn()) {
					intent = new Intent(context, BrushGameCameraActivity.class);
				} else {
					((MainActivity) context).getLoadingDialog().showDialog();
				}
				break;

			case 8:
				//帖子详情
				if (!TextUtils.isEmpty(adUrl)) {
					MobclickAgent.onEvent(GKApplication.getInstance(), "detail_thread");
					intent = new Intent(context, CommunityPostDetailActivity.class);
					// For this type adUrl holds a post id, not a web address.
					intent.putExtra("post_id", adUrl);
					intent.putExtra("post_title", "");
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId", "zero");
				}
				break;
		}
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	//通知消息栏
	private void openNotice() {
		// Any exception here, including one from the tag, is printed and swallowed, so a bad tag
		// just opens nothing.
		try {
			//取消计时
			if (noticeTimer != null) {
				noticeTimer.cancel();
				noticeTimer.onFinish();
			}
			// Tags starting with "sys#6" carry a post id in their first parsed parameter; any
			// other tag opens the message list.
			if (((String) noticeText.getTag()).startsWith("sys#6")) {
				String[] params = CommonUtils.parseHuanxinParams("sys#6", ((String) noticeText.getTag()));
				if (params != null && !TextUtils.isEmpty(params[0])) {
					Intent intent = new Intent(context, HandleQuestionActivity.class);
					intent.putExtra("post_id", params[0]);
					intent.putExtra("post_title", "");
					intent.putExtra("intentReplyId", "zero");
					intent.putExtra("intentReplyReplyId", "zero");
					context.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(context, UserMyMessageActivity.class);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setNotice(String text, String tag) {
		// Does nothing before createView has found the views.
		if (noticeText != null) {
			switchNoticeView(true);
			noticeText.setTag(tag);
			noticeText.setText(text);
		}
	}

	private void switchNoticeView(boolean isShowNotifyView) {
		if (isShowNotifyView) {
			noticeText.setVisibility(View.VISIBLE);
			noticeContent.setVisibility(View.GONE);
		} else {
			noticeText.setVisibility(View.GONE);
			noticeContent.setVisibility(View.VISIBLE);
		}
	}

	//开始计时
	public void startNoticeTimer() {
		// Reuses one timer; cancelling before start restarts the full 60-second countdown instead
		// of running two.
		if (noticeTimer != null) {
			noticeTimer.cancel();
		} else {
			// 60 seconds, ticking every second; only onFinish does any work.
			noticeTimer = new NoticeTimer(1000 * 60, 1000);
		}
		noticeTimer.start();
	}

	//取消计时
	public void cancelNoticeTimer() {
		if (noticeTimer != null) {
			noticeTimer.cancel();
			// Called directly because cancel does not trigger onFinish; this brings the ad bar
			// back at once.
			noticeTimer.onFinish();
		}
	}

	@Override
	public void unregister() {
		super.unregister();
		// Stops any swipe indicator still running when the pager is unregistered.
		CommonUtils.stopSwipeLoading(swipeLayout);
	}

	//点击失败View重试.
	@Override
	public void onFailClick(View v, int type) {
		if (AppUtils.isNetworkConnected()) {
			// Hides the tapped fail view before reloading with the full-screen spinner.
			v.setVisibility(View.GONE);
			requestFeed(true, true);
		} else {
			// Offline, the fail view stays visible and only a toast is shown.
			CommonUtils.showShortToast(R.string.has_no_network);
		}
	}

	// 自动刷新
	public void autoRefresh() {
		// Only starts refreshing if a refresh is not already in progress.
		if (!swipeLayout.isRefreshing()) {
			swipeLayout.setRefreshing(true);
		}
	}

	//计时器
	public class NoticeTimer extends CountDownTimer {
		public NoticeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Restores the ad bar, either when the countdown ends or when called from openNotice
			// or cancelNoticeTimer.
			switchNoticeView(false);
		}
	}
}
