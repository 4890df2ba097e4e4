/*
 * Tests the tier screen that estimates schools from a stored exam score. The screen reads the
 * score saved for the current user and sends it with the chosen batch. It shows the three tier
 * counts and opens the results for a tapped tier. Changing the batch through the picker dialog
 * sends a new request. With no saved score, a score dialog appears first and no request is sent.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectSchoolScoreActivityTest {

    /**
     * An estimated score of 620 in batch 本科一批, tier counts 12, 30 and 45, and a batch menu that
     * maps 本科一批 to 7 and 本科二批 to 8.
     */
    private static final String GUFEN = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"gufen_score\":\"620\","
            + "\"gufen_batchname\":\"本科一批\",\"cate_list\":[\"12\",\"30\",\"45\"],"
            + "\"filter_batch_menu\":[{\"filter_name\":\"本科一批\",\"filter_val\":7},{\"filter_name\":\"本科二批\",\"filter_val\":8}]}}";

    private SelectSchoolScoreActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        ApiStub.reply("serve-gufen", GUFEN);
    }

    /**
     * Stores the score under "gaokao_score" plus the user id, for example gaokao_score330. The
     * screen reads it there on start. Each test uses its own user id.
     */
    private void open(String uid, String score) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = uid;
        AppPrefs.setUserInfo(user);
        AppPrefs.setString("gaokao_score" + uid, score);
        activity = Robolectric.buildActivity(SelectSchoolScoreActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTiersAndOpensOne() {
        open("330", "620");
        ApiStub.Request request = ApiStub.awaitRequest("serve-gufen");
        assertEquals("620", request.params.get("score"));
        // The second tier label is cate_list[1] with 所 added, so "30所" signals that the reply has
        // been applied.
        ApiStub.idleUntil(() -> "30所".equals(text(R.id.tv_num_2)));
        assertEquals("620分", text(R.id.tv_score));
        activity.findViewById(R.id.layout_type_3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolCanObtainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", 0));
        assertEquals("620", next.getStringExtra("scores"));
        // batchcode "7" is the filter_val of 本科一批, the batch named in the reply.
        assertEquals("7", next.getStringExtra("batchcode"));
    }

    @Test
    public void batchPickSendsTheBatchValue() {
        open("331", "620");
        ApiStub.idleUntil(() -> "本科一批".equals(text(R.id.tv_pici)));
        activity.findViewById(R.id.tv_pici).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_picker);
        // Item 1 is 本科二批, so a second request goes out with its filter_val 8 as batch_code.
        shadowOf(items).performItemClick(1);
        ApiStub.idleUntil(() -> ApiStub.requests("serve-gufen").size() == 2);
        assertEquals("8", ApiStub.awaitRequest("serve-gufen").params.get("batch_code"));
    }

    @Test
    public void missingScoreIsAskedFirst() {
        // An empty stored score makes the screen ask for one first. No request is sent until the
        // dialog is confirmed.
        open("332", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ApiStub.requests("serve-gufen").isEmpty());
        ((EditText) dialog.findViewById(R.id.et_score)).setText("580");
        dialog.findViewById(R.id.tv_score_confirm).performClick();
        assertEquals("580", ApiStub.awaitRequest("serve-gufen").params.get("score"));
        // The confirmed score is saved back under the same per-user key that open wrote.
        assertEquals("580", AppPrefs.getString("gaokao_score332"));
    }
}
