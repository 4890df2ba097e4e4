/*
 * Tests for the wrong-answer list, which requests tiku-myfalse with subject 0 and shows one row
 * per day with its count of wrong answers. The time column renders the date field, given in
 * seconds, in a Chinese date pattern. Tapping a row opens the question screen for that subject and
 * date. A state of "0" shows the server's errmsg as a toast.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiKuErrorsActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void showsWrongAnswerDaysAndOpensTappedOne() {
        ApiStub.reply("tiku-myfalse", "{\"state\":\"1\",\"res\":[{\"type\":\"0\",\"subject_id\":\"3\","
                + "\"date\":\"1488340800\",\"num\":\"7\"}]}");
        TiKuErrorsActivity activity = Robolectric.buildActivity(TiKuErrorsActivity.class).setup().get();

        assertEquals("0", ApiStub.awaitRequest("tiku-myfalse").params.get("subject"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_datas);
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("7", ((TextView) row.findViewById(R.id.tv_error_num)).getText().toString());
        // The expected text uses the same pattern in the test's default time zone. The date field
        // is in seconds, so it is multiplied by 1000 for Date.
        String day = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINA).format(new Date(1488340800000L));
        assertEquals(day, ((TextView) row.findViewById(R.id.tv_error_time)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("pareType"));
        assertEquals("3", next.getStringExtra("subjectId"));
        assertEquals("1488340800", next.getStringExtra("date"));
        // The raw date string is passed on unchanged, and unlike the record list no pareShowType
        // extra is set.
        assertEquals(false, next.hasExtra("pareShowType"));
    }

    @Test
    public void serverErrorShowsItsMessage() {
        ApiStub.reply("tiku-myfalse", "{\"state\":\"0\",\"errmsg\":\"请先登录\"}");
        Robolectric.buildActivity(TiKuErrorsActivity.class).setup();
        ApiStub.awaitRequest("tiku-myfalse");

        ApiStub.idleUntil(() -> "请先登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
