/*
 * Walks the photo-search screen through its cycle. With camera and storage granted, it starts the
 * camera at once, writing to a file named in EXTRA_OUTPUT. A good capture opens CropImageActivity
 * with that path, a confirmed crop starts an upload to tiku-photoQuestion, and the returned url is
 * loaded in a WebView. A failed upload, or a reply without a url, hides the progress layer and
 * shows the retry link, which starts the camera again. Camera and cropper results are fed back by
 * hand with receiveResult, matched to the intents the activity started, so each step relies on the
 * one before.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiKuSearchActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * The screen starts the camera instead of asking only when both the camera and the
     * storage-write permission are held. The refusal test leaves this call out.
     */
    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void writePhoto(File file) throws IOException {
        // An 80 by 60 image filled with one colour, saved as JPEG at quality 90, gives the cropper
        // a real file to decode.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void photoIsCroppedUploadedAndItsAnswerShown() throws IOException {
        grantCamera();
        TiKuSearchActivity activity = Robolectric.buildActivity(TiKuSearchActivity.class).setup().get();

        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(photo);
        // The camera writes to EXTRA_OUTPUT, so the result carries no data and null is passed.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Intent cropping = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropping.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), cropping.getStringExtra("filepath"));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        // Pending main-thread work runs before the crop view is drawn and confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        View cropView = crop.findViewById(R.id.civ_crop);
        // The frame a device draws before the user can tap; it places the crop box.
        cropView.draw(new Canvas(Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.right_button).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The reply is registered before the crop result is delivered, because delivering it
        // starts the upload.
        ApiStub.reply("tiku-photoQuestion", "{\"state\":\"1\",\"res\":{\"url\":\"http://answers.example/q1\"}}");
        shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        ApiStub.Request request = ApiStub.awaitRequest("tiku-photoQuestion");
        assertEquals("POST", request.method);
        String name = request.params.get("url");
        assertTrue(name, name.endsWith(".jpg"));
        // The upload names the file by a url ending in .jpg and sends the md5 of that name as
        // code.
        assertEquals(AppUtils.md5(name), request.params.get("code"));
        assertEquals("100", request.params.get("uid"));
        WebView web = (WebView) activity.findViewById(R.id.webView);
        ApiStub.idleUntil(() -> "http://answers.example/q1".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, web.getVisibility());

        // The right title button opens a dialog.
        activity.findViewById(R.id.right_button).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Searching again hides the answer page and opens the camera afresh.
        activity.findViewById(R.id.tv_souti_again).performClick();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedUploadOrAnAnswerWithoutAPageOffersAnotherPhoto() throws IOException {
        grantCamera();
        TiKuSearchActivity activity = Robolectric.buildActivity(TiKuSearchActivity.class).setup().get();
        View floatLayer = activity.findViewById(R.id.ll_float);
        View retry = activity.findViewById(R.id.tv_souti_again);
        List<Runnable> uploads = new ArrayList<>();
        // Uploads run as AsyncTasks. Routing them into this list lets the test run each one only
        // when it chooses, after changing the photo or the reply.
        ShadowPausedAsyncTask.overrideExecutor(uploads::add);

        Intent capture = shadowOf(activity).getNextStartedActivity();
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(photo);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The crop result arrives with null data and still starts the upload, during which the
        // progress layer is visible.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, floatLayer.getVisibility());
        // Deleting the photo before the queued upload runs makes that upload fail. The failure
        // must hide the progress layer and show the retry link.
        assertTrue(photo.delete());
        uploads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, floatLayer.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        capture = shadowOf(activity).getNextStartedActivity();
        writePhoto(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // While an upload is pending, the retry link is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        // A refusal without a url is handled like a failure: the progress layer is hidden and
        // retry is shown.
        ApiStub.reply("tiku-photoQuestion", "{\"state\":\"0\",\"errcode\":\"1\"}");
        uploads.remove(0).run();
        ApiStub.awaitRequest("tiku-photoQuestion");
        ApiStub.idleUntil(() -> floatLayer.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void refusedCameraPermissionTellsTheUser() {
        TiKuSearchActivity activity = Robolectric.buildActivity(TiKuSearchActivity.class).setup().get();

        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered under request code 998 and must produce the no-camera toast
        // instead of a capture.
        activity.onRequestPermissionsResult(998, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无拍照权限，无法启动相机。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCaptureLeavesTheScreen() {
        grantCamera();
        TiKuSearchActivity activity = Robolectric.buildActivity(TiKuSearchActivity.class).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivity();

        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // Cancelling the first capture leaves the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledCropTakesAnotherPhoto() throws IOException {
        grantCamera();
        TiKuSearchActivity activity = Robolectric.buildActivity(TiKuSearchActivity.class).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        writePhoto(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropping = shadowOf(activity).getNextStartedActivity();

        shadowOf(activity).receiveResult(cropping, Activity.RESULT_CANCELED, null);
        // A cancelled crop starts a new capture and sends no upload.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, ApiStub.requests("tiku-photoQuestion").size());
    }
}
