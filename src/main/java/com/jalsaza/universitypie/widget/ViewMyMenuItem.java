/*
 * Shows one menu row with an icon, an optional tag image, a title, an arrow and a divider,
 * configured from XML attributes. A tap anywhere on the row passes the function field to the
 * listener set through setOnMyMenuClickListener; the setters only change what the row shows.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.UseMyInfoModel;

/**
 * 菜单项
 */
public class ViewMyMenuItem extends RelativeLayout implements View.OnClickListener{
    private TextView textView;
    private NetImageView iconView;
    private ImageView arrowView;
    private NetImageView tagView;
    private View lineView;
    private UseMyInfoModel.IndexModelFunction function;
    public ViewMyMenuItem(Context context) {
        this(context, null);
    }

    public ViewMyMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMyMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**初始化**/
    private void init(Context context, AttributeSet attrs, int defStyleAttr){
        inflate(context, R.layout.view_my_menu_item, this);
        bindViews();
        // Makes the whole row the click target.
        setOnClickListener(this);
        if(attrs != null){
            // Indices 0 to 4 of the ViewMyMenuItem styleable are read by position as icon, tag,
            // title, arrow and line, so they follow the attribute declaration order.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewMyMenuItem, defStyleAttr, 0);
            int icon = typedArray.getResourceId(0, 0);//0为icon
            if(icon != 0){
                iconView.setImageResource(icon);
            }
            int tag = typedArray.getResourceId(1, 0);//1为tag 获取资源id
            if (tag != 0){
                tagView.setImageResource(tag);
            }
            String title = typedArray.getString(2);//2为文字
            textView.setText(title);
            // The arrow and divider default to visible when their attributes are absent.
            boolean showArrow = typedArray.getBoolean(3, true);//3为是否显示箭头
            arrowView.setVisibility(showArrow ? VISIBLE : GONE);
            boolean showLine = typedArray.getBoolean(4, true);// 4为是否显示下划线
            lineView.setVisibility(showLine ? VISIBLE : GONE);
        }
    }

    /**绑定控件**/
    private void bindViews(){
        iconView = (NetImageView) findViewById(R.id.ivNenuIcon);
        tagView = (NetImageView) findViewById(R.id.ivMenuTag);
        textView = (TextView) findViewById(R.id.tvMenuText);
        arrowView = (ImageView) findViewById(R.id.ivMenuArrow);
        lineView = findViewById(R.id.view_line);
    }

    public void setArrowShowState(boolean isShow){
        // Unlike the XML attribute, this hides the arrow with INVISIBLE, so the arrow keeps its
        // space.
        arrowView.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setLineEnable(boolean isEnable){
        lineView.setVisibility(isEnable ? VISIBLE : GONE);
    }

    /**设置小红点**/
    public void setRedTip(boolean isShow){
        if(isShow){
            tagView.setImageResource(R.drawable.shape_user_message_red_circle);
            // The red dot size is applied to both width and height, which makes the dot square.
            int width = (int) getResources().getDimension(R.dimen.user_message_reddoat_size);
            RelativeLayout.LayoutParams params = (LayoutParams) tagView.getLayoutParams();
            params.width = width;
            params.height = width;
            tagView.setVisibility(VISIBLE);
        }else{
            tagView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {

        if(listener != null){
            // The listener receives the function field as it stands.
            listener.onMenuClick(function);
        }
    }

    public void setOnMyMenuClickListener(OnMenuClickListener listener){
        this.listener = listener;
    }
    private OnMenuClickListener listener;
    public interface OnMenuClickListener{
        void onMenuClick(UseMyInfoModel.IndexModelFunction function);
    }
}
