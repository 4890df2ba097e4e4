/*
 * Forces a RelativeLayout to be square, with height equal to its measured width, and lays out its
 * children within that square.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(final Context context) {
        super(context);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First finds the width the parent allows: getDefaultSize with 0 gives the spec size for
        // AT_MOST and EXACTLY, and 0 when unspecified.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
//高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // Measuring again with both specs exact yields a square; for example, 300 px wide gives
        // 300 by 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
