/*
 * Shows a school's majors in an ExpandableListView, with major_list entries as groups and their
 * child_major_list entries as children, through the adapter from SchoolSpecialtyInfoActivity.
 * createContentView inflates the list and onDataLoaded supplies the school id. initView requests
 * data only once both are set, so calling it before either step does nothing. A successful
 * response is kept in majorInfo, and onChildClick reads it to find the tapped major and open
 * MajorQueryInfoActivity with its major_id.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.MajorQueryInfoActivity;
import com.jalsaza.universitypie.activity.SchoolSpecialtyInfoActivity;
import com.jalsaza.universitypie.model.interfaceModel.MajorInfoResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.MajorInfoModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;

import java.util.Map;

/**
 * 学校开设专业
 */
public class SchoolMajorFragment extends BaseSchoolFragment implements ExpandableListView.OnChildClickListener {

    private ExpandableListView majorList;
    private String uniId;
    private MajorInfoResponseModel majorInfo;

    @Override
    public View getView() {
        // Returns the list itself, so this is null until createContentView has run.
        return majorList;
    }

    @Override
    public void onDataLoaded(String uniId, boolean refresh) {
        this.uniId = uniId;
        initView();
    }

    @Override
    public View createContentView() {
        majorList = (ExpandableListView) LayoutInflater.from(activity).inflate(R.layout.activity_schoolinfo_specialtyinfo, null);
        majorList.setOnChildClickListener(this);
        return majorList;
    }

    @Override
    public void initView() {
        if (majorList == null || TextUtils.isEmpty(uniId))
            return;
        Map<String, String> params = RequestManager.newParams();
        params.put("uni_id", uniId);
        RequestManager.getInstance().get(UrlConstants.apiSchoolMajorListPath, params, new ResponseCallback<MajorInfoResponseModel>() {
            @Override
            public void onSuccess(MajorInfoResponseModel response) {
                // A failed state, a missing res or an empty major_list leaves both the list and
                // majorInfo unchanged.
                if (!isOk(response) || response.res == null || AppUtils.isEmpty(response.res.major_list))
                    return;
                majorInfo = response;
                majorList.setAdapter(new SchoolSpecialtyInfoActivity.SpecialtyExpandableAdapter(response));
                // Group 0 is sure to exist here because major_list was checked as non-empty.
                majorList.expandGroup(0);
            }
        }).setTag(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The positions index into the same response the adapter was built from: groupPosition
        // selects the major_list entry and childPosition selects within its child_major_list.
        MajorInfoModel info = majorInfo.res.major_list.get(groupPosition).child_major_list.get(childPosition);
        Intent intent = new Intent(activity, MajorQueryInfoActivity.class);
        intent.putExtra("major_id", info.major_id);
        startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
