/*
 * Dot indicator that mirrors a ViewPager. It listens for page selection to move the filled dot,
 * and for adapter data changes to remeasure and redraw. setViewPager wires both and must be called
 * before any dots appear, since the page count comes from the pager's adapter and is 0 without
 * one. Page selections are also forwarded to the optional callback set by setChangeViewCallback.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播图的圆点指示器：每页一个圆点，当前页的圆点为实心白色
 */
public class CirPageIndicator extends View {

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private BannerViewPager.OnPageChangeListener changeCallback;
    private Paint paint;
    private int radius;
    private int gap;
    private int currentPage;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
            if (changeCallback != null) {
                changeCallback.onPageChange(position);
            }
        }
    };

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirPageIndicator(Context context) {
        super(context);
        // Dot radius is 3 dp and the gap 6 dp, rounded to pixels; at density 2 that gives radius 6
        // and gap 12.
        float density = context.getResources().getDisplayMetrics().density;
        radius = (int) (3 * density + 0.5f);
        gap = (int) (6 * density + 0.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager and adapter first, so switching pagers leaves no old
        // listener updating this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
            observedAdapter = null;
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        // Only the adapter present at this call is observed, and the viewPager argument must not
        // be null.
        observedAdapter = viewPager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(dataObserver);
        }
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setChangeViewCallback(BannerViewPager.OnPageChangeListener callback) {
        this.changeCallback = callback;
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is count dots plus the gaps between them: 3 pages at radius 6 and gap 12 give 3*12
        // + 2*12 = 60 pixels before padding, and no pages measure to zero width.
        int width = count == 0 ? 0 : count * radius * 2 + (count - 1) * gap;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(radius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            // Centres step by one diameter plus one gap from the left padding, so page 1 sits at
            // paddingLeft + 6 + 24 in the example above; dots other than the current one are white
            // at half alpha.
            float cx = getPaddingLeft() + radius + i * (radius * 2 + gap);
            paint.setColor(i == currentPage ? Color.WHITE : Color.argb(0x80, 0xff, 0xff, 0xff));
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
