/*
 * Community home screen with two ViewPager pages, recommend at index 0 and attention at index 1.
 * It has header tabs with underline indicators, a new-content badge on the attention tab, a
 * ranking button and a drop-down menu that opens other screens. createContentView inflates and
 * binds the views, sets the badge from AttentionCache, switches to attention when the arguments
 * carry "index" 2, and registers with EventBus. initView, which uses those bound views, then wires
 * the listeners and builds both pages. currentTab and the static recommendSelected track the shown
 * page, and onPageSelected loads that page's data and clears badges. EventBus handlers start or
 * cancel notice banners on the recommend page, switch tabs, toggle the badge and trigger
 * refreshes.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.BrilliantActivitiesActivity;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.UserRankingListActivity;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.EventBusModel.onCommunityRefreshEvent;
import com.jalsaza.universitypie.model.EventBusModel.onHasNewAttentionEvent;
import com.jalsaza.universitypie.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitypie.page.CommunityHomePager;
import com.jalsaza.universitypie.page.FocusListPager;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.widget.DropDownMenu;
import com.jalsaza.universitypie.widget.DropDownMenu.MenuItem;
import com.jalsaza.universitypie.widget.DropDownMenu.OnMenuItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 社区首页
 */
public class CommunityHomeFragment extends BaseFragment implements OnPageChangeListener, OnClickListener {

	// 当前是否停留在推荐页
	public static boolean recommendSelected = true;


	private ViewPager viewPager;
	private View attentionBadge;


	private DropDownMenu rightMenu;


	private CommunityHomePager recommendFragment;// 推荐页


	private FocusListPager attentionFragment;// 关注页面

	private TextView recommendTab; // 推荐文字

	private TextView attentionTab; // 关注文字

	private View recommendIndicator; // 推荐指示器

	private View attentionIndicator; // 关注指示器

	private ImageView rankingButton; // 贡献排行榜

	private ImageView addMenuButton; // 添加菜单

	public enum TabType {
		Recommend, Attention
	}

	/**
	 * Written by setCurrentTab, which createContentView may call; initView reads it to open on
	 * page 1.
	 */
	private TabType currentTab = TabType.Recommend;
	/**
	 * Type of the last received notification; a cancel event stops the timer only when its type
	 * matches. Starting at -1 means a cancel that arrives before any notification does nothing.
	 */
	private int lastEventType = -1;

	@Override
	public View createContentView() {
		rootView = View.inflate(activity, R.layout.fragment_main_community2, null);
		bindViews(rootView);
		// 如果有新关注
		if (AttentionCache.getInstance().hasNewAttention()) {
			attentionBadge.setVisibility(View.VISIBLE);
		} else {
			attentionBadge.setVisibility(View.GONE);
		}
		// 参数指定打开关注页
		if (getArguments() != null) {
			// After switching, the arguments are emptied, so a later createContentView on this
			// fragment does not force the attention tab again.
			if (2 == getArguments().getInt("index")) {
				setCurrentTab(TabType.Attention);
				getArguments().putInt("index", 0);
				attentionBadge.setVisibility(View.GONE);
				getArguments().clear();
			}
		}
		// From here on, greenrobot EventBus delivers posts to the onEvent methods on the posting
		// thread and to onEventMainThread on the main thread.
		EventBus.getDefault().register(this);
		return rootView;
	}



	// 收到通知时在推荐页显示提示，取消时停止提示
	public void onEventMainThread(onNewNotificationEvent event) {
		// Logs whether this delivery ran on the main looper.
		EventLogger.logEvent(getClass().getSimpleName(), "main ?" + (Looper.getMainLooper() == Looper.myLooper()));

		if (event != null) {
			EventLogger.logEvent("gaokao", "社区首页收到通知：" + event.content);
			// A received event records its type, and types 1 to 6 show a banner and start its
			// timer; a non-received event is treated as a cancel.
			if (event.isReceive) {
				lastEventType = event.type;
				if (event.type == 1 || event.type == 2 || event.type == 3 || event.type == 4 || event.type == 5 || event.type == 6) {
					String noticeText = null;
					// For "sys#6" content the banner text is the second parsed parameter. With
					// fewer than two parameters, noticeText stays null and setNotice receives
					// null.
					if (event.content.startsWith("sys#6")) {
						String[] params = CommonUtils.parseHuanxinParams("sys#6", event.content);
						if (params != null && params.length > 1) {
							noticeText = params[1];
						}
					} else {
						// Any other content of types 1 to 6 gets its text from its type and
						// content.
						noticeText = CommonUtils.getNotifyTypeText(event.type, event.content);
					}
					if (recommendFragment != null) {
						recommendFragment.setNotice(noticeText, event.content);
						recommendFragment.startNoticeTimer();
					}
				}
			}
			// 这里需要判断上次的通知是否等于当前通知
			else if (lastEventType == event.type) {
				if (event.type == 1 || event.type == 2 || event.type == 3 || event.type == 4 || event.type == 5 || event.type == 6) {
					if (recommendFragment != null)
						recommendFragment.cancelNoticeTimer();
				}
			}
		}
	}

