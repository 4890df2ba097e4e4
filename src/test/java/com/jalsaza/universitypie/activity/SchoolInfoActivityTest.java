/*
 * Checks the school detail screen against a fixture reply that is extended in setUp with level,
 * fee fields and six function icons. open builds the screen for one school id and waits until the
 * fixture's name is bound. tapIcon clicks a cell of the icon grid and returns the intent it
 * started, if any. The tests cover the request parameters, the header values, where each icon
 * leads (a screen, a web url, a login dialog or an update notice), following a school and sharing
 * while offline.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolInfoActivityTest {

    private SchoolInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        ApiStub.start();
        // The stored user has no user_id, which is why the login-gated icon shows a dialog in
        // loginIconAndUnknownIconShowNotices.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        String school = new String(Files.readAllBytes(Paths.get("src/test/resources/json/schools/api-v140-school.json")), "UTF-8");
        // The extra fields are spliced in just before the "tips" key, so the fixture file itself
        // stays unchanged. The icons in grid order are ids 2, 4, 5, 8, 9 and a web icon with
        // icon_type 0 whose url already has a query string.
        ApiStub.reply("api-v140-school", school.replace("\"tips\"", "\"uni_level\":\"本科\",\"banxue\":\"特色\","
                + "\"xuefei\":\"5000元\",\"function_icon\":["
                + "{\"id\":\"2\",\"icon_type\":\"1\",\"show\":\"1\",\"title\":\"专业\"},"
                + "{\"id\":\"4\",\"icon_type\":\"1\",\"show\":\"1\",\"title\":\"风采\"},"
                + "{\"id\":\"5\",\"icon_type\":\"1\",\"show\":\"1\",\"title\":\"分数线\"},"
                + "{\"id\":\"8\",\"icon_type\":\"1\",\"show\":\"1\",\"title\":\"咨询\",\"url\":\"http://m.exam-portal.example/zx\"},"
                + "{\"id\":\"9\",\"icon_type\":\"1\",\"show\":\"1\",\"title\":\"新功能\"},"
                + "{\"id\":\"6\",\"icon_type\":\"0\",\"show\":\"1\",\"title\":\"网页\",\"url\":\"http://m.exam-portal.example/a?x=1\"}],"
                + "\"tips\""));
    }

    private void open(String uniId) {
        activity = Robolectric.buildActivity(SchoolInfoActivity.class,
                new Intent().putExtra("UNI_ID_FLAG", uniId)).setup().get();
        // Waiting for the school name means the reply has been parsed and bound, so the header
        // fields can be read right away.
        ApiStub.idleUntil(() -> "北京大学".equals(text(R.id.tvUni_name)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent tapIcon(int position) {
        ViewPager tools = (ViewPager) activity.findViewById(R.id.vpTools);
        // The icons sit in a GridView that is the first page of vpTools, and a grid position
        // equals the icon's index in function_icon.
        GridView grid = (GridView) tools.getChildAt(0);
        grid.performItemClick(null, position, position);
        // This is null when the tap opened a dialog instead of a screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheSchoolPage() {
        open("31");
        ApiStub.Request request = ApiStub.awaitRequest("api-v140-school");
        assertEquals("31", request.params.get("uni_id"));
        // getnc_key is always sent as "1".
        assertEquals("1", request.params.get("getnc_key"));
        // tvSchoolTagOne shows the spliced-in uni_level; the rank, tag and photo count come from
        // the fixture file.
        assertEquals("本科", text(R.id.tvSchoolTagOne));
        assertEquals("211", text(R.id.tvSchoolTagThree));
        assertEquals("NO.2", text(R.id.tvSchoolPosition));
        assertEquals("12", text(R.id.tvImg_total));
        assertEquals(2, ((ExpandableListView) activity.findViewById(R.id.lvList)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void iconsOpenTheirScreens() {
        open("32");
        Intent majors = tapIcon(0);
        assertEquals(SchoolSpecialtyInfoActivity.class.getName(), majors.getComponent().getClassName());
        // The tapped school's id is passed on, so the next screen loads the same school.
        assertEquals("32", majors.getStringExtra("UNI_ID_FLAG"));
        assertEquals(SchoolInfoBeautifulActivity.class.getName(), tapIcon(1).getComponent().getClassName());
        // The score-line icon passes the school name from the reply, not the id.
        assertEquals("北京大学", tapIcon(2).getStringExtra("UNI_NAME_FLAG"));
        // For a web icon, uni_id and isapp are appended with "&" because the url already has a
        // query: "?x=1" becomes "?x=1&uni_id=32&isapp=1".
        assertEquals("http://m.exam-portal.example/a?x=1&uni_id=32&isapp=1", tapIcon(5).getStringExtra("BROWSER_URL_INFO"));
    }

    @Test
    public void loginIconAndUnknownIconShowNotices() {
        open("33");
        // Icon id 8 needs a login; with no user_id set, a dialog appears instead of a new screen.
        tapIcon(3);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("您还没有登录，请先登录", ((TextView) tip.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Confirming the dialog opens the login screen.
        tip.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Icon id 9 is unknown to the screen, so it shows an update notice rather than doing
        // nothing.
        tapIcon(4);
        assertEquals("当前版本不支持该功能，请及时更新应用",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void followTurnsTheLabel() {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "310";
        // A user id must be stored before open for the follow tap to send a request.
        AppPrefs.setUserInfo(user);
        // The reply is registered before the tap, because the tap sends the request.
        ApiStub.reply("api-focus", "{\"errcode\":\"0\",\"state\":\"1\"}");
        open("34");
        activity.findViewById(R.id.tvIs_guanzhu).performClick();
        assertEquals("34", ApiStub.awaitRequest("api-focus").params.get("uni_id"));
        ApiStub.idleUntil(() -> "已关注".equals(text(R.id.tvIs_guanzhu)));
        // A successful follow also sets the stored user's myfocus_num to "1".
        assertEquals("1", AppPrefs.getUserInfo().myfocus_num);
    }

    @Test
    public void shareNeedsTheNetwork() {
        open("35");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so share must show the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.right_button).performClick();
        assertEquals(activity.getString(R.string.has_no_network), ShadowToast.getTextOfLatestToast());
    }
}
