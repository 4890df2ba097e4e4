/*
 * Collects a feedback message and posts it to the feedback endpoint, together with a string that
 * describes the app and device. sendFeedback checks the input, shows a progress dialog and sends
 * the request. Its callbacks close the dialog and then show one message for the outcome. The
 * activity closes only when the server returns a non-empty res text.
 */
package com.jalsaza.universitypie.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.SimpleModel;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;

import java.util.Map;

public class FeedbackActivity extends BaseLoadActivity implements View.OnClickListener {
    private EditText contentEdit;
    private TextView sendView;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("反馈意见");
        actionBars.setLeftBackImage(this);
        contentEdit = (EditText) findViewById(R.id.etContent);
        sendView = (TextView) findViewById(R.id.tvSend);
        sendView.setOnClickListener(this);
    }

    /**
     * Whitespace-only input counts as empty after trim, so it shows the toast and sends no
     * request.
     */
    private void sendFeedback() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CommonUtils.showShortToast("内容不能为空！");
        } else {
            // Both callbacks call dismissDialog, so every completion path closes this dialog.
            showDialog(" ");
            Map<String, String> params = new ArrayMap<>();
            params.put("content", content);
            // If the package lookup inside buildDeviceInfo fails, ext_info is sent as an empty
            // string.
            params.put("ext_info", buildDeviceInfo());
            // The request is tagged with this activity, so it can be looked up by that tag later.
            RequestManager.getInstance().post(UrlConstants.appFeedbackPath, params, new ResponseCallback<SimpleModel>() {
                @Override
                public void onSuccess(SimpleModel simpleModel) {
                    dismissDialog();
                    if (simpleModel == null) {
                        CommonUtils.showShortToast(R.string.info_json_error);
                    } else if ("0".equals(simpleModel.state)) {
                        CommonUtils.showShortToast(simpleModel.errmsg);
                    } else if (!TextUtils.isEmpty(simpleModel.res)) {
                        CommonUtils.showShortToast(simpleModel.res);
                        onBackPressed();
                    } else {
                        // A state other than "0" with an empty res is passed to the base class
                        // error display.
                        showError(simpleModel);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    dismissDialog();
                    showDefaultError();
                }
            }).setTag(this);
        }
    }

    /**
     * Builds "versionName<name>Model: <model>, sdk:<sdk>, android:<release>". There is no
     * separator after the prefixes, and any exception leaves the whole result empty.
     */
    private String buildDeviceInfo() {
        String deviceModel = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = "versionName" + info.versionName;
            deviceModel = versionName + "Model: " + android.os.Build.MODEL + ", "
                    + "sdk:" + android.os.Build.VERSION.SDK + ", "
                    + "android:" + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {

        }
        return deviceModel;
    }

    @Override
    public int setContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        // The id left_image goes back. Every other clicked view, which here means the send view,
        // submits the feedback.
        switch (v.getId()){
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                sendFeedback();
                break;
        }
    }
}
