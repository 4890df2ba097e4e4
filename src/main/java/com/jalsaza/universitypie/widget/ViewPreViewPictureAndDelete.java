/*
 * Shows one picture thumbnail with a delete button and reports taps on either to a listener. The
 * listener's interface is declared in ViewPreViewPictureAndDelete2. setPicture stores the path and
 * list position that are later passed back with each tap. Tapping the picture reports action 1 and
 * tapping the delete button reports action 0.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.BitmapUtils;

public class ViewPreViewPictureAndDelete extends LinearLayout implements
        View.OnClickListener {
    public ViewPreViewPictureAndDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewPreViewPictureAndDelete(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Views must be looked up after the inflate, and listeners bound after the lookup, because
     * bindListeners uses pictureView.
     */
    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_pic_preview_delete, this);
        findViews();
        bindListeners();
    }

    private ImageView pictureView;

    private void findViews() {
        pictureView = (ImageView) findViewById(R.id.ivPicture);
    }

    private void bindListeners() {
        findViewById(R.id.ivPictureDelete).setOnClickListener(this);
        pictureView.setOnClickListener(this);
    }

    /**
     * Both fields hold their defaults, 0 and null, until setPicture is called, and those values
     * are what a tap reports.
     */
    private int position;
    private String picturePath;


    /**
     * The path and position are stored even when showBitmap is false, so a caller can update click
     * data without decoding the file again.
     */
    public void setPicture(String path,int position,boolean showBitmap) {
        this.position=position;
        this.picturePath=path;
        if(showBitmap){
            // The image is sampled down with a bound of 500 before it is decoded, then rotated by
            // the angle read from the file so it shows upright.
            int angle = BitmapUtils.readRotationDegrees(path);
            Bitmap resizeBitmap = BitmapUtils.decodeSampledFile(path, 500.0F);
            Bitmap rotateBitmap = BitmapUtils.rotateBitmap(angle,resizeBitmap);
            pictureView.setImageBitmap(rotateBitmap);
        }
    }

    ViewPreViewPictureAndDelete2.OnPictureActionListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no listener set, taps do nothing.
            case R.id.ivPicture:if(listener!=null){
                listener.onPictureAction(1, position, picturePath);
            }
                break;
            case R.id.ivPictureDelete:if(listener!=null){
                listener.onPictureAction(0, position, picturePath);
            }
                break;

            default:
                break;
        }
    }

    public void setOnViewPreViewPictureAndDeleteListener(ViewPreViewPictureAndDelete2.OnPictureActionListener listener) {
        this.listener=listener;
    }
}
