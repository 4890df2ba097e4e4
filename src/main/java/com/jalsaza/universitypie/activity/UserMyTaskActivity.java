/*
 * Shows the signed-in user's task screen: a header with their gold balance, login streak, a
 * seven-day reward strip and one recommended task, above an expandable list of tasks. initView
 * runs bindViews, the title bar, listeners and setupContent in that order, so the header is
 * attached and the list and adapter exist before any data arrives. loadTasks gets the JSON from
 * the network or from the local cache, and parseTaskList fills the header through bindUserInfo.
 * parseTaskList then flattens day, reward and novice tasks into the shared dayTaskList, adding
 * section-title entries, and TaskListAdapter renders groups straight from that list. Every click,
 * including each row's option button, is routed through the activity's onClick.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.DayTaskBean;
import com.jalsaza.universitypie.model.interfaceModel.MyTaskResponseModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.ArrayList;
import java.util.List;

/**
 * Task screen activity; the layout comes from setContentView, and the base class calls initView to
 * build the screen.
 */
public class UserMyTaskActivity extends BaseLoadActivity implements View.OnClickListener{
	private ExpandableListView taskListView;
	private TextView goldNumText,goldNoticeText,day1Text,day2Text,day3Text,day4Text,day5Text,day6Text,day7Text,
	continueDayText,totalGoldText,recommendTitleText,recommendDescText,recommendTodoText;
	private TextView gold1Text,gold2Text,gold3Text,gold4Text,gold5Text,gold6Text,gold7Text;
	private LinearLayout recommendLayout;
	private NetImageView2 headerBgImage,recommendImage;
	/**
	 * Flat list behind the adapter, one group per entry; entries whose local_type is "-1" are
	 * section titles that parseTaskList inserts.
	 */
	private List<DayTaskBean> dayTaskList;
	private TaskListAdapter adapter;
	/**
	 * Last parsed response, kept so onClick can reach the recommended task after the header has
	 * been bound.
	 */
	private MyTaskResponseModel taskResponse;

	@Override
	public int setContentView() {
		return R.layout.activity_user_mytask;
	}

	@Override
	protected void initData() {
		setImmersive(true);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// bindViews must run first, because the later steps use taskListView and headerBgImage,
		// which it looks up.
		bindViews();
		setupTitleBar();
		bindListeners();
		setupContent();
	}

	private void setupTitleBar(){
		actionBars.setTitle("我的任务");
		actionBars.setLeftBack(this);
		// The right title button opens the gold record screen (GoldDataActivity, see onClick).
		actionBars.getRightButton().setText("金砖记录");
		actionBars.getRightButton().setVisibility(View.VISIBLE);
		actionBars.getRightButton().setOnClickListener(this);
	}
	
	private void bindViews(){
		taskListView=(ExpandableListView) findViewById(R.id.mExpandableListView);
		// The header is inflated without a parent and added to the list here, before setupContent
		// calls setAdapter; older Android versions require a header view to be added before the
		// adapter is set.
		View headerView=LayoutInflater.from(this).inflate(R.layout.header_my_task, null);
		goldNumText=(TextView) headerView.findViewById(R.id.tvGoldNum);
		continueDayText=(TextView) headerView.findViewById(R.id.tvContinueDay);
		goldNoticeText=(TextView) headerView.findViewById(R.id.tvGoldNotice);
		day1Text=(TextView) headerView.findViewById(R.id.tvDayText1);
		day2Text=(TextView) headerView.findViewById(R.id.tvDayText2);
		day3Text=(TextView) headerView.findViewById(R.id.tvDayText3);
		day4Text=(TextView) headerView.findViewById(R.id.tvDayText4);
		day5Text=(TextView) headerView.findViewById(R.id.tvDayText5);
		day6Text=(TextView) headerView.findViewById(R.id.tvDayText6);
		day7Text=(TextView) headerView.findViewById(R.id.tvDayText7);
		gold1Text=(TextView) headerView.findViewById(R.id.tvDayGold1);
		gold2Text=(TextView) headerView.findViewById(R.id.tvDayGold2);
		gold3Text=(TextView) headerView.findViewById(R.id.tvDayGold3);
		gold4Text=(TextView) headerView.findViewById(R.id.tvDayGold4);
		gold5Text=(TextView) headerView.findViewById(R.id.tvDayGold5);
		gold6Text=(TextView) headerView.findViewById(R.id.tvDayGold6);
		gold7Text=(TextView) headerView.findViewById(R.id.tvDayGold7);
		recommendImage=(NetImageView2) headerView.findViewById(R.id.recommendPic);
		recommendTitleText=(TextView) headerView.findViewById(R.id.recommendTitle);
		recommendDescText=(TextView) headerView.findViewById(R.id.recommendDesc);
		recommendTodoText=(TextView) headerView.findViewById(R.id.recommendTodo);
		totalGoldText=(TextView) headerView.findViewById(R.id.tvTotalGoldNum);
		recommendLayout=(LinearLayout) headerView.findViewById(R.id.rlRecommeend);
		headerBgImage=(NetImageView2) headerView.findViewById(R.id.bgUserHeader);
		taskListView.addHeaderView(headerView);
	}
	
