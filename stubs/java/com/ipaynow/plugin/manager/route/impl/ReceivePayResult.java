// Stand-in for ipaynow's ReceivePayResult (com.ipaynow.plugin.manager.route.impl): who is told the payment's answer.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {

    void onIpaynowTransResult(ResponseParams responseParams);
}
