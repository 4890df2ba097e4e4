/*
 * Shows either the user's bound phone number or a form for binding one. Tapping send-code
 * validates the phone, starts a 60-second countdown and requests a code. The value the server
 * returns is kept in authCode and in prefs under the phone plus "code". Typing six characters runs
 * checkAuthCode, which compares the MD5 of the input with that stored value and sets authCodeValid
 * and the check icon. Commit then posts uid, token, type "205", the phone and the MD5 of the code.
 * On success it saves the phone into the stored user info and closes.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.AuthCodeResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import java.util.HashMap;

/**
 * 绑定手机号码
 */
public class UserBindPhoneActivity extends BaseLoadActivity implements View.OnClickListener {

	private LinearLayout noBindLayout, hasBindLayout;
	private TextView mobileView, cutTimeView, skipView;
	private EditText accountInput, authCodeInput;
	private ImageView authCodeCorrectIcon;
	/**
	 * While timerRunning is true, tapping send-code is ignored. AuthCountDownTimer clears it in
	 * onFinish.
	 */
	private AuthCountDownTimer countDownTimer;
	/**
	 * Holds the value returned by the code request, which is compared against the MD5 of the typed
	 * code. If it is empty, it is reloaded from prefs.
	 */
	private String authCode;

	/**
	 * bindPhone returns at once while requesting is true.
	 */
	private boolean requesting = false, timerRunning = false;
	/**
	 * Only checkAuthCode writes this flag, and submitBind sends nothing unless it is true.
	 */
	private boolean authCodeValid;

