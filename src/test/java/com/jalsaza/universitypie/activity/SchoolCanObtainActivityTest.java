/*
 * Drives the screen that lists the schools reachable in one score tier, fed by the serve-gufen
 * endpoint, whose answer carries both the school list and the filter menu. setUp stubs the tier
 * answer for every test, and open adds the score and tier title, so each test only adds the extras
 * under test. The tests follow the extras into the request, a filter choice into a reload, and a
 * row into the school detail screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolCanObtainActivityTest {

    private static final String TIER = "{\"errcode\":\"0\",\"res\":{\"school_list\":["
            + "{\"uni_id\":\"201\",\"uni_name\":\"甲大学\"},{\"uni_id\":\"202\",\"uni_name\":\"乙大学\"}],"
            + "\"filter_menu\":{\"citys\":[{\"filter_val\":\"44\",\"filter_name\":\"广东\"}],"
            + "\"categorys\":[{\"filter_val\":\"3\",\"filter_name\":\"理工\"}]}}}";

    @Before
    public void setUp() {
        ApiStub.start();
        AppPrefs.setUserInfo(new UserInfoModelNew());
        // Stubbed before any screen opens because the request goes out during setup. A test may
        // replace the stub before opening.
        ApiStub.reply("serve-gufen", TIER);
    }

    private SchoolCanObtainActivity open(Intent intent) {
        // The "scores" extra is sent as the score parameter.
        return Robolectric.buildActivity(SchoolCanObtainActivity.class, intent.putExtra("scores", "620")
                .putExtra("typeTitle", "稳妥")).setup().get();
    }

    @Test
    public void listsTheTierAndOpensTheScoresOfASchool() {
        SchoolCanObtainActivity activity = open(new Intent().putExtra("type", 2).putExtra("batchcode", "7"));
        ApiStub.Request request = ApiStub.awaitRequest("serve-gufen");
        assertEquals("POST", request.method);
        assertEquals("2", request.params.get("type"));
        assertEquals("620", request.params.get("score"));
        // batchcode is forwarded as batch_code, and break_count is "0" on the first load.
        assertEquals("7", request.params.get("batch_code"));
        assertEquals("0", request.params.get("break_count"));
        ListView list = (ListView) activity.findViewById(R.id.src_data);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The click target is the row's layout_main, not the row view itself. Row 1 is the second
        // school.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_main).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("UNI_ID_FLAG"));
        // When opened from a tier, the detail screen gets tag "score" and isfree true.
        assertEquals("score", next.getStringExtra("tag"));
        assertTrue(next.getBooleanExtra("isfree", false));
    }

    @Test
    public void filterMenuFromTheAnswerReloads() {
        SchoolCanObtainActivity activity = open(new Intent().putExtra("type", 1));
        ListView list = (ListView) activity.findViewById(R.id.src_data);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        activity.findViewById(R.id.llOptMenuType).performClick();
        // The menu opens in a popup, which is found through the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lvArea);
        // The answer has one category, yet the list holds two entries, so the category sits at
        // position 1.
        assertEquals(2, items.getAdapter().getCount());
        shadowOf(items).performItemClick(1);
        // Choosing a category triggers a second serve-gufen request. The test waits for it before
        // reading it.
        ApiStub.idleUntil(() -> ApiStub.requests("serve-gufen").size() == 2);
        // The chosen filter_val goes out as unitype, and its filter_name replaces the menu label.
        assertEquals("3", ApiStub.awaitRequest("serve-gufen").params.get("unitype"));
        assertEquals("理工", ((TextView) activity.findViewById(R.id.tvOptMenuType)).getText().toString());
    }

    @Test
    public void tierFromFindByScoreSendsSubjectAndProvince() {
        // wenLiId is sent as subtype, and selectAreaID as prov_id.
        open(new Intent().putExtra("type", 1).putExtra("wenLiId", "1").putExtra("selectAreaID", "44"));
        ApiStub.Request request = ApiStub.awaitRequest("serve-gufen");
        assertEquals("1", request.params.get("subtype"));
        assertEquals("44", request.params.get("prov_id"));
    }

    @Test
    public void emptyTierShowsTheEmptyView() {
        // An empty school_list with errcode "0" shows fl_nodata.
        ApiStub.reply("serve-gufen", "{\"errcode\":\"0\",\"res\":{\"school_list\":[]}}");
        SchoolCanObtainActivity activity = open(new Intent().putExtra("type", 1));
        ApiStub.idleUntil(() -> activity.findViewById(R.id.fl_nodata).getVisibility() == View.VISIBLE);
    }
}
