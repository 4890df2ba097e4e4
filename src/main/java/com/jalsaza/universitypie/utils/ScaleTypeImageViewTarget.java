package com.jalsaza.universitypie.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loaded bitmaps are stretched with FIT_XY. Error and placeholder drawables switch back to
 * CENTER_CROP. The scale type is set on every call because one view alternates between these
 * states.
 */
public class ScaleTypeImageViewTarget extends com.bumptech.glide.g.b.b {
    public ScaleTypeImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void a(Bitmap resource, com.bumptech.glide.g.a.c glideAnimation) {
        // A null bitmap keeps whatever scale type the view already has.
        if(resource!= null && a.getScaleType() != ImageView.ScaleType.FIT_XY){
            a.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        super.a(resource, glideAnimation);
    }

    @Override
    protected void a(Bitmap resource) {
        super.a(resource);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        if(errorDrawable != null && a != null && a.getScaleType() != ImageView.ScaleType.CENTER_CROP){
            a.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.a(e, errorDrawable);
    }

    @Override
    public void c(Drawable placeholder) {
        if(placeholder != null && a != null && a.getScaleType() != ImageView.ScaleType.CENTER_CROP){
            a.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.c(placeholder);
    }

    @Override
    public void b(Drawable placeholder) {
        if(placeholder != null && a != null && a.getScaleType() != ImageView.ScaleType.CENTER_CROP){
            a.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.b(placeholder);
    }
}
