/*
 * Shows the user's saved questions in a six-page ViewPager with one page per subject, six tab
 * labels and an underline indicator that follows swipes. The subject ids depend on
 * userInfo.subtype: "1" selects one set of six ids and relabels the last three tabs, and any other
 * value keeps the layout labels with another set. Each page is a ViewForecastMyQuestionList
 * created on demand with the user id and its subject id. Tab clicks move the pager, onPageSelected
 * moves the tab's selected state, and onPageScrolled animates the indicator from its last offset.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.ViewForecastMyQuestionList;

import java.util.ArrayList;

public class ForecastMyQuestionActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Width of one tab, a sixth of the screen; indicator positions are multiples of it.
     */
    private int pageWidth;
    /**
     * Last x translation given to the indicator, used as the start of the next animation.
     */
    private float indicatorOffset;
    private ViewPager viewPager;
    private View indicatorLine;
    private TextView[] tabViews;
    /**
     * Starts at 0, matching tab 0 being marked selected in initView.
     */
    private int currentPage;

    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        setImmersive(true);
        // Six slots, matching the six tab ids and the six subject ids added in setUpSubjectPages.
        tabViews = new TextView[6];
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_myforecast;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的必考神题");
        actionBars.setLeftBack(this);
        indicatorLine = findViewById(R.id.view_line);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
        // Example: on a 1080 px screen each tab is 180 px wide and the line is 90 px with 45 px
        // margins, so it sits centred under tab 0.
        pageWidth = AppUtils.getScreenWidth() / 6;
        params.width = pageWidth / 2;
        int margin = params.width / 2;
        params.setMargins(margin, 0, margin, 0);
        indicatorLine.setLayoutParams(params);
        viewPager = (ViewPager) findViewById(R.id.vpSubjectContent);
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
        setUpSubjectPages();
    }

    /**
     * Builds the six subject ids in tab order; page i of the pager shows subjectIds[i] under
     * tabViews[i].
     */
    private void setUpSubjectPages() {
        ArrayList<Integer> subjects = new ArrayList<>();
        if ("1".equals(userInfo.subtype)) {
            tabViews[3].setText("历史");
            tabViews[4].setText("地理");
            tabViews[5].setText("政治");
            subjects.add(2);
            subjects.add(3);
            subjects.add(4);
            subjects.add(8);
            subjects.add(9);
            subjects.add(10);
        } else {
            subjects.add(1);
            subjects.add(3);
            subjects.add(4);
            subjects.add(5);
            subjects.add(6);
            subjects.add(7);
        }
        viewPager.setAdapter(new ForecastMyQuestionPagerAdapter(this, subjects));
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Two cases move the indicator. While swiping forward, position equals currentPage and the
        // target is currentPage*pageWidth + pageWidth*positionOffset. While swiping back, position
        // is currentPage-1 and the target is position*pageWidth + pageWidth*positionOffset. With
        // 180 px tabs, currentPage 2 and offset 0.5, these give 450 and 270. fillAfter keeps the
        // line where each 500 ms animation ends.
        if (position == currentPage) {
            TranslateAnimation animation = new TranslateAnimation(indicatorOffset, currentPage * pageWidth + pageWidth * positionOffset, 0, 0);
            indicatorOffset = (int) (currentPage * pageWidth + pageWidth * positionOffset);
            animation.setFillAfter(true);
            animation.setDuration(500);
            indicatorLine.startAnimation(animation);
        } else if (position + 1 == currentPage) {
            TranslateAnimation animation = new TranslateAnimation(indicatorOffset, pageWidth * (position) + pageWidth * positionOffset, 0, 0);
            indicatorOffset = (int) (pageWidth * (position) + pageWidth * positionOffset);
            animation.setFillAfter(true);
            animation.setDuration(500);
            indicatorLine.startAnimation(animation);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The new tab is marked before the old one is cleared and currentPage is updated, so
        // currentPage must still hold the previous page here.
        tabViews[position].setSelected(true);
        tabViews[currentPage].setSelected(false);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_subject_00:
                selectPage(0);
                break;
            case R.id.tv_subject_01:
                selectPage(1);
                break;
            case R.id.tv_subject_02:
                selectPage(2);
                break;
            case R.id.tv_subject_03:
                selectPage(3);
                break;
            case R.id.tv_subject_04:
                selectPage(4);
                break;
            case R.id.tv_subject_05:
                selectPage(5);
                break;
            default:
                // Any other view, such as the back control registered through setLeftBack, goes
                // back.
                onBackPressed();
                break;
        }
    }

    private void selectPage(int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Keeps no views: each page is built in instantiateItem and removed in destroyItem. The user
     * id is read once, when the adapter is constructed.
     */
    private static class ForecastMyQuestionPagerAdapter extends PagerAdapter {

        private String userId;
        private Context context;
        private ArrayList<Integer> subjectIds;

        ForecastMyQuestionPagerAdapter(Context context, ArrayList<Integer> subjectIds) {
            this.subjectIds = subjectIds;
            this.context = context;
            this.userId = AppPrefs.getUserInfo().user_id;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return subjectIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new list view is created every time the pager asks for this position, so each page
            // loads its data again.
            ViewForecastMyQuestionList view = new ViewForecastMyQuestionList(context);
            view.setUserId(userId);
            view.setSubjectId(String.valueOf(subjectIds.get(position)));
            container.addView(view);
            return view;
        }
    }
}
