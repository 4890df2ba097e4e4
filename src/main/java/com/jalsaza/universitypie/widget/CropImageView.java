/*
 * Lets the user pick a rectangular region of a picture and extract it as a bitmap. setImage stores
 * the drawable and flags a layout. The next onDraw calls layoutImage, which fits the picture into
 * the view and places an initial cropRect, then draws the picture, darkens everything outside
 * cropRect, and draws the SelectBoxDrawable over it. onTouchEvent uses hitTest against the
 * handle's bounds from the last draw to drag a corner or move the whole rectangle; ACTION_UP
 * shifts the rectangle back inside the view, and getCropImage renders the picture again and cuts
 * out cropRect.
 */
package com.jalsaza.universitypie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪
 * 
 */
public class CropImageView extends View {
	protected Context context;
	public CropImageView( Context context ) {
		super( context );
		init( context );
	}
	
	public CropImageView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init( context );
	}
	
	public CropImageView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init( context );
	}

	@Override
	public void setWillNotDraw( boolean willNotDraw ) {
		super.setWillNotDraw( willNotDraw );
	}

	@Override
	public void draw( Canvas canvas ) {
		super.draw( canvas );
	}
	
	@SuppressLint( "NewApi" )
	private void init( Context context ) {
		this.context = context;
		try {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				// 关闭硬件加速
				setLayerType( View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		cropHandle = new SelectBoxDrawable( context );
	}
	
	protected Drawable	drawable;
	/**
	 * cropRect is the selection in view coordinates; imageRect and drawableRect are where the
	 * picture is drawn, and they are identical after layoutImage.
	 */
	protected Rect		cropRect = new Rect();
	protected Rect		imageRect = new Rect();
	protected Rect		drawableRect = new Rect();
	protected SelectBoxDrawable	cropHandle;

	public void setImage( Drawable drawable, int width, int height ){
		this.drawable = drawable;
		imageWidth = width;
		imageHeight = height;
		// Forces layoutImage to recompute the fit and reset cropRect on the next draw.
		needsLayout = true;
		invalidate();
	}
	
	private float downX = 0;
	private float downY = 0;
	private final int singlePointer = 1;
	private final int multiPointerStart = 2;
	private final int multiPointer = 3;
	/**
	 * Counts events with more than one pointer: the first such event moves to multiPointerStart
	 * and later ones to multiPointer, while any single-pointer event returns to singlePointer.
	 */
	private int pointerState = singlePointer;
	@SuppressLint( "ClickableViewAccessibility" )
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		if(event.getPointerCount() > 1) {
			if( pointerState == singlePointer ) {
				pointerState = multiPointerStart;
			} else if(pointerState == multiPointerStart) {
				pointerState = multiPointer;
			}
		} else {
			// When fingers lift back to one, the anchor is reset to the remaining finger, so the
			// next move doesn't jump by the distance between the fingers.
			if(pointerState == multiPointerStart || pointerState == multiPointer) {
				downX = event.getX();
				downY = event.getY();
			}
			pointerState = singlePointer;
		}
		
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:{
			downX = event.getX(); 
			downY = event.getY();
			touchMode = hitTest( (int)downX, (int)downY );
			inCropArea = cropRect.contains( (int)event.getX(), (int)event.getY() );
			break;
		}
		case MotionEvent.ACTION_UP:{
			fixCropRect();
			break;
		}
		case MotionEvent.ACTION_MOVE:{
			if( pointerState == multiPointer ) {

			} else if( pointerState == singlePointer ){
				// Deltas are per event because the anchor is updated each time; a corner drag
				// moves only the two edges meeting at that corner.
				int dx = (int)(event.getX() - downX);
				int dy = (int)(event.getY() - downY);
				downX = event.getX();
				downY = event.getY();
				if(dx != 0 || dy !=0){
					switch( touchMode ) {
					case modeTopLeft:
						cropRect.set( dx + cropRect.left, dy + cropRect.top, cropRect.right, cropRect.bottom );
						break;
					case modeTopRight:
						cropRect.set( cropRect.left, dy + cropRect.top , dx + cropRect.right, cropRect.bottom );
						break;
					case modeBottomLeft:
						cropRect.set( dx + cropRect.left, cropRect.top, cropRect.right, dy + cropRect.bottom );
						break;
					case modeBottomRight:
						cropRect.set( cropRect.left, cropRect.top, dx + cropRect.right, dy + cropRect.bottom );
						break;
					case modeMove:
						if(inCropArea)
							cropRect.offset( dx, dy );
						break;
					default:
						break;
					}
					// sort swaps edges when a corner is dragged past the opposite edge, so left <=
					// right and top <= bottom still hold.
					cropRect.sort();
					invalidate();
				}
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:{
			// Idle matches no case in the move switch, so nothing changes until the next
			// ACTION_DOWN picks a new mode.
			touchMode = modeIdle;
			break;
		}
		default:
			break;
		}
		return true;
	}
	
	private final int modeTopLeft = 1;
	private final int modeTopRight = 2;
	private final int modeBottomLeft = 3;
	private final int modeBottomRight = 4;
	private final int modeMove = 5;
	private final int modeNone = 6;
	private final int modeIdle = 7;
	public int touchMode = modeIdle;
	
	/**
	 * Corner zones are boxSize wide and boxPadding tall inside each corner of the handle's bounds,
	 * tested in order so overlaps go to the earlier corner. With bounds (100,100,400,300), boxSize
	 * 40 and boxPadding 30, (120,110) is modeTopLeft, (380,290) is modeBottomRight, (250,200) is
	 * modeMove and (50,50) is modeNone.
	 */
	public int hitTest (int x, int y){
		if( cropHandle.getBounds().left <= x 
				&& x < cropHandle.getBounds().left + cropHandle.getBoxSize() 
				&& cropHandle.getBounds().top <= y  
				&& y < cropHandle.getBounds().top + cropHandle.getBoxPadding()) {
			return modeTopLeft;
		} else if( cropHandle.getBounds().right - cropHandle.getBoxSize() <= x 
				&& x < cropHandle.getBounds().right
				&& cropHandle.getBounds().top  <= y  
				&&  y  < cropHandle.getBounds().top + cropHandle.getBoxPadding() ) {
			return modeTopRight;
		} else if( cropHandle.getBounds().left <= x 
				&&  x < cropHandle.getBounds().left + cropHandle.getBoxSize() 
				&& cropHandle.getBounds().bottom - cropHandle.getBoxPadding() <= y  
				&& y  < cropHandle.getBounds().bottom ) {
			return modeBottomLeft;
		} else if( cropHandle.getBounds().right - cropHandle.getBoxSize() <= x 
				&& x < cropHandle.getBounds().right 
				&& cropHandle.getBounds().bottom - cropHandle.getBoxPadding() <= y 
				&& y  < cropHandle.getBounds().bottom ) {
			return modeBottomRight;
		}
		else if (cropHandle.getBounds().contains(x, y))
			return modeMove;
		return modeNone;
	}
	
	protected final float	maxAspectRatio = 5f;
	protected final float	minAspectRatio = 0.333333f;
	private int			imageWidth;
	private int			imageHeight;
	
	@Override
	protected void onDraw( Canvas canvas ) {
		if(drawable == null)
			return;
		if(drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
			return;
		
		layoutImage();
		drawable.draw( canvas );
	    canvas.save();
	    // The darkening is clipped to everything outside cropRect, and restore lifts that clip so
	    // the handle drawable is painted in full.
	    canvas.clipRect( cropRect, Region.Op.DIFFERENCE );
	    canvas.drawColor( Color.parseColor("#a0000000") );
	   canvas.restore();
	    cropHandle.draw( canvas );
	}

	protected boolean	needsLayout	= true;
	
	protected void layoutImage() {
		if(needsLayout) {
			// fit image rect into the view, centered horizontally and vertically
			float densityScale = context.getResources().getDisplayMetrics().density;
		    float intrinsicWidthDp = drawable.getIntrinsicWidth() * densityScale + 0.5f;
		    float intrinsicHeightDp = drawable.getIntrinsicHeight() * densityScale + 0.5f;
		    int widthDp = getWidth();
		    int heightDp = getHeight();
		    // The larger ratio fits the whole picture inside the view while keeping its aspect. A
		    // 200x100 drawable at density 2 becomes 400.5x200.5; in an 800x800 view the width
		    // ratio wins, giving a rect of about 800x400 with its top near 200.
		    float scaleWidth = intrinsicWidthDp / (float)widthDp;
		    float scaleHeight = intrinsicHeightDp / (float)heightDp;
		    float scale = Math.max( scaleHeight, scaleWidth );
		    int scaleIntrinsicWidthDp = (int)(intrinsicWidthDp / scale);
		    int scaleIntrinsicHeightDp = (int)(intrinsicHeightDp / scale);
		    int drawLeft = (widthDp - scaleIntrinsicWidthDp) / 2;
		    int drawTop = (heightDp - scaleIntrinsicHeightDp) / 2;
		    imageRect.set(drawLeft, drawTop, drawLeft + scaleIntrinsicWidthDp, drawTop + scaleIntrinsicHeightDp);
		    drawableRect.set(imageRect);
		    
		    // The initial selection starts at the size passed to setImage and is shrunk, keeping
		    // its ratio, first to the view width and then to its height; 1600x1200 in an 800x800
		    // view gives 800x600 at top 100.
		    int bestWidthDp = imageWidth;
		    int bestHeightDp = imageHeight;
		    if(bestWidthDp > widthDp) {
		    	bestWidthDp = widthDp;
		    	bestHeightDp = bestWidthDp * imageHeight / imageWidth;
		    }
		    if(bestHeightDp > heightDp) {
		    	bestHeightDp = heightDp;
		    	bestWidthDp = bestHeightDp * imageWidth / imageHeight;
		    }
		    int bestDrawLeft = (widthDp - bestWidthDp) / 2;
		    int bestDrawTop = (heightDp - bestHeightDp) / 2;
		    cropRect.set(bestDrawLeft, bestDrawTop, bestDrawLeft + bestWidthDp, bestDrawTop + bestHeightDp);
		    
		    // Layout runs once per setImage, so later view size changes don't move the picture or
		    // selection; the bounds below are reapplied on every draw.
		    needsLayout = false;
		}
		
	    drawable.setBounds( drawableRect );
	    cropHandle.setBounds( cropRect );
	}
	
	private boolean inCropArea = true;
	
	/**
	 * Moves the selection back into the view rather than resizing it; with a view width of 800, a
	 * rect spanning 700 to 900 gets left 600. A right or bottom overflow overrides the left or top
	 * clamp.
	 */
	protected void fixCropRect() {
		int left = cropRect.left;
		int top = cropRect.top;
		boolean needsInvalidate = false;
		if( cropRect.left < 0 ) {
			left = 0;
			needsInvalidate = true;
		} 
		if( cropRect.top < 0 ) {
			top = 0;
			needsInvalidate = true;
		}
	    if( cropRect.right > getWidth() ) {
	    	left = getWidth() - cropRect.width();
	    	needsInvalidate = true;
	    }
	    if( cropRect.bottom > getHeight() ) {
	    	top = getHeight() - cropRect.height();
	    	needsInvalidate = true;
	    }
		cropRect.offsetTo( left, top );
		if(needsInvalidate)
			invalidate();
	}

	public Bitmap getCropImage() {
		// Renders the drawable at its on-screen bounds into a view-sized bitmap without alpha,
		// then cuts out cropRect clamped to the view; the scale stays 1 while drawableRect equals
		// imageRect. The drawable must be set and laid out first.
		Bitmap b = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.RGB_565 );
	    Canvas c = new Canvas( b );
		drawable.draw( c );
		Matrix matrix = new Matrix();
		float scale = (float)imageRect.width() / drawableRect.width();
		matrix.postScale( scale, scale );
		Bitmap result = Bitmap.createBitmap( b, Math.max( cropRect.left, 0 ), Math.max( cropRect.top, 0 ), Math.min( cropRect.right, getWidth() ) - Math.max( cropRect.left, 0 ), Math.min( cropRect.bottom, getHeight() ) - Math.max( cropRect.top, 0 ), matrix, true );
		b.recycle();
		return result;
	}
}
