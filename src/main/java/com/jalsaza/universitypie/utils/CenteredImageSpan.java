/*
 * Puts a drawable into text so that it sits vertically centred on its line. getSize widens the
 * line's font metrics to the drawable's height. draw then places the drawable midway between the
 * line's top and bottom.
 */
package com.jalsaza.universitypie.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 为了使出现在TextView中的图片与文字能够居中显示，继承ImageSpan，重写了getSize和draw两个方法，
 * 在draw方法中将图片画在行的上下边界之间的中间位置。
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // With a drawable 40 high and text 20 high, top is 15 and bottom is 25. The metrics
            // then run from ascent -25 to descent 15, a 40-pixel line that the drawable fills.
            int textHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;
            int top = drHeight / 2 - textHeight / 4;
            int bottom = drHeight / 2 + textHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The span's width is the drawable's right bound, so its bounds must be set before layout.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // The leftover line height is split equally above and below. For a line from 10 to 70 and
        // a drawable 40 high, that is (60 - 40) / 2 + 10 = 20.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
