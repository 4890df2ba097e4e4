/*
 * A vertical LinearLayout that scrolls its own content by up to maxY, which is the header height
 * minus topOffset, to collapse the header before the pages scroll. dispatchTouchEvent records
 * velocity for every event. onInterceptTouchEvent and onTouchEvent ask checkStartDrag whether a
 * gesture belongs to the header. On release, a fling runs on the Scroller through computeScroll,
 * which hands any distance left over to ScrollableHelper. scrollTo clamps every move to 0..maxY,
 * and onScrollChanged reports each change.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 头部可收起的纵向布局：第一个子 View 是头部，其后（页签、ViewPager）占满头部收起后剩下的高度。
 * 上滑先收起头部，直到只留下 topOffset 高；当前页的列表滚到顶后再下拉则展开头部。
 * 头部收起途中的快速上滑，收到底后余下的速度交给当前页的列表。
 */
public class HeaderViewPager extends LinearLayout {

    /**
     * Holds only the container last set; nothing here changes it when the page changes, so the
     * caller must. Otherwise top checks and fling handoff go to the old page.
     */
    private ScrollableHelper scrollableHelper = new ScrollableHelper();
    private OnScrollListener onScrollListener;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int topOffset;
    /**
     * The collapsible distance in px, recomputed on every measure. It bounds scrollTo and the
     * check in onLayout.
     */
    private int maxY;
    private float downX;
    private float downY;
    /**
     * The finger's Y at the previous move while dragging; each move scrolls by the difference. For
     * example, going from 500 to 470 scrolls the content 30 px up.
     */
    private float lastY;
    private boolean dragging;

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCurrentScrollableContainer(ScrollableHelper.ScrollableContainer container) {
        scrollableHelper.setCurrentScrollableContainer(container);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * 头部收起后仍留出的高度（如盖在上面的标题栏高度）
     */
    public void setTopOffset(int topOffset) {
        if (this.topOffset != topOffset) {
            this.topOffset = topOffset;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        // The header is measured with no height limit so its natural height sets maxY. A 600 px
        // header with topOffset 150 gives 450; a header shorter than topOffset gives 0.
        measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        maxY = Math.max(0, header.getMeasuredHeight() - topOffset);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 子 View 按可见高度加头部可收起的高度排布，自身仍只占可见高度
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
        // The view itself keeps the given height; children that extend past it come into view only
        // by scrolling.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // If the header shrank or topOffset grew, the old scroll can exceed the new maxY, so the
        // scroll is pulled back to it.
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is ignored and y is clamped, so drags, flings and layout all stay within 0..maxY.
        super.scrollTo(0, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, maxY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Every gesture starts fresh: old samples are dropped, the drag flag is reset and a
            // running fling is stopped, so the finger catches the content.
            velocityTracker.clear();
            downX = ev.getX();
            downY = lastY = ev.getY();
            dragging = false;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
        // Samples every event, including those consumed by children, so the fling velocity covers
        // the whole gesture.
        velocityTracker.addMovement(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            checkStartDrag(ev);
        }
        // Once this returns true, later moves come to onTouchEvent and the child receives a
        // cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Checked here too because, when no child took the down event, moves come
                    // straight to onTouchEvent without interception.
                    checkStartDrag(ev);
                }
                if (dragging) {
                    float y = ev.getY();
                    scrollTo(0, getScrollY() + (int) (lastY - y));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // Negated so that an upward swipe, which has a negative Y velocity, moves
                    // scrollY up.
                    int velocityY = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        // The bounds are wide so that the Scroller never stops the fling at 0 or
                        // maxY itself; computeScroll does that clamping and the handoff.
                        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        postInvalidateOnAnimation();
                    }
                    dragging = false;
                }
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps coming here even when no
        // drag started.
        return true;
    }

    /**
     * 纵向移动超过 touchSlop 时：上滑且头部未收起完，或下拉且头部未全展开且当前列表已在顶部，由自己拖动头部
     */
    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = ev.getY() - downY;
        // Needs a mostly vertical move past the slop. For example, dy -20 with dx 5 and a slop of
        // 16 counts as an upward move.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > dx) {
            int scrollY = getScrollY();
            boolean up = dy < 0;
            if ((up && scrollY < maxY) || (!up && scrollY > 0 && scrollableHelper.isScrolledToTop())) {
                dragging = true;
                lastY = ev.getY();
                // Stops ancestors from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The direction comes from the fling's start and end points, because the current
            // velocity has no sign.
            boolean flingUp = scroller.getFinalY() > scroller.getStartY();
            if (flingUp && y >= maxY) {
                // 头部已收起，余下的滑动交给当前页的列表
                scrollTo(0, maxY);
                // The list continues with the fling's remaining distance and time. For example, a
                // final Y of 1200 reached at y 450 leaves 750 px for the list.
                int distance = scroller.getFinalY() - y;
                int duration = scroller.getDuration() - scroller.timePassed();
                scrollableHelper.scrollFling((int) scroller.getCurrVelocity(), distance, duration);
                scroller.forceFinished(true);
            } else if (!flingUp && y <= 0) {
                scrollTo(0, 0);
                scroller.forceFinished(true);
            } else {
                scrollTo(0, y);
                postInvalidateOnAnimation();
            }
        }
    }

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }
}
