/*
 * Shows a titled horizontal progress bar with a "N%" caption. updateProgress can swap in a new
 * progress drawable on each call. It skips everything if the inflated layout lacks any of the
 * three views.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

public class ViewPrograssBarPercent extends LinearLayout {
    public ViewPrograssBarPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewPrograssBarPercent(Context context) {
        super(context);
        initView(context);
    }

    private View contentView;

    private void initView(Context context) {
      contentView=  View. inflate(context, R.layout.view_prograssbar_percent, this);
        titleText= (TextView) contentView.findViewById(R.id.prograss_title);
        progressBar= (ProgressBar) contentView.findViewById(R.id.prograss_percent);
        infoText= (TextView) contentView.findViewById(R.id.prograss_info);
    }
private TextView titleText;
    private TextView infoText;
    private ProgressBar progressBar;

    /**
     * The new drawable is given the old one's bounds so it draws at the bar's current size right
     * away. For example, percen 45 sets progress 45 and shows "45%".
     */
    public  void updateProgress(String title,Drawable progressDrawable,int percen){
        if(titleText==null||progressBar==null||infoText==null){
            return;
        }
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.getProgressDrawable().setBounds(bounds);
        progressBar.setProgress(percen);
        titleText.setText(title);
        infoText.setText(percen+"%");
    }
}
