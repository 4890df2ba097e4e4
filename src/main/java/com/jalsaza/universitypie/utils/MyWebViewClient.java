/*
 * Connects a WebView page to native screens. The constructor registers named JavaScript handlers;
 * each parses the page's JSON payload into a small private bean, then opens an activity, shares,
 * loads another URL or replies with JSON. Results that come later, for login and payment, go back
 * to the page through sendLoginJson and sendPayJson under the same handler names. The URLs of
 * finished pages and failed loads go to one optional StringCallback. The WebView's context must be
 * the hosting Activity, because the handlers start and finish activities through it.
 */
package com.jalsaza.universitypie.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.PayChooseActivity;
import com.jalsaza.universitypie.activity.SchoolDetailActivity;
import com.jalsaza.universitypie.activity.SelectSchoolScoreActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.base.BridgeWebViewClient;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.usuallyModel.JSSuccess;
import com.jalsaza.universitypie.model.usuallyModel.LoginSuccess;
import com.jalsaza.universitypie.model.usuallyModel.PayResultH5;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.HashMap;

public class MyWebViewClient extends BridgeWebViewClient {


    /**
     * Optional and set through setOnBrowserCallback; it gets the URL both when a page finishes and
     * when a load fails, with nothing to tell the two apart.
     */
    private StringCallback mListener;

