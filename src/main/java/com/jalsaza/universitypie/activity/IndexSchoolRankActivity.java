/*
 * Loads the list of university rankings from the server and shows one SchoolRankPage per ranking
 * in a ViewPager, with the current ranking's name in a title above it. The intent's rank id picks
 * the starting page once the response arrives, left and right arrows step through pages, and every
 * page change updates the title. On the first visit a guide overlay animates in and is dismissed
 * by tapping it.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.BannerPagerAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.page.SchoolRankPage;
import com.jalsaza.universitypie.model.interfaceModel.SchoolRankLTabResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolRankItem;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import java.util.ArrayList;

/**
 * 排名列表界面
 */
public class IndexSchoolRankActivity extends BaseLoadActivity implements
		OnPageChangeListener, OnClickListener {
	private SchoolRankLTabResponseModel rankListResponse;
	private ViewPager viewPager;
	private TextView tabNameView;
	/**
	 * Intent extra key and the requested ranking id; rankId becomes null when the extra is
	 * missing, which bindRankPages tolerates.
	 */
	private String rankIdKey = "RANKID_Falg", rankId = "0";
	/**
	 * Page to open after loading; stays 0 when no ranking matches rankId.
	 */
	private int currentIndex = 0;

	@Override
	protected void initData() {
		setImmersive(true);
		rankId = getIntent().getStringExtra(rankIdKey);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_index_schoolrank;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("大学排行");
		actionBars.setLeftBackImage(this);
		tabNameView = (TextView) findViewById(R.id.tvTabName);
		viewPager = (ViewPager) findViewById(R.id.vpSchoolList);
		findViewById(R.id.ivLeft).setOnClickListener(this);
		findViewById(R.id.ivRight).setOnClickListener(this);
		View bgView = findViewById(R.id.ibBg);
		// The flag is cleared at once, so the overlay shows only on the first opening even if the
		// user leaves without dismissing it.
		if (AppPrefs.getFirstOpenRanklist()) {
			bgView.setVisibility(View.VISIBLE);
			bgView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_share_enter));
			bgView.setOnClickListener(this);
			AppPrefs.setFirstOpenRanklist(false);
		} else {
			bgView.setVisibility(View.GONE);
		}
		viewPager.addOnPageChangeListener(this);
		loadRankList();
	}

	protected void loadRankList() {
		setLoading(true);
		// The list is always requested with 0 filled into the URL pattern.
		String url = String.format(UrlConstants.rankListUrl, 0);

		RequestManager.getInstance().get(url, new ResponseCallback2() {
			@Override
			public void onSuccess(String response) {
				setLoading(false);
				rankListResponse = RequestManager.getInstance().fromJson(
						response, SchoolRankLTabResponseModel.class);
				// Three outcomes: an unparsable body toasts a JSON error, a non-"0" errcode toasts
				// the server message, and only errcode "0" with a res object builds the pages.
				if (rankListResponse == null) {
					CommonUtils.showShortToast(R.string.info_json_error);
				} else if (!"0".equals(rankListResponse.errcode)) {
					CommonUtils.showShortToast(rankListResponse.errmsg);
				} else if (rankListResponse.res != null) {// 数据不为空
					bindRankPages();
				}
			}

			@Override
			public void onError(VolleyError error) {
				setLoading(false);
				CommonUtils.showShortToast(R.string.has_no_network);
			}

		}).setTag(this);
	}

	/**
	 * 绑定分页
	 */
	private void bindRankPages() {
		// An empty or missing ranking list leaves the pager without an adapter.
		if (AppUtils.isEmpty(rankListResponse.res.rank_list))
			return;
		ArrayList pageList = new ArrayList();
		for (SchoolRankItem item : rankListResponse.res.rank_list) {
			pageList.add(new SchoolRankPage(this, item));
			// On a match, indexOf gives the item's position, so a rankId equal to the third item's
			// rank_id opens the pager at index 2.
			if (rankId != null && rankId.equals(item.rank_id)) {
				currentIndex = rankListResponse.res.rank_list.indexOf(item);
			}
		}
		viewPager.setAdapter(new BannerPagerAdapter(pageList));
		viewPager.setCurrentItem(currentIndex);
		// Guards the title lookup before reading rank_name.
		if (currentIndex < rankListResponse.res.rank_list.size()) {
			tabNameView
					.setText(rankListResponse.res.rank_list.get(currentIndex).rank_name);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Modulo maps the pager position into the list range, e.g. 5 rankings and position 7 give
		// index 2; page changes need an adapter, which bindRankPages sets only after the list has
		// loaded.
		int index = position % rankListResponse.res.rank_list.size();
		tabNameView.setText(rankListResponse.res.rank_list.get(index).rank_name);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBg:
			v.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_share_exit));
			v.setVisibility(View.GONE);
			break;
		case R.id.ivLeft:
			// Stepping back from page 0 wraps to the last ranking, e.g. 5 rankings go to 4; with
			// no loaded list index stays -1 and the pager does not move.
			int index = viewPager.getCurrentItem() -1;
			if ( index < 0 && rankListResponse != null && rankListResponse.res != null
					&& rankListResponse.res.rank_list != null ){
				index = rankListResponse.res.rank_list.size() - 1;
			}
			if( index >= 0 )
			viewPager.setCurrentItem(index);
			break;
		case R.id.ivRight:
			// Moves one page forward from the current one.
			int nextIndex = viewPager.getCurrentItem() + 1;
			if (nextIndex < 0) {
				nextIndex = rankListResponse.res.rank_list.size() - 1;
			}
			if( nextIndex > 0 )
			viewPager.setCurrentItem(nextIndex);
			break;
		case R.id.left_image:
			onBackPressed();
			break;
		}
	}
}
