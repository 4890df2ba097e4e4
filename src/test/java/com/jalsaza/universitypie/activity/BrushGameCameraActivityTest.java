/*
 * Checks BrushGameCameraActivity's face button with only one front-facing camera registered, at id
 * 0. A long press starts the scan, hiding ivZhuanpan and changing the notice text. A press
 * released without a long press shows a toast and restores the default state, and tvBack finishes
 * the screen.
 */
package com.jalsaza.universitypie.activity;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
public class BrushGameCameraActivityTest {

    @Before
    public void setUp() {
        // Camera info in ShadowCamera is static, so it is cleared and re-added before each test to
        // leave exactly one front camera.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Both events of a press take their time from uptimeMillis. Robolectric's clock does not move
     * between two calls unless the test idles, so a DOWN and an UP in a row make a press of no
     * length. The point 10,10 lies inside the view.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void holdingStartsTheScanAndAShortPressAsksForLonger() {
        BrushGameCameraActivity activity = Robolectric.buildActivity(BrushGameCameraActivity.class).setup().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        View button = activity.findViewById(R.id.brushface);

        // performLongClick runs the long-click listener without touch events, which is what starts
        // the scan.
        button.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vScanLine).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivZhuanpan).getVisibility());
        assertEquals(activity.getString(R.string.game_face_press_text),
                ((TextView) activity.findViewById(R.id.tvNotice)).getText().toString());

        // A press that ends at once ends the scan: the hint toast shows, the scan line hides and
        // the notice returns to the default text.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("按下时间长点试试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.vScanLine).getVisibility());
        assertEquals(activity.getString(R.string.game_face_default_text),
                ((TextView) activity.findViewById(R.id.tvNotice)).getText().toString());

        activity.findViewById(R.id.tvBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
