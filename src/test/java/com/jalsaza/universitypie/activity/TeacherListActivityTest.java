/*
 * Tests for the teacher list screen, which loads pages from the teacher-list endpoint into a
 * ListView inside a SwipeToLoadLayout. open() builds the activity and waits for an adapter. Tests
 * then inspect rows, click items, pick a subject from a popup filter or trigger load-more, and
 * read the break_count and subject parameters the stub recorded. findList digs the filter's
 * ListView out of the popup's view tree.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherListActivityTest {

    /**
     * Two teachers, the first with a teach_stat entry and the second without, plus two filter
     * subjects with numeric ids 3 and 4.
     */
    private static final String PAGE = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"list\":["
            + "{\"user_id\":\"t1\",\"nickname\":\"王老师\",\"subject_name\":\"数学\",\"teach_stat\":[{\"reply_total\":\"8\"}]},"
            + "{\"user_id\":\"t2\",\"nickname\":\"李老师\",\"subject_name\":\"英语\"}],"
            + "\"filter_subject\":[{\"subjectid\":3,\"subjectname\":\"数学\"},{\"subjectid\":4,\"subjectname\":\"英语\"}]}}";

    private TeacherListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        ApiStub.start();
        // Replaces the cached teacher-list response so that rows cached by an earlier run cannot
        // appear before the stubbed reply arrives.
        AppDatabaseHelper.getInstance().saveInterfaceCache("teacher-list", "");
    }

    private void open() {
        activity = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.swipe_target);
        // The adapter is set only once a response is bound, so this waits out the request round
        // trip.
        ApiStub.idleUntil(() -> list.getAdapter() != null);
    }

    @Test
    public void expertsAreListedAndOpenTheirPage() {
        ApiStub.reply("teacher-list", PAGE);
        open();
        // The first page asks from offset 0.
        assertEquals("0", ApiStub.awaitRequest("teacher-list").params.get("break_count"));
        assertEquals(2, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTeacherName);
        // A row's name label is the nickname and subject_name joined by " | ".
        assertEquals("王老师 | 数学", name.getText().toString());
        // Position 1 is the second teacher, so t2 is passed to the homepage screen.
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCenterActivity2.class.getName(), page.getComponent().getClassName());
        assertEquals("t2", page.getStringExtra("user_id"));
    }

    @Test
    public void aSubjectFromTheFilterReloadsTheList() {
        ApiStub.reply("teacher-list", PAGE);
        open();
        TextView subject = (TextView) activity.findViewById(R.id.right_button);
        subject.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = findList(popup.getContentView());
        // The popup lists one more choice than there are filter subjects. Position 2 is therefore
        // the second subject, 英语 with id 4, which becomes the button text and the subject
        // parameter.
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(null, 2, 2);
        assertEquals("英语", subject.getText().toString());
        // Choosing a subject reloads the list, so a second teacher-list request is recorded before
        // the subject is checked.
        ApiStub.idleUntil(() -> ApiStub.requests("teacher-list").size() == 2);
        assertEquals("4", ApiStub.awaitRequest("teacher-list").params.get("subject"));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        ApiStub.reply("teacher-list", PAGE);
        open();
        SwipeToLoadLayout layout = (SwipeToLoadLayout) activity.findViewById(R.id.swipe_load_layout);
        // Restarting the stub drops the registered reply, so the load-more that follows fails.
        ApiStub.start();
        layout.setLoadingMore(true);
        // The offset is 30 even though only two rows were loaded, so break_count moves by a fixed
        // page size rather than by the number of rows received.
        assertEquals("30", ApiStub.awaitRequest("teacher-list").params.get("break_count"));
        // After the failure the layout stops loading and the two rows remain. The next load-more
        // asks for offset 30 again, so the offset is not advanced when a page fails.
        ApiStub.idleUntil(() -> !layout.isLoadingMore());
        assertEquals(2, list.getAdapter().getCount());

        ApiStub.start();
        layout.setLoadingMore(true);
        assertEquals("30", ApiStub.awaitRequest("teacher-list").params.get("break_count"));
    }

    @Test
    public void aServerErrorIsShown() {
        // A non-zero errcode makes the screen show errmsg as a toast.
        ApiStub.reply("teacher-list", "{\"errcode\":\"1\",\"errmsg\":\"系统繁忙\"}");
        activity = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        ApiStub.awaitRequest("teacher-list");
        ApiStub.idleUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search that returns the first ListView at or below view, or null if there is
     * none. The instanceof test in the loop condition keeps views that are not groups from being
     * cast.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
