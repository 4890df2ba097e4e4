/*
 * Shows one new product on the home page as an image and a name, filled from a ShopPartBean
 * through setData.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.IndexResponseModel;

/**
 * 首页新品
 */

public class ViewNewGoods extends LinearLayout {
    private NetImageView2 imageView;
    private TextView nameView;

    public ViewNewGoods(Context context) {
        this(context, null);
    }

    public ViewNewGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        inflate(context, R.layout.view_new_goods, this);
        imageView = (NetImageView2) findViewById(R.id.ivGoodsPic);
        nameView = (TextView) findViewById(R.id.tvGoodsName);
    }

    /**设置数据**/
    public void setData(IndexResponseModel.ResBean.ShopPartBean model){
        // The placeholder is set on every call, so a null model still shows it; a null model also
        // leaves the name unchanged.
        imageView.setDefaultImageResId(R.drawable.empty_photo);
        if(model != null){
            imageView.setImageUrl(model.img);
            nameView.setText(model.title);
        }
    }

}
