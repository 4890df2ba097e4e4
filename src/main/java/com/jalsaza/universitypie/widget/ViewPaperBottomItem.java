/*
 * Shows one bottom tab item for a pager: a network image with a default placeholder drawable, plus
 * a title, both taken from a DayStudyTabItemModel.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.DayStudyTabItemModel;

public class ViewPaperBottomItem extends LinearLayout {
    public ViewPaperBottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewPaperBottomItem(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_paperbottom_item, this);
        imageView = (NetImageView2) findViewById(R.id.ivChidPic);
        titleView = (TextView) findViewById(R.id.tvChildText);
    }

    private NetImageView2 imageView;
    private TextView titleView;

    /**
     * A null model is ignored, and the views keep whatever they showed before. The default image
     * id is set before the URL.
     */
    public void setData(DayStudyTabItemModel studyDetailDto) {
        if(studyDetailDto!=null){
            imageView.setDefaultImageResId(R.drawable.empty_photo);
            imageView.setImageUrl(studyDetailDto.img);
            titleView.setText(studyDetailDto.title);
        }
    }
}
