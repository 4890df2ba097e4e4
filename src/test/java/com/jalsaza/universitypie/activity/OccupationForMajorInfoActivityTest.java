/*
 * Tests OccupationForMajorInfoActivity, the detail screen for one job. It is opened by the open
 * helper with the job_id and job_name extras that the job list passes. The detail request must
 * send job_id j1. The salary, intro and related-majors list are then filled from the same
 * career-jobdetail reply, and tapping a major opens MajorQueryInfoActivity. A test with no
 * registered reply expects the empty view.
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OccupationForMajorInfoActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
    }

    private OccupationForMajorInfoActivity open() {
        Intent intent = new Intent().putExtra("job_id", "j1").putExtra("job_name", "Java工程师");
        return Robolectric.buildActivity(OccupationForMajorInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsJobDetailAndOpensAMajor() {
        ApiStub.reply("career-jobdetail", "{\"errcode\":\"0\",\"res\":{\"salary_avg\":\"12000\",\"salary_rank\":\"3\","
                + "\"job_intro\":\"写代码\",\"major_list\":[{\"major_id\":\"m1\",\"major_name\":\"软件工程\",\"salary_avg\":\"9000\"}]}}");
        OccupationForMajorInfoActivity activity = open();

        assertEquals("j1", ApiStub.awaitRequest("career-jobdetail").params.get("job_id"));
        TextView salary = (TextView) activity.findViewById(R.id.tvSalaryAvg);
        // The salary text is the signal that the reply has been applied. The intro and the list
        // are checked only after it appears.
        ApiStub.idleUntil(() -> "12000".equals(salary.getText().toString()));
        assertEquals("写代码", ((TextView) activity.findViewById(R.id.tvJobIntro)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.lvMessageSeeme);
        // The first major sits at adapter position 1, not 0, so the adapter holds one row ahead of
        // the major_list entries.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("软件工程", ((TextView) row.findViewById(R.id.tvOccupationName)).getText().toString());
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MajorQueryInfoActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row passes its major_id to MajorQueryInfoActivity.
        assertEquals("m1", next.getStringExtra("major_id"));
    }

    @Test
    public void failedFirstLoadShowsEmptyView() {
        OccupationForMajorInfoActivity activity = open();
        ApiStub.idleUntil(() -> activity.findViewById(R.id.llEmptyMessageLayout).getVisibility() == View.VISIBLE);
    }
}
