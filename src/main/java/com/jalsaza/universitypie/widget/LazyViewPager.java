/*
 * A ViewPager whose adapter wrapper gives each position an empty FrameLayout and asks the real
 * adapter to build the page inside it only once setPrimaryItem makes that position current. Each
 * PageHolder ties the frame to the real page object; destroyItem removes both. getItemPosition
 * reports holders that were never built as gone, so the pager recreates them after a data change.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 只在翻到某页时才创建它的 ViewPager：相邻页先放一个空的占位容器，
 * 成为当前页时才让适配器把真正的页面建在占位容器里（如各页在创建时才加载数据）。
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
    }

    /**
     * 占位页：占位容器和适配器建好的页面对象（未建时为 null）
     */
    private static class PageHolder {
        FrameLayout frame;
        Object object;
    }

    private class LazyAdapter extends PagerAdapter {

        private PagerAdapter adapter;

        LazyAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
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
        public Object instantiateItem(ViewGroup container, int position) {
            PageHolder holder = new PageHolder();
            holder.frame = new FrameLayout(container.getContext());
            // The frame is added now so isViewFromObject can match it as the page's view straight
            // away.
            container.addView(holder.frame);
            return holder;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object == null) {
                return;
            }
            PageHolder holder = (PageHolder) object;
            if (holder.object == null) {
                // The inner adapter gets its own start, instantiate and finish cycle with the
                // frame as its container, separate from the pager's cycle.
                adapter.startUpdate(holder.frame);
                holder.object = adapter.instantiateItem(holder.frame, position);
                adapter.finishUpdate(holder.frame);
            }
            // Runs on every primary change, including for pages that were built earlier.
            adapter.setPrimaryItem(holder.frame, position, holder.object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PageHolder holder = (PageHolder) object;
            if (holder.object != null) {
                // Only built pages go back to the inner adapter; a placeholder simply loses its
                // frame.
                adapter.destroyItem(holder.frame, position, holder.object);
            }
            container.removeView(holder.frame);
        }

        @Override
        public int getItemPosition(Object object) {
            PageHolder holder = (PageHolder) object;
            if (holder.object == null) {
                // POSITION_NONE makes the pager destroy and recreate an unbuilt placeholder on
                // notifyDataSetChanged. Built pages keep the inner adapter's answer.
                return POSITION_NONE;
            }
            return adapter.getItemPosition(holder.object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches the frame, not the inner page, because the frame is the pager's child.
            return view == ((PageHolder) object).frame;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(position);
        }
    }
}
