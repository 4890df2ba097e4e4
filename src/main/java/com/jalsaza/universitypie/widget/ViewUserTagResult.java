/*
 * Draws a square view with a light-blue ring, one filled circle per tag string placed around it
 * every 30 degrees from 15, and a rounded centre image drawn last. setData stores the tags and
 * image and invalidates; each onDraw then recomputes tagRadius, ringRadius and centerRadius from
 * the current width. drawTag, computeTagPosition and roundBitmap read those fields, so they depend
 * on onDraw having set them first. offsetX and offsetY shift the centre 10 px left and up.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaza.universitypie.R;

import java.util.List;

public class ViewUserTagResult extends View {
	private int tagRadius = 0;
	private int tagBgColor = Color.rgb(255, 255, 255);
	private int ringRadius = 0;
	private int centerRadius = 0;
	private int offsetY = -10;
	private int offsetX = -10;
	private List<String> tags;
	private Bitmap centerBitmap;
	private Context context;

	public ViewUserTagResult(Context context) {
		super(context);
		setContext(context);
	}

	/**
	 * onDraw resets tagRadius to width / 14 on each draw, so a value set here or through
	 * setOutCircleRaidius does not reach the drawing.
	 */
	public void setTagRadiu(int tagRadius) {
		this.tagRadius = tagRadius;
	}

	public void setTagbgColor(int tagbgColor) {
		this.tagBgColor = tagbgColor;
	}

	public void setOutCircleRaidius(int r) {
		tagRadius = r;
	}

	public ViewUserTagResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public ViewUserTagResult(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	/**
	 * The list is kept by reference; a null list draws only the ring and centre image, and a null
	 * bitmap makes onDraw use the launcher icon.
	 */
	public void setData(List<String> tags, Bitmap centerBitmap) {
		this.tags = tags;
		this.centerBitmap = centerBitmap;

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height always equals the width; the centre image's top offset in onDraw relies on this.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example at 700x700: tagRadius 50, centre (340, 340), ringRadius 350 - 50 - 10 = 290, and
		// the ring's oval spans x 50 to 630 and y 40 to 620.
		tagRadius = getDefaultTagSize();

		int w = getWidth();

		TagPoint center = new TagPoint();
		center.posX = w / 2 + offsetX;
		center.posY = getHeight() / 2 + offsetY;

		// 画出圆圈
		Paint p = new Paint();
		p.setColor(Color.rgb(0xbb, 0xe0, 0xe6));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(6f);
		p.setAntiAlias(true);
		int outOffset = 10;
		ringRadius = w / 2 - tagRadius - outOffset;
		RectF oval = new RectF(tagRadius, tagRadius + offsetY, ringRadius * 2 + tagRadius, ringRadius * 2 + tagRadius
				+ offsetY);
		canvas.drawArc(oval, 0, 360, false, p);

		if (tags != null) {
			// 标签每隔30度放一个，从15度开始
			for (int i = 0, len = tags.size(); i < len; i++) {
				// Canvas y grows downward, so angles run clockwise from the right; 12 tags fill 15
				// to 345 degrees and a 13th lands on 375, over the first.
				TagPoint pos = computeTagPosition(center, i * 30 + 15, 0);
				drawTag(canvas, pos, tags.get(i));
			}
		}

		// 画出中间的图标
		centerRadius = w / 2;
		if (centerBitmap == null) {
			// The loaded icon is kept in centerBitmap, so later draws reuse it; the cast needs the
			// drawable to be a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.ic_launcher);
			centerBitmap = drawable.getBitmap();
		}
		if (centerBitmap != null) {
			Bitmap bmp = roundBitmap(centerBitmap, centerRadius);
			int cLeft = (w - bmp.getWidth()) / 2 + offsetX;
			// The top is taken from the left: width 700 and a 350-wide image give cLeft 165 and
			// cTop 155, which centres vertically only when view and image are square.
			int cTop = cLeft + offsetY;

			canvas.drawBitmap(bmp, cLeft, cTop, null);
		}

		super.onDraw(canvas);
	}

	/** 默认标签的尺寸 */
	private int getDefaultTagSize() {
		float w = getWidth();
		float res = w / 14f;
		return (int) res;
	}

	/**
	 * 绘制单个标签
	 * 
	 * @param canvas
	 * @param pos
	 *            标签的中心位置
	 * @param text
	 *            标签文字
	 */
	public void drawTag(Canvas canvas, TagPoint pos, String text) {
		// 绘制背景
		Paint p = new Paint();
		p.setColor(Color.rgb(0x43, 0x9f, 0xcc));
		// The circle is centred at posY - offsetY, 10 px below the computed point; the text below
		// uses the same shift.
		RectF oval = new RectF(pos.posX - tagRadius, pos.posY - tagRadius - offsetY, pos.posX + tagRadius, pos.posY
				+ tagRadius - offsetY);
		canvas.drawOval(oval, p);

		// 绘制文字，字号为标签直径的 28/132
		Paint tp = new Paint();
		tp.setColor(Color.rgb(255, 255, 255));
		tp.setStyle(Paint.Style.STROKE);
		// Integer arithmetic: tagRadius 50 gives 100 * 28 / 132 = 21 px.
		int size = tagRadius * 2 * 28 / 132;
		tp.setTextSize(size);
		Rect r = new Rect();
		tp.getTextBounds(text, 0, text.length(), r);
		int tw = r.width();
		int th = r.height();

		int textX = pos.posX - tw / 2;
		int textY = pos.posY + th / 2 - offsetY;
		canvas.drawText(text, textX, textY, tp);
	}

	private double sinDegrees(int degrees) {
		// Multiples of 180 return exactly 0 instead of the tiny residue Math.sin gives; the angles
		// onDraw passes, 15 + 30i, never hit this or the cosine shortcut.
		if (degrees % (2 * 90) == 0) {
			return 0.0;
		}
		return Math.sin(Math.toRadians(degrees));
	}

	private double cosDegrees(int degrees) {
		if ((degrees - 90) % (2 * 90) == 0) {
			return 0.0;
		}
		return Math.cos(Math.toRadians(degrees));
	}

	/** 根据圆心，标签的半径，以及偏移度，计算出标签的中心位置 */
	private TagPoint computeTagPosition(TagPoint centerPoint, int degrees, int offsetTop) {
		TagPoint pos = new TagPoint();
		// 在圆圈的xy轴上。
		int r = centerPoint.posX - tagRadius - 10;
		int rY = centerPoint.posY - tagRadius - 10;
		// Radii come from the centre point, not ringRadius: at centre 340 and tagRadius 50 both
		// are 280, so the 15-degree tag sits at about (610, 412).
		int posX = (int) (r * cosDegrees(degrees)) + centerPoint.posX;
		int posY = (int) (rY * sinDegrees(degrees)) + centerPoint.posY;

		pos.posX = posX;
		pos.posY = posY;

		System.out.println("x:y=" + pos.posX + " ： " + pos.posY);
		return pos;
	}

	/**
	 * 给定一个图片和圆角的弧度，返回一个圆角的图片
	 * 
	 * @param bitmap
	 *            原图
	 * @param pixels
	 *            圆角半径
	 * @return 缩放后的圆角图片
	 */
	public Bitmap roundBitmap(Bitmap bitmap, int pixels) {
		// With onDraw's radius of half the view width, a square image is masked to a circle.
		bitmap = scaleToTagWidth(bitmap);

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);

		return output;
	}

	private Bitmap scaleToTagWidth(Bitmap bitmap) {
		// Integer division: widths 700 and 702 both give 350, the size the image's shorter side is
		// scaled to.
		int tagW = getWidth() / 4 * 2;

		float width = 0;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			width = bitmap.getHeight();
		} else {
			width = bitmap.getWidth();
		}

		// Before layout the width is 0, so the factor is 0 and falls back to 1.
		float factor = tagW / width;
		if (factor <= 0) {
			factor = 1;
		}
		return scaleBitmap(bitmap, factor);
	}

	private Bitmap scaleBitmap(Bitmap bitmap, float factor) {
		Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	class TagPoint {
		public int posX;
		public int posY;
	}
}
