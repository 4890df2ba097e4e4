/*
 * A RelativeLayout that inflates video_title_view into itself and then removes any click listener
 * from its tv_back view. As a result, tapping back in this title bar does nothing unless a caller
 * sets a new listener afterwards.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsaza.universitypie.R;

public class VideoTitleView extends RelativeLayout {

    public VideoTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_title_view,this);
        disableBackButtonClick(this);
    }

    /**清除返回按钮的点击监听*/
    private void disableBackButtonClick(VideoTitleView videoTitleView) {
        View tv_back = videoTitleView.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(null);
    }
}
