/*
 * Lays out image paths in a three-column grid of square cells and pads the end with blank white
 * cells. The cell size comes from the screen width, and each path is loaded under the CDN base
 * URL.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.NetImageView;

import java.util.List;

/** GridView 图片适配器
* ImageGridAdapter
* */
public class ImageGridAdapter extends BaseAdapter {

    private List<String> imageUrls;
    private Context context;
    /**
     * Pixel width of one square cell: the screen width minus 20dp, split in three. For example, a
     * 1080px screen at 3x density gives (1080 - 60) / 3 = 340.
     */
    private final int cellSize;
    @Override
    public Object getItem(int position) {
        // Returns the path, or null for a padding cell.
        return getUrl(position);
    }

    //初始化数据（获取将要适配的内容）
    public ImageGridAdapter(Context context, List<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.context = context;
        cellSize = (AppUtils.getScreenWidth() - AppUtils.dpToPx(20.0F)) / 3;

    }
    @Override
    public int getCount() {
        // Rounds down to whole rows and adds one more row: 5 paths give 3 + 3 = 6 cells and 6
        // paths give 9, so an empty list shows one blank row. imageUrls must not be null.
        return imageUrls.size() / 3 * 3 + 3;
    }

    public String getUrl(int position) {
        if (position < imageUrls.size())
            return imageUrls.get(position);
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is never reused, so each cell gets
        // fresh params, scale type and background.
        NetImageView imageView = new NetImageView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellSize, cellSize);
        imageView.setLayoutParams(params);
        if (position < imageUrls.size()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setDefaultImageResId(R.drawable.empty_photo);
            imageView.setImageUrl(UrlConstants.cdnBaseUrl + imageUrls.get(position));
        } else {
            //GridView里可能有空白的部分，我们把他们设置为白色。
            imageView.setBackgroundColor(Color.WHITE);
        }

        return imageView;
    }
}
