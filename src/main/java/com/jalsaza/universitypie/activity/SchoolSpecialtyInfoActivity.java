/*
 * Shows one school's majors as an expandable list grouped by parent major, fetched using the
 * school id from the launching intent. loadMajors requests the list, stores the parsed response in
 * a field and wraps it in SpecialtyExpandableAdapter. Both the adapter and onChildClick index
 * response.res.major_list by group and child position, so they read the same data. Tapping a child
 * opens MajorQueryInfoActivity with that major's major_id.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.MajorInfoResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.MajorInfoModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.AnimatedExpandableListView;

import java.util.Map;

/**
 * 学校专业信息
 */
public class SchoolSpecialtyInfoActivity extends BaseLoadActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {
	private RequestManager api;
	private ExpandableListView specialtyList;

	@Override
	protected void initData() {
		setImmersive(true);
		// getStringExtra returns null when the extra is absent, which replaces the "" field
		// defaults.
		schoolId = getIntent().getStringExtra("UNI_ID_FLAG");
		schoolName = getIntent().getStringExtra("UNI_NAME_FLAG");
	}

	@Override
	public int setContentView() {
		return R.layout.activity_schoolinfo_specialtyinfo;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Reads schoolName set by initData. The title is replaced later by the server's title once
		// the list loads.
		actionBars.setTitle(schoolName);
		TextView leftButton = actionBars.getLeft_button();
		leftButton.setText("返回");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		specialtyList = (ExpandableListView) findViewById(R.id.elvList);
		api = RequestManager.getInstance();
		loadMajors();
	}

	private MajorInfoResponseModel response;
	private String schoolId = "", schoolName = "";

	protected void loadMajors() {
		setLoading(true);
		Map<String, String> params = RequestManager.newParams();
		// The only request parameter added here is the school id.
		params.put("uni_id", schoolId);
		api.get(UrlConstants.apiSchoolMajorListPath, params, new ResponseCallback2() {
			@Override
			public void onSuccess(String responseInfo) {
				setLoading(false);
				// Kept in a field because onChildClick later looks up children in the same
				// response.
				response = api.fromJson(responseInfo,
						MajorInfoResponseModel.class);
				if (response == null) {
					CommonUtils.showShortToast(R.string.info_json_error);
				} else {
					if (!"0".equals(response.errcode)) {
						CommonUtils.showShortToast(response.errmsg);
					} else {
						if (response.res != null) {
							actionBars.setTitle(response.res.title);
							// An empty major list shows the server message and attaches no
							// adapter.
							if (AppUtils.isEmpty(response.res.major_list)) {
								CommonUtils.showShortToast(response.errmsg);
							} else {
								SpecialtyExpandableAdapter adapter = new SpecialtyExpandableAdapter(
										response);

								specialtyList.setAdapter(adapter);
								specialtyList
										.setOnChildClickListener(SchoolSpecialtyInfoActivity.this);
								// 默认展开第一组
								if (adapter.getGroupCount() > 0) {
									// Posting the expand queues it on the UI thread after the
									// current work, which includes attaching the adapter.
									specialtyList.post(new Runnable() {

										@Override
										public void run() {
											specialtyList.expandGroup(0);
										}
									});
								}

							}
						}

					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				setLoading(false);
			}
		}).setTag(this);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Uses the group and child positions directly as indexes into the stored response.
		MajorInfoModel info = response.res.major_list.get(groupPosition).child_major_list
				.get(childPosition);
		Intent intent = new Intent(this, MajorQueryInfoActivity.class);

		intent.putExtra("major_id", info.major_id);
		startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}

	public static class SpecialtyExpandableAdapter extends
			AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private MajorInfoResponseModel response;

		public SpecialtyExpandableAdapter(MajorInfoResponseModel data) {
			response = data;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildModel(groupPosition, childPosition);
		}

		public SpecialtyChildModel getChildModel(int groupPosition,
				int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			convertView = View.inflate(parent.getContext(),	R.layout.view_specialty_item_item, null);

			TextView subjectName = (TextView) convertView.findViewById(R.id.tvMajor_children_name);
			TextView studyTime = (TextView) convertView.findViewById(R.id.tvStudy_time);
			TextView majorDesc = (TextView) convertView.findViewById(R.id.tvMajor_type);
			TextView onlyHonor = (TextView) convertView.findViewById(R.id.tvMajor_tab_title);

			MajorInfoModel info = response.res.major_list.get(groupPosition).child_major_list.get(childPosition);
			subjectName.setText(info.major_name);
			studyTime.setText(info.study_time);
			majorDesc.setText(info.major_type);
			onlyHonor.setText(info.major_tab_title);
			
			// Rank "0" hides the whole rank row; any other value shows it.
			if(info.major_rank.equals("0")){
				convertView.findViewById(R.id.llRank).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.llRank).setVisibility(View.VISIBLE);
				TextView majorRank = (TextView) convertView.findViewById(R.id.tvRank);
				majorRank.setText(info.major_rank);
			}
			
			
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// The child count for a group is the size of that group's child_major_list.
			return response.res.major_list.get(groupPosition).child_major_list
					.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupInfo(groupPosition);
		}

		public SpecialtyGroupModel getGroupInfo(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return response.res.major_list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			convertView = View.inflate(parent.getContext(),
					R.layout.view_specialty_group_item, null);
			ImageView student_Icon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			TextView student_name = (TextView) convertView
					.findViewById(R.id.tvMajor_name);
			TextView student_recruitsize = (TextView) convertView
					.findViewById(R.id.tvMajor_size);
			// The arrow icon reflects whether the group is expanded.
			if (isExpanded) {
				student_Icon.setBackgroundResource(R.drawable.ranklist_botton_icon);
			} else {
				student_Icon.setBackgroundResource(R.drawable.ranklist_right_icon);
			}
			student_name.setText(response.res.major_list.get(groupPosition).major_name);
			// The group header shows how many child majors it contains.
			student_recruitsize.setText(response.res.major_list.get(groupPosition).child_major_list.size()+"");

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids equal positions, and the adapter's response is set only once, in the
			// constructor.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class SpecialtyGroupModel {

	}

	class SpecialtyChildModel {

	}

	@Override
	public void onClick(View view) {
		// The only view given this listener is the title's left button, so every click goes back.
		onBackPressed();
	}
}
