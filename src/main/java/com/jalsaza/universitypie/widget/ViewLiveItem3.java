/*
 * Renders one video row: a title prefixed by a status icon drawn as an image span, the formatted
 * start date, and a price badge. setData is mode 0, which shows the price, either a purchased
 * state or the gold cost with its icon; mode 1 hides the price, and any other mode leaves the
 * price view as it was. The video passed in is kept in a field on each bind.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CenteredImageSpan;
import com.jalsaza.universitypie.utils.CommonUtils;

/**
 * 视频列表显示的视图，带价格
 */
public class ViewLiveItem3 extends LinearLayout {

    private TextView info;
    private TextView joinNum;
    private TextView price;
    private VideoModel video;

    public ViewLiveItem3(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }


    public ViewLiveItem3(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_item3, this);
        bindViews();
    }

    private void bindViews() {
        info = (TextView) findViewById(R.id.tvInfo);
        joinNum = (TextView) findViewById(R.id.tvJoinNum);
        price = (TextView) findViewById(R.id.tvPrice);
    }

    public void setData(VideoModel video) {
        setPriceMode(0, video);
    }

    public void setPriceMode(int mode, VideoModel video) {
        this.video = video;
        // video and its play_status must be non-null, since buildTitle calls equals on the status.
        info.setText(buildTitle(video));
        joinNum.setText(CommonUtils.formatDateTime(video.start_date));
        if (mode == 0) {
            price.setVisibility(VISIBLE);//价格栏
            // The purchased state gets a gray badge, a fixed label and no icon. Otherwise the
            // badge shows permiss_gold in white with the gold icon, and setCompoundDrawables draws
            // nothing without bounds, so the bounds are set to the drawable's minimum size.
            if (isPurchased(video)) {
                price.setBackgroundResource(R.drawable.rounded_rectangle_hasbuygold);//背景
                price.setTextColor(Color.rgb(180, 180, 180));//字体颜色
                price.setText("已购买");//价格
                price.setCompoundDrawables(null, null, null, null);//金豆图标
            } else {
                price.setBackgroundResource(R.drawable.rounded_rectangle_buygold);
                price.setTextColor(Color.WHITE);
                price.setText(video.permiss_gold);//价格
                Drawable gold = getResources().getDrawable(R.drawable.icon_usercenr_task_gold);//金豆图标
                gold.setBounds(0, 0, gold.getMinimumWidth(), gold.getMinimumHeight());
                price.setCompoundDrawables(gold, null, null, null);
            }

        } else if (mode == 1) {
            price.setVisibility(GONE);//价格栏
        }

    }


    /**
     * 拼接TextView，例如：[进行中]
     */
    private SpannableStringBuilder buildTitle(VideoModel video) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        //类型
        String status = video.play_status;
        Drawable drawable;
        if (status.equals("1")) {
            //直播
            drawable = getResources().getDrawable(R.drawable.icon_state_live);
        } else if (status.equals("2")) {
            //预告
            drawable = getResources().getDrawable(R.drawable.icon_state_yugao);
        } else {
            //录播
            drawable = getResources().getDrawable(R.drawable.icon_state_lubo);
        }
        //图片
        drawable.setBounds(0, 0, AppUtils.dpToPx(35), AppUtils.dpToPx(15));
        //图片和文字
        SpannableString liveButton = new SpannableString(" ");
        // The single space carries the image span, so the icon replaces that one character in the
        // text.
        liveButton.setSpan(new CenteredImageSpan(drawable), 0, " ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(liveButton);//占位用
        spannableStringBuilder.append(" ");//空格
        spannableStringBuilder.append(video.name);

        return spannableStringBuilder;
    }

    /**
     * true：已购买，否则false
     */
    private boolean isPurchased(VideoModel item) {
        // Only permiss "1" counts as purchased; a null item or any other value gives false.
        return item != null && !TextUtils.isEmpty(item.permiss) && "1".equals(item.permiss);
    }

}
