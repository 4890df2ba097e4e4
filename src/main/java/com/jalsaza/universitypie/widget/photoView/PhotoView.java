/*
 * An ImageView that can be zoomed, permanently in MATRIX scale mode, with a PhotoViewAttacher
 * handling all touch gestures and computing the image matrix. Whenever a new image is set, the
 * attacher recomputes the fit and clears the zoom.
 */
package com.jalsaza.universitypie.widget.photoView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放查看的图片控件，手势由 PhotoViewAttacher 处理
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        super(context);
        // The attacher is created first, and the MATRIX mode is set through super because the
        // overridden setScaleType() ignores every call.
        attacher = new PhotoViewAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * 图片总以居中完整显示为起点再缩放（即 FIT_CENTER），控件自身保持矩阵模式
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check covers setImageDrawable() calls that arrive before the attacher field is
        // assigned, such as any made while the superclass constructor runs.
        if (attacher != null) {
            attacher.update();
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }
}
