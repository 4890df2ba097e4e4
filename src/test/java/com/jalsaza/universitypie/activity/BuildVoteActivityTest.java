/*
 * Tests BuildVoteActivity, the vote composer. It covers adding and deleting option rows, attaching
 * one picture through the picker, the order of its validation toasts, and the post-send request it
 * makes on submit. setUp logs in and builds a fresh activity for every test. set and submit fill
 * fields and press right_button.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.SelectionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildVoteActivityTest {

    private BuildVoteActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        CommunityHomePagerTest.login();
        activity = Robolectric.buildActivity(BuildVoteActivity.class).setup().get();
    }

    private void set(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void submit() {
        activity.findViewById(R.id.right_button).performClick();
    }

    @Test
    public void voteWithThreeOptionsAndAPictureIsPosted() throws Exception {
        set(R.id.et_vote_content, "文科还是理科？");
        set(R.id.et_vote_opt01, "文科");
        set(R.id.et_vote_opt02, "理科");
        // Each tap on tv_vote_addopts reveals the next hidden option row. The first tap shows the
        // third.
        activity.findViewById(R.id.tv_vote_addopts).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_vote_3).getVisibility());
        set(R.id.et_vote_opt03, "都行");

        activity.findViewById(R.id.iv_vote_img).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The picker must be opened for a single picture.
        assertEquals(1, picker.getIntExtra("maxNums", 0));
        // The picker's choice is read from SelectionStore, so the picture is added there before
        // RESULT_OK is delivered to the activity.
        SelectionStore.addSelected(CommunitySendPostActivity2Test.picture("v.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);

        // Queued before submit, since the request is sent during the click.
        ApiStub.reply("post-send", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"添加成功\"}");
        submit();
        ApiStub.Request request = ApiStub.awaitRequest("post-send");
        assertEquals("5", request.params.get("type"));
        assertEquals("文科还是理科？", request.params.get("content"));
        // Options are joined in row order with #, and the third row added above is included.
        assertEquals("文科#理科#都行", request.params.get("item"));
        assertTrue(request.params.get("img").endsWith(".png"));
        // The activity finishes only after the stubbed success reply has been handled, so this
        // waits for it.
        ApiStub.idleUntil(activity::isFinishing);
    }

    @Test
    public void contentAndTwoOptionsAreRequired() {
        set(R.id.et_vote_opt01, "文科");
        set(R.id.et_vote_opt02, "理科");
        submit();
        // Content is checked before options, so with an empty content this toast comes first even
        // though both options are filled.
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        set(R.id.et_vote_content, "文科还是理科？");
        set(R.id.et_vote_opt02, " ");
        submit();
        assertEquals("一个选项有啥好选的！还有没有民主精神？", ShadowToast.getTextOfLatestToast());
        // Neither failed submit reaches the server, and the composer stays open.
        assertTrue(ApiStub.requests("post-send").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletingAnOptionMovesTheLaterOnesUp() {
        activity.findViewById(R.id.tv_vote_addopts).performClick();
        // Two taps show rows three and four, so all four options can be filled.
        activity.findViewById(R.id.tv_vote_addopts).performClick();
        set(R.id.et_vote_opt01, "A");
        set(R.id.et_vote_opt02, "B");
        set(R.id.et_vote_opt03, "C");
        set(R.id.et_vote_opt04, "D");
        // Deleting row two shifts the later texts up by one row and hides the last row, now empty,
        // instead of leaving a gap.
        activity.findViewById(R.id.iv_vote_del02).performClick();
        assertEquals("C", ((EditText) activity.findViewById(R.id.et_vote_opt02)).getText().toString());
        assertEquals("D", ((EditText) activity.findViewById(R.id.et_vote_opt03)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_vote_4).getVisibility());
    }
}
