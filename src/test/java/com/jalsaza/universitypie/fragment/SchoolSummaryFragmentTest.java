/*
 * Covers the summary tab of a school's detail screen, using a JSON fixture read from the test
 * resources. open() stubs the school endpoint, builds the activity for a given UNI_ID_FLAG and
 * keeps the summary fragment's rootView. It then waits until the header shows the fixture's school
 * name. The tests check the intro text, the gender ratio and card price, the rows hidden for a
 * bought card or a blank phone, the tag links and the confirm-then-dial phone flow.
 */
package com.jalsaza.universitypie.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.SchoolDetailActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolSummaryFragmentTest {

    private SchoolDetailActivity activity;
    private View root;

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
    }

    /**
     * Each test passes a different UNI_ID_FLAG, while the fields shown all come from the same JSON
     * reply.
     */
    private void open(String uniId, String json) {
        ApiStub.reply("api-v140-school", json);
        activity = Robolectric.buildActivity(SchoolDetailActivity.class,
                new Intent().putExtra("UNI_ID_FLAG", uniId)).setup().get();
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SchoolSummaryFragment) {
                root = ((SchoolSummaryFragment) f).rootView;
            }
        }
        // Waiting on the header name makes sure the reply has been bound before any tab view is
        // read.
        ApiStub.idleUntil(() -> "北京大学".equals(((TextView) activity.findViewById(R.id.tvUni_name)).getText().toString()));
    }

    private static String school() throws Exception {
        // The path is relative to the module directory, so the test must run from there.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/json/schools/api-v140-school.json")), "UTF-8");
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsIntroRatioAndCardPrice() throws Exception {
        open("21", school());
        assertEquals("百年学府", text(R.id.tv_desc));
        assertEquals("招生提示", text(R.id.tv_title));
        // The ratio text is asserted in the form "48:52".
        assertEquals("48:52", text(R.id.tv_scale));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_paicard).getVisibility());
        assertEquals("9.9", text(R.id.tv_price));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_tag_06).getVisibility());
    }

    @Test
    public void boughtCardAndNoPhoneHideTheirRows() throws Exception {
        // Two edits to the fixture: is_buy_paicard becomes 1, and the phone becomes a single
        // space.
        open("22", school().replace("\"is_buy_paicard\":0", "\"is_buy_paicard\":1")
                .replace("\" 010-62751407 \"", "\" \""));
        // A bought card hides its row completely (GONE).
        assertEquals(View.GONE, root.findViewById(R.id.layout_paicard).getVisibility());
        // A phone made only of a space counts as missing, and the phone tag turns INVISIBLE, so it
        // still keeps its space in the layout.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.tv_tag_06).getVisibility());
    }

    @Test
    public void tagsOpenTheSchoolPages() throws Exception {
        open("23", school());
        root.findViewById(R.id.tv_tag_01).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The uni_id in the link is "5" from the JSON reply, not the "23" given in the intent.
        assertEquals(UrlConstants.banxueTeseUrl + "?uni_id=5", next.getStringExtra(BrowserActivity.BROWSER_URL_INFO));
        root.findViewById(R.id.layout_paicard).performClick();
        assertEquals(UrlConstants.paicardServiceUrl,
                shadowOf(activity).getNextStartedActivity().getStringExtra(BrowserActivity.BROWSER_URL_INFO));
    }

    @Test
    public void phoneAsksThenDials() throws Exception {
        open("24", school());
        root.findViewById(R.id.tv_tag_06).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the fixture's phone number with the spaces around it trimmed.
        assertEquals("010-62751407", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Confirming opens the dialer with ACTION_DIAL and a "tel:" URI, so no call is placed
        // directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-62751407", dial.getDataString());
    }
}