	@Override
	protected void initData() {
		setShowHeadView(false);
		setImmersive(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		onRetry();
		initTitle();
		bindViews();
		bindListeners();
		showBindState();

	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_bindphone;
	}

	private void onRetry() {

	}

	private void initTitle() {
	}

	private void bindViews() {
		cutTimeView = (TextView) findViewById(R.id.tvCutTime);
		accountInput = (EditText) findViewById(R.id.etAccount);
		authCodeInput = (EditText) findViewById(R.id.etAuthConde);
		skipView = (TextView) findViewById(R.id.tvSkip);
		skipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mobileView = (TextView) findViewById(R.id.tvMobile);
		noBindLayout = (LinearLayout) findViewById(R.id.noBindContent);
		hasBindLayout = (LinearLayout) findViewById(R.id.hasBindContent);
		authCodeCorrectIcon = (ImageView) findViewById(R.id.ivAuthCodeCorrect);
	}

	private void bindListeners() {

		findViewById(R.id.tvBack).setOnClickListener(this);
		findViewById(R.id.tvCommit).setOnClickListener(this);
		cutTimeView.setOnClickListener(this);
		skipView.setOnClickListener(this);

		authCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Exactly six characters triggers a check. Any other length hides the icon but
				// leaves authCodeValid at its last value.
				if (s.length() == 6) {
					checkAuthCode(s.toString());
				} else
					authCodeCorrectIcon.setVisibility(View.INVISIBLE);
			}
		});

	}

	/**
	 * The user info is read from prefs on each call. An empty or null mobile shows the bind form;
	 * otherwise the bound number is shown.
	 */
	private void showBindState() {
		if (TextUtils.isEmpty(AppPrefs.getUserInfo().mobile)) {
			hasBindLayout.setVisibility(View.GONE);
			noBindLayout.setVisibility(View.VISIBLE);
		} else {
			mobileView.setText("手机号码：" + AppPrefs.getUserInfo().mobile);
			hasBindLayout.setVisibility(View.VISIBLE);
			noBindLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The posted mobile and code come from the input fields, while the mobile argument is what
	 * gets saved on success. gkptoken is empty when there is no uid, and the code is sent
	 * MD5-hashed.
	 */
	private void bindPhone(final boolean bind, final String mobile) {
		if (requesting)
			return;
		String uid = AppPrefs.getUserInfo().user_id;
		String gkptoken = TextUtils.isEmpty(uid) ? "" : AppUtils.getUserToken(uid);
		String url = String.format(UrlConstants.bindMobileUrl);
		HashMap<String, String> paramMap = new HashMap<>();
		paramMap.put("uid", uid);
		paramMap.put("gkptoken", gkptoken);
		paramMap.put("type", "205");
		paramMap.put("mobile", accountInput.getText().toString());
		paramMap.put("authcode", AppUtils.md5(authCodeInput.getText().toString()));

		RequestManager.getInstance().post(url, paramMap, new ResponseCallback2() {

			@Override
			public void onSuccess(String response) {

				InterfaceResponseBase responseModel = null;

				// A parse exception shows the JSON error toast, and a null result returns
				// silently. Success needs both errcode "0" and state "1".
				try {
					Gson gson = new GsonBuilder().create();
					responseModel = gson.fromJson(response, InterfaceResponseBase.class);
					if (responseModel == null)
						return;
				} catch (Exception e) {
					CommonUtils.showShortToast(R.string.info_json_error);
					return;
				}

				if (!"0".equals(responseModel.errcode))
					CommonUtils.showShortToast(responseModel.errmsg);
				else {
					if ("1".equals(responseModel.state)) {
						CommonUtils.showShortToast("绑定手机号成功！");
						// The updated user info is written back to prefs, so showBindState shows
						// the bound number next time.
						UserInfoModelNew userInfoModel = AppPrefs.getUserInfo();
						userInfoModel.mobile = mobile;
						AppPrefs.setUserInfo(userInfoModel);
						finish();
					} else {
						CommonUtils.showShortToast(responseModel.errmsg);
					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			super.onBackPressed();
			break;
		// The countdown starts before the request is sent, so the button stays locked for 60 s
		// even if sending fails.
		case R.id.tvCutTime:
			if (!timerRunning) {
				String mobile = accountInput.getText().toString().trim();
				if (CommonUtils.validatePhone(mobile)) {
					startCountdown();
					requestAuthCode();
				}
			}

			break;

		case R.id.tvCommit:
			submitBind();
			break;
		case R.id.tvSkip:
			finish();
			break;

		default:
			break;
		}

		Intent intent = null;
		if (intent != null)
			startActivity(intent);
	}

	/**
	 * Uses type "205", the same as the bind request. On errcode "0" and state "1", any res other
	 * than null or "8" is stored. It goes into the field and into prefs under the typed phone
	 * followed by "code", so checkAuthCode can recover it later.
	 */
	private void requestAuthCode() {

		AppUtils.requestSigned(accountInput.getText().toString(), "205", new ResponseCallback2() {

			@Override
			public void onSuccess(String response) {
				AuthCodeResponseModel responseModel = RequestManager.getInstance().fromJson(response,
						AuthCodeResponseModel.class);
				if (responseModel == null)
					CommonUtils.showShortToast(R.string.info_json_error);
				else {

					if (!"0".equals(responseModel.errcode))
						CommonUtils.showShortToast(responseModel.errmsg);
					else {
						if ("1".equals(responseModel.state)) {
							if (responseModel.res == null || "8".equals(responseModel.res))
								CommonUtils.showShortToast("请求发送验证码失败");
							else {
								CommonUtils.showShortToast("请求发送验证码成功");
								authCode = responseModel.res;
								AppPrefs.setString(accountInput.getText().toString() + "code", authCode);
							}

						} else {
							CommonUtils.showShortToast("请求发送验证码失败");
						}
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				CommonUtils.showShortToast("请求发送验证码失败");
			}

		});
	}

	/**
	 * If no code has been received in this session, the value saved for the phone now in the input
	 * is loaded. When nothing was saved, md5.equals(null) is false and the code is marked invalid.
	 */
	protected void checkAuthCode(String authCode) {
		if (TextUtils.isEmpty(this.authCode))
			this.authCode = AppPrefs.getString(accountInput.getText().toString() + "code");
		String md5 = AppUtils.md5(authCode);
		if (md5.equals(this.authCode)) {
			authCodeValid = true;

			authCodeCorrectIcon.setImageResource(R.drawable.icon_usercenr_vcode_correct);
		} else {
			authCodeValid = false;
			authCodeCorrectIcon.setImageResource(R.drawable.icon_usercenr_major_delete);
		}
		authCodeCorrectIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * An invalid phone or an unchecked code returns without feedback here. The stored code is
	 * cleared before binding, so it cannot be checked again for that phone.
	 */
	private void submitBind() {

		String mobile = accountInput.getText().toString();
		if (!CommonUtils.validatePhone(mobile)) {

			return;
		}
		if (authCodeValid) {
			AppPrefs.setString(mobile + "code", null);
			bindPhone(true, mobile);
		}

	}

	private void startCountdown() {
		cutTimeView.setTextColor(CommonUtils.getColor2(R.color.authcode_waitting_textcolor));
		// The timer runs for 60,000 ms and ticks every 1,000 ms.
		countDownTimer = new AuthCountDownTimer(60 * 1000, 1000);
		countDownTimer.start();
		timerRunning = true;
	}

	class AuthCountDownTimer extends CountDownTimer {

		public AuthCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// When the timer ends, sending is re-enabled and the label and colour are restored.
			timerRunning = false;
			cutTimeView.setText("发送验证码");
			cutTimeView.setTextColor(getResources().getColor(R.color.authcode_send_textcolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timerRunning = true;
			// Integer division truncates, so 59,400 ms left shows as 59.
			long sec = millisUntilFinished / 1000;
			cutTimeView.setText(sec + "秒后重发");
		}
	}

}
