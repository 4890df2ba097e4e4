/*
 * Shows two tabbed list pages for one school, identified by a school id passed in the launching
 * intent. Each page is a BeautifulListPage built with that id, a type argument of "0" or "1", and
 * the shared ViewPager, and each page's index in the list equals its pager position. Tab clicks
 * only move the pager. The pager's page-selected callback then syncs the tabs' selected state and
 * colours and asks the chosen page to load. initData must run before initView, because the pages
 * capture uniId when they are built.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.page.BeautifulListPage;

import java.util.ArrayList;

/**
 * 校花校草
 *
 */
public class SchoolInfoBeautifulActivity extends BaseLoadActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * 学校Id唯一标识
     */
    private String uniIdExtra = "UNI_ID_FLAG";

    /**
     * 学校Id
     */
    private String uniId = "";

    /**
     * 标签页
     */
    private TextView firstTab, secondTab;

    private ViewPager pager;

    private ArrayList<BeautifulListPage> pages;

    @Override
    protected void initData() {
        setShowHeadView(false);
        // getStringExtra returns null when the extra is absent, so uniId can end up null and is
        // passed as-is to both pages.
        uniId = getIntent().getStringExtra(uniIdExtra);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        firstTab = (TextView) findViewById(R.id.tvHua);
        // Only the selected state is set up front; the white and blue text colours are applied
        // only when a page selection runs one of the select methods.
        firstTab.setSelected(true);
        secondTab = (TextView) findViewById(R.id.tvCao);
        pager = (ViewPager) findViewById(R.id.vpContent);
        findViewById(R.id.ivClose).setOnClickListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        pages = new ArrayList<>();
        pages.add(new BeautifulListPage(this, uniId, "0", pager));// 初始化两个标签页
        pages.add(new BeautifulListPage(this, uniId, "1", pager));
        pager.setAdapter(new ViewPagerAdapter(pages));// 设置适配器
        pager.addOnPageChangeListener(this);// 标签页监听事件
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolinfo_beautiful;
    }

    /**
     * Selects the first tab. It swaps the selected state and the two text colours, moves the pager
     * and reloads page 0. A tab click moves the pager and onPageSelected calls it, so loadData
     * runs on every selection, not just the first.
     */
    private void selectFirstTab() {
        firstTab.setSelected(true);
        secondTab.setSelected(false);
        firstTab.setTextColor(0xffffffff);
        secondTab.setTextColor(0xff48c8f7);
        // When reached from onPageSelected the pager is already on page 0, so this call asks for
        // the item that is already current.
        pager.setCurrentItem(0);
        pages.get(0).loadData();
    }

    /**
     * Mirror of selectFirstTab for index 1, with the same colours swapped.
     */
    private void selectSecondTab() {
        firstTab.setSelected(false);
        secondTab.setSelected(true);
        secondTab.setTextColor(0xffffffff);
        firstTab.setTextColor(0xff48c8f7);
        pager.setCurrentItem(1);
        pages.get(1).loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvHua:
                // 单机的是花
                pager.setCurrentItem(0);
                break;
            case R.id.tvCao:
                // 单机的是草
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                                 int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every position other than 0 is treated as the second tab, which holds because the
        // adapter is given exactly two pages.
        if (position == 0) {
            selectFirstTab();
        } else {
            selectSecondTab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
