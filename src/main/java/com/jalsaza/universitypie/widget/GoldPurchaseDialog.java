/*
 * Full-screen focusable popup that shows a pay prompt built from the given count. Either button
 * closes it first and then reports the choice, so the listener always runs with the popup already
 * dismissed.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

/**
 * Asks whether to pay the shown number of gold bricks. The listener gets 1 for pay, 0 for cancel.
 */
public class GoldPurchaseDialog extends PopupWindow implements View.OnClickListener {
    private TextView goldText;
    private OnGoldPurchaseListener listener;

    public interface OnGoldPurchaseListener {
        void onPurchase(int res);
    }

    public GoldPurchaseDialog(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_gold_purchase, null);
        goldText = (TextView) contentView.findViewById(R.id.tv_gold_count);
        contentView.findViewById(R.id.tv_gold_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_gold_pay).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Setting a background drawable also lets the popup close on outside touches or the back
        // key on platforms that need one for that.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void setGoldCount(String count) {
        // The count is inserted as given, so the caller formats it; a null count prints as the
        // text null.
        goldText.setText("确定支付" + count + "金砖观看该视频吗？");
    }

    public void setOnGoldPurchaseListener(OnGoldPurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Any clicked view other than the pay button counts as cancel, so the cancel button
            // yields 0.
            listener.onPurchase(v.getId() == R.id.tv_gold_pay ? 1 : 0);
        }
    }
}
