/*
 * Entry screen offering login or registration, forwarding the isPush flag to whichever screen it
 * opens. It closes itself through EventBus string events: "finish" or "finishLogin" end it, and
 * pressing back posts "finish" instead of finishing directly, so every subscriber to that event
 * reacts as well.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseActivity2;
import com.jalsaza.universitypie.utils.ActivityStack;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener {
	private boolean isPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPush = getIntent().getBooleanExtra("isPush", false);
		ActivityStack.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		EventBus.getDefault().register(this);
		this.findViewById(R.id.tv_login).setOnClickListener(this);
		this.findViewById(R.id.tv_regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_login) {
			startActivity(new Intent(this, ThirdLoginActivity.class)
					.putExtra("isPush", isPush));
		} else {
			startActivity(new Intent(this, UserRegisterActivity.class)
					.putExtra("isPush", isPush));
		}
	}

	public void onEvent(String string) {
		if ("finish".equals(string) || "finishLogin".equals(string)) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back closes this screen only through the "finish" event it
		// receives itself.
		EventBus.getDefault().post("finish");
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
