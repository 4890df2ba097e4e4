/*
 * Shows the members of a class, fetched for the teacher id passed in the intent, with a loading
 * indicator and an empty view that offers retry. The request URL carries the signed-in user's id
 * and token. A successful parse fills the list, while parse failures, a state of "0" and network
 * errors are reported instead.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.RoomMembersAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.RoomMembersModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.EmptyView;

/**
 * 班级成员列表
 */
public class ClassRoomMembersActivity extends BaseLoadActivity implements View.OnClickListener,
        EmptyView.EmptyViewListener {

    private String teacherId;
    private ListView listView;

    @Override
    protected int setContentView() {
        return R.layout.activity_room_members;
    }

    @Override
    protected void initData() {
        teacherId = getIntent().getStringExtra("teacher_id");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("班级成员");
        actionBars.setLeftBack(this);
        listView = (ListView) findViewById(R.id.lv_members);
        setLoading(true);
        loadMembers();
    }

    private void loadMembers() {
        String uid = AppPrefs.getUserInfo().user_id;
        // String.format fills the URL template in order: user id, that user's token, then the
        // teacher id.
        String url = String.format(UrlConstants.classroomGroupUserUrl, uid, AppUtils.getUserToken(uid), teacherId);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                setLoading(false);
                RoomMembersModel model = RequestManager.getInstance().fromJson(response, RoomMembersModel.class);
                // A null model means the response could not be parsed; both that case and state
                // "0" go to showError.
                if (model == null || "0".equals(model.state)) {
                    showError(model);
                } else {
                    listView.setAdapter(new RoomMembersAdapter(ClassRoomMembersActivity.this, model.res,
                            R.layout.item_room_member));
                    updateEmptyView(model.res, ClassRoomMembersActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                showDefaultError();
                updateEmptyView(null, ClassRoomMembersActivity.this);
            }
        }).setTag(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click goes back.
        onBackPressed();
    }

    @Override
    public void onRetry() {
        // Retry repeats the whole load with the loading indicator shown again.
        setLoading(true);
        loadMembers();
    }
}
