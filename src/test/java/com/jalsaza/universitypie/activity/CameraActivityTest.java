/*
 * Tests how CameraActivity picks a camera, using camera infos registered with ShadowCamera. It
 * opens the front camera when one exists, switches to the back one on ivChange, and finishes on
 * ivCancel. With no back camera it refuses to switch and shows a toast.
 */
package com.jalsaza.universitypie.activity;

import android.hardware.Camera;

import com.jalsaza.universitypie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void setUp() {
        // Camera info in ShadowCamera is static, so each test registers its own cameras from
        // empty.
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Every registered camera reports the same orientation, so only facing tells them apart.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void opensTheFrontCameraAndSwitchesToTheBackOne() {
        // The back camera takes id 0 and the front id 1. Opening id 1 then shows the activity
        // chooses by facing, not by lowest id.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.ivChange).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.ivCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutABackCameraSwitchingIsRefused() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.findViewById(R.id.ivChange).performClick();
        // With only a front camera the switch is refused, and the last opened id stays 0, the
        // camera opened at start.
        assertEquals("请检查后置相机是否可用！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
