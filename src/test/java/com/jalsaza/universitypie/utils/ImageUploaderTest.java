/*
 * Checks ImageUploader.upload against the stub: a picture file is posted to the upload URL, and
 * the callback gets (result, success). With a registered reply, the callback gets success true and
 * the body unchanged. With none, the stub answers 404 and the callback gets false with the
 * uploader's fixed message.
 */
package com.jalsaza.universitypie.utils;

import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.CommunitySendPostActivity2Test;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    @Test
    public void pictureIsPostedAndTheAnswerHandedBack() throws Exception {
        ApiStub.start();
        ApiStub.reply("upload-face", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"ok\"}");
        AtomicReference<String> answer = new AtomicReference<>();
        ImageUploader.upload("501", "1", new File(CommunitySendPostActivity2Test.picture("me.png")),
                UrlConstants.baseUrl + "/upload-face", (result, success) -> answer.set(success + " " + result));
        // The callback is awaited by pumping the main looper until it has set the answer.
        ApiStub.idleUntil(() -> answer.get() != null);
        assertEquals("true {\"errcode\":\"0\",\"state\":\"1\",\"res\":\"ok\"}", answer.get());
    }

    @Test
    public void aFailedUploadIsReported() throws Exception {
        // No reply is registered, and start cleared the one from the other test, so this upload
        // gets a 404.
        ApiStub.start();
        AtomicReference<String> answer = new AtomicReference<>();
        ImageUploader.upload("501", "1", new File(CommunitySendPostActivity2Test.picture("me.png")),
                UrlConstants.baseUrl + "/upload-face", (result, success) -> answer.set(success + " " + result));
        ApiStub.idleUntil(() -> answer.get() != null);
        assertEquals("false 发帖图片上传失败", answer.get());
    }
}
