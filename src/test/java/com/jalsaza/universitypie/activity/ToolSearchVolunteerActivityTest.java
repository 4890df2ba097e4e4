/*
 * Walks the volunteer-plan wizard for a stored user from province 13 with subtype 2. The first
 * page takes a score and a subject, the second page is a list whose rows are set through
 * bottom-sheet dialogs, and a second tvSearch press sends everything to serve-zhiyuanbiao. The
 * screen then holds a timed analysis page before opening RobotRecommendResultActivity. awaitClose
 * therefore advances the main looper's clock instead of waiting in real time.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolSearchVolunteerActivityTest {

    private ToolSearchVolunteerActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        user.prov_id = "13";
        user.prov_name = "河北";
        user.subtype = "2";
        AppPrefs.setUserInfo(user);
        activity = Robolectric.buildActivity(ToolSearchVolunteerActivity.class).setup().get();
    }

    /**
     * On the first page a valid score moves on to the list page, so after this call the same
     * tvSearch id submits the whole form.
     */
    private void search(String score) {
        ((EditText) activity.findViewById(R.id.et_input_sources)).setText(score);
        activity.findViewById(R.id.tvSearch).performClick();
    }

    /**
     * Populating first gives the ListView child views to click. The click opens a dialog whose
     * ll_sheet_items children are the choices, and item is the index of the one picked.
     */
    private void pick(int row, int item) {
        ListView rows = (ListView) activity.findViewById(R.id.lv_lists);
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(row), row, row);
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_items);
        sheet.getChildAt(item).performClick();
    }

    /** The analysis page stays up at least 3 s of the app's clock before it hands on the answer. */
    private void awaitClose() {
        // Each check moves the app's clock by 500 ms, so the 3 s minimum takes about six rounds
        // before isFinishing can turn true.
        ApiStub.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.isFinishing();
        });
    }

    @Test
    public void scoreMustBeAWholeNumberFrom1To900() {
        // Empty, decimal and over-900 scores each get their own toast. A score of 0 is refused
        // without a toast: the screen stays on the score page and lv_lists does not exist.
        search("");
        assertEquals("请先输入你的预测分数", ShadowToast.getTextOfLatestToast());
        search("12.5");
        assertEquals("你输入的不是分数吧", ShadowToast.getTextOfLatestToast());
        search("901");
        assertEquals(activity.getString(R.string.info_input_fraction_error1), ShadowToast.getTextOfLatestToast());
        search("0");
        assertNotNull(activity.findViewById(R.id.et_input_sources));
        assertNull(activity.findViewById(R.id.lv_lists));
    }

    @Test
    public void wizardSendsEveryInputAndOpensTheResult() {
        assertEquals("河北", ((TextView) activity.findViewById(R.id.tv_input_areas)).getText().toString());
        // The stored subtype 2 preselects tvLi; pressing tvWen switches it, so the request carries
        // subtype 1.
        assertTrue(activity.findViewById(R.id.tvLi).isSelected());
        activity.findViewById(R.id.tvWen).performClick();
        search("620");

        pick(2, 2);
        pick(5, 1);
        ListView rows = (ListView) activity.findViewById(R.id.lv_lists);
        // Choice 2 on row 2 shows on that row as 20%.
        assertEquals("20%", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_volunteer_info01)).getText().toString());

        String result = "{\"state\":\"1\",\"res\":{\"my_info\":{\"score\":\"620\"},\"wish_list\":[{\"uni_id\":\"u1\","
                + "\"uni_name\":\"江南科技大学\",\"low\":\"600\",\"plan_num\":\"5\",\"major_rate\":\"1\"}]}}";
        ApiStub.reply("serve-zhiyuanbiao", result);
        activity.findViewById(R.id.tvSearch).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("serve-zhiyuanbiao");
        assertEquals("13", request.params.get("prov_id"));
        assertEquals("1", request.params.get("subtype"));
        assertEquals("620", request.params.get("score"));
        // The area row was never picked and goes out as 0, alongside the two picked values.
        assertEquals("0", request.params.get("area"));
        assertEquals("2", request.params.get("employ"));
        assertEquals("1", request.params.get("industry"));
        assertEquals("100", request.params.get("uid"));

        awaitClose();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RobotRecommendResultActivity.class.getName(), next.getComponent().getClassName());

        RobotRecommendResultActivity shown = Robolectric.buildActivity(RobotRecommendResultActivity.class, next).setup().get();
        ListView list = (ListView) shown.findViewById(R.id.lv_volunteer_results);
        // The school appears at adapter position 1, so position 0 is not a wish_list row. The
        // single recorded request shows the result page renders without asking the server again.
        assertEquals("江南科技大学", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tv_rank_name)).getText().toString());
        assertEquals(1, ApiStub.requests("serve-zhiyuanbiao").size());
    }

    @Test
    public void failedAnalysisJustCloses() {
        // No reply is queued, so the analysis fails. The screen still closes after its delay but
        // starts no result activity.
        search("620");
        activity.findViewById(R.id.tvSearch).performClick();
        ApiStub.awaitRequest("serve-zhiyuanbiao");
        awaitClose();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
