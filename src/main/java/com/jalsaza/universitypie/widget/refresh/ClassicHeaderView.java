/*
 * Pull-to-refresh header that switches between an arrow, a spinner and a success icon, and updates
 * its prompt text as the parent layout reports drag offset and refresh state. `onFinishInflate`
 * must run before any state callback, because it looks up the child views those callbacks use.
 * `isArrowFlipped` makes each rotate animation play once per crossing of `headerHeight` rather
 * than on every move. An optional SwipeListener receives every offset together with the header
 * height.
 */
package com.jalsaza.universitypie.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.LogUtils;

/**
 * 刷新头部，向着头部翻转，头部翻转，转圈圈
 */
public class ClassicHeaderView extends SwipeRefreshHeaderLayout {

    private String TAG = "ClassicHeaderView";
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private TextView refreshTextView;
    private ImageView arrowView;
    private ImageView successView;
    private ProgressBar progressBar;
    private boolean isArrowFlipped = false;

    private int headerHeight = 0;

    public ClassicHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);

        // The header height in pixels is the threshold: dragging past it switches the prompt to
        // release-to-refresh.
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_twitter);
    }


    public ClassicHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicHeaderView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshTextView = (TextView) findViewById(R.id.tvRefresh);
        arrowView = (ImageView) findViewById(R.id.ivArrow);
        successView = (ImageView) findViewById(R.id.ivSuccess);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }


    @Override
    public void showRefreshing() {
        // While refreshing, only the spinner is visible, and any running arrow animation is
        // cleared.
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        refreshTextView.setText("刷新中...");
    }

    @Override
    public void onPrepare2() {
        LogUtils.debug(TAG, "onPrepare()");
    }

    public interface SwipeListener {
        /**
         * `isRefreshing` receives the `isComplete` flag from `onMove`, and `isResetAnimation` is
         * true only for the call made from `onReset`.
         */
        void onSwipe(int mOffsetY, int headerViewHeight, boolean isRefreshing, boolean isResetAnimation);
    }

    private SwipeListener swipeListener;

    public void setOnMSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public void onMove(int mOffsetY, boolean isComplete) {

        // The listener is notified before the early return, so it sees completed moves too.
        if (swipeListener != null) {
            swipeListener.onSwipe(mOffsetY, headerHeight, isComplete, false);
        }

        // Once refreshing is complete, moves leave the views as `onRefreshComplete` set them.
        if (isComplete)
            return;
        arrowView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        successView.setVisibility(GONE);
        // With a header height of 100, an offset of 120 and the arrow down, the arrow rotates up
        // once; moving back to 80 rotates it down. An offset of exactly 100 changes neither the
        // text nor the arrow.
        if (mOffsetY > headerHeight) {
            refreshTextView.setText("松开后刷新");
            if (!isArrowFlipped) { // 箭头向上
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateUpAnimation);
                isArrowFlipped = true;
            }
        } else if (mOffsetY < headerHeight) {
            if (isArrowFlipped) { // 箭头向下
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateDownAnimation);
                isArrowFlipped = false;
            }
            refreshTextView.setText("下拉可以刷新");
        }

    }

    @Override
    public void onRelease2() {
        LogUtils.debug(TAG, "onRelease()");
    }

    @Override
    public void onRefreshComplete() {
        // Clearing the flag makes the next drag start from the arrow-down state.
        isArrowFlipped = false;

        successView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        refreshTextView.setText("刷新完成");
    }

    @Override
    public void onReset() {
        isArrowFlipped = false;
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        if (swipeListener != null) {
            // A reset is reported to the listener as offset 0 with both flags true.
            swipeListener.onSwipe(0, headerHeight, true, true);
        }
    }
}
