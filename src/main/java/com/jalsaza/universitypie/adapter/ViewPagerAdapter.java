package com.jalsaza.universitypie.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitypie.base.BaseView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<? extends BaseView> pages;

    public ViewPagerAdapter( List<? extends BaseView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    //确保view来自于object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page's own view as the key
        // object.
        return view == object;
    }

    /**
     * container 为页面容器，position 为 ViewPager 中的下标。
     * */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = pages.get(position).getView2();
        //为容器添加View
        container.addView(v);
        //给容器中每add的一个view都loadData一下
        pages.get(position).loadData();
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Runs unregister on the page before its view is removed, and removes by getView2() rather
        // than by the passed object.
        pages.get(position).unregister();
        container.removeView(pages.get(position).getView2());
    }

}
