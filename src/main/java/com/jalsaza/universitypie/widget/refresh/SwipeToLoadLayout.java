/*
 * A container that shows a refresh header above its content and a load-more footer below it. It
 * picks up to three children by id, and a single offset field moves all of them: a positive offset
 * shifts the content down to reveal the header, and a negative one shifts it up to reveal the
 * footer. Touch handling starts a drag only when the content cannot scroll any further that way.
 * Releasing past the header or footer height then calls setRefreshing(true) or
 * setLoadingMore(true). Otherwise the offset springs back. Callers end a refresh or load-more with
 * setRefreshing(false) or setLoadingMore(false). Every offset change requests a layout and is also
 * reported to the header's hooks.
 */
package com.jalsaza.universitypie.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.jalsaza.universitypie.R;

/**
 * 下拉刷新、上拉加载更多布局。
 * 子View按id识别：swipe_refresh_header(头部，可选)、swipe_target(内容，必需)、swipe_load_more_footer(底部，可选)。
 * 内容滚动到顶部后继续下拉超过头部高度松开即刷新；滚动到底部后继续上拉超过底部高度松开即加载更多。
 */
public class SwipeToLoadLayout extends ViewGroup {

    /** 拖动阻尼，手指移动2px头部移动1px */
    private static final float DRAG_RATE = 0.5f;
    /**
     * The offset animation always lasts this many milliseconds, whatever distance it covers.
     */
    private static final int ANIM_DURATION = 250;
    /** 刷新完成后停留显示"刷新完成"的时间 */
    private static final int COMPLETE_DELAY = 300;

