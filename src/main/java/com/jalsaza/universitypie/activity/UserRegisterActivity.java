/*
 * One screen serves both registration and password reset, chosen by the "findPassword" extra. The
 * user first requests an SMS code for a valid phone number. On success the code the server returns
 * is saved under the mobile number plus "code", and a 60-second countdown locks the button. On
 * submit, phone, password and the entered code are checked against that saved value, then posted
 * to the register or reset path. A successful result stores the user, sets up push and unread
 * counts, and continues to profile completion or to the "finishLogin" event. The shared
 * codeSending flag stops overlapping code requests.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.AuthCodeResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserRegisterResponseModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity extends BaseLoadActivity implements View.OnClickListener {

    private boolean passwordVisible = false;
    private EditText authCodeEdit;
    private EditText usernameEdit;
    private TextView registerButton;
    private TextView codeButton;
    private EditText passwordEdit;
    /**
     * True while a code request is in flight or the countdown runs. onClick ignores the code
     * button while it is set.
     */
    private boolean codeSending = false;
    private ImageView togglePasswordView;
    /**
     * Chooses the title, the SMS type ("210" for reset, "205" for registration), the parameter
     * names and the endpoint.
     */
    private boolean isFindPassword;
    /**
     * Forwarded unchanged to UserCompletePersonalInfoActivity.
     */
    private boolean isPush;

    @Override
    protected void initData() {
        setImmersive(true);
        isPush = getIntent().getBooleanExtra("isPush", false);
        isFindPassword = getIntent().getBooleanExtra("findPassword", false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftBackImage(this);
        codeButton = (TextView) findViewById(R.id.tvCutTime);
        togglePasswordView = (ImageView) findViewById(R.id.ivVisiblePsw);
        passwordEdit = (EditText) findViewById(R.id.etPsw);
        usernameEdit = (EditText) findViewById(R.id.etUserName);
        authCodeEdit = (EditText) findViewById(R.id.etAuthcode);
        registerButton = (TextView) findViewById(R.id.tvRegister);
        if (isFindPassword) {
            actionBars.setTitle("重置密码");
            registerButton.setText("重置密码");
        } else {
            actionBars.setTitle("注册");
        }
        bindListeners();
    }

    /**
     * All three watchers call updateButtonState, so the submit button follows every field as it is
     * typed.
     */
    private void bindListeners() {
        registerButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        togglePasswordView.setOnClickListener(this);
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButtonState();
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButtonState();
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButtonState();
            }
        });
    }

    /**
     * Enabled only when all three fields are non-empty. The text is not trimmed here, so a field
     * holding only spaces still counts; submitRegister trims before validating.
     */
    private void updateButtonState() {
        if (!TextUtils.isEmpty(usernameEdit.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString()) && !TextUtils.isEmpty(authCodeEdit.getText().toString())) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegister:
                CommonUtils.hideSoftInput(getCurrentFocus());
                submitRegister();
                break;
            case R.id.tvCutTime:
                // The trimmed number must pass validatePhone, and no request or countdown may be
                // active.
                if (CommonUtils.validatePhone(usernameEdit.getText().toString().trim()) && !codeSending) {
                    requestAuthCode(usernameEdit.getText().toString().trim());
                }
                break;
            case R.id.ivVisiblePsw:
                togglePasswordVisibility();
                break;
            // Any other clicked view leaves the screen.
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Runs 60000 ms with a tick every 1000 ms. Padding is set again after the background swap
     * because a new background drawable can replace the view's padding.
     */
    private void startCountDown() {
        codeButton.setBackgroundResource(R.drawable.rounded_rectangle_gray_2);
        codeButton.setPadding(AppUtils.dpToPx(10.0F), AppUtils.dpToPx(7.0F), AppUtils.dpToPx(10.0F), AppUtils.dpToPx(7.0F));
        new CodeCountDownTimer(60000, 1000).start();
        codeSending = true;
    }

    /**
     * The type and the token from signParams both depend on the mode. codeSending is set before
     * the request so a second tap is ignored. Both callbacks reset it, and startCountDown sets it
     * again on success.
     */
    private void requestAuthCode(final String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if (isFindPassword) {
            params.put("type", "210");
            params.put("token", AppUtils.signParams(mobile, "210"));
        } else {
            params.put("type", "205");
            params.put("token", AppUtils.signParams(mobile, "205"));
        }
        codeSending = true;
        showDialog(" ");
        RequestManager.getInstance().post("sms-getauthcode", params, new ResponseCallback<AuthCodeResponseModel>() {
            @Override
            public void onSuccess(AuthCodeResponseModel model) {
                codeSending = false;
                dismissDialog();
                if (model == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if (!"0".equals(model.errcode)) {
                    CommonUtils.showShortToast(model.errmsg);
                } else if ("1".equals(model.state)) {
                    // Counts as sent only when errcode is "0", state is "1" and res is non-null
                    // and not "8". Every other outcome shows the failure toast without starting
                    // the countdown.
                    if (model.res != null && !"8".equals(model.res)) {
                        CommonUtils.showShortToast("请求发送验证码成功");
                        // Keep the returned code so the entered one can be checked on submit
                        AppPrefs.setString(mobile + "code", model.res);
                        startCountDown();
                    } else {
                        CommonUtils.showShortToast("请求发送验证码失败");
                    }
                } else {
                    CommonUtils.showShortToast("请求发送验证码失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                codeSending = false;
                CommonUtils.showShortToast("请求发送验证码失败");
                dismissDialog();
            }
        });
    }

    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisible = false;
            togglePasswordView.setImageResource(R.drawable.icon_usercenr_edit_invisible);
        } else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisible = true;
            togglePasswordView.setImageResource(R.drawable.icon_usercenr_edit_visible);
        }
        // Moves the cursor to the end, because changing the transformation method can move it.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    private void submitRegister() {
        // The entered code is compared with the value saved when the code was requested, read
        // under the username field text plus "code".
        if (CommonUtils.validatePhoneAndPassword(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim()) && CommonUtils.validateVerifyCode(authCodeEdit.getText().toString().trim(), AppPrefs.getString(usernameEdit.getText().toString() + "code"))) {
            android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
            // Reset sends mobile/pwd and registration sends username/password. Passwords are sent
            // untrimmed, and the boolean tells handleRegisterResult which success path to take.
            if (isFindPassword) {
                params.put("mobile", usernameEdit.getText().toString());
                params.put("pwd", passwordEdit.getText().toString());
                params.put("type", "210");
                params.put("smscode", authCodeEdit.getText().toString().trim());
                submitRequest(params, UrlConstants.accountFindPwdPath, false);
            } else {
                params.put("username", usernameEdit.getText().toString());
                params.put("password", passwordEdit.getText().toString());
                params.put("type", "205");
                params.put("smscode", authCodeEdit.getText().toString().trim());
                submitRequest(params, UrlConstants.accountRegPath, true);
            }
        }
    }

    /**
     * The loading state is turned on here and off in both callbacks. Errors show no message. The
     * request is tagged with this activity.
     */
    private void submitRequest(Map<String, String> params, String url, final boolean isRegister) {
        setLoading(true);
        RequestManager.getInstance().post(url, params, new ResponseCallback<UserRegisterResponseModel>() {
            @Override
            public void onSuccess(UserRegisterResponseModel model) {
                setLoading(false);
                handleRegisterResult(model, isRegister);
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
            }
        }).setTag(this);
    }

    /**
     * Success needs errcode "0", state other than "0", and a res with a user_id. If errcode is "0"
     * but res or its user_id is missing, nothing is shown and the screen stays open. On success
     * the saved code is cleared. Registration always continues to profile completion with flag
     * "create". A reset posts "finishLogin" after 300 ms when is_complete is "1", otherwise it
     * also goes to profile completion. Both paths then finish this activity.
     */
    private void handleRegisterResult(UserRegisterResponseModel model, boolean isRegister) {
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if ("0".equals(model.errcode) && !"0".equals(model.state)) {
            if (model.res != null && !TextUtils.isEmpty(model.res.user_id)) {
                AppPrefs.setUserInfo(model.res);
                AppUtils.registerCurrentPushClient();
                UnreadCounter.onUserLogin(model.res);
                AppPrefs.setString(usernameEdit.getText().toString() + "code", null);
                if (isRegister) {
                    CommonUtils.showShortToast("注册成功");
                    Intent intent = new Intent(this, UserCompletePersonalInfoActivity.class);
                    intent.putExtra("user_id", model.res.user_id);
                    intent.putExtra("type", model.res.type);
                    intent.putExtra("flag", "create");
                    intent.putExtra("isPush", isPush);
                    startActivity(intent);
                } else {
                    CommonUtils.showShortToast("重置密码成功");
                    if ("1".equals(model.res.is_complete)) {
                        AppUtils.postEventAfterDelay("finishLogin", 300);
                    } else {
                        Intent intent = new Intent(this, UserCompletePersonalInfoActivity.class);
                        intent.putExtra("user_id", model.res.user_id);
                        intent.putExtra("type", model.res.type);
                        intent.putExtra("flag", "create");
                        intent.putExtra("isPush", isPush);
                        startActivity(intent);
                    }
                }
                AppUtils.registerCurrentPushClient();
                finish();
            }
        } else {
            CommonUtils.showShortToast(model.errmsg);
        }
    }

    /**
     * Non-static so it can change codeSending and codeButton of the enclosing activity.
     */
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeSending = false;
            codeButton.setText("发送验证码");
            codeButton.setBackgroundResource(R.drawable.rounded_rectangle_green_dark);
            codeButton.setPadding(AppUtils.dpToPx(10.0F), AppUtils.dpToPx(7.0F), AppUtils.dpToPx(10.0F), AppUtils.dpToPx(7.0F));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set again on every tick so the lock holds for the whole countdown. With 59000 ms
            // left, the button shows 59 followed by the resend suffix. onFinish releases the lock
            // and restores the button.
            codeSending = true;
            long second = millisUntilFinished / 1000;
            codeButton.setText(second + "秒后重发");
        }
    }
}
