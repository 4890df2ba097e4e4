/*
 * Hosts the volunteer-form flow as three pages swapped inside one FrameLayout: index 0 is
 * VolunteerSearchPage, 1 is VolunteerFilterPage and 2 is AnalysisLoadingPage. Each page is built
 * with this activity. The activity holds the values chosen along the way (score, area, subject
 * type, filter selection) behind public setters and getters. searchVolunteer records score and
 * area before switching, so both are already set when the target page loads.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.page.AnalysisLoadingPage;
import com.jalsaza.universitypie.page.VolunteerFilterPage;
import com.jalsaza.universitypie.page.VolunteerSearchPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 志愿表：输入分数、筛选条件、分析中三个页面，依次显示在同一个容器里
 */
public class ToolSearchVolunteerActivity extends BaseLoadActivity implements View.OnClickListener {
    private FrameLayout pageLayout;
    private List<BaseView> pages;
    private VolunteerFilterPage.FilterSelection filterSelection;
    private String area;
    private String wenli;
    private String fbl;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tool_search_volunteer;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("志愿表");
        actionBars.setLeftBack(this);
        pageLayout = (FrameLayout) findViewById(R.id.fl_pages);
        pages = new ArrayList<BaseView>();
        pages.add(new VolunteerSearchPage(this));
        pages.add(new VolunteerFilterPage(this));
        pages.add(new AnalysisLoadingPage(this));
        showPage(0);
    }

    /**
     * Only one page is attached at a time, and loadData runs on every show, not just the first.
     */
    public void showPage(int index) {
        BaseView page = pages.get(index);
        pageLayout.removeAllViews();
        pageLayout.addView(page.getView2(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.loadData();
    }

    /**
     * score is kept as fbl and areaId as area; page is the index passed to showPage.
     */
    public void searchVolunteer(int page, String score, String areaId) {
        fbl = score;
        area = areaId;
        showPage(page);
    }

    public void setSubjectType(String subjectType) {
        wenli = subjectType;
    }

    public void setFilterSelection(VolunteerFilterPage.FilterSelection filterSelection) {
        this.filterSelection = filterSelection;
    }

    public VolunteerFilterPage.FilterSelection getFilterSelection() {
        return filterSelection;
    }

    public String getArea() {
        return area;
    }

    public String getWenli() {
        return wenli;
    }

    public String getFbl() {
        return fbl;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pages whose view is still null are skipped; only the others are unregistered.
        for (BaseView page : pages) {
            if (page.view != null) {
                page.unregister();
            }
        }
        super.onDestroy();
    }
}
