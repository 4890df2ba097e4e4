/*
 * Settings screen that shows and clears the app's caches, stores whether audio may play on mobile
 * data, links to the feedback and about pages, and logs the user out. Logout takes two steps. The
 * exit row shows a confirm dialog, and its confirm callback, onClick(LoadingDialog, int), calls
 * logout. logout asks the server to end the session and, only on success, tears down local state
 * and returns to the login screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AlbumFileCache;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AudioPlayer;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.hyphenate.chat.EMClient;

import de.greenrobot.event.EventBus;

public class UserSettingActivity extends BaseLoadActivity implements View.OnClickListener,
		LoadingDialog.ConfirmDialogListener {

	private ToggleButton playToggle;
	private TextView cacheSizeText;
	private LoadingDialog logoutDialog;

	@Override
	protected void initData() {
		setImmersive(true);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_setting;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("设置");
		actionBars.setLeftBack(this);

		cacheSizeText = (TextView) findViewById(R.id.tvCacheSize);
		TextView logoutText = (TextView) findViewById(R.id.tvExitLogin);

		// The size is shown as FileUtils2 formats it, and onClick later compares this same text to
		// decide whether clearing is worthwhile.
		cacheSizeText.setText(FileUtils2.getCacheSizeText());
		logoutText.setText("退出登录");

		playToggle = (ToggleButton) findViewById(R.id.mTogBtnPlayFm);

		bindListeners();
		initPlayToggle();
	}

	private void initPlayToggle() {

		String fmState = AppPrefs.getFmPlayIn3gState();
		// A stored value of "1" shows the toggle unchecked; any other value shows it checked.
		if (fmState.equals("1")) {
			playToggle.setChecked(false);
		} else {
			playToggle.setChecked(true);
		}
	}

	private void bindListeners() {
		findViewById(R.id.tvExitLogin).setOnClickListener(this);
		findViewById(R.id.rlClearCache).setOnClickListener(this);
		findViewById(R.id.rlFeedback).setOnClickListener(this);
		findViewById(R.id.rlAbout).setOnClickListener(this);

		playToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the toggle state straight through, so each change the user makes is
				// stored at once.
				if (isChecked) {
					AppPrefs.setFmPlayIn3gState(true);

				} else {
					AppPrefs.setFmPlayIn3gState(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.rlClearCache:
			// A displayed size of zero in megabytes or kilobytes skips clearing. After a clear the
			// text becomes "0.00M", so repeat taps do nothing until the screen is reopened.
			if (!"0.00M".equals(cacheSizeText.getText().toString())
					&& !"0.00K".equals(cacheSizeText.getText().toString())) {
				clearCache();
			}
			break;
		case R.id.rlFeedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.rlAbout:

			startActivity(new Intent(this, AboutActivity.class));
			break;

		case R.id.tvExitLogin:
			// One dialog is created lazily and reused across taps. Its type is reset on every tap
			// because confirming switches it to type 5.
			if (logoutDialog == null) {
				logoutDialog = new LoadingDialog(this);
			}
			logoutDialog.setDialogType(3);
			logoutDialog.setMessage("确定要退出登录吗？").setConfirmText("确定").setCancelText("取消")
					.setConfirmListener(this).show();
			break;

		default:
			break;
		}
	}

	private void clearCache() {
		 // Deletion runs in doInBackground, off the main thread, which Glide requires for
		 // clearDiskCache. The in-memory clear happens in onPostExecute because Glide requires the
		 // main thread for clearMemory.
		 new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				RequestManager.getCache().clear();
				FileUtils2.deleteRecursively(FileUtils2.getCachePath());
				FileUtils2.deleteRecursively(FileUtils2.getFmCacheDir());
				FileUtils2.deleteRecursively(FileUtils2.getTempPath());
				AlbumFileCache.getInstance().clear();
				Glide.get((Context) UserSettingActivity.this).clearDiskCache();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				CommonUtils.showShortToast(R.string.setting_cacheclear_success);
				Glide.get((Context) UserSettingActivity.this).clearMemory();

				// Set directly rather than recomputed; it is also the value the clear-cache check
				// treats as empty.
				cacheSizeText.setText("0.00M");
			}
		}.execute();
	}

	@Override
	public void onClick(LoadingDialog dialog, int whichButton) {
		// The same dialog stays open while the request runs and is dismissed on success or error.
		dialog.setDialogType(5);
		logout(dialog);
	}

	/**
	 * Logout
	 */
	private void logout(final LoadingDialog dialog) {
		final String url = UrlConstants.accountLogoutPath;
		RequestManager.getInstance().get(url, new ResponseCallback2() {

			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				InterfaceResponseBase tmpResponse = RequestManager.getInstance().fromJson(response,
						InterfaceResponseBase.class);

				if (tmpResponse == null) {
					CommonUtils.showShortToast(R.string.info_json_error);
				} else if (!"0".equals(tmpResponse.errcode)) {
					CommonUtils.showShortToast(tmpResponse.errmsg);
				} else {// logout success

					// Teardown order: end the chat session, replace the stored user with an empty
					// model, and cancel the notification whose id is the notification_item layout
					// id. Then stop audio and post "finishMain" so the main screen can close
					// before the login screen starts.
					EMClient.getInstance().logout(true);
					AppPrefs.setUserInfo(new UserInfoModelNew());
					/* Cancel notifications */
					android.app.NotificationManager notificationManager=
							(android.app.NotificationManager) GKApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(R.layout.notification_item);
					//Stop fm player
					AudioPlayer.getInstance().stop();
					EventBus.getDefault().post( "finishMain");

					// Login again
					startActivity(new Intent(UserSettingActivity.this, UserLoginActivity.class));
					finish();

				}
			}

			@Override
			public void onError(VolleyError error) {
				// A network failure only closes the dialog; no local state is cleared.
				dialog.dismiss();
			}
		});
	}
}
