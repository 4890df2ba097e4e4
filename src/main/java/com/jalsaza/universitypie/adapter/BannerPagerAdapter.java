/*
 * Serves a ViewPager a near-endless cycle of pages from a fixed BaseView list, mapping each page
 * index to an item by modulo; since one item backs many indices, each item records the index it
 * was last attached at.
 */
package com.jalsaza.universitypie.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitypie.base.BaseView;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<? extends BaseView> items;

    public BannerPagerAdapter(List<? extends BaseView> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // The huge count makes paging appear circular; items must be non-empty, or the modulo
        // divides by zero.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BaseView item = items.get(position % items.size());
        // With 3 items, pages 4 and 7 share item 1; once page 7 has set its position to 7,
        // destroying page 4 leaves the view in place.
        if (item.position == position) {
            container.removeView(item.getView2());
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseView item = items.get(position % items.size());
        item.position = position;
        View view = item.getView2();
        // A View can have only one parent, so it is detached from its old one first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        item.loadData();
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page view needs a tag; the tag "true" makes the pager re-create that page on
        // notifyDataSetChanged.
        String isNeedRefresh = ((View) object).getTag().toString();
        if (isNeedRefresh.equals("true")) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }
}
