/*
 * Shows a four-tab ranking screen with one pager page per period (hour, day, week, year), each a
 * UserRankingFragment built for the stored user. createContentView inflates the layout, makes each
 * tab a quarter of the screen wide, wires the tab clicks and fills the pager. initView must run
 * after it, because it sizes the indicator line from that width and that view. Tab clicks switch
 * pages, while the pager callbacks track currentPage and slide the indicator under the active tab,
 * with indicatorX remembering where the last slide ended.
 */
package com.jalsaza.universitypie.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.page.UserRankingFragment;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class PeriodRankFragment extends BaseFragment implements View.OnClickListener, LazyViewPager.OnPageChangeListener {

    /**
     * Width of one tab in pixels, the screen width divided by four; the indicator's width and its
     * x offsets are both derived from it.
     */
    private int tabWidth;
    /**
     * X offset where the indicator was last moved to, used as the start of the next animation so
     * that each slide continues from the previous one.
     */
    private int indicatorX;
    private View markLine;
    private LazyViewPager viewPager;
    /**
     * Index of the last selected page, set in onPageSelected; onPageScrolled compares the scroll
     * position with it to tell which way the user is dragging.
     */
    private int currentPage;

    @Override
    public void onClick(View v) {
        // Tab ids map to page indexes 0 to 3, in the same order the pages are added in
        // createContentView.
        switch (v.getId()) {
            case R.id.goodHour:
                viewPager.setCurrentItem(0);
                break;
            case R.id.goodDay:
                viewPager.setCurrentItem(1);
                break;
            case R.id.goodWeek:
                viewPager.setCurrentItem(2);
                break;
            case R.id.goodYear:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dragging toward the next page reports the current page as position, so the target is the
        // current tab plus the dragged fraction; with tabWidth 270, currentPage 1 and offset 0.5
        // that is 270 + 135 = 405.
        if (position == currentPage) {  // 向左滑
            TranslateAnimation animation = new TranslateAnimation(indicatorX, currentPage * tabWidth + tabWidth * positionOffset, 0f, 0f);
            // Kept as a truncated int, while the animation itself used the exact float value.
            indicatorX = (int) (currentPage * tabWidth + tabWidth * positionOffset);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(500);
            markLine.startAnimation(animation);// 开始动画
        } else if (position + 1 == currentPage) { // 向右滑
            TranslateAnimation animation = new TranslateAnimation(indicatorX, position * tabWidth + tabWidth * positionOffset, 0f, 0f);
            indicatorX = (int) (position * tabWidth + tabWidth * positionOffset);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(500);
            markLine.startAnimation(animation);// 开始动画
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        currentPage = i;
    }


    @Override
    public View createContentView() {
        rootView = View.inflate(activity, R.layout.fragment_hongren, null);
        // A quarter of the screen per tab, matching the four pages added below.
        tabWidth = AppUtils.getScreenWidth() / 4;
        markLine = rootView.findViewById(R.id.mark_line);
        rootView.findViewById(R.id.goodHour).setOnClickListener(this);
        rootView.findViewById(R.id.goodDay).setOnClickListener(this);
        rootView.findViewById(R.id.goodWeek).setOnClickListener(this);
        rootView.findViewById(R.id.goodYear).setOnClickListener(this);
        viewPager = (LazyViewPager) rootView.findViewById(R.id.lvp_content);
        UserInfoModelNew uimn = AppPrefs.getUserInfo();
        List pages = new ArrayList<>();
        pages.add(new UserRankingFragment(activity, uimn.user_id, false, HongRenFragment.Period.Hours));
        pages.add(new UserRankingFragment(activity, uimn.user_id, false, HongRenFragment.Period.Days));
        pages.add(new UserRankingFragment(activity, uimn.user_id, false, HongRenFragment.Period.Weeks));
        pages.add(new UserRankingFragment(activity, uimn.user_id, false, HongRenFragment.Period.Years));
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        return rootView;
    }

    @Override
    public void initView() {
        // Relies on markLine and tabWidth set in createContentView, and makes the indicator
        // exactly one tab wide.
        ViewGroup.LayoutParams layoutParams = markLine.getLayoutParams();
        layoutParams.width = tabWidth;
        markLine.setLayoutParams(layoutParams);

    }

}
