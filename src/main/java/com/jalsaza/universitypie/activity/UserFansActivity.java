/*
 * Shows a paged list of the current user's fans, fetched from the server or, when offline, from a
 * local response cache keyed by the request URL. initView registers with EventBus and calls
 * setupList, which creates the list and adapter before the first loadFans, so handleResponse
 * always has a list to fill. Pull-to-refresh resets the page offset and replaces the list, while
 * load-more appends the next page until an empty page sets noMoreData. Follow taps in a row go
 * through AttentionClickListener and onAttentionResult, which mark the entry, update the stored
 * follow count and post an event that this screen's own onEvent also receives.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserSeeMeResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserFansActivity extends BaseLoadActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OnRefreshListener,OnLoadMoreListener{

	/**
	 * type and subType come from the launching intent and default to 1. subType 1 shows a
	 * description on each row, and subType 2 instead shows a follow button for users with is_focus
	 * "0".
	 */
	private int type = 1;
	private int subType = 1;
	private ListView listView;
	private FansAdapter adapter;
	private List<UserInfoModelNew> fans;
	private SwipeToLoadLayout swipeLayout;
	/**
	 * Offset of the last requested page: 0 after a refresh, then 30, 60 and so on as load-more
	 * runs.
	 */
	private int offset;
	private String url;
	private View emptyView;
	/**
	 * Set when a page comes back empty and cleared by a refresh. While it is set, onLoadMore only
	 * stops the spinner instead of requesting another page.
	 */
	private boolean noMoreData;
	@Override
	protected void initData() {
		setImmersive(true);
		type = getIntent().getIntExtra("type", 1);
		subType = getIntent().getIntExtra("subType", 1);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_fans;
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so onEvent runs only while this screen
		// exists.
		EventBus.getDefault().register(this);
		actionBars.setTitle(getResources().getString(R.string.user_message_fans));
		actionBars.setLeftBack(this);
		listView = (ListView) findViewById(R.id.lvMessageSeeme);
		emptyView = findViewById(R.id.llEmptyMessageLayout);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		setupList();
	}

	private void setupList() {
		fans = new ArrayList<>();
		adapter = new FansAdapter();
		listView.setAdapter(adapter);
		loadFans(true, true);
	}

	/**
	 * isRefresh chooses between replacing the list from offset 0 and appending the next page.
	 * showLoading chooses the full-screen loader (first load) over the swipe layout's own spinner
	 * (refresh and load-more).
	 */
	private void loadFans(final boolean isRefresh,final boolean showLoading) {
		// For example, two load-mores after a refresh request offsets 30 and then 60.
		offset = isRefresh ? 0 : offset + 30;
		if(type == 1){
			// The same string serves as both the request URL and the cache key.
			url = String.format(UrlConstants.focusFansUrl, AppPrefs.getUserInfo().user_id,AppUtils.getUserToken(AppPrefs.getUserInfo().user_id),offset,UrlConstants.pageSize);
		}
		if(!AppUtils.isNetworkConnected()){
			// When offline, the cached response for this URL is shown instead. A load-more URL is
			// never stored, so offline paging adds nothing.
			showCachedFans(url,isRefresh);
			CommonUtils.stopSwipeLoading(swipeLayout);
		}else{
			if(showLoading)setLoading(true);
			RequestManager.getInstance().get(url,new ResponseCallback2() {
				@Override
				public void onSuccess(String response) {
					if(showLoading)setLoading(false);else CommonUtils.stopSwipeLoading(swipeLayout);
					handleResponse(response,isRefresh);
					// Only refresh responses are cached, so the offline view holds just the first
					// page.
					if(isRefresh){
						AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
					}
				}
				
				@Override
				public void onError(VolleyError e) {
					super.onError(e);
					if(showLoading)setLoading(false);else CommonUtils.stopSwipeLoading(swipeLayout);
					// Undoes the advance made at the start of loadFans, so the next load-more asks
					// for the same page again.
					offset = offset - 30;
				}
			});
		}
	}
	private void showCachedFans(String url, boolean isRefresh) {
		CommonUtils.stopSwipeLoading(swipeLayout);
		String cached = AppDatabaseHelper.getInstance().getInterfaceCache(url);
		// An empty or missing cache entry leaves the list untouched.
		if(!TextUtils.isEmpty(cached))handleResponse(cached,isRefresh);
	}
	private void handleResponse(String response,boolean isRefresh) {
		// When parsing yields null, only a toast is shown, and the list and noMoreData stay as
		// they were.
		UserSeeMeResponseModel model = RequestManager.getInstance().fromJson(response, UserSeeMeResponseModel.class);
		if(model == null){
			CommonUtils.showShortToast(R.string.info_json_error);
		}else{
			// Clearing happens only after a successful parse, so a bad response during a refresh
			// keeps the old rows.
			if(isRefresh){fans.clear();noMoreData = false;}
			// A null or empty res marks the end of paging. On a refresh it also leaves the list
			// empty, so the empty view is shown.
			if(!AppUtils.isEmpty((Collection) model.res)){
				fans.addAll(model.res);
			}else{
				noMoreData = true;
			}
			// The empty view is toggled only on a refresh; appending pages never shows or hides
			// it.
			if(isRefresh){
				if(fans.size() > 0){
					setEmptyVisible(false);
				}else{
					setEmptyVisible(true);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setEmptyVisible(boolean isEmpty){
		if(isEmpty){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position is checked against the current list size before the entry is read.
		if(fans != null && fans.size()>0 && position < fans.size()){
			UserInfoModelNew uimn = fans.get(position);
			// Role "2" opens TeacherCenterActivity2; any other role opens
			// CommunityUserCenterActivity, which is also given the avatar. Both receive the row
			// position as attentionPosition, the same index that onEvent looks up.
			if("2".equals(uimn.role)){
				Intent intent = new Intent(UserFansActivity.this,TeacherCenterActivity2.class);
				intent.putExtra("user_id", uimn.user_id);  //老师个人中心  需要传递用户id 参数
				intent.putExtra("attentionPosition", position); //位置
				startActivity(intent);
			}else{
				MobclickAgent.onEvent(getApplicationContext(), "homepage");
				Intent intent = new Intent(UserFansActivity.this,CommunityUserCenterActivity.class);
				intent.putExtra("user_id", uimn.user_id);
				intent.putExtra("user_pic", uimn.avatar);
				intent.putExtra("attentionPosition", position); //位置
				startActivity(intent);
			}
		}
	}
	class FansAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return fans == null ? 0 : fans.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserFansActivity.this).inflate(R.layout.adapter_message_fans, null);
				holder.headView = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvFansName);
				holder.descView = (TextView) convertView.findViewById(R.id.tvFansDesc);
				holder.attentionView = (TextView) convertView.findViewById(R.id.tvAttention);
				holder.levelView = (ImageView) convertView.findViewById(R.id.iv_user_level);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.headView.setType(NetImageView2.ShapeType.CIRCLE);
			holder.headView.setDefaultImageResId(R.drawable.topic_default_header_icon);
			if(fans != null && fans.get(position) != null){
				UserInfoModelNew uimn = fans.get(position);
				// In subType 1 the follow button is hidden and its listener removed, so a recycled
				// row cannot keep an earlier listener.
				if(type == 1 && subType == 1){
					holder.attentionView.setVisibility(View.GONE);
					holder.descView.setVisibility(View.VISIBLE);
					holder.attentionView.setOnClickListener(null);
				}else if(type == 1 && subType == 2){
					// The button shows only for is_focus "0". onAttentionResult sets the value to
					// "1" after a successful follow, which hides the button on the next redraw.
					if("0".equals(uimn.is_focus)){
						holder.attentionView.setVisibility(View.VISIBLE);
					}else{
						holder.attentionView.setVisibility(View.GONE);
					}
					holder.descView.setVisibility(View.GONE);
					holder.attentionView.setOnClickListener(new AttentionClickListener(holder.attentionView,position));
				}
				if(TextUtils.isEmpty(uimn.nickname)){
					holder.nameView.setText(getResources().getString(R.string.community_default_name));
				}else{
					holder.nameView.setText(uimn.nickname);
				}
				CommonUtils.applyUserRoleIcon(holder.levelView,holder.nameView,uimn);
				if(uimn.avatar != null && !TextUtils.isEmpty(uimn.avatar.trim())){
					holder.headView.setImageUrl(uimn.avatar);
				}
				holder.headView.setOnClickListener(new UserCenterClickListener(UserFansActivity.this,uimn.user_id,uimn.avatar,uimn.role));
			}
			return convertView;
		}
		class ViewHolder{
			NetImageView2 headView;
			TextView nameView,descView,attentionView;
			ImageView levelView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	@Override
	public void onLoadMore() {
		// Once a page has come back empty, further pulls only stop the spinner until a refresh
		// clears the flag.
		if(noMoreData){
			swipeLayout.setLoadingMore(false);
		}else{
			loadFans(false, false);
		}
	}
	/**
	 * Keeps the row's button and position captured at bind time, so the result can hide that exact
	 * button and update that list entry.
	 */
	class AttentionClickListener implements View.OnClickListener{
		private TextView button;
		private int position;
		public AttentionClickListener(TextView button,int position) {
			this.button = button;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Checks the position against the current list again, since a refresh may have shrunk
			// it after the row was bound.
			if(fans != null && position < fans.size()){
				UserInfoModelNew uimn = fans.get(position);
				if(uimn != null){
					// The raw response is passed to onAttentionResult only when the callback
					// reports state true.
					UserMessageApi.followOrUnfollow(true,uimn.user_id, new StringTrueFalseResulCallback() {
						@Override
						public void onStringResul(String result, boolean state,boolean focus) {
							if(state)onAttentionResult(position,button,result);
						}
					});
				}
			}
		}
	}
	@Override
	public void onRefresh() {
		loadFans(true, false);
	}
	/**
	 * Parses the follow response with a new Gson instance. A null model or any parse exception
	 * ends the method with no message.
	 */
	protected void onAttentionResult(int attentionPosition,TextView view,String response) {
		StringResResponseModel model;
		try{
			Gson gson = new GsonBuilder().create();
			model = gson.fromJson(response, StringResResponseModel.class);
			if(model == null){
				return;
			}
		}catch(Exception e){
			return;
		}
		// errcode "0" counts as success: the button is hidden, the entry is marked followed and
		// the stored follow count is updated with true.
		if("0".equals(model.errcode)){
			view.setVisibility(View.GONE);
			if(fans != null && attentionPosition < fans.size() && fans.get(attentionPosition) != null)
			{
				fans.get(attentionPosition).is_focus = "1";

				AppPrefs.updateFocusCount(true);

				// The event carries the row position and attentionIsFocus 1. This activity is
				// registered too, so its own onEvent also receives it and redraws the list.
				onAttentionStateEvent event = new onAttentionStateEvent();
				event.attentionIsFocus = 1;
				event.attentionPosition = attentionPosition;
				EventBus.getDefault().post(event);
			}
		}else{
			CommonUtils.showShortToast(model.errmsg);
		}
	}
	/**
	 * Applies a follow-state change to a row. Positions of -1 or past the end are ignored, and
	 * only subType 2 lists change, since only they show a follow button.
	 */
	public void onEvent(onAttentionStateEvent event)
	{
		if(event != null)
		{
			if(fans != null)
			{
				int attentionPosition = event.attentionPosition;
				if(attentionPosition < fans.size() && attentionPosition != -1)
				{
					if(type == 1 && subType == 2)
					{
						int attentionIsFocus = event.attentionIsFocus;
						// attentionIsFocus 1 becomes "1"; any other value becomes "0", which shows
						// the follow button again after notifyDataSetChanged.
						fans.get(attentionPosition).is_focus = attentionIsFocus == 1 ? "1" : "0";
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		try{
			// Exceptions from unregister are swallowed so that super.onDestroy still runs.
			EventBus.getDefault().unregister(this);
		}catch(Exception e){}
		super.onDestroy();
	}
}
