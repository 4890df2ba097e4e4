/*
 * Keeps the text and its left drawable horizontally centred as one block by laying them out
 * left-aligned, then shifting the canvas right by half the spare width before the normal draw.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that centres its left drawable together with the text.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
        init();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Left gravity is required, because the shift in onDraw assumes the content starts at the
        // left padding.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = getPaint().measureText(getText().toString());
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            contentWidth += getCompoundDrawablePadding() + left.getIntrinsicWidth();
        }
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (contentWidth < available) {
            // Example: 180 pixels available, with 80 of text and a 20-pixel drawable with 4
            // padding, gives 104, so the canvas moves 38 right; content at least as wide as the
            // space is not shifted.
            canvas.translate((available - contentWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
