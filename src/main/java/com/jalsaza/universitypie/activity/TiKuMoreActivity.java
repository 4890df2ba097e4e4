/*
 * Shows real or mock exam-set lists in a seven-tab pager of TiKuMorePage views, with the set kind
 * read from the launching intent's "type" extra. initData reads that extra (default 1) and the
 * user from AppPrefs. initView then uses type for the title and for every page, and uses the
 * user's subtype for the subject codes and tab labels. Tab clicks route through selectTab to the
 * pager. Pager callbacks slide the indicator line and call refreshData on each newly selected
 * page, with currentIndex, lineX and itemWidth shared between them.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.page.TiKuMorePage;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TiKuMoreActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView[] tabViews;
    private ViewPager viewPager;

    /**
     * Position of the highlighted tab; onPageSelected clears this tab before replacing the value.
     */
    private int currentIndex;

    private View lineView;
    /**
     * x offset where the indicator ended up last, truncated to an int, used as the next
     * animation's start.
     */
    private float lineX;
    /**
     * Screen width / 7 in pixels, one tab slot.
     */
    private int itemWidth;

    private UserInfoModelNew userInfo;


    /**
     * Set kind from the intent. Only 1 gives the real-exam title; any other value, including a
     * non-1 extra, gives the mock-exam title. Every page receives it unchanged.
     */
    private int type;
    private List<TiKuMorePage> pages;

    @Override
    protected void initData() {
        setImmersive(true);

        userInfo = AppPrefs.getUserInfo();
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_datas;
    }

    @Override
    public void initView(Bundle viewState) {
        // Relies on initData having set type before initView runs.
        if(type == 1){
            actionBars.setTitle("真题套卷");
        }else{
            actionBars.setTitle("模考套卷");
        }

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

        pages = new ArrayList<TiKuMorePage>();

        // List order is pager order and must match tab order, since selectTab passes tab indices
        // as positions. The first page always uses code 0.
        pages.add(new TiKuMorePage(this, 0,type));

        // Only subtype "1" relabels tabs 4 to 6 and uses these codes; null or other values take
        // the else list.
        if("1".equals(userInfo.subtype)){

            tabViews[4].setText("历史");
            tabViews[5].setText("地理");
            tabViews[6].setText("政治");

            pages.add(new TiKuMorePage(this, 2,type));
            pages.add(new TiKuMorePage(this, 3,type));
            pages.add(new TiKuMorePage(this, 4,type));
            pages.add(new TiKuMorePage(this, 8,type));
            pages.add(new TiKuMorePage(this, 9,type));
            pages.add(new TiKuMorePage(this, 10,type));
        }else{

            pages.add(new TiKuMorePage(this, 1,type));
            pages.add(new TiKuMorePage(this, 3,type));
            pages.add(new TiKuMorePage(this, 4,type));
            pages.add(new TiKuMorePage(this, 5,type));
            pages.add(new TiKuMorePage(this, 6,type));
            pages.add(new TiKuMorePage(this, 7,type));
        }




        lineView = findViewById(R.id.view_line);
        LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();

        // For a 1440-pixel screen: itemWidth 205, line width 102, margins 51, giving a centred
        // line under the first tab (51 + 102 + 51 = 204).
        itemWidth = AppUtils.getScreenWidth() / 7;
        lineLayoutParams.width = itemWidth / 2;

        int margin = lineLayoutParams.width / 2;
        lineLayoutParams.setMargins(margin, 0, margin, 0);
        lineView.setLayoutParams(lineLayoutParams);

        viewPager = (ViewPager) findViewById(R.id.vp_datas);
        // Unlike the other tab screens, the pages are handed over as a List to ViewPagerAdapter.
        viewPager.setAdapter(new ViewPagerAdapter(pages));

        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        // Tab ids become pager positions 0 to 6. Any other id sent to this listener goes back.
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
     * A tap on the tab already shown is ignored.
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
        // Unlike the other tab screens, every newly selected page is refreshed the same way
        // whatever the jump distance.
        pages.get(position).refreshData();

        // Clears the old tab only after selecting the new one, and updates currentIndex last so
        // the old position is still available.
        tabViews[position].setSelected(true);
        tabViews[currentIndex].setSelected(false);

        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