	private void bindViews(View view) {
		View statusBar = view.findViewById(R.id.user_statusBar);
		if (AppUtils.getInstance().isEmui()) {
			// A zero colour value is fully transparent, so on EMUI the status bar area shows
			// whatever is behind it.
			statusBar.setBackgroundColor(0x0000000);
		} else
			statusBar.setBackgroundResource(R.drawable.toolbar);
		// On API 19 and above, the placeholder view takes the status bar height.
		if (Build.VERSION.SDK_INT > 18) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight());
			statusBar.setLayoutParams(params);
		}
		rankingButton = (ImageView) view.findViewById(R.id.ivRanking);
		recommendTab = (TextView) view.findViewById(R.id.tvRecommend);
		recommendIndicator = view.findViewById(R.id.viewLineRecommend);
		attentionTab = (TextView) view.findViewById(R.id.tvAttention);
		attentionBadge = view.findViewById(R.id.v_attention_icon);
		attentionIndicator = view.findViewById(R.id.viewLineAttention);
		addMenuButton = (ImageView) view.findViewById(R.id.ivAddmenu);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

	}

	@Override
	public void initView() {
		recommendTab.setOnClickListener(this);
		attentionTab.setOnClickListener(this);
		rankingButton.setOnClickListener(this);
		addMenuButton.setOnClickListener(this);

		rightMenu = new DropDownMenu(activity);
		initRightMenu();

		// The order added here fixes the page indexes used throughout: 0 is recommend, 1 is
		// attention.
		List<BaseView> viewLists = new ArrayList<BaseView>();
		recommendFragment = new CommunityHomePager(activity, viewPager);
		attentionFragment = new FocusListPager(activity, viewPager);
		viewLists.add(recommendFragment);
		viewLists.add(attentionFragment);
		viewPager.setAdapter(new ViewPagerAdapter(viewLists));
		if (currentTab == TabType.Attention)
			viewPager.setCurrentItem(1);
		// The listener is added after setCurrentItem, so the initial jump to page 1 does not call
		// onPageSelected.
		viewPager.addOnPageChangeListener(this);
	}

	public void onEvent(onChangeHomaTabEvent event) {
		// subType 1 selects recommend; 2 (the "index" the arguments use for attention) selects
		// attention, refreshes it and clears bottom tab 2's badge if the top badge shows. Events
		// with no subType leave the pages as they are.
		if (event.subType == 1) {
			setCurrentTab(TabType.Recommend);
			viewPager.setCurrentItem(0);
		} else if (event.subType == 2) {
			setCurrentTab(TabType.Attention);
			viewPager.setCurrentItem(1);
			if (attentionFragment != null)
				attentionFragment.onRefresh();
			if (attentionBadge.getVisibility() == View.VISIBLE) {
				((MainActivity) activity).setTabBadge(2, false);
			}
		}

	}

	/**
	 * 设置导航菜单
	 */
	private void initRightMenu() {
		// Menu positions follow the order added here, and the click listener below switches on
		// them.
		rightMenu.addMenuItem(new MenuItem(activity, CommonUtils.getString2(R.string.home_right_menu01),
				R.drawable.icon_look_for_person));
		rightMenu.addMenuItem(new MenuItem(activity, CommonUtils.getString2(R.string.home_right_menu02),
				R.drawable.icon_search_topic));
		rightMenu.addMenuItem(new MenuItem(activity, CommonUtils.getString2(R.string.home_right_menu03),
				R.drawable.icon_discovery));
		rightMenu.addMenuItem(new MenuItem(activity, "精彩活动",
				R.drawable.icon_send_post_in_community));

		rightMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(MenuItem item, int position) {
				// Positions 0 to 2 open the hot-topic screen with selectIndex equal to the
				// position, each logged under its own analytics key; any other position opens the
				// activities screen without logging.
				switch (position) {
					case 0:
						MobclickAgent.onEvent(activity.getApplicationContext(), "find_user");
						startActivityWithAnim(new Intent(activity, CommunityHotTopicActivity.class).putExtra("selectIndex", 0), false);
						break;
					case 1:
						MobclickAgent.onEvent(activity.getApplicationContext(), "topic_home");
						startActivityWithAnim(new Intent(activity, CommunityHotTopicActivity.class).putExtra("selectIndex", 1), false);
						break;
					case 2:
						MobclickAgent.onEvent(activity.getApplicationContext(), "day_select");
						startActivityWithAnim(new Intent(activity, CommunityHotTopicActivity.class).putExtra("selectIndex", 2), false);
						break;
					default:
						startActivityWithAnim(new Intent(activity, BrilliantActivitiesActivity.class), false);
						break;

				}
				System.gc();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 99 is only logged.
		if (requestCode == 99) {
			EventLogger.logEvent("dsda", requestCode + "");
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// recommendSelected is static, so it is shared across instances and readable without a
		// reference to this fragment.
		setCurrentTab(position == 0 ? TabType.Recommend : TabType.Attention);
		recommendSelected = position == 0;
        // 这里是切换到推荐页面数据才加载,
		if (position == 0) {
			recommendFragment.loadData();
		}
		// 切换到关注页面去刷新数据
		else {
			attentionFragment.loadData();
			// Here the badge becomes INVISIBLE, while the tab click and the event handlers use
			// GONE.
			if (attentionBadge.getVisibility() == View.VISIBLE) {
				attentionBadge.setVisibility(View.INVISIBLE);
				// 通知隐藏底部icon上的红点
				((MainActivity) activity).setTabBadge(2, false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvRecommend:
				setCurrentTab(TabType.Recommend);
				viewPager.setCurrentItem(0);
				break;
			case R.id.tvAttention:
				// The indicators are not changed here; they update through onPageSelected, so
				// clicking while already on page 1 changes only the badges.
				attentionBadge.setVisibility(View.GONE);
				// 通知隐藏底部icon上的红点
				((MainActivity) activity).setTabBadge(2, false);
				viewPager.setCurrentItem(1);
				break;
			case R.id.ivRanking:
				MobclickAgent.onEvent(GKApplication.getInstance(), "rank_community");
				MobclickAgent.onEvent(GKApplication.getInstance(), "rank_person");
				activity.startActivity(new Intent(activity, UserRankingListActivity.class));
				break;
			case R.id.ivAddmenu:
				if (rightMenu != null) {
					MobclickAgent.onEvent(GKApplication.getInstance(), "bar_menu");
					// The menu opens 85dp left of and 15dp above the button's default drop-down
					// position.
					rightMenu.showAsDropDown(view, -AppUtils.dpToPx(85.0F), -AppUtils.dpToPx(15.0F));
				}
				break;
		}
	}

	public void onEvent(onHasNewAttentionEvent event) {
		if (event != null) {
			// The badge appears only when there is new content and the recommend page is showing;
			// any other case, including a null pager, hides it.
			if (event.hasNew && viewPager != null && viewPager.getCurrentItem() == 0) {
				attentionBadge.setVisibility(View.VISIBLE);
			} else
				attentionBadge.setVisibility(View.GONE);
		}
	}

	// 发帖或发起投票成功后刷新推荐页
	public void onEvent(onCommunityRefreshEvent event) {
		if (event.needRefresh && recommendFragment != null) {
			recommendFragment.autoRefresh();
		}
	}

	public void onEvent(String event) {
		// Only these two strings trigger a refresh, while the host activity is alive and page 0
		// is current.
		if (("voteSuccess".equals(event) || "baozhao".equals(event)) && !activity.isFinishing()) {
			if (viewPager != null && viewPager.getCurrentItem() == 0) {
				recommendFragment.autoRefresh();
				// Cancelling stops the string from reaching later subscribers once this page has
				// handled it.
				EventBus.getDefault().cancelEventDelivery(event);
			}

		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisibleToUser) {
		super.onVisibilityChanged(isVisibleToUser);
		// 停留在关注页且尚未加载数据时，加载一次
		if (isVisibleToUser) {
			// Covers the case where the attention page is showing but its data has never loaded;
			// dataLoaded prevents repeat loads.
			if (attentionFragment != null && !attentionFragment.dataLoaded && viewPager.getCurrentItem() == 1) {
				attentionFragment.requestFocusList(true, false);
			}
		}
	}

	/**
	 * Only records the tab and swaps the indicator lines; callers move the pager themselves.
	 */
	private void setCurrentTab(TabType currentTab) {
		this.currentTab = currentTab;
		if (this.currentTab == TabType.Attention) {
			recommendIndicator.setVisibility(View.INVISIBLE);
			attentionIndicator.setVisibility(View.VISIBLE);
		} else {
			recommendIndicator.setVisibility(View.VISIBLE);
			attentionIndicator.setVisibility(View.INVISIBLE);
		}
	}
}
