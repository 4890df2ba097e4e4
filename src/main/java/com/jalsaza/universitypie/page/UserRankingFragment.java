/*
 * Shows a ranking of users for a given period, by likes or by posts depending on isSchoolRanking.
 * loadData first puts the cached first page on screen, then on the first online call fetches page
 * 0 from the server. Refresh and load-more go through loadPage, and every response or cache hit
 * ends in showRanking, which fills the shared rankings list behind RankingAdapter. The host
 * context must be a UserRankingListActivity, as its loading dialog is shown and dismissed here,
 * and createView must run before loadData because it creates the rankings list.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.activity.UserRankingListActivity;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.fragment.HongRenFragment;
import com.jalsaza.universitypie.model.interfaceModel.UserCommunityGoodRankResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserCommunityGoodRankResponseModel.UserCommunityGoodRankModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户排行榜界面
 * 
 */
public class UserRankingFragment extends BaseView implements OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

	/**
	 * Viewer's id, used in the request and to highlight the viewer's own row.
	 */
	private String userId;
	private int offset;
	/**
	 * Set when a page comes back empty and cleared by any non-empty page.
	 */
	private boolean noData;

	private SwipeToLoadLayout swipeLayout;
	private ListView listView;
	
	private List<UserCommunityGoodRankModel> rankings;
	private RankingAdapter adapter;

	/**
	 * Period value formatted into the request URL as the last argument.
	 */
	private HongRenFragment.Period rankType ;
	/**
	 * URL of the latest request; also the key under which a refreshed page is cached.
	 */
	private String requestUrl;

	/**
	 * Stays true until a network load has been started from loadData.
	 */
	private boolean firstLoad = true;
	/**
	 * When true the likes ranking URL and heart icon are used, when false the posts ranking URL
	 * and post icon.
	 */
	private final boolean isSchoolRanking;

	public UserRankingFragment(Context context, String userId, boolean isSchoolRanking,HongRenFragment.Period rankType) {
		super(context);
		this.userId = userId;
		this.rankType = rankType;
		this.isSchoolRanking = isSchoolRanking;
	}

	@Override
	public void createView() {
		view = View.inflate(context, R.layout.page_user_ranking_list, null);
		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.load_layout);
		listView = (ListView) view.findViewById(R.id.lv_mypost_list);

		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
		
		rankings = new ArrayList<>();
	}

	@Override
	public void loadData() {

		if (isSchoolRanking){
			// Same URL as the first page in loadPage, offset 0 and size 30, so the cache lookup
			// below finds what a refresh saved.
			requestUrl = String.format(UrlConstants.rankGoodUrl, userId, AppUtils.getUserToken(userId), 0, 30,rankType);
		}else{
			requestUrl = String.format(UrlConstants.rankPostUrl, userId, AppUtils.getUserToken(userId), 0, 30,rankType);
		}

		// The loading dialog appears only when online; offline the cached page below is all that
		// is shown.
		if (AppUtils.isNetworkConnected()) {
			((UserRankingListActivity)context).getLoadingDialog().showWithTimeout(1000 * 80);
		}

		// Cached data is shown first as a refresh, replacing the list, so the page is filled
		// before the network replies.
		loadFromCache(requestUrl, true);

		// firstLoad is cleared only when a request is actually sent, so a call made offline tries
		// the network again on the next loadData.
		if (firstLoad) {
			if (AppUtils.isNetworkConnected()) {
				firstLoad = false;
				loadPage(true);
			}
		}
	}

	private void loadPage(final boolean refresh) {
		// Refresh starts at 0; load-more moves on by 30, e.g. 30 to 60.
		offset = (refresh) ? 0 : offset + 30;

		if (isSchoolRanking){
			requestUrl = String.format(UrlConstants.rankGoodUrl, userId, AppUtils.getUserToken(userId), offset, 30,rankType);
		}else{
			requestUrl = String.format(UrlConstants.rankPostUrl, userId, AppUtils.getUserToken(userId), offset, 30,rankType);
		}

		RequestManager.getInstance().get(requestUrl, new ResponseCallback2() {

			@Override
			public void onSuccess(String json) {
				CommonUtils.stopSwipeLoading(swipeLayout);
				// Only refreshed, non-empty responses are cached, so the cache holds just the
				// first page.
				if (!TextUtils.isEmpty(json)&&refresh) {
					AppDatabaseHelper.getInstance().saveInterfaceCache(requestUrl,json);
				}
				showRanking(json, refresh);
			}

			@Override
			public void onError(VolleyError volleyError) {
				super.onError(volleyError);
				if (!refresh) {
					// A failed load-more steps the offset back by 30 so the same page is asked for
					// next time.
					offset = offset - 30;
				}
				CommonUtils.stopSwipeLoading(swipeLayout);
				if (((UserRankingListActivity)context).getLoadingDialog().isShowing()){
					((UserRankingListActivity)context).getLoadingDialog().dismiss();
				}
			}
		}).setTag(this);
	}

	/**
	 * 显示数据
	 */
	private void showRanking(String json, boolean refresh) {
		if (((UserRankingListActivity)context).getLoadingDialog().isShowing()){
			((UserRankingListActivity)context).getLoadingDialog().dismiss();
		}
		UserCommunityGoodRankResponseModel model = RequestManager.getInstance().fromJson(json, UserCommunityGoodRankResponseModel.class);
		if (model == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
		} else if ("0".equals(model.state)) {
			CommonUtils.showShortToast(model.errmsg);
		} else {
			if (!AppUtils.isEmpty(model.res)) {
				swipeLayout.setVisibility(View.VISIBLE);
				noData =false;
				if (refresh) {
					rankings.clear();
				}
				rankings.addAll(model.res);
				// The adapter is made on the first non-empty page. unregister() sets it back to
				// null, so the next data builds a fresh one on the same list.
				if (adapter == null) {
					adapter = new RankingAdapter(rankings, R.layout.adapter_rankinglist_item);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(this);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// An empty page leaves the list as it is, even on a refresh; it only marks the end
				// for load-more.
				noData = true;
			}
		}

	}

	private void loadFromCache(String url, boolean refresh) {
		String cacheContent = AppDatabaseHelper.getInstance().getInterfaceCache(url);
		if (!TextUtils.isEmpty(cacheContent)) {
			showRanking(cacheContent, refresh);
		}
	}

	@Override
	public void onLoadMore() {
		// When the end is known no request is sent and the spinner stops.
		if (noData) {
			CommonUtils.stopSwipeLoading(swipeLayout);
		} else {
			loadPage(false);
		}
	}


	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkConnected()){
			loadPage(true);
		}else{
			swipeLayout.setRefreshing(false);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserCommunityGoodRankModel	 model = rankings.get(position);
		String targetId = "";
		String avatar = "";
		// Only the first user of the entry is used; an entry with no users ignores the tap.
		if (model != null && !AppUtils.isEmpty(model.user) && model.user.get(0) != null) {
			targetId = model.user.get(0).user_id;
			avatar = model.user.get(0).avatar;
			// Role "2" opens the teacher center with just the user id; any other role logs a
			// homepage analytics event and opens the community user center with id and avatar.
			if ("2".equals(model.user.get(0).role)) {
				Intent intent = new Intent(context, TeacherCenterActivity2.class);
				intent.putExtra("user_id", model.user.get(0).user_id);
				context.startActivity(intent);
			} else {
				MobclickAgent.onEvent(context.getApplicationContext(),
						"homepage");
				Intent intent = new Intent(context,
						CommunityUserCenterActivity.class);
				intent.putExtra("user_id", targetId);
				intent.putExtra("user_pic", avatar);
				context.startActivity(intent);
			}
		}
	}
	
	@Override
	public void unregister() {
		super.unregister();
		adapter = null;
		if (swipeLayout != null) {
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			} else if (swipeLayout.isLoadingMore()) {
				swipeLayout.setLoadingMore(false);
			}
		}
	}

	/**
	 * Binds one ranking entry: avatar, role icon, name and count from the entry's first user, the
	 * icon for the ranking kind, and a medal or number for the place.
	 */
	class RankingAdapter extends BaseListAdapter<UserCommunityGoodRankModel> {

		public RankingAdapter(List<UserCommunityGoodRankModel> list, int layoutResId) {
			super(list, layoutResId);
		}

		@Override
		public void convert(ViewHolder holder, int position, UserCommunityGoodRankModel model) {
			NetImageView2 ivHead = holder.getView(R.id.ivHeadView);
			ivHead.setType(NetImageView2.ShapeType.CIRCLE);
			ImageView ivLevel = holder.getView(R.id.iv_user_level);
			ivHead.setDefaultImageResId(R.drawable.topic_default_header_icon);
			TextView nickName = holder.getView(R.id.nickName);
			// An entry without users gets only an empty avatar; no name, count or row colour is
			// set for it here.
			if (!AppUtils.isEmpty(model.user)) {
				UserInfoModelNew user = model.user.get(0);
				CommonUtils.applyUserRoleIcon(ivLevel, null,user, Color.BLACK);
				ivHead.setImageUrl(user.avatar);
				nickName.setText(user.nickname);
				LinearLayout  rl = holder.getView(R.id.rl_item_root);
				TextView goodNum = holder.getView(R.id.goodNum);
				goodNum.setText(CommonUtils.formatCountString(model.num));
				// The viewer's own row uses the highlight colours; other rows alternate background
				// by position, one colour for even positions and another for odd.
				if (user.user_id.equals(userId)){
					rl.setBackgroundColor(CommonUtils.getColor2(R.color.medal_rank_mine));
					goodNum.setTextColor(CommonUtils.getColor2(R.color.community_good_rank_mine_color));
				}else {
					rl.setBackgroundColor(CommonUtils.getColor2(R.color.medal_rank_default));
					goodNum.setTextColor(CommonUtils.getColor2(R.color.community_user_ranking_good_num_text_color));
					if(position%2==0){
						rl.setBackgroundColor(CommonUtils.getColor2(R.color.medal_rank_select_bg));
					}else{
						rl.setBackgroundColor(CommonUtils.getColor2(R.color.medal_rank_unselect_bg));
					}
				}
			} else {
				ivHead.setImageUrl(null);
			}

			if (isSchoolRanking){
				holder.setImageResource2(R.id.redHeart,R.drawable.redheart);
			}else{
				holder.setImageResource2(R.id.redHeart,R.drawable.yellowpost);
			}

			// Places 1 to 3 show medal images and hide the number; from position 3 on, the text
			// shows position + 1, e.g. position 3 shows 4.
			if (position == 0) {
				holder.setVisible(R.id.imnum, true);
				holder.setImageResource2(R.id.imnum,R.drawable.rankingnum1);
				holder.setVisible(R.id.rankNum, false);
			} else if (position == 1) {
				holder.setVisible(R.id.imnum, true);
				holder.setImageResource2(R.id.imnum,R.drawable.rankingnum2);
				holder.setVisible(R.id.rankNum, false);
			} else if (position == 2) {
				holder.setVisible(R.id.imnum, true);
				holder.setImageResource2(R.id.imnum,R.drawable.rankingnum3);
				holder.setVisible(R.id.rankNum, false);
			} else {
				holder.setVisible(R.id.imnum, false);
				holder.setVisible(R.id.rankNum, true);
				holder.setText2(R.id.rankNum, String.valueOf(position + 1));
			}
			
		}
	}
}
