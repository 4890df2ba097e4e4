/*
 * Builds a scrollable row of TextView tabs from a ViewPager's adapter and keeps it in step with
 * the pager. A private page listener receives every pager callback. It records the swipe position
 * and offset, scrolls the row so the active tab stays centred, recolours the selected title, and
 * then passes each callback on to the optional delegate listener. onDraw paints a full-width
 * underline and, over it, an indicator bar whose ends slide between the current tab and the next.
 * The tabs are built only inside setViewPager, so the pager must already have its adapter when
 * that is called.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的页签栏：每页一个标题（适配器实现 TabIconProvider 时标题旁可带图标），
 * 点击页签翻到该页，下划线随翻页滑动，当前页签高亮。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * The pager itself holds only pageListener. Outside code that needs page events registers here
     * through setOnPageChangeListener, and each event reaches it after the strip has updated.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private Paint paint;
    private int tabCount;
    /**
     * currentPosition and currentPositionOffset follow the finger during a swipe and drive the
     * indicator. selectedPosition changes only when a page is selected and drives the text colour.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int indicatorColor = Color.rgb(0x44, 0xd3, 0xc5);
    private int underlineColor = Color.rgb(0xe5, 0xe5, 0xe5);
    private int textColor = Color.rgb(0x66, 0x66, 0x66);
    private int selectedTextColor = Color.rgb(0x44, 0xd3, 0xc5);

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Moving the indicator only needs a redraw, not a relayout, so invalidate is enough.
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, the row is snapped back with offset 0 so the selected tab
            // rests exactly centred.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fill-viewport on, a few tabs that are narrower than the strip stretch across its
        // whole width.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        // The sizes are converted from dp and rounded to the nearest pixel: at density 1.5, 2 dp
        // gives (int)(3.5) = 3 px and 16 dp gives 24 px.
        indicatorHeight = (int) (2 * density + 0.5f);
        underlineHeight = (int) (1 * density + 0.5f);
        tabPadding = (int) (16 * density + 0.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing the listener before adding it means that calling setViewPager twice on the same
        // pager does not deliver every event twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // This reads the adapter without a null check, so a pager with no adapter fails here.
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            // Only adapters that implement TabIconProvider supply icons. A returned value of 0
            // means that tab gets no icon.
            int iconResId = adapter instanceof TabIconProvider ? ((TabIconProvider) adapter).getPageIconResId(i) : 0;
            addTab(i, adapter.getPageTitle(i), iconResId);
        }
        // Both positions start at the pager's current page, so the indicator and the highlight
        // match from the first draw.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title, int iconResId) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        if (iconResId != 0) {
            // The bounds are set by hand because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws nothing for a drawable that has no bounds.
            Drawable icon = getResources().getDrawable(iconResId);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            // The icon sits to the right of the title, separated by a quarter of the tab padding
            // (4 dp).
            tab.setCompoundDrawables(null, null, icon, null);
            tab.setCompoundDrawablePadding(tabPadding / 4);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // 页签平分宽度，放不下时可横向滚动
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // This assumes the container holds exactly tabCount TextViews, one for each page and
            // in page order, which addTab guarantees.
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
    }

    private void scrollToTab(int position, float offset) {
        // An empty adapter leaves no child to measure, so getChildAt would return null.
        if (tabCount == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // The target moves with the swipe offset. A tab at x = 300 that is 200 px wide, at offset
        // 0.25, gives x = 350. Centring it in a 720 px strip scrolls to 350 − 260 = 90.
        int targetX = tab.getLeft() + (int) (tab.getWidth() * offset);
        // 让当前页签尽量停在中间
        scrollTo(targetX - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // The grey underline spans the whole tab row, not just the visible part, so it scrolls
        // with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // The indicator blends towards the next tab only when one exists, so the last tab never
        // reads past the end of the list.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // The blend is linear. With the current tab at 0–200, the next tab at 200–380 and an
            // offset of 0.5, the bar spans 100–290.
            left = left + (nextTab.getLeft() - left) * currentPositionOffset;
            right = right + (nextTab.getRight() - right) * currentPositionOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    public interface TabIconProvider {
        int getPageIconResId(int position);
    }
}
