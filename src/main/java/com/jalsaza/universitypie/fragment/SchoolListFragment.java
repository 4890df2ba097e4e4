/*
 * Shows the user's followed schools in a GridView, with two local action cells, "添加更多" and "编辑",
 * always added after the server list. loadSchools runs each time the fragment becomes visible and
 * posts to the my-university path. showSchools then refills the shared schools list, appends the
 * action cells, and either creates the adapter or notifies it. A static editMode flag is read by
 * both the fragment and the nested adapter. In edit mode the second-to-last cell reads "完成", the
 * last cell is hidden, and each school cell shows a delete icon. An empty or failed reply shows an
 * add prompt that opens school search.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.SchoolDetailActivity;
import com.jalsaza.universitypie.activity.SearchSchool;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.SchoolRankListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.ArrayList;
import java.util.List;

public class SchoolListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private UserInfoModelNew user;
    private List<SchoolInfo> schools;
    private View emptyView;
    private GridView gridView;
    /**
     * The field is static so the static nested adapter can read it; as a result its value is
     * shared by every instance and outlives a single fragment.
     */
    private static boolean editMode;
    private SchoolListAdapter adapter;

    public SchoolListFragment() {

    }

    @Override
    public View createContentView() {
        rootView = View.inflate(activity, R.layout.activity_myschool_list, null);
        // The list is created once here; the adapter built later holds this same instance, so
        // showSchools refills it in place.
        schools = new ArrayList<>();
        emptyView = rootView.findViewById(R.id.tvAdd);
        gridView = (GridView) rootView.findViewById(R.id.gv_my_schools);
        emptyView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void initView() {
        user = AppPrefs.getUserInfo();
    }

    /**
     * 获取学校列表
     */
    protected void loadSchools() {
        RequestManager.getInstance().post(UrlConstants.focusMyFocusUniversityPath, null, new ResponseCallback<SchoolRankListResponseModel>() {
            @Override
            public void onSuccess(SchoolRankListResponseModel json) {
                showSchools(json);
            }

            @Override
            public void onError(VolleyError error) {
                showDefaultError();
            }
        }).setTag(this);
    }

    private void showSchools(SchoolRankListResponseModel json) {
        // Each failure path shows the empty view as well as a toast; an empty school list shows
        // the empty view without a toast.
        if (json == null) {
            showEmpty();
            CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }
        if (!"0".equals(json.errcode)) {
            showEmpty();
            CommonUtils.showShortToast(json.errmsg);
            return;
        }
        if (json.res == null || AppUtils.isEmpty(json.res.school_list)) {
            showEmpty();
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            schools.clear();
            schools.addAll(json.res.school_list);
            // The action cells are appended after the schools so they are always the last two
            // positions, which both onItemClick and convert rely on. Example: 3 schools give size
            // 5, with "添加更多" at 3 and "编辑" at 4.
            addActionItems();
            if (adapter == null) {
                // The adapter and item listener are attached only on the first non-empty result;
                // later results just notify and scroll back to the top.
                adapter = new SchoolListAdapter(schools, R.layout.view_myschool_item);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
                gridView.smoothScrollToPosition(0);
            }
        }
    }

    private void addActionItems() {
        SchoolInfo add = new SchoolInfo();
        // The drawable resource id is stored as a string in the image field, and convert turns it
        // back with Integer.parseInt for the last two cells.
        add.header_img = String.valueOf(R.drawable.myschool_add_icon);
        add.uni_name = "添加更多";
        schools.add(add);

        SchoolInfo more = new SchoolInfo();
        more.header_img = String.valueOf(R.drawable.icon_delete_attention);
        more.uni_name = "编辑";
        schools.add(more);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                Intent i = new Intent(activity, SearchSchool.class);
                startActivityWithAnim(i, false);
                break;
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        loadSchools();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Second-to-last cell: in edit mode it shows "完成" and tapping it leaves edit mode;
        // otherwise it opens school search. With 3 schools this is position 3.
        if (position == schools.size() - 2) {
            if (editMode) {
                editMode = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Intent i = new Intent(activity, SearchSchool.class);
                startActivityWithAnim(i, false);
            }
        } else if (position == schools.size() - 1) {
            // The last cell turns edit mode on, and the redraw shows the delete icons and the "完成"
            // cell.
            editMode = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Every other position is a real school, so its uni_id is passed to the detail screen.
            Intent i = new Intent(activity, SchoolDetailActivity.class);
            i.putExtra("UNI_ID_FLAG", schools.get(position).uni_id);
            startActivityWithAnim(i, false);
        }
    }

    static class SchoolListAdapter extends BaseListAdapter<SchoolInfo> implements View.OnClickListener {

        /**
         * Sixty dp in pixels, used as both size arguments of the logo URL.
         */
        private final int logoSize = AppUtils.dpToPx(60.0F);

        SchoolListAdapter(List<SchoolInfo> list, int itemLayoutId) {
            super(list, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, SchoolInfo data) {
            NetImageView2 riSlogo = (NetImageView2) holder.getView(R.id.riSlogo);
            riSlogo.setType(NetImageView2.ShapeType.CIRCLE);
            View ivDeleteSchool = holder.getView(R.id.ivDeleteSchool);
            // Last cell ("编辑"): its content is hidden in edit mode because the cell before it has
            // become "完成".
            if (position == items.size() - 1) {
                ivDeleteSchool.setVisibility(View.GONE);
                if (editMode) {
                    holder.setVisible(R.id.ll_content_layout, false);
                } else {
                    holder.setVisible(R.id.ll_content_layout, true);
                    // parseInt only works here because addActionItems stored a resource id string
                    // for this cell.
                    riSlogo.setDefaultImageResId(Integer.parseInt(data.header_img));
                    riSlogo.setImageUrl(null);
                    holder.setText2(R.id.uni_name, data.uni_name);
                }
            } else if (position == items.size() - 2) {
                ivDeleteSchool.setVisibility(View.GONE);
                if (editMode) {
                    holder.setVisible(R.id.ll_content_layout, true);
                    riSlogo.setDefaultImageResId(R.drawable.icon_delete_attention);
                    riSlogo.setImageUrl(null);
                    holder.setText2(R.id.uni_name, "完成");
                } else {
                    holder.setVisible(R.id.ll_content_layout, true);
                    riSlogo.setDefaultImageResId(Integer.parseInt(data.header_img));
                    riSlogo.setImageUrl(null);
                    holder.setText2(R.id.uni_name, data.uni_name);
                }
            } else {
                holder.setVisible(R.id.ll_content_layout, true);
                // School cells get a default header image first, then the logo URL built from the
                // school id.
                riSlogo.setDefaultImageResId(R.drawable.school_default_header);
                String logoUrl = String.format(UrlConstants.schoolLogoUrl, data.uni_id, logoSize, logoSize);
                riSlogo.setImageUrl(logoUrl);
                if (editMode) {
                    ivDeleteSchool.setVisibility(View.VISIBLE);
                    // The tag tells onClick which school's delete icon was tapped.
                    ivDeleteSchool.setTag(data);
                    ivDeleteSchool.setOnClickListener(this);
                } else {
                    ivDeleteSchool.setVisibility(View.GONE);
                }
                holder.setText2(R.id.uni_name, data.uni_name);
            }
        }

        @Override
        public void onClick(View v) {
            SchoolInfo school = (SchoolInfo) v.getTag();
            // Offline taps do nothing. When online the school is removed locally and the grid
            // redrawn first, then unfollow is sent with no callback, so the local change doesn't
            // wait for the server. The two action cells stay last because only a school is
            // removed.
            if (AppUtils.isNetworkConnected()) {
                items.remove(school);
                notifyDataSetChanged();
                AppUtils.changeSchoolStatus(school.uni_id, false, null);
            }
        }
    }
}