    /**
     * Set once a drag passes the slop and the content cannot scroll that way. While not DRAG_NONE,
     * onInterceptTouchEvent() takes the events away from the content.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD_MORE = 2;

    private View headerView;
    private View targetView;
    private View footerView;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    /** 内容区的纵向位移：大于0为下拉露出头部，小于0为上拉露出底部 */
    private int offset;
    /**
     * headerHeight and footerHeight are recorded during measurement and serve both as release
     * thresholds and as resting offsets. footerHeight is 0 while the footer is GONE.
     */
    private int headerHeight;
    private int footerHeight;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private int dragMode = DRAG_NONE;
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    /**
     * Children with any other id are ignored. They are never measured or laid out by this layout.
     */
    private void findChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id == R.id.swipe_refresh_header) {
                headerView = child;
            } else if (id == R.id.swipe_target) {
                targetView = child;
            } else if (id == R.id.swipe_load_more_footer) {
                footerView = child;
            }
        }
        // The footer's visibility is re-synced with loadMoreEnabled whenever children are scanned,
        // so a footer added later obeys an earlier setLoadMoreEnabled(false).
        if (footerView != null) {
            footerView.setVisibility(loadMoreEnabled ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findChildren();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == headerView) headerView = null;
        if (child == targetView) targetView = null;
        if (child == footerView) footerView = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (targetView != null) {
            // The content always gets exactly the padded size of this layout. It moves only by the
            // offset and never shrinks.
            targetView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerHeight = headerView.getMeasuredHeight();
        }
        if (footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
            footerHeight = footerView.getVisibility() == GONE ? 0 : footerView.getMeasuredHeight();
        }
        // While idle, the offset snaps to the resting value for the current state, so a header
        // whose height changes during a refresh stays fully shown. A running drag or animation is
        // left alone.
        if (dragMode == DRAG_NONE && (animator == null || !animator.isStarted())) {
            offset = restingOffset();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (headerView != null) {
            // The header hangs just above the content: with offset 0 its bottom sits at the top
            // padding, fully hidden, and it moves down by the positive part of the offset.
            int headerBottom = top + Math.max(offset, 0);
            headerView.layout(left, headerBottom - headerView.getMeasuredHeight(),
                    left + headerView.getMeasuredWidth(), headerBottom);
        }
        if (targetView != null) {
            targetView.layout(left, top + offset,
                    left + targetView.getMeasuredWidth(), top + offset + targetView.getMeasuredHeight());
        }
        if (footerView != null) {
            // The footer sits just below the bottom padding and rises only by the negative part of
            // the offset.
            int footerTop = bottom + Math.min(offset, 0);
            footerView.layout(left, footerTop,
                    left + footerView.getMeasuredWidth(), footerTop + footerView.getMeasuredHeight());
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (footerView != null) {
            footerView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * 设为true时展开头部并回调onRefresh；设为false时显示完成状态后收起头部
     */
    public void setRefreshing(boolean refreshing) {
        // Repeating the current state does nothing, so onRefresh() fires once per refresh.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            // Starting a refresh drops a load-more in progress. The offset then animates toward
            // the header height from wherever it currently is.
            if (loadingMore) {
                loadingMore = false;
            }
            if (headerView instanceof SwipeRefreshHeaderLayout) {
                ((SwipeRefreshHeaderLayout) headerView).showRefreshing();
            }
            animateOffsetTo(headerHeight, 0);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        } else {
            if (headerView instanceof SwipeRefreshHeaderLayout) {
                ((SwipeRefreshHeaderLayout) headerView).onRefreshComplete();
            }
            // The delay applies only when the header is on screen, so the finished state stays
            // visible for COMPLETE_DELAY ms before the header slides away.
            animateOffsetTo(restingOffset(), offset > 0 ? COMPLETE_DELAY : 0);
        }
    }

    /**
     * 设为true时露出底部并回调onLoadMore；设为false时收起底部
     */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            // Unlike a refresh, a load-more has no completion delay, and when it ends the footer
            // slides away at once.
            animateOffsetTo(-footerHeight, 0);
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else {
            animateOffsetTo(restingOffset(), 0);
        }
    }

    /**
     * The offset the layout settles at when not dragging: for example, headerHeight 150 while
     * refreshing, -footerHeight while loading more, and 0 otherwise.
     */
    private int restingOffset() {
        if (refreshing) {
            return headerHeight;
        }
        if (loadingMore) {
            return -footerHeight;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is only recorded and never intercepted, so the content still
                // receives the start of every gesture.
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    startDragIfNeeded(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                break;
        }
        // Returning true once a drag mode is set hands the rest of the gesture to onTouchEvent().
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // Taking the down event when enabled lets this layout start a drag even when no
                // child consumed the touch.
                return isEnabled();
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    startDragIfNeeded(ev);
                } else {
                    float y = ev.getY();
                    // DRAG_RATE halves finger movement. lastY advances only by the distance
                    // actually used, so fractions carry over: a 3 px move gives (int) 1.5 = 1 px
                    // of offset, and lastY advances 2 px, leaving 1 px for the next event.
                    int newOffset = offset + (int) ((y - lastY) * DRAG_RATE);
                    lastY += (newOffset - offset) / DRAG_RATE;
                    // The clamp keeps a refresh drag from crossing below 0 into the footer, and a
                    // load-more drag from crossing above 0 into the header.
                    if (dragMode == DRAG_REFRESH) {
                        newOffset = Math.max(newOffset, 0);
                    } else {
                        newOffset = Math.min(newOffset, 0);
                    }
                    setOffset(newOffset, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != DRAG_NONE) {
                    finishDrag();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragIfNeeded(MotionEvent ev) {
        // No new drag starts while a refresh or load-more is running, so the content scrolls
        // normally during it.
        if (!isEnabled() || targetView == null || refreshing || loadingMore) {
            return;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A drag needs a vertical movement beyond the touch slop that is also larger than the
        // horizontal one, so mostly horizontal swipes stay with the content.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        // A direction of -1 asks whether the content can still scroll up toward its top. Only
        // content already at its top can be pulled to reveal the header.
        if (dy > 0 && refreshEnabled && headerView != null && !canScroll(targetView, -1)) {
            dragMode = DRAG_REFRESH;
            if (headerView instanceof SwipeRefreshHeaderLayout) {
                ((SwipeRefreshHeaderLayout) headerView).onPrepare2();
            }
        } else if (dy < 0 && loadMoreEnabled && !canScroll(targetView, 1)) {
            dragMode = DRAG_LOAD_MORE;
        }
        if (dragMode != DRAG_NONE) {
            // Resetting lastY keeps the distance spent crossing the slop out of the offset.
            // Cancelling the animator lets the drag continue from the current offset rather than
            // fight a running animation.
            lastY = ev.getY();
            if (animator != null) {
                animator.cancel();
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void finishDrag() {
        // dragMode is cleared before the release is handled, so setRefreshing() and the animations
        // run with no drag in progress.
        int mode = dragMode;
        dragMode = DRAG_NONE;
        if (mode == DRAG_REFRESH) {
            if (headerView instanceof SwipeRefreshHeaderLayout) {
                ((SwipeRefreshHeaderLayout) headerView).onRelease2();
            }
            // Release has to reach the full header height: with a header of 150, an offset of 160
            // starts a refresh that settles at 150, while 100 springs back to 0. A header of
            // height 0 never triggers a refresh.
            if (headerHeight > 0 && offset >= headerHeight) {
                setRefreshing(true);
            } else {
                animateOffsetTo(0, 0);
            }
        } else if (mode == DRAG_LOAD_MORE) {
            // With a visible footer, the pull must reach its height. With no footer, or one that
            // is GONE, a pull just past the touch slop is enough.
            if (footerHeight > 0 ? -offset >= footerHeight : -offset > touchSlop) {
                setLoadingMore(true);
            } else {
                animateOffsetTo(0, 0);
            }
        }
    }

    /**
     * 内容或其中可见的子View还能否朝direction方向滚动(负数向上，正数向下)
     */
    private boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each change triggers a new layout pass, and onLayout() places the children from the new
     * offset. byUser is false for animated moves, which reach the header as isComplete true.
     * Negative offsets are not reported to the header.
     */
    private void setOffset(int newOffset, boolean byUser) {
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        requestLayout();
        if (offset >= 0 && headerView instanceof SwipeRefreshHeaderLayout) {
            ((SwipeRefreshHeaderLayout) headerView).onMove(offset, !byUser);
        }
    }

    /**
     * A start delay of 0 means the animation begins at once. When the offset already equals the
     * target, it settles right away without animating.
     */
    private void animateOffsetTo(final int target, int delay) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            onOffsetSettled();
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.setStartDelay(delay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // The flag exists because a cancelled Animator also receives onAnimationEnd.
                // Without it, an animation interrupted by a drag would still report the header as
                // settled.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onOffsetSettled();
                }
            }
        });
        animator.start();
    }

    private void onOffsetSettled() {
        // onReset() fires only once the header is fully hidden and no refresh is running.
        if (offset == 0 && !refreshing && headerView instanceof SwipeRefreshHeaderLayout) {
            ((SwipeRefreshHeaderLayout) headerView).onReset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling on detach stops the animator from changing the offset and requesting
            // layouts on a detached view.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
