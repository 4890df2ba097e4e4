/*
 * Tests the task screen against canned "user-task" answers from ApiStub. setUp logs in user "100".
 * open() queues the TASKS answer, builds the activity and waits until the expandable list holds
 * three groups. The tests then read the list header and the group and child rows, click through to
 * the screens that tasks open, and check that a refused answer, a task without progress and an
 * offline start all render.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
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
public class UserMyTaskActivityTest {

    /**
     * Four task lists are given, and one of them (novice_task) is empty. The three non-empty lists
     * are why open() waits for exactly three groups.
     */
    private static final String TASKS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{"
            + "\"user_task_info\":{\"gold\":120,\"continue_day\":9,\"today_gold\":5,\"tomorrow_gold\":10,"
            + "\"reward_list\":[70,5,10,20,30,40,50]},"
            + "\"task_list\":{\"total_gold\":\"200\","
            + "\"day_task\":[{\"id\":\"2\",\"name\":\"选学校\",\"desc\":\"关注一所学校\",\"gold\":\"+10\",\"value_type\":\"3\","
            + "\"daymax\":3,\"task_process\":{\"done_times\":1,\"max_times\":\"3\",\"complete_status\":0}}],"
            + "\"reward_task\":[{\"id\":\"5\",\"name\":\"连续签到\",\"desc\":\"每天登录\",\"gold\":\"+50\","
            + "\"task_process\":{\"max_times\":\"0\",\"complete_status\":0}}],"
            + "\"novice_task\":[],"
            + "\"recommend_task\":[{\"id\":\"9\",\"name\":\"看直播\",\"desc\":\"看一场直播\",\"gold\":\"20\",\"value_type\":\"6\"}]}}}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * Casts to TextView, so it must only be given ids of text views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static UserMyTaskActivity open() {
        ApiStub.reply("user-task", TASKS);
        UserMyTaskActivity activity = Robolectric.buildActivity(UserMyTaskActivity.class).setup().get();
        // The uid sent must be the one that setUp stored through AppPrefs.
        assertEquals("100", ApiStub.awaitRequest("user-task").params.get("uid"));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mExpandableListView);
        // The answer arrives asynchronously, so the adapter is polled until all three groups
        // exist. Asserting earlier would see an empty list.
        ApiStub.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        return activity;
    }

    @Test
    public void showsStreakRewardsAndTasksAndStartsOne() {
        UserMyTaskActivity activity = open();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mExpandableListView);
        // The ExpandableListView lays out no rows in Robolectric until this call, so getChildAt
        // would return null without it.
        shadowOf(list).populateItems();
        // Child 0 is the header view that holds the user_task_info figures, not a task group.
        View header = list.getChildAt(0);
        assertEquals("120", text(header, R.id.tvGoldNum));
        assertEquals("连续登录9天", text(header, R.id.tvContinueDay));
        // reward_list [70,5,10,20,30,40,50] shows "+5" on day 1 and "+70" on day 7. So the list's
        // second entry belongs to day 1 and its first entry to day 7.
        assertEquals("+5", text(header, R.id.tvDayGold1));
        assertEquals("+70", text(header, R.id.tvDayGold7));
        // total_gold "200" is placed into the sentence, giving "完成即可获得200金砖".
        assertEquals("完成即可获得200金砖", text(header, R.id.tvTotalGoldNum));

        assertEquals("选学校", text(list.getChildAt(1), R.id.tvTaskName));
        // done_times 1 and max_times "3" are shown as "1/3".
        assertEquals("1/3", text(list.getChildAt(1), R.id.tvTaskProgress));
        assertEquals("额外奖励", text(list.getChildAt(2), R.id.tvNoticeTitle));
        // The reward task has max_times "0" and its row shows "无限" rather than "0/0".
        assertEquals("无限", text(list.getChildAt(3), R.id.tvTaskProgress));

        // Expanding group 0 puts the day task's detail row at child 2, so the list is populated
        // again before it is read.
        list.expandGroup(0);
        shadowOf(list).populateItems();
        View child = list.getChildAt(2);
        assertEquals("关注一所学校", text(child, R.id.tvTaskDesc));
        assertEquals("去完成", text(child, R.id.tvTaskOpt));
        child.findViewById(R.id.tvTaskOpt).performClick();
        assertEquals(SchoolSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The fixture's only recommended task has value_type "6". The header's to-do button opens
        // LiveListActivity.
        header.findViewById(R.id.llToDoTask).performClick();
        assertEquals(LiveListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTaskWithoutProgressAndAnAnswerWithoutTasksAreShownWithoutCrashing() {
        // The day task here has no task_process or value_type, and the answer has no
        // user_task_info or other lists, so exactly one group is expected.
        ApiStub.reply("user-task", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"task_list\":{"
                + "\"day_task\":[{\"id\":\"2\",\"name\":\"选学校\",\"desc\":\"关注一所学校\",\"gold\":\"+10\"}]}}}");
        UserMyTaskActivity activity = Robolectric.buildActivity(UserMyTaskActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.mExpandableListView);
        ApiStub.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        shadowOf(list).populateItems();
        // With no progress object, the row falls back to the same "无限" text that max_times "0"
        // produces.
        assertEquals("无限", text(list.getChildAt(1), R.id.tvTaskProgress));
        assertEquals("去完成", text(list.getChildAt(2), R.id.tvTaskOpt));

        // An answer with errcode "1" is queued for a second activity. ApiStub was not restarted,
        // so its recorded requests keep the first activity's call.
        ApiStub.reply("user-task", "{\"errcode\":\"1\",\"state\":\"0\",\"errmsg\":\"服务繁忙\"}");
        UserMyTaskActivity refused = Robolectric.buildActivity(UserMyTaskActivity.class).setup().get();
        // The count is 2 because the first activity's request is still recorded. The second
        // request shows that the refused activity has finished asking.
        ApiStub.idleUntil(() -> ApiStub.requests("user-task").size() == 2);
        // A refused answer leaves the list with no groups instead of crashing.
        assertEquals(0, ((ExpandableListView) refused.findViewById(R.id.mExpandableListView))
                .getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void goldRecordAndTopUpOpenTheirPages() {
        UserMyTaskActivity activity = open();
        activity.findViewById(R.id.right_button).performClick();
        assertEquals(GoldDataActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The top-up button opens BrowserActivity, and its BROWSER_URL_INFO extra ends with the
        // "app-buygold" path.
        activity.findViewById(R.id.iv_buyGold).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getStringExtra("BROWSER_URL_INFO").endsWith("app-buygold"));
    }

    @Test
    public void offlineShowsTheLastTaskPage() {
        // The first open stores the TASKS answer, which the offline activity later shows.
        open();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the activity treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Restarting ApiStub resets the recorded requests, so the count at the end covers only the
        // offline activity.
        ApiStub.start();

        UserMyTaskActivity offline = Robolectric.buildActivity(UserMyTaskActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.mExpandableListView);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // tvGoldNum sits inside the list header, so it is looked up from the header's root view.
        assertEquals("120", text(offline.findViewById(R.id.tvGoldNum).getRootView(), R.id.tvGoldNum));
        // When offline, the stored page is shown and no request is made.
        assertEquals(0, ApiStub.requests("user-task").size());
    }
}
