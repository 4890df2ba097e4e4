/*
 * Draws a ring-shaped progress indicator: a faint full circle with an opaque arc over it whose
 * sweep is progress divided by maxProgress, starting at the top and running clockwise. Callers
 * change progress through setProgress on the UI thread or setProgressNotInUiThread from elsewhere,
 * and both schedule a redraw.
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

public class CircleProgressBar extends View{
	private Context		context;
	private Paint		paint;
	private int			maxProgress = 100;
	private int			progress = 0;
	private int			circleBgColor;
	private int			circleProgressColor;
	/**
	 * Ring thickness passed to setStrokeWidth, fixed at construction; onDraw insets the arc by
	 * half of it.
	 */
	private final int 	strokeWidth = AppUtils.dpToPx( 3.0f );
	private RectF		progressRect;
	
	public CircleProgressBar( Context context ) {
		this( context, null );
	}
	
	public CircleProgressBar( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
	}
	
	public CircleProgressBar( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init( context );
	}

	private void init( Context context ) {
		this.context = context;
		progressRect = new RectF();
		paint = new Paint();
		
		circleBgColor = Color.argb( 0x33, 0xff, 0xff, 0xff );
		
		circleProgressColor = Color.rgb( 0xff, 0xff, 0xff );
	}
	
	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		
		int mWidth = getWidth();
		int mHeight = getHeight();
		// The ring is drawn in a square whose side is the smaller dimension, anchored at the
		// top-left corner, so a 200x120 view gives a 120x120 ring.
		if( mWidth != mHeight ) {
			int min = Math.min( mWidth, mHeight );
			mWidth = min;
			mHeight = min;
		}
		// 设置画笔相关属性
		paint.setAntiAlias( true );
		paint.setColor( circleBgColor );
		canvas.drawColor( Color.TRANSPARENT );
		paint.setStrokeWidth( strokeWidth );
		paint.setStyle( Paint.Style.STROKE );
		// 位置
		progressRect.left =  strokeWidth / 2 ;
		progressRect.top = strokeWidth / 2;
		progressRect.right = mWidth  - strokeWidth / 2;
		progressRect.bottom = mHeight - strokeWidth / 2;
		// 绘制进度条背景
		canvas.drawArc( progressRect, -90, 360, false, paint );
		// 绘制进度条
		paint.setColor( circleProgressColor );
		// The sweep starts at -90 degrees (12 o'clock); progress 25 of 100 gives 90 degrees,
		// ending at 3 o'clock.
		canvas.drawArc( progressRect, -90, 360 * ((float)progress / maxProgress), false, paint );
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Does not invalidate, so the new maximum only shows at the next redraw.
	 */
	public void setMaxProgress( int maxProgress ) {
		this.maxProgress = maxProgress;
	}

	public void setCircleBgColor( int circleBgColor ) {
		this.circleBgColor = circleBgColor;
	}

	public void setCircleProgressColor( int circleProgressColor ) {
		this.circleProgressColor = circleProgressColor;
	}
	
	public void setProgress( int progress ) {
		this.progress = progress;
		invalidate();
	}
	
	public void setProgressNotInUiThread( int progress ) {
		this.progress = progress ;
		this.postInvalidate();
	}
}
