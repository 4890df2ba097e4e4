/*
 * Shows a fixed array of BaseView pages in a ViewPager, adding each page's view when it is needed
 * and unregistering the page when it leaves.
 */
package com.jalsaza.universitypie.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitypie.base.BaseView;

public class PageArrayAdapter extends PagerAdapter {

    private BaseView[] pages;

    public PageArrayAdapter(BaseView[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = pages[position].getView2();
        container.addView(v);
        // The view itself is the page key, which isViewFromObject matches by identity.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // unregister runs before removal, as in ViewPagerAdapter.
        pages[position].unregister();
        container.removeView(pages[position].getView2());
    }

}
