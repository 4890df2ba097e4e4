/*
 * Lists the teachers the signed-in user follows, with pull-to-refresh and load-more in pages at
 * offsets of 30. requestTeachers builds the URL from the user id, token and offset, and passes the
 * response to showTeachers. showTeachers either replaces or appends to the shared teachers list
 * and switches between the list and the empty view. The user info and token are read in
 * createContentView, so that must run before any request.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.adapter.TeacherAdapter;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.MyFocusTeacherModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

/**
 * 关注老师页面
 */
public class MyTeacherFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
  private UserInfoModelNew userInfo;
  private ListView listView;
  private SwipeToLoadLayout swipeLayout;
  private View emptyView;
  private TeacherAdapter teacherAdapter;
  /**
   * Offset of the most recent request. A refresh resets it to 0, each load-more adds 30, and a
   * failed request restores the previous value.
   */
  private int offset;
  private ArrayList<TeacherListModel> teachers;
  /**
   * True when the latest successful page had no teachers, which blocks load-more until a refresh
   * returns data again.
   */
  private boolean listEmpty;
  private String userKey;

  @Override public View createContentView() {
    rootView = View.inflate(activity, R.layout.fragment_my_teacher, null);
    userInfo = AppPrefs.getUserInfo();
    userKey = AppUtils.getUserToken(userInfo.user_id);

    swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
    emptyView = rootView.findViewById(R.id.tv_nodata);
    swipeLayout.setOnLoadMoreListener(this);
    swipeLayout.setOnRefreshListener(this);
    listView = (ListView) rootView.findViewById(R.id.swipe_target);
    return rootView;
  }

  @Override
  public void initView() {
    teachers = new ArrayList<>();
    requestTeachers(true);
  }

  @Override
  public void onRefresh() {
    // Offline, the refresh indicator is simply stopped and the list is kept.
    if (AppUtils.isNetworkConnected()) {
      requestTeachers(true);
    } else {
      swipeLayout.setRefreshing(false);
    }
  }

  private void requestTeachers(final boolean refresh) {
    // Saved so that a failure can restore it. For example, at offset 30 a load-more requests 60,
    // and if that fails the offset goes back to 30.
    final int previousOffset = offset;
    offset = refresh ? 0 : offset + 30;
    final String url = String.format(UrlConstants.focusTeacherUrl, userInfo.user_id, userKey, offset);

    ResponseCallback<String> callback = new ResponseCallback<String>() {
      @Override public void onSuccess(String response) {
        showTeachers(response, refresh);

        CommonUtils.stopSwipeLoading(swipeLayout);
        if (refresh) {
          // Only first pages are cached, keyed by the full URL, which includes offset 0.
          AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
        }
      }

      @Override public void onError(VolleyError error) {
        super.onError(error);
        // The offset from before this request is restored, so the next load-more asks for the same offset
        // again.
        offset = previousOffset;
        CommonUtils.stopSwipeLoading(swipeLayout);
      }

    };
    RequestManager.getInstance().get(url, callback).setTag(this);
  }

  private void showTeachers(String json, boolean refresh) {
    MyFocusTeacherModel result = RequestManager.getInstance().fromJson(json, MyFocusTeacherModel.class);
    if (result == null) {
      CommonUtils.showShortToast(R.string.info_json_error);
    } else if ("0".equals(result.state)) {
      CommonUtils.showShortToast(result.errmsg);
    } else if (result.res != null) {
      listEmpty = AppUtils.isEmpty(result.res.teacher);
      if (!listEmpty) {
        // The first non-empty page hides the empty view and shows the list again.
        if (emptyView.getVisibility() != View.GONE) {
          emptyView.setVisibility(View.GONE);
          swipeLayout.setVisibility(View.VISIBLE);
        }
        // 加载更多时追加到已有列表
        if (refresh) {
          // A refresh replaces the rows, while load-more keeps them and appends the new page.
          teachers.clear();
        }
        teachers.addAll(result.res.teacher);
        // The adapter is built on the first non-empty result and wraps this same list object, so
        // later pages only need notifyDataSetChanged.
        if (teacherAdapter == null) {
          teacherAdapter = new TeacherAdapter(activity, teachers);
          listView.setAdapter(teacherAdapter);
          listView.setOnItemClickListener(this);
        } else {
          teacherAdapter.notifyDataSetChanged();
        }
      } else if (refresh) {
        emptyView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onLoadMore() {
    if (AppUtils.isNetworkConnected() && !listEmpty) {
      requestTeachers(false);
    } else {
      swipeLayout.setLoadingMore(false);
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The list has no header, so the click position indexes teachers directly. Positions outside
    // the list are ignored.
    if (teachers != null && teachers.size() > position) {
      TeacherListModel teacherListModel = teachers.get(position);
      startActivity(new Intent(activity, TeacherCenterActivity2.class).putExtra("user_id", teacherListModel.user_id));
    }
  }


}
