/*
 * Builds a page listing other users under a header that shows the current user's constellation and
 * city, with paging, pull-to-refresh and a shuffle button. createView creates the list, the
 * adapter and the persons list and registers with EventBus, and unregister removes that
 * registration. requestPersons builds a URL that carries a shuffle flag and an offset, then either
 * reads the interface cache or fetches from the network, and parsePersons appends the users to
 * persons, which UserAttentionAdapter displays. The shuffleMode, offset, firstLoad and noMoreData
 * fields carry state between calls. The hosting context must be a CommunityHotTopicActivity for
 * its loading indicator and dialog.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.FindPersonActivity;
import com.jalsaza.universitypie.adapter.UserAttentionAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.interfaceModel.FindedPersons;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FindPersonPage extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout refreshLayout;
    private ListView listView;
    private ArrayList<UserInfoModelNew> persons;
    private UserAttentionAdapter adapter;
    /**
     * Set only by the change-all button and cleared by every other request path; it sets the URL's
     * shuffle flag and decides whether the blocking dialog is used.
     */
    private boolean shuffleMode;
    /**
     * Advanced before each request is sent and put back only on a network error.
     */
    private int offset;
    private boolean noMoreData;
    private Animation refreshAnimation;
    private boolean firstLoad = true;
    private ViewPager viewPager;
    private UserInfoModelNew user;

    public FindPersonPage(Context context, ViewPager viewPager) {
        super(context);
        this.viewPager = viewPager;
        user = AppPrefs.getUserInfo();
    }

    @Override
    public void createView() {
        view = View.inflate(context, R.layout.page_find_person, null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        persons = new ArrayList<>();
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        refreshLayout.setBackgroundColor(0xFFFFFFFF);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        listView.addHeaderView(createHeaderView());
        adapter = new UserAttentionAdapter(persons, R.layout.item_matched_peoples);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.rotateanimation);
    }

    /**
     * Receives attention changes from EventBus. attentionPosition is used directly as an index
     * into persons, the same index that onItemClick sends as its attentionPosition extra, and the
     * list is redrawn only when is_focus actually changes.
     */
    public void onEvent(onAttentionStateEvent attentionEvent) {
        if (attentionEvent != null && persons != null && adapter != null) {
            String state = String.valueOf(attentionEvent.attentionIsFocus);
            if (!persons.get(attentionEvent.attentionPosition).is_focus.equals(state)) {
                persons.get(attentionEvent.attentionPosition).is_focus = state;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private View createHeaderView() {
        // The header is filled from the user read at construction, so it is not updated if the
        // stored user info changes later.
        View header = View.inflate(context, R.layout.item_findperson_head, null);
        ((ImageView) header.findViewById(R.id.iv_constellation)).setImageResource(CommonUtils.getConstellationIconRes(user.xingzuo_id));
        ((TextView) header.findViewById(R.id.tv_my_constellation)).setText(CommonUtils.getConstellation(user.xingzuo_id));
        TextView constellationDesc = (TextView) header.findViewById(R.id.tv_my_constellation_desc);
        TextView cityDesc = (TextView) header.findViewById(R.id.tv_my_city_desc);
        ((TextView) header.findViewById(R.id.tv_my_city)).setText(user.getDefaultProvName());
        cityDesc.setText(CommonUtils.getAreaDescription(user.getDefaultProvName()));
        constellationDesc.setText(CommonUtils.getConstellationDescription(user.xingzuo_id));
        header.findViewById(R.id.rl_right_signs).setOnClickListener(this);
        header.findViewById(R.id.rl_left_area).setOnClickListener(this);
        header.findViewById(R.id.tv_changeAll).setOnClickListener(this);
        return header;
    }

    @Override
    public void loadData() {
        // Fetches only when this page is the pager's item at index 0, and always as the normal
        // list, not a shuffled one.
        if (viewPager.getCurrentItem() == 0) {
            shuffleMode = false;
            requestPersons(true);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRefresh() {
        shuffleMode = false;
        requestPersons(true);
    }

    private void requestPersons(final boolean refresh) {
        // Kept so that onError can restore the offset.
        final int lastOffset = offset;
        // Example: after a refresh offset is 0; a load-more sets it to 30 before sending, and a
        // failure returns it to 0.
        offset = refresh ? 0 : offset + 30;
        if (firstLoad) {
            ((CommunityHotTopicActivity) context).setLoading(true);
        } else if (shuffleMode && !refreshLayout.isRefreshing() && !refreshLayout.isLoadingMore()) {
            ((CommunityHotTopicActivity) context).getLoadingDialog().showWithTimeout(10 * 60 * 1000);
        }
        // The first argument is the shuffle flag, 1 when shuffling and 0 otherwise; 30 is the page
        // size.
        final String url = String.format(UrlConstants.findUserIndexUrl,
                shuffleMode ? 1 : 0, offset, 30, user.user_id,
                AppUtils.getUserToken(user.user_id));
        EventLogger.logEvent(getClass().getSimpleName(), url);
        // Offline, or a refresh that neither the user nor the shuffle button asked for: show the cached response
        if (!AppUtils.isNetworkConnected() || (refresh && !firstLoad && !refreshLayout.isRefreshing() && !shuffleMode)) {
            finishLoading();
            handleCache(refresh, url);
        } else {
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    // firstLoad is cleared only by a network success, so until then every refresh
                    // goes to the network when online.
                    firstLoad = false;
                    finishLoading();
                    if (refresh) {
                        // Only refresh responses are stored, keyed by the full URL, which includes
                        // the shuffle flag and the offset.
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    }
                    parsePersons(response, refresh);
                }

                @Override
                public void onError(VolleyError error) {
                    // Restores the offset from before the request, so the next load-more follows
                    // the rows still shown.
                    offset = lastOffset;
                    super.onError(error);
                    finishLoading();
                }
            }).setTag(this);
        }
    }

    /**
     * A missing or empty cache entry leaves the list unchanged.
     */
    private void handleCache(boolean refresh, String url) {
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cache)) {
            parsePersons(cache, refresh);
        }
    }

    private void finishLoading() {
        // The dialog is dismissed only for shuffle requests, the only path that shows it here.
        if (shuffleMode && ((CommunityHotTopicActivity) context).getLoadingDialog().isShowing()) {
            ((CommunityHotTopicActivity) context).getLoadingDialog().dismiss();
        }
        ((CommunityHotTopicActivity) context).setLoading(false);
        CommonUtils.stopSwipeLoading(refreshLayout);
    }

    private void parsePersons(String response, boolean refresh) {
        FindedPersons personsList = RequestManager.getInstance().fromJson(response, FindedPersons.class);
        if (personsList == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(personsList.errcode)) {
            CommonUtils.showShortToast(personsList.errmsg);
        } else if (AppUtils.isEmpty(personsList.res)) {
            noMoreData = true;
            CommonUtils.showShortToast("暂无数据");
        } else {
            // Only a non-empty refresh clears the end-of-data flag and replaces the rows.
            if (refresh) {
                noMoreData = false;
                persons.clear();
            }
            persons.addAll(personsList.res);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {
            refreshLayout.setLoadingMore(false);
        } else {
            // Load-more always asks for the normal list, even right after a shuffle.
            shuffleMode = false;
            requestPersons(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header
        if (position >= 1) {
            UserInfoModelNew uimn = persons.get(position - 1);
            Intent intentToUser = new Intent(context, CommunityUserCenterActivity.class);
            intentToUser.putExtra("user_id", uimn.user_id);
            intentToUser.putExtra("user_pic", uimn.avatar);
            // Sends this user's index in persons, which onEvent later uses to update is_focus.
            intentToUser.putExtra("attentionPosition", persons.indexOf(uimn));
            context.startActivity(intentToUser);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_right_signs:
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "find_user_star");
                // FindPersonActivity receives type 9998 from this entry and 9999 from the area
                // entry below.
                context.startActivity(new Intent(context, FindPersonActivity.class).putExtra("type", 9998));
                break;
            case R.id.rl_left_area:
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "find_user_city");
                context.startActivity(new Intent(context, FindPersonActivity.class).putExtra("type", 9999));
                break;
            case R.id.tv_changeAll:
                shuffleMode = true;
                // Resetting first lets the rotation start over from the beginning on repeated
                // taps.
                refreshAnimation.reset();
                v.startAnimation(refreshAnimation);
                MobclickAgent.onEvent(context.getApplicationContext(),
                        "find_user_refresh");
                // With shuffleMode set, this refresh skips the cache and always goes to the
                // network when online.
                requestPersons(true);
                break;
        }
    }
}
