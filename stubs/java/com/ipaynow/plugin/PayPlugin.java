// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin): every payment answers unpaid (respCode "02"), except the next one after a test calls answerNextPaid().
package com.ipaynow.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class PayPlugin {

    private static boolean nextPaid;

    /** For tests only: the next payment answers paid (respCode "00"). */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    /**
     * Takes the signed order string and tells the receiver the answer on the main thread.
     */
    public static void pay(String order, final ReceivePayResult receiver) {
        Log.i("PayPlugin", "pay " + order);
        // The order string is only logged, and the answer never depends on it; the real plugin
        // parses the order and takes the payment.
        final ResponseParams params = new ResponseParams();
        synchronized (PayPlugin.class) {
            if (nextPaid) {
                nextPaid = false;
                params.respCode = "00";
                params.respMsg = "支付成功";
            } else {
                params.respCode = "02";
                params.respMsg = "未支付";
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onIpaynowTransResult(params);
            }
        });
    }
}
