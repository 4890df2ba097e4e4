/*
 * Payment result holder: a status code, plus a message, a type, an order number and the reply and
 * post ids it concerns.
 */
package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 支付成功通知类
 */
public class PayResultModel {

    /**
     * 支付状态
     * 0:未支付
     * 1:支付成功
     * 2:支付失败
     */
    public int status = 0;
    public String msg;
    public int type;
    public String orderNo;
    public String reply_id;
    public String post_id;
}
