/*
 * Tests the post composer. Opening it with a topic prefills a "#name#" tag. The send button posts
 * "post-send" with the body minus that tag, plus subject_id, type, uid and, for pictures, img.
 * Pictures are picked through CommunityBaoZhaoActivity and passed back through the static
 * SelectionStore. A topic picked in CommunitySelectTopicActivity is put in front of the text.
 * Every test queues its API reply before the click that sends.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunitySendPostActivity2Test {

    /**
     * A success reply. Its "res" text becomes the toast the user sees after sending.
     */
    private static final String ADDED = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"添加成功\"}";
    private String uid;

    @Before
    public void setUp() {
        ApiStub.start();
        // The logged-in user's id is kept so the uid sent with the post can be compared against
        // it.
        uid = CommunityHomePagerTest.login().user_id;
        // SelectionStore is static and outlives a single test. Clearing both lists keeps pictures
        // from an earlier test out of counts such as the grid's.
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
    }

    private CommunitySendPostActivity2 open(Intent intent) {
        return Robolectric.buildActivity(CommunitySendPostActivity2.class, intent).setup().get();
    }

    /**
     * Appends rather than replacing the text, so any prefilled "#topic#" tag stays in front of the
     * typed words.
     */
    private static void type(Activity activity, String text) {
        EditText edit = (EditText) activity.findViewById(R.id.et_post_content);
        edit.append(text);
    }

    /** A real picture file, as the gallery would hand one over. */
    public static String picture(String name) throws Exception {
        // A fresh directory on every call means the same name can be asked for twice. Files.copy
        // would throw if the target already existed.
        Path dir = Files.createTempDirectory("pics");
        Path file = dir.resolve(name);
        // The source is a relative path, so the tests must run with the module root as the working
        // directory.
        Files.copy(Paths.get("src/main/res/drawable/analysis_01.png"), file);
        return file.toString();
    }

    @Test
    public void textPostIntoATopicSendsBodyAndTopicAndCloses() {
        CommunitySendPostActivity2 activity = open(new Intent().putExtra("topicId", "302").putExtra("topicName", "城市"));
        EditText edit = (EditText) activity.findViewById(R.id.et_post_content);
        // The topic name from the intent is wrapped in '#' and placed in the editor before any
        // typing.
        assertEquals("#城市#", edit.getText().toString());
        type(activity, "我想去成都");
        ApiStub.reply("post-send", ADDED);
        activity.findViewById(R.id.right_button).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("post-send");
        // The tag is stripped from the body. The topic goes separately as subject_id, a post
        // opened with no "type" extra sends type "0", and no pictures means no img parameter at
        // all.
        assertEquals("我想去成都", request.params.get("content"));
        assertEquals("302", request.params.get("subject_id"));
        assertEquals("0", request.params.get("type"));
        assertEquals(uid, request.params.get("uid"));
        assertNull(request.params.get("img"));
        // After a successful send the activity finishes and toasts the reply's "res" text.
        ApiStub.idleUntil(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheTopicTagDropsTheTopic() {
        CommunitySendPostActivity2 activity = open(new Intent().putExtra("topicId", "302").putExtra("topicName", "城市"));
        EditText edit = (EditText) activity.findViewById(R.id.et_post_content);
        // One delete key with the cursor after the tag removes the whole "#城市#" and not just its
        // last '#'. Removing the tag also removes the topic, so subject_id is left out of the
        // request.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", edit.getText().toString());
        type(activity, "不想带话题了");
        ApiStub.reply("post-send", ADDED);
        activity.findViewById(R.id.right_button).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("post-send");
        assertEquals("不想带话题了", request.params.get("content"));
        assertNull(request.params.get("subject_id"));
    }

    @Test
    public void blankBodyAndPhotoPostWithoutPhotoAreRefused() {
        CommunitySendPostActivity2 activity = open(new Intent().putExtra("topicId", "302").putExtra("topicName", "城市"));
        // A body that holds only the prefilled tag counts as blank and is refused.
        activity.findViewById(R.id.right_button).performClick();
        assertEquals("帖子内容不能为空", ShadowToast.getTextOfLatestToast());

        // The "type" extra 4 opens a photo post. Sending it with text but no picture is refused
        // with a toast, no request goes out and the activity stays open.
        CommunitySendPostActivity2 photo = open(new Intent().putExtra("type", 4));
        type(photo, "我的书桌");
        photo.findViewById(R.id.right_button).performClick();
        assertEquals("亲呀，你无照！补上吧~有照有人撩，无照不上路~", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiStub.requests("post-send").isEmpty());
        assertFalse(photo.isFinishing());
    }

    @Test
    public void pickedPicturesAreUploadedAndSentJoined() throws Exception {
        CommunitySendPostActivity2 activity = open(new Intent());
        // The picture button starts CommunityBaoZhaoActivity. Picks are made through
        // SelectionStore, and a RESULT_OK result with no data makes the composer read them from
        // there.
        activity.findViewById(R.id.ivCommunitySelectPic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityBaoZhaoActivity.class.getName(), picker.getComponent().getClassName());
        SelectionStore.addSelected(picture("a.png"));
        SelectionStore.addSelected(picture("b.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        GridView grid = (GridView) activity.findViewById(R.id.gvSelectedPic);
        // Two pictures give three grid cells, so the grid always holds one cell more than the
        // pictures picked.
        assertEquals(3, grid.getAdapter().getCount());

        type(activity, "晒晒今天的晚霞");
        ApiStub.reply("post-send", ADDED);
        activity.findViewById(R.id.right_button).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("post-send");
        // img holds the uploaded file names joined with '#'. Two pictures give two names.
        String[] names = request.params.get("img").split("#");
        assertEquals(2, names.length);
        // Uploads land under the "oss.dir" system property, or under "oss" in the temp directory
        // when it is not set. Finding the first name there shows the file was really uploaded
        // before the post was sent.
        Path bucket = Paths.get(System.getProperty("oss.dir", new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));
        try (Stream<Path> files = Files.walk(bucket)) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().equals(names[0])));
        }
        ApiStub.idleUntil(activity::isFinishing);
        // A successful send empties the cached selections.
        assertEquals(0, SelectionStore.getCachedCount());
    }

    @Test
    public void pickedTopicLeadsTheTextAndIsSent() {
        CommunitySendPostActivity2 activity = open(new Intent());
        type(activity, "第一志愿");
        activity.findViewById(R.id.tvCommunityTopic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunitySelectTopicActivity.class.getName(), picker.getComponent().getClassName());
        // Code 100 and the subjectId and subjectTitle extras are what the topic picker hands back.
        // The tag is put in front of text that was already typed.
        shadowOf(activity).receiveResult(picker, 100, new Intent().putExtra("subjectId", "305").putExtra("subjectTitle", "志愿"));
        assertEquals("#志愿#第一志愿", ((EditText) activity.findViewById(R.id.et_post_content)).getText().toString());

        // A reply with state "0" is a refusal. Its errmsg is shown as a toast and the composer
        // stays open so the post can be sent again.
        ApiStub.reply("post-send", "{\"errcode\":\"0\",\"state\":\"0\",\"errmsg\":\"发帖太频繁\"}");
        activity.findViewById(R.id.right_button).performClick();
        ApiStub.Request request = ApiStub.awaitRequest("post-send");
        assertEquals("305", request.params.get("subject_id"));
        // A topic picked this way is also stripped from the body and sent as subject_id.
        assertEquals("第一志愿", request.params.get("content"));
        ApiStub.idleUntil(() -> "发帖太频繁".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
