/*
 * Exercises AskQuestionActivity along three paths: a free question opened from the post screen, a
 * question with an attached image, and a priced question that goes through PayChooseActivity. Each
 * path fills et_question, taps right_button and inspects the reply-send request ApiStub records,
 * then follows the result back to the caller. open builds the screen directly with a price and an
 * empty orderno when the post screen is not needed. setUp stores user 100 before any screen is
 * built.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ipaynow.plugin.PayPlugin;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.SelectionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AskQuestionActivityTest {

    /**
     * SENT acknowledges a new reply r2 on post p9. The image and priced tests reuse it as well,
     * where its content need not match the question asked.
     */
    private static final String SENT = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":[{\"id\":\"r2\",\"post_id\":\"p9\","
            + "\"content\":\"志愿该怎么填才好\",\"reply_time\":\"2017-03-01 12:00:00\"}]}";

    private AskQuestionActivity activity;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    private void open(String price) {
        activity = Robolectric.buildActivity(AskQuestionActivity.class, new Intent().putExtra("post_id", "p9")
                .putExtra("info_price", price).putExtra("orderno", "")).setup().get();
    }

    private void ask(String text) {
        ((EditText) activity.findViewById(R.id.et_question)).setText(text);
        activity.findViewById(R.id.right_button).performClick();
    }

    @Test
    public void freeQuestionIsSentAndShownAtTheTopOfThePost() {
        // The post's window is built around the current clock, one day on either side, so the post
        // is always mid-window whenever the test runs.
        long day = 24L * 3600 * 1000;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ApiStub.reply("post-info", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"info\":{\"id\":\"p9\",\"title\":\"答疑\","
                + "\"price\":\"0\",\"start_time\":\"" + format.format(new java.util.Date(System.currentTimeMillis() - day))
                + "\",\"end_time\":\"" + format.format(new java.util.Date(System.currentTimeMillis() + day)) + "\"},\"reply\":[]}}");
        HandleQuestionActivity post = Robolectric.buildActivity(HandleQuestionActivity.class,
                new Intent().putExtra("post_id", "p9")).setup().get();
        ApiStub.awaitRequest("post-info");
        ApiStub.idleUntil(() -> post.findViewById(R.id.rlBottom).getVisibility() == android.view.View.VISIBLE);
        post.findViewById(R.id.tv_sure).performClick();
        // The ask screen is opened for a result, so its intent comes from the result-request
        // record and is reused below to deliver the result back.
        Intent askIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(AskQuestionActivity.class, askIntent).setup().get();

        assertEquals("提问", ((TextView) activity.findViewById(R.id.right_button)).getText().toString());
        // Padded, the text is 6 characters; trimmed, it is 3. The toast still fires, so the length
        // check runs on the trimmed text.
        ask("  太短了 ");
        assertEquals("提问内容不能小于5个字", ShadowToast.getTextOfLatestToast());

        ApiStub.reply("reply-send", SENT);
        ask("志愿该怎么填才好");
        ApiStub.Request sent = ApiStub.awaitRequest("reply-send");
        assertEquals("POST", sent.method);
        assertEquals("p9", sent.params.get("post_id"));
        assertEquals("志愿该怎么填才好", sent.params.get("content"));
        // With no picked images, img is sent as an empty string, and a free question carries no
        // order_no parameter at all.
        assertEquals("", sent.params.get("img"));
        assertNull(sent.params.get("order_no"));
        // The screen finishes only after the send is answered, so the result code can be read only
        // once isFinishing turns true.
        ApiStub.idleUntil(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // Feeding the result back to the post screen is expected to bring the new question into
        // row 1 of its list.
        shadowOf(post).receiveResult(askIntent, shadow.getResultCode(), shadow.getResultIntent());
        ListView replies = (ListView) post.findViewById(R.id.src_data);
        ApiStub.idleUntil(() -> replies.getAdapter().getCount() > 1);
        assertEquals("志愿该怎么填才好", ((TextView) replies.getAdapter().getView(1, null, replies)
                .findViewById(R.id.tvCommunitContent)).getText().toString());
    }

    @Test
    public void pickedImagesAreUploadedBeforeTheQuestion() throws Exception {
        open("");
        // A real 40 by 30 PNG in the cache directory gives the upload a decodable file to read.
        File picture = new File(activity.getCacheDir(), "ask.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        android.view.ViewGroup images = (android.view.ViewGroup) activity.findViewById(R.id.select_imageview);
        images.getChildAt(0).findViewById(R.id.image).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommunityBaoZhaoActivity.class.getName(), picker.getComponent().getClassName());
        // The picked path travels through SelectionStore; the result intent is null. Clearing
        // first keeps selections from other tests out.
        SelectionStore.clearSelected();
        SelectionStore.addSelected(picture.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        // The strip grows from the single cell clicked above to two children once one image has
        // been picked.
        assertEquals(2, images.getChildCount());

        ApiStub.reply("reply-send", SENT);
        ask("请看这张图片的题");
        // img holds the uploaded file's name, which must end in .png and must match a file under
        // the upload directory below.
        String img = ApiStub.awaitRequest("reply-send").params.get("img");
        assertTrue(img.endsWith(".png"));
        // The upload directory is the oss.dir property, falling back to an oss folder under
        // java.io.tmpdir. The walk looks for a file whose name equals img exactly.
        String root = System.getProperty("oss.dir", new File(System.getProperty("java.io.tmpdir"), "oss").getPath());
        try (Stream<java.nio.file.Path> files = Files.walk(Paths.get(root))) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().equals(img)));
        }
    }

    @Test
    public void pricedQuestionIsPaidForFirstAndAPaidOrderIsNotLost() {
        open("1");
        assertTrue(((TextView) activity.findViewById(R.id.right_button)).getText().toString().startsWith("提问 ¥"));
        ask("志愿该怎么填才好");
        // Asking a priced question first opens PayChooseActivity with type 0 and sends no
        // reply-send yet.
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, pay.getIntExtra("type", -1));
        assertEquals(0, ApiStub.requests("reply-send").size());

        // The pay-sign reply carries order o7. The pay screen showing o7 in tv_order_id is the
        // signal that it has loaded and paying can start.
        ApiStub.reply("post-pay-sign", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"mhtOrderNo\":\"o7\",\"mhtOrderAmt\":\"100\"}}");
        PayChooseActivity payScreen = Robolectric.buildActivity(PayChooseActivity.class, pay).setup().get();
        assertEquals("p9", ApiStub.awaitRequest("post-pay-sign").params.get("post_id"));
        TextView orderId = (TextView) payScreen.findViewById(R.id.tv_order_id);
        ApiStub.idleUntil(() -> "o7".equals(orderId.getText().toString()));
        // PayPlugin is set up before the WeChat tap so that the payment this tap starts is
        // answered as paid.
        PayPlugin.answerNextPaid();
        payScreen.findViewById(R.id.tv_pay_wechat).performClick();

        ApiStub.Request sent = ApiStub.awaitRequest("reply-send");
        // After payment the question is sent with order_no o7, tying it to the paid order.
        assertEquals("o7", sent.params.get("order_no"));
        ApiStub.idleUntil(() -> true);
        // A paid send leaves the ask screen open, and only back finishes it. The result then
        // carries type 1 and orderno o7, so the caller still holds the paid order.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("type", -1));
        assertEquals("o7", shadowOf(activity).getResultIntent().getStringExtra("orderno"));
    }
}
