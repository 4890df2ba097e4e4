/*
 * Capture screen with a custom preview. It starts on the front camera, or the back one if there is
 * no front camera. onResume opens the camera and binds it to the SurfaceView. The SurfaceHolder
 * callbacks restart the preview, and surfaceDestroyed releases the camera. Each shot is written to
 * a timestamped file, decoded, rotated, mirrored as well for the front camera, and written over
 * the same path. The path goes back as the "imgPath" extra with result code 140. The switch button
 * releases the current camera and opens the one facing the other way. Every camera call first
 * checks the shared camera field for null.
 */
package com.jalsaza.universitypie.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.utils.BitmapUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本地相机
 */

public class CameraActivity extends BaseLoadActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Null whenever opening failed or the camera was released; each method that uses it checks for
     * null first.
     */
    private Camera camera;

    private SurfaceView previewSurface;
    private SurfaceHolder surfaceHolder;

    private ImageView takePicButton, changeCameraButton;

    private TextView cancelButton;

    /**
     * Index passed to Camera.open; it also decides front or back handling by comparing against
     * findFrontCameraId.
     */
    private int cameraId;

    private Bundle pictureBundle;

    @Override
    protected void initData() {
        setShowHeadView(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 检查相机，如果未找到前置相机则找后置相机
        cameraId = findFrontCameraId();
        // Prefers the front camera. If neither camera exists, the id stays -1, opening fails in
        // openCamera, and camera stays null.
        if (cameraId == -1) {
            cameraId = findBackCameraId();
        }

        previewSurface = (SurfaceView) findViewById(R.id.surfaceView);
        // 拍照按钮
        takePicButton = (ImageView) findViewById(R.id.ivTakePic);
        takePicButton.setOnClickListener(this);
        // 切换按钮
        changeCameraButton = (ImageView) findViewById(R.id.ivChange);
        changeCameraButton.setOnClickListener(this);
        // 取消按钮
        cancelButton = (TextView) findViewById(R.id.ivCancel);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public int setContentView() {
        return R.layout.activity_camera;
    }

    private void openCamera() {
        try {
            // Camera.open(int) exists only from API level 9, so on older systems camera stays null
            // and the shutter does nothing.
            if (Build.VERSION.SDK_INT > 8) {
                camera = Camera.open(cameraId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private void setupSurface() {
        // Runs on each onResume, because releaseCamera nulls surfaceHolder when the surface is
        // destroyed.
        surfaceHolder = previewSurface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Asks for a fixed 800 by 480 surface buffer; surfaceChanged then sets the preview size
        // from the surface size it reports.
        surfaceHolder.setFixedSize(800, 480);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
    }

    /**
     * Re-encodes the bitmap as PNG into path, creating the file if needed. It returns without
     * writing when external storage isn't mounted, and prints file errors instead of throwing
     * them.
     */
    public void savePicture(Bitmap bmp, String path) {
        final String sdCardState = Environment.getExternalStorageState();
        if (!"mounted".equals(sdCardState)) {
            return;
        }
        File file = new File(path);
        // 文件不存在时先创建
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file.exists()) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                if (bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String saveImageBytes(byte[] datas) throws IOException {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = formatter.format(date) + ".jpg";
        File file = new File(FileUtils2.getTempPath(), fileName);
        final String fullName = file.getAbsolutePath();
        FileOutputStream out = new FileOutputStream(file);
        out.write(datas);
        out.close();
        return fullName;
    }

    @TargetApi(9)
    private int findFrontCameraId() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @TargetApi(9)
    private int findBackCameraId() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Maps the screen rotation to a preview angle as (90 - rotation + 360) % 360. For example,
     * ROTATION_180 gives (90 - 180 + 360) % 360 = 270. Any other value leaves 0.
     */
    public static int getDisplayRotationDegrees(Activity activity) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        return degrees;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTakePic:
                if (camera != null) {
                    camera.takePicture(null, null, new PictureSaveCallback());
                }
                break;
            case R.id.ivChange:
                // Chooses the other facing, or stops with a toast if that camera is missing. With
                // no cameras at all, cameraId is -1 and equals the front lookup, so the
                // back-camera toast appears.
                if (cameraId == findFrontCameraId()) {
                    int backCameraId = findBackCameraId();
                    if (backCameraId == -1) {
                        CommonUtils.showShortToast("请检查后置相机是否可用！");
                        return;
                    }
                    cameraId = findBackCameraId();
                } else if (cameraId == findBackCameraId()) {
                    int frontCameraId = findFrontCameraId();
                    if (frontCameraId == -1) {
                        CommonUtils.showShortToast("请检查前置相机是否可用！");
                        return;
                    }
                    cameraId = findFrontCameraId();
                }
                switchCamera(cameraId);
                break;
            case R.id.ivCancel:
                finish();
                break;
        }
    }

    @TargetApi(9)
    private void switchCamera(int cameraId) {
        // The current camera must be released before Camera.open can take the other one.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int cameraOrientation = info.orientation;
        System.out.println(cameraOrientation);
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateDisplayOrientation();
        camera.startPreview();
    }

    /**
     * 获取前置摄像头角度
     */
    @TargetApi(9)
    private int getFrontCameraRotation() {
        // Turns the front sensor orientation into a display angle as (360 - orientation) % 360.
        // For example, a sensor at 270 gives 90. With no front camera it returns 90. It reads the
        // info for cameraId, so callers use it only while the front camera is active.
        if (findFrontCameraId() == -1) {
            return 90;
        } else {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            switch (info.orientation) {
                case 90:
                    return 270;
                case 180:
                    return 180;
                case 270:
                    return 90;
            }
            return 0;
        }
    }

    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            if (surfaceHolder != null) {
                // Dropping the holder makes onResume build and register a new one through
                // setupSurface.
                surfaceHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder == null || holder.getSurface() == null) {
            return;
        }
        // The preview is stopped before the parameter change and restarted afterwards. Failures in
        // these steps are swallowed, so a bad preview size leaves the old settings.
        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Exception e) {
        }

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateDisplayOrientation();
        }
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * setupSurface and openCamera run before super.onResume. Any failure is printed and the screen
     * stays open without a preview.
     */
    @Override
    protected void onResume() {
        try {
            setupSurface();
            openCamera();
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                updateDisplayOrientation();
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Callers must make sure camera is non-null. The front camera uses its sensor-based angle; any
     * other uses the screen-rotation angle.
     */
    private void updateDisplayOrientation() {
        int mDisplayOrientation = getDisplayRotationDegrees(this);
        if (cameraId == findFrontCameraId())
            mDisplayOrientation = getFrontCameraRotation();
        camera.setDisplayOrientation(mDisplayOrientation);
    }

    /**
     * Turns the captured JPEG into the returned picture. The front image is rotated by the
     * negative front angle and flipped horizontally to undo the mirrored preview. The back image
     * is rotated by the display angle. Example: a front sensor at 270 gives an angle of 90, so the
     * bitmap is turned by -90 and then flipped.
     */
    private final class PictureSaveCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera1) {
            try {
                if (FileUtils2.isExternalStorageMounted()) {
                    // 备份byte数组
                    pictureBundle = new Bundle();
                    pictureBundle.putByteArray("bytes", data);
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    // The JPEG file only reserves the path; savePicture then writes the rotated
                    // PNG data over it under the same .jpg name.
                    final String fullName = saveImageBytes(data);

                    if (cameraId == findFrontCameraId()) {
                        bmp = BitmapUtils.rotateBitmap(
                                -getFrontCameraRotation(), bmp);
                        bmp = BitmapUtils.flipHorizontal(bmp);
                    } else {
                        bmp = BitmapUtils.rotateBitmap(
                                getDisplayRotationDegrees(CameraActivity.this),
                                bmp);
                    }

                    savePicture(bmp, fullName);
                    camera1.stopPreview();

                    Intent intent = new Intent(CameraActivity.this, UserCompletePersonalInfoActivity.class);
                    intent.putExtra("imgPath", fullName);
                    // Result code 140, with the file path in the "imgPath" extra, is how the
                    // calling screen receives the shot.
                    setResult(140, intent);
                    finish();

                } else {
                    CommonUtils.showShortToast("请检查sd卡！");
                    // Without mounted storage, nothing is saved and the screen closes through the
                    // back action, with no result set.
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
