/*
 * Shows the app's about screen: a version label, an intro text and a link to the user agreement.
 * The intro is first filled from the local interface cache for the about path. When the network
 * request returns a non-empty text, that text replaces it and is cached again, so the cached copy
 * shows at once and a failed request leaves it in place. Taps on the version label are counted,
 * and every 25th tap shows the channel value read from the app meta-data.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.SimpleModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;

/**
 * 关于更多
 */
public class AboutActivity extends BaseLoadActivity implements View.OnClickListener {

    private TextView introText;
    /**
     * Taps on the version label since the channel toast was last shown; it goes back to zero at
     * 25.
     */
    private long clickCount = 0l;

    @Override
    protected void initData() {
        setImmersive(true);

    }

    @Override
    public void initView(Bundle savedInstanceState) {

        //具体的版本号文本
        TextView versionView = (TextView) findViewById(R.id.ll_app_versin);
        versionView.setOnClickListener(this);
        versionView.setText("版本号:" + AppUtils.getAppVersionName());

        actionBars.setTitle("关于高考派");
        actionBars.setLeftBackImage(this);

        //关于APP的文本引导语
        introText = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.tv_xieyi).setOnClickListener(this);

        // The cached text shows before the request finishes; an empty or missing cache leaves the
        // layout's own text.
        String about = AppDatabaseHelper.getInstance().getInterfaceCache(UrlConstants.appAboutPath);
        if (!TextUtils.isEmpty(about)) {
            introText.setText(about);
        }
        RequestManager.getInstance().get(UrlConstants.appAboutPath, null, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                SimpleModel introModel = RequestManager.getInstance().fromJson(response, SimpleModel.class);
                // Only a parsed model with a non-empty res replaces the text and overwrites the
                // cache, so an empty or malformed reply keeps what is already shown.
                if (introModel != null && !TextUtils.isEmpty(introModel.res)) {
                    introText.setText(introModel.res);
                    //缓存一份
                    AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.appAboutPath,
                            introModel.res);
                }
            }

            // Errors are ignored, and the cached or layout text stays on screen.
            @Override
            public void onError(VolleyError defaultErrorModel) {

            }
        });
    }


    @Override
    public int setContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View v) {
        if (R.id.ll_app_versin == v.getId()) {
            clickCount++;
            // Example: the 25th tap shows the toast and resets the count, so the 50th tap shows it
            // again.
            if (clickCount == 25) {
                CommonUtils.showShortToast("come from: " + AppUtils.getMetaDataValue("UMENG_CHANNEL"));
                clickCount = 0l;
            }
        } else if (R.id.tv_xieyi == v.getId()) {
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("BROWSER_URL_INFO", UrlConstants.userAgreementUrl));
        } else {
            // Any other clicked view closes the screen, including the back image registered
            // through setLeftBackImage(this).
            onBackPressed();
        }

    }

}
