/*
 * Posts an image file to a server as a multipart form, together with the user id, a type and that
 * user's token. The response text reaches the callback on success. A fixed message with false is
 * sent on failure. Errors raised while building the request are shown as toasts instead.
 */
package com.jalsaza.universitypie.utils;

import android.text.TextUtils;

import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 上传图片到服务器的工具类
 */
public class ImageUploader  {


    public static void upload(final String uid, String type, File img, String url, final StringResulCallback callback) {
        // An empty uid returns at once and the callback is never called.
        if(TextUtils.isEmpty(uid)){
            return;
        }
        try {
            String gkpToken = AppUtils.getUserToken(uid);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("img", img);
            params.put("uid", uid);
            params.put("type", type);
            params.put("gkptoken", gkpToken);
            // The post is asynchronous, so upload returns before either handler runs. The callback
            // may be null.
            client.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, String content, Throwable throwable) {
                    if(callback!=null){
                        callback.onStringResul("发帖图片上传失败",false);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if(callback!=null){
                        callback.onStringResul(content,true);
                    }
                }
            });

        } catch (Exception e) {
            CommonUtils.showShortToast("发帖图片上传异常");
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            CommonUtils.showShortToast("发帖图片上传内存溢出");
            e.printStackTrace();
        }
    }
}
