// Stand-in for ipaynow's ResponseParams (com.ipaynow.plugin.manager.route.dto): the answer to one payment.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {

    public String respCode;
    public String errorCode;
    public String respMsg;
}
