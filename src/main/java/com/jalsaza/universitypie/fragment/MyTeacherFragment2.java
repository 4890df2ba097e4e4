/*
 * Lists the teachers linked to the stored user and opens a classroom chat from a tapped row.
 * createContentView reads the stored user and derives a key from its id. loadTeachers builds the
 * request URL from both, renderTeachers parses the reply, and the raw reply is saved in the
 * database cache keyed by that URL. While canHandleEvents is true, each MessageEvent from EventBus
 * refreshes the parent activity's unread badge and the list. Tapping a row clears that flag, and
 * onResume sets it again.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.ClassRoomChatActivity;
import com.jalsaza.universitypie.activity.MyTeacherActivity;
import com.jalsaza.universitypie.adapter.MyTeachersAdapter;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.MessageEvent;
import com.jalsaza.universitypie.model.interfaceModel.MyTeachersModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class MyTeacherFragment2 extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {
    private UserInfoModelNew userInfo;
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private MyTeachersAdapter adapter;
    private View emptyView;
    private ArrayList<MyTeachersModel.MyTeacherModel> teachers;

    /**
     * Key from AppUtils.getUserToken for the current user id; it is sent together with the id in
     * every list request.
     */
    private String userKey;
    // 是否能处理事件
    private boolean canHandleEvents = true;

    @Override
    public View createContentView() {
        EventBus.getDefault().register(this);
        rootView = View.inflate(activity, R.layout.fragment_my_teacher, null);
        // A stored user is required here, because user_id is read without a null check.
        userInfo = AppPrefs.getUserInfo();
        userKey = AppUtils.getUserToken(userInfo.user_id);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        emptyView = rootView.findViewById(R.id.tv_nodata);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        return rootView;
    }

    @Override
    public void initView() {
        // renderTeachers fills this list, so it is created before the first load is started.
        teachers = new ArrayList<MyTeachersModel.MyTeacherModel>();
        loadTeachers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复可处理事件的状态
        canHandleEvents = true;
        // The cast expects MyTeacherActivity as the host. An exception from the badge update or
        // the list refresh is printed rather than thrown.
        try {
            ((MyTeacherActivity) activity).updateUnreadBadge();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. The event
     * is marked handled only after both updates succeed. An exception, such as a null adapter
     * before the first list arrives, skips the marking.
     */
    public void onEventMainThread(MessageEvent event) {
        if (canHandleEvents) {
            try {
                ((MyTeacherActivity) activity).updateUnreadBadge();
                adapter.notifyDataSetChanged();
                // 标记为已处理
                event.isHandled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkConnected()) {
            loadTeachers();
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    private void loadTeachers() {
        // The URL template takes the user id, then the key. The same string is used as the cache
        // key after a successful load.
        final String url = String.format(UrlConstants.classroomMyListUrl, userInfo.user_id, userKey);

        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String data) {
                renderTeachers(data);
                CommonUtils.stopSwipeLoading(swipeLayout);
                AppDatabaseHelper.getInstance().saveInterfaceCache(url, data);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                CommonUtils.stopSwipeLoading(swipeLayout);
            }
        }).setTag(this);
    }

    /**
     * A failed parse shows a JSON error toast, and state "0" shows the server's errmsg. Any other
     * state counts as success, and only then does the list or the empty view change.
     */
    private void renderTeachers(String response) {
        MyTeachersModel teachersModel = RequestManager.getInstance().fromJson(response, MyTeachersModel.class);
        if (teachersModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if ("0".equals(teachersModel.state)) {
            // 0:返回失败，直接显示后台返回的错误内容
            CommonUtils.showShortToast(teachersModel.errmsg);
        } else {
            // 1:返回成功，判断返回内容是否为空
            if (!AppUtils.isEmpty(teachersModel.res)) {
                // 返回的老师列表不为空
                if (emptyView.getVisibility() != View.GONE) {
                    // -说明原来显示的是空界面，但是现在请求到了老师列表，故需要将空界面消失
                    emptyView.setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.VISIBLE);
                }
                // 刷新列表
                teachers.clear();
                teachers.addAll(teachersModel.res);
                // The adapter and the item click listener are created on the first non-empty
                // reply; later replies refresh the same list in place.
                if (adapter == null) {
                    adapter = new MyTeachersAdapter(activity, teachers, R.layout.item_my_teacher);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // 返回的老师列表为空: 显示空界面
                emptyView.setVisibility(View.VISIBLE);
                // An empty teacher list hides the whole swipe layout and shows the empty view.
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 不再处理消息了
        canHandleEvents = false;
        MyTeachersModel.MyTeacherModel teacherModel = teachers.get(position);
        // Event handling stops even when no chat opens. A chat opens only if the teacher has
        // teacher info and activity records, the first record's expire_day is not "-1", and the
        // first classroom exists. That classroom's group_id is passed as the groupId extra.
        if (teacherModel != null && !AppUtils.isEmpty(teacherModel.teacher_info) && !AppUtils.isEmpty(teacherModel.user_active)
                && !"-1".equals(teacherModel.user_active.get(0).expire_day)) {
            List<TeacherListModel.ClassRoom> classRooms = teacherModel.teacher_info.get(0).classroom;
            if (!AppUtils.isEmpty(classRooms) && classRooms.get(0) != null) {
                startActivityWithAnim(new Intent(activity, ClassRoomChatActivity.class).putExtra("groupId", classRooms.get(0).group_id), false);
            }
        }
    }
}
