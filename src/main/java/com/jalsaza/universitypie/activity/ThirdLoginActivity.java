/*
 * Signs a user in either with phone and password or with a third-party account through ShareSDK,
 * then stores the returned user and moves on. A platform login runs in this order: the button
 * click picks the platform and calls showUser, onComplete passes the PlatformDb to the handler,
 * and onMessage calls loginWithPlatform, which posts the token to the server. Both paths end in
 * handleLoginResponse and navigateAfterLogin. The activity registers on EventBus so that the
 * delayed "finishLogin" event closes it once the main screen has started. loginType, unionId and
 * platform are shared between the click handler and the platform callbacks.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.LoginResponseModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginActivity extends BaseLoadActivity implements View.OnClickListener, PlatformActionListener {


    private EditText accountInput;
    private EditText pswInput;
    private RequestManager networkManager;
    private Platform platform = null;
    /**
     * Sent as opentype: 1 for QQ, 2 for WeChat, and 3 for Weibo, which onClick sets as a literal.
     * It stays 0 until a platform button is pressed.
     */
    private int loginType = 0;
    private int wechatType = 2;
    private int qqType = 1;
    /**
     * True while a platform login may be running outside this screen. onResume then stops the
     * loader, so coming back from the platform's app without any callback does not leave it
     * showing. Password login sets it to false.
     */
    private boolean waitingForAuth;
    /**
     * What codes for handler messages; onMessage dispatches on them.
     */
    private int msgLoginSuccess = 0;
    private int msgLoginError = 1;
    private BaseActivity.BaseActivityHandler handler;
    private String unionId;
    private boolean fromPush;

    @Override
    protected void initData() {
        setImmersive(true);
        setOverLayActionBar(true);
        EventBus.getDefault().register(this);


        // When the screen was opened from a push, a complete login finishes back to the caller
        // instead of starting MainActivity.
        fromPush = getIntent().getBooleanExtra("isPush", false);

    }

    @Override
    public int setContentView() {
        return R.layout.activity_thirdlogin;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        accountInput = (EditText) findViewById(R.id.etAccount);
        pswInput = (EditText) findViewById(R.id.etPsw);
        findViewById(R.id.ivClearInputAccount).setOnClickListener(this);
        findViewById(R.id.ivClearInputPsw).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvForget).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llWeixin).setOnClickListener(this);
        findViewById(R.id.llWeibo).setOnClickListener(this);
        setupViews();
    }

    private void setupViews() {
        networkManager = RequestManager.getInstance();
        actionBars.setBarColor(Color.TRANSPARENT);
        actionBars.setTitle("登录高考派").setTextColor(Color.WHITE);
        actionBars.setLineVisible(false);
        TextView left_button = actionBars.getLeft_button();
        left_button.setText("关闭");
        left_button.setTextColor(Color.WHITE);
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        // Prefills the form with the credentials saved by an earlier login, if there are any.
        Count count = AppPrefs.getCountInfo();
        if (count != null) {
            accountInput.setText(count.account);
            pswInput.setText(count.psw);
        }
        handler = new BaseActivity.BaseActivityHandler(this);
    }

    /**
     * Handles the handler's messages. A success message carries the PlatformDb in obj; any
     * exception from the cast or from building the request is shown as a login error. An error
     * message stops the loader.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == msgLoginSuccess) {
            try {
                if (msg.obj != null) {
                    PlatformDb platformDb = (PlatformDb) msg.obj;
                    loginWithPlatform(platformDb);
                } else {
                    CommonUtils.showShortToast(R.string.info_login_error);
                }
            } catch (Exception e) {
                CommonUtils.showShortToast(R.string.info_login_error);
            }
        } else if (msg.what == msgLoginError) {
            setLoading(false);
            CommonUtils.showShortToast(R.string.info_login_error1);
        }
    }

    /**
     * Sends the platform token, expiry, type, user name and avatar to the third-party login
     * endpoint. QQ avatars go through toLargeAvatarUrl. For WeChat, the unionid captured in
     * onComplete replaces the platform user id when it is present.
     */
    private void loginWithPlatform(PlatformDb db) {
        Map<String, String> params = new HashMap<>();
        params.put("opentoken", "" + db.getToken());
        params.put("opentotime", "" + db.getExpiresTime());
        params.put("opentype", "" + loginType);
        params.put("openuname", db.getUserName());
        if (loginType == qqType) {
            params.put("openpic", AppUtils.toLargeAvatarUrl(db.getUserIcon()));
        } else {
            params.put("openpic", db.getUserIcon());
        }
        if (loginType == wechatType && !TextUtils.isEmpty(unionId)) {
            params.put("openid", unionId);
        } else {
            params.put("openid", "" + db.getUserId());
        }

        String loginUrl = UrlConstants.thirdPartyLoginUrl;
        networkManager.post(loginUrl, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String json) {
                handleLoginResponse(json);
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                CommonUtils.showShortToast(R.string.connect_server_fail);
            }
        }).setTag(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClearInputAccount:
                accountInput.setText("");
                break;
            case R.id.ivClearInputPsw:
                pswInput.setText("");
                break;
            case R.id.tvLogin:
                CommonUtils.hideSoftInput(getCurrentFocus());
                // Cleared so that onResume does not cancel the loader for this password request.
                waitingForAuth = false;
                // Nothing is sent unless the phone number and password pass validation.
                if (CommonUtils.validatePhoneAndPassword(accountInput.getText().toString(), pswInput.getText().toString())) {
                    setLoading(true);
                    String loginUrl = UrlConstants.accountLoginMobilePath;
                    Map<String, String> params = new HashMap<>();
                    params.put("username", accountInput.getText().toString());
                    params.put("password", pswInput.getText().toString());
                    networkManager.post(loginUrl, params, new ResponseCallback2() {
                        @Override
                        public void onError(VolleyError error) {
                            CommonUtils.showShortToast(R.string.connect_server_fail);
                            setLoading(false);
                        }

                        @Override
                        public void onSuccess(String json) {
                            handleLoginResponse(json);
                        }
                    }).setTag(this);
                }
                break;
            case R.id.tvForget:
                startActivity(new Intent(this, UserForgetPswActivity.class));
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, UserRegisterActivity.class));
                break;
            case R.id.llQQ:
                waitingForAuth = true;
                loginType = qqType;
                ShareSDK.initSDK(GKApplication.getInstance());
                platform = ShareSDK.getPlatform(this, QQ.NAME);
                // Each platform branch first checks that the platform's client app is installed;
                // without it, only a toast appears and no loader starts.
                if (!platform.isClientValid()) {
                    CommonUtils.showShortToast("请先安装腾讯QQ");
                } else {
                    setLoading(true);
                    platform.setPlatformActionListener(this);
                    // showUser(null) starts authorization and reports back to this listener
                    // through onComplete, onError or onCancel.
                    platform.showUser(null);
                }
                break;
            case R.id.llWeixin:
                waitingForAuth = true;
                ShareSDK.initSDK(GKApplication.getInstance());
                loginType = wechatType;
                platform = ShareSDK.getPlatform(this, Wechat.NAME);
                if (!platform.isClientValid()) {
                    CommonUtils.showShortToast("请先安装微信");
                } else {
                    setLoading(true);
                    platform.setPlatformActionListener(this);
                    platform.showUser(null);
                }
                break;
            case R.id.llWeibo:
                waitingForAuth = true;
                loginType = 3;
                ShareSDK.initSDK(GKApplication.getInstance());
                platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                if (!platform.isClientValid()) {
                    CommonUtils.showShortToast("请先安装新浪微博");

                } else {
                    setLoading(true);
                    platform.setPlatformActionListener(this);
                    platform.showUser(null);
                }
                break;
            case R.id.left_button:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another app, such as the platform's authorization screen, re-arms the
        // onResume check.
        waitingForAuth = true;
    }

    /**
     * Applies a login response. A null parse or state "0" shows a toast and stops the loader.
     * Otherwise it stores the user from res, may show a task notice, and saves the typed
     * credentials when both fields are non-empty. It then sets up push and unread tracking and
     * moves to the next screen.
     */
    private void handleLoginResponse(String json) {
        LoginResponseModel loginResponseModel = networkManager.fromJson(json, LoginResponseModel.class);
        if (loginResponseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            setLoading(false);
        } else if ("0".equals(loginResponseModel.state)) {
            CommonUtils.showShortToast(loginResponseModel.errmsg);
            setLoading(false);
        } else {
            if (loginResponseModel.res != null) {
                AppPrefs.setUserInfo(loginResponseModel.res);
                if (!AppUtils.isEmpty(loginResponseModel.ext_1) && loginResponseModel.ext_1.get(0) != null && "1".equals(loginResponseModel.ext_1.get(0).show_task)) {
                    CommonUtils.showTaskFinishNotice(this, 2, 5, loginResponseModel.ext_1.get(0).task_process);
                }

                String username = accountInput.getText().toString();
                String psw = pswInput.getText().toString();
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(psw)) {
                    AppPrefs.saveCredentials(username, psw);
                }

                // Failures in this block are only logged, so the login still completes, and
                // finally always stops the loader before navigation.
                try {
                    AppUtils.registerCurrentPushClient();
                    if(!TextUtils.isEmpty(loginResponseModel.res.user_id)) {
                        UnreadCounter.onUserLogin(loginResponseModel.res);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }

                navigateAfterLogin(loginResponseModel);
            }
        }
    }

    private void navigateAfterLogin(LoginResponseModel loginResponseModel) {
        // is_complete "1" means the profile is complete. Any other value leads to
        // UserCompletePersonalInfoActivity with the user id, type and push flag.
        if ("1".equals(loginResponseModel.res.is_complete)) {
            UserMessageApi.getInstance().refreshUnreadCount();
            if(!fromPush) {
                startActivity(new Intent(this, MainActivity.class));
                // MainActivity starts first, and the posted "finishLogin" event comes back through
                // onEvent 600 ms later to finish this activity.
                AppUtils.postEventAfterDelay("finishLogin", 600);
            } else{
                finish();
            }
        } else {
            Intent intent = new Intent(ThirdLoginActivity.this, UserCompletePersonalInfoActivity.class);
            intent.putExtra("flag", "three");//表明是三方登录
            intent.putExtra("user_id", loginResponseModel.res.user_id);
            intent.putExtra("type", loginResponseModel.res.type);
            intent.putExtra("isPush", fromPush);
            startActivity(intent);
        }
    }

    /**
     * Called by the platform on success. The PlatformDb is passed on through the handler rather
     * than used here, so the server request starts from onMessage.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform == null) {
            CommonUtils.showShortToast(R.string.thirdlogin_error_string);
        } else if (platform.isValid()) {
            final PlatformDb pdb = platform.getDb();
            // Without a platform user id, the login stops here and nothing is sent.
            if (pdb.getUserId() == null) return;
            if (loginType == wechatType) {
                //从hashmap中获取unionid
                if (hashMap != null && hashMap.get("unionid") != null) {
                    unionId = hashMap.get("unionid").toString();
                }
            }
            // Prepares a Looper for a callback thread that has none before it uses the handler.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            handler.sendMessage(Message.obtain(handler, msgLoginSuccess, platform.getDb()));
        }
    }

    /**
     * Stops the loader, removes the stored platform authorization so the next attempt authorizes
     * afresh, and shows an error. When the WeChat client is missing, a second error message also
     * goes through the handler.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        setLoading(false);
        if (this.platform != null) {
            this.platform.removeAccount();
        }
        CommonUtils.showShortToast(R.string.thirdlogin_error_string);
        if (loginType == wechatType) {
            if (throwable instanceof WechatClientNotExistException) {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                handler.sendEmptyMessage(msgLoginError);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the loader on return while waitingForAuth is set, which covers a platform login
        // the user left without any callback.
        if (waitingForAuth) {
            if (isLoading()) {
                setLoading(false);
            }
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Same cleanup as onError: the stored authorization is removed and the loader stopped.
        if (this.platform != null) {
            this.platform.removeAccount();
        }
        setLoading(false);
        CommonUtils.showShortToast(R.string.thirdlogin_cancel_string);
    }

    @Keep
    public static class Count {
        String account;
        String psw;
    }

    /**
     * EventBus delivers every posted String here; only "finishLogin" is acted on.
     */
    public void onEvent(String event) {
        if ("finishLogin".equals(event)) {
            finish();
        }
    }

}
