/*
 * Covers the score-estimate screen in two modes, chosen by the "type" extra. In mode 0, a typed
 * score is checked locally, then sent with the stored user's province and subtype. The reply's
 * tier counts open a three-row list screen, whose rows lead to the school results. In mode 1,
 * confirming skips the score and opens a province page in the browser. Every test depends on setUp
 * storing a user before the activity starts, because the screen reads province and subtype from
 * it.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoresFinduniversityActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        // Province 44 and subtype 1 come back as request params. Province 44 also reappears as the
        // selectAreaID extra and in the mode-1 URL.
        UserInfoModelNew user = new UserInfoModelNew();
        user.prov_id = "44";
        user.prov_name = "广东";
        user.subtype = "1";
        AppPrefs.setUserInfo(user);
    }

    /**
     * The type extra picks the mode: 0 estimates tiers from a score, 1 opens the same-score
     * province page.
     */
    private ScoresFinduniversityActivity open(int type) {
        return Robolectric.buildActivity(ScoresFinduniversityActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    private static void submit(ScoresFinduniversityActivity activity, String score) {
        ((EditText) activity.findViewById(R.id.etScores)).setText(score);
        activity.findViewById(R.id.tvSure).performClick();
    }

    @Test
    public void scoreGivesTheThreeTiers() {
        // cate_list holds one school count per tier, here 5, 0 and 20. The list screen turns these
        // into its three rows.
        ApiStub.reply("serve-gufen", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"cate_list\":[\"5\",\"0\",\"20\"]}}");
        ScoresFinduniversityActivity activity = open(0);
        submit(activity, "600");
        ApiStub.Request request = ApiStub.awaitRequest("serve-gufen");
        assertEquals("600", request.params.get("score"));
        assertEquals("1", request.params.get("subtype"));
        assertEquals("44", request.params.get("prov_id"));
        ApiStub.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent tiers = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoresFinduniversityListActivity.class.getName(), tiers.getComponent().getClassName());

        ScoresFinduniversityListActivity list = Robolectric.buildActivity(ScoresFinduniversityListActivity.class, tiers).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.src_data);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("保底志愿", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.tvTitle)).getText().toString());
        // Row 1 has a count of "0", so clicking it starts nothing.
        shadowOf(rows).performItemClick(1);
        assertNull(shadowOf(list).getNextStartedActivity());
        // Row 2 has 20 schools. It opens the results screen with type 3, the typed score and the
        // stored province id.
        shadowOf(rows).performItemClick(2);
        Intent obtain = shadowOf(list).getNextStartedActivity();
        assertEquals(SchoolCanObtainActivity.class.getName(), obtain.getComponent().getClassName());
        assertEquals(3, obtain.getIntExtra("type", 0));
        assertEquals("600", obtain.getStringExtra("scores"));
        assertEquals("44", obtain.getStringExtra("selectAreaID"));
    }

    @Test
    public void badScoresAreRefused() {
        ScoresFinduniversityActivity activity = open(0);
        submit(activity, "");
        assertEquals("请输入分数！", ShadowToast.getTextOfLatestToast());
        submit(activity, "901");
        assertEquals(activity.getString(R.string.info_input_fraction_error1), ShadowToast.getTextOfLatestToast());
        submit(activity, "60a");
        assertEquals("你输入的不是分数吧", ShadowToast.getTextOfLatestToast());
        // None of the three rejected inputs produced a request, so the checks run before any call
        // to serve-gufen.
        assertTrue(ApiStub.requests("serve-gufen").isEmpty());
    }

    @Test
    public void sameScoreModeOpensTheProvincePage() {
        ScoresFinduniversityActivity activity = open(1);
        activity.findViewById(R.id.tvSure).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        // The expected URL is the template formatted with the stored province id 44, so this mode
        // needs no typed score.
        assertEquals(String.format(UrlConstants.tongfenIndexUrl, 44), web.getStringExtra("BROWSER_URL_INFO"));
    }
}
