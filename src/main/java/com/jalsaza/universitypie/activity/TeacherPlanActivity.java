/*
 * Shows the HTML plan passed in the "data" extra inside a WebView, under the title from the
 * "title" extra, and opens any link the page tries to follow in BrowserActivity instead.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;

public class TeacherPlanActivity extends BaseLoadActivity implements View.OnClickListener{

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.act_teacher_plan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        String title = intent.getStringExtra("title");
        actionBars.setTitle(title);
        actionBars.setLeftBack(this);
        WebView webView = (WebView) findViewById(R.id.wv_plan);
        // Html.fromHtml turns the extra into plain text and unescapes its entities, and that text
        // is then loaded as HTML, so escaped markup in the extra becomes live markup.
        String str = Html.fromHtml(data).toString();
        webView.loadData(str, "text/html; charset=UTF-8", null);
        setupWebView(webView);
    }

    private void setupWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startActivity(new Intent(TeacherPlanActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", url));
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The action-bar back control is the only view that registers this listener.
        onBackPressed();
    }
}
