/*
 * A base class for refresh headers that does nothing by default. Subclasses override the hooks to
 * draw each stage. SwipeToLoadLayout calls them only when its header child is an instance of this
 * class. Before a pull it calls onPrepare2(), then onMove() for each offset change, then
 * onRelease2() on release. After that it may call showRefreshing(), then onRefreshComplete(), and
 * finally onReset() once the header is fully back at its start.
 */
package com.jalsaza.universitypie.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 下拉刷新头部基类，放在SwipeToLoadLayout中id为swipe_refresh_header的位置，
 * 由SwipeToLoadLayout在下拉、释放、刷新、完成各阶段回调
 */
public abstract class SwipeRefreshHeaderLayout extends FrameLayout {

    /**
     * Both shorter constructors delegate to the three-argument one, with a null attribute set and
     * a default style of 0, so creating a header in code and inflating it from XML run the same
     * setup.
     */
    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始下拉
     */
    public void onPrepare2() {
    }

    /**
     * 头部位移变化
     *
     * @param mOffsetY   当前下拉距离(px)
     * @param isComplete 不是手指拖动引起的位移(刷新中、刷新完成后回弹)时为true
     */
    public void onMove(int mOffsetY, boolean isComplete) {
    }

    /**
     * 手指松开
     */
    public void onRelease2() {
    }

    /**
     * 进入刷新状态
     */
    public void showRefreshing() {
    }

    /**
     * 刷新结束，开始回弹
     */
    public void onRefreshComplete() {
    }

    /**
     * 回到初始位置
     */
    public void onReset() {
    }
}
