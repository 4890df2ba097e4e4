/*
 * ScrollView that stops intercepting a gesture once its accumulated horizontal movement exceeds
 * its vertical movement, so horizontal swipes reach child views; otherwise ScrollView's normal
 * interception decides.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 这是一个修改后的ScrollView,加入了和ViewPager结合控制滑动事件的处理.
 */
public class mScollviewInViewPager extends ScrollView {

	/**上一次x坐标*/
    private float lastX = 0.0f; 
    /**上一次y坐标*/
    private float lastY = 0.0f; 
    /**x轴的总共偏移量*/
    private float totalDx = 0.0f;  
    /** y轴的总共偏移量*/
    private float totalDy = 0.0f;

	public mScollviewInViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Totals and last position restart with each new gesture.
			totalDx = totalDy = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// Sums absolute per-move steps, not net displacement: moves of (10,2) then (8,3) give
			// totalDx 18 against totalDy 5, so the check below returns false.
			totalDx += Math.abs(x - lastX); 
			totalDy += Math.abs(y - lastY); 
			lastX = x; 
			lastY = y; 
			if (totalDx > totalDy) {
				return false;// 表示不拦截，交给子view中去进行处理。
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
