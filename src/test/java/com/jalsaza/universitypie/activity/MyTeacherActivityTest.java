/*
 * Tests MyTeacherActivity, which has two tabs: the user's paid teacher groups, loaded from
 * classroom-mylist, and followed teachers, loaded from focus-teacher inside a MyTeacherFragment.
 * setUp stores user 1001 and passes it to UnreadCounter.onUserLogin, which the unread-count
 * assertions rely on. A test that needs a chat message puts it into the chat client before the
 * activity is built, so the group row can show it as the last message. The row helper finds a
 * group by its name, and the assertions then read views inside that row.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTeacherActivityTest {

    /**
     * Two groups: t1's group g-mt1 has expire_day 12 and is still active, while t2's group g-mt2
     * has expire_day -1 and is expired.
     */
    private static final String MY_LIST = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":["
            + "{\"teacher_id\":\"t1\",\"user_active\":[{\"expire_day\":\"12\"}],\"teacher_info\":[{\"user_id\":\"t1\","
            + "\"nickname\":\"王老师\",\"classroom\":[{\"group_id\":\"g-mt1\",\"name\":\"数学提分组\"}]}]},"
            + "{\"teacher_id\":\"t2\",\"user_active\":[{\"expire_day\":\"-1\"}],\"teacher_info\":[{\"user_id\":\"t2\","
            + "\"nickname\":\"李老师\",\"classroom\":[{\"group_id\":\"g-mt2\",\"name\":\"英语组\"}]}]}]}";

    private MyTeacherActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        UnreadCounter.onUserLogin(user);
    }

    /**
     * Builds the activity and waits until the group list has an adapter. The list reply must
     * already be registered when this is called.
     */
    private ListView open() {
        activity = Robolectric.buildActivity(MyTeacherActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Inflates each adapter row in turn and returns the first one whose tv_group_name equals the
     * given text. If no row matches, the test fails with the name that was looked for.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_group_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void myGroupsShowTheLastMessageAndOpenTheChat() {
        // Creates an incoming group message to g-mt1 carrying a nickname attribute, and sends it
        // through the chat manager before the list loads.
        EMMessage message = EMMessage.createReceiveMessage(new EMTextMessageBody("明天讲函数"), "s9", "g-mt1");
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("nickname", "小明");
        EMClient.getInstance().chatManager().sendMessage(message);
        ApiStub.reply("classroom-mylist", MY_LIST);
        ListView list = open();
        assertEquals("1001", ApiStub.awaitRequest("classroom-mylist").params.get("uid"));
        assertEquals(2, list.getAdapter().getCount());

        View active = row(list, "数学提分组");
        // The last-message text is built as nickname, then " : ", then the body text: 小明 + " : " +
        // 明天讲函数.
        assertEquals("小明 : 明天讲函数", ((TextView) active.findViewById(R.id.tv_group_desc)).getText().toString());
        assertEquals("1", ((TextView) active.findViewById(R.id.tv_group_nums)).getText().toString());
        // The one unread message is counted twice: on the group row and on the v_attention_icon
        // badge in the activity.
        assertEquals("1", ((TextView) activity.findViewById(R.id.v_attention_icon)).getText().toString());

        // Position 0 is the active group g-mt1, so tapping it opens ClassRoomChatActivity with
        // groupId g-mt1.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassRoomChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g-mt1", chat.getStringExtra("groupId"));
    }

    @Test
    public void anExpiredGroupOffersRebuyingInsteadOfTheChat() {
        ApiStub.reply("classroom-mylist", MY_LIST);
        ListView list = open();
        View expired = row(list, "英语组");
        // An expired group shows tv_rebuy. Tapping it opens TeacherCenterActivity2 for the group's
        // teacher_id, t2.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.tv_rebuy).getVisibility());
        expired.findViewById(R.id.tv_rebuy).performClick();
        Intent teacher = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCenterActivity2.class.getName(), teacher.getComponent().getClassName());
        assertEquals("t2", teacher.getStringExtra("user_id"));

        // Tapping the expired group's row itself (position 1) must start nothing; the chat is
        // reachable only while the group is active.
        list.performItemClick(null, 1, 1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFollowedTabListsTeachersAndOpensTheirPage() {
        ApiStub.reply("classroom-mylist", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        ApiStub.reply("focus-teacher", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"teacher\":["
                + "{\"user_id\":\"t5\",\"nickname\":\"赵老师\",\"subject_name\":\"物理\"}]}}");
        activity = Robolectric.buildActivity(MyTeacherActivity.class).setup().get();
        // A width above zero shows that setup() laid out the followed-teacher tab view before it
        // is clicked.
        assertTrue(activity.findViewById(R.id.ll_my_focus_teacher).getWidth() > 0);
        activity.findViewById(R.id.ll_my_focus_teacher).performClick();
        // Opening the followed tab asks for the first page, which is break_count 0.
        assertEquals("0", ApiStub.awaitRequest("focus-teacher").params.get("break_count"));
        // The followed list sits inside the fragment tagged MyTeacherFragment, so it is looked up
        // in that fragment's view and not in the activity's.
        View tab = activity.getSupportFragmentManager().findFragmentByTag("MyTeacherFragment").getView();
        ListView list = (ListView) tab.findViewById(R.id.swipe_target);
        ApiStub.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("t5", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));

        // Switching to the groups tab and back again must leave the v_myfouce_teacher marker
        // visible on the followed tab.
        activity.findViewById(R.id.rl_my_teacher).performClick();
        activity.findViewById(R.id.ll_my_focus_teacher).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_myfouce_teacher).getVisibility());
    }

    @Test
    public void noGroupsShowsTheEmptyNotice() {
        ApiStub.reply("classroom-mylist", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[]}");
        activity = Robolectric.buildActivity(MyTeacherActivity.class).setup().get();
        View empty = activity.findViewById(R.id.tv_nodata);
        // The empty notice is checked only after the list request has gone out. The load result
        // must show tv_nodata and hide the swipe layout.
        ApiStub.awaitRequest("classroom-mylist");
        ApiStub.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_load_layout).getVisibility());
    }
}
