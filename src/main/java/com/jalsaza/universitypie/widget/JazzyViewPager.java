/*
 * A ViewPager that wraps each added page in an OutlineContainer and records each position's page
 * object through a delegating adapter. On every scroll frame it shows the outline of the two pages
 * being swiped between and, for Tablet, rotates them, while resetting all other children.
 * pageObjects is filled by instantiateItem and emptied by destroyItem and setAdapter; getPageView
 * uses it with isViewFromObject to find the child for a position.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * 带翻页效果的 ViewPager。每一页都包在 OutlineContainer 里（翻页时显示描边），
 * 并记下每个位置的页面，getPageView 可按位置取回（已包好的）页面。
 * Tablet 效果：翻页时前后两页绕竖直中线转动，像翻动平板。
 */
public class JazzyViewPager extends ViewPager {

    /**
     * The rotation in degrees that a page reaches at a full page offset.
     */
    private static final float TABLET_MAX_ANGLE = 30f;

    private TransitionEffect effect = TransitionEffect.Standard;
    /**
     * Maps each position to the object the wrapped adapter returned for it; only positions
     * currently instantiated are present.
     */
    private HashMap<Integer, Object> pageObjects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Without this, positions from the previous adapter would still map to its objects.
        pageObjects.clear();
        // getAdapter therefore returns the tracking wrapper, not the adapter passed in.
        super.setAdapter(adapter == null ? null : new PageTrackingAdapter(adapter));
    }

    /**
     * 取该位置当前在 ViewPager 中的子 View（即包着页面的 OutlineContainer），没有时返回 null
     */
    public View getPageView(int position) {
        Object object = pageObjects.get(position);
        PagerAdapter adapter = getAdapter();
        if (object == null || adapter == null) {
            return null;
        }
        // A linear scan over the children; the wrapper's isViewFromObject decides which child
        // matches.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Containers are added as they are, so a page is never wrapped twice. Any other child is
        // nested in a new full-size container.
        if (child instanceof OutlineContainer) {
            super.addView(child, index, params);
        } else {
            OutlineContainer container = new OutlineContainer(getContext());
            container.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            super.addView(container, index, params);
        }
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        View left = getPageView(position);
        View right = getPageView(position + 1);
        // Tiny offsets count as settled, so float noise at rest does not leave pages rotated or
        // outlined.
        boolean moving = offset > 0.0001f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // When settled, every child is reset. While moving, only children outside the current
            // pair are reset, which clears poses left over from an earlier pair.
            if (!moving || (child != left && child != right)) {
                resetPage(child);
            }
        }
        if (moving) {
            if (left != null) {
                // The left page turns from 0 toward 30 degrees as the offset grows, and the right
                // page from -30 toward 0. For example, offset 0.25 gives 7.5 and -22.5.
                animatePage(left, TABLET_MAX_ANGLE * offset);
            }
            if (right != null) {
                animatePage(right, -TABLET_MAX_ANGLE * (1 - offset));
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private void animatePage(View page, float angle) {
        if (page instanceof OutlineContainer) {
            ((OutlineContainer) page).setOutlineAlpha(1f);
        }
        // Standard only shows the outline. Tablet pivots at the centre so the page turns about its
        // vertical midline.
        if (effect == TransitionEffect.Tablet) {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(angle);
        }
    }

    private void resetPage(View page) {
        if (page instanceof OutlineContainer) {
            ((OutlineContainer) page).setOutlineAlpha(0f);
        }
        // Rotation is cleared for every effect, which also undoes a Tablet pose after switching to
        // Standard.
        page.setRotationY(0);
    }

    public enum TransitionEffect {
        Standard, Tablet
    }

    /**
     * 转交给使用者的适配器，同时记下每个位置的页面对象
     */
    private class PageTrackingAdapter extends PagerAdapter {

        private PagerAdapter adapter;

        PageTrackingAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's change notices to the wrapper, which is the adapter the
            // ViewPager observes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = adapter.instantiateItem(container, position);
            // A later page at the same position replaces the earlier entry.
            pageObjects.put(position, object);
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position, object);
            // Removed by position only, whatever object the map held for it.
            pageObjects.remove(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(position);
        }
    }
}
