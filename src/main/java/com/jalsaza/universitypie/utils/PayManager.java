/*
 * Hands a server-signed order to the ipaynow PayPlugin. The result goes to the calling Activity if
 * that Activity implements ReceivePayResult. pay2 turns the order into a query-style string in
 * which the fields are sorted by name and empty values are dropped, then adds the sign type and
 * signature at the end.
 */
package com.jalsaza.universitypie.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.ipaynow.plugin.PayPlugin;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.jalsaza.universitypie.model.interfaceModel.PayModel;

import java.util.Map;
import java.util.TreeMap;

/**
 * 现在支付：把服务端签好的订单交给支付插件，结果回调给发起支付的Activity（需实现ReceivePayResult）
 */
public class PayManager {

    /**
     * Payment channel with the code string carried for that channel.
     */
    public enum PayChannel {
        WeiXin("13"), ZhiFuBao("12"), YinLian("11");

        public final String code;

        PayChannel(String code) {
            this.code = code;
        }
    }

    private static PayManager instance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void pay2(Activity activity, PayModel.PayModelRes order) {
        // A null activity or order makes the call a silent no-op, so no callback follows.
        if (activity == null || order == null) {
            return;
        }
        // Activities that do not implement ReceivePayResult are passed to the plugin as a null
        // receiver.
        ReceivePayResult receiver = activity instanceof ReceivePayResult ? (ReceivePayResult) activity : null;
        PayPlugin.pay(buildOrder(order), receiver);
    }

    /**
     * 订单字段按名称排序拼成 key=value&...，末尾加签名类型和签名
     */
    private String buildOrder(PayModel.PayModelRes order) {
        // TreeMap iterates the keys in String order, which fixes the field order in the output.
        // For these keys, that order is the order listed here.
        Map<String, String> fields = new TreeMap<>();
        fields.put("appId", order.appId);
        fields.put("mhtCharset", order.mhtCharset);
        fields.put("mhtCurrencyType", order.mhtCurrencyType);
        fields.put("mhtOrderAmt", order.mhtOrderAmt);
        fields.put("mhtOrderDetail", order.mhtOrderDetail);
        fields.put("mhtOrderName", order.mhtOrderName);
        fields.put("mhtOrderNo", order.mhtOrderNo);
        fields.put("mhtOrderStartTime", order.mhtOrderStartTime);
        fields.put("mhtOrderType", order.mhtOrderType);
        fields.put("notifyUrl", order.notifyUrl);
        fields.put("payChannelType", order.payChannelType);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Null or empty values are left out entirely. With only appId "a" and mhtOrderAmt "1"
            // set, the loop yields "appId=a&mhtOrderAmt=1&".
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // The sign fields always come last, are never sorted in, and a null becomes an empty
        // value. The example continues as "appId=a&mhtOrderAmt=1&mhtSignType=S&mhtSignature=G".
        sb.append("mhtSignType=").append(order.mhtSignType == null ? "" : order.mhtSignType);
        sb.append("&mhtSignature=").append(order.mhtSignature == null ? "" : order.mhtSignature);
        return sb.toString();
    }
}
