/*
 * Builds the same seven-tab pager screen as the practice-record view, reusing the
 * activity_tiku_datas layout and its view ids, but each page is a TiKuErrorsPage. initData loads
 * the user from AppPrefs, and initView then needs its user_id and subtype. subtype picks the
 * subject codes given to the pages and whether tabs 4 to 6 are relabelled. Taps on a tab go
 * through selectTab to the pager. Pager callbacks then animate the indicator line and call
 * refreshData on the page that becomes current, updating currentIndex last.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.PageArrayAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.page.TiKuErrorsPage;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

public class TiKuErrorsActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView[] tabViews;
    private ViewPager viewPager;

    /**
     * Last selected pager position. onPageSelected reads its old value to clear the previous tab,
     * then overwrites it.
     */
    private int currentIndex;

    private View lineView;
    /**
     * Start x for the next indicator animation, kept as the truncated target of the previous one.
     */
    private float lineX;
    /**
     * Width in pixels of one tab slot, screen width divided by 7.
     */
    private int itemWidth;

    private UserInfoModelNew userInfo;

    private TiKuErrorsPage[] pages;

    @Override
    protected void initData() {
        setImmersive(true);

        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_datas;
    }

    @Override
    public void initView(Bundle viewState) {
        actionBars.setTitle("错题本");
        actionBars.setLeftBack(this);

        tabViews = new TextView[7];

        tabViews[0] = (TextView) findViewById(R.id.tv_subject_00);
        tabViews[0].setOnClickListener(this);
        tabViews[0].setSelected(true);

        tabViews[1] = (TextView) findViewById(R.id.tv_subject_01);
        tabViews[1].setOnClickListener(this);

        tabViews[2] = (TextView) findViewById(R.id.tv_subject_02);
        tabViews[2].setOnClickListener(this);

        tabViews[3] = (TextView) findViewById(R.id.tv_subject_03);
        tabViews[3].setOnClickListener(this);

        tabViews[4] = (TextView) findViewById(R.id.tv_subject_04);
        tabViews[4].setOnClickListener(this);

        tabViews[5] = (TextView) findViewById(R.id.tv_subject_05);
        tabViews[5].setOnClickListener(this);

        tabViews[6] = (TextView) findViewById(R.id.tv_subject_06);
        tabViews[6].setOnClickListener(this);

        pages = new TiKuErrorsPage[7];

        // Array index equals tab index, because the pager shows pages in array order and selectTab
        // uses tab indices as positions. Code 0 is shared by both subtypes.
        pages[0] = new TiKuErrorsPage(this, 0,userInfo.user_id);

        // A null or any non-"1" subtype falls to the else branch, leaving tabs 4 to 6 with their
        // layout text.
        if("1".equals(userInfo.subtype)){

            tabViews[4].setText("历史");
            tabViews[5].setText("地理");
            tabViews[6].setText("政治");

            pages[1] = new TiKuErrorsPage(this, 2,userInfo.user_id);
            pages[2] = new TiKuErrorsPage(this, 3,userInfo.user_id);
            pages[3] = new TiKuErrorsPage(this, 4,userInfo.user_id);
            pages[4] = new TiKuErrorsPage(this, 8,userInfo.user_id);
            pages[5] = new TiKuErrorsPage(this, 9,userInfo.user_id);
            pages[6] = new TiKuErrorsPage(this, 10,userInfo.user_id);
        }else{

            pages[1] = new TiKuErrorsPage(this, 1,userInfo.user_id);
            pages[2] = new TiKuErrorsPage(this, 3,userInfo.user_id);
            pages[3] = new TiKuErrorsPage(this, 4,userInfo.user_id);
            pages[4] = new TiKuErrorsPage(this, 5,userInfo.user_id);
            pages[5] = new TiKuErrorsPage(this, 6,userInfo.user_id);
            pages[6] = new TiKuErrorsPage(this, 7,userInfo.user_id);
        }


        lineView = findViewById(R.id.view_line);
        LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();

        // Example: a 720-pixel screen gives itemWidth 102, a line width of 51 and margins of 25,
        // centring the line under tab 0 (25 + 51 + 25 = 101).
        itemWidth = AppUtils.getScreenWidth() / 7;
        lineLayoutParams.width = itemWidth / 2;

        int margin = lineLayoutParams.width / 2;
        lineLayoutParams.setMargins(margin, 0, margin, 0);
        lineView.setLayoutParams(lineLayoutParams);

        viewPager = (ViewPager) findViewById(R.id.vp_datas);
        viewPager.setAdapter(new PageArrayAdapter(pages));

        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        // Tab ids select the matching pager position. Every other id reaching this listener falls
        // to onBackPressed.
        switch (v.getId()) {
            case R.id.tv_subject_00:
                selectTab(0);
                break;
            case R.id.tv_subject_01:
                selectTab(1);
                break;
            case R.id.tv_subject_02:
                selectTab(2);
                break;
            case R.id.tv_subject_03:
                selectTab(3);
                break;
            case R.id.tv_subject_04:
                selectTab(4);
                break;
            case R.id.tv_subject_05:
                selectTab(5);
                break;
            case R.id.tv_subject_06:
                selectTab(6);
                break;

            default:
                onBackPressed();
                break;
        }
    }


    /**
     * The current page is left untouched, so re-tapping the selected tab has no effect here.
     */
    public void selectTab(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }


    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Slide the indicator line under the tabs while paging
        if (  position == currentIndex){
            TranslateAnimation translateAnimation = new TranslateAnimation(lineX, (currentIndex) * itemWidth + itemWidth * offset, 0, 0);
            lineX = (int) (currentIndex*itemWidth + itemWidth * offset);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            lineView.startAnimation(translateAnimation);
        }else if(position + 1 == currentIndex){
            TranslateAnimation translateAnimation = new TranslateAnimation(lineX, position * itemWidth + itemWidth * offset, 0, 0);
            lineX = (int) (position*itemWidth + itemWidth * offset);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            lineView.startAnimation(translateAnimation);
        }

    }

    @Override
    public void onPageSelected(int position) {
        if (Math.round(position - currentIndex) > 1) {
            pages[position].refreshData(false);
        } else {
            pages[position].refreshData(true);
        }

        // This order is required: select the new tab, clear the one at the old currentIndex, then
        // store the new position.
        tabViews[position].setSelected(true);
        tabViews[currentIndex].setSelected(false);

        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
