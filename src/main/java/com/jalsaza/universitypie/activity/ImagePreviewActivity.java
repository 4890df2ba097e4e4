/*
 * Shows a swipeable, zoomable pager of the image paths passed in the intent and lets the user tick
 * or untick each one in the shared SelectionStore, up to maxNum. initData reads the extras.
 * initView wires the action bar check icon and the done counter, then showPhotos installs the
 * adapter and syncs both views with the store. Paging updates currentPosition, which the check
 * icon's click handler uses to pick the path to toggle. Tapping a photo or the back icon finishes
 * with RESULT_OK (-1), and the done counter finishes with result code 1.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.widget.ViewPager2;
import com.jalsaza.universitypie.widget.photoView.PhotoView;
import com.jalsaza.universitypie.widget.photoView.PhotoViewAttacher.OnViewTapListener;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseLoadActivity implements
		OnPageChangeListener, OnClickListener, OnViewTapListener {
	/**
	 * Image paths in pager order; each string is also the key looked up in SelectionStore, so a
	 * page's check state depends on the exact path text.
	 */
	private ArrayList<String> previewList;
	private ViewPager2 viewPager;
	/**
	 * Both default to 0 when the extra is absent; with maxNum 0 the limit check refuses every add.
	 */
	private int startIndex, maxNum = 0;
	/**
	 * Index of the shown page, updated in onPageSelected; the check toggle reads it to choose
	 * which path to add or remove.
	 */
	public int currentPosition;
	private TextView selectedNumView;
	private ImageView rightImageView;

	@Override
	protected void initData() {
		setImmersive(true);
		previewList = getIntent().getStringArrayListExtra("preViewList");
		maxNum = getIntent().getIntExtra("maxNum", 0);
		startIndex = getIntent().getIntExtra("index", 0);
	}

	@Override
	public int setContentView() {
		return R.layout.image_preview;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		viewPager = (ViewPager2) findViewById(R.id.vpager_one);
		selectedNumView = (TextView) findViewById(R.id.tvSelectedNum);
		actionBars.setLeftBackImage(this);
		actionBars.setTitle("照片预览");
		rightImageView = actionBars.getRightImage();
		rightImageView.setImageResource(R.drawable.check_state);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);

		bindListeners();
		showPhotos();
	}

	private void showPhotos() {
		PhotoPagerAdapter photoAdapter = new PhotoPagerAdapter(previewList,
				this);
		viewPager.setAdapter(photoAdapter);
		viewPager.setCurrentItem(startIndex);
		// Reads the index back from the pager rather than using startIndex, so the check icon
		// matches the page actually shown.
		refreshCheckState(viewPager.getCurrentItem());
		refreshSelectedNum();
	}

	/**
	 * Green and enabled when at least one image is selected, gray and disabled at zero; the label
	 * shows count over limit, e.g. 2 selected of 9 gives 完成(2/9). Padding is set after the
	 * background because a new background drawable can replace the view's padding.
	 */
	private void refreshSelectedNum() {
		int count = SelectionStore.getSelectedCount();
		if (count > 0) {
			// 前条背景
			selectedNumView
					.setBackgroundResource(R.drawable.rounded_rectangle_green_dark);
			selectedNumView.setEnabled(true);
		} else {
			// 前条背景
			selectedNumView
					.setBackgroundResource(R.drawable.rounded_rectangle_gray_2);
			selectedNumView.setEnabled(false);
		}
		selectedNumView.setPadding(AppUtils.dpToPx(15), AppUtils.dpToPx(3),
				AppUtils.dpToPx(15), AppUtils.dpToPx(3));
		selectedNumView.setText("完成(" + count + "/" + maxNum + ")");
	}

	/**
	 * The icon's selected state mirrors whether this page's path is in the store; position must be
	 * a valid index into previewList.
	 */
	private void refreshCheckState(int position) {
		if (SelectionStore.isSelected(previewList.get(position))) {
			rightImageView.setSelected(true);
		} else {
			rightImageView.setSelected(false);
		}
	}

	private void bindListeners() {
		selectedNumView.setOnClickListener(this);
		viewPager.setCurrentItem(startIndex);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			// The icon's current selected state decides the direction: selected removes the path,
			// unselected adds it unless the store already holds maxNum, e.g. 9 of 9 shows a toast
			// and leaves the icon unchecked.
			String path = previewList.get(currentPosition);
			if (v.isSelected()) {
				SelectionStore.removeSelected(path);
				v.setSelected(false);
			} else {
				if (SelectionStore.getSelectedCount() >= maxNum) {
					CommonUtils.showShortToast("已达到选择图片上限");
				} else {
					SelectionStore.addSelected(path);
					v.setSelected(true);
				}
			}
			// The counter is redrawn even when an add was refused.
			refreshSelectedNum();
			break;
		case R.id.left_image:
			// -1 is Activity.RESULT_OK.
			setResult(-1);
			finish();
			break;
		// Only the done counter reaches here, being the other view given this listener; code 1
		// lets the caller tell done apart from back.
		default:
			setResult(1);
			finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		refreshCheckState(position);
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		setResult(-1);
		finish();
	}

	/**
	 * Builds one PhotoView per page on demand and removes it when the pager drops the page; the
	 * view itself is returned as the page key, hence the identity check in isViewFromObject.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		private ArrayList<String> photoUrls;
		private Context context;

		public PhotoPagerAdapter(ArrayList<String> photoUrls, Context context) {
			this.photoUrls = photoUrls;
			this.context = context;
		}

		@Override
		public int getCount() {
			return photoUrls == null ? 0 : photoUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String photoUrl = photoUrls.get(position);
			PhotoView photoView = new PhotoView(this.context);
			photoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			photoView.setScaleType(ScaleType.FIT_CENTER);
			// A single tap on any photo closes the preview through onViewTap.
			photoView.setOnViewTapListener(ImagePreviewActivity.this);
			// Glide loads the path asynchronously; the empty_photo drawable replaces both the
			// placeholder while loading and the error image on failure.
			Glide.with(context).load(photoUrl)
					.into(new GlideDrawableImageViewTarget(photoView) {

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(
									e,
									CommonUtils.getDrawable2(R.drawable.empty_photo));
						}

						@Override
						public void onLoadStarted(Drawable placeholder) {
							super.onLoadStarted(CommonUtils.getDrawable2(R.drawable.empty_photo));
						}

					});
			container.addView(photoView);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
