/*
 * A Glide bitmap target that switches the ImageView's scale type to suit what it shows. A loaded
 * bitmap is stretched with FIT_XY. Placeholder and error drawables are shown with CENTER_CROP.
 * Each callback changes the scale type before the parent target sets the image.
 */
package com.jalsaza.universitypie.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ScaleTypeImageViewTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    public ScaleTypeImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
        // The scale type is set only when it differs, so a repeated load does not reset the view
        // again.
        if(resource!= null && view.getScaleType() != ImageView.ScaleType.FIT_XY){
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        super.onResourceReady(resource, glideAnimation);
    }

    @Override
    protected void setResource(Bitmap resource) {
        super.setResource(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // With no error drawable, the current scale type is left as it is.
        if(errorDrawable != null && view != null && view.getScaleType() != ImageView.ScaleType.CENTER_CROP){
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // The same check is used when a load starts and when it is cleared, so a reused view goes
        // back to CENTER_CROP for its placeholder.
        if(placeholder != null && view != null && view.getScaleType() != ImageView.ScaleType.CENTER_CROP){
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        if(placeholder != null && view != null && view.getScaleType() != ImageView.ScaleType.CENTER_CROP){
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.onLoadCleared(placeholder);
    }
}
