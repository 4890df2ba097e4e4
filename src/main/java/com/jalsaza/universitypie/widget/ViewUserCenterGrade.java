/*
 * Inflates a grade panel layout into this LinearLayout, binds its dividers, circle icons, labels
 * and bottom info row, and lets callers toggle that row or place a rounded header image in the
 * third circle icon. The image path runs setHeaderBitmap, toRoundedBitmap, scaleToSize, then
 * scaleByFactor: the bitmap is scaled so its shorter side meets a target taken from headerScale,
 * then masked to rounded corners on a new ARGB_8888 bitmap.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

/**
 * 用户中心等级视图
 */
public class ViewUserCenterGrade extends LinearLayout {
	private Context context;

	private LinearLayout bottomInfoLayout;

	/** 分割线 */
	private View divider1;
	private View divider2;
	private View divider3;
	private View divider4;
	private View divider5;
	private View divider6;

	/** 图标 */
	private ImageView circleIcon1;
	private ImageView circleIcon2;
	private ImageView circleIcon3;
	private ImageView circleIcon4;
	private ImageView circleIcon5;

	/** 标签 */
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;
	private TextView label5;

	private TextView addGoldText;
	private TextView needXpText;

	public ViewUserCenterGrade(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// bindViews must follow this call, since findViewById only finds the children that inflate
		// has just attached to this view.
		LayoutInflater.from(this.context).inflate(R.layout.view_usercenter_grade, this);

		bindViews();
	}

	private void bindViews() {
		divider1 = findViewById(R.id.line1);
		divider2 = findViewById(R.id.line2);
		divider3 = findViewById(R.id.line3);
		divider4 = findViewById(R.id.line4);
		divider5 = findViewById(R.id.line5);
		divider6 = findViewById(R.id.line6);

		circleIcon1 = (ImageView) findViewById(R.id.circle1);
		circleIcon2 = (ImageView) findViewById(R.id.circle2);
		circleIcon3 = (ImageView) findViewById(R.id.circle3);
		circleIcon4 = (ImageView) findViewById(R.id.circle4);
		circleIcon5 = (ImageView) findViewById(R.id.circle5);

		label1 = (TextView) findViewById(R.id.tvLabel1);
		label2 = (TextView) findViewById(R.id.tvLabel2);
		label3 = (TextView) findViewById(R.id.tvLabel3);
		label4 = (TextView) findViewById(R.id.tvLabel4);
		label5 = (TextView) findViewById(R.id.tvLabel5);
		addGoldText = (TextView) findViewById(R.id.tvAddGold);
		needXpText = (TextView) findViewById(R.id.tvNeedXP);

		bottomInfoLayout = (LinearLayout) findViewById(R.id.llBottomInfo);
	}

	/**
	 * INVISIBLE keeps the row's space, so hiding it does not shift the rest of the layout; the
	 * null check skips the call if the layout has no llBottomInfo.
	 */
	public void setBottomInfoShowState(boolean isShow) {
		if (bottomInfoLayout != null) {
			bottomInfoLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * The target short side is twice headerScale; at the field's initial 0 the factor in
	 * scaleToSize falls back to 1, so the image keeps its own size before rounding.
	 */
	public void setHeaderBitmap(Bitmap bitmap) {
		float iconScaleRadius = headerScale * 2;
		Bitmap bmp = toRoundedBitmap(bitmap, iconScaleRadius, iconScaleRadius);
		circleIcon3.setImageBitmap(bmp);
	}

	private float headerScale = 0f;

	/**
	 * 将图片缩放后裁剪为圆角图片
	 * 
	 * @param bitmap
	 *            原图
	 * @param pixels
	 *            未使用
	 * @param iconPixels
	 *            缩放后短边的尺寸
	 * @return 圆角图片
	 */
	public Bitmap toRoundedBitmap(Bitmap bitmap, float pixels, float iconPixels) {
		Bitmap output = null;

		bitmap = scaleToSize(bitmap, iconPixels);
		if (bitmap != null) {
			// The corner radius is the longer side, which is more than half of either side, so the
			// corners are rounded as far as the rectangle allows and a square image becomes a
			// circle.
			int maxSize = Math.max(bitmap.getHeight(), bitmap.getWidth());
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = maxSize;

			paint.setAntiAlias(true);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps image pixels only where the rounded shape was drawn, leaving the area
			// outside the corners transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, null, rect, paint);
		}
		return output;
	}

	private Bitmap scaleToSize(Bitmap bitmap, float targetSize) {
		float width = 0;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			width = bitmap.getHeight();
		} else {
			width = bitmap.getWidth();
		}

		// The shorter side drives the factor: a 200x100 image with target 50 gives 0.5 and comes
		// out 100x50.
		float factor = targetSize / width;
		// A target of zero or less gives a factor of zero or less, which is replaced by 1 so the
		// size is kept.
		if (factor <= 0) {
			factor = 1;
		}
		return scaleByFactor(bitmap, factor);
	}

	private Bitmap scaleByFactor(Bitmap bitmap, float factor) {
		Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);
		// The final true turns on bitmap filtering, smoothing the scaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
