/*
 * Bottom sheet for buying a 7-, 30- or 90-day class period from a teacher, with prices given per
 * day. A caller constructs it, then calls show with the teacher id, the per-day prices and a
 * callback; show fills either the VIP or the non-VIP price panel. Tapping a period row runs
 * selectPeriod, which moves the highlight and writes that period's total. The confirm button runs
 * pay, which posts the order and reports a PayResult to the callback. goldPrice, vipGoldPrice and
 * selectedIndex are shared across these steps, so show must run before any period is picked.
 */
package com.jalsaza.universitypie.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import java.util.Map;

public class BuyVipDialog extends Dialog implements View.OnClickListener {
    private View ivBuy7;
    private View ivBuy30;
    private View ivBuy90;
    /**
     * -1 means no period has been picked yet; 0, 1 and 2 stand for 7, 30 and 90 days and also
     * decide the pay_type sent in pay.
     */
    private int selectedIndex = -1;
    private TextView text1, text2, text3;
    private TextView tvBuy1, tvBuy2, tvBuy3;
    private TextView priceNormal;
    private TextView priceVip, priceVip2;
    private TextView countLabel;
    /**
     * Per-day prices parsed in show; vipGoldPrice is only parsed for VIP users, so for others it
     * stays 0.
     */
    private int goldPrice;
    private int vipGoldPrice;
    /**
     * Total for the last chosen period, written in selectPeriod.
     */
    private int payGold;
    private String teacherId;

    /**
     * Read once when the dialog is built, so isVip reflects the stored user as of construction,
     * not as of show or pay.
     */
    private final UserInfoModelNew userInfo = AppPrefs.getUserInfo();

    private View llBuy7;
    private View llBuy30;
    private View llBuy90;
    private View vipLayout;
    private View notVipLayout;

    public enum PayResult {
        Success, GoldProblem, Fail
    }

    private PayCallback payCallback;

