/*
 * Lets a list row slide its content to the left to reveal a menu tucked beyond its right edge.
 * ViewDragHelper does the drag: it captures only the content view, keeps its left edge between
 * −menuWidth and 0, and on release settles it fully open or closed. contentLeft records the
 * content's position, so a relayout keeps the offset, and the menu view is shifted by the same
 * distance on every move. computeScroll drives the settle animation frame by frame. Once motion
 * stops, updateStatus reports the new open or closed state to the listener, once for each change.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 左滑露出菜单的列表行。第一个子 View 为内容，第二个为藏在右侧的菜单（如删除按钮）；
 * 内容左滑过菜单一半宽度或快速左滑时展开，否则收回。
 */
public class SwipeView extends FrameLayout {

    private ViewDragHelper dragHelper;
    private View contentView;
    private View menuView;
    private int menuWidth;
    /**
     * 0 means closed and −menuWidth means fully open. Any value in between is a drag or a settle
     * in progress.
     */
    private int contentLeft;
    private boolean dragable = true;
    /**
     * This is the last state reported to the listener, so updateStatus can tell when a real change
     * happened.
     */
    private boolean opened;
    private SwipeStatusListener listener;
    private float flingVelocity;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // The fling threshold is 400 dp per second, for example 800 px/s at density 2.
        flingVelocity = 400 * context.getResources().getDisplayMetrics().density;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setOnSwipeStatusChangeListener(SwipeStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 收回菜单
     */
    public void close() {
        // The slide starts only when the row is not already closed. A true return means motion
        // remains, so a frame is scheduled to drive computeScroll.
        if (contentView != null && contentLeft != 0 && dragHelper.smoothSlideViewTo(contentView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The children are read again on every layout, so the row needs at least a content child.
        // A missing second child disables swiping.
        contentView = getChildAt(0);
        menuView = getChildAt(1);
        int width = right - left;
        // The content is placed at contentLeft, not at 0, so a layout pass during or after a swipe
        // does not snap the row shut.
        contentView.layout(contentLeft, 0, contentLeft + width, contentView.getMeasuredHeight());
        if (menuView != null) {
            menuWidth = menuView.getMeasuredWidth();
            // The menu sits directly to the right of the content and keeps its measured width,
            // which also sets how far the content can slide.
            menuView.layout(contentLeft + width, 0, contentLeft + width + menuWidth, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ViewDragHelper decides when a horizontal drag begins. Until then, touches still reach
        // the content's own children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper sees
        // every move and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle animation by one step and schedules the next frame until
        // the content comes to rest.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void updateStatus() {
        // A callback fires only on a real change: a row that is already closed and settles closed
        // again stays silent.
        if (contentLeft == 0 && opened) {
            opened = false;
            if (listener != null) {
                listener.onSwipeClosed(this);
            }
        } else if (menuWidth > 0 && contentLeft == -menuWidth && !opened) {
            opened = true;
            if (listener != null) {
                listener.onSwipeOpened(this);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Dragging stays off while dragable is false or while the row has no menu, and only
            // the content can be grabbed.
            return dragable && menuView != null && child == contentView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper start horizontal drags that begin over clickable
            // children.
            return menuWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Example with menuWidth 200: a requested left of −250 becomes −200 and +30 becomes 0,
            // so the content never slides right or past the menu.
            return Math.max(-menuWidth, Math.min(0, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // The menu is not captured by the helper, so it is shifted by the same dx to stay
            // attached to the content's right edge.
            menuView.offsetLeftAndRight(dx);
            if (listener != null) {
                listener.onSwipeDragged(SwipeView.this);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open;
            // Clear flings win: faster than the threshold to the left opens the row, and to the
            // right closes it. Slower releases use position: with menuWidth 200, −120 opens and
            // −80 closes.
            if (xvel < -flingVelocity) {
                open = true;
            } else if (xvel > flingVelocity) {
                open = false;
            } else {
                open = contentLeft < -menuWidth / 2;
            }
            // settleCapturedViewAt only starts the motion, so a frame is requested to run
            // computeScroll.
            dragHelper.settleCapturedViewAt(open ? -menuWidth : 0, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeView.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                // 横向拖动开始后不让列表再拦截
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (state == ViewDragHelper.STATE_IDLE) {
                updateStatus();
            }
        }
    }

    public interface SwipeStatusListener {
        void onSwipeOpened(SwipeView swipeView);

        void onSwipeClosed(SwipeView swipeView);

        void onSwipeDragged(SwipeView swipeView);
    }
}
