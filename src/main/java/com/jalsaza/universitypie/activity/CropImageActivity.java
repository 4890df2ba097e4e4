/*
 * Lets the user crop an image file and overwrites that same file with the result. The path and the
 * crop bounds arrive as intent extras. The image is decoded once, downsampled to the longer screen
 * side, and handed to CropImageView. Done saves the crop as JPEG and returns RESULT_OK with the
 * path, while Cancel or any failure returns RESULT_CANCELED.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.widget.CropImageView;

import java.io.FileOutputStream;

/**
 * 图片裁剪页面，裁剪结果写回原文件
 */
public class CropImageActivity extends BaseLoadActivity implements View.OnClickListener {

    private CropImageView cropImageView;
    private String filePath;
    private int maxWidth;
    private int maxHeight;
    private Bitmap bitmap;

    @Override
    protected void initData() {
        filePath = getIntent().getStringExtra("filepath");
        maxWidth = getIntent().getIntExtra("MAX_WIDTH", AppUtils.getScreenWidth() / 2);
        // Both bounds default to half the screen width, so with neither extra set the bounds are
        // square.
        maxHeight = getIntent().getIntExtra("MAX_HEIGHT", AppUtils.getScreenWidth() / 2);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_crop_image;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("裁剪图片");
        actionBars.setLeftButtonText("取消", this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("完成");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        cropImageView = (CropImageView) findViewById(R.id.civ_crop);
        bitmap = FileUtils2.decodeSampledBitmap(filePath, Math.max(AppUtils.getScreenWidth(), AppUtils.getScreenHeight()));
        // An unreadable or missing file closes the screen at once, before the crop view gets an
        // image.
        if (bitmap == null) {
            CommonUtils.showShortToast("图片加载失败");
            finish();
            return;
        }
        cropImageView.setImage(new BitmapDrawable(getResources(), bitmap), maxWidth, maxHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.right_button:
                saveCropImage();
                break;
        }
    }

    private void saveCropImage() {
        FileOutputStream fos = null;
        try {
            Bitmap cropped = cropImageView.getCropImage();
            fos = new FileOutputStream(filePath);
            // Quality 90 JPEG replaces the original file, whatever its earlier format.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            setResult(RESULT_OK, new Intent().putExtra("filepath", filePath));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        } finally {
            // The stream is closed in every case, even when cropping or writing throws.
            AppUtils.closeQuietly(fos);
        }
        // Finishes after both success and failure, with the result already set.
        finish();
    }
}
