/*
 * Shows a seven-tab screen where each tab is paired with one TiKuDataPage inside a ViewPager,
 * built for the user read from AppPrefs. initData has to load userInfo before initView runs,
 * because initView uses its user_id for every page and its subtype to choose the subject codes
 * and, for subtype "1", to relabel tabs 4 to 6. Tab clicks move the pager through selectTab. The
 * pager's callbacks then slide the indicator line in onPageScrolled, and onPageSelected asks the
 * new page to refresh and moves the selected state between tabs. currentIndex, lineX and itemWidth
 * are the state those callbacks share.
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
import com.jalsaza.universitypie.page.TiKuDataPage;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

public class TiKuDatasActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Pager position that the highlighted tab reflects. It is updated only at the end of
     * onPageSelected, so inside that method it still holds the previous page.
     */
    private int currentIndex;

    private View lineView;
    /**
     * Target x offset of the last indicator animation, used as the start of the next one so the
     * line continues from where it stopped. It is stored truncated to whole pixels.
     */
    private float lineX;
    /**
     * One seventh of the screen width in pixels, the slot each tab gets in the indicator
     * arithmetic.
     */
    private int itemWidth;

    private TextView[] tabViews;
    private ViewPager viewPager;

    private UserInfoModelNew userInfo;

    private TiKuDataPage[] pages;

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
        actionBars.setTitle("练习记录");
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

        pages = new TiKuDataPage[7];

        // Pages are indexed like the tabs, because selectTab hands a tab index straight to the
        // pager as a page position. Index 0 gets code 0 in both branches; the other six codes
        // depend on subtype.
        pages[0] = new TiKuDataPage(this, 0,userInfo.user_id);

        // Only a subtype equal to "1" takes this branch; null or any other value gets the else set
        // of codes and keeps the layout's tab labels.
        if("1".equals(userInfo.subtype)){
            tabViews[4].setText("历史");
            tabViews[5].setText("地理");
            tabViews[6].setText("政治");

            pages[1] = new TiKuDataPage(this, 2,userInfo.user_id);
            pages[2] = new TiKuDataPage(this, 3,userInfo.user_id);
            pages[3] = new TiKuDataPage(this, 4,userInfo.user_id);
            pages[4] = new TiKuDataPage(this, 8,userInfo.user_id);
            pages[5] = new TiKuDataPage(this, 9,userInfo.user_id);
            pages[6] = new TiKuDataPage(this, 10,userInfo.user_id);
        }else{
            pages[1] = new TiKuDataPage(this, 1,userInfo.user_id);
            pages[2] = new TiKuDataPage(this, 3,userInfo.user_id);
            pages[3] = new TiKuDataPage(this, 4,userInfo.user_id);
            pages[4] = new TiKuDataPage(this, 5,userInfo.user_id);
            pages[5] = new TiKuDataPage(this, 6,userInfo.user_id);
            pages[6] = new TiKuDataPage(this, 7,userInfo.user_id);
        }

        lineView = findViewById(R.id.view_line);
        LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();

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
        // Each tab id maps directly to its pager position. Any other view id that reaches this
        // listener calls onBackPressed.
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
     * Does nothing when the pager already shows that page, so tapping the current tab changes
     * nothing.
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
        // Math.round of an int difference returns it unchanged. A jump forward of more than one
        // page, such as 0 to 3, passes false. A single step forward, or any move back such as 3 to
        // 0 (-3), passes true.
        if (Math.round(position - currentIndex) > 1) {
            pages[position].scheduleRefresh(false);
        } else {
            pages[position].scheduleRefresh(true);
        }

        // The new tab is selected before the old one is cleared by reading currentIndex, which
        // still holds the previous position. Assigning currentIndex earlier would clear the new
        // tab instead.
        tabViews[position].setSelected(true);
        tabViews[currentIndex].setSelected(false);

        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
