/*
 * Custom title bar that inflates R.layout.item_titlebar into itself and keeps references to its
 * parts: a status bar spacer, left image and text buttons, a title, two right images, a right
 * button, a right-side container and a bottom line. Callers change the bar through its setters, or
 * take a part through a getter and change it directly. All parts are found once in the constructor
 * except the second left button, which is looked up the first time showLeftButton2 runs. The
 * spacer only takes the system status bar's height when the host calls adjustStatusBarHeight.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

/**自定actionbar
 *
 */
public class ActionBars extends LinearLayout{

    /**
     * Spacer above the bar body; its height is set by adjustStatusBarHeight.
     */
    private View statusBar ;
    private ImageView leftImage,rightImage,rightImage2;
    private TextView leftButton,leftButton2,rightButton;
    private TextView titleView;
    private LinearLayout rightView;//右边容器
    private View actionBarLayout;//主体ACTIONBAR.
    private View lineView;

    public ActionBars(Context context) {
        this(context, null);
    }

    public ActionBars(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation attaches the layout to this view, so the findViewById calls below search the
        // inflated children.
        inflate(context, R.layout.item_titlebar , this);

        actionBarLayout = findViewById(R.id.ll_actionbar);
        statusBar =  findViewById(R.id.v_statusbar);
        leftImage = (ImageView) findViewById(R.id.left_image);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        rightImage = (ImageView) findViewById(R.id.right_image);
        rightImage2 = (ImageView) findViewById(R.id.right_image2);
        leftButton = (TextView) findViewById(R.id.left_button);
        rightButton = (TextView) findViewById(R.id.right_button);
        rightView = (LinearLayout) findViewById(R.id.right_view);
        lineView =  findViewById(R.id.view_line);
        // When AppUtils.isEmui() reports true, the spacer's background is made transparent so
        // whatever lies behind it shows through.
        if (AppUtils.getInstance().isEmui()) {
            statusBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }



    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getLeft_button() {
        return leftButton;
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public ImageView getRightImage2() {
        return rightImage2;
    }


    public TextView configureRightButton(){
        // The cast needs the right button's parent in the layout to be a FrameLayout; any other
        // parent type throws ClassCastException here.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightButton.getLayoutParams();
        lp.setMargins(0, 0, AppUtils.dpToPx(10.0F), 0);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setLayoutParams(lp);
        rightButton.setText(CommonUtils.getString2(R.string.attention_to_add01));
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundResource(R.drawable.attention_green_select_bar);
        // The id is replaced with R.id.tag_first, so a later findViewById(R.id.right_button) no
        // longer finds this view, while the rightButton field still points to it.
        rightButton.setId(R.id.tag_first);
        rightButton.setVisibility(View.VISIBLE);
        return rightButton ;
    }



    public void setRightButtonBackgroundResource(int id){
        rightButton.setBackgroundResource(id);
        rightButton.setPadding(AppUtils.dpToPx(5.0F) ,AppUtils.dpToPx(3.0F), AppUtils.dpToPx(5.0F) ,AppUtils.dpToPx(3.0F));
        // The single-argument setTextSize uses scaled pixels, so this is 10sp.
        rightButton.setTextSize(10);
        // Sets 10dp top, right and bottom margins and no left margin; see setRightButtonMargins
        // for when they take effect.
        setRightButtonMargins( 0, AppUtils.dpToPx(10.0F), AppUtils.dpToPx(10.0F), AppUtils.dpToPx(10.0F));
    }
    /**给右边按钮设置margins参数
     * */
    public void setRightButtonMargins(int left, int top,int right ,int bottom) {
        // The margins are written into the existing params without calling setLayoutParams or
        // requestLayout, so they show at the next layout pass. Like configureRightButton, this
        // needs a FrameLayout parent.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightButton.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
    }

    public  void showLeftButton2(OnClickListener listener){
        // Acts only while the button has not been looked up yet or is not visible; once it is
        // visible, later calls keep the first listener.
        if(leftButton2 == null  || leftButton2.getVisibility() != VISIBLE){
            leftButton2 = (TextView)findViewById(R.id.left_button2);
            leftButton2.setVisibility(VISIBLE);
            leftButton2.setOnClickListener(listener);
        }
    }



    public TextView setTitle(CharSequence title) {
        titleView.setText(title);
      return  titleView;
    }

    /**设置actionbar背景色 */
    public void setMyBackground(int color){
        actionBarLayout.setBackgroundColor(color);
    }

    public void setMyBackground2(int resId){
        actionBarLayout.setBackgroundResource(resId);
    }

    public void setMyBackground(Drawable drawable){
        // setBackground exists from API 16; older versions use setBackgroundDrawable, which does
        // the same job.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            actionBarLayout.setBackground(drawable);
        }else{
            actionBarLayout.setBackgroundDrawable(drawable);
        }
    }


     /**
      * Returns the background of the bar body, not this view's own background.
      */
     public Drawable getBackGround(){
         return  actionBarLayout.getBackground() ;
     }
    public TextView getTitleView() {
        return titleView;
    }

    public void setTextColor(int color){

        titleView.setTextColor(color);
    }
    /**设置actionbar背景色
     * */
    public void setBarColor(int color){
        // Same effect as setMyBackground(int).
        actionBarLayout.setBackgroundColor(color);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setLineVisible(boolean visible){
        // Visibility is changed only when it differs from the requested state; hiding uses GONE,
        // so the line takes no space.
        if(visible){
            if(lineView.getVisibility() != VISIBLE){
                lineView.setVisibility(VISIBLE);
            }
        }else{
            if(lineView.getVisibility() == VISIBLE){
                lineView.setVisibility(GONE);
            }
        }
    }




    public void adjustStatusBarHeight() {

        // Above API 18 the spacer gets the status bar height from AppUtils; on API 18 and below it
        // is collapsed to zero height. FILL_PARENT is the older name for MATCH_PARENT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppUtils.getStatusBarHeight()));
        } else {
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        }
    }


    public void setLeftBackImage(OnClickListener clickListener) {
        leftImage.setVisibility(VISIBLE);
        leftImage.setOnClickListener(clickListener);
    }
    /*
     *设置返回
     */
    public void setLeftBack(OnClickListener clickListener) {
        // Shows the left text button with the fixed label 返回 and the given listener.
        setLeftButtonText("返回", clickListener);
    }


    public void setLeftButtonText(String text,
                                  OnClickListener clickListener) {
        leftButton.setText(text);
        // The button is made visible here, and the listener replaces any earlier one.
        leftButton.setVisibility(VISIBLE);
        leftButton.setOnClickListener(clickListener);
    }

    public LinearLayout getRightView() {
        return rightView;
    }

    public void setTitleColor(int rgb) {
        titleView.setTextColor(rgb);
    }
}
