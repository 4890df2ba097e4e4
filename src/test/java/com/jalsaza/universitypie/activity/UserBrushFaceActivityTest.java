/*
 * Follows the face-tag flow. tvBrushFace starts CameraActivity, and a camera result with an
 * imgPath extra starts the system crop action on that file. A cropped bitmap returned in the data
 * extra is then uploaded to api-user_change_facetag. On state 1 the screen opens
 * UserBrushFaceResultActivity with the tags, description and a saved image path, then finishes; on
 * state 0 it shows a toast and stays.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserBrushFaceActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void faceIsShotCroppedUploadedAndTagged() throws IOException {
        UserBrushFaceActivity activity = Robolectric.buildActivity(UserBrushFaceActivity.class).setup().get();
        activity.findViewById(R.id.tvBrushFace).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Starting the camera leaves this screen open, because it must receive the shot.
        assertFalse(activity.isFinishing());

        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        Bitmap face = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result is delivered with code 140 and carries the file path in imgPath.
        shadowOf(activity).receiveResult(camera, 140, new Intent().putExtra("imgPath", shot.getAbsolutePath()));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The crop request points at the shot through a file Uri and asks for an outputX of 300,
        // matching the 300x300 bitmap the tests hand back.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(shot), crop.getData());
        assertEquals(300, crop.getIntExtra("outputX", 0));

        ApiStub.reply("api-user_change_facetag", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"myface_tags\":[\"学霸\",\"阳光\"],"
                + "\"myface_desc\":\"你是一个阳光的人\"}}");
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // peekNextStartedActivity checks without taking the intent off the queue, so
        // getNextStartedActivity can still read it afterwards.
        ApiStub.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserBrushFaceResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(Arrays.asList("学霸", "阳光"), result.getStringArrayListExtra("myface_tags"));
        assertEquals("你是一个阳光的人", result.getStringExtra("myface_desc"));
        // imgPath in the result intent must name an existing file, so the cropped image is on disk
        // before the result page opens.
        assertTrue(new File(result.getStringExtra("imgPath")).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUploadAnsweredWithoutResultStillOpensTheResultPage() {
        UserBrushFaceActivity activity = Robolectric.buildActivity(UserBrushFaceActivity.class).setup().get();
        // A reply with state 1 but no res still opens the result page, with an empty tag list
        // rather than a missing one.
        ApiStub.reply("api-user_change_facetag", "{\"errcode\":\"0\",\"state\":\"1\"}");
        // Calling startCrop directly skips the camera step and queues the crop intent that the
        // next line answers.
        activity.startCrop(Uri.parse("file:///sdcard/shot.jpg"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        ApiStub.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserBrushFaceResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringArrayListExtra("myface_tags").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedUploadSaysSoAndStays() {
        UserBrushFaceActivity activity = Robolectric.buildActivity(UserBrushFaceActivity.class).setup().get();
        // State 0 is a refusal: the screen shows the upload-failed toast and does not finish.
        ApiStub.reply("api-user_change_facetag", "{\"errcode\":\"0\",\"state\":\"0\"}");
        activity.startCrop(Uri.parse("file:///sdcard/shot.jpg"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        ApiStub.idleUntil(() -> "刷脸图片上传失败！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
