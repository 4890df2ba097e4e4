/*
 * Shows a paged list of activity banners from the server, 30 per request, with pull-to-refresh and
 * load-more, and reads a stored response when the device is offline. Each refresh or load-more
 * goes through createContentParams, which moves offset, requests the page and passes the JSON to
 * handleResponse. handleResponse fills the activities list, which the adapter reads directly. The
 * offset and noMoreData fields carry paging state between refresh and load-more calls. Tapping a
 * row sends its redirect_type through handleRedirect, which opens another screen, posts a home-tab
 * event, or shows a dialog when the user is logged out.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.interfaceModel.BrilliantActivitiesResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//精彩活动
public class BrilliantActivitiesActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private ListView listView;
    private SwipeToLoadLayout swipeLoadLayout;
    private UserInfoModelNew userInfo;
    /**
     * Offset of the page most recently requested: 0 after a refresh and 30 higher for each
     * load-more. It is rolled back when a load-more cannot be served or a request fails.
     */
    private int offset;

    /**
     * The adapter holds this same list instance, so items added here appear after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    private List<BrilliantActivitiesResponseModel.BrilliantActivitiesListModel> activities;
    private BrilliantActivitiesAdapter adapter;
    /**
     * Set when a response comes back with no items, so onLoadMore just ends its spinner; only a
     * refresh that returns items clears it.
     */
    private boolean noMoreData;
    private LoadingDialog loadingDialog;

    @Override
    protected void initData() {
        // createContentParams reads userInfo.user_id for every request, so this must be set before
        // the first request in initView.
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.page_find_person;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("精彩活动");
        actionBars.setLeftBack(this);

        swipeLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.swipe_target);
        listView.setDivider(new ColorDrawable(CommonUtils.getColor2(R.color.div_e2e1e6)));
        listView.setDividerHeight(AppUtils.dpToPx(10.0F));
        listView.setSelector(new ColorDrawable(CommonUtils.getColor2(R.color.app_common_background_color)));
        swipeLoadLayout.setOnLoadMoreListener(this);
        swipeLoadLayout.setOnRefreshListener(this);

        setLoading(true);
        // The list must exist before the first load, because the offline path calls handleResponse
        // immediately rather than in a callback.
        activities = new ArrayList<>();
        createContentParams(true);
    }

    private void createContentParams(final boolean refresh) {
        // Example: with offset 30, a load-more moves it to 60; if the device is offline or the
        // request fails, it goes back to 30, so the next attempt asks for the same page again.
        final int previousOffset = offset;
        offset = refresh ? 0 : offset + 30;
        // The formatted URL holds the offset, the page size 30, the user id and a token. It is
        // also the cache key, so a cache hit needs the same offset and token.
        final String url = String.format(UrlConstants.findActivityListUrl, offset, 30, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        // When offline, this method stops both indicators and parses the cached copy for this
        // exact URL as if it were a network reply.
        if (!AppUtils.isNetworkConnected()) {
            setLoading(false);
            CommonUtils.stopSwipeLoading(swipeLoadLayout);
            loadFromCache(url, refresh);
            if (!refresh)
                offset = previousOffset;
            return;
        }
        RequestManager.getInstance().get(url, new ResponseCallback2() {

            @Override
            public void onSuccess(String response) {
                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLoadLayout);
                handleResponse(response, refresh);
                // Only refresh responses are stored, so the offline cache covers the first page;
                // load-more URLs with a larger offset are never saved.
                if (refresh)
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                setLoading(false);
                // On failure the list is left unchanged and only the offset is restored, so the
                // next refresh or load-more retries from the same position.
                offset = previousOffset;
                CommonUtils.stopSwipeLoading(swipeLoadLayout);
            }
        }).setTag(this);
    }

    private void loadFromCache(String url, boolean refresh) {
        // A cached string is handled by the same parsing and error rules as a live response.
        String info = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        handleResponse(info, refresh);
    }

    private void handleResponse(String info, boolean refresh) {
        // There are three outcomes: an unparseable body shows a JSON error toast, any errcode
        // other than "0" shows the server's errmsg, and only otherwise are items used.
        final BrilliantActivitiesResponseModel responseModel = RequestManager.getInstance().fromJson(info, BrilliantActivitiesResponseModel.class);
        if (responseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(responseModel.errcode)) {
            CommonUtils.showShortToast(responseModel.errmsg);
        } else {
            // A missing or empty list marks the end of data but does not clear old items, so a
            // refresh that returns nothing leaves the previous rows on screen.
            if (responseModel.res != null && !AppUtils.isEmpty(responseModel.res.activity_list)) {
                if (refresh) {
                    noMoreData = false;
                    activities.clear();
                }
                activities.addAll(responseModel.res.activity_list);
                // The adapter and the item click listener are attached only when the first
                // non-empty result arrives, so an empty screen has no click handling.
                if (adapter == null) {
                    adapter = new BrilliantActivitiesAdapter(this, activities);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else
                    adapter.notifyDataSetChanged();
            } else
                noMoreData = true;
        }
    }

    @Override
    public void onLoadMore() {
        // Once noMoreData is set, this only ends the load-more animation and sends no request.
        if (noMoreData)
            swipeLoadLayout.setLoadingMore(false);
        else
            createContentParams(false);
    }

    @Override
    public void onRefresh() {
        createContentParams(true);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into activities because the adapter reads the same list with
        // no headers.
        BrilliantActivitiesResponseModel.BrilliantActivitiesListModel model = activities.get(position);
        // A non-empty url is required even for type "8", although that type passes redirect_value
        // instead of url.
        if (model != null && !TextUtils.isEmpty(model.url)) {
            if ("8".equals(model.redirect_type)) {
                handleRedirect(model.redirect_type, model.redirect_value);
            } else {
                handleRedirect(model.redirect_type, model.url);
            }
        }
    }

    private void handleRedirect(String redirectType, String value) {
        // Any type not matched below does nothing. Types "1", "2", "3" and "7" need a logged-in
        // user and otherwise show the loading dialog.
        switch (redirectType) {
            // Opens the value in the in-app browser with share option type 0.
            case "0": {
                if (!TextUtils.isEmpty(value))
                    startActivity(new Intent(this, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO", value)
                            .putExtra("SHARE_OPT_TYPE", 0));
                break;
            }
            case "1": {
                if (AppUtils.isUserLoggedIn()) {
                    startActivity(new Intent(this, UserBindPhoneActivity.class));
                } else {
                    getLoadingDialog().showDialog();
                }
                break;
            }
            case "2": {
                if (AppUtils.isUserLoggedIn()) {
                    startActivity(new Intent(this, UserBrushFaceActivity.class));
                } else {
                    getLoadingDialog().showDialog();
                }
                break;
            }
            case "3": {
                // The analytics event is recorded before the login check, so it also counts taps
                // by logged-out users.
                MobclickAgent.onEvent(getApplicationContext(), "edit_info");
                if (AppUtils.isUserLoggedIn()) {
                    startActivity(new Intent(this, UserCompletePersonalInfoActivity.class)
                            .putExtra("from_type", 1)
                            .putExtra("user_id", userInfo.user_id)
                            .putExtra("type", userInfo.type));
                } else {
                    getLoadingDialog().showDialog();
                }
                break;
            }
            case "4": {
                startActivity(new Intent(this, IndexSchoolRankActivity.class));
                break;
            }
            case "5": {
                // Asks the home screen to switch to tab 1 through EventBus; this screen itself
                // stays open.
                onChangeHomaTabEvent event = new onChangeHomaTabEvent();
                event.tabIndex = 1;
                de.greenrobot.event.EventBus.getDefault().post(event);
                break;
            }
            case "6": {
                startActivity(new Intent(this, MajorQueryActivity.class));
                break;
            }
            case "7": {
                if (AppUtils.isUserLoggedIn()) {
                    startActivity(new Intent(this, BrushGameCameraActivity.class));
                } else {
                    getLoadingDialog().showDialog();
                }
                break;
            }
            case "8": {
                // The value is used as the post id, with an empty title and "zero" for both reply
                // ids.
                if (!TextUtils.isEmpty(value)) {
                    MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
                    startActivity(new Intent(this, CommunityPostDetailActivity.class)
                            .putExtra("post_id", value).putExtra("post_title", "")
                            .putExtra("intentReplyId", "zero").putExtra("intentReplyReplyId", "zero"));
                }
                break;
            }
        }
    }

    /**
     * Creates one dialog on first use and reuses it for later taps on login-gated items.
     */
    private LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * Each row is a single NetImageView, full width and 150dp tall, with its image cropped to
     * fill. The image URL is cdnBaseUrl followed by the item's img path.
     */
    static class BrilliantActivitiesAdapter extends BaseAdapter {

        private final List<BrilliantActivitiesResponseModel.BrilliantActivitiesListModel> activities;
        private Context context;

        public BrilliantActivitiesAdapter(Context context, List<BrilliantActivitiesResponseModel.BrilliantActivitiesListModel> activities) {
            this.context = context;
            this.activities = activities;
        }

        @Override
        public int getCount() {
            return activities.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the model; code that needs the item reads the
            // activities list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new NetImageView(context);
                // Layout parameters are set only when a new view is created; recycled views keep
                // the size and scale type they already have.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppUtils.dpToPx(150.0F)));
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ((NetImageView) convertView).setDefaultImageResId(R.drawable.empty_photo);
            // The default image id and the URL are set again on every bind, so a recycled view is
            // rebound to this row's image.
            final BrilliantActivitiesResponseModel.BrilliantActivitiesListModel model = activities.get(position);
            String url = UrlConstants.cdnBaseUrl + model.img;
            ((NetImageView) convertView).setImageUrl(url);
            return convertView;
        }
    }

}
