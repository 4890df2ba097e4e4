/*
 * Shows the sub knowledge points of one knowledge point and subject named in the launching Intent,
 * each row with a colored progress circle and a difficulty rating. Every onResume reloads the user
 * from preferences and requests the list. With no network, the list is rendered from the database
 * cache stored under the same URL, and each successful refresh writes the response back to that
 * cache. Both paths go through renderPoints, which checks the errcode and fills the shared
 * pointList that the adapter reads. Tapping a row opens the question screen only for a logged-in
 * user; otherwise a LoadingDialog is shown.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitypie.model.interfaceModel.ForecastKPListPointResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.ForecastKPListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ForecastCircleView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ForecastTestPointListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
	private String kpId;
	private String kpName;
	private String subjectId;
	private ListView listView;
	private SwipeToLoadLayout swipeLayout;
	/**
	 * createContentParams reads user_id from this field, so it has to be set by onResume before
	 * any request is built.
	 */
	private UserInfoModelNew userInfo;
	/**
	 * Shared by renderPoints, the adapter and onItemClick. The adapter holds this same list, so it
	 * is changed in place and never reassigned after initView.
	 */
	private List<ForecastKPListResponseModel.ForecastKPListModel> pointList;
	private ForecastTestPointAdapter adapter;
	private  LoadingDialog loadingDialog;

	@Override
	protected void initData() {
		kpId = getIntent().getStringExtra("kp_id");
		kpName = getIntent().getStringExtra("kp_name");
		subjectId = getIntent().getStringExtra("subject_id");
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		listView = (ListView) findViewById(R.id.lvTextPoint);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		// Paging is off, so every call to createContentParams in this class passes refresh as
		// true, from either onRefresh or onResume.
		swipeLayout.setLoadMoreEnabled(false);
		swipeLayout.setOnRefreshListener(this);

		actionBars.setTitle(kpName);
		actionBars.setMyBackground2(R.color.white);

		TextView left_button = actionBars.getLeft_button();
		left_button.setText("返回");
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		pointList = new ArrayList<ForecastKPListResponseModel.ForecastKPListModel>();
	}

	/**
	 * layout资源ID
	 */
	@Override
	public int setContentView() {
		return R.layout.activity_forecast_testpoint_list;
	}
	@Override
	public void onRefresh() {
		createContentParams(true);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	protected void createContentParams(final boolean refresh) {
		// The URL is also the cache key, so an offline read finds only a response saved for the
		// same subject, knowledge point and user.
		final String url = String.format(UrlConstants.tikuSubKpListUrl, subjectId, kpId, userInfo.user_id,
		                                 AppUtils.getUserToken(userInfo.user_id));
		if (!AppUtils.isNetworkConnected()) {
			CommonUtils.stopSwipeLoading(swipeLayout);
			loadFromCache(url, refresh);
		} else {
			// The loading state is shown only when no swipe gesture started the request, so a
			// pull-to-refresh doesn't display a second indicator.
			if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
				setLoading(true);
			}
			RequestManager.getInstance().get(url, new ResponseCallback2() {
				@Override
				public void onSuccess(String s) {
					setLoading(false);
					CommonUtils.stopSwipeLoading(swipeLayout);
					renderPoints(s, refresh);
					// Only refresh responses are cached, and each one replaces the copy stored for
					// this URL.
					if (refresh) {
						AppDatabaseHelper.getInstance().saveInterfaceCache(url, s);
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					setLoading(false);
					CommonUtils.stopSwipeLoading(swipeLayout);
				}
			}).setTag(this);
		}
	}

	private void loadFromCache(String url, boolean refresh) {
		final String localJson = AppDatabaseHelper.getInstance().getInterfaceCache(url);
		// With no cached copy, the rows already on screen stay as they are.
		if (localJson != null) {
			renderPoints(localJson, refresh);
		}
	}

	private void renderPoints(String json, boolean refresh) {
		ForecastKPListPointResponseModel kpListPointResponseModel = RequestManager.getInstance().fromJson(json, ForecastKPListPointResponseModel.class);
		if (kpListPointResponseModel == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
			return;
		} else if (!"0".equals(kpListPointResponseModel.errcode)) {
			CommonUtils.showShortToast(kpListPointResponseModel.errmsg);
			return;
		}

		// A missing or empty list returns before the clear below, so a refresh that yields no
		// points keeps the rows already shown.
		if (kpListPointResponseModel.res == null || AppUtils.isEmpty(kpListPointResponseModel.res.kp_list)) {
			return;
		}
			if (refresh) pointList.clear();
			pointList.addAll(kpListPointResponseModel.res.kp_list);
			// The adapter is created on the first successful render over pointList itself, so
			// later loads only need to notify it.
			if (adapter == null) {
				adapter = new ForecastTestPointAdapter(pointList, R.layout.adapter_forecast_testpoint_list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
			} else {
				adapter.notifyDataSetChanged();
			}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume so the URL built just after uses the current user's id and
		// token.
		userInfo = AppPrefs.getUserInfo();
		createContentParams(true);
	}
	public void onEvent(onUserLoginEvent event) {
		if (event == null) {
			return;
		}
		if(!event.isLogin){

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A logged-out tap only shows the dialog, which is created once and reused on later taps.
		if (!AppUtils.isUserLoggedIn()) {
			if(loadingDialog==null)
			loadingDialog = new LoadingDialog(this);
			loadingDialog.showDialog();
			return;
		}
		MobclickAgent.onEvent(getApplicationContext(), "exercise_list");
		ForecastKPListResponseModel.ForecastKPListModel model = pointList.get(position);
		if (model==null)return;

		Intent intent = new Intent(this, ForecastTestPointQuestionActivity2.class);
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("kp_id",model.kp_id);
		// The question screen opens at index 0 with question type "q5".
		intent.putExtra("qType","q5");
		intent.putExtra("startindex",0);

		startActivity(intent);
	}

	static class ForecastTestPointAdapter extends BaseListAdapter<ForecastKPListResponseModel.ForecastKPListModel>{
		public ForecastTestPointAdapter(List<ForecastKPListResponseModel.ForecastKPListModel> items, int layoutId) {
			super(items, layoutId);
		}
		@Override
		public void convert(ViewHolder holder, int position, ForecastKPListResponseModel.ForecastKPListModel data) {
			ForecastCircleView circleView = (ForecastCircleView) holder.getView(R.id.circlePrograss);
			// Rates fall into bands. For example, "95" lands in [90,100) and gets the second color
			// with progress 95, while "120" gets the first color with progress capped at 100. A
			// null or blank rate shows 0 in the same color used for rates under 80.
			if(data.kp_attendance_rate!=null&&!TextUtils.isEmpty(data.kp_attendance_rate.trim())){
				float rate = Float.parseFloat(data.kp_attendance_rate);
				if(rate>=100) {
					circleView.setSelectColor(Color.rgb(255,151,117));
					circleView.setTextColor(Color.rgb(255,151,117));
				}else {
					if (rate>=90&&rate<100){
						circleView.setSelectColor(Color.rgb(255,210,150));
						circleView.setTextColor(Color.rgb(255,210,150));
					}
					else if (rate>=80&&rate<90){
						circleView.setSelectColor(Color.rgb(219,235,134));
						circleView.setTextColor(Color.rgb(219,235,134));

					}
					else {
						circleView.setSelectColor(Color.rgb(137,216,251));
						circleView.setTextColor(Color.rgb(137,216,251));
					}

				}
				float percent = rate>=100?100:rate;
				circleView.setProgress(percent);
			}else {
				circleView.setProgress(0);
				circleView.setSelectColor(Color.rgb(137,216,251));
				circleView.setTextColor(Color.rgb(137,216,251));
			}
			holder.setText2(R.id.kpName, data.kp_name);
			RatingBar ratingBar = (RatingBar) holder.getView(R.id.ratingBar1);
			// Difficulty arrives as text and must parse as an integer, whose value becomes the
			// rating bar's raw progress.
			ratingBar.setProgress(Integer.parseInt(data.kp_difficulty));

		}
	}

}
