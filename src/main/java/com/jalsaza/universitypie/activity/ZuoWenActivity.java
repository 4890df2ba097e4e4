/*
 * Two-tab composition screen. A ViewPager2 built in code hosts two ZuoWenPage instances, 0 for
 * Chinese and 1 for English, under a custom header with tab labels and indicator views. Tapping a
 * tab moves the pager, and swiping the pager updates the tabs through onPageSelected, so both
 * paths keep the header and the page in step.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.page.ZuoWenPage;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.ViewPager2;

import java.util.ArrayList;

public class ZuoWenActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private ViewPager2 viewPager;
	private View chineseTab,englishTab,chineseIndicator,englishIndicator;

	@Override
	protected int setContentView() {
		return 0;
	}

	@Override
	public View setContentView2() {
		viewPager = new ViewPager2(this);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return viewPager;
	}

	@Override
	protected void initData() {
		setImmersive(true);
		// The header views looked up in initView, such as the status bar placeholder and the tabs,
		// come from this layout.
		setCustomHeadLayoutId(R.layout.head_zuowen);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		View statusBar = findViewById(R.id.user_statusBar);
		// Above API 18 the placeholder is given the system status bar height; on EMUI devices its
		// background is made transparent.
		if (Build.VERSION.SDK_INT > 18) {
			statusBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AppUtils.getStatusBarHeight()));
		}
		if (AppUtils.getInstance().isEmui()) {
			statusBar.setBackgroundColor(Color.TRANSPARENT);
		}

		findViewById(R.id.left_button).setOnClickListener(this);
		chineseIndicator = findViewById(R.id.v_chinese);
		chineseIndicator.setOnClickListener(this);

		englishIndicator = findViewById(R.id.v_english);
		englishIndicator.setOnClickListener(this);

		chineseTab = findViewById(R.id.tv_chinese);
		// The Chinese tab starts selected to match the pager's initial page 0.
		chineseTab.setSelected(true);
		chineseTab.setOnClickListener(this);
		englishTab =  findViewById(R.id.tv_english);
		englishTab.setOnClickListener(this);

		ArrayList pages = new ArrayList();
		// The page order must match the indexes used in onClick and onPageSelected: 0 is Chinese
		// and 1 is English.
		pages.add(new ZuoWenPage(this,0));
		pages.add(new ZuoWenPage(this,1));

		viewPager.setAdapter(new ViewPagerAdapter(pages));

		viewPager.addOnPageChangeListener(this);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				onBackPressed();
				break;
			case R.id.tv_chinese:
				//chinese tab
				chineseTab.setSelected(true);
				englishTab.setSelected(false);

				chineseIndicator.setVisibility(View.VISIBLE);
				englishIndicator.setVisibility(View.INVISIBLE);

				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_english:
			// Both the English label and its indicator lead to the English page.
			case R.id.v_english:
				//english tab
				englishTab.setSelected(true);
				chineseTab.setSelected(false);

				englishIndicator.setVisibility(View.VISIBLE);
				chineseIndicator.setVisibility(View.INVISIBLE);

				viewPager.setCurrentItem(1);
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 is treated as the English page.
		if (position == 0) {
			//chinese
			chineseIndicator.setVisibility(View.VISIBLE);
			englishIndicator.setVisibility(View.INVISIBLE);

			chineseTab.setSelected(true);
			englishTab.setSelected(false);
		} else {
			//english
			englishTab.setSelected(true);
			chineseTab.setSelected(false);
			englishIndicator.setVisibility(View.VISIBLE);
			chineseIndicator.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
