/*
 * Robolectric tests for the profile form, which is used both to edit a profile and to complete one
 * after login. setUp stores a user with province, subject, gender and year, and registers this
 * instance on EventBus so onEvent collects posted strings. open() picks the mode through the
 * from_type extra. The tests drive submission through the account-perfect reply, location through
 * api-user_location, and the province picker through SelectAreaActivity. tearDown unregisters and
 * clears the coordinate properties so they do not leak into other tests.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCompletePersonalInfoActivityTest {

    /**
     * Reply template for account-perfect, filled with String.format. The first %s is the returned
     * nickname; the second is is_complete, which decides whether completion mode may close.
     */
    private static final String DONE = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"user_id\":\"1001\","
            + "\"nickname\":\"%s\",\"is_complete\":\"%s\"}]}";

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        user.nickname = "小明";
        user.prov_id = "31";
        user.prov_name = "上海";
        user.subtype = "1";
        user.gender = "0";
        user.graduation_year = "2026";
        AppPrefs.setUserInfo(user);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("baidu.latitude");
        System.clearProperty("baidu.longitude");
    }

    /**
     * EventBus calls this for every String posted while this instance is registered; the tests
     * look for "finishLogin".
     */
    public void onEvent(String event) {
        events.add(event);
    }

    /**
     * from_type 1 is the edit mode titled "修改个人资料"; 0 is the completion mode that the login screen
     * opens for an incomplete user.
     */
    private static UserCompletePersonalInfoActivity open(int fromType) {
        return Robolectric.buildActivity(UserCompletePersonalInfoActivity.class,
                new Intent().putExtra("from_type", fromType)).setup().get();
    }

    private static String text(UserCompletePersonalInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editingSendsTheProfileAndStoresTheAnswer() throws Exception {
        UserCompletePersonalInfoActivity screen = open(1);
        assertEquals("修改个人资料", text(screen, R.id.actionbar_title));
        assertEquals("上海", text(screen, R.id.tvSelectArea));
        assertEquals("2026", text(screen, R.id.tvGrade));
        assertEquals("小明", text(screen, R.id.etNickName));
        ((EditText) screen.findViewById(R.id.etNickName)).setText("小明同学");
        ApiStub.reply("account-perfect", String.format(DONE, "小明同学", "1"));
        screen.findViewById(R.id.right_button).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("account-perfect");
        assertEquals("31", request.params.get("prov"));
        assertEquals("1", request.params.get("subject"));
        assertEquals("0", request.params.get("gender"));
        // The nickname is sent URL-encoded as UTF-8, while the stored subtype goes out as subject
        // and prov_id as prov.
        assertEquals(URLEncoder.encode("小明同学", "UTF-8"), request.params.get("nickname"));
        assertEquals("1001", request.params.get("uid"));
        ApiStub.idleUntil(screen::isFinishing);
        assertEquals("小明同学", AppPrefs.getUserInfo().nickname);
        // The clock is advanced a full second before checking, so even a delayed finishLogin post
        // would be counted; edit mode must not post it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(events.contains("finishLogin"));
    }

    @Test
    public void completingLocatesTheProvinceAndEndsTheLogin() {
        // The coordinates set here as system properties reappear as lat and lng in the
        // api-user_location request sent during setup(), with the fine-location permission
        // granted.
        System.setProperty("baidu.latitude", "39.9");
        System.setProperty("baidu.longitude", "116.4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ApiStub.reply("api-user_location", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"prov_id\":\"11\",\"prov_name\":\"北京\"}}");
        UserCompletePersonalInfoActivity screen = open(0);
        ApiStub.Request located = ApiStub.awaitRequest("api-user_location");
        assertEquals("39.9", located.params.get("lat"));
        assertEquals("116.4", located.params.get("lng"));
        ApiStub.idleUntil(() -> "北京".equals(text(screen, R.id.tvSelectArea)));
        // The located province is both shown and saved as ["11", "北京"].
        assertArrayEquals(new String[]{"11", "北京"}, AppPrefs.getProvInfo());

        // In completion mode the back button does not close the screen, and an empty nickname is
        // refused with a toast.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.right_button).performClick();
        assertEquals("用户昵称不可以为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.etNickName)).setText("小红");
        ApiStub.reply("account-perfect", String.format(DONE, "小红", "0"));
        screen.findViewById(R.id.right_button).performClick();
        assertEquals("11", ApiStub.awaitRequest("account-perfect").params.get("prov"));
        // is_complete "0" keeps the screen open with a toast. A reply with "1" lets it finish, and
        // after 600 ms of main-looper time finishLogin is among the events.
        ApiStub.idleUntil(() -> "请先完善个人信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        ApiStub.reply("account-perfect", String.format(DONE, "小红", "1"));
        screen.findViewById(R.id.right_button).performClick();
        ApiStub.idleUntil(screen::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(events.contains("finishLogin"));
    }

    @Test
    public void theAreaPickerSetsTheProvince() {
        // The saved province is what the picker offers as its current-location entry.
        AppPrefs.saveProvInfo("11", "北京");
        UserCompletePersonalInfoActivity screen = open(1);
        screen.findViewById(R.id.rlSelectArea).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        SelectAreaActivity picker = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        assertEquals("使用当前位置-北京", ((TextView) picker.findViewById(R.id.tvUseThisArea)).getText().toString());
        // area_info entries have the form "id,name", so the index of "44,广东" is the list position
        // that selects that province and later sends prov "44".
        int guangdong = Arrays.asList(picker.getResources().getStringArray(R.array.area_info)).indexOf("44,广东");
        ListView list = (ListView) picker.findViewById(R.id.lvList);
        list.performItemClick(null, guangdong, 0);
        // Picking a row finishes the picker and updates the form's area label directly.
        assertTrue(picker.isFinishing());
        assertEquals("广东", text(screen, R.id.tvSelectArea));

        ApiStub.reply("account-perfect", String.format(DONE, "小明", "1"));
        screen.findViewById(R.id.right_button).performClick();
        assertEquals("44", ApiStub.awaitRequest("account-perfect").params.get("prov"));

        // The same start intent builds a second picker, and its current-location entry resets the
        // form to the saved 北京.
        picker = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        picker.findViewById(R.id.tvUseThisArea).performClick();
        assertEquals("北京", text(screen, R.id.tvSelectArea));
    }
}
