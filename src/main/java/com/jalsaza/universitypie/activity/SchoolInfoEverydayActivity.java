/*
 * Shows a swipeable gallery of daily images fetched from a paged list endpoint, 30 entries per
 * request, with the newest entry on the right. fetchList requests a batch by offset, and showList
 * reverses each batch and either fills the emptied list or prepends it. The pager is then
 * positioned so the viewer stays on the same entry. Reaching position 1 requests the next older
 * batch until an empty or failed refresh sets noMoreData. The share button sends the current
 * entry's title and image, and a one-time overlay appears on the first visit.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.EverydayListResponseModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.widget.NetImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 每日一句
 *
 */
public class SchoolInfoEverydayActivity extends BaseLoadActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager pager;
	private List<EverydayListResponseModel.EverydayInfo> items;
	private EverydayPagerAdapter adapter;
	private View noDataView;
	/**
	 * Set only by showEmpty on an empty or failed refresh; once true, onPageSelected stops
	 * requesting more.
	 */
	private boolean noMoreData = false;
	/**
	 * Offset of the last requested batch: 0 for a refresh, then 30, 60 and so on for each
	 * load-more; onError rolls it back by 30 so the same batch is asked for next time.
	 */
	private int pageOffset;

	@Override
	protected void initData() {
		setImmersive(true);
		setShowHeadView(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		findViewById(R.id.iv_back).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.vp_imgs);
		noDataView = findViewById(R.id.tv_no_data);
		View bg_commonWork = findViewById(R.id.ibBg);
		pager.addOnPageChangeListener(this);
		findViewById(R.id.tv_share_pic).setOnClickListener(this);
		items = new ArrayList<>();
		// The overlay shows once because the preference flag is cleared right after it is
		// displayed, and tapping the overlay hides it.
		if (AppPrefs.getFirstOpenEveryday()) {
			bg_commonWork.setVisibility(View.VISIBLE);
			bg_commonWork.setAnimation(AnimationUtils.loadAnimation(
					GKApplication.getInstance(), R.anim.pop_alpha_trans_enter));
			bg_commonWork.setOnClickListener(this);
			AppPrefs.setFirstOpenEveryday(false);
		} else {
			bg_commonWork.setVisibility(View.GONE);
		}
		loadList(true);
	}

	protected void loadList(boolean refresh) {
		if (!AppUtils.isNetworkConnected()) {
			CommonUtils.showShortToast(R.string.has_no_network);
		} else {
			fetchList(refresh);
		}
	}

	/**
	 * 获取一言list
	 */
	private void fetchList(final boolean refresh) {
		if (refresh) {
			// A refresh discards every loaded entry before the request is sent.
			items.clear();
		}
		pageOffset = refresh ? 0 : pageOffset + 30;
		String url = String.format(
				UrlConstants.jitangListUrl, pageOffset);
		RequestManager.getInstance()
				.get(url, new ResponseCallback2() {
					@Override
					public void onSuccess(String json) {
						EverydayListResponseModel result = RequestManager
								.getInstance().fromJson(json,
										EverydayListResponseModel.class);
							if (result == null) {
								CommonUtils
										.showShortToast(R.string.info_json_error);
								showEmpty(refresh);
							}else if (!"0".equals(result.errcode)) {
								CommonUtils.showShortToast(result.errmsg);
								showEmpty(refresh);
							} else if (result.res != null) {
									showList(result, refresh);
							}
					}

					@Override
					public void onError(VolleyError error) {
						super.onError(error);
						if (!refresh) {
							pageOffset -= 30;
						}
						showEmpty(refresh);
					}
				}).setTag(this);
	}

	protected void showList(EverydayListResponseModel model,
			boolean refresh) {
		if (AppUtils.isEmpty(model.res.list)) {
			showEmpty(refresh);
		} else {
			// Each batch is reversed so the newest entry sits last; a refresh adds it to the
			// emptied list, while a load-more puts the older entries in front of the current ones.
			Collections.reverse(model.res.list);// list倒序
			if (refresh)
				items.addAll(model.res.list);
			else
				items.addAll(0, model.res.list);

			if (adapter == null) {
				adapter = new EverydayPagerAdapter(this,
						items);
				pager.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			if (refresh) {
				pager.setCurrentItem(items.size() - 1);
			} else {
				// Prepending shifts every existing entry right by the batch size, so the current
				// index moves by the same amount to keep the visible page. Example: viewing
				// position 1 of 30, a batch of 30 arrives, items grow to 60 and the pager moves to
				// 31, the same entry.
				pager.setCurrentItem(model.res.list.size()
						+ pager.getCurrentItem());
			}
		}
	}

	private void showEmpty(boolean refresh) {
		// Only a refresh switches to the no-data view; an empty or failed load-more leaves the
		// gallery as it is.
		if (refresh) {
			noMoreData = true;
			pager.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int setContentView() {
		return R.layout.activity_everyday_says;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position 1 is the second-oldest loaded entry, so older entries are requested one swipe
		// before the left end is reached.
		if (position == 1) {
			if (!noMoreData) {
				// 加载更多
				loadList(false);
			}
		}
		EventLogger.logEvent(getClass().getSimpleName(), position
				+ " nowPosition");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_share_pic:
				// The pager index is used directly on items, which lines up because the adapter
				// reads this same list.
				if (!AppUtils.isEmpty(items)) {
					ShareHelper.getInstance(this)
							.setShareTitle(UrlConstants.appName)
							.setShareText(
									items.get(pager.getCurrentItem()).img_title)
							.setImageUrl(
									items.get(pager.getCurrentItem()).img_url)
							.setShareUrl(UrlConstants.shareDownloadUrl).show();
				}
				break;
			case R.id.ibBg:
				v.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.pop_alpha_trans_exit));
				v.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	static class EverydayPagerAdapter extends PagerAdapter {
		private Context context;
		private List<EverydayListResponseModel.EverydayInfo> items;


		EverydayPagerAdapter(Context c, List<EverydayListResponseModel.EverydayInfo> info) {
			super();
			context = c;
			items = info;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NetImageView imageView = new NetImageView(
					context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setDefaultImageResId(R.drawable.empty_photo);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			//imgUrl
			imageView.setImageUrl(items.get(position).img_url);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}
	}

}
