/*
 * Shows a swipeable, full-screen gallery of images passed in the launching intent, with a
 * "current/total" label that tracks the selected page. The activity reads the image list, strips
 * "thumb/" segments so full-size images load, and hands the same list object to the nested pager
 * adapter. For each page the adapter builds a zoomable PhotoView, resolves network paths against
 * the CDN base URL, and loads the image with Glide using one placeholder for both loading and
 * failure. Tapping any image closes the activity.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.widget.ViewPager2;
import com.jalsaza.universitypie.widget.photoView.PhotoView;
import com.jalsaza.universitypie.widget.photoView.PhotoViewAttacher;

import java.util.List;

public class CommunityPreviewPicActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener {
    /**
     * List from the "imgs" extra, rewritten in place by replaceThumbnailUrls and shared with the
     * adapter; stays null if the extra is absent.
     */
    private List<String> imageUrls;
    /**
     * From the "isNetPic" extra (defaults to true); when false the adapter loads each string
     * unchanged.
     */
    private boolean netPic;
    private TextView label;

    @Override
    protected void initData() {
        setShowHeadView(false);
        setImmersive(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_previewpic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("imgs");
        netPic = getIntent().getBooleanExtra("isNetPic", true);
        // Zero-based start page; the label shows it one-based, so index 2 of 5 images reads "3/5".
        int currEntry = intent.getIntExtra("index", 0);
        // With no image list the pager gets no adapter and no page listener.
        if (imageUrls != null) {
            replaceThumbnailUrls();
            ViewPager2 vpCommunityPic = (ViewPager2) findViewById(R.id.vpCommunityPic);
            label = (TextView) findViewById(R.id.tvLabel);
            vpCommunityPic.setAdapter(new PreviewPagerAdapter(this, imageUrls));
            label.setText((currEntry + 1) + "/" + imageUrls.size());

            // The pager already starts at page 0, so only a nonzero index needs an explicit jump.
            if (currEntry != 0) {
                vpCommunityPic.setCurrentItem(currEntry);
            }
            // Registered after the initial jump, so that jump cannot reach onPageSelected; the
            // label was already set above.
            vpCommunityPic.setOnPageChangeListener(this);
        }
    }

    // Replaces thumbnail urls with the full-size image urls
    private void replaceThumbnailUrls() {
        // Replaces each entry by removing it and inserting the new string at the same index, so
        // size and order stay the same and i stays valid; String.replace drops every "thumb/"
        // occurrence, e.g. "a/thumb/b.jpg" becomes "a/b.jpg".
        for (int i = 0; i < imageUrls.size(); ++i) {
            String url = imageUrls.get(i);
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("thumb/")) {
                    String realUrl = url.replace("thumb/", "");
                    imageUrls.remove(i);
                    imageUrls.add(i, realUrl);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Converts the zero-based page to the same one-based "n/total" form used in initView.
        label.setText((position + 1) + "/" + imageUrls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each PhotoView is both the page view and the key object the pager tracks, which is why
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    static class PreviewPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener {
        private CommunityPreviewPicActivity activity;
        private List<String> imageUrls;

        PreviewPagerAdapter(CommunityPreviewPicActivity previewPicActivity, List<String> imageUrls) {
            activity = previewPicActivity;
            this.imageUrls = imageUrls;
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
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = imageUrls.get(position);
            if (activity.netPic) {
                if (url.contains("/thumb/")) {
                    url = url.replace("/thumb/", "/");
                }
                // Relative paths get the CDN base URL in front, e.g. "img/1.jpg" becomes
                // cdnBaseUrl + "img/1.jpg"; anything starting with "http" is kept as is.
                if (!url.startsWith("http")) {
                    url = UrlConstants.cdnBaseUrl + url;
                }
            }
            PhotoView photoView = new PhotoView(activity);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setOnViewTapListener(this);
            Glide.with(activity)
                    .load(url)
                    .into(new GlideDrawableImageViewTarget(photoView) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, CommonUtils.getDrawable2(R.drawable.empty_photo));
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
        public void onViewTap(View view, float x, float y) {
            // Any tap on any page closes the gallery.
            activity.finish();
        }
    }
}
