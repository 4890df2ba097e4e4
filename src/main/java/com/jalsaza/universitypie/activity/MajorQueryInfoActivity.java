/*
 * Shows one major's detail page, keyed by the "major_id" intent extra, as a ListView whose header
 * holds the name, degree, rankings, average salary, intro, share and follow controls.
 * loadMajorIntro reads the intro JSON from the local interface cache or the network, and showIntro
 * fills the header and keeps introResponse, which the inner adapter reads later. Below the header
 * the adapter's first row is a tab strip, and the rows after it depend on tabType: 1 shows the
 * employment direction, 2 shows related schools paged by offset, and 3 shows salary breakdowns and
 * a line chart. A floating RadioGroup mirrors that tab strip once it scrolls away, and both the
 * group and the strip's own clicks set tabType and the load-more flag. The expand flags of the
 * salary sections live on the activity, so they survive row rebinding and tab switches.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.chart.model.ChartDataSet;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitypie.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitypie.model.interfaceModel.MajorQuerIntroResponsModel;
import com.jalsaza.universitypie.model.interfaceModel.MajorQueryAademyModelBaseModel;
import com.jalsaza.universitypie.model.interfaceModel.MajorQueryInfoAademyResponsModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.widget.MyExpandableTextView;
import com.jalsaza.universitypie.widget.ViewPrograssBarArea;
import com.jalsaza.universitypie.widget.ViewPrograssBarPercent;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, list scrolling, item clicks, the floating tab group and
 * load-more, so each callback below reaches the shared fields directly.
 */
public class MajorQueryInfoActivity extends BaseLoadActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener, OnLoadMoreListener
{

	//请求接口
	private LoadingDialog loadingDialog;
	/**
	 * Holds both the cache key and the request address for the intro call. When a cache entry
	 * exists and the network is up, it is rebuilt with "0" as the last argument, and the response
	 * is then saved under that rebuilt key.
	 */
	private String requestUrl;

	private TextView majorNameView;
	private TextView degreeView;
	private TextView employmentRankView;
	private TextView averageSalaryView;
	private TextView attentionButton;
	private UserInfoModelNew userInfo;
	private RadioGroup tabGroup;
	private SwipeToLoadLayout swipeLayout;
	private ListView listView;
	private LinearLayout shareLayout;
	private MyExpandableTextView introText;

	/**
	 * Filled from the intent in initData and may be null if the extra is missing.
	 * TextUtils.isEmpty treats null and "" alike, so either value stops the intro request, the
	 * share and the follow call.
	 */
	public String majorId ="";

	private String introContent;
	private RadioButton firstTab;
	private RadioButton secondTab;
	private RadioButton thirdTab;
	
	/**
	 * The parsed intro currently on screen. The adapter reads job_prospect from it,
	 * onCheckedChanged reads major_salary, and share and follow need it non-null with a non-null
	 * res.
	 */
	private MajorQuerIntroResponsModel introResponse;
	/**
	 * Set only when a cache entry exists and the network is up. While it has a res, showIntro
	 * takes job_prospect, intro and major_salary from it instead of from the fresh response.
	 */
	private MajorQuerIntroResponsModel cachedIntroResponse;

	/**
	 * Schools in the order they were received across pages. Adapter row n (n >= 1) shows element n
	 * - 1, and the list's size is the offset sent for the next page.
	 */
	private ArrayList<MajorQueryAademyModelBaseModel> schoolList;

	private MajorQueryInfoAademyResponsModel academyResponse;

	private MajorInfoAdapter adapter;

	/**
	 * Open or closed flags for the four collapsible salary rank sections. They all start
	 * collapsed, and the adapter flips one per tap and reads all four in bindSalarySection.
	 */
	static class SalaryExpandState
	{
		public boolean areaExpanded = false;
		public boolean moneyExpanded = false;
		public boolean experienceExpanded = false;
		public boolean educationExpanded = false;
	}

	private SalaryExpandState expandState;

	/**
	 * The first entry of major_salary, chosen when tab 3 is checked. While it is null the salary
	 * row shows its empty layout.
	 */
	private MajorQuerIntroResponsModel.MajorQueryDetailSalaryModel salaryDetail;

	/**
	 * Pixel width of an area bar at 100%. It is 40% of the screen width less 40dp; for example a
	 * 1080 px screen where 40dp is 120 px gives 432 - 120 = 312 px.
	 */
	private int salaryBarMaxWidth;

	@Override
	public int setContentView()
	{
		return R.layout.activity_majorquery_info;
	}

	@Override
	protected void initData()
	{
		Intent intent = getIntent();
		majorId = intent.getStringExtra("major_id");
		setImmersive(false);
		// Computed once here because bindSalarySection scales every area bar against it.
		salaryBarMaxWidth = (int)(AppUtils.getScreenWidth()*.4- AppUtils.dpToPx(40.0F));
		
		// The base class header is turned off because this page draws its own header view inside
		// the list.
		setShowHeadView(false);

		expandState = new SalaryExpandState();
	}

	@Override
	public void initView(Bundle savedInstanceState)
	{
		setRootBackgroundColor(Color.GRAY);
		
		View majorContentView = findViewById(R.id.RlMajorContent);
		// Gives the content block a 10dp margin on the left, top and right with none at the
		// bottom. The cast requires the view's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)majorContentView.getLayoutParams();
		int padding = AppUtils.dpToPx(10.0F);
		contentParams.setMargins(padding,padding,padding,0);
		majorContentView.setLayoutParams(contentParams);
		

		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		
		// Pull-to-refresh never turns on here. Load-more starts off and is turned on only while
		// the school tab is active, since only that tab pages.
		swipeLayout.setRefreshEnabled(false);
		swipeLayout.setLoadMoreEnabled(false);
		swipeLayout.setOnLoadMoreListener(this);

		listView = (ListView) findViewById(R.id.major_info_test_list);

		// Added as a list header, so it takes list position 0 and the adapter's rows start at
		// position 1; onScroll and onItemClick depend on that shift.
		View view = View.inflate(MajorQueryInfoActivity.this, R.layout.view_majorquer_info_headview, null);

		introText = (MyExpandableTextView) view.findViewById(R.id.major_detail_expandable_TextView);
		shareLayout = (LinearLayout) view.findViewById(R.id.llShare);
        attentionButton = (TextView) view.findViewById(R.id.tvMajorAttention);
       	majorNameView = (TextView) view.findViewById(R.id.major_query_detail_major_name);
		employmentRankView = (TextView) view.findViewById(R.id.major_query_detail_rank_employment);
		averageSalaryView = (TextView) view.findViewById(R.id.major_query_detail_average_salary);
		degreeView = (TextView) view.findViewById(R.id.major_query_detail_degree);
		listView.addHeaderView(view);
		tabGroup = (RadioGroup) findViewById(R.id.llTopFloat);
		// Checked before the listener is attached, so this first check does not reach
		// onCheckedChanged while adapter is still null. The adapter is created later, in
		// loadMajorIntro.
		tabGroup.check(R.id.tab1);
		firstTab = (RadioButton) findViewById(R.id.tab1);
		secondTab = (RadioButton) findViewById(R.id.tab2);
		thirdTab = (RadioButton)findViewById(R.id.tab3);

		tabGroup.setOnCheckedChangeListener(this);

		shareLayout.setOnClickListener(this);
		attentionButton.setOnClickListener(this);

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		loadMajorIntro();
	}

