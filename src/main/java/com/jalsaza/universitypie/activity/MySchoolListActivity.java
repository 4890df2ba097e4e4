/*
 * Shows the schools the logged-in user follows as a grid with a trailing add tile, and lets the
 * user remove schools in edit mode. loadSchools fetches the list with the user id and token, and
 * parseSchools either fills the grid or shows the empty view. The add tile is a SchoolInfo
 * appended after the real schools, so whenever the grid is filled its last position is that tile;
 * both the adapter and onItemClick rely on this. editMode is static and shared by the activity and
 * the static SchoolAdapter; the right button toggles it and going back clears it.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.SchoolRankListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MySchoolListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Read once in initData. Its user_id goes into the request URL and into the token derivation.
     */
    private UserInfoModelNew userInfo;
    private List<SchoolInfo> schools;
    private GridView schoolGrid;
    private SchoolAdapter schoolAdapter;
    private View emptyView;
    /**
     * Static, so the value outlives this activity instance; onBackPressed resets it to false.
     */
    private static boolean editMode;
    private TextView editButton;

    @Override
    protected void initData() {
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我关注的院校");
        schools = new ArrayList<>();
        TextView backButton = actionBars.getLeft_button();
        backButton.setText("返回");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        editButton = actionBars.getRightButton();
        editButton.setText("编辑");
        editButton.setSelected(false);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);
        emptyView = findViewById(R.id.tvAdd);
        schoolGrid = (GridView) findViewById(R.id.gv_my_schools);
        emptyView.setOnClickListener(this);
        // onResume also calls loadSchools, so the list is reloaded when returning from search or
        // detail.
        loadSchools();
    }

    protected void loadSchools() {
        setLoading(true);
        // myFocusUrl is filled with the user id followed by a token derived from that id.
        String url = String.format(UrlConstants.myFocusUrl, userInfo.user_id,
                AppUtils.getUserToken(userInfo.user_id));
        RequestManager.getInstance().get(url, new ResponseCallback2() {

            @Override
            public void onSuccess(String response) {
                setLoading(false);
                parseSchools(response);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                setLoading(false);
                // A failed request shows the empty view and hides any grid shown before.
                showEmpty();
            }

        }).setTag(this);
    }

    /**
     * A null parse, an errcode other than "0", a null res or an empty school_list all lead to the
     * empty view. The first two also show a toast: a fixed message for a null parse, the server's
     * errmsg for a bad errcode.
     */
    private void parseSchools(String response) {
        SchoolRankListResponseModel myRankListModel = RequestManager.getInstance()
                .fromJson(response, SchoolRankListResponseModel.class);
        if (null == myRankListModel) {
            showEmpty();
            CommonUtils.showShortToast(R.string.info_json_error);

        } else if (!"0".equals(myRankListModel.errcode)) {
            showEmpty();
            CommonUtils.showShortToast(myRankListModel.errmsg);

        } else if (null != myRankListModel.res
                && !AppUtils.isEmpty(myRankListModel.res.school_list)) {
            schoolGrid.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The list is rebuilt on each load, so the old add tile is dropped and a new one is
            // appended after the new schools.
            schools.clear();
            schools.addAll(myRankListModel.res.school_list);
            addAddItem();
            // The adapter and item listener are set up on the first non-empty result; later loads
            // reuse them and scroll the grid back to the top.
            if (null == schoolAdapter) {
                schoolAdapter = new SchoolAdapter(schools, R.layout.view_myschool_item);
                schoolGrid.setAdapter(schoolAdapter);
                schoolGrid.setOnItemClickListener(this);
            } else {
                schoolAdapter.notifyDataSetChanged();
                schoolGrid.smoothScrollToPosition(0);
            }
        } else {
            showEmpty();
        }
    }


    // appends the trailing "add more" tile; its icon resource id is kept in header_img
    private void addAddItem() {
        SchoolInfo schoolInfo = new SchoolInfo();
        // convert turns this string back into a resource id with Integer.parseInt.
        schoolInfo.header_img = String
                .valueOf(R.drawable.myschool_add_icon_new);
        schoolInfo.uni_name = "添加更多";
        schools.add(schoolInfo);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_myschool_list;
    }

    static class SchoolAdapter extends BaseListAdapter<SchoolInfo>
            implements
            View.OnClickListener {
        /**
         * Logo size in pixels, sent twice in the logo URL as width and height.
         */
        private final int avatarSize = AppUtils.dpToPx(60f);

        SchoolAdapter(List<SchoolInfo> items, int layoutId) {
            super(items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, SchoolInfo school) {
            NetImageView2 logoImage = (NetImageView2) holder
                    .getView(R.id.riSlogo);
            logoImage.setType(NetImageView2.ShapeType.CIRCLE);
            final View deleteView = holder.getView(R.id.ivDeleteSchool);
            // The last item is the add tile: it never shows a delete button, and in edit mode its
            // content is hidden.
            if (position == items.size() - 1) {
                deleteView.setVisibility(View.GONE);
                if (editMode) {
                    holder.setVisible(R.id.ll_content_layout, false);
                } else {
                    holder.setVisible(R.id.ll_content_layout, true);
                    logoImage.setDefaultImageResId(Integer
                            .parseInt(school.header_img));
                    logoImage.setImageUrl(null);
                    holder.setText2(R.id.uni_name, school.uni_name);
                }
            } else {
                logoImage.setDefaultImageResId(R.drawable.school_default_header);
                // Real schools load their logo by uni_id and show a default picture until it
                // arrives.
                logoImage.setImageUrl(String.format(UrlConstants.schoolLogoUrl, school.uni_id, avatarSize, avatarSize));

                if (editMode) {
                    deleteView.setVisibility(View.VISIBLE);
                    // The school is stored on the delete view so onClick can find the item to
                    // remove.
                    deleteView.setTag(school);
                    deleteView.setOnClickListener(this);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
                holder.setText2(R.id.uni_name, school.uni_name);
            }
        }


        @Override
        public void onClick(View v) {
            // Without a network the tap does nothing. Otherwise the item is removed from the grid
            // first, and then its follow status is changed to false.
            SchoolInfo clickSchool = (SchoolInfo) v.getTag();
            if (AppUtils.isNetworkConnected()) {
                items.remove(clickSchool);
                notifyDataSetChanged();
                AppUtils.changeSchoolStatus(clickSchool.uni_id, false, null);
            }
        }
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        schoolGrid.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                // The button's selected state mirrors editMode. The adapter is still null if no
                // school list has loaded yet, so it is refreshed only when present.
                if (v.isSelected()) {
                    v.setSelected(false);
                    editMode = false;
                    editButton.setText("编辑");
                } else {
                    v.setSelected(true);
                    editMode = true;
                    editButton.setText("完成");
                }
                if (null != schoolAdapter) {
                    schoolAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            // Any other click, which here is the empty view, opens school search with a slide-in
            // transition.
            default:
                startActivity(new Intent(this, SearchSchool.class));
                overridePendingTransition(R.anim.activity_come_from_right,
                        R.anim.activity_come_to_left);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Clears the shared edit flag before leaving, so the screen starts in normal mode the next
        // time it opens.
        editMode = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after initView.
        loadSchools();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every position except the last opens that school's detail, even in edit mode. The last
        // one is the add tile and opens search only outside edit mode.
        if (position != schools.size() - 1) {
            MobclickAgent.onEvent(getApplicationContext(), "college_detail");
            startActivity(new Intent(this, SchoolDetailActivity.class).putExtra("UNI_ID_FLAG", schools.get(position).uni_id));
        } else if (!editMode) {
            startActivity(new Intent(this, SearchSchool.class));
        }
    }

}
