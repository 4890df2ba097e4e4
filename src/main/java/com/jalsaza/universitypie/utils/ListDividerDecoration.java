/*
 * Draws solid dividers between RecyclerView items: getItemOffsets reserves dividerSize pixels
 * after each item, and onDraw paints a rectangle of that size using one anti-aliased fill paint.
 * Nothing in this class changes orientation, so the vertical path runs, with each divider drawn
 * below its item.
 */
package com.jalsaza.universitypie.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private Paint paint;
	private int orientation = LinearLayoutManager.VERTICAL;
	/**
	 * Thickness in pixels of both the reserved gap and the drawn bar; the constructor overrides
	 * the default of 1.
	 */
	private int dividerSize=1;

	public ListDividerDecoration(int dividerSize,int color){
		this.dividerSize = dividerSize;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent,
			RecyclerView.State state) {
		if ( orientation == LinearLayoutManager.VERTICAL ) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	private void drawVertical(Canvas c, RecyclerView parent) {
		// Bars span the parent's width inside its padding, not just the child's width.
		final int left = parent.getPaddingLeft();
		final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

		// Only attached children are visited, so off-screen items get no divider.
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Starts below the child's bottom margin; e.g. bottom 100, margin 4, size 2 fills y
			// 104 to 106.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerSize;
			c.drawRect(left, top, right, bottom, paint);
		}
	}

	private void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getMeasuredHeight()
				- parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Horizontal mirror: the bar starts after the right margin and spans the padded
			// height.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerSize;

			c.drawRect(left, top, right, bottom, paint);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
			RecyclerView parent, RecyclerView.State state) {
		if ( orientation == LinearLayoutManager.VERTICAL ) {
			// Every view gets the same offset, so the last item also has the gap below it.
			outRect.set(0, 0, 0, dividerSize);
		} else {
			outRect.set(0, 0, dividerSize, 0);
		}
	}
}
