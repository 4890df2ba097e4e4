/*
 * Wraps the support ViewPager so that an IllegalArgumentException thrown while deciding whether to
 * intercept a touch is printed and swallowed instead of crashing the app.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager2 extends ViewPager {
    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        // If the superclass throws, returnValue stays false, so this pager does not intercept that
        // event.
        try {
            returnValue = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return returnValue;
    }
}
