/*
 * Shows a paged list of saved question groups, each row giving a formatted date and a count.
 * setSubjectId starts the first load, refresh reloads from offset 0, and load-more asks for the
 * next 20 entries after the ones already held. Offline requests read the URL-keyed interface
 * cache, and online offset-0 replies are written to it. Tapping a row opens the question screen
 * for that date, and an empty-state button opens another screen and finishes the host Activity.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.activity.TiKuNewActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.ForecastMyQuestionModel;
import com.jalsaza.universitypie.model.interfaceModel.ForecastMyQuestionResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的押题页面-我收藏的试题列表
 */
public class ViewForecastMyQuestionList extends LinearLayout implements AdapterView.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

	private Context context;
	private SwipeToLoadLayout refreshLayout;
	private ListView listView;
	private QuestionAdapter adapter;
	private RelativeLayout emptyLayout;

	private String userId;
	private String subjectId;
	/**
	 * The list is both the adapter's data and the paging cursor, since its size is sent as the
	 * next offset.
	 */
	private List<ForecastMyQuestionModel> questions;

	public ViewForecastMyQuestionList(Context context) {
		this(context, null);
	}

	public ViewForecastMyQuestionList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_myforecast_subject_list, this);
		findViews();
		// The click handler casts context to Activity, so the widget must be inflated with an
		// Activity context.
		setupGrabButton();
		setupAdapter();
	}

	private void findViews() {
		refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);

		listView = (ListView) this.findViewById(R.id.lv_forecast_list);
		emptyLayout = (RelativeLayout) findViewById(R.id.rlEmptyLayout);
	}

	private void setupGrabButton() {
		findViewById(R.id.tvGoGrabQuestion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, TiKuNewActivity.class));
				((Activity) context).finish();
			}
		});
	}

	private void setupAdapter() {
		questions = new ArrayList<ForecastMyQuestionModel>();
		adapter = new QuestionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * This must be called before setSubjectId, because that call loads at once and trims userId.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
		// Each call resets the list and reloads from offset 0.
		loadQuestions(true);
	}

	private void loadQuestions(final boolean isRefresh) {
		if (isRefresh) {
			// Clearing before reading the size makes every refresh request offset 0.
			questions.clear();
			adapter.notifyDataSetChanged();
		}
		int offset = questions.size();
		// Fills in the user id, subject id, offset and a page size of 20; for example, with 40
		// rows loaded a load-more asks for offset 40.
		final String url = String.format(UrlConstants.tikuCollectionListUrl, userId.trim(), subjectId, offset, 20);
		// Only offset-0 responses are ever saved, so an offline lookup at a nonzero offset finds
		// no entry and leaves the loaded list as it is.
		if (!AppUtils.isNetworkConnected()) {
			loadFromCache(url, isRefresh);
			CommonUtils.stopSwipeLoading(refreshLayout);
		} else {
			// Clears any earlier empty state before the request so the list is visible while it
			// loads.
			refreshLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			RequestManager.getInstance().get(url, new ResponseCallback2() {
				@Override
				public void onSuccess(String response) {
					CommonUtils.stopSwipeLoading(refreshLayout);
					InterfaceResponseBase base =
							RequestManager.getInstance().fromJson(response, InterfaceResponseBase.class);
					if (base == null) {
						CommonUtils.showShortToast(R.string.info_json_error);
					} else if ("0".equals(base.errcode)) {
						parseAndShow(response, isRefresh);
						if (isRefresh) {
							// Only refresh responses are cached, so the cache holds just the first
							// page for each user and subject.
							AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
						}
					} else {
						CommonUtils.showShortToast(base.errmsg);
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					CommonUtils.stopSwipeLoading(refreshLayout);
				}
			});
		}
	}

	private void loadFromCache(String cacheUrl, boolean isRefresh) {
		String response = AppDatabaseHelper.getInstance().getInterfaceCache(cacheUrl);
		if (!TextUtils.isEmpty(response)) {
			parseAndShow(response, isRefresh);
		} else if (isRefresh) {
			// On a refresh with no cached copy, the empty layout replaces the list; on load-more,
			// nothing changes.
			emptyLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void parseAndShow(String response, boolean isRefresh) {
		ForecastMyQuestionResponseModel model = RequestManager.getInstance().fromJson(response,
				ForecastMyQuestionResponseModel.class);
		if (model == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
		} else {
			// An empty first page shows the empty layout; otherwise the page is appended after the
			// rows already loaded.
			if (AppUtils.isEmpty(model.res) && isRefresh) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				questions.addAll(model.res);
				adapter.notifyDataSetChanged();
			}
		}
	}

	class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questions.size();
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
			QuestionHolder holder = null;
			String date = "";
			if (convertView == null) {
				holder = new QuestionHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_myforecast_subject_list, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.myCollectionDate);
				holder.numView = (TextView) convertView.findViewById(R.id.myCollectionNum);
				convertView.setTag(holder);
			} else {
				holder = (QuestionHolder) convertView.getTag();
			}
			if (!AppUtils.isEmpty(questions)) {
				// The date field is parsed as epoch seconds; a value of zero or less leaves the
				// date view untouched.
				long time = Long.parseLong(questions.get(position).date);
				if (time > 0) {
					date = formatDate("yyyy年MM月dd日", time);
					holder.dateView.setText(date);
				}
				holder.numView.setText(questions.get(position).num);
			}
			return convertView;
		}

		class QuestionHolder {
			TextView dateView;
			TextView numView;
		}
	}

	@Override
	public void onRefresh() {
		loadQuestions(true);
	}

	@Override
	public void onLoadMore() {
		loadQuestions(false);
	}

	/**
	 * format date time
	 *
	 * @param pattern date format pattern
	 * @param time    time stamp in seconds
	 * @return the formatted date
	 */
	private String formatDate(final String pattern, final Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		// Seconds are multiplied by 1000 to get the milliseconds Date expects, so 86400 becomes
		// 86,400,000; the result is shown in the device's default time zone.
		return sdf.format(new Date(time * 1000));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check ignores taps on a position past the loaded data.
		if (questions != null && position < questions.size()) {
			ForecastMyQuestionModel info = questions.get(position);

			Intent intent = new Intent(context, ForecastTestPointQuestionActivity2.class);
			intent.putExtra("kp_id", "0");
			intent.putExtra("qType", "qs");
			// With subject "0", the row's own subject_id is passed; otherwise the widget's subject
			// is used.
			if (subjectId.equals("0"))
				intent.putExtra("subjectId", info.subject_id);
			else
				intent.putExtra("subjectId", subjectId);
			intent.putExtra("date", info.date);
			context.startActivity(intent);
		}
	}
}
