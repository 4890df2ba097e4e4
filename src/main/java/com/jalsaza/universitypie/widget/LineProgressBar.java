/*
 * Draws a rounded background bar inside the padding, then the second fill from the right edge if
 * it is enabled, then the main fill from the left edge, each scaled against 100. The main fill is
 * drawn last, so it covers the second fill wherever they overlap.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向比例条：进度从左端画起，开启第二进度时第二进度从右端画起（如男女比例），满值 100
 */
public class LineProgressBar extends View {

    private static final int MAX = 100;

    private Paint paint;
    private RectF rect = new RectF();
    private int progress;
    private int secondProgress;
    private boolean secondProgressEnabled;
    private int backgroundColor = Color.rgb(0xee, 0xee, 0xee);
    private int progressColor = Color.rgb(0xff, 0x8a, 0xa8);
    private int secondProgressColor = Color.rgb(0x5a, 0xb4, 0xf5);

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSecondProgressEnabled(boolean enabled) {
        this.secondProgressEnabled = enabled;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 draws a full bar and -5 draws nothing.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setSecondProgress(int secondProgress) {
        this.secondProgress = Math.max(0, Math.min(MAX, secondProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // The corner radius is half the inner height, so the ends are fully round.
        float radius = (bottom - top) / 2f;
        float width = right - left;

        rect.set(left, top, right, bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Skipped at 0, so no zero-width rounded rect is ever drawn.
        if (secondProgressEnabled && secondProgress > 0) {
            // For example, an inner width of 300 with secondProgress 40 fills the rightmost 120
            // px.
            rect.set(right - width * secondProgress / MAX, top, right, bottom);
            paint.setColor(secondProgressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        if (progress > 0) {
            // width is a float, so the product stays fractional; 300 at 33 gives exactly 99 px.
            rect.set(left, top, left + width * progress / MAX, bottom);
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
