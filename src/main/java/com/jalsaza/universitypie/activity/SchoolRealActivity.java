/*
 * Checks whether a school name is genuine. The typed name is trimmed, URL-encoded and sent to the
 * verification endpoint, and the code in res picks which of three result panels is shown under the
 * echoed name. The back button goes back; the only other registered click is the search button,
 * which validates the input, disables itself and starts the request. Both callbacks re-enable the
 * search button, so one search runs at a time.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.SchoolRealResponseModel;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import java.net.URLEncoder;

/**
 *
 * 查学校真假界面
 */
public class SchoolRealActivity extends BaseLoadActivity implements
		View.OnClickListener {

	private EditText nameInput;
	private TextView resultName;//学校名称
	private LinearLayout infoLayout, yesLayout;//信息 是的
	private View noLayout, sorryLayout;
	private TextView searchButton;

	@Override
	protected void initData() {
		setImmersive(true);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("真假大学查询");
		TextView left_button = actionBars.getLeft_button();// 返回
		left_button.setText("返回");
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.etUni_name);
		resultName = (TextView) findViewById(R.id.tvSearchUni_name);
		searchButton = (TextView) findViewById(R.id.tvSearch);
		yesLayout = (LinearLayout) findViewById(R.id.llYes);
		infoLayout = (LinearLayout) findViewById(R.id.llSearchInfo);
		noLayout = findViewById(R.id.llNo);
		sorryLayout = findViewById(R.id.llSorry);

		searchButton.setOnClickListener(this);
	}

	protected void verifySchool() {
		setLoading(true);
		String url = String.format(
				UrlConstants.schoolVerifyUrl,
				URLEncoder.encode(nameInput.getText().toString().trim()));
		RequestManager.getInstance()
				.get(url, new ResponseCallback2() {

					@Override
					public void onSuccess(String json) {
						// Re-enabled first so that every success path, including parse and server
						// errors, leaves the button usable.
						searchButton.setEnabled(true);
						setLoading(false);
						SchoolRealResponseModel model = RequestManager.getInstance()
								.fromJson(json, SchoolRealResponseModel.class);
						if (model == null) {
							CommonUtils.showShortToast(R.string.info_json_error);
						} else if (!"0".equals(model.errcode)) {
							CommonUtils.showShortToast(model.errmsg);
						} else if (model.res != null) {
							infoLayout.setVisibility(View.VISIBLE);
							// The echoed name is the raw input text, not the trimmed value sent to
							// the server.
							resultName.setText(nameInput.getText()
									.toString());
							// res codes: "1" shows the yes panel, "2" the no panel, "3" the sorry
							// panel; any other value changes no panel and keeps whatever the last
							// search showed.
							if ("1".equals(model.res)) {
								yesLayout.setVisibility(View.VISIBLE);
								noLayout.setVisibility(View.GONE);
								sorryLayout.setVisibility(View.GONE);
							} else if ("2".equals(model.res)) {
								yesLayout.setVisibility(View.GONE);
								noLayout.setVisibility(View.VISIBLE);
								sorryLayout.setVisibility(View.GONE);
							} else if ("3".equals(model.res)) {
								yesLayout.setVisibility(View.GONE);
								noLayout.setVisibility(View.GONE);
								sorryLayout.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onError(VolleyError error) {
						super.onError(error);
						setLoading(false);
						searchButton.setEnabled(true);
					}
				}).setTag(this);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_schoolreal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		default:
			if (TextUtils.isEmpty(nameInput.getText().toString())) {
				CommonUtils.showShortToast("学校名称不能为空！");
				return;
			}
			// Disabling before the request blocks a second search while one is pending.
			v.setEnabled(false);
			CommonUtils.hideSoftInput(getCurrentFocus());
			verifySchool();
			break;
		}
	}
}
