/*
 * Shows one image full-screen on black in a zoomable PhotoView, loaded with Glide from a local uri
 * or else a remote path, and closes on a tap.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.widget.photoView.PhotoView;
import com.jalsaza.universitypie.widget.photoView.PhotoViewAttacher;

/**
 * 聊天图片大图查看，点击图片关闭
 */
public class EaseShowBigImageActivity extends BaseActivity implements PhotoViewAttacher.OnViewTapListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView image = new PhotoView(this);
        image.setBackgroundColor(Color.BLACK);
        setContentView(image);
        // The tap listener is set before any loading starts, so a tap closes the screen even while
        // the image is still loading.
        image.setOnViewTapListener(this);
        Uri uri = getIntent().getParcelableExtra("uri");
        String remotePath = getIntent().getStringExtra("remotepath");
        // The uri takes precedence over remotepath; with neither, only the placeholder image is
        // shown.
        if (uri != null) {
            Glide.with(this).load(uri).placeholder(R.drawable.empty_photo).into(image);
        } else if (!TextUtils.isEmpty(remotePath)) {
            Glide.with(this).load(remotePath).placeholder(R.drawable.empty_photo).into(image);
        } else {
            image.setImageResource(R.drawable.empty_photo);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }
}
