/*
 * Shows a grid of picked images followed by an add tile, keeping imageUrls in step with the image
 * children. Items report preview, delete and add taps back through the OnItemClickListener
 * callbacks. Preview opens a viewer at the tapped position, delete drops the item and its URL, and
 * add fills SelectionStore with the current URLs before launching the picker for a result. After
 * each add or delete, updateAddButton takes the add tile away once maxCount URLs are held and
 * brings it back below that, unless hideAddButton has disabled it.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.CommunityBaoZhaoActivity;
import com.jalsaza.universitypie.activity.CommunityPreviewPicActivity;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.SelectionStore;

import java.util.ArrayList;
import java.util.List;

public class SelecedImageView extends ViewGroup implements SelectedImageViewItem.OnItemClickListener {
    //图片间隔
    private int itemSpacing;
    private SelectedImageViewItem addButton;
    private int maxCount = 9;
    //列数
    private int columns = 3;
    private boolean hideDelete;
    private boolean addDisabled=false;
    private ArrayList<String> imageUrls=new ArrayList<String>();

    /**
     * Tracks whether addButton is currently attached, so showAddButton does not attach it twice.
     */
    private boolean addShown=true;

    public SelecedImageView(Context context) {
        this(context, null);
    }

    public SelecedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelecedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        itemSpacing = AppUtils.dpToPx(10.0F);
        addButton = new SelectedImageViewItem(getContext());
        addButton.setData(R.drawable.icon_add_image);
        addButton.setOnItemClickListener(this);
        addView(addButton);
    }

    public void showAddButton() {
        if (!addShown&&addButton!=null){
            // A view can have only one parent, so it is detached first; re-adding places it after
            // all the images.
            if (addButton.getParent()!=null){
                ((ViewGroup)addButton.getParent()).removeView(addButton);
            }
            addView(addButton);
            addShown=true;
        }
    }




    public void hideAddButton() {
        this.removeView(addButton);
        // Once set, this stays set, and updateAddButton no longer re-adds the button.
        addDisabled=true;
    }

    public void setMaxCount(int maxLenths) {
        this.maxCount = maxLenths;
    }

    //是否隐藏删除按钮
    public void setHideDelete(boolean hidden) {
        this.hideDelete = hidden;
    }

    public void addImages(List<String> images) {
        for (int i = 0; i < images.size(); i++) {
            // New images go just before the add button while it is the last child; for example,
            // two images plus the button give childCount 3, so the new image is inserted at index
            // 2.
            int index=getChildCount();
            if (addDisabled==false&&addShown==true){
                index=index-1;
            }
            if (index<0){
                index=0;
            }
            addImage(images.get(i),index);
        }
        //所添加地图片达到最大张数后，隐藏添加按钮
        updateAddButton();
        requestLayout();
    }


    // 添加图片
    private void addImage(String url, int index) {
        //防止重复添加
        if (!imageUrls.contains(url)) {
            SelectedImageViewItem item = new SelectedImageViewItem(getContext());
            item.setHideDelete(hideDelete);
            item.setData(url);
            item.setOnItemClickListener(this);
            addView(item, index);
            imageUrls.add(url);
        }
    }

    public void removeImage(String key, SelectedImageViewItem item) {
        if (item != null) {
            removeView(item);
        }

        // Called with a null item, the URL is still dropped from the list and the add button state
        // is re-checked.
        imageUrls.remove(key);
        updateAddButton();

    }

    private void updateAddButton() {
        // At or above the limit; with maxCount 9, the ninth image takes the add tile away.
        if (imageUrls.size() >= maxCount)
        {
            removeView(addButton);
            addShown=false;
        }
        else if (addDisabled==false){
            showAddButton();
        }
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int y = 0;
        final int columnCount = columns;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE) continue;
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());


            // Row breaks follow child index, so with 3 columns children 0 to 2 fill the first row
            // and child 3 starts the second; the add button takes a cell like any image.
            if ((i + 1) % columnCount == 0) {
                x = 0;
                y += v.getMeasuredHeight() + itemSpacing;

            } else {


                x += v.getMeasuredWidth() + itemSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = getChildCount();
        if (childCount > 0) {
            // For example, width 1000 px and spacing 30 px give childWidth (1000 - 60) / 3 = 313.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            //视图宽／3
            int childWidth = (width - itemSpacing * (columns - 1)) / columns;
            // Rows are rounded up: 4 children give (4 - 1) / 3 + 1 = 2 rows.
            int c = ((childCount - 1) / columns+1);
            // Each row adds childWidth plus one spacing, including after the last row.
            int height =  c * (childWidth + itemSpacing);

            // Children are forced to exact squares of childWidth regardless of their own layout
            // params.
            int spec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < childCount; i++) {

                getChildAt(i).measure(spec, spec);
            }
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
        }
    }

    //图片点击监听
    @Override
    public void onPreviewClick(String url) {


        // The last matching URL wins; if none matches, the viewer opens at index 0.
        int index=0;
        for (int i=0;i<imageUrls.size();i++){
            if (url.equals(imageUrls.get(i))){
                index=i;
            }
        }


        Intent intent = new Intent(getContext(), CommunityPreviewPicActivity.class);
        // The viewer receives every selected URL together with the tapped position.
        intent.putStringArrayListExtra("imgs", imageUrls);
        intent.putExtra("isNetPic", false);
        intent.putExtra("index", index);
        getContext().startActivity(intent);
    }

    @Override
    public void onDeleteClick(String url, SelectedImageViewItem item) {
        removeImage(url, item);
    }

    //添加照片点击
    //进入选择图片界面
    @Override
    public void onAddClick() {
        // The cache is cleared first so it holds only this view's current URLs when the picker
        // opens.
        SelectionStore.clearCached();
        SelectionStore.addCached(getImageUrls());
        // The context must be an Activity for the cast below, and the result is delivered to that
        // Activity's onActivityResult under request code 120, not to this view.
        Intent i = new Intent(getContext(), CommunityBaoZhaoActivity.class).putExtra("maxNums",maxCount);
        ((Activity) getContext()).startActivityForResult(i, 120);
    }
}
