/*
 * Payment result whose info field carries a nested JSON string, not a parsed object.
 */
package com.jalsaza.universitypie.model.usuallyModel;

public class PayResultH5 {

    /**
     * code : 0
     * info : {\"paycode\":\"paysuccess\",\"respMsg\":\"支付成功\"}
     * orderno : HZGKPH5201604211706556981
     */

    public int code;
    public String info;
    public String orderno;
}
