/*
 * Signs a user in by posting account and password to accountLoginMobilePath, then saves the
 * returned user. The login button stays disabled until both fields hold text, and a tap runs
 * CommonUtils.validatePhoneAndPassword before any request. If the returned profile is complete,
 * the screen ends through the "finishLogin" event; otherwise the profile completion screen opens.
 * The static pendingCallback links startWithCallback to onEvent. It is stored when the screen is
 * opened, run once on "finishLogin", and dropped when the screen finishes.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.LoginResponseModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

// 登录
public class UserLoginActivity extends BaseLoadActivity implements View.OnClickListener {

    private EditText accountInput; // 用户名输入框
    private EditText passwordInput; // 密码输入框
    private TextView loginButton; // 登录按钮
    /**
     * Assigned in setupTitleBar, so it is set only once initView has run.
     */
    private RequestManager requestClient;

    private boolean fromPush; // 是否来自推送进入
    /**
     * Static, so it outlives the activity instance that stored it. Only one caller can wait at a
     * time, and a second startWithCallback replaces the first.
     */
    private static LoginCallback pendingCallback;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserLoginActivity.class));
    }

    /**
     * When the user is already signed in, the callback runs at once on the caller's thread and no
     * screen opens.
     */
    public static void startWithCallback(Context context, LoginCallback callback) {
        if (AppUtils.isUserLoggedIn()) {
            callback.loginSuccess();
        }
        else {
            pendingCallback = callback;
            context.startActivity(new Intent(context, UserLoginActivity.class));
        }
    }

    @Override
    protected void initData() {
        setImmersive(true);
        setOverLayActionBar(false);
        // Registering lets EventBus deliver posted "finishLogin" strings to onEvent.
        EventBus.getDefault().register(this);

        fromPush = getIntent().getBooleanExtra("isPush", false);
    }

    @Override
    public int setContentView() {
        return  R.layout.activity_userlogin;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        accountInput = (EditText)findViewById(R.id.etAccount);
        passwordInput = (EditText)findViewById(R.id.etPsw);
        loginButton = (TextView)findViewById(R.id.tvLogin);
        loginButton.setOnClickListener(this);
        findViewById(R.id.tvForget).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        setupTitleBar();
        // Disabled until both fields are non-empty. updateLoginButton checks again after every
        // edit.
        loginButton.setEnabled(false);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
    }

    private void updateLoginButton() {
        if (TextUtils.isEmpty(accountInput.getText().toString()) ||
                TextUtils.isEmpty(passwordInput.getText().toString()))
            loginButton.setEnabled(false);
        else
            loginButton.setEnabled(true);
    }

    private void setupTitleBar() {
        requestClient = RequestManager.getInstance();
        actionBars.setTitle("登录");
        actionBars.setLeftBackImage(this);
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvForget: // 忘记密码
                startActivity(new Intent(UserLoginActivity.this,
                        UserRegisterActivity.class).putExtra("findPassword",true));
                break;

            case R.id.tvRegister: // 用户注册
                startActivity(new Intent(UserLoginActivity.this, UserRegisterActivity.class));
                break;

            case R.id.tvLogin: // 用户登录
                CommonUtils.hideSoftInput(getCurrentFocus());
                // The button state only checks that both fields are non-empty. The request goes
                // out only when this fuller validation passes.
                if (CommonUtils.validatePhoneAndPassword(accountInput.getText().toString(),
                        passwordInput.getText().toString())) {
                    setLoading(true);
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("username", accountInput.getText().toString());
                    params.put("password", passwordInput.getText().toString());

                    requestClient.post(UrlConstants.accountLoginMobilePath, params, new
                            ResponseCallback<LoginResponseModel>() {

                                // Any network failure shows a generic connect-failure toast rather
                                // than server text.
                                @Override
                                public void onError(VolleyError error) {
                                    CommonUtils.showShortToast(R.string.connect_server_fail);
                                    setLoading(false);
                                }

                                @Override
                                public void onSuccess(LoginResponseModel response) {
                                    handleLoginResponse(response);
                                }
                            }).setTag(this);
                }
                break;

            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    /**
     * A null model means the body could not be parsed. State "0" is a server rejection, shown
     * through its errmsg.
     */
    private void handleLoginResponse(LoginResponseModel loginResponseModel) {
        if (loginResponseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            setLoading(false);
        }
        else if ("0".equals(loginResponseModel.state)) {
            CommonUtils.showShortToast(loginResponseModel.errmsg);
            setLoading(false);
        }
        else if (loginResponseModel.res != null) {
            /* 本地保存数据 */
            AppPrefs.setUserInfo(loginResponseModel.res);
            // The user info is saved first, then push registration and the unread counter are
            // updated, and the dialog closes before navigation.
            AppUtils.registerCurrentPushClient();
            UnreadCounter.onUserLogin(loginResponseModel.res);
            setLoading(false);
            navigateAfterLogin(loginResponseModel);
        }
    }

    private void navigateAfterLogin(LoginResponseModel loginResponseModel) {
        // is_complete "1" finishes now. Any other value opens UserCompletePersonalInfoActivity
        // with from_type 0 and leaves this screen open underneath.
        if ("1".equals(loginResponseModel.res.is_complete)) {
            /* 个人信息有填写 */
            EventBus.getDefault().post("finishLogin");
            // The direct call makes this screen finish and run the callback here. onEvent clears
            // pendingCallback after its first run, so the callback runs only once even if the
            // posted event also reaches it.
            onEvent("finishLogin");
        }
        else {
            Intent intent = new Intent(this, UserCompletePersonalInfoActivity.class);
            intent.putExtra("from_type", 0);
            startActivity(intent);
        }
    }

    /**
     * Only "finishLogin" is handled; any other string is ignored.
     */
    public void onEvent(String event) {
        if ("finishLogin".equals(event)) {
            if (pendingCallback != null) {
                pendingCallback.loginSuccess();
                pendingCallback = null;
            }

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left without a login drops its callback, so no later login runs it.
        if (isFinishing()) {
            pendingCallback = null;
        }
    }

    /**
     * Implemented by callers of startWithCallback. loginSuccess runs once: immediately when the
     * user is already signed in, or after this screen completes a login.
     */
    public interface LoginCallback {

        void loginSuccess();

    }
}
