/*
 * Searches admission score lines for a major by name, filtered by the chosen province and a
 * two-way wen/li toggle, and lists the rows inside a scroll view. A search builds a GET URL from
 * areaId, a level of "1" or "2", the URL-encoded name and a row offset. showResults then inflates
 * one striped row per item, and each row links to major or school detail screens. Pull-to-refresh
 * restarts from offset 0, and load-more appends until noMoreData is set. Province changes arrive
 * through EventBus in onEvent and are only used by the next search.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.interfaceModel.ToolSpecialtyListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.DrawableCenterTextView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ToolSpecialtyActivity extends BaseLoadActivity implements View.OnClickListener, OnRefreshListener,
		OnLoadMoreListener {

	private DrawableCenterTextView areaButton;
	private EditText specialtyNameInput;
	private TextView wenButton;
	private ImageView backTopButton;
	private TextView liButton, searchButton;
	private LinearLayout listHeader, resultList;
	private DrawableCenterTextView emptyView;
	private ScrollView scrollView;
	private SwipeToLoadLayout swipeLayout;
	/**
	 * Every row shown since the last fresh search is kept here, so its size is the offset for the
	 * next page request.
	 */
	private ArrayList<ToolSpecialtyListResponseModel.ToolSpecialtyItemModel> items;

	/**
	 * This starts as the user's default province, is replaced by onEvent, and is sent both with
	 * each query and to the area picker.
	 */
	private int areaId = 0;
	private UserInfoModelNew userInfo;
	/**
	 * onLoadMore reads noMoreData. It is set when a fresh search comes back empty or already holds
	 * the reported total.
	 */
	private boolean firstLoad, noMoreData;

	@Override
	protected void initData() {
		// userInfo is also read by initView for the area button label.
		userInfo = AppPrefs.getUserInfo();
		setImmersive(true);
		items = new ArrayList<>();
		// Integer.parseInt throws NumberFormatException if the stored default province id is null
		// or not numeric.
		areaId = Integer.parseInt(userInfo.getDefaultProvID());
		// Registering here lets onEvent receive province changes posted by the area picker.
		EventBus.getDefault().register(this); // 切换省份消息
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		actionBars.setTitle("专业录取线");
		TextView left_button = actionBars.getLeft_button();
		left_button.setText("返回");
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);

		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);

		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);

		areaButton = (DrawableCenterTextView) findViewById(R.id.tvSelectArea);
		areaButton.setText(userInfo.getDefaultProvName());

		specialtyNameInput = (EditText) findViewById(R.id.etSpecialtyName);
		wenButton = (TextView) findViewById(R.id.tvWen);
		// Wen starts selected, so searches default to level "1".
		wenButton.setSelected(true);
		liButton = (TextView) findViewById(R.id.tvLi);
		searchButton = (TextView) findViewById(R.id.tvSearch);

		listHeader = (LinearLayout) findViewById(R.id.llListHeader);
		resultList = (LinearLayout) findViewById(R.id.llList);
		emptyView = (DrawableCenterTextView) findViewById(R.id.rlEmpty);

		scrollView = (ScrollView) findViewById(R.id.src_data);
		backTopButton = (ImageView) findViewById(R.id.ivBackTop);

		bindListeners();

	}

	@Override
	public int setContentView() {
		return R.layout.activity_toolspecialty;
	}

	private void bindListeners() {

		areaButton.setOnClickListener(this);

		wenButton.setOnClickListener(this);
		liButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		backTopButton.setOnClickListener(this);

		// On each move event the back-to-top button is hidden while within 10 px of the top.
		// Returning false leaves the touch to the ScrollView, so scrolling still works.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (scrollView.getScrollY() < 10) {
						backTopButton.setVisibility(View.GONE);
					} else {
						backTopButton.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.tvSelectArea:
			intent = new Intent(this, SelectAreaActivity.class);
			intent.putExtra("SELECT_AREA_SELECTID", areaId);
			startActivity(intent);
			break;

		// tvWen and tvLi act as a two-button radio group. Tapping the one already selected does
		// nothing.
		case R.id.tvWen:
			if (!v.isSelected()) {
				v.setSelected(true);
				liButton.setSelected(false);
			}
			break;
		case R.id.tvLi:
			if (!v.isSelected()) {
				v.setSelected(true);
				wenButton.setSelected(false);
			}
			break;

		case R.id.tvSearch:
			CommonUtils.hideSoftInput(getCurrentFocus());

			searchMajors(true);
			break;
		case R.id.ivBackTop:
			scrollView.scrollTo(0, 0);
			backTopButton.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * When isFresh is true, the list and items are cleared and the request starts at offset 0.
	 * Otherwise the offset is items.size(); for example, after two pages of 10 rows, paginate is
	 * 20.
	 */
	protected void searchMajors(final boolean isFresh) {

		CommonUtils.hideSoftInput(searchButton);
		String majorName = specialtyNameInput.getText().toString();
		// An empty name aborts the search. It also stops the swipe indicator, so a pull-to-refresh
		// or load-more spinner does not stay spinning.
		if (TextUtils.isEmpty(majorName)) {
			CommonUtils.showShortToast("请输入专业名称");
			CommonUtils.stopSwipeLoading(swipeLayout);
			return;
		} else {
			String level = wenButton.isSelected() ? "1" : "2";

			int paginate;
			if (isFresh) {
				resultList.removeAllViews();
				paginate = 0;
				items.clear();
			} else {
				paginate = items.size();
			}
			if (firstLoad) {
				setLoading(true);
				firstLoad = false;

			}

			// The name is URL-encoded so non-ASCII text survives in the query string.
			String url = String.format(UrlConstants.majorLineUrl, areaId, level, URLEncoder.encode(majorName),
					paginate);
			RequestManager.getInstance().get(url, new ResponseCallback2() {

				@Override
				public void onSuccess(String response) {
					// Both callbacks end whichever indicator is active: the full-screen loading
					// state if set, otherwise the swipe refresh/load-more spinner.
					if (isLoading())
						setLoading(false);
					else
						CommonUtils.stopSwipeLoading(swipeLayout);
					ToolSpecialtyListResponseModel responseModel = RequestManager.getInstance()
							.fromJson(response, ToolSpecialtyListResponseModel.class);
					// A null model shows the JSON error toast, and an errcode other than "0" shows
					// the server message. A null res shows nothing and leaves the list as it was.
					if (responseModel == null)
						CommonUtils.showShortToast(R.string.info_json_error);
					else if (!"0".equals(responseModel.errcode))
						CommonUtils.showShortToast(responseModel.errmsg);
					else {
						if (responseModel.res != null) {
							showResults(responseModel, isFresh);
						}
					}

				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					if (isLoading())
						setLoading(false);
					else
						CommonUtils.stopSwipeLoading(swipeLayout);

				}

			}).setTag(this);
		}

	}

	/**
	 * Appends rows for one page. The isFresh flag decides whether an empty page shows the empty
	 * view and how noMoreData is updated.
	 */
	private void showResults(ToolSpecialtyListResponseModel responseModel, boolean isFresh) {

		int size;
		// Only a fresh search shows the empty view. An empty page during load-more falls to the
		// else branch and adds no rows.
		if (AppUtils.isEmpty(responseModel.res.list) && isFresh) {
			noMoreData = true;
			listHeader.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			if (isFresh) {
				noMoreData = false;
			}
			resultList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			swipeLayout.setOnLoadMoreListener(this);
			listHeader.setVisibility(View.VISIBLE);
			// items grows before the rows are built, so the next load-more offset already counts
			// this page.
			items.addAll(responseModel.res.list);
			size = responseModel.res.list.size();
			for (int i = 0; i < size; i++) {
				final ToolSpecialtyListResponseModel.ToolSpecialtyItemModel item = responseModel.res.list
						.get(i);

				// Each row is inflated without a parent and only attached at the end of the loop.
				View itemView = View.inflate(this.getApplicationContext(), R.layout.view_tool_specialty_item,
						null);

				TextView year, major_name, uni_name, batch, avg;

				year = (TextView) itemView.findViewById(R.id.tvYear);
				major_name = (TextView) itemView.findViewById(R.id.tvMajor_name);
				uni_name = (TextView) itemView.findViewById(R.id.tvUni_name);
				batch = (TextView) itemView.findViewById(R.id.tvBath);
				avg = (TextView) itemView.findViewById(R.id.tvAvg);

				year.setText(item.year);
				major_name.setText(item.major_name);
				uni_name.setText(item.uni_name);

				batch.setText(item.batch);
				avg.setText(item.avg);

				// Tapping the major name logs an analytics event and opens the major detail screen
				// with this item's major_id. The school name below does the same with uni_id.
				major_name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getApplicationContext(), "major_detail");
						Intent intent = new Intent(ToolSpecialtyActivity.this, MajorQueryInfoActivity.class);
						intent.putExtra("major_id", item.major_id);
						startActivity(intent);

					}
				});

				uni_name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getApplicationContext(), "college_detail");
						Intent intent = new Intent(ToolSpecialtyActivity.this, SchoolInfoActivity.class);
						intent.putExtra("UNI_ID_FLAG", item.uni_id);
						startActivity(intent);

					}
				});

				// Stripes follow the index within this page, and i restarts at 0 on every page.
				if (i % 2 == 0) {
					itemView.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
				} else {
					itemView.setBackgroundResource(R.color.tool_gkcf_luqu_double);
				}

				resultList.addView(itemView);
			}
			// After an append, the view scrolls down 30 dp to hint at the new rows. On a fresh
			// search, noMoreData is set once items reaches res.total; for example, a total of "8"
			// with 8 rows stops further loads. parseInt throws if total is not numeric.
			if (!isFresh) {
				scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + AppUtils.dpToPx(30f));
			} else {
				if (items.size() >= Integer.parseInt(responseModel.res.total)) {
					noMoreData = true;
				}
			}

		}

	}

	/**
	 * EventBus calls this by its method name. The new area only updates the label and areaId; no
	 * search is started.
	 */
	public void onEvent(onSelectAreaChangedEvent event) {
		this.areaId = event.areaID;
		areaButton.setText(event.areaName);
	}

	@Override
	public void onLoadMore() {
		// With nothing left to fetch, only the load-more spinner is stopped and no request is
		// sent.
		if (noMoreData)
			swipeLayout.setLoadingMore(false);
		else
			searchMajors(false);
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh always restarts from offset 0.
		searchMajors(true);
	}

}
