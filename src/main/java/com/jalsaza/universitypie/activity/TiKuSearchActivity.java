/*
 * Runs a photo-to-answer search: it captures a camera picture into a timestamped file, passes it
 * through a crop screen and displays it. It then uploads a compressed copy through OssManager,
 * posts the uploaded URL to the search endpoint and loads the returned answer page in a WebView.
 * Camera permission gates each capture, and onActivityResult chains request 9 (capture) into
 * request 10 (crop) and then into startRecognition. A floating overlay with a frame animation
 * covers the page during upload and search; the retry button, shown on failure or when the page
 * finishes loading, starts a new capture.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.TiKuSearchModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * 拍照搜题页面
 */
public class TiKuSearchActivity extends BaseLoadActivity implements View.OnClickListener {

    private ImageView headImage, headImage1, loadingImage;

    private ScrollView scrollView;

    /**
     * Holds the value of AppUtils.getScreenWidth(); both header images are sized to half of it.
     */
    private int screenHeight;

    /**
     * Target file of the current capture, replaced on each openCamera call and read back in
     * onActivityResult and startRecognition.
     */
    private File imageFile;

    private String userId;

    private WebView webView;

    //浮层
    private View floatLayout;

    /**
     * Set only when a search returns a page URL; until then the share button does nothing.
     */
    private String resultUrl;

    /**
     * Taken from the loading image's drawable in startRecognition; null until then, hence the null
     * checks in the search callbacks.
     */
    private AnimationDrawable loadingAnimation;

    @Override
    protected void initData() {
        setImmersive(true);

        UserInfoModelNew userInfo = AppPrefs.getUserInfo();
        userId = userInfo.user_id;

        screenHeight = AppUtils.getScreenWidth();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftBack(this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("分享");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        headImage = (ImageView) findViewById(R.id.iv_detail_head);
        headImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2));

