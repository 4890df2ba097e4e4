/*
 * Pages through gold brick records one month at a time, from October 2016 up to the device's
 * current month. buildMonthList makes labels such as "2016年10月", and setupMonthPages builds one
 * GoldRecordFragment per label, opening on the last one, the current month. onPageSelected keeps
 * the arrow buttons and the tab label in step with the pager, and each arrow click moves the pager
 * by one page.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.page.GoldRecordFragment;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GoldDataActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    /**
     * pages and months are parallel lists, so index i of each refers to the same month.
     */
    private List<BaseView> pages;
    private ViewPager viewPager;
    private View prevButton;
    private View nextButton;
    private TextView tabName;
    private List<String> months;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_gold_data;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("金砖记录");
        actionBars.setLeftBack(this);
        prevButton = findViewById(R.id.ivLeft);
        nextButton = findViewById(R.id.ivRight);
        tabName = (TextView) findViewById(R.id.tvTabName);
        viewPager = (ViewPager) findViewById(R.id.vp_datas);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        setupMonthPages();
    }

    private void setupMonthPages() {
        months = buildMonthList();
        // A device date before October 2016 gives an empty list after a toast, so no adapter or
        // page listener is set up.
        if (AppUtils.isEmpty(months)) {
            return;
        }
        pages = new ArrayList<BaseView>();
        for (int i = 0; i < months.size(); i++) {
            pages.add(new GoldRecordFragment(this, months.get(i)));
        }

        viewPager.setAdapter(new ViewPagerAdapter(pages));
        viewPager.setCurrentItem(pages.size() - 1);
        // The pager opens on the last page, which has no page after it, so next starts disabled.
        // The listener is added only afterwards, so this first jump doesn't reach onPageSelected.
        nextButton.setEnabled(false);
        viewPager.addOnPageChangeListener(this);

        if (!AppUtils.isEmpty(pages)) {
            viewPager.setCurrentItem(pages.size() - 1);
            tabName.setText(months.get(months.size() - 1));
        }
    }

    private List<String> buildMonthList() {
        int currentYear = currentYear();
        int currentMonth = currentMonth();
        List<String> monthList = new ArrayList<String>();

        // For example, in March 2018 the outer loop yields 2016年10月 to 12月, all twelve months of
        // 2017, then 2018年1月 to 3月, giving 18 labels in time order.
        if (2016 > currentYear) {
            CommonUtils.showShortToast("请检查手机日期是否设置正确！");
        } else if (2016 == currentYear) {
            if (10 > currentMonth) {
                CommonUtils.showShortToast("请检查手机日期是否设置正确！");
            } else {
                for (int i = 10; i <= currentMonth; i++) {
                    monthList.add("2016年" + i + "月");
                }
            }
        } else {
            for (int y = 2016; y <= currentYear; y++) {
                if (y == currentYear) {
                    for (int m = 1; m <= currentMonth; m++) {
                        monthList.add(y + "年" + m + "月");
                    }
                } else if (y == 2016) {
                    for (int m = 10; m <= 12; m++) {
                        monthList.add(y + "年" + m + "月");
                    }
                } else {
                    for (int m = 1; m <= 12; m++) {
                        monthList.add(y + "年" + m + "月");
                    }
                }
            }
        }
        return monthList;
    }

    private int currentMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12 to match the labels.
        return calendar.get(Calendar.MONTH) + 1;
    }

    private int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The first page disables previous and the last disables next; any page in between enables
        // both.
        if (position == 0) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(true);
        } else if (position == pages.size() - 1) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
        }
        // The label is updated only when the position has a matching month label.
        if (!AppUtils.isEmpty(months) && position < months.size()) {
            tabName.setText(months.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                // ViewPager clamps out-of-range positions, so an extra tap at either end stays on
                // the edge page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.ivRight:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.left_button:
                onBackPressed();
                break;
        }
    }
}
