/*
 * Adds a centred percentage label to the ring drawn by CircleProgressBar. Both setProgress
 * overloads keep their value for the label and pass an int to the superclass.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 预测准度圆环：灰色底环上按百分比画出彩色进度，中间写出百分数
 */
public class ForecastCircleView extends CircleProgressBar {

    private Paint textPaint;
    /**
     * Holds the value last passed to either setProgress overload. The label rounds it, so 66.6
     * shows as 67%.
     */
    private float percent;

    public ForecastCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCircleBgColor(Color.rgb(0xee, 0xee, 0xee));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(137, 216, 251));
    }

    public void setSelectColor(int color) {
        setCircleProgressColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.percent = progress;
        // The ring gets the same rounded value that the label prints, so the two always agree.
        super.setProgress(Math.round(progress));
    }

    @Override
    public void setProgress(int progress) {
        this.percent = progress;
        super.setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        // The text size is a quarter of the shorter side; for example, a 200 by 160 view draws 40
        // px text.
        textPaint.setTextSize(size / 4f);
        // 基线下移半个字高，使文字在圆心处居中
        float baseline = size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(Math.round(percent) + "%", size / 2f, baseline, textPaint);
    }
}
