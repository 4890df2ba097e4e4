/*
 * Draws a circular progress indicator as stacked filled shapes. A full background circle comes
 * first, then a pie-shaped sector sweeping clockwise from the top for the progress, then a smaller
 * center disc that hides the middle so only a ring shows. The three paints are built once in the
 * constructor. The color setters update them and redraw, and progress is read as a percentage at
 * draw time.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitypie.utils.AppUtils;

public class RoundProgressBar extends View {


    private int progressColor = 0xffeeeeee;
    private Paint centerPaint, progressPaint, secondProgressPaint;
    private int centerColor = Color.WHITE;
    private int radius;
    private int secondProgressColor = 0xff44d3c5;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    private void initPaints(Context context) {

        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        secondProgressPaint = new Paint();
        secondProgressPaint.setColor(secondProgressColor);
        secondProgressPaint.setStyle(Paint.Style.FILL);
        secondProgressPaint.setAntiAlias(true);
        // Ring thickness in pixels; the center disc is inset by this much on every side.
        radius = AppUtils.dpToPx(8.0F);
    }

    public void setRadio(int radio) {
        this.radius = radio;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(this.progressColor);
        invalidate();
    }

    public void setSecondProgressColor(int color) {
        this.secondProgressColor = color;
        secondProgressPaint.setColor(this.secondProgressColor);
        invalidate();
    }

    /**
     * Read as a percentage of a full turn in onDraw; for example, 50 sweeps 180 degrees.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Uses the smaller side so the circle fits; the drawing is anchored at the top-left
        // corner, not centered.
        if (width > height) {
            width = height;
        } else {
            height = width;
        }
        int minXY = 0;
        RectF progressRect = new RectF(minXY, minXY, width, width);

        canvas.drawOval(progressRect, progressPaint);

        // The sweep starts at -90 degrees, which is 12 o'clock, and uses integer math, so progress
        // 33 gives 11880 / 100 = 118 degrees; useCenter true fills a pie slice rather than an arc.
        canvas.drawArc(progressRect, -90, 360 * progress / 100, true, secondProgressPaint);

        // Drawn last so it covers the middle of both layers, leaving a visible ring radius pixels
        // wide.
        canvas.drawOval(new RectF(radius, radius, width - radius,
                height - radius), centerPaint);
    }

}
