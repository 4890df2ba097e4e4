/*
 * Shows a picture with a delete button laid out from its own layout resource and forwards taps to
 * an OnPictureActionListener. It also declares that listener interface, which
 * ViewPreViewPictureAndDelete uses too. A picture tap reports action 1 and a delete tap reports
 * action 0, each with the stored position and path.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;

public class ViewPreViewPictureAndDelete2 extends LinearLayout implements
        View.OnClickListener {
    public ViewPreViewPictureAndDelete2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * Inflating must happen before findViews, and findViews before bindListeners, because the
     * listener binding needs pictureView.
     */
    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_pic_preview_delete2, this);
        findViews();
        bindListeners();
    }

    private ImageView pictureView;

    private void findViews() {
        pictureView = (ImageView) findViewById(R.id.ivPicture);
    }

    private void bindListeners() {
        findViewById(R.id.ivPictureDelete).setOnClickListener(this);
        pictureView.setOnClickListener(this);
    }

    /**
     * Nothing shown here assigns these, so taps report position 0 and a null path.
     */
    private int position;
    private String picturePath;



    OnPictureActionListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A missing listener makes both taps no-ops.
            case R.id.ivPicture:if(listener!=null){
                listener.onPictureAction(1, position, picturePath);
            }
                break;
            case R.id.ivPictureDelete:if(listener!=null){
                listener.onPictureAction(0, position, picturePath);
            }
                break;

            default:
                break;
        }
    }

    public void setOnViewPreViewPictureAndDeleteListener(OnPictureActionListener listener) {
        this.listener=listener;
    }
    public  interface OnPictureActionListener{
        /**
         *
         * @param which 0 删除;1预览
         * @param positon 图片位置
         * @param pictureAbsPath 图片位置路径
         */
        void  onPictureAction(int which,int positon,String pictureAbsPath);
    }
}
