/*
 * Shows a picture fetched by URL through Glide inside a RoundedImageView, clipped either to a
 * circle or to small rounded corners. Callers pick the shape with setType and the fallback
 * drawable with setDefaultImageResId, then call setImageUrl. The fallback must be set first,
 * because each load reads defaultResId at the moment it starts.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * A rounded or circular image loaded from a URL.
 */
public class NetImageView2 extends RoundedImageView {
    private static final float ROUND_RADIUS_DP = 5f;

    /**
     * Stays 0 until setDefaultImageResId is called, and is then used both while loading and when a
     * load fails.
     */
    private int defaultResId;

    public enum ShapeType {
        CIRCLE, ROUND
    }

    public NetImageView2(Context context) {
        super(context);
    }

    public NetImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(ShapeType type) {
        if (type == ShapeType.CIRCLE) {
            setOval(true);
        } else {
            setOval(false);
            // The radius is given in dp and converted to pixels, so on a density-2 screen the
            // corners are 5 × 2 = 10 px.
            setCornerRadius(ROUND_RADIUS_DP * getResources().getDisplayMetrics().density);
        }
    }

    public void setDefaultImageResId(int resId) {
        defaultResId = resId;
    }

    public void setImageUrl(String url) {
        Context context = getContext();
        // No load is started for an activity that is already closing. Other contexts, such as the
        // application, always pass this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            // asBitmap decodes the result as a still bitmap. Any exception thrown while the
            // request is built is printed and otherwise ignored, so the view keeps whatever it
            // showed before.
            Glide.with(context).load(url).asBitmap().placeholder(defaultResId).error(defaultResId)
                    .into(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
