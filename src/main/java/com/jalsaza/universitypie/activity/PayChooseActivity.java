/*
 * Fetches a signed payment order from an endpoint chosen by the intent's type, shows its amount,
 * name, number, detail and start time, and passes it to PayManager when a pay channel is tapped.
 * Types 0 to 3 use fixed paths with post, reply or order ids; type 4 uses send_url with parameters
 * parsed from send_data. The union channel needs READ_PHONE_STATE: if it is not granted yet, it is
 * requested with code 99 and the payment goes on in onRequestPermissionsResult. The payment SDK
 * reports back through onIpaynowTransResult, and on "00" a PayResultModel is posted on EventBus
 * and the screen closes. A user who is not logged in is sent to login and this screen finishes.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.interfaceModel.PayModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.PayManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PayChooseActivity extends BaseLoadActivity implements View.OnClickListener, ReceivePayResult {
    /**
     * Defaults to 0, the post-pay path, when the intent has no type extra.
     */
    private int payType;
    private String postId;
    private String replyId;
    /**
     * Stays null until the sign request succeeds; startPay ignores taps until then.
     */
    private PayModel payModel;
    private String orderNo, sendData, sendUrl;
    /**
     * uniPayView is kept so the permission callback can resume the union payment; selectedView is
     * the channel view currently marked as selected.
     */
    private View uniPayView, selectedView;

    @Override
    protected void initData() {
        setImmersive(true);
        payType = getIntent().getIntExtra("type", 0);
        postId = getIntent().getStringExtra("post_id");
        replyId = getIntent().getStringExtra("reply_id");
        orderNo = getIntent().getStringExtra("order_no");
        sendData = getIntent().getStringExtra("send_data");
        sendUrl = getIntent().getStringExtra("send_url");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_pay_choose;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (!AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class));
            finish();
        } else {
            final TextView priceText = (TextView) this.findViewById(R.id.tv_price);
            final TextView orderNameText = (TextView) this.findViewById(R.id.tv_order_name);
            final TextView orderIdText = (TextView) this.findViewById(R.id.tv_order_id);
            final TextView info04Text = (TextView) this.findViewById(R.id.tv_info04);
            final TextView info05Text = (TextView) this.findViewById(R.id.tv_info05);
            actionBars.setTitle("");
            actionBars.setLeftBack(this);

            String url = "";
            Map<String, String> params = new ArrayMap<>();
            if (payType == 0) {
                params.put("post_id", postId);
                url = "post-pay-sign";
            } else if (payType == 1) {
                params.put("post_id", postId);
                params.put("reply_id", replyId);
                url = "postlisten-pay-sign";
            } else if (payType == 2) {
                params.put("sertype", "0");
                url = "paicard-pay-sign";
            } else if (payType == 3) {
                params.put("orderno", orderNo);
                url = "paicard-repay-sign";
            } else if (payType == 4) {
                url = sendUrl;
                // The path and parameters both come from the caller's intent.
                parseSendData(params);
            }
            RequestManager.getInstance().post(url, params, new ResponseCallback<PayModel>() {
                @Override
                public void onSuccess(PayModel result) {
                    // Every failure closes the screen, since there is no order to pay.
                    if (result == null) {
                        CommonUtils.showShortToast(R.string.info_json_error);
                        finish();
                    } else if (result.res == null) {
                        CommonUtils.showShortToast(result.errmsg);
                        finish();
                    } else {
                        payModel = result;
                        priceText.setText(CommonUtils.formatPrice(result.res.mhtOrderAmt));
                        orderNameText.setText(result.res.mhtOrderName);
                        orderIdText.setText(result.res.mhtOrderNo);
                        info04Text.setText(result.res.mhtOrderDetail);
                        info05Text.setText(formatTime(result.res.mhtOrderStartTime));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    CommonUtils.showShortToast(R.string.info_loaddata_error);
                    finish();
                }
            });
            // The channel listeners are set before the response arrives; startPay's null check
            // covers taps made in between.
            uniPayView = this.findViewById(R.id.tv_pay_uni);
            uniPayView.setOnClickListener(this);
            this.findViewById(R.id.tv_pay_ali).setOnClickListener(this);
            this.findViewById(R.id.tv_pay_wechat).setOnClickListener(this);
        }
    }

    // Splits "key=value&key=value" into request parameters
    private void parseSendData(Map<String, String> params) {
        if (!TextUtils.isEmpty(sendData)) {
            String[] values = sendData.split("&");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    // Example: "a=1&b=&c=2=3" keeps only a=1. "b=" splits to a single element,
                    // because split drops trailing empty strings, and "c=2=3" splits into three;
                    // both are skipped, as are empty keys.
                    String[] tmps = value.split("=");
                    if (tmps.length == 2 && !TextUtils.isEmpty(tmps[0])) {
                        params.put(tmps[0], tmps[1]);
                    }
                }
            }
        }
    }

    /**
     * Only input of at least 12 characters is reshaped. Its first twelve are taken in slices of 4,
     * 2, 2, 2 and 2, with ":" before the last slice. Shorter or empty input is returned unchanged.
     */
    private String formatTime(String time) {
        if (!TextUtils.isEmpty(time) && time.length() >= 12) {
            time = time.substring(0, 4) + "" + time.substring(4, 6) +
                    "" + time.substring(6, 8) + "" + time.substring(8, 10) + ":" + time.substring(10, 12);
        }
        return time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_wechat:
                startPay(v, PayManager.PayChannel.WeiXin);
                break;
            case R.id.tv_pay_ali:
                startPay(v, PayManager.PayChannel.ZhiFuBao);
                break;
            case R.id.tv_pay_uni:
                // If the permission still has to be asked for, this returns false and the payment
                // is started from the permission callback.
                if (checkPhoneStatePermission()) {
                    startPay(v, PayManager.PayChannel.YinLian);
                }
                break;
            default:
                // Any other click, such as the back view from setLeftBack, leaves the screen.
                onBackPressed();
        }
    }

    private boolean checkPhoneStatePermission() {
        boolean status = false;
        // Request code 99 must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 99);
        } else {
            status = true;
        }
        return status;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            // Only the first result is checked, since a single permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPay(uniPayView, PayManager.PayChannel.YinLian);
            } else {
                CommonUtils.showShortToast("无法读取您的手机状态,请在应用程序设置-权限中开启相关权限");
            }
        }
    }

    /**
     * A first tap marks the view and unmarks the one before it. A second tap on the same view
     * clears selectedView but leaves the view marked. Either way the payment is started.
     */
    private void startPay(View view, PayManager.PayChannel channel) {
        if (payModel != null && payModel.res != null) {
            if (view.isSelected()) {
                selectedView = null;
            } else {
                view.setSelected(true);
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = view;
            }
            // The channel is written into the shared order, so the last channel tapped is the one
            // sent.
            payModel.res.payChannelType = channel.code;
            PayManager.getInstance().pay2(this, payModel.res);
        }
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        StringBuilder sb = new StringBuilder();
        // The message depends on respCode; unknown codes show the raw respCode and respMsg.
        switch (respCode) {
            case "00":
                sb.append("");
                break;
            case "01":
                sb.append("").append("\n").append("").append(errorCode).append("").append(respMsg);
                break;
            case "02":
                sb.append("");
                break;
            case "03":
                sb.append("").append("\n").append("").append(respMsg);
                break;
            default:
                sb.append("respCode=").append(respCode).append("\n").append("respMsg=").append(respMsg);
                break;
        }
        CommonUtils.showLongToast("" + sb.toString());
        // Only "00" posts a result and closes; any other code leaves the screen open for another
        // try.
        if ("00".equals(responseParams.respCode)) {
            PayResultModel result = new PayResultModel();
            if (payModel != null && payModel.res != null) {
                // The type comes from the intent; OrderListActivity reloads only for type 3.
                result.type = payType;
                result.status = 1;
                result.orderNo = payModel.res.mhtOrderNo;
                result.post_id = postId;
                result.reply_id = replyId;
                result.msg = sb.toString();
            }
            EventBus.getDefault().post(result);
            finish();
            // Sets the exit animation for the finish just called.
            overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
        }
    }
}
