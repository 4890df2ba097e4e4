/*
 * Checks the question-bank home screen. It requests tiku-index for user 100, fills a subject grid
 * and a paper list from the reply, and shows a countdown to the next must-test window read from
 * the stored recommend schedule. Taps are routed to the search, rank, data, error, more, paper and
 * subject screens. setUp stores the user and a schedule before each activity is built, since both
 * are read while the screen starts. Each read of the next started activity consumes that intent,
 * so every assertion sees only the screen just opened.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.GridView;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiKuNewActivityTest {

    /**
     * One subject, one zhenti paper and one mokao paper. Accuracy values are numbers here, while
     * join counts are strings.
     */
    private static final String INDEX = "{\"state\":\"1\",\"res\":{"
            + "\"icon\":[{\"subject_id\":\"2\",\"subject_name\":\"数学\",\"subject_icon\":\"\"}],"
            + "\"zhenti_paper\":[{\"paper_id\":\"p1\",\"subject_id\":\"2\",\"zhunquelv\":0.5,\"subject_name\":\"数学\","
            + "\"join_num\":\"12\",\"name\":\"2016全国卷\"}],"
            + "\"mokao_paper\":[{\"paper_id\":\"p2\",\"subject_id\":\"3\",\"zhunquelv\":0.25,\"subject_name\":\"英语\","
            + "\"join_num\":\"5\",\"name\":\"一模\"}]}}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // Two windows that between them hold every minute of the day but midnight, which is before the second.
        AppPrefs.setRecommendScheduleData("{\"state\":\"1\",\"res\":{\"begin_period\":[\"00:00\",\"11:59\"],"
                + "\"stop_period\":[\"12:01\",\"24:00\"]}}");
    }

    @Test
    public void showsSubjectsAndPapersAndOpensThem() {
        ApiStub.reply("tiku-index", INDEX);
        TiKuNewActivity activity = Robolectric.buildActivity(TiKuNewActivity.class).setup().get();

        assertEquals("100", ApiStub.awaitRequest("tiku-index").params.get("uid"));
        ListView papers = (ListView) activity.findViewById(R.id.slv_datas);
        ApiStub.idleUntil(() -> papers.getAdapter() != null);
        // Two papers give three rows. Row 1 carries a more link of type 2 (see the last test), and
        // row 2 is the mokao paper.
        assertEquals(3, papers.getAdapter().getCount());
        // populateItems lays out the list's children so getChildAt returns real rows.
        shadowOf(papers).populateItems();
        assertEquals("一模", ((TextView) papers.getChildAt(2).findViewById(R.id.tv_paper_name)).getText().toString());
        papers.performItemClick(papers.getChildAt(2), 2, 2);
        Intent paper = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), paper.getComponent().getClassName());
        assertEquals("p2", paper.getStringExtra("paperid"));
        // A paper opens the question screen with its paper_id and the fixed qType "qt".
        assertEquals("qt", paper.getStringExtra("qType"));

        GridView subjects = (GridView) activity.findViewById(R.id.gv_tiku_index);
        shadowOf(subjects).populateItems();
        subjects.performItemClick(subjects.getChildAt(0), 0, 0);
        Intent subject = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastActivity.class.getName(), subject.getComponent().getClassName());
        // A subject tile opens the forecast screen with its subject_id as sId.
        assertEquals("2", subject.getStringExtra("sId"));
    }

    @Test
    public void countsDownToTheMustTestWindow() {
        ApiStub.reply("tiku-index", INDEX);
        TiKuNewActivity activity = Robolectric.buildActivity(TiKuNewActivity.class).setup().get();

        String left = ((TextView) activity.findViewById(R.id.tv_time_left)).getText().toString();
        // The setUp schedule leaves no minute without an open or coming window, so the remaining
        // time must read as HH : MM : SS and never as zero. The label depends on whether the run
        // falls inside a window, so either text is accepted.
        assertTrue(left, left.matches("\\d\\d : \\d\\d : \\d\\d") && !left.equals("00 : 00 : 00"));
        String desc = ((TextView) activity.findViewById(R.id.tv_timer_desc)).getText().toString();
        assertTrue(desc, desc.equals("必考神题限时抢>") || desc.equals("距必考神题出现还有"));
    }

    @Test
    public void aWindowIsOpenInItsFirstMinute() {
        // The window begins in the current minute and runs to 24:00. It must already count as
        // open, so the begin minute is inclusive.
        String now = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
        AppPrefs.setRecommendScheduleData("{\"state\":\"1\",\"res\":{\"begin_period\":[\"" + now + "\"],"
                + "\"stop_period\":[\"24:00\"]}}");
        ApiStub.reply("tiku-index", INDEX);
        TiKuNewActivity activity = Robolectric.buildActivity(TiKuNewActivity.class).setup().get();
        assertEquals("必考神题限时抢>", ((TextView) activity.findViewById(R.id.tv_timer_desc)).getText().toString());
    }

    @Test
    public void entriesAndMoreLinksOpenTheirScreens() {
        ApiStub.reply("tiku-index", INDEX);
        TiKuNewActivity activity = Robolectric.buildActivity(TiKuNewActivity.class).setup().get();
        ListView papers = (ListView) activity.findViewById(R.id.slv_datas);
        ApiStub.idleUntil(() -> papers.getAdapter() != null);

        // The four entry links open the search, rank, data and error screens in that order.
        activity.findViewById(R.id.tv_tiku_index01).performClick();
        assertEquals(TiKuSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_tiku_index02).performClick();
        assertEquals(TiKuRankActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_tiku_index03).performClick();
        assertEquals(TiKuDatasActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_tiku_index04).performClick();
        assertEquals(TiKuErrorsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tv_tiku_more01).performClick();
        // The top more link passes type 1, while the one in list row 1 passes type 2.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
        shadowOf(papers).populateItems();
        papers.getChildAt(1).findViewById(R.id.tv_tiku_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(TiKuMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(2, more.getIntExtra("type", 0));
    }
}
