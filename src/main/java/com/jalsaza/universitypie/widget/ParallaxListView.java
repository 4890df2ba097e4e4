/*
 * Makes the header view of a ListView stretch when the user keeps dragging down while the list is
 * already scrolled to the top, and springs it back when the finger lifts. onTouchEvent tracks the
 * finger's vertical steps and turns half of each step into extra header height, kept between the
 * original height and headerHeight × zoomRatio. Moves that change the height are consumed, so the
 * list itself does not scroll. On release, restoreHeader animates the height back down.
 * setParallaxHeader must be called first; until then touches go straight to ListView.
 */
package com.jalsaza.universitypie.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 头部可下拉放大的列表：列表在顶部时继续下拉，头部视图随手指拉高（最多到原高的 zoomRatio 倍），松手后弹回原高。
 */
public class ParallaxListView extends ListView {

    private View parallaxHeader;
    private int headerHeight;
    private double zoomRatio = 1.5;
    /**
     * A value of -1 means that no previous finger position is known for the current gesture.
     */
    private float lastY = -1;

    public ParallaxListView(Context context) {
        super(context);
    }

    public void setZoomRatio(double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    /**
     * @param header       下拉时被拉高的头部视图
     * @param headerHeight 头部的原高度
     */
    public void setParallaxHeader(View header, int headerHeight) {
        this.parallaxHeader = header;
        this.headerHeight = headerHeight;
        // A header that has no layout params yet keeps its size for now. The stored headerHeight
        // is still used as the floor for stretching.
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params != null) {
            params.height = headerHeight;
            header.setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (parallaxHeader != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    // A move that arrives without a recorded DOWN, for example after ACTION_CANCEL
                    // reset lastY, uses the current point as its start, so the first step counts
                    // as 0.
                    if (lastY < 0) {
                        lastY = y;
                    }
                    // dy is the step since the previous MOVE, not since the DOWN: positive when
                    // dragging down, negative when dragging back up.
                    int dy = (int) (y - lastY);
                    lastY = y;
                    int height = parallaxHeader.getHeight();
                    // Dragging up is handled here only while the header is stretched, so the user
                    // can shrink it back before the list scrolls. Example: headerHeight 200 and
                    // ratio 1.5 give a cap of 300. Height 260 with dy 30 becomes 275, and height
                    // 290 with dy 40 stops at 300.
                    if (isAtTop() && (dy > 0 || height > headerHeight)) {
                        // 拉动距离减半，手感更沉
                        int newHeight = Math.max(headerHeight,
                                Math.min((int) (headerHeight * zoomRatio), height + dy / 2));
                        setHeaderHeight(newHeight);
                        // While the header stays above its original height, the event is consumed.
                        // Once it is back at the base height, the move falls through and the list
                        // scrolls normally.
                        if (newHeight > headerHeight) {
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    // Only a stretched header is animated back, so a plain tap or scroll starts no
                    // animator.
                    if (parallaxHeader.getHeight() > headerHeight) {
                        restoreHeader();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        View first = getChildAt(0);
        // An empty list counts as at the top. Otherwise the first row must be position 0 and must
        // not sit above the top padding.
        return first == null || (getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop());
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = parallaxHeader.getLayoutParams();
        params.height = height;
        parallaxHeader.setLayoutParams(params);
    }

    private void restoreHeader() {
        // The animation runs over 300 ms from the height at release down to headerHeight. Each
        // frame writes the new height through the layout params.
        ValueAnimator animator = ValueAnimator.ofInt(parallaxHeader.getHeight(), headerHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