    public MyWebViewClient(final WebView webView) {
        // This handler goes to the base class constructor, and any message that reaches it gets
        // the same fixed reply string.
        super(webView, new BridgeWebViewClient.DefaultJsHandler() {
            @Override
            public void handle(Object data, BridgeWebViewClient.JsResponder function) {
                function.respond("Response for message from ObjC!");
            }
        });
        // Throws ClassCastException if the WebView was created with a context that is not an
        // Activity, such as the application context.
        final Activity context = (Activity) webView.getContext();
        enableLogging();
        // 支付类型
        registerHandler("payFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                // Gson maps JSON keys to bean fields by name. Unless both send_data and send_url
                // are non-empty, nothing starts and no reply is sent; otherwise the payment screen
                // gets type 4 and both values.
                PayBean bean = RequestManager.getInstance().fromJson(data.toString(),PayBean.class);
                if(bean != null && !TextUtils.isEmpty(bean.send_data) && !TextUtils.isEmpty(bean.send_url)) {
                    context.startActivity(new Intent(context, PayChooseActivity.class)
                            .putExtra("type", 4)
                            .putExtra("send_data",bean.send_data)
                            .putExtra("send_url",bean.send_url));
                }
            }
        });
        // 分享类型
        registerHandler("shareFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                // The bean is final so the share listener can still read shareCallback after the
                // share finishes.
                final ShareBean bean = RequestManager.getInstance().fromJson(data.toString(),ShareBean.class);
                if(bean == null) {
                    return;
                }
                ShareHelper.getInstance(context).setShareTitle(bean.shareTitle)
                        .setShareText(bean.sharedsc).setImageUrl(null)
                        .setShareUrl(bean.shareurl).setCallback(new PlatformActionListener(){
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        // Only a completed share calls the page-supplied callback URL; error and
                        // cancel do nothing.
                        if(!TextUtils.isEmpty(bean.shareCallback)) {
                            shareCallBack(bean.shareCallback);
                        }
                    }
                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                    }
                }).show();
                // The success reply goes out as soon as the share sheet is shown, before the user
                // picks a platform or finishes sharing.
                function.respond(getSuccessJson());
            }
        });
        // 老师类型
        registerHandler("teacherFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                UserBean bean = RequestManager.getInstance().fromJson(data.toString(),UserBean.class);
                // A reply is sent only when parsing produced a bean; user_id may still be null and
                // is passed to the teacher screen unchanged.
                if(bean != null) {
                    Intent intent = new Intent(context,TeacherCenterActivity2.class);
                    intent.putExtra("user_id",bean.user_id);
                    context.startActivity(intent);
                    function.respond(getSuccessJson());
                }
            }
        });
        // 获取用户信息
        registerHandler("userinfoFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                UserInfoModelNew userInfo = AppPrefs.getUserInfo();
                // Sends the stored user as JSON; if AppPrefs returns null, Gson writes the text
                // null.
                function.respond(new GsonBuilder().create().toJson(userInfo));
            }
        });
        // 获取APP版本信息
        registerHandler("appinfoFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                JsonObject object = new JsonObject();
                object.addProperty("USERAGENT","android");
                // The version code becomes a string by concatenation, so 57 becomes "57".
                object.addProperty("GKVERSION", "" + AppUtils.getAppVersionCode());
                object.addProperty("GKAPPTYPE","2");// 2：安卓
                object.addProperty("GKUUID", AppUtils.getDeviceUuid());
                function.respond(new GsonBuilder().create().toJson(object));
            }
        });
        // 外链跳转
        registerHandler("outLinkFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                ShopBean shopBean = RequestManager.getInstance().fromJson(data.toString(),ShopBean.class);
                // Opens the URL in whichever app handles ACTION_VIEW; if no app does,
                // startActivity throws ActivityNotFoundException.
                if(shopBean != null && !TextUtils.isEmpty(shopBean.url)) {
                    // 用浏览器打开外链
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(shopBean.url));
                    context.startActivity(intent);
                } else {
                    CommonUtils.showShortToast("数据解析失败！");
                }
                // This runs on both branches, so the page gets code 200 even after the
                // parse-failure toast.
                function.respond(getSuccessJson());
            }
        });
        // 回答问题
        registerHandler("answerFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                PostBean postBean = RequestManager.getInstance().fromJson(data.toString(),PostBean.class);
                if(postBean != null) {
                    Intent replyIntent = new Intent(context,HandleQuestionActivity.class);
                    replyIntent.putExtra("post_id",postBean.post_id);
                    context.startActivity(replyIntent);
                    function.respond(getSuccessJson());
                }
            }
        });
        // 跳转到登录界面
        registerHandler("loginFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                // Ignores the payload and sends no reply; the page hears of a login only if
                // something later calls sendLoginJson.
                Intent intent = new Intent(context,UserLoginActivity.class);
                context.startActivity(intent);
            }
        });
        // 跳转到学校
        registerHandler("universityFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                UniversityBean universityBean = RequestManager.getInstance().fromJson(data.toString(),UniversityBean.class);
                if(universityBean != null) {
                    Intent universityIntent = new Intent(context, SchoolDetailActivity.class);
                    // The school id goes under the extra key UNI_ID_FLAG, and the page gets no
                    // reply.
                    universityIntent.putExtra("UNI_ID_FLAG", universityBean.uni_id);
                    context.startActivity(universityIntent);
                }
            }
        });
        // 跳转到选校界面
        registerHandler("nativeSCUFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                context.startActivity(new Intent(context, SelectSchoolScoreActivity.class));
                // Finishing the hosting activity takes the web screen off the back stack, so
                // pressing Back on the school selection screen does not return here.
                context.finish();
            }
        });
        // 跳转到新的网页
        registerHandler("openUrlFn", new DefaultJsHandler() {
            @Override
            public void handle(Object data, JsResponder function) {
                UrlBean bean = RequestManager.getInstance().fromJson(data.toString(),UrlBean.class);
                // Loads the new URL in this same WebView, the one captured from the constructor,
                // instead of opening a new screen.
                if(bean != null && !TextUtils.isEmpty(bean.url) && webView != null) {
                    webView.loadUrl(bean.url);
                }
            }
        });
    }

    private void shareCallBack(String url){
        // A GET to the URL the page supplied, with no further handling; the response body is
        // ignored.
        RequestManager.getInstance().get(url,new ResponseCallback2(){
            @Override
            public void onSuccess(String response){
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mListener != null) {
            mListener.onStringReceived(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mListener != null) {
            mListener.onStringReceived(failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load; no certificate problem is passed through, and the
        // listener is not told.
        handler.cancel();
    }

    public void setOnBrowserCallback(StringCallback listener) {
        mListener = listener;
    }

    /**
     * The default reply is code 200 with a fixed success message.
     */
    public String getSuccessJson() {
        return getSuccessJson(200,"调用成功");
    }

    public String getSuccessJson(int code,String msg) {
        JSSuccess success = new JSSuccess();
        success.code = code;
        success.msg = msg;
        String json = "";
        try {
            json = new GsonBuilder().create().toJson(success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays an empty string if Gson throws.
        return json;
    }

    public void sendLoginJson(UserInfoModelNew userInfo) {
        LoginSuccess success = new LoginSuccess();
        // userInfo must not be null, or this throws NullPointerException before anything is sent.
        // A login success uses code 1, not the 200 from getSuccessJson, and the token comes from
        // AppUtils using the user id.
        success.code = 1;
        success.info = "登陆成功";
        success.uid = userInfo.user_id;
        success.gkptoken = AppUtils.getUserToken(userInfo.user_id);
        String json = "";
        try {
            json = new GsonBuilder().create().toJson(success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(json)) {
            // Sent to the page through the base class callbackData under the loginFn name; skipped
            // if serialisation failed and json is still empty.
            callbackData("loginFn", json);
        }
    }

    public void sendPayJson(PayResultModel resultModel) {
        PayResultH5 success = new PayResultH5();
        // Copies the status, message and order number from the payment event into the PayResultH5
        // fields, which are then sent to the page under payFn.
        success.code = resultModel.status;
        success.info = resultModel.msg;
        success.orderno = resultModel.orderNo;
        String json = "";
        try {
            json = new GsonBuilder().create().toJson(success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(json)) {
            callbackData("payFn", json);
        }
    }

    // json model
    @Keep
    private static class PayBean {
        String send_url;
        String send_data;
    }

    @Keep
    private static class UserBean {
        String user_id;
    }

    @Keep
    private static class ShareBean {
        String shareimg;
        String shareTitle;
        String sharedsc;
        String shareurl;
        String shareCallback;
    }

    @Keep
    private static class ShopBean {
        String url;
    }

    @Keep
    private static class PostBean {
        String post_id;
    }

    @Keep
    private static class UniversityBean {
        String uni_id;
    }

    @Keep
    private static class UrlBean {
        String url;
    }
}
