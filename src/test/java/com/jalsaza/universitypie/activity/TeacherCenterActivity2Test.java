/*
 * Tests a teacher's home page with a stubbed user-home reply. The page requests the teacher given
 * by the intent's user_id. It fills the header, stats, quality tags and the answer list, and shows
 * an ask bar that depends on the stored viewer. The viewer's login, province and role are read
 * from AppPrefs when the page loads and again at click time. Switching the stored user mid-test
 * therefore changes how later clicks behave. Posting "finishLogin" on the EventBus makes the page
 * load again.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherCenterActivity2Test {

    /**
     * Teacher t1 with a price of 0, expert_post ep9, 12 replies, two quality tags and one answer
     * post.
     */
    private static final String TEACHER = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"user_info\":{\"user_id\":\"t1\","
            + "\"nickname\":\"王老师\",\"subject_name\":\"数学\",\"gender\":\"1\",\"is_show\":\"1\",\"is_yuyue\":\"1\","
            + "\"price\":\"0\",\"expert_post\":\"ep9\",\"teacher_intro\":\"十年教龄\",\"teach_stat\":[{\"reply_total\":\"12\"}],"
            + "\"teach_quality\":[{\"name\":\"严谨\"},{\"name\":\"耐心\"}]},\"post_list\":[{\"id\":\"r1\",\"post_id\":\"q1\","
            + "\"content\":\"先看函数\",\"user\":[{\"user_id\":\"t1\",\"nickname\":\"王老师\",\"role\":\"2\"}]}]}}";

    private TeacherCenterActivity2 activity;

    @Before
    public void setUp() {
        ApiStub.start();
        login("北京", "1");
    }

    /**
     * Role "1" is used for a viewer who may ask questions. A role "2" viewer gets no ask bar.
     */
    private static void login(String province, String role) {
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        user.prov_name = province;
        user.role = role;
        AppPrefs.setUserInfo(user);
    }

    /**
     * A non-empty title is the sign that the reply has been applied, so every test that uses open
     * waits on it.
     */
    private TextView open(Intent intent) {
        activity = Robolectric.buildActivity(TeacherCenterActivity2.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_handlequsttion_title);
        ApiStub.idleUntil(() -> title.getText().length() > 0);
        return title;
    }

    private Intent teacher() {
        // The user_id extra is sent to the server as seeuid.
        return new Intent(RuntimeEnvironment.getApplication(), TeacherCenterActivity2.class).putExtra("user_id", "t1");
    }

    @Test
    public void thePageShowsTheTeacherAndTheirAnswers() {
        ApiStub.reply("user-home", TEACHER);
        TextView title = open(teacher());
        ApiStub.Request request = ApiStub.awaitRequest("user-home");
        assertEquals("t1", request.params.get("seeuid"));
        assertEquals("0", request.params.get("break_count"));
        // The title joins nickname and subject_name with " | ".
        assertEquals("王老师 | 数学", title.getText().toString());
        assertEquals("12", ((TextView) activity.findViewById(R.id.tvAllReply)).getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.layout_tags)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBottom).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.src_data);
        // Header and footer views are subtracted, leaving the single answer post.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void askingOpensTheQuestionFormForTheTeachersPost() {
        ApiStub.reply("user-home", TEACHER);
        open(teacher());
        activity.findViewById(R.id.tv_sure).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AskQuestionActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The question form gets expert_post as post_id and is started for a result with request
        // code 110.
        assertEquals("ep9", ask.intent.getStringExtra("post_id"));
        assertEquals(110, ask.requestCode);
    }

    @Test
    public void askingWhileLoggedOutGoesToLoginFirst() {
        AppPrefs.setUserInfo(null);
        ApiStub.reply("user-home", TEACHER);
        open(teacher());
        activity.findViewById(R.id.tv_sure).performClick();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineConsultingIsOnlyForBeijingUsers() {
        ApiStub.reply("user-home", TEACHER);
        open(teacher());
        activity.findViewById(R.id.tv_line_cons).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());

        // Only the stored user changes, not the page. The Beijing check reads the province at
        // click time, so a 上海 viewer now gets the toast.
        login("上海", "1");
        activity.findViewById(R.id.tv_line_cons).performClick();
        assertEquals("只有北京用户可以参加线下咨询", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTeacherLookingSeesNoAskBar() {
        login("北京", "2");
        ApiStub.reply("user-home", TEACHER);
        open(teacher());
        assertEquals(View.GONE, activity.findViewById(R.id.rlBottom).getVisibility());
    }

    @Test
    public void aFailedPageShowsTheServersMessage() {
        // Errors arrive as state "0" with errmsg. The message is toasted and the answer list stays
        // hidden.
        ApiStub.reply("user-home", "{\"errcode\":\"0\",\"state\":\"0\",\"errmsg\":\"老师不存在\"}");
        activity = Robolectric.buildActivity(TeacherCenterActivity2.class, teacher()).setup().get();
        ApiStub.idleUntil(() -> "老师不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.src_data).getVisibility());
    }

    @Test
    public void backFromAPushGoesHome() {
        ApiStub.reply("user-home", TEACHER);
        // isPush marks a page opened from a notification. Back then starts main and finishes,
        // instead of only closing.
        open(teacher().putExtra("isPush", true));
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidButUnaskedQuestionMakesTheNextOneFree() {
        // A non-zero price changes the ask label to 去提问 followed by two spaces and price text.
        ApiStub.reply("user-home", TEACHER.replace("\"price\":\"0\"", "\"price\":\"500\""));
        open(teacher());
        TextView ask = (TextView) activity.findViewById(R.id.tv_sure);
        assertTrue(ask.getText().toString().startsWith("去提问  "));
        ask.performClick();
        ShadowActivity.IntentForResult form = shadowOf(activity).getNextStartedActivityForResult();
        // The form returns type 1 with an order number. The page then drops the price from the
        // label and says the next question is free.
        shadowOf(activity).receiveResult(form.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("type", 1).putExtra("orderno", "o1"));
        assertEquals("去提问", ask.getText().toString());
        assertEquals("您已支付成功但未提问，可免费继续提问", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginElsewhereReloadsThePage() {
        ApiStub.reply("user-home", TEACHER);
        TextView title = open(teacher());
        // The reply is replaced before the event, so the reload shows 王主任 in the title.
        ApiStub.reply("user-home", TEACHER.replace("王老师", "王主任"));
        de.greenrobot.event.EventBus.getDefault().post("finishLogin");
        ApiStub.idleUntil(() -> "王主任 | 数学".contentEquals(title.getText()));
    }
}
