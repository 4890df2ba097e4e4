/*
 * Shows a ranking screen with four tabs (hour, day, week, year). Each tab is a UserRankingFragment
 * page in a LazyViewPager, and tab clicks select the matching page. A mark line one quarter of the
 * screen wide slides under the tabs as the pager scrolls. onPageSelected records currentPage, and
 * onPageScrolled animates the line from the last recorded x to the new one.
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

public class HongRenFragment extends BaseFragment implements View.OnClickListener, LazyViewPager.OnPageChangeListener {
  private View markLine;
  private LazyViewPager contentPager;

  /**
   * tabWidth is a quarter of the screen width. lineOffset is the x the mark line was last animated
   * to, and it is the start of the next animation.
   */
  private int tabWidth;
  private int currentPage;
  private int lineOffset;

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.goodHour:
        contentPager.setCurrentItem(0);
        break;
      case R.id.goodDay:
        contentPager.setCurrentItem(1);
        break;
      case R.id.goodWeek:
        contentPager.setCurrentItem(2);
        break;
      case R.id.goodYear:
        contentPager.setCurrentItem(3);
        break;
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    TranslateAnimation animation = null;
    // Only scrolls next to the selected page move the line. With tabWidth 270 and currentPage 0, a
    // drag halfway toward page 1 moves it to 0*270 + 270*0.5 = 135. Dragging back from page 1
    // reports position 0 and uses the second branch.
    if (position == currentPage) {
      animation = new TranslateAnimation(lineOffset, currentPage * tabWidth + tabWidth * positionOffset, 0, 0);
      lineOffset = (int) (currentPage * tabWidth + tabWidth * positionOffset);
    } else if (position + 1 == currentPage) {
      animation = new TranslateAnimation(lineOffset, position * tabWidth + tabWidth * positionOffset, 0, 0);
      lineOffset = (int) (position * tabWidth + tabWidth * positionOffset);
    }

    if (animation != null) {
      // fillAfter keeps the line drawn at the end x, because the animation does not move the view
      // itself.
      animation.setFillAfter(true);
      animation.setDuration(500);
      markLine.startAnimation(animation);
    }

  }

  @Override public void onPageSelected(int position) {
    currentPage = position;
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public View createContentView() {
    rootView = View.inflate(activity, R.layout.fragment_hongren, null);

    tabWidth = AppUtils.getScreenWidth() / 4;
    markLine = rootView.findViewById(R.id.mark_line);
    rootView.findViewById(R.id.goodHour).setOnClickListener(this);
    rootView.findViewById(R.id.goodDay).setOnClickListener(this);
    rootView.findViewById(R.id.goodWeek).setOnClickListener(this);
    rootView.findViewById(R.id.goodYear).setOnClickListener(this);
    contentPager = (LazyViewPager) rootView.findViewById(R.id.lvp_content);
    UserInfoModelNew userInfo = AppPrefs.getUserInfo();
    List pages = new ArrayList<>();
    // With no arguments, each ranking page is created with isFriend set to true.
    boolean isFriend = getArguments() == null;
    pages.add(new UserRankingFragment(activity, userInfo.user_id, isFriend, Period.Hours));
    pages.add(new UserRankingFragment(activity, userInfo.user_id, isFriend, Period.Days));
    pages.add(new UserRankingFragment(activity, userInfo.user_id, isFriend, Period.Weeks));
    pages.add(new UserRankingFragment(activity, userInfo.user_id, isFriend, Period.Years));
    contentPager.setAdapter(new ViewPagerAdapter(pages));
    contentPager.setCurrentItem(0);
    contentPager.setOnPageChangeListener(this);

    return rootView;
  }

  @Override public void initView() {
    ViewGroup.LayoutParams layoutParams = markLine.getLayoutParams();
    // Runs after createContentView has computed tabWidth, so the line spans exactly one tab.
    layoutParams.width = tabWidth;
    markLine.setLayoutParams(layoutParams);

  }

  public enum Period {
    Hours(1), Days(2), Weeks(3), Years(4);
    private int value;

    Period(int value) {
      this.value = value;
    }

    /**
     * Sends the period as its number: Hours gives "1" and Weeks gives "3".
     */
    @Override public String toString() {
      return String.valueOf(value);
    }
  }

}
