/*
 * Lets a user recover a password by phone number. A tap on the countdown view checks the number,
 * starts a 60-second timer and requests a code, and the returned value is kept in authCode and in
 * AppPrefs under the account plus "code". While the user types, an entry of exactly six characters
 * is hashed with AppUtils.md5 and compared with that value, which sets the tick or cross icon and
 * codeCorrect. Commit proceeds only when codeCorrect is set: it posts the phone and the hashed
 * code and, on state "1", opens UserResetPswActivity with the returned user_id and closes this
 * screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.AuthCodeResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserForgetPswResponseModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

/**
 * 找回密码
 */
public class UserForgetPswActivity extends BaseLoadActivity implements View.OnClickListener{

	private TextView cutTimeView;
	private EditText accountEdit,authCodeEdit;
	/**
	 * True while the timer runs; it blocks new code requests until onFinish.
	 */
	private boolean counting = false;
	/**
	 * Holds the value returned by the code request, which is compared with the md5 of the typed
	 * code. It stays empty until a request succeeds.
	 */
	private String authCode = "";
	private ImageView authCodeCorrectView;
	/**
	 * Set only by checkAuthCode and cleared whenever the input length is not 6; the commit tap
	 * needs it to be true.
	 */
	private boolean codeCorrect;
	@Override
	protected void initData() {
		
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("找回密码");
		TextView left_button = actionBars.getLeft_button();
		left_button.setText("返回");
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		cutTimeView = (TextView) findViewById(R.id.tvCutTime);
		accountEdit = (EditText) findViewById(R.id.etAccount);
		authCodeEdit = (EditText) findViewById(R.id.etAuthConde);
		authCodeCorrectView = (ImageView) findViewById(R.id.ivAuthCodeCorrect);
		bindListeners();
	}
	
	private void bindListeners(){
		findViewById(R.id.tvCommit).setOnClickListener(this);
		cutTimeView.setOnClickListener(this);
		authCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only exactly six characters trigger a check; any other length hides the icon and
				// resets codeCorrect.
				if(s.length() == 6){
					checkAuthCode(s.toString().trim());
				}else{
					authCodeCorrectView.setVisibility(View.INVISIBLE);
					codeCorrect = false;
				}
			}
		});
	}
	
	private void checkAuthCode(String inputAuthCode) {
		// If no request has succeeded yet, this falls back to the value stored for the account now
		// in the field, so changing the number changes which stored value is compared.
		if(TextUtils.isEmpty(authCode))authCode = AppPrefs.getString(accountEdit.getText().toString() + "code");
		if(AppUtils.md5(inputAuthCode).equals(authCode)){
			codeCorrect = true;
			authCodeCorrectView.setImageResource(R.drawable.icon_usercenr_vcode_correct);
		}else{
			codeCorrect = false;
			authCodeCorrectView.setImageResource(R.drawable.icon_usercenr_major_delete);
		}
		authCodeCorrectView.setVisibility(View.VISIBLE);
	}
	
	protected void submitAuthCode() {
		String account = accountEdit.getText().toString();
		String authCode = authCodeEdit.getText().toString();
		// The phone and the code are checked again against the stored value for the current
		// account, and no request is sent if either check fails.
		if(CommonUtils.validatePhone(account) && CommonUtils.validateVerifyCode(authCode,AppPrefs.getString(accountEdit.getText().toString() + "code"))){
			setLoading(true);
			android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<String, String>();
			params.put("type", "210");
			params.put("mobile", account);
			params.put("authcode", AppUtils.md5(authCode));
			RequestManager.getInstance().post(UrlConstants.findPasswordUrl,params,new ResponseCallback2() {
				@Override
				public void onSuccess(String response) {
					setLoading(false);
					UserForgetPswResponseModel model = RequestManager.getInstance().fromJson(response, UserForgetPswResponseModel.class);
					if(model == null){
						CommonUtils.showShortToast(R.string.info_json_error);
					}else{
						// errcode "0" with state "0" goes to the else branch and shows errmsg.
						// State "1" with a res continues, and any other state does nothing.
						if("0".equals(model.errcode) && !"0".equals(model.state)){
							if("1".equals(model.state) && model.res != null){
								// Request code 22 is the one onActivityResult checks; the reset
								// screen receives the returned user_id as the extra "user_id".
								startActivityForResult(new Intent(UserForgetPswActivity.this,UserResetPswActivity.class).putExtra("user_id", model.res.user_id), 22);
								finish();
							}
						}else{
							CommonUtils.showShortToast(model.errmsg);
						}
					}
				}
				@Override
				public void onError(VolleyError e) {
					super.onError(e);
					setLoading(false);
				}
			}).setTag(this);
		}
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_forgetpsw;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request 22 closes this screen as well.
		if(requestCode == 22 && resultCode == RESULT_OK)finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;

		case R.id.tvCutTime:
			if(!counting){
				// counting is checked first, so taps during the countdown send nothing. The timer
				// starts before the request, so a failed send still waits out the 60 seconds.
				boolean validatePhone = CommonUtils.validatePhone(accountEdit.getText().toString().trim());
				if(validatePhone){
					startCountDown();
					sendAuthCode();
				}
			}
			break;
		case R.id.tvCommit:
			if(codeCorrect){
				submitAuthCode();
			}else{
				CommonUtils.showShortToast("请输入正确的验证码");
			}
			break;
		default:
			break;
		}
	}
	private void sendAuthCode() {
		AppUtils.requestSigned(accountEdit.getText().toString(), "210", new ResponseCallback2() {
			@Override
			public void onSuccess(String response) {
				AuthCodeResponseModel model = RequestManager.getInstance().fromJson(response, AuthCodeResponseModel.class);
				if(model == null){
					CommonUtils.showShortToast(R.string.info_json_error);
				}else{
					if(!"0".equals(model.errcode)){
						CommonUtils.showShortToast(model.errmsg);
					}else if("1".equals(model.state)){
						// A null res or the value "8" counts as failure even with state "1". Any
						// other value is kept both in memory and in AppPrefs for later checks.
						if(model.res == null || "8".equals(model.res)){
							CommonUtils.showShortToast("请求发送验证码失败");
						}else{
							CommonUtils.showShortToast("请求发送验证码成功");
							authCode = model.res;
							AppPrefs.setString(accountEdit.getText().toString() + "code", authCode);
						}
					}else{
						CommonUtils.showShortToast("请求发送验证码失败");
					}
				}
			}
			@Override
			public void onError(VolleyError e) {
				CommonUtils.showShortToast("请求发送验证码失败");
			}
		});
	}

	/**
	 * 开始计时
	 */
	private void startCountDown() {
		cutTimeView.setTextColor(CommonUtils.getColor2(R.color.authcode_waitting_textcolor));
		// The timer runs 60 * 1000 ms with a 1000 ms tick, so the label counts down by seconds
		// until onFinish restores the send text.
		new AuthCodeTimer(60 * 1000,1000).start();
		counting = true;
	}
	
	class AuthCodeTimer extends CountDownTimer{

		public AuthCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			counting = false;
			cutTimeView.setText("发送验证码");
			cutTimeView.setTextColor(CommonUtils.getColor2(R.color.authcode_send_textcolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			counting = true;
			// Integer division truncates; for example, 59,400 ms left shows 59.
			long leftTime = millisUntilFinished / 1000;
			cutTimeView.setText(leftTime + "秒后重发");
		}
		
	}
}
