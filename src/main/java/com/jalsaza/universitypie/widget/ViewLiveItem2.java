/*
 * Binds a LiveListModel into a card: a circular icon, the title and content, a colored participant
 * count, the price or an SVIP label, the teacher name and subject label, and a status icon, status
 * text or start time chosen by the status code. Clicking the top area opens the teacher center for
 * the first user through the inner listener. The only constructor is the XML inflation one.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.model.interfaceModel.LiveListModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

/**
 * 直播列表项，带教师信息
 */
public class ViewLiveItem2 extends LinearLayout {

    private NetImageView2 coverImage;
    private TextView name;
    private TextView info;
    private TextView time;
    private TextView statusText;
    private TextView joinNum;
    private TextView price;
    private TextView title;
    private LinearLayout topLayout;
    private TextView subjectLabel;
    private ImageView statusIcon;

    public ViewLiveItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_item2, this);
        bindViews();
    }

    private void bindViews() {
        coverImage = (NetImageView2) findViewById(R.id.ivLivePic);
        name = (TextView) findViewById(R.id.tvLiveName);
        info = (TextView) findViewById(R.id.tvInfo);
        title = (TextView) findViewById(R.id.tvLiveTitle);
        time = (TextView) findViewById(R.id.tvTime);
        joinNum = (TextView) findViewById(R.id.tvJoinNum);
        price = (TextView) findViewById(R.id.tvPrice);
        statusText = (TextView) findViewById(R.id.tvLiveStatus);
        topLayout = (LinearLayout) findViewById(R.id.llTopLayout);
        subjectLabel = (TextView) findViewById(R.id.tvSubjectLabel);
        statusIcon = (ImageView) findViewById(R.id.ivLiveStatus);
    }

    /**
     * The model must be non-null. The teacher name, subject label and top click are only set when
     * that data is present, so otherwise they keep earlier values; an unknown status code leaves
     * the status views as they were.
     */
    public void setData(final LiveListModel model) {
        coverImage.setDefaultImageResId(R.drawable.empty_pic);
        coverImage.setType(NetImageView2.ShapeType.CIRCLE);
        coverImage.setImageUrl(model.icon);
        title.setText(model.title);
        info.setText(model.content);
        // An empty view count yields null, which clears the text.
        joinNum.setText(formatJoinCount(model.view_num));


        // The fake bold flag lives on the TextView's Paint and persists between binds, so both
        // branches set it. For example, a price of "30" shows "30" followed by the currency
        // suffix, not bold.
        if ("1".equals(model.vip_level)) {
            //SVIP 专场时把字体加粗处理
            price.getPaint().setFakeBoldText(true);
            price.setText("SVIP专场");
        } else {
            price.getPaint().setFakeBoldText(false);
            price.setText(model.price + "金砖");
        }


        if (!AppUtils.isEmpty(model.user) && model.user.get(0) != null) {
            name.setText(CommonUtils.ellipsize(model.user.get(0).nickname));//教师名字
            topLayout.setOnClickListener(new TeacherCenterClickListener(model.user.get(0)));
        }

        if (!AppUtils.isEmpty(model.live_subject) && model.live_subject.get(0) != null) {
            subjectLabel.setText(model.live_subject.get(0).name);
        }

        // live_status_code must be non-null, because a switch on a null String throws.
        switch (model.live_status_code) {
            // Codes "0" and "1" share the preview icon and then split: "1" shows the status text
            // and hides the time, while "0" shows the formatted start time and hides the status
            // text.
            case "0": //未开始
            case "1": //预告
                statusIcon.setVisibility(VISIBLE);//状态图标
                statusIcon.setImageResource(R.drawable.icon_state_yugao);
                if (model.live_status_code.equals("1")) {
                    statusText.setVisibility(VISIBLE);
                    statusText.setText(model.live_status);
                    time.setVisibility(GONE);//时间
                } else if (model.live_status_code.equals("0")) {//未开始
                    time.setText(CommonUtils.formatDateTime(model.start_time));
                    time.setVisibility(VISIBLE);
                    statusText.setVisibility(GONE);
                }
                break;
            case "2": //进行中
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setImageResource(R.drawable.icon_state_live);
                statusText.setVisibility(VISIBLE);
                statusText.setText(model.live_status);
                time.setVisibility(GONE);
                break;
            case "3": //录播
                statusIcon.setVisibility(GONE);
                // The recorded-state image is still set here, although the icon is hidden.
                statusIcon.setImageResource(R.drawable.icon_state_lubo);
                statusText.setVisibility(VISIBLE);
                statusText.setText(model.live_status);
                time.setVisibility(GONE);
                break;
            default:
                break;
        }

    }

    /**
     * For "128", this builds the fixed prefix, then "128" colored rgb(255, 97, 96), then the fixed
     * suffix. SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text appended right
     * after the number.
     */
    private SpannableStringBuilder formatJoinCount(String joinCount) {
        if (TextUtils.isEmpty(joinCount)) {
            return null;
        } else {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("已有");
            SpannableString num = new SpannableString(joinCount);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255, 97, 96));
            num.setSpan(span, 0, joinCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(num);
            stringBuilder.append("人参与");
            return stringBuilder;
        }
    }

    /**
     * A non-static inner class, so it can call the enclosing view's getContext(). It holds the
     * user captured at bind time.
     */
    private class TeacherCenterClickListener implements View.OnClickListener {
        private LiveListModel.UserBean user;

        TeacherCenterClickListener(LiveListModel.UserBean user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), TeacherCenterActivity2.class);
            intent.putExtra("user_id", user.user_id);
            getContext().startActivity(intent);
        }
    }

}
