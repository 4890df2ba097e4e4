/*
 * Shows one ranked row: a 1-based rank badge, a title, a number and a bar whose pixel width is set
 * directly from a percent argument. The first three ranks get a red circle with white text and all
 * other ranks get a gray one. bindData does nothing if any expected view is missing from the
 * inflated layout.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

public class ViewPrograssBarArea extends LinearLayout {
    public ViewPrograssBarArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewPrograssBarArea(Context context) {
        super(context);
        initView(context);
    }

    private View contentView;

    private void initView(Context context) {
      // With a non-null root, View.inflate attaches the layout to this view and returns this view,
      // so the lookups below search the whole row.
      contentView=  View.inflate(context, R.layout.view_prograssbar_area, this);
        positionText= (TextView) contentView.findViewById(R.id.prograss_position);
        titleText= (TextView) contentView.findViewById(R.id.prograss_title);
        numberText= (TextView) contentView.findViewById(R.id.prograss_nnumber);
        totalLayout= (RelativeLayout) contentView.findViewById(R.id.prograss_total);
        percentImage= (ImageView) contentView.findViewById(R.id.prograss_percent);
    }
private TextView positionText;
    private TextView titleText;
    private TextView numberText;
    private RelativeLayout totalLayout;
    private ImageView percentImage;
    /**
     * Position is 0-based, so position 0 shows "1". Ranks 0 to 2 are highlighted and negative
     * values fall into the gray style. The percent value becomes the bar's width in pixels, so 80
     * gives an 80 px bar, not a fraction of the row.
     */
    public  void  bindData(int position,String title,int number,int percent){
        // Guards against a layout lacking any of these ids; the row is then left unbound.
        if(positionText==null||titleText==null||numberText==null||totalLayout==null||percentImage==null){
            return;
        }
        positionText.setText(String.valueOf(position+1));
        if(position>=0&&position<3){
            positionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_major_info_red_circle));
            positionText.setTextColor(getResources().getColor(R.color.white));
        }else{
            positionText.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_major_info_gray_circle));
            positionText.setTextColor(getResources().getColor(R.color.black_grey));
        }
        titleText.setText(title);
        numberText.setText(String.valueOf(number));
        ViewGroup.LayoutParams layoutParams = percentImage.getLayoutParams();
        layoutParams.width=percent;
        percentImage.setLayoutParams(layoutParams);
    }
}
