/*
 * Shows the user's followed majors in a ListView whose first row is always a local "+新增专业" action
 * item, with the fetched majors after it. Each time the fragment becomes visible, loadMajors runs.
 * When online it posts to the my-major path and caches any non-empty reply in the database under
 * that URL; when offline it parses the cached reply instead. parseMajors rebuilds the same majors
 * list the adapter holds, so notifyDataSetChanged is enough to refresh. The nested adapter opens
 * the add-major or major-detail screen on a row tap, unfollows a major from its delete button, and
 * keeps at most one row swiped open.
 */
package com.jalsaza.universitypie.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.MajorQueryInfoActivity;
import com.jalsaza.universitypie.activity.SearchSchool;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.MyInterface.ChangeMajorStat;
import com.jalsaza.universitypie.model.interfaceModel.UserCenterMyMajorResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.SwipeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MajorListFragment extends BaseFragment implements View.OnClickListener {
    private UserInfoModelNew userInfo;
    private boolean firstLoad = true;
    /**
     * This list is held by the adapter too, and index 0 is always the action item; it must stay
     * the same instance for the adapter to see changes.
     */
    private ArrayList<UserCenterMyMajorResponseModel.MyMajorModel> majors;
    private ListView majorListView;
    private MajorListAdapter adapter;

    public MajorListFragment() {

    }

    @Override
    public View createContentView() {
        // The list view is built in code rather than inflated, with dividers and fading edges
        // turned off.
        majorListView = new ListView(activity);
        majorListView.setDivider(null);
        majorListView.setFadingEdgeLength(0);
        initMajors();
        // The adapter is built once, over the majors list that initMajors has just filled with
        // only the action item.
        adapter = new MajorListAdapter(activity, majors, R.layout.adapter_my_major_left);
        majorListView.setAdapter(adapter);
        return majorListView;
    }

    /**
     * The existing list is cleared rather than replaced so the adapter's reference stays valid;
     * afterwards it holds one item, the action entry.
     */
    private void initMajors() {
        if (majors == null) {
            majors = new ArrayList<>();
        } else {
            majors.clear();
        }
        // Only major_name is set on the action item, since the adapter treats it by its position,
        // not by its fields.
        UserCenterMyMajorResponseModel.MyMajorModel actionItem = new UserCenterMyMajorResponseModel.MyMajorModel();
        actionItem.major_name = "+新增专业";
        majors.add(actionItem);
    }

    @Override
    public void initView() {
        userInfo = AppPrefs.getUserInfo();
    }

    /**
     * 获取专业列表
     */
    protected void loadMajors() {
        final String url = UrlConstants.focusMyFocusMajorPath;
        if (!AppUtils.isNetworkConnected()) {
            // When offline, the reply last cached under the same URL is parsed; with no cache
            // nothing happens and the current rows stay.
            String cacheResult = AppDatabaseHelper.getInstance().getInterfaceCache(url);
            if (!TextUtils.isEmpty(cacheResult)) {
                parseMajors(cacheResult);
            }
        } else {
            if (firstLoad)
                firstLoad = false;
            RequestManager.getInstance().post(url, null, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only non-empty replies are cached, so an empty reply never overwrites the
                    // last good cache entry.
                    if (!TextUtils.isEmpty(result)) {
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, result);
                    }
                    parseMajors(result);
                }

                @Override
                public void onError(VolleyError error) {
                    showDefaultError();
                }
            }).setTag(this);
        }
    }

    private void parseMajors(String result) {
        UserCenterMyMajorResponseModel json = RequestManager.getInstance().fromJson(result, UserCenterMyMajorResponseModel.class);
        if (json == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(json.errcode)) {
            CommonUtils.showShortToast(json.errmsg);
        } else if (json.res != null && !AppUtils.isEmpty(json.res.major_list)) {
            initMajors();
            majors.addAll(json.res.major_list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view id falls to the default branch, so any click routed here opens school search.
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
        // Loading on each visibility means the list is fetched again when the user comes back from
        // the add or detail screens.
        loadMajors();
    }

    static class MajorListAdapter extends BaseListAdapter<UserCenterMyMajorResponseModel.MyMajorModel> implements View.OnClickListener, SwipeView.SwipeStatusListener {
        /**
         * Rows that are currently swiped open; onSwipeOpened keeps this to at most one.
         */
        private ArrayList<SwipeView> openedViews = new ArrayList<>();

        /**
         * @param items   列表数据
         */

        MajorListAdapter(Context context, List<UserCenterMyMajorResponseModel.MyMajorModel> items, int mLayoutId) {
            super(context, items, mLayoutId);
        }

        @Override
        public void convert(final ViewHolder holder, final int position, final UserCenterMyMajorResponseModel.MyMajorModel model) {
            SwipeView swipeView = (SwipeView) holder.getView(R.id.swipeView);
            final TextView tvLeftTextView = (TextView) holder.getView(R.id.tvLeftTextView);
            // 第一项为“新增专业”入口，不可滑动删除
            if (position == 0) {
                swipeView.setDragable(false);
                tvLeftTextView.setTextColor(CommonUtils.getColor2(R.color.text_green));
            } else {
                swipeView.setDragable(true);
                tvLeftTextView.setTextColor(CommonUtils.getColor2(R.color.color_666666));
            }
            TextView tvDelete = (TextView) holder.getView(R.id.delete);
            // The model is stored as the tag on both the delete button and the content view, and
            // onClick reads it back from whichever was tapped.
            tvDelete.setTag(model);
            tvDelete.setOnClickListener(this);
            View contentView = holder.getView(R.id.content);
            contentView.setTag(model);
            contentView.setOnClickListener(this);
            tvLeftTextView.setText(model.major_name);
            // Listeners are set again on every bind because ListView reuses row views for other
            // items.
            swipeView.setOnSwipeStatusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            final UserCenterMyMajorResponseModel.MyMajorModel model = (UserCenterMyMajorResponseModel.MyMajorModel) v.getTag();
            Intent intent;
            switch (v.getId()) {
                case R.id.content:
                    // The model found at index 0 is the action item, so a tap on it opens the
                    // major query screen instead of a detail page.
                    if (items.indexOf(model) == 0) {
                        intent = new Intent(context, MajorQueryActivity.class);
                        context.startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(context.getApplicationContext(), "major_detail");
                        intent = new Intent(context, MajorQueryInfoActivity.class);
                        intent.putExtra("major_id", model.major_id);
                        context.startActivity(intent);
                    }
                    ((Activity) context).overridePendingTransition(R.anim.activity_come_from_right, R.anim.activity_come_to_left);
                    break;
                // Delete and any other id share this branch and send an unfollow request for the
                // tapped major.
                case R.id.delete:
                default:
                    AppUtils.changeMajorStatus(model.major_id, AppPrefs.getUserInfo().user_id, false, new ChangeMajorStat() {
                        @Override
                        public void changedMajorStatListener(boolean isFollow) {
                            // All open rows are closed and forgotten before the item is removed,
                            // so no reused row view keeps a swiped-open state for another item.
                            if (!isFollow) {
                                for (SwipeView view : openedViews) {
                                    view.close();
                                }
                                openedViews.clear();
                                items.remove(model);
                                notifyDataSetInvalidated();
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void onSwipeOpened(SwipeView v) {
            // Opening one row closes every other open row, then the list keeps only the row just
            // opened.
            for (SwipeView view : openedViews) {
                if (v != view) {
                    view.close();
                }
            }
            openedViews.clear();
            openedViews.add(v);
        }

        @Override
        public void onSwipeClosed(SwipeView v) {
            openedViews.remove(v);
        }

        @Override
        public void onSwipeDragged(SwipeView v) {

        }
    }
}
