package com.jalsaza.universitypie.utils.swipeactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalsaza.universitypie.R;

/**
 * 可从屏幕左边缘向右滑动关闭的界面
 */
public class SwipeBackActivity extends FragmentActivity {

    private SwipeBackLayout swipeBackLayout;
    private boolean swipeBackEnable = true;
    /**
     * finish时是否使用向右退出的动画
     */
    private boolean overrideExitAnimation = true;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        if (swipeBackLayout == null && decor.getChildCount() > 0) {
            View content = decor.getChildAt(0);
            decor.removeView(content);
            swipeBackLayout = new SwipeBackLayout(this);
            swipeBackLayout.addView(content);
            decor.addView(swipeBackLayout);
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }

    public void setOverrideExitAniamtion(boolean override) {
        this.overrideExitAnimation = override;
    }

    @Override
    public void finish() {
        super.finish();
        if (overrideExitAnimation) {
            overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
        }
    }

    /**
     * 滑动完成后按返回键处理；界面关闭时内容已移出屏幕，不再播放退出动画，未关闭时内容滑回原位
     */
    private void finishBySwipe() {
        onBackPressed();
        if (isFinishing()) {
            overridePendingTransition(0, 0);
        } else {
            swipeBackLayout.settle(false);
        }
    }

    /**
     * 包住整个窗口内容，从左边缘按下后横向拖动内容，超过三分之一宽度或快速右滑松手即关闭
     */
    private class SwipeBackLayout extends FrameLayout {

        private final int edgeSize;
        private final int touchSlop;
        private final int minFlingVelocity;
        private float downX;
        private float downY;
        private boolean edgeTouched;
        private boolean dragging;
        private VelocityTracker velocityTracker;
        private View content;

        SwipeBackLayout(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            edgeSize = (int) (20 * density + 0.5f);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = (int) (400 * density);
            setWillNotDraw(false);
        }

        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            content = child;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!swipeBackEnable || content == null) {
                return false;
            }
            trackGesture(ev);
            return dragging;
        }

        private void trackGesture(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    edgeTouched = downX <= edgeSize;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (edgeTouched && !dragging) {
                        float dx = ev.getX() - downX;
                        float dy = ev.getY() - downY;
                        if (dx > touchSlop && dx > Math.abs(dy)) {
                            dragging = true;
                            downX = ev.getX();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    edgeTouched = false;
                    break;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!swipeBackEnable || content == null) {
                return false;
            }
            if (!dragging) {
                trackGesture(ev);
                return edgeTouched;
            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(Math.max(0, ev.getX() - downX));
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;
                    edgeTouched = false;
                    boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (content.getTranslationX() > getWidth() / 3f || velocity > minFlingVelocity);
                    settle(close);
                    break;
            }
            return true;
        }

        private void settle(final boolean close) {
            ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationX(), close ? getWidth() : 0);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    content.setTranslationX((Float) animation.getAnimatedValue());
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (close) {
                        finishBySwipe();
                    }
                }
            });
            animator.start();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (content != null && content.getTranslationX() > 0) {
                int alpha = (int) (0x99 * (1 - content.getTranslationX() / getWidth()));
                canvas.drawColor(alpha << 24);
            }
            super.dispatchDraw(canvas);
        }
    }
}
