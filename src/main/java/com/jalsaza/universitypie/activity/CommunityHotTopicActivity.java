/*
 * Hosts three swipeable pages (FindPersonPage, HotTopicPage, DiscoveryHotPage) under a three-tab
 * header whose indicator follows the pager. The pager is built in code, and the starting page
 * comes from the "selectIndex" extra. Both tab taps and swipes ask the shown page to load its
 * data, and getLoadingDialog lends one lazily made dialog to whoever asks for it.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.page.DiscoveryHotPage;
import com.jalsaza.universitypie.page.FindPersonPage;
import com.jalsaza.universitypie.page.HotTopicPage;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.ViewPagerInstruct;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;

import java.util.ArrayList;

public class CommunityHotTopicActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private ViewPagerInstruct instructView;
    private ArrayList<BaseView> pages;
    private int selectIndex;

    private LoadingDialog loadingDialog;

    @Override
    protected void initData() {
        setImmersive(true);
        setCustomHeadLayoutId(R.layout.item_tab_header);
        selectIndex = getIntent().getIntExtra("selectIndex", 0);
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setContentView2() {
        // The pager is created in code and fills its parent; initView later gives it the pages and
        // the adapter.
        viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.WHITE);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewPager;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        View statusView = findViewById(R.id.v_statusbar);
        if(Build.VERSION.SDK_INT>18){
            statusView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));

        }
        // Unlike the SDK check above, the EMUI transparency is applied on every API level.
        if(AppUtils.getInstance().isEmui())
            statusView.setBackgroundColor(Color.TRANSPARENT);
        instructView = (ViewPagerInstruct) findViewById(R.id.iv_mark);
        // Three tab slots, matching the three pages added below.
        instructView.setWeight(3);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_01).setOnClickListener(this);
        findViewById(R.id.tv_02).setOnClickListener(this);
        findViewById(R.id.tv_03).setOnClickListener(this);
        pages = new ArrayList<>();
        // Page order must match the tab ids: tv_01 is index 0, tv_02 index 1 and tv_03 index 2.
        pages.add(new FindPersonPage(this,viewPager));
        pages.add(new HotTopicPage(this,viewPager));
        pages.add(new DiscoveryHotPage(this,viewPager));
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // Set before the listener is attached, so onPageSelected does not fire for the starting
        // page and nothing here calls its loadData.
        viewPager.setCurrentItem(selectIndex);
        instructView.setCurrentPage(selectIndex);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_02:
                // Moving to a different page also fires onPageSelected, which calls loadData as
                // well; tapping the current tab only reaches the call below.
                viewPager.setCurrentItem(1, true);
                pages.get(1).loadData();
                break;
            case R.id.tv_01:
                viewPager.setCurrentItem(0,true);
                pages.get(0).loadData();
                break;
            case R.id.tv_03:
                viewPager.setCurrentItem(2,true);
                pages.get(2).loadData();
                break;
            default:
                // Only tv_back reaches the default branch, as the other views given this listener
                // are the three tabs.
                onBackPressed();

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the drag fraction so the indicator tracks the finger between tabs while a swipe
        // is in progress.
        instructView.scrollToPage(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        instructView.setCurrentPage(position);
        pages.get(position).loadData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Created on the first call and reused after that, so every caller shares one dialog.
     */
    public LoadingDialog getLoadingDialog() {
        if(loadingDialog==null)
            loadingDialog = new LoadingDialog(this);
        return loadingDialog;
    }
}
