/*
 * Lets the user pick gallery photos up to a limit, or take new ones with the camera, and keeps the
 * picks in the shared SelectionStore. initData seeds the selected set from the cached set.
 * initView starts a background MediaStore query once storage permission is held. The adapter
 * reports camera-cell taps, previews and toggles through onPhotoSelected, while camera shots and
 * preview returns come back in onActivityResult and update the grid and the count badge.
 * Confirming clears finishWithResult so finish keeps the selection; any other exit, including
 * back, clears it.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.CommunityPhotoAdapter;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.GridSpacingDecoration;
import com.jalsaza.universitypie.utils.SelectionStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 暴照图片选择界面
 */

public class CommunityBaoZhaoActivity extends BaseLoadActivity implements View.OnClickListener, CommunityPhotoAdapter.OnPhotoSelectedListener {

    /**
     * Grid data source: gallery paths newest first, with camera shots inserted at index 0.
     */
    private RecyclerView recyclerView;
    private List<String> imagePaths;
    private TextView rightTag;
    private View rightButton;
    /**
     * Stays true unless sendAndFinish runs; finish reads it to decide whether to clear the
     * selected set.
     */
    private boolean finishWithResult = true;
    /**
     * Defaults to 5 when the caller passes no "maxNums" extra; it is checked before opening the
     * camera and passed to the adapter and the preview.
     */
    private int maxNums; //图片选择上限
    private CommunityPhotoAdapter imageAdapter;
    public  boolean needCamera;
    /**
     * Target file of the pending camera shot. It is saved in onSaveInstanceState so
     * onActivityResult can still find the file if the activity was recreated meanwhile.
     */
    private String imagePath;
    private int from;
    /**
     * Adapter position of the photo last opened in preview, refreshed when the preview returns.
     */
    private int previewIndex;
    private LoadImagesTask loadTask;


    @Override
    protected void initData() {
        setImmersive(true);
        setShowHeadView(false);
        maxNums = getIntent().getIntExtra("maxNums", 5);
        from = getIntent().getIntExtra("from", 0);
        needCamera = getIntent().getBooleanExtra("needCamera", true);
        // Rebuilds the working selection from the cached one so a reopened picker starts with its
        // earlier picks; clearing first drops anything left from before.
        SelectionStore.getSelected().clear();
        SelectionStore.getSelected().addAll(SelectionStore.getCached());
    }


    @Override
    protected int setContentView() {
        return R.layout.activity_baozhao;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        imagePaths = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.rv_imgs);
        View statusView = findViewById(R.id.v_statusbar);
        // Sizes the placeholder view to the status bar height so content sits below the bar in
        // immersive mode; on EMUI the placeholder is also made transparent.
        if (Build.VERSION.SDK_INT > 18) {
            statusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
            if (AppUtils.getInstance().isEmui())
                statusView.setBackgroundColor(Color.TRANSPARENT);
        }
        rightTag = (TextView) findViewById(R.id.tv_right_tag);
        rightButton = findViewById(R.id.right_button);
        rightButton.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
        // With no item animator, a notifyItemChanged after a preview redraws the cell directly
        // rather than animating it.
        recyclerView.setItemAnimator(null);
        // Shows or hides the badge and confirm button for the selection seeded in initData.
        updateSelectedCount();

