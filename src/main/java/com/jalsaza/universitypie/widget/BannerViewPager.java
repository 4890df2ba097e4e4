/*
 * Image banner made of a ViewPager filling the frame and a CirPageIndicator at its bottom right,
 * both created in code. Pages come from a BannerListener when one is set, otherwise from a list of
 * image URLs loaded into ImageViews with Glide; the listener takes precedence for both the page
 * count and the views. Pages the pager removes are kept as soft references and reused when new
 * pages are made, and a click on any page reports its position to the OnItemClickListener. The
 * height follows the width and an aspect ratio unless it is given exactly.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.utils.AppUtils;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

public class BannerViewPager extends FrameLayout{

    private ViewPager viewPager;
    private CirPageIndicator pageIndicator;
    private BannerPagerAdapter pagerAdapter;
    private BannerListener bannerListener;
    private OnItemClickListener onItemClickListener;
    private List<String> imageUrls;

    /**
     * Removed page views, reused oldest first. The garbage collector may clear an entry, and then
     * a new view is made instead.
     */
    private LinkedList<SoftReference<View>> recycledViews = new LinkedList<SoftReference<View>>();
    /**
     * Width divided by height, used by onMeasure; 1 gives a square banner.
     */
    private float aspectRatio = 1;

    public BannerViewPager(Context context) {
        this(context,null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void  initViews(){
        pagerAdapter = new BannerPagerAdapter();
        viewPager = new ViewPager(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, lp);
        pageIndicator = new CirPageIndicator(getContext());
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp2.bottomMargin = AppUtils.dpToPx(15.0F) ;
        lp2.rightMargin = AppUtils.dpToPx(20.0F) ;
        addView(pageIndicator, lp2);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
    }

    public void setBannerListener(BannerListener lis){
        this.bannerListener = lis;
        // The refresh makes the pager rebuild its pages from the listener.
        pagerAdapter.notifyDataSetChanged();
    }

    public void setCuccentPosition(int position){
        viewPager.setCurrentItem(position);
    }

    public  int getChildPagerCount(){
        // Counts the page views the pager currently holds, which can be fewer than the adapter's
        // page count.
        return viewPager.getChildCount() ;
    }

    /**自动调用此方法时，必须在主线程里
     * */
    public void scrollToNext(){
        int index = viewPager.getCurrentItem()+1  ;
        // The count is the adapter's page count. With fewer than two there is nothing to move to.
        int count = pagerAdapter.getCount();
        if(count<2){
            return ;
        }
        // Past the last page it wraps back to the first page.
        int pos = (index > count-1)? 0: index ;
        viewPager.setCurrentItem(pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setViewPagerChangCallback(OnPageChangeListener pageChangeListener) {
        // The callback is handed to the indicator, not to the ViewPager.
        pageIndicator.setChangeViewCallback( pageChangeListener);
    }

    /**设置指示器显示
     * */
    public void setIndicatorVisible(boolean visible){
        if(visible){
            pageIndicator.setVisibility(VISIBLE);
        }else{
            pageIndicator.setVisibility(GONE);
        }
    }

    public void setImageUrls(List<String> imageUrls) {
        if(bannerListener != null){
            // Only a log line is written. While a listener is set, the URLs are stored but not
            // used for any page.
            Log.e("log" , "the methed setImageUrls() can not be used with setBannerListener()");
        }
        this.imageUrls = imageUrls;
        // Cached views are dropped; the shown pages are made again from the new list.
        recycledViews.clear();
        pagerAdapter.notifyDataSetChanged();
        pageIndicator.setViewPager(viewPager);
    }

    /**设置banner的宽高比
     * */
    public void setRadio(float radio){
        this.aspectRatio = radio;
        this.requestLayout();
    }

    /**
     * 高度不是精确值时，取宽度的大小，再根据宽高比算出高的大小
     * <p/>
     * 否则按原样设置自己的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 with ratio 2 gives a height of 540, and the children
            // are then measured to exactly that size.
            int heightSize = (int) (widthSize / aspectRatio);

            setMeasuredDimension(widthSize, heightSize);
            measureChildren(MeasureSpec.makeMeasureSpec(widthSize,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(heightSize,MeasureSpec.EXACTLY));
        } else {
            measureChildren(widthMeasureSpec,heightMeasureSpec);
            setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
        }

    }

    public interface OnItemClickListener{

        void onItemClick(int position);

    }

    public interface  BannerListener{
        int getCount();
        View getView(View view, int position);
    }

    private class BannerPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // Zero when neither source has data, which leaves the pager empty.
            return  bannerListener != null ? bannerListener .getCount() : (imageUrls!= null && imageUrls.size()>0 ? imageUrls.size():0);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is made again on a data change, so shown pages take the new list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View recycleView = null;
            // The oldest cached view is taken first. A cleared reference gives null, and then the
            // listener or the ImageView branch below makes a new view.
            if(recycledViews.size() > 0){
                SoftReference<View> ref =  recycledViews.removeFirst();
                if(ref != null){
                    recycleView = ref.get();
                }
            }
            if(bannerListener != null){
                // The listener may receive null or a cached view of any type, and it must return a
                // view for the click listener and addView below.
                recycleView = bannerListener.getView(recycleView , position);
            }else{
                if(imageUrls != null && imageUrls.size() > position){
                    ImageView imageView ;
                    // A cached view that is not an ImageView is dropped, and a new centre-cropped
                    // ImageView is made.
                    if(recycleView != null && recycleView instanceof ImageView){
                        imageView = (ImageView) recycleView;
                    }else{
                        imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    Glide.with(getContext()).load(imageUrls.get(position)).into(imageView);
                    recycleView = imageView;
                }
            }
            // A new click listener is set each time, so a reused view reports the position it now
            // shows.
            recycleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(recycleView);
            return recycleView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The removed view goes back into the cache for a later instantiateItem.
            recycledViews.addLast(new SoftReference<View>((View) object));
        }
    }

    public interface OnPageChangeListener{
        void onPageChange(int position);
    }
}
