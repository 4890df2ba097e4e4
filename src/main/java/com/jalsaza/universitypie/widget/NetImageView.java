/*
 * An ImageView that loads an image from a URL with Glide and shows a default resource while
 * loading. setImageUrl, and its alias setUrl, skip the load when the hosting Activity is
 * finishing; otherwise they call loadImage and print and swallow any exception. setImageUrl always
 * takes the bitmap path, which uses defaultResId as the placeholder and delivers the result
 * through ScaleTypeImageViewTarget.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.utils.ScaleTypeImageViewTarget;

public class NetImageView extends ImageView {

    private int defaultResId;
    private int errorResId;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        // Also sets errorResId back to 0.
        setImageResIds(defaultImage, 0);
    }

    private void setImageResIds(int defaultImage, int errorImage) {
        defaultResId = defaultImage;
        errorResId = errorImage;
    }

    public void setImageUrl(String url) {
        Context activity = getContext();
        // A Context that is not an Activity always passes; only a finishing Activity skips the
        // load.
        if ((!(activity instanceof Activity) || !((Activity) activity).isFinishing())) {
            try {
                loadImage(url, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadImage(String url, boolean isBackground) {
        if (isBackground) {
            Glide.with(getContext())
                    .load(url)
                    .centerCrop()
                    .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this) {

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // On failure the fallbacks come in order: the error image, then the
                            // default image, then Glide's own handling when both are 0.
                            if (errorResId != 0) {
                                setImageResource(errorResId);
                            } else if (defaultResId != 0) {
                                setImageResource(defaultResId);
                            } else {
                                super.onLoadFailed(e, errorDrawable);
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // When set, the default image is shown at load start in place of
                            // Glide's placeholder.
                            if (defaultResId != 0) {
                                setImageResource(defaultResId);
                            } else {
                                super.onLoadStarted(placeholder);
                            }
                        }
                    });
        } else {
            Glide.with(getContext())
                    .load(url)
                    .asBitmap().dontAnimate().placeholder(defaultResId)
                    .into(new ScaleTypeImageViewTarget(this));
        }
    }

    public void setUrl(String url) {
        setImageUrl(url);
    }
}
