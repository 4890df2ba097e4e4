/*
 * Shows a grid of users for the member id passed as "mId", 30 per page, with "optType" choosing
 * the endpoint: 0 uses postGoodListUrl and 1 uses userGoodUrl. initData reads these extras and the
 * signed-in user before initView starts the first load. Swipe refresh and load-more call
 * loadUsers, which posts the request with the user's uid and token, or reads the cached response
 * for the same URL when offline. parseUsers appends into userList, which the grid adapter shares,
 * and tapping a cell opens that user's page.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.UserGoodListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewGenderAndXingzuo;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserGoodListActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private String memberId;
    /**
     * Read from "optType". Only 0 and 1 build a URL in loadUsers.
     */
    private int type;
    private GridView gridView;
    private List<UserInfoModelNew> userList;
    private UserInfoModelNew currentUser;
    /**
     * Rebuilt by each loadUsers call. The success callback reads this field when the response
     * arrives, not a copy taken when the request was made.
     */
    private String requestUrl;
    private UserGridAdapter adapter;
    private int offset;
    /**
     * Set by an empty page and cleared only by a non-empty refresh. While set, load-more just
     * stops the spinner.
     */
    private boolean noMore;
    /**
     * Stays true until the first successful response, so the blocking dialog shows on every
     * network load until then. Later loads rely on the swipe spinner.
     */
    private boolean firstLoad = true;
    private SwipeToLoadLayout swipeLayout;

    @Override
    protected void initData() {
        setImmersive(true);
        currentUser = AppPrefs.getUserInfo();
        memberId = getIntent().getStringExtra("mId");
        type = getIntent().getIntExtra("optType", 0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        gridView = (GridView) findViewById(R.id.swipe_target);
        actionBars.setTitle("点赞列表");
        actionBars.setLeftBack(this);
        // userList has to exist before loadUsers runs, because parseUsers adds to it and later
        // hands it to the adapter.
        userList = new ArrayList<>();
        loadUsers(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_zans;
    }

    @Override
    public void onRefresh() {
        loadUsers(true);
    }

    @Override
    public void onLoadMore() {
        if (noMore)
            swipeLayout.setLoadingMore(false);
        else
            loadUsers(false);
    }

    /**
     * Builds the request and loads a page, 30 items at a time, with the same offset stepping as
     * load-more.
     */
    protected void loadUsers(final boolean isRefresh) {
        // 加载数据
        final HashMap<String, String> params = new HashMap<String, String>();
        // Without a signed-in user id, the request is posted with an empty parameter map.
        if (!TextUtils.isEmpty(currentUser.user_id)) {
            params.put("uid", currentUser.user_id);
            params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
        }

        // Example: a refresh requests offset 0, and two load-mores then request 30 and 60.
        offset = isRefresh ? 0 : offset + 30;
        if (type == 0) {
            requestUrl = String.format(UrlConstants.postGoodListUrl,
                    memberId, offset, 30);
        }
        else if (type == 1) {
            requestUrl = String.format(UrlConstants.userGoodUrl,
                    memberId, offset, 30);
        }

        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(requestUrl, isRefresh);
            CommonUtils.stopSwipeLoading(swipeLayout);
        }
        else {
            if (firstLoad)
                setLoading(true);
            RequestManager.getInstance().post(requestUrl, params, new
                    ResponseCallback2() {
                @Override
                public void onSuccess(String data) {
                    firstLoad = false;
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    parseUsers(data, isRefresh);
                    if (isRefresh)
                        AppDatabaseHelper.getInstance().saveInterfaceCache(requestUrl, data);
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // After a load-more moved offset from 30 to 60, an error returns it to 30 so
                    // the retry asks for 60 again. A failed refresh stays at 0.
                    if (!isRefresh)
                        offset -= 30;
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                }
            }).setTag(this);
        }
    }

    /**
     * Unlike the network path, this method does not stop the swipe layout; loadUsers does that
     * right after it returns.
     */
    private void loadFromCache(String url, boolean isRefresh) {
        String jsonCacheStr = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (jsonCacheStr != null) {
            parseUsers(jsonCacheStr, isRefresh);
        }
        else if (!isRefresh) {
            offset -= 30;
        }
    }

    private void parseUsers(String data, boolean isRefresh) {
        // 解析点赞用户数据
        UserGoodListResponseModel responseModel = RequestManager.getInstance().fromJson(data, UserGoodListResponseModel.class);
        if (responseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        }
        else {
            // Only errcode "0" counts as success. Any other code shows errmsg and leaves the list
            // and noMore unchanged.
            if (!"0".equals(responseModel.errcode)) {
                CommonUtils.showShortToast(responseModel.errmsg);
            }
            else {
                // An empty page sets noMore and changes nothing else, so an empty refresh keeps
                // the rows already shown.
                if (AppUtils.isEmpty(responseModel.res))
                    noMore = true;
                else {
                    if (isRefresh) {
                        userList.clear();
                        noMore = false;
                    }
                    userList.addAll(responseModel.res);

                    // The adapter and the item click listener are attached on the first non-empty
                    // page. Until then the grid has no adapter and taps do nothing.
                    if (adapter == null) {
                        adapter = new UserGridAdapter(userList, R.layout.adapter_good_girdview_item);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(this);
                    }
                    else
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes userList directly, since the adapter was built over this same list.
        UserInfoModelNew item = userList.get(position);
        if (item == null || TextUtils.isEmpty(item.user_id))
            return;
        if ("2".equals(item.role)) {
            Intent intent = new Intent(this,
                    TeacherCenterActivity2.class);
            intent.putExtra("user_id", item.user_id);
            startActivity(intent);
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "homepage");
            Intent intent = new Intent(this,
                    CommunityUserCenterActivity.class);
            intent.putExtra("user_id", item.user_id);
            intent.putExtra("user_pic", item.avatar);
            startActivity(intent);
        }
    }

    /**
     * Every click this listener receives goes back. In this file it is only passed to setLeftBack.
     */
    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    /**
     * Binds one user per cell: a circular avatar with a default image, the nickname, the role icon
     * with black passed as the color, and the gender and xingzuo_id view.
     */
    private class UserGridAdapter extends BaseListAdapter<UserInfoModelNew>
    {

        UserGridAdapter(List<UserInfoModelNew> datas, int layoutId) {
            super(datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, final UserInfoModelNew model) {
            NetImageView2 headerView = (NetImageView2) holder.getView(R.id.headerImage);
            ImageView levelView = (ImageView) holder.getView(R.id.iv_user_level);
            TextView nameView = (TextView) holder.getView(R.id.userName);
            headerView.setType(NetImageView2.ShapeType.CIRCLE);
            headerView.setDefaultImageResId(R.drawable.topic_default_header_icon);
            headerView.setImageUrl(model.avatar);
            nameView.setText(model.nickname);
            CommonUtils.applyUserRoleIcon(levelView, nameView, model, Color.BLACK);
            ViewGenderAndXingzuo genderAndXingzuoView = (ViewGenderAndXingzuo) holder.getView(R.id.mViewGenderAndXingzuo);
            genderAndXingzuoView.setData(model.gender, model.xingzuo_id);
        }
    }
}