    /**
     * Uses the action-sheet style with no title bar and pins the window to the bottom edge at full
     * width before wiring the views.
     */
    public BuyVipDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_vip);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.START);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_buy_enter).setOnClickListener(this);
        priceVip2 = (TextView) findViewById(R.id.tv_price_vip2);
        priceVip = (TextView) findViewById(R.id.tv_price_vip);
        text1 = (TextView) findViewById(R.id.tv_buy12);
        text2 = (TextView) findViewById(R.id.tv_buy22);
        text3 = (TextView) findViewById(R.id.tv_buy32);
        tvBuy1 = (TextView) findViewById(R.id.tv_buy11);
        tvBuy2 = (TextView) findViewById(R.id.tv_buy21);
        tvBuy3 = (TextView) findViewById(R.id.tv_buy31);
        countLabel = (TextView) findViewById(R.id.tvCountLabel);
        priceNormal = (TextView) findViewById(R.id.tv_price_normal);
        // The VIP panel shows the normal price struck through next to the VIP price.
        priceVip2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ivBuy7 = findViewById(R.id.iv_buy_7);
        ivBuy30 = findViewById(R.id.iv_buy_30);
        ivBuy90 = findViewById(R.id.iv_buy_90);
        vipLayout = findViewById(R.id.rl_buy_vip);
        notVipLayout = findViewById(R.id.rl_buy_notvip);

        llBuy7 = findViewById(R.id.ll_buy_7);
        llBuy7.setOnClickListener(this);
        llBuy30 = findViewById(R.id.ll_buy_30);
        llBuy30.setOnClickListener(this);
        llBuy90 = findViewById(R.id.ll_buy_90);
        llBuy90.setOnClickListener(this);
        findViewById(R.id.iv_delete01).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
    }

    public void show(String teacherId, String count, String countVip, String countStr, PayCallback callback) {
        this.teacherId = teacherId;
        try {
            // If count or countVip is not a number, the exception is caught and printed; the
            // panels keep their previous visibility and the prices keep their old values, yet the
            // callback below is still stored.
            goldPrice = Integer.parseInt(count);
            if (isVip()) {
                vipLayout.setVisibility(View.VISIBLE);
                notVipLayout.setVisibility(View.GONE);
                // The range runs from the 7-day total to the 90-day total; with count "5" the
                // label reads 35 to 450, each followed by the unit text.
                priceVip2.setText(7 * goldPrice + "金砖" + "-" + 90 * goldPrice + "金砖");
                vipGoldPrice = Integer.parseInt(countVip);
                priceVip.setText(7 * vipGoldPrice + "金砖" + "-" + 90 * vipGoldPrice + "金砖");
            } else {
                vipLayout.setVisibility(View.GONE);
                notVipLayout.setVisibility(View.VISIBLE);
                priceNormal.setText(7 * goldPrice + "金砖" + "-" + 90 * goldPrice + "金砖");
                countLabel.setText(countStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored after the try, so a parse failure does not drop the callback.
        this.payCallback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy_enter:
                pay(v);
                break;
            case R.id.iv_delete01:
            case R.id.iv_delete:
                dismiss();
                break;
            case R.id.ll_buy_7:
                selectPeriod(0);
                break;
            case R.id.ll_buy_30:
                selectPeriod(1);
                break;
            case R.id.ll_buy_90:
                selectPeriod(2);
                break;
        }
    }

    /**
     * Does nothing when teacherId is empty; with no period chosen it only shows a toast asking for
     * one.
     */
    private void pay(final View v) {
        if (!TextUtils.isEmpty(teacherId))
            if (selectedIndex == -1) {
                CommonUtils.showShortToast("请选择班课的时长分类");
                return;
            } else {
                // The button stays disabled until either callback re-enables it, which keeps
                // repeated taps from sending a second order while one is pending.
                v.setEnabled(false);
                Map<String, String> params = new ArrayMap<>();
                params.put("teacher_id", teacherId);
                // pay_type is the index plus one: 7 days sends "1", 30 days "2" and 90 days "3".
                params.put("pay_type", (selectedIndex + 1) + "");
                params.put("uid", userInfo.user_id);
                params.put("gkptoken", AppUtils.getUserToken(userInfo.user_id));
                RequestManager.getInstance().post(UrlConstants.classroomPayUrl, params, new ResponseCallback2() {

                    @Override
                    public void onSuccess(String result) {
                        // The dialog closes before the reply is parsed, so the outcome is only
                        // visible through the callback.
                        BuyVipDialog.this.dismiss();
                        v.setEnabled(true);
                        InterfaceResponseBase responseBase = RequestManager.getInstance().fromJson(result, InterfaceResponseBase.class);
                        // A reply that cannot be parsed closes the dialog without notifying the
                        // callback.
                        if (responseBase == null) return;
                        if (payCallback != null) {
                            // state "1" means Success; otherwise errcode "91" maps to GoldProblem
                            // and every other reply to Fail.
                            if ("1".equals(responseBase.state)) {
                                payCallback.onResult(PayResult.Success);
                            } else {
                                if ("91".equals(responseBase.errcode)) {
                                    payCallback.onResult(PayResult.GoldProblem);
                                } else {
                                    payCallback.onResult(PayResult.Fail);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        // A network error always ends as Fail, after the base callback's own
                        // handling.
                        BuyVipDialog.this.dismiss();
                        if (payCallback != null) {
                            payCallback.onResult(PayResult.Fail);
                        }
                        v.setEnabled(true);
                    }
                }).setTag(this);
            }
    }

    /**
     * 选择购买时长
     *
     * @param index 下标
     */
    private void selectPeriod(int index) {
        // Tapping the already selected row returns early, so its highlight is not cleared.
        if (index == selectedIndex) {
            return;
        }
        // Highlights the new row first, then resets the previously selected one; on the first pick
        // selectedIndex is -1, so no row is reset.
        if (index == 0) {
            tvBuy1.setTextColor(CommonUtils.getColor2(R.color.color_ff6161));
            text1.setTextColor(CommonUtils.getColor2(R.color.color_ff6161));
            ivBuy7.setVisibility(View.VISIBLE);
            llBuy7.setSelected(true);
        } else if (index == 1) {
            tvBuy2.setTextColor(CommonUtils.getColor2(R.color.color_ff6161));
            text2.setTextColor(CommonUtils.getColor2(R.color.color_ff6161));
            ivBuy30.setVisibility(View.VISIBLE);
            llBuy30.setSelected(true);
        } else {
            tvBuy3.setTextColor(CommonUtils.getColor2(R.color.color_ff6161));
            text3.setTextColor(CommonUtils.getColor2(R.color.color_ff6161));
            ivBuy90.setVisibility(View.VISIBLE);
            llBuy90.setSelected(true);
        }
        if (selectedIndex == 0) {
            tvBuy1.setTextColor(Color.BLACK);
            text1.setTextColor(CommonUtils.getColor2(R.color.button_def));
            ivBuy7.setVisibility(View.INVISIBLE);
            llBuy7.setSelected(false);
        } else if (selectedIndex == 1) {
            tvBuy2.setTextColor(Color.BLACK);
            text2.setTextColor(CommonUtils.getColor2(R.color.button_def));
            ivBuy30.setVisibility(View.INVISIBLE);
            llBuy30.setSelected(false);
        } else if (selectedIndex == 2) {
            tvBuy3.setTextColor(Color.BLACK);
            text3.setTextColor(CommonUtils.getColor2(R.color.button_def));
            ivBuy90.setVisibility(View.INVISIBLE);
            llBuy90.setSelected(false);
        }
        selectedIndex = index;
        int normalPrice;
        int vipPrice;
        // Total is days times the per-day price; for example index 1 with goldPrice 5 and
        // vipGoldPrice 4 gives 150 normal and 120 VIP. Any index other than 0 or 1 is priced as 90
        // days.
        if (selectedIndex == 0) {
            normalPrice = 7 * goldPrice;
            vipPrice = 7 * vipGoldPrice;
        } else if (selectedIndex == 1) {
            normalPrice = 30 * goldPrice;
            vipPrice = 30 * vipGoldPrice;
        } else {
            normalPrice = 90 * goldPrice;
            vipPrice = 90 * vipGoldPrice;
        }
        // VIP users pay the VIP total and see the normal total struck through beside it; other
        // users see and pay only the normal total.
        if (isVip()) {
            priceVip.setText(vipPrice + "金砖");
            priceVip2.setText(normalPrice + "金砖");
            payGold = vipPrice;
        } else {
            priceNormal.setText(normalPrice + "金砖");
            payGold = normalPrice;
        }
    }

    /**
     * A user counts as VIP only when vip_info has entries and the first entry's vip_level is the
     * string "100"; later entries are not checked.
     */
    private boolean isVip() {
        return !AppUtils.isEmpty(userInfo.vip_info) && "100".equals(userInfo.vip_info.get(0).vip_level);
    }

    /**
     * Receives one PayResult per finished request; it is not called when the reply cannot be
     * parsed.
     */
    public interface PayCallback {
        void onResult(PayResult result);
    }
}
