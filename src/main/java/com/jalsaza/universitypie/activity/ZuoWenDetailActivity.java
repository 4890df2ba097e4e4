/*
 * Shows one essay. initView sends the essay id from the intent, with the user id and token, to the
 * detail endpoint. It then fills the title, a random header picture and the WebView HTML from the
 * reply. The share and collect buttons appear and get their click handlers only when a reply with
 * non-empty content arrives, so onClick can read zuowenDetail. The collect button's selected flag
 * holds the collected state, and toggleCollect flips it after a separate request.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseBrowserActivity;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenDetailModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;

import java.util.Random;

public class ZuoWenDetailActivity extends BaseBrowserActivity implements View.OnClickListener{

    private WebView webView;
    private String zuowenId;
    /**
     * Set only by a successful load with non-empty content; the share handler reads its title and
     * is attached only after that point.
     */
    private ZuoWenDetailModel.ZuoWenDetail zuowenDetail;
    private TextView titleView;
    private ImageView picView;
    private RelativeLayout headLayout;
    private String userId;
    /**
     * Ten header pictures; randomBackground picks one per load, and its index range matches this
     * length.
     */
    private int[] backgroundResIds = new int[]{
            R.drawable.bg_zuowen_01,
            R.drawable.bg_zuowen_02,
            R.drawable.bg_zuowen_03,
            R.drawable.bg_zuowen_04,
            R.drawable.bg_zuowen_05,
            R.drawable.bg_zuowen_06,
            R.drawable.bg_zuowen_07,
            R.drawable.bg_zuowen_08,
            R.drawable.bg_zuowen_09,
            R.drawable.bg_zuowen_10,
    };


    @Override
    protected void initData() {
        setImmersive(true);
        // The base header is hidden because this layout carries its own back, share and collect
        // buttons.
        setShowHeadView(false);
        userId = AppPrefs.getUserInfo().user_id;
        // initView builds the detail URL from this id, so initData must run before initView.
        zuowenId = getIntent().getStringExtra("zuowen_id");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_zuowen_detail;
    }

    @Override public void initView(Bundle savedInstanceState) {
        View statusBar = findViewById(R.id.v_statusbar);
        // Only on API 19 and above (above Jelly Bean MR2) is the spacer view sized to the status
        // bar height; the -1 width means match parent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(-1, AppUtils.getStatusBarHeight()));
        }
        if (AppUtils.getInstance().isEmui()) {
            statusBar.setBackgroundColor(Color.TRANSPARENT);
        }
        findViewById(R.id.left_button).setOnClickListener(this);
        final View rightButton = findViewById(R.id.right_button);
        final TextView collectButton = (TextView) findViewById(R.id.right_button2);
        titleView = (TextView) findViewById(R.id.tv_text_title);
        webView = (WebView) findViewById(R.id.mWebView);
        picView = (ImageView) findViewById(R.id.ivZuoWenPic);
        headLayout = (RelativeLayout) findViewById(R.id.rlHeadLayout);
        // The header height keeps a 350:720 ratio to the screen width using integer math, so a
        // 1080 px wide screen gives 1080 * 350 / 720 = 525 px.
        int headHeight = AppUtils.getScreenWidth() * 350 / 720;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, headHeight);
        headLayout.setLayoutParams(layoutParams);
        initWebView(webView);
        setLoading(true);
        String user_id = AppPrefs.getUserInfo().user_id;
        String targetUrl = String.format(UrlConstants.zuowenDetailUrl, user_id, AppUtils.getUserToken(user_id), zuowenId);
        RequestManager.getInstance().get(targetUrl, new ResponseCallback2() {
            @Override public void onSuccess(String response) {
                setLoading(false);
                ZuoWenDetailModel zuowenDetailModel = RequestManager.getInstance().fromJson(response, ZuoWenDetailModel.class);
                // A null model, a missing res or empty content leaves the page blank and the share
                // and collect buttons hidden, since nothing below runs.
                if (zuowenDetailModel != null && zuowenDetailModel.res!=null && !TextUtils.isEmpty(zuowenDetailModel.res.content)) {
                    zuowenDetail = zuowenDetailModel.res;
                    titleView.setText(zuowenDetail.title);
                    picView.setImageResource(randomBackground());
                    webView.loadData(zuowenDetail.content,"text/html; charset=UTF-8",null);
                    rightButton.setVisibility(View.VISIBLE);
                    collectButton.setVisibility(View.VISIBLE);
                    // The selected state doubles as the collected flag, which toggleCollect reads
                    // to choose between the collect and remove URLs.
                    if (zuowenDetail.is_collect==1){
                        collectButton.setSelected(true);
                        collectButton.setText("已收藏");
                    }else{
                        collectButton.setText("收藏");
                        collectButton.setSelected(false);
                    }
                    // Listeners are attached only here, so share and collect cannot be tapped
                    // before zuowenDetail is filled.
                    rightButton.setOnClickListener(ZuoWenDetailActivity.this);
                    collectButton.setOnClickListener(ZuoWenDetailActivity.this);
                }
            }

            @Override public void onError(VolleyError error) {
                setLoading(false);
            }
        }).setTag(this);
    }

    private int randomBackground() {
        Random random = new Random();
        // nextInt(10) yields 0 to 9, which already fits the ten entries; the reset to 0 only
        // matters if the array gets shorter than ten.
        int index = random.nextInt(10);
        if (index>=backgroundResIds.length){
            index = 0;
        }
        return backgroundResIds[index];
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.right_button:
                if (!TextUtils.isEmpty(zuowenId)){
                    // The share text is the essay title, or an empty string when the title is
                    // empty; the slogan and download URL are fixed.
                    ShareHelper.getInstance(this).setShareTitle(UrlConstants.appSlogan).setShareText(TextUtils.isEmpty(zuowenDetail.title) ? "" : zuowenDetail.title).setShareUrl(UrlConstants.shareDownloadUrl).setImageUrl("").show();
                }
                break;
            case R.id.right_button2:
                toggleCollect((TextView) v);
                break;
        }
    }

    private void toggleCollect(final TextView collectView) {
        // The current selected state picks the request: selected means remove from the collection,
        // unselected means add.
        String url = collectView.isSelected() ?
                String.format(UrlConstants.zuowenDelCollectUrl, userId, AppUtils.getUserToken(userId), zuowenId) :
                String.format(UrlConstants.zuowenCollectUrl, userId, AppUtils.getUserToken(userId), zuowenId);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override public void onSuccess(String response) {
                StringResponseModel baseModel = RequestManager.getInstance().fromJson(response, StringResponseModel.class);
                if (baseModel != null) {
                    // The server message is shown whatever the state, but the label and selected
                    // flag flip only when state is "1", so a refused request leaves the button as
                    // it was.
                    CommonUtils.showShortToast(baseModel.res);
                    if ("1".equals(baseModel.state)) {
                        if (collectView.isSelected()) {
                            collectView.setText("收藏");
                            collectView.setSelected(false);
                        } else {
                            collectView.setText("已收藏");
                            collectView.setSelected(true);
                        }
                    }
                }
            }

        }).setTag(this);
    }

}
