/*
 * Horizontal bar that grows from the left in 10 px steps toward a width given as a percentage of
 * the screen width. setBarValue sets the target and colour and sends a message to RefreshHandler.
 * Each onDraw draws the current width, adds 10, and asks the handler for another redraw 5 ms later
 * while the width is still below the target.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitypie.utils.AppUtils;

public class BarChartView extends View{

    private Paint paint ;
    private int barColor = Color.BLUE;
    /**
     * Bar height in pixels: 50dp unless setHeight changes it.
     */
    private int barHeight = 0;
    private int currentWidth = 10;//进度条的初始宽
    private float maxWidth = AppUtils.getScreenWidth();
    private float targetWidth ;

    /**
     * Created with the looper of the thread that builds the view; each message only invalidates
     * the view, which leads to onDraw.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();

    public BarChartView(Context context) {
        this(context,null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        barHeight = AppUtils.dpToPx(50.0F);
    }

    /**设置进度条数值
     * */
    public void setBarValue(int value,int color){
        currentWidth = 10;
        // For example, a 1080 px wide screen and value 50 give 540. An unchanged target returns
        // without restarting or recolouring the bar.
        float tw = (maxWidth*value)/100;
        if(tw != targetWidth){
            targetWidth = tw;
            barColor = color;
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Deprecated
    public void setHeight(int height){
        this.barHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(paint == null){
            paint = new Paint();
            paint.setAntiAlias(true);//防止边缘的锯齿
            paint.setStrokeWidth(10);
        }
        paint.setColor(barColor);
        canvas.drawRect( 0 , 0 , Math.min(currentWidth,targetWidth), barHeight, paint);

        currentWidth = currentWidth + 10;
        if(currentWidth < targetWidth){
            refreshHandler.sendEmptyMessageDelayed(0,5);
        }
    }

    class RefreshHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    }
}
