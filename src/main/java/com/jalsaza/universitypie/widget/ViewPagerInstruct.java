/*
 * Draws a tab indicator bar under a pager and slides it with a 500 ms TranslateAnimation as pages
 * scroll. The bar's width is one share of its first measured width, split into `weight` parts.
 * That width is taken once, either from the first measure pass with an exact width or from the
 * first global layout callback, whichever comes first. Callers set the weight and the current page
 * before layout, then feed pager scroll events into scrollToPage.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

public class ViewPagerInstruct extends View {
    /**
     * X offset where the last animation ended, used as the start of the next one; it is stored
     * truncated to a whole pixel.
     */
    private float currentTranslation;

    /**
     * Index of the page the indicator rests on; setCurrentPage clamps negative values to 0.
     */
    private int currentPage;
    private int pageWidth = 0;
    private int weight = 1;

    public ViewPagerInstruct(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    /**
     * Becomes true after the first onMeasure call whatever its mode, so the sizing block below
     * runs at most once and never on a later pass.
     */
    private boolean measured;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an EXACTLY width is trusted; the layout listener is then removed so the width is
        // not divided a second time.
        if (!measured&&MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.EXACTLY){
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        pageWidth = MeasureSpec.getSize(widthMeasureSpec);
        setViewWidth(weight);
        if (currentPage > 0) {
            // Passing (currentPage - 1, 1.0) takes the "previous page" branch and lands at
            // currentPage * pageWidth, e.g. page 2 with width 100 ends at x = 200.
            scrollToPage(currentPage - 1, 1.0f);
        }
    }
        measured=true;
    }

    public void setWeight(int count) {
        this.weight = count;
    }

    /**
     * Sizes the indicator after the first layout when onMeasure did not do it, and removes itself
     * so it fires only once.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
            pageWidth = getWidth();
            setViewWidth(weight);
            if (currentPage > 0) {
                scrollToPage(currentPage - 1, 1.0f);
            }
        }
    };

    /**
     * Turns the full width into one tab's width, e.g. 300 px with weight 3 gives 100 px; a weight
     * of 0 makes this integer division throw ArithmeticException.
     */
    private void setViewWidth(int weight) {
        pageWidth = pageWidth / weight;
        ViewGroup.LayoutParams linearParams = getLayoutParams();
        linearParams.width = pageWidth;
        setLayoutParams(linearParams);
    }

    /**
     * Handles only a scroll from the current page toward the next one (position == currentPage) or
     * from the previous page (position + 1 == currentPage); any other position is ignored. For
     * example, with pageWidth 100, currentPage 1, position 1 and offset 0.5, the bar animates to
     * 150. With position 0 and offset 0.3 it animates to 30.
     */
    public void scrollToPage(int position, float positionOffset) {
        //如果滑动到下一页，前一页到后一页的偏移量
        if (position == currentPage) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    currentTranslation,                        // fromXDelta
                    currentPage * pageWidth + pageWidth * positionOffset,   // toXDelta
                    0,                                        // fromYDelta
                    0                                        // toYDelta
            );
            currentTranslation = (int) (currentPage * pageWidth + pageWidth * positionOffset);
            // Fill-after keeps the view at the animated offset, because the animation does not
            // move its real position.
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            //添加 动画 到 指示器上。
            startAnimation(translateAnimation);
        }
        //滑动到前一页
        else if (position + 1 == currentPage) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    currentTranslation,
                    pageWidth * position + pageWidth * positionOffset,
                    0,
                    0
            );
            currentTranslation = (int) (pageWidth * position + pageWidth * positionOffset);

            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            startAnimation(translateAnimation);
        }
    }

    /**
     * Clamps negative pages to 0, which also stops the onMeasure and layout paths from scrolling.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage < 0 ? 0 : currentPage;
    }

    public ViewPagerInstruct(Context context) {
        this(context, null);
    }
}