	/**
	 * Resets the school list and adapter to tab 1, then shows the intro from whichever source is
	 * available. With no cache and no network it returns and leaves the header empty. With a cache
	 * and no network it shows the cache alone. With a cache and a network it keeps the parsed
	 * cache and requests with the "0" argument. With no cache and a network it requests with the
	 * "1" argument.
	 */
	private void loadMajorIntro()
	{
		// The user id and its token go into every URL built below, so this must return a user
		// object.
		userInfo = AppPrefs.getUserInfo();
		introContent = "";
		schoolList = new ArrayList<MajorQueryAademyModelBaseModel>();
		adapter = new MajorInfoAdapter(1,this);
		listView.setAdapter(adapter);

		if (!TextUtils.isEmpty(majorId))
		{
			// The cache is always looked up under this "1" form of the URL, even when the request
			// itself goes out with "0".
			requestUrl = String.format(UrlConstants.majorDetailUrl, majorId, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id), "1");
			String cache = AppDatabaseHelper.getInstance().getInterfaceCache(requestUrl);
			if (TextUtils.isEmpty(cache))
			{
				if (!AppUtils.isNetworkConnected())
				{
					CommonUtils.stopSwipeLoading(swipeLayout);
					return;
				}
			}
			else
			{
				if (!AppUtils.isNetworkConnected())
				{
					CommonUtils.stopSwipeLoading(swipeLayout);
					showIntro(cache);
					return;
				}
				else
				{
					// Kept so showIntro can take the three cached fields and lay them over the
					// fresh response.
					cachedIntroResponse = RequestManager.getInstance().fromJson(cache, MajorQuerIntroResponsModel.class);
					requestUrl = String.format(UrlConstants.majorDetailUrl, majorId, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id), "0");
				}
			}
			if (loadingDialog == null)
			{
				loadingDialog = new LoadingDialog(this);
			}
			// The third argument is false and the dialog is created lazily, then reused by the
			// follow and school-attention paths.
			loadingDialog.showLoading(300 * 1000, "加载中..", false);
			RequestManager.getInstance().get(requestUrl, new ResponseCallback2()
			{
				@Override
				public void onSuccess(String response)
				{
					loadingDialog.dismissDelayed(1000L);
					// Stored before showing, so a later offline visit can still display this
					// response through the cached branch above.
					AppDatabaseHelper.getInstance().saveInterfaceCache(requestUrl, response);
					showIntro(response);
				}

				@Override
				public void onError(VolleyError error)
				{
					loadingDialog.dismissDelayed(1000L);
					// Beyond closing the dialog, error handling is left to the callback base
					// class.
					super.onError(error);
				}
			}).setTag(this);
		}
	}

	/**
	 * When a cached response is present, the fresh JSON supplies fields such as name, degree,
	 * ranks and is_focus, while job_prospect, intro and major_salary come from the cache. If the
	 * fresh JSON fails to parse in that case, the method returns without a toast and the header
	 * keeps its earlier text.
	 */
	private void showIntro(String json)
	{
		if (cachedIntroResponse != null && cachedIntroResponse.res != null)
		{
			introResponse = RequestManager.getInstance().fromJson(json, MajorQuerIntroResponsModel.class);
			if (introResponse != null && introResponse.res != null)
			{
				EventLogger.logEvent(this.getClass().getSimpleName(),"大学详情：==>使用了本地缓存数据！");
				introResponse.res.job_prospect = cachedIntroResponse.res.job_prospect;
				introResponse.res.intro = cachedIntroResponse.res.intro;
				introResponse.res.major_salary = cachedIntroResponse.res.major_salary;
			}
			else
			{
				return;
			}
		}
		else
		{
			introResponse = RequestManager.getInstance().fromJson(json, MajorQuerIntroResponsModel.class);
		}

		if (introResponse != null && introResponse.res != null)
		{
			// An errcode of "0" means success, and any other value shows the server's errmsg and
			// leaves the header unchanged.
			if (!"0".equals(introResponse.errcode))
			{
				CommonUtils.showShortToast(introResponse.errmsg);
			}
			else
			{

				majorNameView.setText(introResponse.res.major_name);
				degreeView.setText("学位："+introResponse.res.degree+"  年限："+introResponse.res.study_time);
				introText.setText(introResponse.res.intro);
				introContent =  introResponse.res.intro;

				// The expandable intro is hidden when the text is null or empty, so no blank box
				// is left in the header.
				if(TextUtils.isEmpty(introResponse.res.intro))
				{
					introText.setVisibility(View.GONE);

				}
				else
				{
					introText.setVisibility(View.VISIBLE);
				}
				employmentRankView.setText(introResponse.res.employ_rank);
				averageSalaryView.setText(introResponse.res.salary_avg);

				// is_focus must be non-null here because trim is called on it. Its trimmed value
				// "1" marks the major as already followed.
				if ("1".equals(introResponse.res.is_focus.trim()))
				{
					attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
					attentionButton.setSelected(true);
				}
				else
				{
					attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add01));
					attentionButton.setSelected(false);
				}

                // The adapter goes back to tab 1, but tabGroup's checked button is left as it was.
                showIntroTab();

			}
		}
		else
		{
			CommonUtils.showShortToast(R.string.info_json_error);
		}
	}

	private void showIntroTab()
	{
		adapter.setTabType(1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loads a cached response by key and routes it by mode: 0 fills the header, 1 shows the intro
	 * tab, 2 feeds the school list with clearData as the refresh flag, and 3 shows the salary tab.
	 * With no cache entry only mode 0 does anything, and it hides the intro text. In the code
	 * shown it is called only with mode 2.
	 */
	private void loadCachedData(String cacheId, int mode, boolean clearData)
	{
		String jsonStr = AppDatabaseHelper.getInstance().getInterfaceCache(cacheId);
		if (!TextUtils.isEmpty(jsonStr))
		{
			switch (mode)
			{
				case 0: showIntro(jsonStr); break;
				case 1: showIntroTab(); break;
				case 2: showSchools(jsonStr, clearData);break;
				case 3: {
					adapter.setTabType(3);
					adapter.notifyDataSetChanged();
				}
				break;

				default:
					break;
			}
		}
		else
		{
			switch (mode)
			{
				case 0: {
					introText.setVisibility(View.GONE);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Runs for the floating tab group, and also when the list's tab row calls tabGroup.check. The
	 * school tab fetches the schools from offset 0; the salary tab picks the first major_salary.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Any running load-more animation is stopped before the tab changes, so it does not carry
		// into a tab that cannot page.
		CommonUtils.stopSwipeLoading(swipeLayout);
		switch (checkedId)
		{
			case R.id.tab1:
			{
				swipeLayout.setLoadMoreEnabled(false);
				adapter.setTabType(1);
				adapter.notifyDataSetChanged();
				break;
			}
			case R.id.tab2:
			{
				swipeLayout.setLoadMoreEnabled(true);
				adapter.setTabType(2);
				// With the true flag the list is cleared before the request, so the notify on the
				// next line draws only the tab row until the first page arrives.
				loadSchools(true);
				adapter.notifyDataSetChanged();
				break;
			}
			case R.id.tab3:

			{
				swipeLayout.setLoadMoreEnabled(false);
				adapter.setTabType(3);
				// If major_salary is missing or empty, salaryDetail keeps whatever it held before,
				// and it is null on a first visit, which shows the empty salary layout.
				if (introResponse != null && introResponse.res != null && !AppUtils.isEmpty(introResponse.res.major_salary))
				{
					salaryDetail = introResponse.res.major_salary.get(0);
				}
				adapter.notifyDataSetChanged();
				break;

			}
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.llShare:
			{
				shareMajor();
			}
			break;
			case R.id.tvMajorAttention:
			{
				// Asks for the opposite of the button's current selected state, so a followed
				// major is unfollowed and the reverse.
				changeMajorFocus(!v.isSelected());
			}
			break;
			default:
					break;
		}
	}

	/**
	 * Sharing needs a network, a parsed intro and a non-empty majorId; when the network is up but
	 * either of the last two is missing, a tap does nothing. The share title is a fixed prefix
	 * plus the major name, the body is the intro, and the link is built from majorId.
	 */
	private void shareMajor()
	{
		if (!AppUtils.isNetworkConnected())
		{
			CommonUtils.showShortToast(R.string.has_no_network);
		}
		else
		{
			if (introResponse != null && introResponse.res != null && !TextUtils.isEmpty(majorId))
			{
				MobclickAgent.onEvent(this, "share_major");

				String title = introResponse.res.major_name;
				ShareHelper.getInstance(this)
						.setShareTitle("志愿通推荐专业——" + title)
						.setShareText(introResponse.res.intro)
						.setImageType(0)
						.setShareUrl("http://m.uniguide.example/zhuanye-jianjie-" + majorId + ".html?fromapp=1")
						.setImageUrl("")
						.show();

			}
		}
	}

	/**
	 * With no user logged in, no request is sent; the shared loadingDialog is created if needed
	 * and its showDialog is called instead.
	 */
	private void changeMajorFocus(final boolean focus)
	{

		if (AppUtils.isUserLoggedIn())
		{
			if (introResponse != null && introResponse.res != null && !TextUtils.isEmpty(majorId))
			{
				MobclickAgent.onEvent(getApplicationContext(), "follow_major");

				// Sends the user id with the wanted state, and the UI is changed only inside the
				// callback.
				AppUtils.changeMajorStatus(majorId, userInfo.user_id, focus, new ChangeMajorStat()
				{
					@Override
					public void changedMajorStatListener(boolean isSuccess)
					{
						// Button text, selected state and is_focus are set from isSuccess alone,
						// not from focus.
						if (isSuccess)
						{
							attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
							introResponse.res.is_focus = "1";
						}
						else
						{
							attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add01));
							introResponse.res.is_focus = "0";
						}
						attentionButton.setSelected(isSuccess);
					}
				});
			}
		}
		else
		{
			if (loadingDialog == null)
			{
				loadingDialog = new LoadingDialog(this);
			}
			loadingDialog.showDialog();
		}
	}

	@Override
	public void onLoadMore()
	{
		loadSchools(false);
	}

	/**
	 * Loads one page of related schools. Each page's URL includes its offset, so every page is
	 * cached under its own key; with 20 schools loaded the next request uses offset 20. Offline, a
	 * refresh shows the cached first page, while a load-more only shows the no-network toast.
	 */
	private void loadSchools(final boolean refresh)
	{
		if (refresh)
		{
			// Clearing first makes the offset below 0, so a refresh always starts from the first
			// page.
			schoolList.clear();
		}
		final int offset = schoolList.size();
		final String url = String.format(UrlConstants.majorRelatedSchoolUrl, majorId, offset, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
		if (!AppUtils.isNetworkConnected())
		{
			// The load-more spinner is stopped on every path, including offline, so it never stays
			// on screen.
			swipeLayout.setLoadingMore(false);
			if (refresh)
			{
				loadCachedData(url, 2, refresh);
			}
			else
			{
				CommonUtils.showShortToast(R.string.has_no_network);
			}
		}
		else
		{
			RequestManager.getInstance().get(url, new ResponseCallback2()
			{
				@Override
				public void onSuccess(String result)
				{
					swipeLayout.setLoadingMore(false);
					AppDatabaseHelper.getInstance().saveInterfaceCache(url, result);
					showSchools(result, refresh);
				}

				@Override
				public void onError(VolleyError error)
				{
					swipeLayout.setLoadingMore(false);
					CommonUtils.showShortToast(R.string.connect_server_fail);
				}
			}).setTag(this);
		}
	}

	/**
	 * Parses one school page and appends it. A non-zero errcode shows errmsg, and an empty
	 * school_list shows the no-more toast and leaves the list as it is, so a refresh that returns
	 * nothing keeps the list loadSchools already cleared.
	 */
	private void showSchools(String result, boolean refresh)
	{
		academyResponse = RequestManager.getInstance().fromJson(result, MajorQueryInfoAademyResponsModel.class);
		if (academyResponse != null && academyResponse.res != null)
		{
			if (!"0".equals(academyResponse.errcode))
			{
				CommonUtils.showShortToast(academyResponse.errmsg);
			}
			else
			{
				if (AppUtils.isEmpty(academyResponse.res.school_list))
				{
					CommonUtils.showShortToast(R.string.info_nomore_string);
				}
				else
				{
					if (refresh)
					{
						// Cleared again right before adding, so a refresh page replaces whatever
						// the list held when the response arrived.
						schoolList.clear();
					}
					schoolList.addAll(academyResponse.res.school_list);
					adapter.notifyDataSetChanged();
				}
			}
		}
		else
		{
			CommonUtils.showShortToast(R.string.info_json_error);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Position 0 is the header and position 1 is the adapter's tab row, so a first visible
		// item above 1 means the inline tabs have scrolled off and the floating copy is shown in
		// their place.
		if (firstVisibleItem > 1)
		{
			// Only the button of the current tab gets the selected colours; the floating buttons
			// are not reset here.
			final int checkedType = adapter.getTabType();
			if (checkedType == 1)
			{
				firstTab.setBackgroundColor(getResources().getColor(R.color.white));
				firstTab.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));

			}
			else if (checkedType == 2)
			{
				secondTab.setBackgroundColor(getResources().getColor(R.color.white));
				secondTab.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
			}
			else if(checkedType==3)
			{
				thirdTab.setBackgroundColor(getResources().getColor(R.color.white));
				thirdTab.setTextColor(getResources().getColor(R.color.major_detail_tablehost_title_text_select));
			}
			tabGroup.setVisibility(View.VISIBLE);
		}
		else
		{
			tabGroup.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Feeds the list one inflated layout that holds every section, showing only the one each row
	 * needs. Tabs 1 and 3 always have two rows, the tab strip and a single content row. Tab 2 has
	 * one row per school plus the strip, so three schools give four rows, and row 3 shows
	 * schoolList[2] numbered "3".
	 */
	class MajorInfoAdapter extends BaseAdapter implements View.OnClickListener
	{
		

		private Context context;
		/**
		 * Which content the rows show: 1 for employment direction, 2 for schools, 3 for salary. It
		 * is set from the activity's tab handlers and also directly in this adapter's onClick.
		 */
		private int tabType;
		public MajorInfoAdapter(int type,Context context)
		{
			this.context = context;
			this.tabType = type;
		}
		public void setTabType(int type)
		{
			this.tabType = type;
		}

		public int getTabType()
		{
			return tabType;
		}

		@Override
		public int getCount()
		{
			int count =0;
			if(tabType==1||tabType==3)
			{
				 count = 2;
			}
			else
			{
				// With no schools the count is 1, so only the tab strip is drawn.
				count = AppUtils.isEmpty(schoolList) ? 1 : (schoolList.size() + 1);
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself; the item click handler looks schools up in schoolList
			// by position and never uses this value.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Every row inflates the same layout, so any recycled view fits any position, and the
			// holder caches its lookups in the view's tag.
			MajorInfoViewHolder holder = null;
			if (convertView == null)
			{
				holder = new MajorInfoViewHolder();
				convertView = View.inflate(context, R.layout.adapter_majorinfo_item,null);
        		holder.tabsLayout = (LinearLayout)convertView.findViewById(R.id.major_info_tabs);
				holder.introduceLayout = (LinearLayout)convertView.findViewById(R.id.intruduce);
				holder.salaryLayout = (LinearLayout)convertView.findViewById(R.id.opensalary);
				holder.schoolLayout = (RelativeLayout)convertView.findViewById(R.id.openschool);

				holder.salaryEmptyLayout = (RelativeLayout) convertView.findViewById(R.id.rlSalaryEmpty);
				holder.salaryContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_salary_content);

				holder.directEmptyLayout = (RelativeLayout) convertView.findViewById(R.id.rlDirectEmpty);
				holder.directContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_direct_content);

				holder.tab1View = (TextView)convertView.findViewById(R.id.tab1);
				holder.tab2View = (TextView)convertView.findViewById(R.id.tab2);
				holder.tab3View = (TextView)convertView.findViewById(R.id.tab3);

				holder.areaRankContainer = (LinearLayout)convertView.findViewById(R.id.ll_rank_area);
				holder.moneyRankContainer = (LinearLayout)convertView.findViewById(R.id.ll_rank_money);
				holder.experienceRankContainer = (LinearLayout)convertView.findViewById(R.id.ll_rank_experience);
				holder.educationRankContainer = (LinearLayout)convertView.findViewById(R.id.ll_rank_education);

				holder.areaArrow = (ImageView)convertView.findViewById(R.id.loadmore_salary_rank_area);
				holder.moneyArrow = (ImageView)convertView.findViewById(R.id.loadmore_salary_rank_money);
				holder.experienceArrow = (ImageView)convertView.findViewById(R.id.loadmore_salary_rank_experience);
				holder.educationArrow = (ImageView)convertView.findViewById(R.id.loadmore_salary_rank_education);
                holder.areaArrowLayout=(RelativeLayout)convertView.findViewById(R.id.rl_loadmore_salary_rank_area);
				holder.moneyArrowLayout=(RelativeLayout)convertView.findViewById(R.id.rl_loadmore_salary_rank_money);
				holder.experienceArrowLayout=(RelativeLayout)convertView.findViewById(R.id.rl_loadmore_salary_rank_experience);
				holder.educationArrowLayout=(RelativeLayout)convertView.findViewById(R.id.rl_loadmore_salary_rank_education);

				holder.areaLine = convertView.findViewById(R.id.line_area_2);
				holder.moneyLine = convertView.findViewById(R.id.line_money_2);
				holder.experienceLine = convertView.findViewById(R.id.line_experience_2);

				holder.salaryAverageView = (TextView)convertView.findViewById(R.id.salary_chart_average);

				holder.salaryAverageContent = (LinearLayout)convertView.findViewById(R.id.ll_salary_average_content);
				holder.areaRankContent = (LinearLayout)convertView.findViewById(R.id.ll_rank_area_content);
				holder.salaryRankContent = (LinearLayout)convertView.findViewById(R.id.ll_rank_salary_content);
				holder.experienceRankContent = (LinearLayout)convertView.findViewById(R.id.ll_rank_experience_content);
				holder.educationRankContent = (LinearLayout)convertView.findViewById(R.id.ll_rank_education_content);

                holder.areaMoreLayout=(LinearLayout)convertView.findViewById(R.id.ll_loadmore_salary_rank_area);
				holder.moneyMoreLayout=(LinearLayout)convertView.findViewById(R.id.ll_loadmore_salary_rank_money);
				holder.experienceMoreLayout=(LinearLayout)convertView.findViewById(R.id.ll_loadmore_salary_rank_experience);
				holder.educationMoreLayout=(LinearLayout)convertView.findViewById(R.id.ll_loadmore_salary_rank_education);

				holder.salaryChartLayout = (LinearLayout)convertView.findViewById(R.id.ll_salary_chart);

				holder.employmentArrow = (ImageView)convertView.findViewById(R.id.loadmore_employment_direction);
				holder.employmentDirectionView = (TextView)convertView.findViewById(R.id.employment_direction);


				holder.attentionView=(TextView)convertView.findViewById(R.id.tvSchoolAttentionInMajorInfo);
				holder.academyNameView = (TextView)convertView.findViewById(R.id.major_query_detail_academy_name);
				holder.is211View = (TextView)convertView.findViewById(R.id.major_query_detail_academy_is211);
				holder.is985View = (TextView)convertView.findViewById(R.id.major_query_detail_academy_is985);
				holder.academyNumberView = (TextView)convertView.findViewById(R.id.major_query_detail_academy_number);
				holder.uniLevelView = (TextView) convertView.findViewById(R.id.major_query_detail_academy_uni_level);

				convertView.setTag(holder);
			}
			else
			{
				holder = (MajorInfoViewHolder) convertView.getTag();
			}

			// A recycled view may still show the section from its last position, so every section
			// is hidden first and exactly one is shown again below.
			hideAllSections(holder);

			if (position == 0)
			{
				holder.tabsLayout.setVisibility(View.VISIBLE);
				
				// All three tabs go back to the normal colours, then only the active one is
				// highlighted.
				resetTabColors(holder);

				if(tabType==1)
				{
					holder.tab1View.setBackgroundColor(CommonUtils.getColor2(R.color.white));
					holder.tab1View.setTextColor(CommonUtils.getColor2(R.color.major_detail_tablehost_title_text_select));

				}
				else if(tabType==2)
				{
					holder.tab2View.setBackgroundColor(CommonUtils.getColor2(R.color.white));
					holder.tab2View.setTextColor(CommonUtils.getColor2(R.color.major_detail_tablehost_title_text_select));

				}
				else if(tabType == 3)
				{
					holder.tab3View.setBackgroundColor(CommonUtils.getColor2(R.color.white));
					holder.tab3View.setTextColor(CommonUtils.getColor2(R.color.major_detail_tablehost_title_text_select));
				}
			}
			else if (tabType == 1)
			{
				holder.introduceLayout.setVisibility(View.VISIBLE);

				bindEmploymentItem(holder);
			}
			else if (tabType == 2)
			{
				holder.schoolLayout.setVisibility(View.VISIBLE);
				
				bindSchoolItem(holder,position);

				// A new listener is made on each bind so it holds this row's current position, not
				// the one the recycled view had before.
				holder.attentionView.setOnClickListener(new SchoolAttentionClickListener(position));
			}
			else if (tabType == 3)
			{
				holder.salaryLayout.setVisibility(View.VISIBLE);

				bindSalarySection(holder);
			}

			// Listeners are attached on every bind whatever the row is; views in hidden sections
			// simply cannot be tapped.
			holder.tab1View.setOnClickListener(this);
			holder.tab2View.setOnClickListener(this);
			holder.tab3View.setOnClickListener(this);
			holder.employmentArrow.setOnClickListener(this);
			holder.areaArrow.setOnClickListener(this);
			holder.moneyArrow.setOnClickListener(this);
			holder.experienceArrow.setOnClickListener(this);
			holder.educationArrow.setOnClickListener(this);

			holder.areaMoreLayout.setOnClickListener(this);
			holder.moneyMoreLayout.setOnClickListener(this);
			holder.experienceMoreLayout.setOnClickListener(this);
			holder.educationMoreLayout.setOnClickListener(this);

			holder.areaArrowLayout.setOnClickListener(this);
			holder.moneyArrowLayout.setOnClickListener(this);
			holder.experienceArrowLayout.setOnClickListener(this);
			holder.educationArrowLayout.setOnClickListener(this);
			
			
			return convertView;
		}


		private void bindSchoolItem(MajorInfoViewHolder holder, int position) 
		{
			if (schoolList != null)
			{
				// Row 0 is the tab strip, so row n shows element n - 1, and the position itself is
				// shown as the school's 1-based number.
				final int dataIndex = position - 1;
				if (dataIndex >= 0 && dataIndex < schoolList.size())
				{
					MajorQueryAademyModelBaseModel schoolDetailModel = schoolList.get(dataIndex);
					holder.academyNameView.setText(schoolDetailModel.uni_name);
					if ("1".equals(schoolDetailModel.is_focus))
					{
						holder.attentionView.setText(CommonUtils.getString2(R.string.attention_added));
						holder.attentionView.setSelected(true);
					}
					else
					{
						holder.attentionView.setText(CommonUtils.getString2(R.string.attention_to_add01));
						holder.attentionView.setSelected(false);
					}

					if ("1".equals(schoolDetailModel.is_985))
					{
						holder.is985View.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.is985View.setVisibility(View.GONE);
					}
					if ("1".equals(schoolDetailModel.is_211))
					{
						holder.is211View.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.is211View.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(schoolDetailModel.uni_level))
					{
						holder.uniLevelView.setVisibility(View.VISIBLE);
						holder.uniLevelView.setText(schoolDetailModel.uni_level);
					}
					else
					{
						holder.uniLevelView.setVisibility(View.GONE);
					}
					holder.academyNumberView.setText(String.valueOf(position));
				}
			}
		}

		/**
		 * Only a null job_prospect shows the empty layout; an empty string still shows the content
		 * layout with no text.
		 */
		private void bindEmploymentItem(MajorInfoViewHolder holder)
		{
			if (introResponse != null && introResponse.res != null && introResponse.res.job_prospect != null)
			{

				holder.employmentDirectionView.setText(introResponse.res.job_prospect);
				holder.directContentLayout.setVisibility(View.VISIBLE);
				holder.directEmptyLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.directEmptyLayout.setVisibility(View.VISIBLE);
				holder.directContentLayout.setVisibility(View.GONE);
			}
		}

		private void hideAllSections(MajorInfoViewHolder holder)
		{
			holder.tabsLayout.setVisibility(View.GONE);
			holder.introduceLayout.setVisibility(View.GONE);
			holder.salaryLayout.setVisibility(View.GONE);
			holder.schoolLayout.setVisibility(View.GONE);
		}

		private void resetTabColors(MajorInfoViewHolder holder)
		{
			holder.tab1View.setBackgroundColor(CommonUtils.getColor2(R.color.major_detail_tablehost_title_normal));
			holder.tab2View.setBackgroundColor(CommonUtils.getColor2(R.color.major_detail_tablehost_title_normal));
			holder.tab3View.setBackgroundColor(CommonUtils.getColor2(R.color.major_detail_tablehost_title_normal));

			holder.tab1View.setTextColor(CommonUtils.getColor2((R.color.major_detail_tablehost_title_text_normal)));
			holder.tab2View.setTextColor(CommonUtils.getColor2((R.color.major_detail_tablehost_title_text_normal)));
			holder.tab3View.setTextColor(CommonUtils.getColor2((R.color.major_detail_tablehost_title_text_normal)));
		}
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tab1:
				{
					
					// Tapping the tab that is already checked does nothing. Otherwise check() also
					// runs onCheckedChanged, which repeats the tab type and load-more setting done
					// here.
					if (tabGroup.getCheckedRadioButtonId() != R.id.tab1)
					{
						tabGroup.check(R.id.tab1);
						tabType = 1;
						CommonUtils.stopSwipeLoading(swipeLayout);
						swipeLayout.setLoadMoreEnabled(false);
						notifyDataSetChanged();
					}

				}
				break;
				case R.id.tab2:
				{
					if (tabGroup.getCheckedRadioButtonId() != R.id.tab2)
					{
						// check() also runs onCheckedChanged, which sets the same tab type and
						// load-more flag and fetches the schools from offset 0.
						tabGroup.check(R.id.tab2);
						swipeLayout.setLoadMoreEnabled(true);
						tabType = 2;
						notifyDataSetChanged();
					}
				}
				break;
				case R.id.tab3:
				{
					// check() also runs onCheckedChanged, which picks salaryDetail from the intro
					// before this notify redraws the salary row.
					if (tabGroup.getCheckedRadioButtonId() != R.id.tab3)
					{
						tabGroup.check(R.id.tab3);
						CommonUtils.stopSwipeLoading(swipeLayout);
						swipeLayout.setLoadMoreEnabled(false);
						tabType = 3;
						notifyDataSetChanged();
					}
				}
				break;

				// Each salary section answers taps on three views, its outer layout, its inner
				// layout and its arrow, and all three flip the same flag. Rebinding the rows then
				// shows or hides the section; for example, two taps leave areaExpanded back at
				// false.
				case R.id.rl_loadmore_salary_rank_area:
				case R.id.ll_loadmore_salary_rank_area:
				case R.id.loadmore_salary_rank_area:
					if (expandState.areaExpanded)
					{
						expandState.areaExpanded = false;
					}
					else
					{
						expandState.areaExpanded = true;
					}
					notifyDataSetChanged();
					break;
				case R.id.rl_loadmore_salary_rank_money:
				case R.id.ll_loadmore_salary_rank_money:
				case R.id.loadmore_salary_rank_money:
					if (expandState.moneyExpanded)
					{
						expandState.moneyExpanded = false;
					}
					else
					{
						expandState.moneyExpanded = true;
					}
					notifyDataSetChanged();
					break;
				case R.id.rl_loadmore_salary_rank_experience:
				case R.id.ll_loadmore_salary_rank_experience:
				case R.id.loadmore_salary_rank_experience:
					if (expandState.experienceExpanded)
					{
						expandState.experienceExpanded = false;
					}
					else
					{
						expandState.experienceExpanded = true;
					}
					notifyDataSetChanged();
					break;
				case R.id.rl_loadmore_salary_rank_education:
				case R.id.ll_loadmore_salary_rank_education:
				case R.id.loadmore_salary_rank_education:
					if (expandState.educationExpanded)
					{
						expandState.educationExpanded = false;
					}
					else
					{
						expandState.educationExpanded = true;
					}
					notifyDataSetChanged();
					break;
					
				default:break;
			}
		}

		
		/**
		 * Caches the view lookups of one inflated row and is stored in its tag, so recycled rows
		 * skip findViewById.
		 */
		class MajorInfoViewHolder
		{
			LinearLayout tabsLayout;
			LinearLayout introduceLayout;

			RelativeLayout directEmptyLayout;
			LinearLayout directContentLayout;


			LinearLayout areaRankContainer;
			LinearLayout moneyRankContainer;
			LinearLayout experienceRankContainer;
			LinearLayout educationRankContainer;

			LinearLayout salaryAverageContent;
			LinearLayout areaRankContent;
			LinearLayout salaryRankContent;
			LinearLayout experienceRankContent;
			LinearLayout educationRankContent;

			LinearLayout salaryChartLayout;
			TextView employmentDirectionView;

			
			LinearLayout salaryLayout;
			ImageView employmentArrow;
			
			RelativeLayout schoolLayout;
			TextView attentionView;
			TextView academyNameView;
			TextView is985View;
			TextView is211View;
			TextView academyNumberView;
			TextView uniLevelView;

			ImageView areaArrow;
			ImageView moneyArrow;
			ImageView experienceArrow ;
			ImageView educationArrow ;
			
			
			RelativeLayout areaArrowLayout;
			RelativeLayout moneyArrowLayout;
			RelativeLayout experienceArrowLayout;
			RelativeLayout educationArrowLayout;
			
			LinearLayout areaMoreLayout;
			LinearLayout moneyMoreLayout;
			LinearLayout experienceMoreLayout;
			LinearLayout educationMoreLayout;

			TextView salaryAverageView ;
			View areaLine;
			View moneyLine;
			View experienceLine;
			TextView tab1View;
			TextView tab2View;
			TextView tab3View;

			RelativeLayout salaryEmptyLayout;
			LinearLayout salaryContentLayout;
		}

		/**
		 * Turns following on for a school not marked "1" and off for one that is. The result is
		 * written back by the index taken at click time, and requestFail leaves both the list and
		 * the button as they were.
		 */
		private void toggleSchoolFocus(final int position)
		{
			final int dataIndex = position - 1;
			if (schoolList != null && schoolList.size() > dataIndex && dataIndex >= 0)
			{
				final MajorQueryAademyModelBaseModel model = schoolList.get(dataIndex);
				final boolean focus = !"1".equals(model.is_focus);
				AppUtils.changeSchoolStatus(model.uni_id, focus, new ChangeSchoolStat()
				{
					@Override
					public void changedSchoolStatListener(boolean isSuccess)
					{
						// is_focus is set from isSuccess alone, not from focus, and the redraw
						// reads it back through bindSchoolItem.
						if (isSuccess)
						{
							schoolList.get(dataIndex).is_focus = "1";
							adapter.notifyDataSetChanged();
						}
						else
						{
							schoolList.get(dataIndex).is_focus = "0";
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void requestFail()
					{

					}
				});
			}
		}

		class SchoolAttentionClickListener implements View.OnClickListener
		{
			/**
			 * An adapter position, so the school is schoolList[schoolPosition - 1].
			 */
			private int schoolPosition;
			public SchoolAttentionClickListener(int position)
			{
				this.schoolPosition = position;
			}

			@Override
			public void onClick(View v)
			{
				if(AppUtils.isUserLoggedIn())
				{
					toggleSchoolFocus(this.schoolPosition);
				}
				else
				{
					if (loadingDialog == null)
					{
						loadingDialog = new LoadingDialog(MajorQueryInfoActivity.this);
					}
					loadingDialog.showDialog();
				}
			}
		}

		/**
		 * Fills the salary row from salaryDetail, or shows its empty layout when that is null.
		 * Each rank section is hidden when its list is null and shown otherwise, even when the
		 * list is empty. Containers are cleared before bars are added, because the row is rebuilt
		 * on every notify and would otherwise collect repeated bars.
		 */
		private void bindSalarySection(MajorInfoViewHolder holder)
		{
			if (salaryDetail == null)
			{
				holder.salaryEmptyLayout.setVisibility(View.VISIBLE);
				holder.salaryContentLayout.setVisibility(View.GONE);
			}
			else
			{
				if (TextUtils.isEmpty(salaryDetail.salary_avg))
				{
					holder.salaryAverageContent.setVisibility(View.GONE);
				}
				else
				{
					holder.salaryAverageContent.setVisibility(View.VISIBLE);
					//平均薪酬
					holder.salaryAverageView.setText("￥" + salaryDetail.salary_avg);

					// The average block was just made visible, but it is hidden again unless there
					// are at least two salary steps, the least the chart needs.
					if (salaryDetail.salary_stair == null)
					{
						holder.salaryAverageContent.setVisibility(View.GONE);
					}
					else
					{
						if(salaryDetail.salary_stair.size()<2)
						{
							holder.salaryAverageContent.setVisibility(View.GONE);
						}
						else
						{
							holder.salaryAverageContent.setVisibility(View.VISIBLE);
							//薪酬走势
							drawSalaryChart(holder.salaryChartLayout);
						}
					}
				}

				if (salaryDetail.city_top== null)
				{
					holder.areaRankContainer.removeAllViews();
					holder.areaRankContent.setVisibility(View.GONE);
				}
				else
				{
					List<MajorQuerIntroResponsModel.MajorDetailCityTopBaseModel> areaRank = salaryDetail.city_top;
					if (areaRank != null && areaRank.size() > 0)
					{

						holder.areaRankContainer.removeAllViews();

						for (int i = 0; i < areaRank.size(); i++)
						{

							MajorQuerIntroResponsModel.MajorDetailCityTopBaseModel model = areaRank.get(i);

							ViewPrograssBarArea viewPrograssBarArea = new ViewPrograssBarArea(context);

							// ratio must contain "%" and the text before its last "%" must be an
							// integer. For "25%" with a 312 px maximum width, 25 * 312 / 100 = 78
							// px, and the integer division drops any fraction.
							int length =  Integer.parseInt(model.ratio.substring(0, model.ratio.lastIndexOf("%"))) * salaryBarMaxWidth / 100;

							// job_num must also parse as an integer, or parseInt throws and the
							// row fails to bind.
							viewPrograssBarArea.bindData(i,model.city,Integer.parseInt(model.job_num),length);

							holder.areaRankContainer.addView(viewPrograssBarArea);

						}
					}
					holder.areaRankContent.setVisibility(View.VISIBLE);
				}

				if (salaryDetail.salary_ratio == null)
				{
					holder.moneyRankContainer.removeAllViews();
					holder.salaryRankContent.setVisibility(View.GONE);
				}
				else
				{
					List<MajorQuerIntroResponsModel.MajorDetailSalaryRatioBaseModel> moneyRank = salaryDetail.salary_ratio;
					if (moneyRank != null && moneyRank.size() > 0)
					{
						holder.moneyRankContainer.removeAllViews();
						for (int i = 0; i < moneyRank.size(); i++)
						{
							MajorQuerIntroResponsModel.MajorDetailSalaryRatioBaseModel model = moneyRank.get(i);
							Drawable drawable = CommonUtils.getDrawable2(R.drawable.progressbar_major_detail_salary);
							
							ViewPrograssBarPercent viewPrograssBarPercent = new ViewPrograssBarPercent(context);
							// The same percent parsing, but here the raw percentage is passed as
							// the bar's progress rather than scaled to a width.
							int progress = Integer.parseInt(model.ratio.substring(0, model.ratio.lastIndexOf("%")));
							viewPrograssBarPercent.updateProgress(model.salary,drawable,progress);
							holder.moneyRankContainer.addView(viewPrograssBarPercent);

						}
					}
					holder.salaryRankContent.setVisibility(View.VISIBLE);
				}

				if (salaryDetail.experience_ratio== null)
				{
					holder.experienceRankContainer.removeAllViews();
					holder.experienceRankContent.setVisibility(View.GONE);
				}
				else
				{
					List<MajorQuerIntroResponsModel.MajorDetailExperienceRatioBaseModel> experienceRank = salaryDetail.experience_ratio;
					if (experienceRank != null && experienceRank.size() > 0)
					{
						holder.experienceRankContainer.removeAllViews();
						for (int i = 0; i < experienceRank.size(); i++)
						{
							MajorQuerIntroResponsModel.MajorDetailExperienceRatioBaseModel model = experienceRank.get(i);

							Drawable drawable = CommonUtils.getDrawable2(R.drawable.progressbar_major_detail_experience);
							ViewPrograssBarPercent viewPrograssBarPercent = new ViewPrograssBarPercent(context);
							int progress = Integer.parseInt(model.ratio.substring(0, model.ratio.lastIndexOf("%")));
							viewPrograssBarPercent.updateProgress(model.experience,drawable,progress);
							holder.experienceRankContainer.addView(viewPrograssBarPercent);

						}
					}
					holder.experienceRankContent.setVisibility(View.VISIBLE);
				}

				if (salaryDetail.degree_ratio == null)
				{
					holder.educationRankContainer.removeAllViews();
					holder.educationRankContent.setVisibility(View.GONE);
				}
				else
				{
					List<MajorQuerIntroResponsModel.MajorDetailDegreeRatioBaseModel> educationRank = salaryDetail.degree_ratio;
					if (educationRank != null && educationRank.size() > 0)
					{
						holder.educationRankContainer.removeAllViews();
						for (int i = 0; i < educationRank.size(); i++)
						{
							MajorQuerIntroResponsModel.MajorDetailDegreeRatioBaseModel model = educationRank.get(i);

							Drawable drawable = CommonUtils.getDrawable2(R.drawable.progressbar_major_detail_education);
							ViewPrograssBarPercent viewPrograssBarPercent = new ViewPrograssBarPercent(context);
							int progress = Integer.parseInt(model.ratio.substring(0, model.ratio.lastIndexOf("%")));
							viewPrograssBarPercent.updateProgress(model.degree,drawable,progress);
							holder.educationRankContainer.addView(viewPrograssBarPercent);

						}
					}
					holder.educationRankContent.setVisibility(View.VISIBLE);
				}


				// An expanded section shows its bars, the "off" arrow and, for the first three
				// sections, a divider line; the education section has no line view.
				if (expandState.areaExpanded)
				{
					holder.areaRankContainer.setVisibility(View.VISIBLE);
					holder.areaArrow.setImageResource(R.drawable.schoolinfo_item_off);
					holder.areaLine.setVisibility(View.VISIBLE);
				}
				else if (!expandState.areaExpanded)
				{
					holder.areaRankContainer.setVisibility(View.GONE);
					holder.areaArrow.setImageResource(R.drawable.schoolinfo_item_on);
					holder.areaLine.setVisibility(View.GONE);
				}

				if(expandState.moneyExpanded)
				{
					holder.moneyRankContainer.setVisibility(View.VISIBLE);
					holder.moneyArrow.setImageResource(R.drawable.schoolinfo_item_off);
					holder.moneyLine.setVisibility(View.VISIBLE);
				}
				else if (!expandState.moneyExpanded)
				{
					holder.moneyRankContainer.setVisibility(View.GONE);
					holder.moneyArrow.setImageResource(R.drawable.schoolinfo_item_on);
					holder.moneyLine.setVisibility(View.GONE);
				}
				
				if(expandState.experienceExpanded)
				{
					holder.experienceRankContainer.setVisibility(View.VISIBLE);
					holder.experienceArrow.setImageResource(R.drawable.schoolinfo_item_off);
					holder.experienceLine.setVisibility(View.VISIBLE);
				}
				else if (!expandState.experienceExpanded)
				{
					holder.experienceRankContainer.setVisibility(View.GONE);
					holder.experienceArrow.setImageResource(R.drawable.schoolinfo_item_on);
					holder.experienceLine.setVisibility(View.GONE);
				}
				
				if(expandState.educationExpanded)
				{
					holder.educationRankContainer.setVisibility(View.VISIBLE);
					holder.educationArrow.setImageResource(R.drawable.schoolinfo_item_off);
				}
				else if (!expandState.educationExpanded)
				{
					holder.educationRankContainer.setVisibility(View.GONE);
					holder.educationArrow.setImageResource(R.drawable.schoolinfo_item_on);
				}

			}
		}

		/**
		 * Builds a fresh line chart each time the salary row binds. Each step's money is parsed as
		 * an integer and divided by 1000 with integer division. For steps (y1, 5000), (y2, 8000),
		 * (y3, 12300) the points are ("", 4), (y1, 5), (y2, 8), (y3, 12), ("", 12), the last being
		 * (12300 + 500) / 1000.
		 */
		private void drawSalaryChart(LinearLayout container)
		{
			List<MajorQuerIntroResponsModel.MajorDetailSalaryStairBaseModel> value = salaryDetail.salary_stair;

			// Two steps are required, so the first and last index differ and each gets its own
			// branch in the loop below.
			if (value == null || salaryDetail.salary_stair.size()<2 || container == null)
			{
				return;
			}

			// The previous chart is removed first so rebinding does not stack charts in the
			// container.
			container.removeAllViews();
			LineChartView view = new LineChartView(MajorQueryInfoActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			int padding = AppUtils.dpToPx(3.0F);
			params.setMargins(0, 0, 0,padding);
			view.setLayoutParams(params);
			view.setPadding(0, 0, 0, padding);
			container.addView(view);

			ChartDataSet series = new ChartDataSet();

			for(int i = 0; i < value.size(); i++)
			{
				MajorQuerIntroResponsModel.MajorDetailSalaryStairBaseModel model  = value.get(i);
				// money must be an integer string, or valueOf throws while the row binds.
				int money = Integer.valueOf(model.money);
				// the first and last points get an extra unlabeled point around them
				if(i == 0)
				{
					series.addPoint(new ChartPoint("",(money-1000)/1000));
					series.addPoint(new ChartPoint(model.years,money/1000));
				}
				else if	(i == ((value.size()-1)))
				{
					series.addPoint(new ChartPoint(model.years,money/1000));
					money += 500;
					series.addPoint(new ChartPoint("",money/1000));
				}
				else
				{
					series.addPoint(new ChartPoint(model.years,money/1000));
				}
			}

			series.setThickness(10.0F);

			series.setDotsColor(Color.WHITE);
			series.setDotsStrokeColor(Color.rgb(255, 149, 85));

			series.setColor(Color.rgb(255, 149, 85));
			// The fill is the line colour at alpha 77 of 255, about 30% opacity.
			series.setFillColor(Color.argb(77, 255, 149, 85));

			series.setSmooth(true);

			view.addData(series);

			view.setEnabled(true);

			Paint gridPaint = new Paint();
			gridPaint.setColor(Color.rgb(250, 250, 250));
			gridPaint.setStrokeWidth(AppUtils.dpToPx(1.0F));
			view.setGrid(ChartView.Orientation.HORIZONTAL,gridPaint);

			view.setAxisColor(Color.rgb(255,149,85));
			// Only the X axis is drawn, and its labels are the years; the unlabeled padding points
			// have none.
			view.setXAxis(true);
			view.setYAxis(false);
			view.setAxisThickness(10.0F);
			view.setStep(5);
			view.setLabelsSize(10.0F);

			view.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only the school tab opens anything on item click.
		if (adapter.getTabType() == 2)
		{
			// The list counts the header view, so position 0 is the header, 1 is the tab strip and
			// schools start at 2; position 4, for example, opens schoolList[2].
			if (position >= 2)
			{
				final int dataIndex = position - 2;
				if (dataIndex >= 0 && dataIndex < schoolList.size())
				{
					MobclickAgent.onEvent(getApplicationContext(),"college_detail");
					MajorQueryAademyModelBaseModel schoolDetailModel = schoolList.get(dataIndex);
					Intent intent = new Intent(MajorQueryInfoActivity.this, SchoolDetailActivity.class);
					// The school is passed to the detail screen by its uni_id under the
					// "UNI_ID_FLAG" key.
					intent.putExtra("UNI_ID_FLAG", schoolDetailModel.uni_id);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		onBackPressed(true);
	}
}
