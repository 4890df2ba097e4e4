/*
 * Robolectric tests for ForecastTestPointListActivity, which loads the sub-points under the point
 * named in its intent from tiku-getKpList and opens the question screen for a tapped row. open
 * stores a user, stubs the list, and launches with kp_id, kp_name and subject_id. It waits until
 * both rows are adapted, leaving controller and list set for the tests. A guest, whose user id is
 * empty, gets a login dialog instead.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForecastTestPointListActivityTest {

    /**
     * Two sub-points; the second has an empty attendance rate, and the adapter still lists it.
     */
    private static final String POINTS = "{\"errcode\":\"0\",\"res\":{\"kp_list\":["
            + "{\"kp_id\":\"s1\",\"kp_name\":\"指数函数\",\"kp_attendance_rate\":\"95\",\"kp_difficulty\":\"3\"},"
            + "{\"kp_id\":\"s2\",\"kp_name\":\"对数函数\",\"kp_attendance_rate\":\"\",\"kp_difficulty\":\"2\"}]}}";

    private ActivityController<ForecastTestPointListActivity> controller;
    private ListView list;

    private void open(String userId) {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = userId;
        AppPrefs.setUserInfo(user);
        ApiStub.reply("tiku-getKpList", POINTS);
        // subject_id is sent as subject and kp_id as pid in the request checked below.
        Intent intent = new Intent().putExtra("kp_id", "k1").putExtra("kp_name", "函数").putExtra("subject_id", "2");
        controller = Robolectric.buildActivity(ForecastTestPointListActivity.class, intent).setup();
        list = (ListView) controller.get().findViewById(R.id.lvTextPoint);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void listsSubPointsAndOpensQuestions() {
        open("100");
        ApiStub.Request request = ApiStub.awaitRequest("tiku-getKpList");
        assertEquals("2", request.params.get("subject"));
        assertEquals("k1", request.params.get("pid"));
        assertEquals("100", request.params.get("uid"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("指数函数", ((TextView) row.findViewById(R.id.kpName)).getText().toString());

        // Position 1 selects the second row, so s2 is forwarded together with qType q5 and the
        // intent's subject as subjectId.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("q5", next.getStringExtra("qType"));
        assertEquals("s2", next.getStringExtra("kp_id"));
        assertEquals("2", next.getStringExtra("subjectId"));

        // Resuming reloads the list, which shows as a second recorded request.
        controller.pause().resume();
        ApiStub.idleUntil(() -> ApiStub.requests("tiku-getKpList").size() == 2);
    }

    @Test
    public void guestTapAsksForLogin() {
        open("");
        // An empty user id counts as a guest: tapping a row shows a dialog, and its confirm button
        // opens UserLoginActivity.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
