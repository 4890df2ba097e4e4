/*
 * Full-screen viewer for one photo: the image path comes from the launching intent, is appended to
 * UrlConstants.qrImageUrl and loaded into a NetImageView with a placeholder, and a tap on the
 * image closes the screen.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.widget.NetImageView;

/**
 * 校花校草详情图片
 */
public class SchoolInfoBeautifulInfoActivity extends BaseLoadActivity implements View.OnClickListener{

    /**
     * 校花照片唯一标识
     */
    private String imageUrlExtra = "STUDENT_IMAGE_URL_FLAG";
    /**
     * 校花照片内容
     */
    private String imageUrl = "";

    private NetImageView image;

    @Override
    protected void initData() {
        setShowHeadView(false);
        imageUrl = getIntent().getStringExtra(imageUrlExtra);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        image = (NetImageView) findViewById(R.id.ivImg);
        image.setDefaultImageResId(R.drawable.empty_pic);
        // No separator is added, so the intent value has to be the exact suffix expected after
        // qrImageUrl; a null extra is appended as the text "null" by string concatenation.
        image.setImageUrl(UrlConstants.qrImageUrl +imageUrl);
        image.setOnClickListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolinfo_beautifulitem;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
