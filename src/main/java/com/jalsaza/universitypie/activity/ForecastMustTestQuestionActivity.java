/*
 * Fetches one "must test" question for the current user through a URL built from the user id and a
 * token derived from it, then shows it inside the content layout. A failed parse or a state other
 * than "1" shows a toast and leaves the screen. Success shows a toast, adds the question view,
 * reveals the content and sets a "1/1" title. Both a successful load and the tvISee button call
 * revealContent, which swaps the loading view for the content.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoSingleResponseModelNet;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ViewForecastQuestion2;

public class ForecastMustTestQuestionActivity extends BaseLoadActivity implements View.OnClickListener {

    private View loadingView;

    private RelativeLayout contentLayout;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        loadingView = findViewById(R.id.rl_loading);
        contentLayout = (RelativeLayout) findViewById(R.id.rlQuestionContent);
        findViewById(R.id.tvISee).setOnClickListener(this);
        actionBars.setTitle("必考神题");

        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        loadQuestion();
    }

    protected void loadQuestion() {
        UserInfoModelNew model = AppPrefs.getUserInfo();
        String user_id = model.user_id;
        String tokens = AppUtils.getUserToken(user_id);
        String catchUrl = String.format(UrlConstants.tikuCatchQuestionUrl, user_id, tokens);
        setLoading(true);
        RequestManager.getInstance().get(catchUrl, new ResponseCallback2() {
            @Override
            public void onSuccess(String json) {
                setLoading(false);
                showQuestion(json);
            }

            @Override
            public void onError(VolleyError error) {
                // Errors only clear the loading state; the screen stays on the loading view with
                // no message.
                setLoading(false);
            }
        }).setTag(this);
    }

    private void showQuestion(String json) {
        ForecastQuestionInfoSingleResponseModelNet info = RequestManager.getInstance().fromJson(json, ForecastQuestionInfoSingleResponseModelNet.class);
        if (info == null || !"1".equals(info.state)) {
            CommonUtils.showShortToast("抓题失败，请稍后再试……");
            onBackPressed();
        } else {
            CommonUtils.showShortToast("抢到啦，神题已放入收藏里");
            try {
                ViewForecastQuestion2 q = new ViewForecastQuestion2(this);
                q.setQType("qc");
                // Only the first entry of res is displayed. If building the view throws, the trace
                // is printed and the content stays hidden.
                q.setdata(info.res.get(0));
                contentLayout.addView(q);
                revealContent();
                updateProgressLabel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateProgressLabel() {
        SpannableString ss = new SpannableString("1/1");
        // Colours only index 0, the leading "1" of "1/1".
        ss.setSpan(new ForegroundColorSpan(CommonUtils.getColor2(R.color.question_readed)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBars.setTitle(ss);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast_must_test;
    }

    @Override
    public void onClick(View v) {
        // The left button and tvISee are the only views registered with this listener.
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tvISee:
                revealContent();
                break;
        }
    }

    private void revealContent() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }
}
