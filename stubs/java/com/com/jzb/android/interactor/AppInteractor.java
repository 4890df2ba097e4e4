// Stand-in for the partner library's AppInteractor (com.com.jzb.android.interactor): the app-info upload to the partner server, which is not reached; it logs the data and answers an empty BaseGetResult.
package com.com.jzb.android.interactor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jzb.android.pojo.BaseGetResult;
import com.jzb.android.rx.subscriber.BaseSubscriber;

public class AppInteractor {

    public static class UploadAppInfo {

        public UploadAppInfo execute(String json) {
            Log.i("AppInteractor", "upload app info " + json);
            return this;
        }

        public void subscribe(final BaseSubscriber subscriber) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    subscriber.onNext(new BaseGetResult());
                }
            });
        }
    }
}