        headImage1 = (ImageView) findViewById(R.id.iv_detail_head1);
        headImage1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2));

        scrollView = (ScrollView) findViewById(R.id.sv_data);

        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        final View retryButton = findViewById(R.id.tv_souti_again);
        floatLayout = findViewById(R.id.ll_float);

        retryButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        // The first capture starts at once when camera permission is already held; otherwise it
        // waits for onRequestPermissionsResult.
        if (checkCameraPermission()) {
            openCamera();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A fully loaded answer page removes the overlay and offers the retry button.
                if (newProgress == 100) {
                    if (retryButton.getVisibility() != View.VISIBLE) {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                    if (floatLayout.getVisibility() == View.VISIBLE) {
                        floatLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the camera permission is held; the storage permission only decides
     * whether it is requested along with the camera. With camera granted and storage not, no
     * request is made.
     */
    private boolean checkCameraPermission() {
        boolean granted = false;
        int cameraStatus = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storageStatus = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraStatus != PackageManager.PERMISSION_GRANTED) {
            if (storageStatus != PackageManager.PERMISSION_GRANTED) {
                // Camera is first in both request arrays, which onRequestPermissionsResult relies
                // on when it reads only grantResults[0].
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 998);
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 998);
            }
        } else {
            granted = true;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 998) {
            // 请求被取消时结果数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                CommonUtils.showShortToast("无拍照权限，无法启动相机。");
            }
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp gives each capture its own file name; the camera app is asked to
        // write the photo to this file.
        imageFile = new File(FileUtils2.getGaokaoDir(), System.currentTimeMillis() + ".jpg");
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        try {
            // The catch covers a device with no app that handles the capture intent.
            startActivityForResult(intent, 9);
        } catch (Exception e) {
            CommonUtils.showShortToast("抱歉，无法找到手机摄像头");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            EventLogger.logEvent("onActivityResult", resultCode + "data== null" + (data == null));
            // The result code is not checked: a non-empty file counts as a successful capture, and
            // anything else, such as a cancelled camera, leaves the screen.
            if (imageFile != null && imageFile.exists() && imageFile.length() != 0) {
                openCropper(imageFile.getAbsolutePath(), 10);
            } else {
                onBackPressed();
            }
        } else if (requestCode == 10) {
            // Cancelling the crop goes back to the camera instead of leaving.
            if (resultCode == RESULT_CANCELED) {
                if (checkCameraPermission()) {
                    openCamera();
                }
            } else {
                InputStream inputStream = null;
                try {
                    // The image is read back from imageFile after cropping; any failure while
                    // decoding or starting recognition finishes the activity, and the stream is
                    // closed in both cases.
                    inputStream = getContentResolver().openInputStream(Uri.fromFile(imageFile));
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    headImage1.setImageBitmap(bitmap);
                    headImage.setImageBitmap(bitmap);
                    scrollView.scrollTo(0, 0);
                    startRecognition();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    finish();
                } finally {
                    AppUtils.closeQuietly(inputStream);
                }
            }
        }
    }

    private void startRecognition() {
        if (floatLayout.getVisibility() != View.VISIBLE) {
            floatLayout.setVisibility(View.VISIBLE);
        }
        // The cast requires the loading image's drawable to be an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        String filePath = imageFile.getAbsolutePath();
        OssManager.getInstance().uploadCompressed(filePath, new OssManager.UploadCallback() {
            @Override
            public void onUploaded(String url) {
                // An empty upload URL is treated as failure: stop the animation, drop the overlay
                // and show retry.
                if (!TextUtils.isEmpty(url)) {
                    searchQuestion(url);
                } else {
                    loadingAnimation.stop();
                    floatLayout.setVisibility(View.GONE);
                    findViewById(R.id.tv_souti_again).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void searchQuestion(String url) {
        Map<String, String> map = new android.support.v4.util.ArrayMap<>();
        map.put("uid", userId);
        map.put("gkptoken", AppUtils.getUserToken(userId));
        map.put("url", url);
        // code is the MD5 of the uploaded URL, sent together with the user id and token.
        map.put("code", AppUtils.md5(url + ""));


        RequestManager.getInstance().post(UrlConstants.tikuPhotoQuestionUrl, map, new ResponseCallback2() {
            @Override
            public void onSuccess(String s) {
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                if (webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                TiKuSearchModel tiKuPhotoQuestionModel = RequestManager.getInstance().fromJson(s, TiKuSearchModel.class);
                // Only a parsed response with a non-empty res.url counts; the overlay then stays
                // until the page load reaches 100%.
                if (tiKuPhotoQuestionModel != null && tiKuPhotoQuestionModel.res != null && !TextUtils.isEmpty(tiKuPhotoQuestionModel.res.url)) {
                    resultUrl = tiKuPhotoQuestionModel.res.url;
                    webView.loadUrl(tiKuPhotoQuestionModel.res.url);
                } else {
                    floatLayout.setVisibility(View.GONE);
                    findViewById(R.id.tv_souti_again).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network error ends the same way as an empty result.
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                floatLayout.setVisibility(View.GONE);
                findViewById(R.id.tv_souti_again).setVisibility(View.VISIBLE);
            }
        }).setTag(this);
    }

    /**
     * 打开图片裁剪页面
     */
    public void openCropper(String path, int requestC) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("filepath", path);
        // MAX_WIDTH receives half the screen height and MAX_HEIGHT half the screen width.
        intent.putExtra("MAX_WIDTH", AppUtils.getScreenHeight() / 2);
        intent.putExtra("MAX_HEIGHT", AppUtils.getScreenWidth() / 2);
        startActivityForResult(intent, requestC);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                // The shared link is the app download URL, not the answer page; resultUrl only
                // decides whether sharing is offered.
                if (resultUrl != null) {
                    ShareHelper.getInstance(this)
                            .setShareTitle("同学们，我在学习盒找到了作业答案和解析，速来")
                            .setShareText("同学们，我在学习盒找到了作业答案和解析，速来")
                            .setImageUrl(null)
                            .setShareUrl(UrlConstants.shareDownloadUrl)
                            .show();
                }
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tv_souti_again:
                // Retry hides the previous answer and the button itself, with INVISIBLE keeping
                // its layout space, before a new capture.
                webView.setVisibility(View.GONE);
                v.setVisibility(View.INVISIBLE);
                if (checkCameraPermission()) {
                    openCamera();
                }
                break;
        }
    }


}
