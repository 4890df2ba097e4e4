/*
 * Draws a white rectangular selection outline with thicker L-shaped marks at its four corners.
 * setBounds(Rect) grows the given rectangle by half of boxSize on each side and draw insets by the
 * same half, so the outline lands on the caller's rectangle while the corner marks have room
 * outside it. boxSize is in dp and converted on each use by dpToPx, while the 30, 8 and 3.5
 * offsets are raw pixels.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SelectBoxDrawable extends Drawable{

    private Paint borderPaint ;
    private Paint linePaint ;
    /**
     * In dp; half of its pixel value is the margin added by setBounds and removed again by draw.
     */
    private int boxSize = 50;
    private Context context ;
    @Override
    public void draw(Canvas canvas) {
        // Example at density 2: boxSize is 100px and half is 50, so setBounds(new
        // Rect(100,100,300,300)) stores 50,50,350,350 and the outline below is drawn back at
        // 100,100,300,300.
        int left_offset = getBounds().left;
        int top_offset = getBounds().top;
        int right_offset = getBounds().right;
        int bottom_offset = getBounds().bottom;
        // 画选择框矩形
        Rect rect = new Rect(
                left_offset + dpToPx(context,boxSize) / 2, top_offset + dpToPx(context,boxSize) / 2,
                right_offset - dpToPx(context,boxSize) / 2, bottom_offset - dpToPx(context,boxSize) / 2);
        // Each corner then gets a horizontal segment from the outline corner inward to boxSize-8
        // px from the stored edge and a 30px vertical segment along the outline. With the example
        // above, the top-left horizontal runs from x=96.5 to 142 and the vertical from y=100 to
        // 130; the 3.5 is half the 7px stroke, so one segment reaches over the outer half of the
        // other's stroke.
        canvas.drawRect(rect, this.borderPaint);

        // 左上角
        canvas.drawLine(left_offset + dpToPx(context,boxSize) / 2 - 3.5f, top_offset + dpToPx(context,boxSize) / 2,
                left_offset + dpToPx(context,boxSize) - 8, top_offset + dpToPx(context,boxSize) / 2, this.linePaint);
        canvas.drawLine(left_offset + dpToPx(context,boxSize) / 2, top_offset + dpToPx(context,boxSize) / 2,
                left_offset + dpToPx(context,boxSize) / 2, top_offset + dpToPx(context,boxSize) / 2 + 30, this.linePaint);

        // 右上角
        canvas.drawLine(right_offset - dpToPx(context,boxSize) + 8, top_offset + dpToPx(context,boxSize) / 2, right_offset
                - dpToPx(context,boxSize) / 2, top_offset + dpToPx(context,boxSize) / 2, this.linePaint);
        // On the right-hand corners the 3.5px extension moves to the vertical segment, which
        // starts just beyond the outline edge.
        canvas.drawLine(right_offset - dpToPx(context,boxSize) / 2, top_offset + dpToPx(context,boxSize) / 2 - 3.5f,
                 right_offset - dpToPx(context,boxSize) / 2, top_offset + dpToPx(context,boxSize) / 2 + 30, this.linePaint);

        // 左下角
        canvas.drawLine(left_offset + dpToPx(context,boxSize) / 2 - 3.5f, bottom_offset - dpToPx(context,boxSize) / 2, left_offset
                + dpToPx(context,boxSize) - 8, bottom_offset - dpToPx(context,boxSize) / 2, this.linePaint);
        canvas.drawLine(left_offset + dpToPx(context,boxSize) / 2, bottom_offset - dpToPx(context,boxSize) / 2, left_offset
                + dpToPx(context,boxSize) / 2, bottom_offset - dpToPx(context,boxSize) / 2 - 30, this.linePaint);

        // 右下角
        canvas.drawLine(right_offset - dpToPx(context,boxSize) + 8, bottom_offset - dpToPx(context,boxSize) / 2, right_offset
                - dpToPx(context,boxSize) / 2, bottom_offset - dpToPx(context,boxSize) / 2, this.linePaint);
        canvas.drawLine(right_offset - dpToPx(context,boxSize) / 2, bottom_offset - dpToPx(context,boxSize) / 2 - 30, right_offset
                - dpToPx(context,boxSize) / 2, bottom_offset - dpToPx(context,boxSize) / 2 + 3.5f, this.linePaint);
    }


    public SelectBoxDrawable(Context context) {
        super();
        borderPaint = new Paint();
        borderPaint.setARGB(200, 50, 50, 50);
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        linePaint = new Paint();
        linePaint.setARGB(200, 50, 50, 50);
        linePaint.setStrokeWidth(7);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        this.context = context ;
    }


    public int getBoxSize(){
        return dpToPx(context,boxSize);
    }

    /**
     * Returns the same pixel value as getBoxSize, the full boxSize rather than the half used as
     * the margin.
     */
    public int getBoxPadding(){
        return dpToPx(context,boxSize);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setBounds(Rect bounds) {
        // Drawable.setBounds(Rect) delegates to the four-int overload, so the grown rectangle is
        // what gets stored; calling setBounds(int, int, int, int) directly skips this growth and
        // draw would then inset inside the caller's rectangle.
        super.setBounds(new Rect(bounds.left - dpToPx(context,boxSize) / 2, bounds.top - dpToPx(context,boxSize) / 2, bounds.right
                    + dpToPx(context,boxSize) / 2, bounds.bottom + dpToPx(context,boxSize) / 2));
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    public int dpToPx(Context context, float dp) {
         float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 50dp at density 1.75 is 87.5, plus 0.5 gives 88.
        return (int) (dp * density + 0.5f);
    }

}
