/*
 * Lets a user set a new password by typing it twice, with eye icons that reveal each field, then
 * posts it to the reset endpoint. initData takes the target user id from the "user_id" extra, and
 * submitNewPassword falls back to the stored user's id when that extra is missing. A response with
 * errcode "0" and state "1" finishes the screen with RESULT_OK; any other outcome only shows a
 * toast.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import java.util.HashMap;

public class UserResetPswActivity extends BaseLoadActivity implements
		View.OnClickListener {

	private EditText passwordInput;

	private EditText rePasswordInput;

	private ImageView rePasswordToggle;

	private ImageView passwordToggle;

	/**
	 * Both flags track whether a field currently shows plain text; they start hidden, and each
	 * toggle flips its own flag and icon.
	 */
	private boolean passwordVisible = false;

	private boolean rePasswordVisible = false;

	private String userId;

	/**
	 * The stored signed-in user, read once in initData and used only when no user_id extra was
	 * passed.
	 */
	private UserInfoModelNew currentUser;

	@Override
	protected void initData() {
		currentUser = AppPrefs.getUserInfo();
		userId = getIntent().getStringExtra("user_id");
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		passwordInput = (EditText) findViewById(R.id.etPsw);
		rePasswordInput = (EditText) findViewById(R.id.etRePsw);
		rePasswordToggle = (ImageView) findViewById(R.id.ivVisibleRePsw);
		passwordToggle = (ImageView) findViewById(R.id.ivVisiblePsw);

		actionBars.setTitle("重置密码");
		TextView leftButton = actionBars.getLeft_button();
		leftButton.setText("返回");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		findViewById(R.id.tvCommit).setOnClickListener(this);
		rePasswordToggle.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_resetpsw;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCommit:
			submitNewPassword();
			break;
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.ivVisiblePsw:
			togglePasswordVisibility();
			break;
		case R.id.ivVisibleRePsw:
			toggleRePasswordVisibility();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches between PasswordTransformationMethod (masked) and HideReturnsTransformationMethod
	 * (plain text), then moves the cursor to the end so typing continues after the existing text.
	 */
	private void togglePasswordVisibility() {
		if (passwordVisible) {
			passwordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			passwordVisible = false;
			passwordToggle.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			passwordVisible = true;
			passwordToggle.setImageResource(R.drawable.icon_usercenr_edit_visible);
		}
		passwordInput.setSelection(passwordInput.getText().length());
	}

	/**
	 * Same switch for the confirmation field, with its own flag and icon.
	 */
	private void toggleRePasswordVisibility() {
		if (rePasswordVisible) {
			rePasswordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			rePasswordVisible = false;
			rePasswordToggle.setImageResource(R.drawable.icon_usercenr_edit_invisible);
		} else {
			rePasswordInput.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			rePasswordVisible = true;
			rePasswordToggle.setImageResource(R.drawable.icon_usercenr_edit_visible);
		}
		rePasswordInput.setSelection(rePasswordInput.getText().length());

	}

	/**
	 * Checks in order: the password is non-empty and at least 6 characters, the confirmation is
	 * non-empty and at least 6, and the two are equal. The first failure shows its toast and
	 * stops. Example: "abc12" fails the length check before the confirmation is looked at.
	 */
	private void submitNewPassword() {
		final String password = passwordInput.getText().toString();
		String rePassword = rePasswordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			CommonUtils.showShortToast("密码不能为空");
			return;
		}
		if (password.length() < 6) {
			CommonUtils.showShortToast("密码不能少于6位");
			return;
		}
		if (TextUtils.isEmpty(rePassword)) {
			CommonUtils.showShortToast("确认密码不能为空");
			return;
		}
		if (rePassword.length() < 6) {
			CommonUtils.showShortToast("确认密码不能少于6位");
			return;
		}
		if (!rePassword.equals(password)) {
			CommonUtils.showShortToast("两次密码不相同，请检查！");
			return;
		}

		// A blank or missing extra means the current user is resetting their own password.
		if (TextUtils.isEmpty(userId)) {
			userId = currentUser.user_id;
		}

		String url = String.format(UrlConstants.resetPasswordUrl);
		// The form sends uid, the token derived from that uid, and the new password as entered.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("gkptoken", AppUtils.getUserToken(userId));
		params.put("password", password);

		setLoading(true);
		RequestManager.getInstance().post(url, params, new ResponseCallback2() {

			@Override
			public void onSuccess(String response) {
				setLoading(false);
				InterfaceResponseBase tempModel = RequestManager.getInstance().fromJson(
						response, InterfaceResponseBase.class);
				if (tempModel == null) {
					CommonUtils.showShortToast(R.string.info_json_error);
				} else if (!"0".equals(tempModel.errcode)) {
					CommonUtils.showShortToast(tempModel.errmsg);
				} else {
					// errcode "0" only means the request was handled; state "1" confirms the
					// change, after which the caller gets RESULT_OK and the user is told to log in
					// again.
					if ("1".equals(tempModel.state)) {
						CommonUtils.showShortToast("修改密码成功，请重新登录！");
						setResult(RESULT_OK);
						finish();
					} else {
						CommonUtils.showShortToast("修改密码失败，请检查！");
					}
				}

			}

			@Override
			public void onError(VolleyError e) {
				// Hides the loading indicator after the base callback handles the error; the
				// entered passwords stay in place so the user can retry.
				super.onError(e);
				setLoading(false);
			}
		}).setTag(this);

	}
}