	private void bindListeners(){
		// These two buttons are looked up through the activity's findViewById rather than on
		// headerView.
		findViewById(R.id.iv_buyGold).setOnClickListener(this);
		findViewById(R.id.llToDoTask).setOnClickListener(this);
		taskListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				if(adapter==null||taskListView==null) return;
				for(int i=0;i<adapter.getGroupCount();i++){
					if(groupPosition!=i){
						taskListView.collapseGroup(i);
					}
				}
			}
		});
	}
	
	private void setupContent(){
		// The list must exist before the adapter is built, because getGroupCount and the view
		// methods read it directly.
		dayTaskList=new ArrayList<DayTaskBean>();
		adapter=new TaskListAdapter();
		taskListView.setAdapter(adapter);
		loadTasks(true);
		headerBgImage.setImageUrl(AppPrefs.getAvatar());
	}
	
	/**
	 * Builds the task URL from the user id and a token derived from it; the token stays empty when
	 * there is no user id. Offline, it reads the cached response for the same URL. Online, it GETs
	 * the URL, parses the body, then stores the raw body under the URL. On a network error it only
	 * clears the loading indicator, so the screen keeps whatever it already shows.
	 */
	private void loadTasks(final boolean useCache){
		String userId=AppPrefs.getUserInfo().user_id;
		String userToken="";
		if(!TextUtils.isEmpty(userId)){
			userToken=AppUtils.getUserToken(userId);
		}
		// The URL also serves as the cache key, so a cached response belongs to one user id and
		// token pair.
		final String url=String.format(UrlConstants.userTaskPageUrl, userId,userToken);
		if(!AppUtils.isNetworkConnected()){
			loadCachedTasks(url, useCache);
		}else{
			setLoading(true);
			RequestManager.getInstance().get(url, new ResponseCallback2() {

				@Override
				public void onSuccess(String response) {
					setLoading(false);
					parseTaskList(response,useCache);
					//请求网络成功,保存缓存
					AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
				}

				@Override
				public void onError(VolleyError error) {
					setLoading(false);
				}
			});
		}
	}
	
	/**
	 * When there is no cached response, or it is empty, nothing is parsed and the screen is left
	 * as it is.
	 */
	private void loadCachedTasks(String url,boolean useCache){
		String response=AppDatabaseHelper.getInstance().getInterfaceCache(url);
		if(!TextUtils.isEmpty(response)){
			parseTaskList(response,useCache);
		}
	}
	
	/**
	 * A response that fails to parse only shows a toast. The header is bound before the task_list
	 * checks, so it updates even when there are no tasks. Sections are appended to dayTaskList in
	 * order: day tasks, then a "额外奖励" title and the reward tasks, then a "新手任务" title and the
	 * novice tasks. For example, 3 day tasks, 2 reward tasks and no novice tasks give 6 groups: d,
	 * d, d, title, r, r.
	 */
	private void parseTaskList(String response,boolean useCache){
			taskResponse = RequestManager.getInstance().fromJson(response, MyTaskResponseModel.class);
			if(taskResponse==null){
				CommonUtils.showShortToast(R.string.info_json_error);
			}else{
				bindUserInfo(taskResponse);
				if(taskResponse.res==null||taskResponse.res.task_list==null) return;
				if(!AppUtils.isEmpty(taskResponse.res.task_list.day_task)){
					dayTaskList.addAll(taskResponse.res.task_list.day_task);
				}
				if(!AppUtils.isEmpty(taskResponse.res.task_list.reward_task)){
					DayTaskBean addtionBean=new DayTaskBean();
					addtionBean.local_type="-1";
					addtionBean.local_title="额外奖励";
					dayTaskList.add(addtionBean);
					dayTaskList.addAll(taskResponse.res.task_list.reward_task);
				}
				if(!AppUtils.isEmpty(taskResponse.res.task_list.novice_task)){
					DayTaskBean noviceBean=new DayTaskBean();
					noviceBean.local_type="-1";
					noviceBean.local_title="新手任务";
					dayTaskList.add(noviceBean);
					dayTaskList.addAll(taskResponse.res.task_list.novice_task);
				}
				adapter.notifyDataSetChanged();
			}

	}
	
	/**
	 * Fills the header from user_task_info and task_list. The recommend block is shown only when
	 * recommend_task is non-empty, and it shows the first entry. The total-gold line is set only
	 * when total_gold is non-empty; otherwise the view keeps its previous text.
	 */
	private void bindUserInfo(MyTaskResponseModel taskResponse){
		if(taskResponse==null||taskResponse.res==null) return;
		if(taskResponse.res.user_task_info!=null){
			goldNumText.setText(taskResponse.res.user_task_info.gold+"");
			continueDayText.setText(continueLoginLabel(String.valueOf(taskResponse.res.user_task_info.continue_day)));
			goldNoticeText.setText(todayGoldLabel(String.valueOf(taskResponse.res.user_task_info.today_gold), String.valueOf(taskResponse.res.user_task_info.tomorrow_gold)));
		}
		bindDayRewards(taskResponse);
		if(taskResponse.res.task_list!=null&&!AppUtils.isEmpty(taskResponse.res.task_list.recommend_task)){
			recommendLayout.setVisibility(View.VISIBLE);
			DayTaskBean recommendBean=taskResponse.res.task_list.recommend_task.get(0);
			recommendImage.setImageUrl(recommendBean.img);
			recommendTitleText.setText(recommendBean.name);
			recommendDescText.setText(recommendBean.desc);
			recommendTodoText.setText("+"+recommendBean.gold);
		}else{
			recommendLayout.setVisibility(View.GONE);
		}
		if(taskResponse.res.task_list!=null&&!TextUtils.isEmpty(taskResponse.res.task_list.total_gold)){
			totalGoldText.setText("完成即可获得"+taskResponse.res.task_list.total_gold+"金砖");
		}
	}
	
	/**
	 * Sets the 1 to 7 day labels, writes each day's reward, and highlights the days reached in the
	 * current week of the login streak. When reward_list is non-empty it must hold at least 7
	 * entries, because indices 0 to 6 are read.
	 */
	private void bindDayRewards(MyTaskResponseModel taskResponse){
		day1Text.setText(dayLabel("1"));
		day2Text.setText(dayLabel("2"));
		day3Text.setText(dayLabel("3"));
		day4Text.setText(dayLabel("4"));
		day5Text.setText(dayLabel("5"));
		day6Text.setText(dayLabel("6"));
		day7Text.setText(dayLabel("7"));
		
		// reward_list[0] holds the seventh day's reward
		if(taskResponse.res!=null&&taskResponse.res.user_task_info!=null&&!AppUtils.isEmpty(taskResponse.res.user_task_info.reward_list)){
			gold1Text.setText("+"+String.valueOf(taskResponse.res.user_task_info.reward_list.get(1)));
			gold2Text.setText("+"+String.valueOf(taskResponse.res.user_task_info.reward_list.get(2)));
			gold3Text.setText("+"+String.valueOf(taskResponse.res.user_task_info.reward_list.get(3)));
			gold4Text.setText("+"+String.valueOf(taskResponse.res.user_task_info.reward_list.get(4)));
			gold5Text.setText("+"+String.valueOf(taskResponse.res.user_task_info.reward_list.get(5)));
			gold6Text.setText("+"+String.valueOf(taskResponse.res.user_task_info.reward_list.get(6)));
			gold7Text.setText("+"+String.valueOf(taskResponse.res.user_task_info.reward_list.get(0)));
		}
		// Every day is cleared first, so a later bind with a shorter streak does not keep old
		// highlights.
		day1Text.setSelected(false);
		gold1Text.setSelected(false);
		
		day2Text.setSelected(false);
		gold2Text.setSelected(false);
		day3Text.setSelected(false);
		gold3Text.setSelected(false);
		day4Text.setSelected(false);
		gold4Text.setSelected(false);
		day5Text.setSelected(false);
		gold5Text.setSelected(false);
		day6Text.setSelected(false);
		gold6Text.setSelected(false);
		day7Text.setSelected(false);
		gold7Text.setSelected(false);
		// Highlights days 1 to continue_day%7, and a remainder of 0 means a full week. For
		// example, continue_day 9 gives 9%7=2, so days 1 and 2 are lit, and 14 gives 0, so all
		// seven are lit. A streak of 0 or less lights nothing.
		if(taskResponse.res!=null&&taskResponse.res.user_task_info!=null&&taskResponse.res.user_task_info.continue_day>0){
			switch (taskResponse.res.user_task_info.continue_day%7) {
			case 1:
				day1Text.setSelected(true);
				gold1Text.setSelected(true);
				break;
			case 2:
				day1Text.setSelected(true);
				gold1Text.setSelected(true);
				day2Text.setSelected(true);
				gold2Text.setSelected(true);
				break;
			case 3:
				day1Text.setSelected(true);
				gold1Text.setSelected(true);
				day2Text.setSelected(true);
				gold2Text.setSelected(true);
				day3Text.setSelected(true);
				gold3Text.setSelected(true);
				break;
			case 4:
				day1Text.setSelected(true);
				gold1Text.setSelected(true);
				day2Text.setSelected(true);
				gold2Text.setSelected(true);
				day3Text.setSelected(true);
				gold3Text.setSelected(true);
				day4Text.setSelected(true);
				gold4Text.setSelected(true);
				break;
			case 5:
				day1Text.setSelected(true);
				gold1Text.setSelected(true);
				day2Text.setSelected(true);
				gold2Text.setSelected(true);
				day3Text.setSelected(true);
				gold3Text.setSelected(true);
				day4Text.setSelected(true);
				gold4Text.setSelected(true);
				day5Text.setSelected(true);
				gold5Text.setSelected(true);
				break;
			case 6:
				day1Text.setSelected(true);
				gold1Text.setSelected(true);
				day2Text.setSelected(true);
				gold2Text.setSelected(true);
				day3Text.setSelected(true);
				gold3Text.setSelected(true);
				day4Text.setSelected(true);
				gold4Text.setSelected(true);
				day5Text.setSelected(true);
				gold5Text.setSelected(true);
				day6Text.setSelected(true);
				gold6Text.setSelected(true);
				break;
			case 0:
				day1Text.setSelected(true);
				gold1Text.setSelected(true);
				day2Text.setSelected(true);
				gold2Text.setSelected(true);
				day3Text.setSelected(true);
				gold3Text.setSelected(true);
				day4Text.setSelected(true);
				gold4Text.setSelected(true);
				day5Text.setSelected(true);
				gold5Text.setSelected(true);
				day6Text.setSelected(true);
				gold6Text.setSelected(true);
				day7Text.setSelected(true);
				gold7Text.setSelected(true);
				break;
			// For a positive continue_day, %7 yields 0 to 6, and every one of those values has a
			// case above.
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds "N天" with only the number enlarged to 16sp, e.g. "3天" with the "3" larger.
	 */
	private SpannableStringBuilder dayLabel(String day){
		SpannableStringBuilder dayBuilder=new SpannableStringBuilder();
		SpannableString daySpan=new SpannableString(day);
		daySpan.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(16.0F)), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dayBuilder.append(daySpan);
		dayBuilder.append("天");
		return dayBuilder;
	}
	
	/**
	 * Builds "连续登录N天" with the number coloured yellow, rgb(255,230,3).
	 */
	private SpannableStringBuilder continueLoginLabel(String day){
		SpannableStringBuilder dayBuilder=new SpannableStringBuilder();
		dayBuilder.append("连续登录");
		SpannableString daySpan=new SpannableString(day);
		daySpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 230, 3)), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dayBuilder.append(daySpan);
		dayBuilder.append("天");
		return dayBuilder;
	}
	
	/**
	 * Builds the today/tomorrow login reward sentence with both amounts in the same yellow as the
	 * streak number.
	 */
	private SpannableStringBuilder todayGoldLabel(String today_gold,String tomorrow_gold){
		SpannableStringBuilder dayBuilder=new SpannableStringBuilder();
		dayBuilder.append("今日登录获得");
		SpannableString todaySpan=new SpannableString(today_gold);
		todaySpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 230, 3)), 0, today_gold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dayBuilder.append(todaySpan);
		dayBuilder.append("金砖，明日登录可获");
		SpannableString tomorrowSpan=new SpannableString(tomorrow_gold);
		tomorrowSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 230, 3)), 0, tomorrow_gold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dayBuilder.append(tomorrowSpan);
		dayBuilder.append("金砖");
		return dayBuilder;
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the title buttons, the two header buttons and the option button of
		// every child row.
		switch(v.getId()){
		case R.id.left_button:
			this.onBackPressed();
			break;
		case R.id.right_button:
			startActivity(new Intent(this, GoldDataActivity.class));
			break;
		case R.id.iv_buyGold:
			// The buy-gold page URL comes from preferences, with a built-in default when none is
			// stored; it opens in BrowserActivity through the BROWSER_URL_INFO extra.
			String buyGoldUrl = AppPrefs.getString("buy_gold_url");
			if( TextUtils.isEmpty(buyGoldUrl)){
				buyGoldUrl = "http://m.shop.example/app-buygold";
			}
			Intent browserIntent = new Intent(this, BrowserActivity.class);
			browserIntent.putExtra("BROWSER_URL_INFO", buyGoldUrl);
			startActivity(browserIntent);
			break;
		case R.id.tvTaskOpt:
			// getChildView stores the row's bean under tag_first; a view without that tag is
			// ignored.
			DayTaskBean dayTaskBean=(DayTaskBean) v.getTag(R.id.tag_first);
			if(dayTaskBean!=null){
				AppUtils.handleDayTaskClick(UserMyTaskActivity.this, dayTaskBean);
			}
			break;
		case R.id.llToDoTask:
			// Uses the first recommended task, the same one bindUserInfo shows in the header.
			if(taskResponse!=null&&taskResponse.res!=null&&taskResponse.res.task_list!=null&&!AppUtils.isEmpty(taskResponse.res.task_list.recommend_task)){
				AppUtils.handleDayTaskClick(UserMyTaskActivity.this, taskResponse.res.task_list.recommend_task.get(0));
			}
			break;
		}
	}

	/**
	 * Serves groups from dayTaskList by position. getGroup and getChild return null and every id
	 * is 0, so the list relies on positions alone.
	 */
	class TaskListAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int arg0, int arg1) {
			return null;
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			return 0;
		}

		@Override
		public View getChildView(int groupPos, int arg1, boolean arg2,
				View convertView, ViewGroup parent) {
			// Reuses the holder stored on a recycled row, so the child layout is inflated only
			// once per view.
			ChildViewHolder holder=null;
			if(convertView==null){
				holder=new ChildViewHolder();
				convertView=LayoutInflater.from(UserMyTaskActivity.this).inflate(R.layout.adapter_task_info_child, null);
				holder.descText=(TextView) convertView.findViewById(R.id.tvTaskDesc);
				holder.optionText=(TextView) convertView.findViewById(R.id.tvTaskOpt);
				convertView.setTag(holder);
			}else{
				holder=(ChildViewHolder) convertView.getTag();
			}
			// The child row reads its group's bean, since each task group has at most one child.
			DayTaskBean dayTaskBean=dayTaskList.get(groupPos);
			holder.descText.setText(dayTaskBean.desc);
			// complete_status 1 shows "已完成"; anything else, including a missing task_process,
			// shows "去完成".
			if(dayTaskBean.task_process!=null&&dayTaskBean.task_process.complete_status==1){
				holder.optionText.setText("已完成");
			}else{
				holder.optionText.setText("去完成");
			}
			// Tasks with id "3" or "1" get no option button. Every other row tags its bean and
			// sends clicks to onClick's tvTaskOpt case. id must be non-null here.
			if(dayTaskBean.id.equals("3")||dayTaskBean.id.equals("1")){
				holder.optionText.setVisibility(View.GONE);
			}else{
				holder.optionText.setVisibility(View.VISIBLE);
				holder.optionText.setTag(R.id.tag_first, dayTaskBean);
				holder.optionText.setOnClickListener(UserMyTaskActivity.this);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPost) {
				DayTaskBean bean=dayTaskList.get(groupPost);
				// Section titles (local_type "-1") have no child row; every other group has exactly one.
				return bean!=null&&!"-1".equals(bean.local_type)?1:0;
		}

		@Override
		public Object getGroup(int arg0) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// A null list reports no groups.
			return dayTaskList==null?0:dayTaskList.size();
		}

		@Override
		public long getGroupId(int arg0) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPos, boolean isSelected,
				View convertView, ViewGroup arg3) {
			DayTaskBean dayTaskBean=dayTaskList.get(groupPos);
			// A null entry in the list yields a null group view.
			if(dayTaskBean==null) return null;
			
			if("-1".equals(dayTaskBean.local_type)){
				NoticeViewHolder holder=null;
				// Title rows and task rows can be handed each other's recycled views, so the
				// holder's type is checked and a mismatched view is re-inflated.
				if(convertView==null||convertView.getTag()==null||!(convertView.getTag() instanceof NoticeViewHolder)){
					holder=new NoticeViewHolder();
					convertView=LayoutInflater.from(UserMyTaskActivity.this).inflate(R.layout.adapter_task_notice, null);
					holder.titleText=(TextView) convertView.findViewById(R.id.tvNoticeTitle);
					convertView.setTag(holder);
				}else{
					holder=(NoticeViewHolder) convertView.getTag();
				}
				holder.titleText.setText(dayTaskBean.local_title);
				
			}else{
				
				GroupViewHolder holder=null;
				if(convertView==null||convertView.getTag()==null||!(convertView.getTag() instanceof GroupViewHolder)){
					holder=new GroupViewHolder();
					convertView=LayoutInflater.from(UserMyTaskActivity.this).inflate(R.layout.adapter_task_info, null);
					holder.iconImage=(ImageView) convertView.findViewById(R.id.ivTabIcon);
					holder.nameText=(TextView) convertView.findViewById(R.id.tvTaskName);
					holder.rewardText=(TextView) convertView.findViewById(R.id.tvTaskReward);
					holder.progressText=(TextView) convertView.findViewById(R.id.tvTaskProgress);
					holder.rowLayout=(RelativeLayout) convertView.findViewById(R.id.rlTaskInfoLayout);
					convertView.setTag(holder);
				}else{
					holder=(GroupViewHolder) convertView.getTag();
				}
				// INVISIBLE rather than GONE keeps the arrow's space, so names stay aligned
				// whether or not a task has a description.
				if(TextUtils.isEmpty(dayTaskBean.desc)){
					holder.iconImage.setVisibility(View.INVISIBLE);
				}else{
					holder.iconImage.setVisibility(View.VISIBLE);
				}
				// isSelected carries the expanded state. An expanded group shows an up arrow and a
				// background rounded only at the top, so its child row appears joined below it.
				if(isSelected){
					holder.iconImage.setBackgroundResource(R.drawable.major_info_arrow_up);
					holder.rowLayout.setBackgroundResource(R.drawable.rounded_rectangle_white_top_radius);
				}else{
					holder.iconImage.setBackgroundResource(R.drawable.major_info_arrow_down);
					holder.rowLayout.setBackgroundResource(R.drawable.rounded_rectangle_white_gray_boder);
				}
				holder.nameText.setText(dayTaskBean.name);
				holder.rewardText.setText(dayTaskBean.gold);
				// The progress column shows "无限" when task_process is missing or max_times is
				// empty or "0". Otherwise it shows "完成" once complete_status is 1, and otherwise
				// done_times/daymax, e.g. "2/5".
				if(dayTaskBean.task_process==null||TextUtils.isEmpty(dayTaskBean.task_process.max_times)||dayTaskBean.task_process.max_times.equals("0")){
					holder.progressText.setText("无限");
					holder.progressText.setTextColor(getResources().getColor(R.color.color_b4b4b4));
				}else if(dayTaskBean.task_process.complete_status==1){
					holder.progressText.setText("完成");
					holder.progressText.setTextColor(getResources().getColor(R.color.color_99ca33));
				}else{
					holder.progressText.setText(dayTaskBean.task_process.done_times+"/"+dayTaskBean.daymax);
					holder.progressText.setTextColor(getResources().getColor(R.color.color_b4b4b4));
				}
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return false;
		}
		
		/**
		 * Positions 0 and 3 report type 1, and all others report 0, out of the two types declared
		 * below. The list keeps a separate recycle pool per type, while getGroupView picks its
		 * layout from local_type and checks the holder type itself.
		 */
		@Override
		public int getGroupType(int groupPosition) {
			if(groupPosition==0){
				return 1;
			}else if (groupPosition==3) {
				return 1;
			}else{
				return 0;
			}
		}

		@Override
		public int getGroupTypeCount() {
			return 2;
		}
		
		/**
		 * Cached views of a task group row.
		 */
		class GroupViewHolder{
			public ImageView iconImage;
			public TextView nameText,rewardText,progressText;
			public RelativeLayout rowLayout;
		}
		
		/**
		 * Cached title view of a section header row.
		 */
		class NoticeViewHolder{
			public TextView titleText;
		}
		
		/**
		 * Cached description and option button of a task's child row.
		 */
		class ChildViewHolder{
			public TextView descText,optionText;
		}
		
		
	}
	

}
