/*
 * Shows a paged, filterable list of universities and lets the user follow or unfollow each one.
 * Four filter tabs (area, batch, special, major) open popups whose callbacks store a code and call
 * loadSchools(true, true), which rebuilds the request URL from all four codes plus the user's
 * province and id and fetches page zero. Pull-to-refresh and load-more call loadSchools with
 * refresh true or false, which moves pageOffset by PAGE_SIZE. Every response goes through
 * parseSchoolList into schoolList, the list that backs SchoolListAdapter. A first page requested
 * while offline is served from the database cache, keyed by the full URL.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitypie.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitypie.model.interfaceModel.SchoolSelectResModel;
import com.jalsaza.universitypie.model.interfaceModel.SchoolSelectResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.AreaPopupWindow;
import com.jalsaza.universitypie.widget.BatchPopupWindow;
import com.jalsaza.universitypie.widget.MajorPopupWindow;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.SpecialPopupWindow;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolSelectActivity extends BaseLoadActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnMajorItemSelectListener, AreaPopupWindow.OnAreaSelectListener, BatchPopupWindow.BatchSelectListener, SpecialPopupWindow.SpecialSelectListener,OnRefreshListener,OnLoadMoreListener {

	@Override
	protected void initData() {
		setImmersive(true);
		// loadSchools reads prov_id and user_id from this object, so it must be set before the
		// first load.
		userInfo = AppPrefs.getUserInfo();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_school_select;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		initViews();
		bindListeners();
		// Must come after initViews, because the first load touches listView, emptyView and
		// refreshLayout.
		loadFirstPage();
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
	}


	private TextView areaText, batchText, specialText, majorText;
	private AreaPopupWindow areaPopup;
	private BatchPopupWindow batchPopup;
	private SpecialPopupWindow specialPopup;
	private MajorPopupWindow majorPopup;
	/**
	 * Each filter code starts as "-" (NO_FILTER_FLAGE), meaning no filter; dashToEmpty sends it as
	 * an empty string in the URL.
	 */
	private String areaCode = "-", batchCode = "-", specialCode = "-", majorCode = "-";
	private LinearLayout filterBar;
	/**
	 * Offset of the last requested page: 0 for a refresh, then 30, 60 and so on as load-more
	 * proceeds.
	 */
	private int pageOffset;
	private final int PAGE_SIZE = 30;
	/**
	 * Set when a page comes back with no rows, which stops further load-more requests. Cleared by
	 * a refresh that returns rows.
	 */
	private boolean noMoreData;
	private View emptyView;
	/**
	 * dropDownOffset is the pixel distance from the filter bar's bottom to the screen bottom. It
	 * stays 0 until measured, and is passed to MajorPopupWindow where the other popups get a fixed
	 * 285dp.
	 */
	private int filterTab = -1, dropDownOffset;
	private final String NO_FILTER_FLAGE = "-";
	private static final int TYPE_AREA = 1;
	private static final int TYPE_BATCH = 2;
	private static final int TYPE_SPECIAL = 3;
	private static final int TYPE_MAJOR = 4;
	/**
	 * 专业分类
	 */
	private int majorParentId,majorChildId,temp;


	private ListView listView;
	private SwipeToLoadLayout refreshLayout;
	private void initViews() {

		//标题内容填充
		actionBars.setTitle(getResources().getString(R.string.school_select_text));
		actionBars.setLeftBackImage(this);

		final TextView rightButton = actionBars.getRightButton();
		//右上角按钮
		rightButton.setText("搜索");
		rightButton.setTextColor(CommonUtils.getColor2(R.color.text_f45151));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setCompoundDrawablePadding(2);
		rightButton.setCompoundDrawablePadding(AppUtils.dpToPx(5.0F));
		rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_title, 0, 0, 0);
		rightButton.setOnClickListener(this);

		//ListView
		listView = (ListView) findViewById(R.id.src_data);
		emptyView = findViewById(R.id.fl_nodata);
		refreshLayout = (SwipeToLoadLayout)findViewById(R.id.swipe_load_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);


		filterBar = (LinearLayout) findViewById(R.id.llOptMenu);
		findViewById(R.id.llOptMenuArea).setOnClickListener(this);
		findViewById(R.id.llOptMenuBatch).setOnClickListener(this);
		findViewById(R.id.llOptMenuSpecial).setOnClickListener(this);
		findViewById(R.id.llOptMenuMajor).setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.tvOptMenuArea);
		batchText = (TextView) findViewById(R.id.tvOptMenuBatch);
		specialText = (TextView) findViewById(R.id.tvOptMenuSpecial);
		majorText = (TextView) findViewById(R.id.tvOptMenuMajor);
	}

	/**
	 * Adds the bar's getBottom() to its on-screen y and subtracts the sum from the screen height.
	 * Example: screen 1920, y 300, bottom 120 gives 1920 - 420 = 1500.
	 */
	private void updateDropDownOffset() {
		int[] location = new int[2];
		filterBar.getLocationOnScreen(location);
		// While the bar has no positive screen y the offset stays 0, so onClick tries the
		// measurement again on the next click.
		if (location[1] > 0) {
			int bottom = location[1] + filterBar.getBottom();
			dropDownOffset = AppUtils.getScreenHeight() - bottom;
		}
	}

	private List<SchoolSelectResModel> schoolList;
	private SchoolListAdapter schoolAdapter;

	private void loadFirstPage() {
		// The adapter, once created, holds this same list instance, so adds and clears made later
		// show up after notifyDataSetChanged.
		schoolList = new ArrayList<SchoolSelectResModel>();
		setLoading(true);
		loadSchools(true, false);
	}

	protected void loadSchools(final boolean refresh, final boolean showDialog) {
		// Example: a refresh sets 0; two load-mores then request offsets 30 and 60.
		pageOffset = refresh ? 0 : pageOffset + PAGE_SIZE;
		// The URL carries filters, province, offset and user token, so each filter combination
		// gets its own cache entry.
		final String url = String.format(UrlConstants.universitySearchUrl,
				"", dashToEmpty(areaCode), dashToEmpty(batchCode), provinceOrDefault(userInfo.prov_id), dashToEmpty(specialCode), dashToEmpty(majorCode), "", pageOffset, PAGE_SIZE, userInfo.user_id,AppUtils.getUserToken(userInfo.user_id));
		// Only a refresh without a dialog (first load or pull-to-refresh) falls back to the cache
		// when offline. Filter changes and load-more still go to the network and end in onError.
		if(!AppUtils.isNetworkConnected() && refresh && !showDialog){
			finishLoading(showDialog);
			loadFromCache(url,refresh);
		}else {
			if (showDialog) {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this);
				}
				loadingDialog.showWithTimeout(200000);
			}
			// Hides any earlier empty state so it does not cover the results of this request.
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);

			RequestManager.getInstance().get(url, new ResponseCallback2() {
				@Override
				public void onSuccess(String response) {
					finishLoading(showDialog);
					if (!isErrorResponse(response)) {
						parseSchoolList(refresh, response);
						if(refresh){
							// Only page zero is cached, so offline viewing shows at most the first
							// page for a given URL.
							AppDatabaseHelper.getInstance().saveInterfaceCache(url,response);
						}
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					finishLoading(showDialog);
					// A failed refresh leaves nothing valid to show, so the empty view replaces
					// the list.
					if (refresh) {
						emptyView.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					} else {
						// Rolls the offset back so the next load-more asks for the same page
						// again. Example: a failed request at 60 returns to 30, and the next
						// load-more computes 60 again.
						pageOffset -= PAGE_SIZE;
					}
				}
			}).setTag(this);
		}
	}

	/**
	 * Stops the page spinner and the swipe indicator. The dialog is dismissed only when this load
	 * was the one that showed it.
	 */
	private void finishLoading(boolean showDialog) {
		setLoading(false);
		CommonUtils.stopSwipeLoading(refreshLayout);
		if (showDialog && loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * A missing or empty cache entry shows the empty view; otherwise the cached JSON is parsed
	 * exactly like a network response.
	 */
	private void loadFromCache(String url, boolean refresh){
		String response = AppDatabaseHelper.getInstance().getInterfaceCache(url);
		if(TextUtils.isEmpty(response)){
			emptyView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			parseSchoolList(refresh, response);
		}
	}

	private String dashToEmpty(String val) {
		return NO_FILTER_FLAGE.equals(val) ? "" : val;
	}

	private String provinceOrDefault(String prov) {
		// A missing province, or "0", is sent as "11"; any other value passes through unchanged.
		return TextUtils.isEmpty(prov) || "0".equals(prov) ? "11" : prov;
	}

	/**
	 * A null parse result or an errcode other than "0" only shows a toast and leaves the list as
	 * it was.
	 */
	private void parseSchoolList(boolean refresh, String response) {
		SchoolSelectResponseModel model = RequestManager.getInstance().fromJson(response, SchoolSelectResponseModel.class);
		if (model == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
		} else {
			if (!"0".equals(model.errcode)) {
				CommonUtils.showShortToast(model.errmsg);
			} else {
				if (AppUtils.isEmpty(model.res)) {
					// An empty page marks the end of the data. On a refresh it also means the
					// filters matched nothing, so the empty view is shown.
					noMoreData = true;
					if (refresh) {
						emptyView.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					}
				} else {
					if (refresh) {
						// The list is cleared only when new rows arrived, so a refresh that
						// returns nothing keeps the old rows behind the empty view.
						schoolList.clear();
						noMoreData = false;
					}
					schoolList.addAll(model.res);
					if (schoolAdapter == null) {
						schoolAdapter = new SchoolListAdapter(this, schoolList, R.layout.adapter_school_select);
						listView.setAdapter(schoolAdapter);
					} else {
						schoolAdapter.notifyDataSetChanged();
					}
					if (refresh) {
						// After a refresh the list scrolls back to the top so the new first page
						// is visible.
						listView.setSelection(0);
					}
				}
			}
		}
	}



	@Override
	public void onClick(View view) {
		// The offset is measured lazily on the first click, when the filter bar has already been
		// placed on screen.
		if (dropDownOffset == 0) {
			//确定筛选块的偏移量
			updateDropDownOffset();
		}
		switch (view.getId()) {
			case R.id.right_button://搜索
				startActivity(new Intent(this,SearchSchool.class));
				break;

			case R.id.llOptMenuArea://地区筛选
				MobclickAgent.onEvent(getApplicationContext(),"filter_area");
				showFilterTab(TYPE_AREA, true);
				// Each click builds a new popup and seeds it with the current code, so the earlier
				// choice appears selected.
				areaPopup = new AreaPopupWindow(this, AppUtils.dpToPx(285.0F), areaCode);
				areaPopup.setOnAreaSelectListener(this);
				areaPopup.setSelectedValue(areaCode);
				// When the popup closes, its tab returns to the unselected style.
				areaPopup.setOnDismissListener(new FilterDismissListener(TYPE_AREA));
				areaPopup.showAsDropDown(filterBar);
				break;

			case R.id.llOptMenuSpecial://学校特色
				MobclickAgent.onEvent(getApplicationContext(),"filter_feature");
				showFilterTab(TYPE_SPECIAL, true);
				specialPopup = new SpecialPopupWindow(this, AppUtils.dpToPx(285.0F), 10);
				specialPopup.setSpecialSelectListener(this);
				specialPopup.setOnDismissListener(new FilterDismissListener(TYPE_SPECIAL));
				specialPopup.setSelectedValue(specialCode);
				specialPopup.showAsDropDown(filterBar);
				break;

			case R.id.llOptMenuMajor://专业分类
				MobclickAgent.onEvent(getApplicationContext(),"filter_major");
				showFilterTab(TYPE_MAJOR, true);
				majorPopup = new MajorPopupWindow(this, dropDownOffset, 10);
				majorPopup.setOnMajorItemSelectListener(this);
				majorPopup.setOnDismissListener(new FilterDismissListener(TYPE_MAJOR));
				majorPopup.setLevel(0);
				// Restores the parent and child positions and the code from the last completed
				// two-level selection.
				majorPopup.setSelected(majorParentId,majorChildId,majorCode);
				// Unlike the other filters, the major popup is anchored to the bottom of the
				// screen and sized with dropDownOffset rather than dropped below the bar.
				majorPopup.showAtLocation(filterBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;

			case R.id.llOptMenuBatch://批次筛选
				MobclickAgent.onEvent(getApplicationContext(),"filter_batch");
				showFilterTab(TYPE_BATCH, true);
				batchPopup = new BatchPopupWindow(this, AppUtils.dpToPx(285.0F), 10);
				batchPopup.setBatchSelectListener(this);
				batchPopup.setOnDismissListener(new FilterDismissListener(TYPE_BATCH));
				batchPopup.setSelectedValue(batchCode);
				batchPopup.showAsDropDown(filterBar);
				break;
			case R.id.left_image:
				onBackPressed();
				break;
		}
	}

	/**
	 * Resets all four tabs and then styles only the chosen one. With isSelected false, all four
	 * end up unselected.
	 */
	private void showFilterTab(int type, boolean isSelected) {
		filterTab = type;
		switch (type) {
			case TYPE_AREA:
				resetFilterTabs();
				setFilterTabStyle(areaText, isSelected);
				filterTab = TYPE_AREA;
				break;

			case TYPE_SPECIAL:
				resetFilterTabs();
				setFilterTabStyle(specialText, isSelected);
				break;

			case TYPE_MAJOR:
				resetFilterTabs();
				setFilterTabStyle(majorText, isSelected);
				break;
			case TYPE_BATCH:
				resetFilterTabs();
				setFilterTabStyle(batchText, isSelected);
				break;

			default:
				break;
		}
	}

	private void resetFilterTabs() {
		setFilterTabStyle(areaText, false);
		setFilterTabStyle(batchText, false);
		setFilterTabStyle(specialText, false);
		setFilterTabStyle(majorText, false);
	}

	private void setFilterTabStyle(TextView tab, boolean selected) {
		if (selected) {
			tab.setTextColor(getResources().getColor(R.color.school_mune_text_select_color));
			tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.major_index_selected, 0);
		} else {
			tab.setTextColor(getResources().getColor(R.color.community_good_rank_mine_color));
			tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.major_index_unselected, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside schoolList and null entries, then opens the detail screen with
		// the school id.
		if (schoolList != null && position >= 0 && position < schoolList.size() && schoolList.get(position) != null) {
			MobclickAgent.onEvent(getApplicationContext(),"college_detail");
			startActivity(new Intent(this, SchoolDetailActivity.class).putExtra("UNI_ID_FLAG", schoolList.get(position).id));
		}
	}
	@Override
	public void onAreaSelected(String code) {
		// Expects "code,label". Example: "7,X" sets areaCode to "7" and the tab text to "X". Input
		// with no comma is ignored.
		if (!TextUtils.isEmpty(code) && code.contains(",")) {
			areaCode = code.split(",")[0];
			// Code "0" restores the default tab text, but areaCode stays "0" and is sent as-is,
			// because only "-" becomes an empty string.
			if ("0".equals(areaCode)) {
				areaText.setText("地区");
			} else {
				areaText.setText(code.split(",")[1]);
			}
			loadSchools(true, true);
		}
	}
	/**
	 * 批次
	 */
	@Override
	public void onBatchSelected(String code) {
		// Same "code,label" format as areas, except that "-" marks no filter.
		batchCode=code.split(",")[0];
		if (NO_FILTER_FLAGE.equals(batchCode)) {
			batchText.setText("批次");
		} else {
			batchText.setText(code.split(",")[1]);
		}
		loadSchools(true, true);
	}
	@Override
	public void onSpecialSelected(String code) {
		specialCode = code.split(",")[0];
		if (NO_FILTER_FLAGE.equals(specialCode)) {
			specialText.setText("特色");
		} else {
			specialText.setText(code.split(",")[1]);
		}
		loadSchools(true, true);
	}
	@Override
	public void OnMajorItemSelect(int level,String name,String code, int subItem) {
		if(level == 0){
			// Only remembers the parent position; no request is made until a child is picked.
			temp=subItem;
		}else{
			// Copies the pending parent position, so the selection is only correct if a level-0
			// pick came first.
			majorParentId=temp;
			majorChildId=subItem;
			majorCode = code;
			if (NO_FILTER_FLAGE.equals(code)) {
				majorText.setText("专业");
			} else {
				majorText.setText(name);
			}
			loadSchools(true, true);
		}

	}

	private UserInfoModelNew userInfo;
	private LoadingDialog loadingDialog;

	@Override
	public void onRefresh() {
		loadSchools(true,false);
	}

	@Override
	public void onLoadMore() {
		// Past the last page, only the load-more indicator is stopped and no request is sent.
		if(noMoreData){
			refreshLayout.setLoadingMore(false);
		}else{
			loadSchools(false,false);
		}

	}


	/**
	 * Binds one school per row and toggles its follow state when the follow label is clicked. The
	 * click handler reaches into the activity, so the context passed in must be a
	 * SchoolSelectActivity.
	 */
	static class SchoolListAdapter extends BaseListAdapter<SchoolSelectResModel> implements View.OnClickListener {
		private int iconSize;
		private final UserInfoModelNew userInfo;

		public SchoolListAdapter(Context context, List<SchoolSelectResModel> list, int layoutId) {
			super(context, list, layoutId);
			// Logo requests ask for a 40dp square converted to pixels, passed as both width and
			// height.
			iconSize = AppUtils.dpToPx(40.0F);
			userInfo = AppPrefs.getUserInfo();
		}

		@Override
		public void convert(ViewHolder holder, int position, SchoolSelectResModel model) {
			if (model != null) {
				final TextView attentionText = (TextView) holder.getView(R.id.tvAttention);
				boolean status = "1".equals(model.is_focus);
				attentionText.setText(status ? CommonUtils.getString2(R.string.attention_added) : CommonUtils.getString2(R.string.attention_to_add));
				attentionText.setSelected(status);
				// The row model rides on the view so onClick can tell which school was tapped.
				attentionText.setTag(model);
				attentionText.setOnClickListener(this);

				NetImageView2 siv = (NetImageView2) holder.getView(R.id.ivSchoolIcon);
				siv.setDefaultImageResId(R.drawable.school_default_header);
				siv.setType(NetImageView2.ShapeType.CIRCLE);
				siv.setImageUrl(String.format(UrlConstants.schoolLogoUrl, model.id, iconSize,iconSize));


				// An empty rank or "-" leaves the rank text blank; otherwise it shows "NO."
				// followed by the rank.
				if (!TextUtils.isEmpty(model.rank_num)&& !"-".equals(model.rank_num)) {
					holder.setText2(R.id.tvSchoolPosition, "NO." + model.rank_num);
				} else {
					holder.setText2(R.id.tvSchoolPosition, "");
				}
				holder.setText2(R.id.tvSchoolDesc, model.tips);
				holder.setText2(R.id.tvSchoolName, model.uni_name);
				bindTags(model, (TextView) holder.getView(R.id.tvSchoolTagOne), (TextView) holder.getView(R.id.tvSchoolTagTwo), (TextView) holder.getView(R.id.tvSchoolTagThree));
			}
		}

		private void bindTags(SchoolSelectResModel model, TextView tagOne, TextView tagTwo, TextView tagThree) {
			// Rows are recycled, so all tags are hidden first to clear those from a previous
			// school.
			tagOne.setVisibility(View.INVISIBLE);
			tagTwo.setVisibility(View.INVISIBLE);
			tagThree.setVisibility(View.INVISIBLE);
			List<String> tagList = new ArrayList<String>();
			if (!TextUtils.isEmpty(model.uni_level)) {
				tagList.add(model.uni_level);
			}
			if ("1".equals(model.is_985)) {
				tagList.add("985");
			}
			if ("1".equals(model.is_211)) {
				tagList.add("211");
			}
			// Tags fill in the order level, 985, 211. Example: a school with a level and is_211
			// "1" shows the level, then "211", and hides the third tag.
			if (tagList.size() > 0) {
				tagOne.setText(tagList.get(0));
				tagOne.setVisibility(View.VISIBLE);
			}
			if (tagList.size() > 1) {
				tagTwo.setText(tagList.get(1));
				tagTwo.setVisibility(View.VISIBLE);
			}

			if (tagList.size() > 2) {
				tagThree.setText(tagList.get(2));
				tagThree.setVisibility(View.VISIBLE);
			}


		}

		@Override
		public void onClick(final View view) {
			// A followed row can always be toggled; an unfollowed row only when the user is logged
			// in.
			if(view.isSelected() || AppUtils.isUserLoggedIn()) {
				final SchoolSelectResModel school = (SchoolSelectResModel) view.getTag();
				// Requests the opposite of the label's current selected state.
				AppUtils.changeSchoolStatus(((SchoolSelectResModel)view.getTag()).id
						, !view.isSelected(), new ChangeSchoolStat() {
							@Override
							public void changedSchoolStatListener(boolean isAttention) {
								// Writing the new state into the model keeps the label correct
								// when the row is rebound after scrolling.
								school.is_focus = isAttention ? "1" : "0";
								if (isAttention) {
									((TextView) view).setText(CommonUtils.getString2(R.string.attention_added));
								} else {
									((TextView) view).setText(CommonUtils.getString2(R.string.attention_to_add));
								}
								view.setSelected(isAttention);
							}

							@Override
							public void requestFail() {

							}
						});
			}else{
				// Without login, the activity's shared loading dialog is created if needed and
				// shown.
				if(((SchoolSelectActivity)context).loadingDialog == null) {
					((SchoolSelectActivity)context).loadingDialog = new LoadingDialog(context);
				}
				((SchoolSelectActivity)context).loadingDialog.showDialog();
			}
		}
	}


	class FilterDismissListener implements PopupWindow.OnDismissListener {
		private int filterType;

		public FilterDismissListener(int type) {
			filterType = type;
		}

		@Override
		public void onDismiss() {
			// TYPE_AREA through TYPE_MAJOR (1 to 4) all pass this check, so the dismissed popup's
			// tab returns to the unselected style.
			if (filterType >= TYPE_AREA) {
				showFilterTab(filterType, false);
			}
		}
	}

}
