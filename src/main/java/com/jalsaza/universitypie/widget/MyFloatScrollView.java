/*
 * A ScrollView that reports its vertical offset to an OnScrollListener while touched and, after
 * the finger lifts, keeps reporting until scrolling stops. setOverScrollRange caps how far content
 * can be pulled past the bottom. lastScrollY is shared by onTouchEvent and the polling handler,
 * which compares against it to decide whether scrolling has stopped.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.jalsaza.universitypie.utils.EventLogger;

/** 滚动控件 */
public class MyFloatScrollView extends ScrollView {
    private OnScrollListener scrollListener;
    public MyFloatScrollView(Context context) {
        super(context, null);
    }

    public MyFloatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyFloatScrollView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener l){
         scrollListener = l;
    }

    public void setOverScrollRange(int range){
        overScrollRange = range;
    }

    /**
     * 0 means no cap, and the platform's maxOverScrollY is used unchanged.
     */
    private int overScrollRange = 0;//用于控制见底时候的越界范围
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {

        EventLogger.logEvent("overScrollBy","scrollY "+scrollY+"scrollRangeY "+scrollRangeY+" maxOverScrollY "+maxOverScrollY);
        // With no range set, or with scrollY at 0 or less, the platform's maxOverScrollY is kept.
        // Otherwise overScrollRange replaces it: a range of 50 lets content travel at most 50 px
        // past the end.
        if(overScrollRange == 0 || scrollY <= 0){
            //如果是0 那么返回默认的滑动策略
            //如果在上端 那么也返回默认的滑动策略
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, overScrollRange, isTouchEvent);
    }

    private int lastScrollY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(scrollListener != null){
            // Saved as the baseline for the first poll after ACTION_UP; it is only updated when a
            // listener is set.
            lastScrollY = getScrollY();
            scrollListener.onScrolled(lastScrollY);
        }

        switch (ev.getAction()){

            // On release the first poll is scheduled 20 ms later, so the motion that continues
            // after the lift is caught.
            case MotionEvent.ACTION_UP:{
                //先松开  Handler检测停止
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),20);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    //轮询滚动位置直到停止
    private Handler scrollHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            int scrollY = getScrollY();
            //如果滚动位置和上次不一样 说明还没停止
            if( lastScrollY != scrollY){
                // Polling repeats every 5 ms while the position keeps changing. The first poll
                // that sees no change is the last one, and it still reports the final position.
                lastScrollY = scrollY;
                //发送一个Message
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),5);
            }

            if(scrollListener != null){
                scrollListener.onScrolled(scrollY);
            }
        }
    };

    /** 监听 */
    public interface OnScrollListener{
        void onScrolled(int scrollY);
    }
}
