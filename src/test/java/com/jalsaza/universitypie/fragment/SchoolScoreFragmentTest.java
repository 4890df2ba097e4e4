/*
 * Covers the score tab of a school's detail screen. It checks admission odds, yearly and per-major
 * scores, the login and score prompts, the batch filter, and unlocking major scores by payment.
 * setUp stubs every score request with the SCORES fixture and stores an empty user. Each test may
 * log in with a stored score and then open the screen with the "isfree" flag. Requests carry
 * uni_id from the intent and isshow from isfree, and batch_code only once a batch filter has been
 * picked.
 */
package com.jalsaza.universitypie.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.PayChooseActivity;
import com.jalsaza.universitypie.activity.SchoolDetailActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolScoreFragmentTest {

    /**
     * A shared fixture that marks the major scores as not bought, gives one admission-odds entry
     * and two years, two majors, and year and batch filter menus.
     */
    private static final String SCORES = "{\"errcode\":\"0\",\"res\":{\"buy_university_major_score_price\":\"600\","
            + "\"is_buy_university_major_score\":0,"
            + "\"luqu\":{\"max_score\":\"750\",\"own_score\":\"620\",\"forecast_score\":\"640\","
            + "\"probably\":[{\"batch_name\":\"本科一批\",\"symbol\":\"约\",\"message\":\"35%\",\"num\":35}]},"
            + "\"university_score\":[{\"year\":\"2016\",\"average\":\"650\",\"rank_average\":\"0\",\"low\":\"640\","
            + "\"province_score\":\"550\",\"enrollment\":\"30\"},{\"year\":\"2015\",\"average\":\"645\",\"low\":\"630\"}],"
            + "\"major_score\":[{\"profess\":\"数学\",\"averge\":\"655\",\"low\":\"650\",\"high\":\"660\"},"
            + "{\"profess\":\"物理\",\"averge\":\"652\",\"low\":\"648\",\"high\":\"659\"}],"
            + "\"filter_year_menu\":[{\"filter_name\":\"全部年份\",\"filter_val\":0},{\"filter_name\":\"2016\",\"filter_val\":2016}],"
            + "\"filter_batch_menu\":[{\"filter_name\":\"全部批次\",\"filter_val\":0},{\"filter_name\":\"本科一批\",\"filter_val\":7}]}}";

    private SchoolDetailActivity activity;
    private View root;

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ApiStub.reply("api-v140-school_score_list", SCORES);
    }

    /**
     * The gaokao score is stored per user under "gaokao_score" plus the uid; an empty score makes
     * the screen ask for one.
     */
    private static void login(String uid, String score) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = uid;
        AppPrefs.setUserInfo(user);
        AppPrefs.setString("gaokao_score" + uid, score);
    }

    /**
     * The tag extra opens the score tab. rootView is read from the SchoolScoreFragment found among
     * the activity's fragments.
     */
    private void open(boolean free) {
        activity = Robolectric.buildActivity(SchoolDetailActivity.class, new Intent()
                .putExtra("UNI_ID_FLAG", "5").putExtra("tag", "score").putExtra("isfree", free)).setup().get();
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SchoolScoreFragment) {
                root = ((SchoolScoreFragment) f).rootView;
            }
        }
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheScoresOfTheSchool() {
        login("301", "620");
        open(false);
        ApiStub.Request request = ApiStub.awaitRequest("api-v140-school_score_list");
        assertEquals("5", request.params.get("uni_id"));
        // isfree false is sent as isshow "0"; the filter test shows that true is sent as "1".
        assertEquals("0", request.params.get("isshow"));
        // No batch filter is picked yet, so batch_code is left out.
        assertNull(request.params.get("batch_code"));
        ApiStub.idleUntil(() -> text(R.id.tv_acceptance_probability).length() > 0);
        // The odds text joins symbol and message: "约" + "35%".
        assertEquals("约35%", text(R.id.tv_acceptance_probability));
        assertEquals("本科一批", text(R.id.tv_luqugailv));
        LinearLayout years = (LinearLayout) root.findViewById(R.id.layout_scord_points);
        assertEquals(3, years.getChildCount());
        // The first year's rank_average of "0" appears as "-": average "650" gives "650/-".
        assertEquals("650/-", ((TextView) years.getChildAt(0).findViewById(R.id.tv_averge)).getText().toString());
        LinearLayout majors = (LinearLayout) root.findViewById(R.id.layout_average_score);
        assertEquals(13, majors.getChildCount());
        // is_buy_university_major_score 0 leaves the buy lock shown over the major scores.
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_buy_lock).getVisibility());
    }

    @Test
    public void loggedOutAsksToLogIn() {
        // No login was done, so the stored user has no id and the tip asks for a login.
        open(false);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_tip).getVisibility());
        root.findViewById(R.id.tv_tip_button).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No score request is made without a login.
        assertTrue(ApiStub.requests("api-v140-school_score_list").isEmpty());
    }

    @Test
    public void missingScoreIsAskedForAndSaved() {
        // An empty stored score makes the tip button ask for a score.
        login("302", "");
        open(false);
        assertEquals("填写高考分数", text(R.id.tv_tip_button));
        root.findViewById(R.id.tv_tip_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_score)).setText("901");
        dialog.findViewById(R.id.tv_score_confirm).performClick();
        // 901 is out of range, so the dialog stays open and nothing is saved.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_score)).setText("615");
        dialog.findViewById(R.id.tv_score_confirm).performClick();
        // The accepted score is saved under the user's key; the scores are then requested and the
        // tip hidden.
        assertEquals("615", AppPrefs.getString("gaokao_score302"));
        ApiStub.awaitRequest("api-v140-school_score_list");
        assertEquals(View.GONE, root.findViewById(R.id.layout_tip).getVisibility());
    }

    @Test
    public void batchFilterSendsTheBatchCode() {
        login("303", "620");
        open(true);
        assertEquals("1", ApiStub.awaitRequest("api-v140-school_score_list").params.get("isshow"));
        // The batch label shows the first menu entry, whose filter_val is 0, until another is
        // picked.
        ApiStub.idleUntil(() -> "全部批次".equals(text(R.id.tv_record_points)));
        root.findViewById(R.id.tv_record_points).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_picker);
        shadowOf(items).performItemClick(1);
        ApiStub.idleUntil(() -> ApiStub.requests("api-v140-school_score_list").size() == 2);
        // Item 1 of the batch menu has filter_val 7, which is sent as batch_code in the second
        // request.
        assertEquals("7", ApiStub.awaitRequest("api-v140-school_score_list").params.get("batch_code"));
        assertEquals("本科一批", text(R.id.tv_record_points));
    }

    @Test
    public void buyingUnlocksTheMajorScores() {
        login("304", "620");
        open(false);
        ApiStub.idleUntil(() -> ((LinearLayout) root.findViewById(R.id.layout_average_score)).getChildCount() > 0);
        root.findViewById(R.id.tv_buy_average_score).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen gets type 4 and a send_data string whose serval is the school's
        // uni_id, "5".
        assertEquals(4, pay.getIntExtra("type", 0));
        assertEquals("sertype=2&sersectype=0&serval=5", pay.getStringExtra("send_data"));

        // A PayResultModel with the same type 4 and status 1 marks the purchase as done.
        PayResultModel paid = new PayResultModel();
        paid.type = 4;
        paid.status = 1;
        EventBus.getDefault().post(paid);
        // The major list is rebuilt right after the post, with no idling, and now holds a
        // different number of children than when locked.
        assertEquals(3, ((LinearLayout) root.findViewById(R.id.layout_average_score)).getChildCount());
        assertFalse(root.findViewById(R.id.layout_buy_lock).getVisibility() == View.VISIBLE);
    }
}
