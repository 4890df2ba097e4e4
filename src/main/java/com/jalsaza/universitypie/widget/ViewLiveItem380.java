/*
 * Binds one VideoModel into an inflated row layout. initViews, run from the constructor, caches
 * the child views and the label's original text colors. setData then fills the name. It switches
 * the price area on whether permiss is "1", maps play_status to one of three badges, and shows
 * start_date reformatted. Each call resets the visibilities, colors and backgrounds it touches, so
 * the same view can be rebound to another item.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * "直播"的item
 * 
 */
public class ViewLiveItem380 extends LinearLayout {

    private TextView    info;
    private TextView    joinNum;
    private TextView    price;
    private TextView    liveLabel;
    private TextView    svipPrice;
    private ImageView   iv_zhibo;
    private TextView    tv_lubo;
    private TextView    tv_yugao;
    private ImageView   iv_clock;// 时钟的状态
    /**
     * Captured once from the inflated layout so setData can restore the label's original colors
     * before choosing a state.
     */
    private ColorStateList defaultLabelColors;

    public ViewLiveItem380(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_item380, this);
        info = (TextView) findViewById(R.id.tvInfo);
        joinNum = (TextView) findViewById(R.id.tvJoinNum);
        price = (TextView) findViewById(R.id.tvPrice);
        liveLabel = (TextView) findViewById(R.id.tvLiveLabel);

        iv_clock =  (ImageView) findViewById(R.id.iv_clock_state);
        // Read right after inflation, before any setData call can recolor the label, so it holds
        // the layout's own colors.
        defaultLabelColors = liveLabel.getTextColors();

        iv_zhibo = (ImageView)  findViewById(R.id.iv_zhibo);
        tv_lubo = (TextView) findViewById(R.id.tv_lubo);
        tv_yugao = (TextView) findViewById(R.id.tv_yugao);

        svipPrice = (TextView) findViewById(R.id.tv_svip_price);
    }

    public void setData(VideoModel info) {
        this.info.setText(info.name);
        this.joinNum.setText(CommonUtils.formatDateTime(info.start_date));

        // Shown on every bind because both branches below reuse it, one as a bought badge and one
        // as a price.
        price.setVisibility(VISIBLE);
        // Each branch sets background, text color and visibility of price, joinNum and svipPrice
        // explicitly, so nothing from an earlier bind survives. The bought branch replaces the
        // date text with the buyer count.
        if (hasPermission(info)) {
            price.setBackgroundResource(R.drawable.rounded_rectangle_hasbuygold);
            price.setTextColor(Color.rgb(180, 180, 180));
            price.setText("已购买");
            this.joinNum.setText("已有" + info.buy_num + "人参与");
            this.joinNum.setVisibility(VISIBLE);
            this.svipPrice.setVisibility(GONE);
        } else {
            this.joinNum.setVisibility(GONE);
            this.svipPrice.setVisibility(VISIBLE);
            price.setBackgroundResource(R.drawable.rounded_rectangle_buygold);
            price.setTextColor(Color.WHITE);
            // price shows permiss_gold in both branches. Only the svipPrice wording differs, and
            // for VIP viewers it is also struck through.
            if(AppUtils.isVip()){
                price.setText(info.permiss_gold+"金砖");
                this.svipPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                this.svipPrice.setText("非svip:"+info.svip_gold+"金砖");
            }else{
                price.setText(info.permiss_gold + "金砖");
                this.svipPrice.setText("svip会员价:"+info.svip_gold+"金砖");
            }
        }

        // For example, play_status "2" gives 1, which shows tv_yugao. Any value other than "1" or
        // "2" gives -1, which shows tv_lubo. A null play_status throws NullPointerException,
        // because a Java switch on a null String does.
        int playState;//播放状态："1"直播，"2"预告，其余为录播
        switch (info.play_status) {
            case "1":
                playState = 0;
                break;
            case "2":
                playState = 1;
                break;
            default:
                playState = -1;
                break;
        }
        //状态分支显示
        iv_zhibo.setVisibility(GONE);
        tv_yugao.setVisibility(GONE);
        tv_lubo.setVisibility(GONE);
        this.liveLabel.setTextColor(defaultLabelColors);
        switch (playState) {
            case 0:
                iv_zhibo.setVisibility(VISIBLE);
                break;

            case 1:
                // Only this branch sets iv_clock's image; the other branches leave whatever image
                // it already holds.
                this.iv_clock.setImageResource(R.drawable.ic_clock_red);
                tv_yugao.setVisibility(VISIBLE);
                this.liveLabel.setTextColor(Color.rgb(0xfe, 0x6c, 0x29));
                break;
            default:
                tv_lubo.setVisibility(VISIBLE);
                break;
        }
        liveLabel.setText(formatTime(info.start_date));
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" string to "MM-dd  HH:mm", with two spaces, dropping the
     * year and seconds. DateFormat.parse(String) reads from the start and ignores trailing text.
     * If parsing fails, the stack trace is printed and the input is returned unchanged.
     */
    private String formatTime(String time) {

        SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat targetSdf = new SimpleDateFormat("MM-dd  HH:mm", Locale.CHINA);
        Date date;
        try {
            date = sourceSdf.parse(time);
            return targetSdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    // permiss为"1"表示已购买
    private boolean hasPermission(VideoModel info) {
        // Returns false for a null model, for a null or empty permiss, and for any value other
        // than exactly "1".
        return info != null && !TextUtils.isEmpty(info.permiss) && "1".equals(info.permiss);
    }
}