        // When permission still has to be requested this returns false, and loading starts from
        // onRequestPermissionsResult instead.
        if (checkStoragePermission()) {
            loadTask = new LoadImagesTask();
            loadTask.execute();
        }

    }


    /**
     * Returns true when storage can be read now. On API 23+ without the grant it asks with request
     * code 999 and returns false.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23 && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 999);
        } else {
            return true;
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 999 is the storage request from checkStoragePermission and 998 the camera request from
        // checkCameraPermission; a denial only shows a toast.
        if (requestCode == 999) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadTask = new LoadImagesTask();
                loadTask.execute();
            } else {
                CommonUtils.showShortToast("无法访问你的存储空间，无法打开预览");
            }
        } else if (requestCode == 998) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                CommonUtils.showShortToast("无拍照权限，无法启动相机。");
            }
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            onBackPressed();
        } else {
            // Any other click comes from the confirm button, the only other view given this
            // listener.
            sendAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelled result; super then calls finish, which clears the selection because
        // finishWithResult is still true.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();

    }

    /**
     * When from is 0, RESULT_OK is returned to the caller; any other value opens the post composer
     * with type 4 instead. In both cases the selection stays in SelectionStore for the next
     * screen.
     */
    private void sendAndFinish() {
        finishWithResult = false;
        if (from == 0)
            setResult(Activity.RESULT_OK);
        else
            startActivity(new Intent(this, CommunitySendPostActivity2.class).putExtra("type",4));
        finish();
    }


    @Override
    public void finish() {
        super.finish();
        // Cancels a gallery query that is still running, so its result is not delivered to a
        // finished activity.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        if (finishWithResult) {
            SelectionStore.clearSelected();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The camera app may run long enough for this activity to be destroyed, and the path must
        // survive so the returned photo can be found.
        savedInstanceState.putString("path", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("path");
        if (!TextUtils.isEmpty(path)) {
            imagePath = path;
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named by the current time in milliseconds, so successive shots do not
        // overwrite each other.
        File imageFile = new File(FileUtils2.getGaokaoDir(), System.currentTimeMillis() + ".jpg");
        imagePath = imageFile.getPath();
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        try {
            // Request code 60 is matched in onActivityResult. The catch covers devices where no
            // app handles the capture intent.
            startActivityForResult(cameraIntent, 60);
        } catch (Exception x) {
            CommonUtils.showShortToast("抱歉，无法找到手机摄像头");
        }
    }


    @Override
    public void onPhotoSelected(String path, int position, boolean isPreview) {
        if (path == null) { // 相机入口
            // The limit is checked here because a new shot is added to the selection automatically
            // when it returns.
            if (SelectionStore.getSelectedCount() >= maxNums) {
                CommonUtils.showShortToast("已达到选择图片上限");
            } else {
                if (checkCameraPermission())
                    openCamera();
            }
        } else {
            if (isPreview) { // 打开 预览
                previewIndex = position;
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                ArrayList<String> list = new ArrayList<>();
                list.add(path);
                intent.putStringArrayListExtra("preViewList", list);
                intent.putExtra("maxNum", maxNums);
                // Request code 99. Only the tapped path is previewed, and the preview's result
                // code can ask this screen to confirm.
                startActivityForResult(intent, 99);
            } else { // 选择 取消
                // The adapter has already changed the selection, so only the badge needs to
                // follow.
                updateSelectedCount();
            }
        }

    }

    /**
     * Works like checkStoragePermission but uses request code 998; true means the camera can open
     * now.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23 && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 998);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Reads the count from SelectionStore, so it reflects picks made here, in preview and by
     * camera. For example, a count of 3 shows "3" and the confirm button; a count of 0 hides both,
     * but only if the badge was showing.
     */
    private void updateSelectedCount() {
        int count = SelectionStore.getSelectedCount();
        if (rightTag == null) rightTag = (TextView) findViewById(R.id.tv_right_tag);
        if (count > 0) {
            if (rightTag.getVisibility() != View.VISIBLE) {
                rightTag.setVisibility(View.VISIBLE);
            }
            rightTag.setText(String.valueOf(count));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            if (rightTag.getVisibility() == View.VISIBLE) {
                rightTag.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 60) {
            File outFile = new File(imagePath);
            // Success is judged by the file existing, not by resultCode.
            if (outFile.exists()) { // 拍照成功
                // Below API 19 a scan broadcast registers the photo; from 19 on it is inserted
                // into MediaStore directly, so later gallery queries include it.
                if (Build.VERSION.SDK_INT < 19) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
                } else {
                    ContentValues contentValues = new ContentValues(2);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.Images.Media.DATA, imagePath);
                    getContentResolver().insert(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                // The new shot is selected automatically and shown first in the grid.
                SelectionStore.addSelected(imagePath);
                updateSelectedCount();
                if (imagePaths == null) imagePaths = new ArrayList<>();
                imagePaths.add(0, imagePath);
                // If the gallery load has not finished yet there is no adapter, so one is made
                // here.
                if (imageAdapter == null) {
                    imageAdapter = new CommunityPhotoAdapter(this, imagePaths, this, maxNums);
                    recyclerView.setAdapter(imageAdapter);
                } else {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 99) {
            // Refreshes the previewed cell, since its selection may have changed in the preview.
            if (previewIndex > 0) {
                imageAdapter.notifyItemChanged(previewIndex);
            }
            updateSelectedCount();
            // Result code 1 from the preview takes the same confirm path as the confirm button,
            // run 400 ms later through the handler.
            if (resultCode == 1) {
                new BaseActivity.BaseActivityHandler(this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendAndFinish();
                    }
                }, 400);
            }
        }

    }

    /**
     * Reads gallery paths off the main thread, then hands them to the grid on the main thread.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            return queryGalleryImages(params);
        }


        @Override
        protected void onPostExecute(List<String> resultImages) {
            onImagesLoaded(resultImages);
        }

        protected List<String> queryGalleryImages(Void... params) {
            Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Rows are sorted ascending by DATE_TAKEN and then read from the last row back, so the
            // newest photo comes first.
            Cursor resultCursor = getContentResolver()
                    .query(externalContentUri, null, null, null, MediaStore.Images.Media.DATE_TAKEN);
            List<String> images = null;
            // With no cursor or no rows, images stays null, which onImagesLoaded treats as empty.
            if (resultCursor != null && resultCursor.moveToLast() && resultCursor.getCount() >= 1) {
                images = new ArrayList<>();
                do {
                    String imagePath = resultCursor.getString(resultCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    images.add(imagePath);
                } while (resultCursor.moveToPrevious());
                resultCursor.close();
            }
            return images;
        }

        /**
         * Appends to imagePaths rather than replacing it, so camera shots added earlier stay at
         * the front; a fresh adapter is bound each time.
         */
        protected void onImagesLoaded(List<String> result) {
            if (!AppUtils.isEmpty(result))
                imagePaths.addAll(result);
            imageAdapter = new CommunityPhotoAdapter(CommunityBaoZhaoActivity.this, imagePaths, CommunityBaoZhaoActivity.this, maxNums);
            recyclerView.setAdapter(imageAdapter);
        }
    }
}
