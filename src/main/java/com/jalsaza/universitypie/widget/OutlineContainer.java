/*
 * Wraps one page in a FrameLayout and draws a white rounded stroke around its edges at a
 * changeable opacity. The stroke width and the corner radius are fixed in dp when the view is
 * built. setOutlineAlpha stores the opacity and asks for a redraw. dispatchDraw then paints the
 * stroke on top of the children whenever the opacity is above zero.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 用来包住每一页的容器，翻页过程中在页面四周画出白色描边
 */
public class OutlineContainer extends FrameLayout {

    private Paint outlinePaint;
    private RectF outlineRect = new RectF();
    private float outlineAlpha;
    private float cornerRadius;

    public OutlineContainer(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(Color.WHITE);
        // Both sizes are in dp: on a density-2 screen the stroke is 4 px wide and the corners have
        // an 8 px radius.
        cornerRadius = 4 * density;
        setWillNotDraw(false);
    }

    /**
     * 描边不透明度，0 为不画
     */
    public void setOutlineAlpha(float alpha) {
        // A redraw is requested only when the value really changes, so repeated calls with the
        // same alpha during a page swipe cost nothing.
        if (outlineAlpha != alpha) {
            outlineAlpha = alpha;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the outline always sits on top of the page content.
        super.dispatchDraw(canvas);
        if (outlineAlpha > 0) {
            // A stroke is centred on its path, so the rectangle is pulled in by half the stroke
            // width to keep the whole line inside the view. A 4 px stroke gives a 2 px inset on
            // each side.
            float inset = outlinePaint.getStrokeWidth() / 2;
            outlineRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // The 0–1 opacity is scaled to Paint's 0–255 range. For example, 0.5 becomes 127,
            // because the cast drops the fraction.
            outlinePaint.setAlpha((int) (255 * outlineAlpha));
            canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, outlinePaint);
        }
    }
}
