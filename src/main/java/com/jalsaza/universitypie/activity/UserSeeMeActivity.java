/*
 * Shows a paged list of users who viewed the current user, inside a swipe layout that supports
 * pull-to-refresh and load-more. initView wires the listeners, and setupList starts the first
 * load. loadUsers builds a page URL from the shared offset and fetches it with Volley, or reads
 * the copy cached under that URL when offline. handleResponse merges the result into userList,
 * which the inner adapter reads directly, while offset and endReached carry paging state between
 * calls. Tapping a row opens a teacher or community profile depending on the user's role.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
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
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.UserSeeMeResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserSeeMeActivity extends BaseLoadActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

	private SwipeToLoadLayout swipeLayout;
	private ListView listView;
	private SeeMeAdapter adapter;
	private List<UserInfoModelNew> userList;
	private View emptyView;
	/**
	 * Start index of the most recently requested page: each load-more adds 30 and a reload sets it
	 * back to 0.
	 */
	private int offset;
	/**
	 * Set when a page comes back with no rows, so onLoadMore stops asking; only a reload that
	 * returns rows clears it.
	 */
	private boolean endReached;

	@Override
	protected void initData() {
		setImmersive(true);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_seeme;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle(
				getResources().getString(R.string.user_message_seeme));
		actionBars.setLeftBack(this);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		listView = (ListView) findViewById(R.id.lvMessageSeeme);
		emptyView = findViewById(R.id.llEmptyMessageLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		setupList();
	}

	private void setupList() {

		userList = new ArrayList<UserInfoModelNew>();
		adapter = new SeeMeAdapter(this);
		listView.setAdapter(adapter);
		// The first load shows the blocking loading indicator; later refreshes and load-mores rely
		// on the swipe layout's own spinner instead.
		loadUsers(true, true);
	}

	private void loadUsers(final boolean reload, final boolean showLoadingDialog) {
		// Kept so a failed request can restore the offset this call started from.
		final int previousOffset = offset;
		// Example: after the first page offset is 0, the next load-more requests offset 30 and the
		// one after it 60, each asking for 30 rows.
		offset = reload ? 0 : offset + 30;
		final String url = String.format(UrlConstants.pullSeeMeUrl, AppPrefs.getUserInfo().user_id,
				AppUtils.getUserToken(AppPrefs.getUserInfo().user_id), offset, 30);
		// Offline, the page is served from the response cached under this exact URL, so only a
		// page fetched earlier with the same token and offset can appear.
		if(!AppUtils.isNetworkConnected()){
			loadFromCache(url, reload);
			CommonUtils.stopSwipeLoading(swipeLayout);
		}
		else{
			if (showLoadingDialog) {
				setLoading(true);
			}
			RequestManager.getInstance().get(url, new ResponseCallback2() {

				@Override
				public void onSuccess(String response) {
					setLoading(false);
					CommonUtils.stopSwipeLoading(swipeLayout);
					// Only responses that isErrorResponse accepts are shown and cached, keyed by
					// the full URL including the offset.
					if(!isErrorResponse(response)){
						handleResponse(response, reload);
						AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					setLoading(false);
					// Steps back so the next load-more asks for the page after the rows shown, or the
					// first page when none are.
					offset = (reload && userList.isEmpty()) ? -30 : previousOffset;
					CommonUtils.stopSwipeLoading(swipeLayout);
				}
			});
		}
	}

	private void loadFromCache(final String url,final boolean reload) {
		// A cache miss leaves the list as it is and does not show the empty view.
		String userListResponse = AppDatabaseHelper.getInstance().getInterfaceCache(url);
		if(!TextUtils.isEmpty(userListResponse)){
			handleResponse(userListResponse,reload);
		}
		CommonUtils.stopSwipeLoading(swipeLayout);
	}

	private void handleResponse(String response, boolean reload) {
		UserSeeMeResponseModel tmpUserModel = RequestManager.getInstance().fromJson(response,
				UserSeeMeResponseModel.class);
		// Unparseable JSON shows a toast and leaves both the list and endReached untouched.
		if (tmpUserModel == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
			return;
		} else if (AppUtils.isEmpty(tmpUserModel.res)) {
			endReached = true;
			if (reload) {
				setEmptyVisible(true);
			}
			return;
		}

		// A reload that returns rows replaces the whole list and reopens paging.
		if (reload) {
			userList.clear();
			endReached = false;
			setEmptyVisible(false);
		}
		userList.addAll(tmpUserModel.res);
		adapter.notifyDataSetChanged();
	}
	//无历史访客时的显示
	private void setEmptyVisible(boolean isEmpty) {

		if (isEmpty) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes userList directly, matching the adapter, which adds no header rows.
		if (!AppUtils.isEmpty(userList)) {
			//角色区分 teacher
			UserInfoModelNew userModel = userList.get(position);
			if (userModel != null) {
				// Role "2" opens the teacher center with only the user id. Every other role,
				// including null, logs an analytics event and opens the community profile with the
				// avatar as well.
				if ("2".equals(userModel.role)) {
					Intent intent = new Intent(this, TeacherCenterActivity2.class);
					intent.putExtra("user_id", userModel.user_id);
					startActivity(intent);
				}
				else  {
					MobclickAgent.onEvent(getApplicationContext(), "homepage");
					Intent intent = new Intent(this, CommunityUserCenterActivity.class);
					intent.putExtra("user_id", userModel.user_id);
					intent.putExtra("user_pic", userModel.avatar);
					startActivity(intent);
				}
			}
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
	public void onRefresh() {
		loadUsers(true, false);
	}

	@Override
	public void onLoadMore() {
		// Once endReached is set, the spinner is stopped without a request; only a pull-to-refresh
		// that returns rows can clear the flag.
		if (!endReached) {
			loadUsers(false, false);
		} else {
			CommonUtils.stopSwipeLoading(swipeLayout);
		}
	}

	/**
	 * Reads the activity's userList instead of holding its own copy, so every change to that list
	 * has to be followed by notifyDataSetChanged.
	 */
	class SeeMeAdapter extends BaseAdapter implements View.OnClickListener {

		private Context context;

		public SeeMeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return userList == null ? 0 : userList.size();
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

			ViewHolder holder = null;

			// Each row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message_seeme, null);
				holder.nickName = (TextView) convertView.findViewById(R.id.tvCommunityNickName);
				holder.avatar = (NetImageView2) convertView.findViewById(R.id.ivHeadView);
				holder.avatar.setType(NetImageView2.ShapeType.CIRCLE);
				holder.level = (TextView) convertView.findViewById(R.id.tv_user_level);
				holder.area  = (TextView) convertView.findViewById(R.id.tv_user_area);
				holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_user_level);
				holder.gender = (ImageView) convertView.findViewById(R.id.iv_gender);
				holder.homeViews = (TextView) convertView.findViewById(R.id.tvIconHomeView);
				holder.postViews = (TextView) convertView.findViewById(R.id.tvIconPostSend);
				holder.replyViews = (TextView) convertView.findViewById(R.id.tvIconReplyPost);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserInfoModelNew participant = userList.get(position);
			if (participant != null) {
				holder.nickName.setText(CommonUtils.ellipsize(participant.nickname));
				holder.area.setText(TextUtils.isEmpty(participant.prov_name) ?
						"北京" : participant.prov_name);
				// Gender "1" gets the male icon; any other value, including null, gets the female
				// one.
				if ("1".equals(participant.gender)) {
					holder.gender.setImageResource(R.drawable.ic_feed_man);
				}
				else {
					holder.gender.setImageResource(R.drawable.ic_feed_woman);
				}
				holder.avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
				// A null or whitespace-only avatar is passed as null, after the default image
				// resource has already been set.
				if (participant.avatar == null || TextUtils.isEmpty(participant.avatar.trim())) {
					holder.avatar.setImageUrl(null);
				} else {
					holder.avatar.setImageUrl(participant.avatar);
				}
				CommonUtils.applyUserRoleIcon(holder.levelIcon, holder.nickName, participant,
						CommonUtils.getColor2(R.color.score_line_text_unselect));
				// The adapter itself is passed as the badge's click listener, which is how onClick
				// below receives the badge TextView.
				CommonUtils.applyRoleBadge(holder.level, participant, this);
				holder.avatar.setOnClickListener(new UserCenterClickListener(UserSeeMeActivity.this,
						participant.user_id, participant.avatar, participant.role));
				// Only the first stat entry supplies the visitor, post and reply counts.
				if (!AppUtils.isEmpty(participant.stat)) {
					String replyTotal = participant.stat.get(0).reply_total;
					String postTotal = participant.stat.get(0).post_total;
					String homeTotal = participant.stat.get(0).home_view_total;
					holder.homeViews.setText("访客"+homeTotal);

					holder.postViews.setText("发帖"+postTotal);
					holder.replyViews.setText("回帖"+replyTotal);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView nickName;
			NetImageView2 avatar;
			TextView level,homeViews,postViews,replyViews,area;
			ImageView levelIcon,gender;
		}

		@Override
		public void onClick(View v) {
			// Compares the badge's displayed text: both paid-member labels and the administrator
			// label open the browser screen on the member details page.
			if("SVIP".equals((((TextView) v).getText())) || "VIP".equals((((TextView) v).getText())))
				startActivity(new Intent(UserSeeMeActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.app-host.example/vip-detail"));
			else if("管理员".equals((((TextView) v).getText())))
				startActivity(new Intent(UserSeeMeActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.app-host.example/vip-detail"));
		}
	}
}
