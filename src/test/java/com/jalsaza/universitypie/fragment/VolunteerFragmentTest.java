/*
 * Covers the volunteer tab of MainActivity. It checks the partner schools, the live question cards
 * and the tool grid, login gating for guests, the score entry dialog, and the reload after logging
 * in. open() stubs the index endpoint with INDEX, stores a user with the given id and an empty
 * score, selects the tab through the "index" extra and waits for the index request. Whether the
 * score card opens the score picker or a web page depends on is_buy_chooseuniversity in the latest
 * index reply.
 */
package com.jalsaza.universitypie.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.MyAttentionActivity;
import com.jalsaza.universitypie.activity.MyVolunteerActivity;
import com.jalsaza.universitypie.activity.OccupationForMajorActivity;
import com.jalsaza.universitypie.activity.RobotRecommendResultActivity;
import com.jalsaza.universitypie.activity.SelectSchoolScoreActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolunteerFragmentTest {

    /**
     * A shared fixture with is_buy_chooseuniversity 0, one live question with id "1024" and one
     * partner school.
     */
    private static final String INDEX = "{\"state\":\"1\",\"res\":{\"is_buy_chooseuniversity\":0,"
            + "\"tool_live_list\":[{\"id\":\"1024\",\"title\":\"平行志愿怎么填\"}],"
            + "\"university_list\":[{\"id\":\"1\",\"title\":\"江南科技大学\",\"intro\":\"简介\","
            + "\"url\":\"http://m.example/1.html\",\"img\":\"\"}]}}";

    private MainActivity activity;
    private View root;

    /**
     * An empty userId stands for a guest. The stored score is always cleared, so the left button
     * starts by asking for a score.
     */
    private void open(String userId) {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = userId;
        AppPrefs.setUserInfo(user);
        AppPrefs.setString("gaokao_score" + userId, "");
        ApiStub.reply("zhiyuan-140-index", INDEX);
        // The "index" extra set to 1 makes MainActivity open on the volunteer tab, whose fragment
        // is looked up by tag.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup().get();
        root = activity.getSupportFragmentManager().findFragmentByTag("VolunteerFragment").getView();
        ApiStub.awaitRequest("zhiyuan-140-index");
    }

    private TextView leftButton() {
        return (TextView) root.findViewById(R.id.left_button);
    }

    /**
     * Fails with a NullPointerException when the last action started no activity.
     */
    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsPartnerSchoolsLiveCardsAndTools() {
        open("");
        ListView list = (ListView) root.findViewById(R.id.swipe_target);
        // Two rows, with the single partner school at position 1.
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 2);
        View school = list.getAdapter().getView(1, null, list);
        assertEquals("江南科技大学", ((TextView) school.findViewById(R.id.tv_title)).getText().toString());
        school.findViewById(R.id.layout_main).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Clicking a partner school opens its "url" in BrowserActivity.
        assertEquals("http://m.example/1.html", browser.getStringExtra("BROWSER_URL_INFO"));

        ViewGroup live = (ViewGroup) root.findViewById(R.id.layout_live_answer);
        // One live item gives two children, and the card is child 1.
        assertEquals(2, live.getChildCount());
        // Each live card is laid out at 110 dp tall.
        assertEquals(AppUtils.dpToPx(110), live.getChildAt(1).getHeight());
        live.getChildAt(1).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandleQuestionActivity.class.getName(), post.getComponent().getClassName());
        // A live card opens the question screen with its id as post_id.
        assertEquals("1024", post.getStringExtra("post_id"));

        GridView grid = (GridView) root.findViewById(R.id.gridview);
        // Grid position 1 opens major search, and position 6 opens occupations by major.
        grid.performItemClick(null, 1, 1);
        assertEquals(MajorQueryActivity.class.getName(), next());
        grid.performItemClick(null, 6, 6);
        assertEquals(OccupationForMajorActivity.class.getName(), next());
    }

    @Test
    public void guestIsSentToLogin() {
        open("");
        // For a guest, the best-volunteer card, the left score button and my-volunteer all go to
        // login.
        root.findViewById(R.id.layout_best).performClick();
        assertEquals(UserLoginActivity.class.getName(), next());
        leftButton().performClick();
        assertEquals(UserLoginActivity.class.getName(), next());
        root.findViewById(R.id.layout_my_voluteer).performClick();
        assertEquals(UserLoginActivity.class.getName(), next());
    }

    @Test
    public void scoreEntryIsValidatedStoredAndUsedForBestVolunteers() {
        open("100");
        assertEquals("输入分数", leftButton().getText().toString());
        root.findViewById(R.id.layout_best).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_score);
        View confirm = dialog.findViewById(R.id.tv_score_confirm);

        // The checks run in order: empty input, non-numeric text, a score above range, and 0. Each
        // one shows a toast or keeps the dialog open, and nothing is saved.
        input.setText("");
        confirm.performClick();
        assertEquals("请输入你的高考分数", ShadowToast.getTextOfLatestToast());
        input.setText("6o0");
        confirm.performClick();
        assertEquals("你输入的不是分数吧", ShadowToast.getTextOfLatestToast());
        input.setText("901");
        confirm.performClick();
        assertEquals(activity.getString(R.string.info_input_fraction_error1), ShadowToast.getTextOfLatestToast());
        input.setText("0");
        confirm.performClick();
        assertTrue(dialog.isShowing());

        // 600 is accepted. It closes the dialog, is stored under "gaokao_score100" and appears on
        // the left button as "600分".
        input.setText("600");
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("600", AppPrefs.getString("gaokao_score100"));
        assertEquals("600分", leftButton().getText().toString());

        // With a score stored, the best-volunteer card opens the recommendation screen and passes
        // the score as "score".
        root.findViewById(R.id.layout_best).performClick();
        Intent best = shadowOf(activity).getNextStartedActivity();
        assertEquals(RobotRecommendResultActivity.class.getName(), best.getComponent().getClassName());
        assertEquals("600", best.getStringExtra("score"));

        root.findViewById(R.id.layout_my_voluteer).performClick();
        assertEquals(MyVolunteerActivity.class.getName(), next());
        root.findViewById(R.id.right_button).performClick();
        assertEquals(MyAttentionActivity.class.getName(), next());
    }

    @Test
    public void loginReloadsTheIndexAndTheScoreCardFollowsTheBuyFlag() {
        open("");
        ApiStub.idleUntil(() -> ((ListView) root.findViewById(R.id.swipe_target)).getAdapter().getCount() == 2);
        // A guest with no purchase gets the unauthenticated web page from the score card.
        root.findViewById(R.id.layout_score).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UrlConstants.unauthGufenUrl, web.getStringExtra("BROWSER_URL_INFO"));

        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "101";
        AppPrefs.setUserInfo(user);
        AppPrefs.setString("gaokao_score101", "580");
        // The next index reply marks the purchase as made, so the reload changes where the score
        // card leads.
        ApiStub.reply("zhiyuan-140-index", INDEX.replace("\"is_buy_chooseuniversity\":0", "\"is_buy_chooseuniversity\":1"));
        // The "finishLogin" event makes the fragment read the new user's stored score at once and
        // reload the index.
        EventBus.getDefault().post("finishLogin");
        assertEquals("580分", leftButton().getText().toString());
        // The reload is asynchronous, so the click is repeated until it opens the score picker
        // instead of the web page.
        ApiStub.idleUntil(() -> {
            root.findViewById(R.id.layout_score).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && SelectSchoolScoreActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The fit card opens the major-fit page in the browser.
        root.findViewById(R.id.layout_fit).performClick();
        assertEquals(UrlConstants.shiheMajorUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("BROWSER_URL_INFO"));
    }
}
