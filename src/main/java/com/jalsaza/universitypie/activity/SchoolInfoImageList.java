/*
 * Shows one school's photo gallery in a JazzyViewPager with a tablet transition and a "current /
 * total" page counter. initView starts a single request keyed by the school id from the intent. On
 * success, handleResponse stores the list, sets the counter to page 1 and installs the adapter.
 * The adapter builds a full-size NetImageView for each page from schoolImageDirUrl plus the image
 * path. The back icon is the only registered click target, and it goes back.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.SchoolInfoImageResponseModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.JazzyViewPager;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.OutlineContainer;

import java.util.List;

/**
 *
 * 查看图片列表
 */
public class SchoolInfoImageList extends BaseLoadActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView pageIndicator;
	private JazzyViewPager pager;
	private List<SchoolInfoImageResponseModel.SchoolInfoImageList> images;
	/**
	 * Overwritten by the intent extra in initData, which yields null when the extra is absent.
	 */
	private String uniId = "0";

	@Override
	protected void initData() {
		setShowHeadView(false);
		uniId = getIntent().getStringExtra("UNI_ID_FLAG");
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		pageIndicator = (TextView) findViewById(R.id.tvPages);
		pager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		findViewById(R.id.ivBack).setOnClickListener(this);
		pager.addOnPageChangeListener(this);
		loadImages();
	}

	protected void loadImages() {
		setLoading(true);
		String url = String.format(UrlConstants.schoolImageListUrl, uniId);
		RequestManager.getInstance().get(url, new ResponseCallback2() {

			@Override
			public void onSuccess(String json) {
				setLoading(false);
				handleResponse(json);
			}

			@Override
			public void onError(VolleyError error) {
				setLoading(false);
			}
		}).setTag(this);
	}

	private void handleResponse(String json) {
		SchoolInfoImageResponseModel model = RequestManager.getInstance().fromJson(json,
				SchoolInfoImageResponseModel.class);
		// A parse failure or a missing res body shows the JSON error toast and leaves the pager
		// without an adapter.
		if (model == null || model.res == null) {
			CommonUtils.showShortToast(R.string.info_json_error);
			return;
		}
		// An empty list is ignored, so images stays null and no pages are created; onPageSelected,
		// which reads images, can only fire once an adapter has been set here.
		if (!AppUtils.isEmpty(model.res.list)) {
			images = model.res.list;
			pageIndicator.setText("1 / " + images.size());
			pager.setAdapter(new ImagePagerAdapter());
			pager.setPageMargin(30);
		}
	}

	@Override
	public int setContentView() {
		return R.layout.activity_schoolimagelist;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based, so the first page reads "1 / N"; e.g. the third of 8 images
		// shows "3 / 8".
		pageIndicator.setText(position + 1 + " / " + images.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NetImageView img = new NetImageView(SchoolInfoImageList.this);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			img.setImageUrl(UrlConstants.schoolImageDirUrl
					+ images.get(position).img_url);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is looked up through the pager by position rather than taken from object,
			// matching isViewFromObject, which accepts either the view itself or an
			// OutlineContainer holding it as first child.
			container.removeView(pager.getPageView(position));
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 切换效果会把页面包在 OutlineContainer 中
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == object;
			} else {
				return view == object;
			}
		}
	}

}
