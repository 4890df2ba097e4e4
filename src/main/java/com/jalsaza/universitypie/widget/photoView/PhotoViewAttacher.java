/*
 * Adds zoom and pan gestures to an ImageView by handling its touch and layout events. baseMatrix
 * fits the whole image centred in the view, and userMatrix holds the gesture zoom and pan measured
 * from that fit. applyMatrix() combines the two into drawMatrix. Every gesture edits userMatrix
 * and then calls applyMatrix(), which first shifts userMatrix so the image never leaves a gap at
 * an edge it overflows. update() rebuilds the fit and drops the zoom, and it runs on a new image
 * or a change in view size. The edge flags it leaves behind decide when a horizontal drag is
 * handed to the parent view.
 */
package com.jalsaza.universitypie.widget.photoView;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上查看大图的手势：双指缩放、双击放大/还原、放大后拖动、单击回调。
 * 图片先按居中完整显示（基础矩阵），手势改变叠加在其上的缩放平移矩阵。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Scales are relative to the fitted image: 1 is the whole image fitted in the view, and 3 is
     * three times that size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private ImageView imageView;
    private Matrix baseMatrix = new Matrix();
    private Matrix userMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private RectF displayRect = new RectF();
    /**
     * A scratch array reused by getScale() so reading the scale allocates nothing.
     */
    private float[] matrixValues = new float[9];
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OnViewTapListener viewTapListener;
    /**
     * Updated by every applyMatrix() that has a drawable; true means that side of the image
     * touches or is inside the matching view edge.
     */
    private boolean atLeftEdge = true;
    private boolean atRightEdge = true;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.01 margin absorbs float drift, so a scale of 1.004 counts as not zoomed
                // and a double tap zooms it to 2.
                float target = getScale() > MIN_SCALE + 0.01f ? MIN_SCALE : DOUBLE_TAP_SCALE;
                animateScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    // Panning is skipped while a pinch is in progress, so two-finger movement does
                    // not also drag the image.
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                // 拖到左右边缘时把手势交还给外层（如翻页的 ViewPager）
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                // distanceX < 0 means the finger moves right. When the left edge is already
                // showing, the image cannot move any further that way, so the parent may take the
                // gesture over. The same holds for a leftward drag at the right edge.
                if (parent != null && ((distanceX < 0 && atLeftEdge) || (distanceX > 0 && atRightEdge))) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is clamped so the result stays within 1 to 3; for example, at scale
                // 2.5 a factor of 1.5 would give 3.75, so it becomes 3 / 2.5 = 1.2.
                if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * 图片或控件大小变化后重算基础矩阵，并还原缩放
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        // Resetting userMatrix drops any zoom and pan, because positions from the old fit no
        // longer match the new one.
        userMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch that starts on a zoomed image claims the whole gesture from the parent.
        // onScroll() can release it again once an edge is reached.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getScale() > MIN_SCALE + 0.01f) {
            // 放大状态下先由自己处理拖动，不让外层翻页
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Both detectors see every event, and the method always returns true so the view keeps
        // receiving the rest of the gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height triggers update(). A view that only moves keeps its
        // zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    /**
     * Reads only the x scale; both axes are always scaled by the same factor here, so it stands
     * for the whole zoom.
     */
    private float getScale() {
        userMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void animateScale(float target, final float focusX, final float focusY) {
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame scales by the ratio of the new animated value to the current scale,
                // so the total follows the animation. For example, 1 → 1.5 applies ×1.5, and then
                // 1.5 → 2 applies ×1.333. The clamping translation in applyMatrix() does not
                // change the scale.
                float factor = (Float) animation.getAnimatedValue() / getScale();
                userMatrix.postScale(factor, factor, focusX, focusY);
                applyMatrix();
            }
        });
        animator.start();
    }

    /**
     * 把图片限制在控件内：比控件小的方向居中，比控件大的方向不留空边
     */
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(userMatrix);
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = boundDelta(displayRect.left, displayRect.right, viewWidth);
            float dy = boundDelta(displayRect.top, displayRect.bottom, viewHeight);
            userMatrix.postTranslate(dx, dy);
            // The 0.5 px tolerance keeps float rounding from reporting an edge as not reached.
            atLeftEdge = displayRect.left + dx >= -0.5f;
            atRightEdge = displayRect.right + dx <= viewWidth + 0.5f;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * For a view 1000 wide, an image spanning 100 to 700 fits, so the result is (1000 - 600) / 2 -
     * 100 = 100 and the image moves to 200 to 800. An oversized image spanning 50 to 1550 returns
     * -50 to close the left gap.
     */
    private float boundDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
