/*
 * Lists schools either for a tag or for a city, chosen by an int intent extra, with
 * pull-to-refresh and load-more. initData reads the id and name for the chosen mode, and initView
 * titles the bar and starts the first load. loadSchools requests a page at an offset equal to the
 * number of schools already shown. The parsed response is kept in a field that showSchools reads
 * to replace or extend the shared schools list and to set noMoreData. Tapping a row opens
 * SchoolDetailActivity for that school.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.SchoolRankListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 按标签或城市查看的学校列表
 */
public class SchoolListBySchoolTagActivity extends BaseLoadActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener,
        OnLoadMoreListener {

    /**
     * 学校标签ID唯一标识
     */
    private String tagIdExtra = "SCHOOL_TAG_ID";
    /**
     * 学校标签ID
     */
    private String tagId = "";
    /**
     * 学校标签名字唯一标识
     */
    private String tagNameExtra = "SCHOOL_TAG_NAME";
    /**
     * 学校标签名字
     */
    private String tagName = "";
    /**
     * 学校城市ID唯一标识
     */
    private String cityIdExtra = "SCHOOL_CITY_ID";
    /**
     * 学校城市ID
     */
    private String cityId = "";

    /**
     * 学校城市名字唯一标识
     */
    private String cityNameExtra = "SCHOOL_CITY_NAME";
    /**
     * 学校城市名字
     */
    private String cityName = "";

    /**
     * 区分按标签还是按城市查询
     */
    private int searchType;

    /**
     * 学校list
     */
    private List<SchoolInfo> schools;
    /**
     * 学校listAdapter
     */
    private SchoolInfoAdapter adapter;

    /**
     * swipeLayout
     */
    private SwipeToLoadLayout refreshLayout;

    // 学校列表
    private ListView listView;
    /**
     * 空荡荡
     */
    private View emptyView;
    /**
     * 网络请求结果
     */
    private SchoolRankListResponseModel response;
    /**
     * 是否没有更多数据；是否需要显示加载框
     */
    private boolean noMoreData, loadingPending = true;

    @Override
    protected void initData() {
        setImmersive(true);
        // Mode 1 reads the city extras; any other value reads the tag extras.
        searchType = getIntent().getIntExtra(
                "SCHOOL_CITY_SEARCH_TYPE", 0);
        if (searchType == 1) {
            cityId = getIntent().getStringExtra(cityIdExtra);
            cityName = getIntent().getStringExtra(cityNameExtra);
        } else {
            tagId = getIntent().getStringExtra(tagIdExtra);
            tagName = getIntent().getStringExtra(tagNameExtra);
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoollist_bycity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Only mode 0 uses the tag name as title; every other mode shows the city name.
        if (searchType == 0) {
            actionBars.setTitle(tagName);
        } else
            actionBars.setTitle(cityName);
        actionBars.setLeftBackImage(this);

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.src_data);
        emptyView = findViewById(R.id.llEmpty);
        schools = new ArrayList<>();
        loadSchools(true);
    }

    /**
     * 加载学校列表，refresh 为 true 时从头加载
     */
    protected void loadSchools(final boolean refresh) {
        // Offset-based paging: a load-more asks for entries after the ones already held, e.g. with
        // 20 schools the next request uses offset 20, while a refresh always restarts at 0.
        int offset = schools.size();
        if (refresh) {
            offset = 0;
        }
        // The blocking loading indicator appears only for the first request; later requests rely
        // on the swipe layout's own indicators.
        if (loadingPending) {
            setLoading(true);
            loadingPending = false;
        }
        // 求地区的学校
        String url = searchType == 0 ? String.format(
                UrlConstants.tagSchoolUrl, tagId, offset) : String.format(
                UrlConstants.areaSchoolUrl, cityId, offset);

        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String json) {
                // Both callbacks stop the full-screen loader and the swipe refresh or load-more
                // animation, so neither keeps spinning after a request ends.
                setLoading(false);
                CommonUtils.stopSwipeLoading(refreshLayout);
                // Kept in a field because showSchools reads response instead of taking it as a
                // parameter.
                response = RequestManager.getInstance().fromJson(json,
                        SchoolRankListResponseModel.class);
                if (response == null || response.res == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                    return;
                } else if (!"0".equals(response.errcode)) {
                    CommonUtils.showShortToast(response.errmsg);
                } else {
                        showSchools(refresh);
                }
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                CommonUtils.stopSwipeLoading(refreshLayout);
            }
        }).setTag(this);
    }

    /**
     * 显示返回的学校列表
     */
    private void showSchools(boolean refresh) {
        // An empty page marks the end of data; the empty view is shown only when nothing has been
        // loaded at all, so earlier results stay visible.
        if (AppUtils.isEmpty(response.res.school_list)) {
            noMoreData = true;
            if (schools.size() < 1) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (refresh) {
                schools.clear();
            }
            // The adapter was built on this same list, so adding to schools and calling
            // notifyDataSetChanged is enough to update the rows.
            schools.addAll(response.res.school_list);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new SchoolInfoAdapter(schools,
                        R.layout.view_schoolinfo_bycitylist_item);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else
                adapter.notifyDataSetChanged();
            // A successful refresh turns paging back on.
            if (refresh) {
                noMoreData = false;
            }
            // total is parsed with Integer.parseInt, so it has to be a decimal integer string.
            // Example: total "45", 30 held, a load-more adds 15, and 45 >= 45 sets noMoreData, so
            // later load-more gestures only stop the spinner.
            if (!refresh
                    && schools.size() >= Integer
                    .parseInt(response.res.total)) {
                noMoreData = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        loadSchools(true);
    }

    @Override
    public void onLoadMore() {
        // With no more data the load-more gesture is ended at once, without a request.
        if (noMoreData)
            refreshLayout.setLoadingMore(false);
        else
            loadSchools(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MobclickAgent.onEvent(getApplicationContext(), "college_detail");
        // position indexes schools directly because the list view shows the same list the adapter
        // holds.
        startActivity(new Intent(this, SchoolDetailActivity.class).putExtra(
                "UNI_ID_FLAG", schools.get(position).uni_id));
    }

    /**
     * adapter
     */
    static class SchoolInfoAdapter extends BaseListAdapter<SchoolInfo> {

        /**
         * 60 dp converted to pixels once per adapter and passed twice into the logo URL format.
         */
        private final int avatarSize = AppUtils.dpToPx(60.0F);

        public SchoolInfoAdapter(List<SchoolInfo> data, int layoutRes) {
            super(data, layoutRes);
        }

        @Override
        public void convert(ViewHolder helper, int position, SchoolInfo item) {
            NetImageView2 ivAvatar = (NetImageView2) helper.getView(R.id.riSlogo);
            ivAvatar.setType(NetImageView2.ShapeType.CIRCLE);
            // Shape and placeholder are set on every bind before the logo URL is applied.
            ivAvatar.setDefaultImageResId(R.drawable.school_default_header);
            ivAvatar.setImageUrl(String.format(UrlConstants.schoolLogoUrl,
                    item.uni_id, avatarSize, avatarSize));
            helper.setText2(R.id.tvUni_name, item.uni_name);
            helper.setText2(R.id.tvUni_intro, item.uni_intro);
        }
    }

}
