/*
 * One cell of the image grid: an inflated layout holding an image and a delete icon, which
 * forwards taps to a single OnItemClickListener. setData(String) makes it an image cell whose taps
 * report preview or delete with that URL. setData(int) makes it the add tile, whose image tap
 * reports an add. The listener is read at tap time, so it can be set before or after setData.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsaza.universitypie.R;

public class SelectedImageViewItem extends RelativeLayout {

    private NetImageView2 image;
    private ImageView deleteButton;
    private String imageUrl;
    private boolean hideDelete;
    private OnItemClickListener listener;

    public SelectedImageViewItem(Context context) {
        this(context, null);
    }

    public SelectedImageViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedImageViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this as root, so the layout's views become children of this
        // RelativeLayout.
        View mView = LayoutInflater.from(context).inflate(R.layout.seleted_image_item, this);
        mView.setLayoutParams(new RelativeLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image = (NetImageView2) findViewById(R.id.image);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setHideDelete(boolean hideDelete) {
        // Takes effect only at the next setData(String) call, where the delete icon's visibility
        // is chosen.
        this.hideDelete = hideDelete;
    }

    public void setData(final String url) {
        imageUrl = url;
        this.image.setImageUrl(url);
        if (hideDelete) {
            deleteButton.setVisibility(GONE);
        } else {
            deleteButton.setVisibility(VISIBLE);
        }
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the url argument captured at setData time rather than reading the field.
                if (listener != null) listener.onPreviewClick(url);
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes this item so the host can remove exactly this view.
                    listener.onDeleteClick(url, SelectedImageViewItem.this);
                }
            }
        });
    }

    /**
     * imageUrl is left unchanged, and the delete icon is hidden whatever hideDelete says.
     */
    public void setData(int resId) {
        image.setImageResource(resId);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteButton.setVisibility(GONE);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAddClick();
            }
        });
    }

    /**
     * Implemented by the grid that hosts the items.
     */
    public interface OnItemClickListener {
        void onPreviewClick(String url);

        void onDeleteClick(String url, SelectedImageViewItem item);

        void onAddClick();
    }

}
