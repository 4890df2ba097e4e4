/*
 * TextView with a dp-based line spacing setter and a plain text setter.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for question text that may carry image spans.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLineSpacingDP(int dp) {
        // Adds dp times the screen density as extra spacing and leaves the multiplier at 1, so 4
        // dp at density 3 adds 12 pixels.
        setLineSpacing(dp * getResources().getDisplayMetrics().density, 1f);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }
}
