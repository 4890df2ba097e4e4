/*
 * Hosts an in-app WebView browser. The launching Intent supplies the URL, share parameters and
 * push flag; initData reads them, then initView builds the WebView, appends user parameters and
 * loads the page. BrowserWebViewClient decides what happens to each navigation, and the chrome
 * client drives the title, loading animation, JS alerts and file choosers. After a page loads, an
 * injected script reports the page's share values back through the "local_obj" bridge into
 * shareInfo, which the title-bar share button reads. EventBus events close the page or pass login
 * and payment results into it, and downloads must pass a storage-permission check and a Wi-Fi
 * check first.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.com.download.manager.util.DownloadUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseBrowserActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.MyInterface.ShareInfo;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.MyWebViewClient;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * BaseBrowserActivity supplies actionBars, setShowHeadView and setSwipeBackEnable. This class
 * handles its own title-bar clicks, WebView downloads, retry taps on the failure view and
 * pull-to-refresh.
 */
public class BrowserActivity extends BaseBrowserActivity implements
        View.OnClickListener, DownloadListener, FailreView.OnFailClickListener, OnRefreshListener {

    private WebView webView;
    private ImageView loadingView;
    private SwipeToLoadLayout swipeLayout;
    private FailreView failView;
    private FrameLayout rootLayout;

    /**
     * Created in initData, so it is non-null before any page can report share values.
     * ShareScriptInterface.showSource overwrites it after each page load, and onShareClicked reads
     * it.
     */
    private ShareInfo shareInfo;// 分享的相关信息
    private boolean showRightButton;

    public static final String URL_DOWNLOAD_JZB = "http://api.jzb.com/webapp/app/index?url=";
    public static final String BROWSER_URL_INFO = "BROWSER_URL_INFO";//打开第三方网页传输的URL名称
    public static final String BROWSER_SHAREIMAGPATH="SHAREIMAGPATH";//网页分享时默认的分享icon
    public static final String BROWSER_SHARE_OPT_TYPE="SHARE_OPT_TYPE";//网页分享时的类型 0：普通网页分享  1：分享招致拿红包
    private String shareImagePath = "";//分享的图片
    private String url = "";
    /**
     * Read from the BROWSER_SHARE_OPT_TYPE extra, defaulting to 0. A value of 1 makes a completed
     * platform share request the red-packet reward. A value of 2 logs the "share_news" analytics
     * event in onShareClicked.
     */
    private int shareOptType = 0;//分享类型
    /**
     * When true, swipe-back is disabled, and going back past the WebView history opens
     * MainActivity instead of returning to the previous screen.
     */
    private boolean fromPush;
    /**
     * Cleared at the end of every onResume, so only the resume right after creation skips the push
     * reinitialisation check.
     */
    private boolean firstResume = true;
    private UserInfoModelNew userInfo;
    /**
     * Set to true at the start of initWebView and read only by onResume's reinitialisation check.
     */
    private boolean userInfoLoaded;

    /**
     * Passes only the URL extra, so the opened page gets the defaults: share icon shown, not from
     * push, share type 0, and no share image or task.
     */
    public static void open(Context ctx, String url) {
        ctx.startActivity(new Intent(ctx, BrowserActivity.class)
                .putExtra(BROWSER_URL_INFO,url));
    }

    @Override
    public int setContentView() {
        return R.layout.activity_browser;
    }

    private TaskShareBean shareTask;
    public LoadingDialog sweetAlertDialog;
    @Override
    protected void initData() {
        setShowHeadView(true);
        shareInfo = new ShareInfo();
        // Null when the caller sent no "shareParams"; it is handed unchanged to setTaskShare in
        // onShareClicked.
        shareTask = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        // Defaults to true, so setupTitleBar wires the share icon unless the caller explicitly
        // passes false.
        showRightButton = getIntent().getBooleanExtra("showRight", true);
        fromPush = getIntent().getBooleanExtra("isPush", false);
        if (fromPush) {
            setSwipeBackEnable(false);
        }

        shareImagePath = getIntent().getStringExtra(BROWSER_SHAREIMAGPATH);
        shareOptType=getIntent().getIntExtra(BROWSER_SHARE_OPT_TYPE,0);
        url = getIntent().getStringExtra(BROWSER_URL_INFO);
    }
    /**
     * Creates the FailreView lazily on the first load error and adds it to the FrameLayout root,
     * where it overlays the WebView. Later errors only make the existing view visible again. The
     * retry listener is attached once, so taps reach onFailClick.
     */
    private void showErrorView(){
        if(failView==null){
            failView=new FailreView(this);
            rootLayout.addView(failView);
        }else if(failView.getVisibility() != View.VISIBLE){
            failView.setVisibility(View.VISIBLE);
        }
        if(failView.getOnFailClickListener()==null){
            failView.setOnFailClickListener(this);
        }
    }
    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering lets EventBus deliver posted events to the two onEvent methods below.
        EventBus.getDefault().register(this);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Set before anything else, so onResume will not run this setup a second time once it has
        // started.
        userInfoLoaded = true;
        userInfo = AppPrefs.getUserInfo();
        // With no URL the page shows a toast and leaves. webView is still null here, so
        // onBackPressed skips the history check and goes to the push or default branch.
        if (TextUtils.isEmpty(url)) {
            CommonUtils.showShortToast("网络地址不能为空");
            onBackPressed();
            return;
        }
        //统一添加login参数
        url = AppUtils.appendUserParams(url, userInfo);

        //如果是会员购买，添加sdk参数
        if (url.startsWith(UrlConstants.vipBuyUrl) && !url.contains("&sdk=")) {
            // For example, a member-purchase URL ending "…?id=3" becomes "…?id=3&sdk=1". The
            // contains check stops the parameter being added twice.
            url += "&sdk=1";
        }
        EventLogger.logEvent("", url + "");

        rootLayout=(FrameLayout) findViewById(R.id.fl_root);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Both pull gestures start disabled. The refresh listener is still attached, so onRefresh
        // reloads the page if refresh is turned on elsewhere.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnRefreshListener(this);
        webView = (WebView) findViewById(R.id.webview);
        loadingView = (ImageView) findViewById(R.id.iv_loading);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置字符编码
        webView.getSettings().setJavaScriptEnabled(true);// 设置是否支持JavaScript
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);// 支持缩放
        webView.getSettings().setAppCacheEnabled(false);// 不使用缓存
        webView.getSettings().setLoadWithOverviewMode(true);// 手机宽度适应
        webView.getSettings().setUseWideViewPort(true);// 手机宽度适应,显示完整页面
        webView.getSettings().setMinimumLogicalFontSize(1);
        webView.getSettings().setMinimumFontSize(1);
        // The name "local_obj" must match window.local_obj in the script that injectShareScript
        // builds, or the share values never arrive.
        webView.addJavascriptInterface(new ShareScriptInterface(),
                "local_obj");
        // Links the WebView cannot render as pages are passed to onDownloadStart.
        webView.setDownloadListener(this);

        // Kept in a field so onEvent can push login and payment JSON into the page later.
        webClient = new BrowserWebViewClient(webView);
        webView.setWebViewClient(webClient);
        setupTitleBar();
        // Runs last, so the WebView client and the title bar are ready before the first page
        // callbacks fire.
        loadInitialUrl();
    }

    private BrowserWebViewClient webClient;

    /**
     * EventBus finds this method by its name. "finish" and "finishBrowser" close the page.
     * "finishLogin" re-reads the stored user and passes it to the page through sendLoginJson. Any
     * other string is ignored.
     */
    public void onEvent(String event) {
        if ("finish".equals(event) || "finishBrowser".equals(event)) {
            this.finish();
        } else if ("finishLogin".equals(event)) {//登录
            userInfo = AppPrefs.getUserInfo();
            webClient.sendLoginJson(userInfo);
        }
    }

    /**
     * A null payload is ignored; otherwise the payment result is forwarded to the page as JSON.
     */
    public void onEvent(PayResultModel mPayModel) {
        if (mPayModel != null) {
            webClient.sendPayJson(mPayModel);
        }
    }

    /**
     * Extends MyWebViewClient, which handles "wvjbscheme" bridge URLs and provides the
     * sendLoginJson and sendPayJson calls used by onEvent.
     */
    class BrowserWebViewClient extends MyWebViewClient {
        public BrowserWebViewClient(WebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Starts as true, meaning the app has handled the URL and the WebView will not load it
            // itself. Only the branches that call super may change it.
            boolean b = true;
            EventLogger.logEvent("shouldOverrideUrlLoading", url);
            // After onDestroy sets webView to null, every navigation is consumed without action.
            if (webView != null) {
                // These URLs are bridge messages from the page's JavaScript, so the superclass
                // decides how to handle them.
                if (url.startsWith("wvjbscheme")) {
                    b = super.shouldOverrideUrlLoading(view, url);
                } else {
                    EventLogger.logEvent("shouldOverrideUrlLoading", url + "");
                    // The original navigation is consumed here (b stays true) and only reloaded
                    // from the login callback after a successful login; a failed or cancelled
                    // login leaves the current page unchanged.
                    if (url.contains("needlogin=1")) {//需要登录时先登录，成功后重新加载；只有本站地址带上用户信息的参数
                        UserLoginActivity.startWithCallback(BrowserActivity.this, new UserLoginActivity.LoginCallback() {
                            @Override
                            public void loginSuccess() {
                                // Re-read after login, so the appended parameters come from the
                                // newly logged-in user.
                                userInfo = AppPrefs.getUserInfo();
                                boolean ownSite = Uri.parse(UrlConstants.baseUrl).getHost().equals(Uri.parse(url).getHost());
                                webView.loadUrl(ownSite ? AppUtils.appendUserParams(url, userInfo) : url);
                            }
                        });
                    } else if (!url.startsWith("") && !url.contains("browseropen")) {
                        String type = AppUtils.getQueryParam(url, "type");
                        if (url.contains("gaokao://type=schoolinfo")) {
                            MobclickAgent.onEvent(getApplicationContext(), "college_detail");
                            String schoolParam = url.substring(url.indexOf("") + 3, url.length());
                            Intent intent = new Intent(BrowserActivity.this, SchoolDetailActivity.class);
                            intent.putExtra("", schoolParam);
                            startActivity(intent);
                            webView.loadUrl(url);
                            b = super.shouldOverrideUrlLoading(view, url);
                        } else if (url.contains("shualian_share") && !TextUtils.isEmpty(url.substring(url.lastIndexOf("/") + 1))) {//直接分享url
                            shareDefault(actionBars.getTitle(), url);
                        } else if ("share".equals(type)) {//分享
                            System.out.println("点击的分享位置:" + url);
                            String title = actionBars.getTitle();
                            shareToPlatform(title, "", url);//分享到平台
                        } else if (url.startsWith("http:") || url.startsWith("https:")) {//传入的站内网页地址，直接切换
                            webView.loadUrl(url);
                            b = super.shouldOverrideUrlLoading(view, url);
                        } else { //其他协议的链接交给系统打开，失败时仍在当前页面加载
                            try {
                                Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                startActivity(intent1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                webView.loadUrl(url);
                                b = super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                    } else {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            if (url.startsWith("")) {
                                CommonUtils.showShortToast("请下载或升级QQ");
                            }
                        }
                    }
                }
            }
            // true tells the WebView the app has dealt with the URL; false lets the WebView load
            // it itself.
            return b;

        }
        @Override
        public void onReceivedError(WebView webView, int errorCode,
                                    String description, String failingUrl) {
            // Any load error puts the failure overlay on top of the WebView. Its retry comes back
            // through onFailClick.
            super.onReceivedError(webView, errorCode, description, failingUrl);
            showErrorView();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the pull-to-refresh spinner, which onRefresh started by calling reload.
            if(swipeLayout.isRefreshing()){
                swipeLayout.setRefreshing(false);
            }
            // Takes the title from the finished page, in addition to the title onReceivedTitle
            // already set.
            actionBars.setTitle(view.getTitle());
            // html加载完成之后，注入JS
            injectShareScript();

        }
    }

    /**
     * Request codes that let onActivityResult tell the two file-chooser paths apart.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Pending WebView upload callbacks. Each must receive exactly one value, even on cancel,
     * because the WebView waits for it before it can offer another file choice.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private ValueCallback<Uri> fileCallback;

    /**
     * Older-WebView upload path: opens any app that can return an openable image and remembers the
     * single-Uri callback.
     */
    private void openImageChooser(ValueCallback<Uri> uploadMsg) {
        fileCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(i, FILECHOOSER_RESULTCODE);
    }

    //5.0文件选择
    private void openFileChooser2(ValueCallback<Uri[]> uploadMsg) {
        // Newer-WebView upload path: keeps the array callback and wraps the image picker in a
        // system chooser titled "Image Chooser".
        filePathCallbacks = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * A cancelled pick or missing data gives null on the older path and an empty array on the
     * newer path. Each callback is set to null after it is answered, so a late result is not
     * delivered twice. For example, choosing one photo delivers new Uri[]{thatUri}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (fileCallback != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // No pending callback means there is nothing to answer.
            if (filePathCallbacks == null) return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (result != null) {
                filePathCallbacks.onReceiveValue(new Uri[]{result});
            } else {
                filePathCallbacks.onReceiveValue(new Uri[]{});
            }
            filePathCallbacks = null;
        }
    }

    /**
     * 加载开始页面
     */
    private void loadInitialUrl() {
        // The loading animation runs until onProgressChanged reports 100.
        setLoading(true);
        // The chrome client is attached just before the first load, so title and progress
        // callbacks cover the initial page.
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);
    }

    /**
     * Initialised as a field when the activity is constructed, so it already exists when
     * loadInitialUrl attaches it.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            actionBars.setTitle(title);
        }

        // Shows a native, non-cancelable dialog but confirms the JsResult immediately, so the page
        // script continues without waiting for the dialog to close. Returning true stops the
        // WebView from showing its own alert.
        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, final JsResult result) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                    view.getContext());
            localBuilder.setTitle("").setMessage(message)
                    .setPositiveButton("", null);
            localBuilder.setCancelable(false);
            localBuilder.setIcon(R.drawable.ic_launcher);
            localBuilder.create().show();
            result.confirm();
            return true;
        }

        // These openFileChooser overloads are not SDK overrides; older Android WebViews find and
        // call them by signature. All three ignore acceptType and capture and open the image
        // picker.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openImageChooser(uploadMsg);

        }

        ;

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openImageChooser(uploadMsg);
        }

        ;

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openImageChooser(uploadMsg);
        }

        ;

        //android 5.0文件选择
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true promises the WebView that filePathCallback will be answered, which
            // onActivityResult does.
            openFileChooser2(filePathCallback);
            return true;
        }

        ;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the page is complete. Share values are injected here as well as in
            // onPageFinished, so a page can report them twice; the second report simply overwrites
            // the first.
            if (newProgress == 100) { // - 100页面加载完成，dismiss
                if(swipeLayout.isRefreshing()){
                    swipeLayout.setRefreshing(false);
                }
                setLoading(false);
                injectShareScript();
            }
        }
    };

    /**
     * 顶部titleBar设置
     */
    private void setupTitleBar() {
        // The back arrow's click listener is this activity, so taps arrive in onClick as
        // left_image.
        actionBars.setLeftBackImage(this);
        // The share icon gets an image and a click handler only when the showRight extra was true.
        if (showRightButton) {
            ImageView rightImage = actionBars.getRightImage();
            rightImage.setImageResource(R.drawable.share_dark);
            rightImage.setOnClickListener(this);
        }
    }

    @Override
    public void setLoading(boolean inLoading) {
        // The loading image's drawable must be an AnimationDrawable, or this cast throws. The
        // checks below make repeated calls with the same flag do nothing.
        final AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
        if (inLoading) {
            if (!anim.isRunning()) {
                anim.start();
            }
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (anim.isRunning()) {
                anim.stop();
            }
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 注入获取分享参数的js代码
     */

    private void injectShareScript() {
        try {
            if (webView != null) {
                // Reads the content attribute of the elements with ids sharetitle, sharedsc,
                // shareimg, shareurl and needshare. If any of these elements is missing, the
                // script throws inside the page, showSource is never called, and shareInfo keeps
                // its previous values.
                String jsBuffer = "javascript:window.local_obj.showSource("
                        + "document.getElementById('sharetitle').content,"
                        + "document.getElementById('sharedsc').content,"
                        + "document.getElementById('shareimg').content,"
                        + "document.getElementById('shareurl').content,"
                        + "document.getElementById('needshare').content);";
                // A javascript: URL runs in the current page instead of navigating away from it.
                webView.loadUrl(jsBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从webView中获取到分享的数据
     *
     */
    final class ShareScriptInterface {
        /**
         * On API 17 and above, only annotated methods can be called from the page through the
         * "local_obj" bridge.
         */
        @JavascriptInterface
        public void showSource(String sharetitle, String sharedsc,
                               String shareimg, String shareurl, String needshare) {
            // Called on the WebView's JavaScript thread, not the UI thread. Empty title, URL and
            // description fall back to app-wide defaults; icon and needshare get no fallback.
            shareInfo.shareTitle = sharetitle;
            shareInfo.shareDsc = sharedsc;
            shareInfo.shareUrl = shareurl;
            shareInfo.shareIcon = shareimg;
            shareInfo.needshare = needshare;
            if (TextUtils.isEmpty(shareInfo.shareTitle))
                shareInfo.shareTitle = UrlConstants.appSlogan;
            if (TextUtils.isEmpty(shareInfo.shareUrl))
                shareInfo.shareUrl = UrlConstants.shareDownloadUrl;
            if (TextUtils.isEmpty(shareInfo.shareDsc))
                shareInfo.shareDsc = UrlConstants.appShareTitle;
            updateShareButton();

        }
    }

    /**
     * 更新右侧分享按钮状态，按需显示隐藏
     */
    private void updateShareButton() {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.shareUrl)
                && !TextUtils.isEmpty(shareInfo.needshare) && "yes".equals(shareInfo.needshare)) {
            setRightImageVisible(false);
        } else {
            setRightImageVisible(true);
        }
    }

    /**
     * 是否隐藏右侧分享按钮
     *
     * @param isHide true时隐藏，false时显示
     */
    private void setRightImageVisible(boolean isHide) {
        // The visibility is read on the calling thread but only changed through runOnUiThread,
        // because showSource calls this method from the JavaScript thread.
        final View rightImage = actionBars.getRightImage();
        if (isHide && rightImage.getVisibility() != View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightImage.setVisibility(View.GONE);
                }
            });

        } else if (!isHide && rightImage.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightImage.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // WebView.onPause and onResume exist from API 11, which is why SDK_INT must be above 10.
        if (webView != null && Build.VERSION.SDK_INT > 10) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the page only when opened from a push, on a later resume, with no initWebView
        // run yet. Because initWebView sets userInfoLoaded to true, once the page has been built
        // this always falls through to resuming the WebView.
        if (fromPush && !firstResume && !userInfoLoaded) {
            initWebView();
        } else if (webView != null && Build.VERSION.SDK_INT > 10) {
            webView.onResume();
        }
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before being cleared. Setting webView to null
        // makes later callbacks take their null-check exits. Throwable is caught so
        // super.onDestroy still runs.
        try {
            if (swipeLayout != null) {
                swipeLayout.removeView(webView);
            }
            if (webView != null) {
                webView.removeAllViews();
                webView.clearCache(true);
                webView.clearHistory();
                webView.stopLoading();
                webView = null;
            }

            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The left arrow behaves like the system back key. Any other view id ends the screen
        // directly: a push-opened page goes to MainActivity unless the "isMain" preference is
        // true.
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.right_image:
                onShareClicked();
                break;
            default:
                if (fromPush) {
                    if (!AppPrefs.getBoolean("isMain")) {
                        startActivity(new Intent(BrowserActivity.this, MainActivity.class));
                        finish();
                    }else{
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
                break;
        }
    }
    /**
     * 默认的分享出去
     * @param shareTxt
     * @param url
     */
    private void shareDefault(String shareTxt, String url) {
        // Link sharing with image type 1 and the image path from the Intent; the visible page
        // title becomes the share text.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showShortToast(R.string.has_no_network);
        } else {
            ShareHelper.getInstance(this).setImageType(1)
                    .setShareText(shareTxt) // 文本
                    .setShareUrl(url)//url
                    .setImageUrl(shareImagePath)// 图片网络地址
                    .setShareTitle(UrlConstants.appSlogan)// 分享标题
                    .show();
        }
    }
    /**
     * 显示分享的平台
     *  @param shareTxt
     *  @param shareTitle
     */
    private void shareToPlatform(String shareTxt,String shareTitle,String url) {
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showShortToast(R.string.has_no_network);
        } else {
            // The callback is attached to the value returned by show(), so it is registered after
            // the share panel opens.
            ShareHelper.getInstance(this).setImageType(0)
                    .setShareText(shareTxt) // 文本
                    .setShareUrl(url)//url
                    .setImageUrl(shareImagePath)// 图片网络地址
                    .setShareTitle(UrlConstants.appSlogan)// 分享标题
                    .show()
                    .setCallback(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            // Only type 1 shares report completion to the server, using the
                            // current user's id and token.
                            if(shareOptType==1){//需要判断是否是招致拿红包进行的分享
                                //提交招致拿红包埋点
                                UserMessageApi.getInstance().requestRedPacketShare(userInfo.user_id,AppUtils.getUserToken(userInfo.user_id),
                                        new StringResulCallback() {
                                            @Override
                                            public void onStringResul(String json, boolean isFinish) {
                                                // Unparseable JSON shows a toast and stops. A null
                                                // parse result stops silently.
                                                StringResResponseModel redpacketResponse=null;
                                                try {
                                                    Gson gson=new GsonBuilder().create();
                                                    redpacketResponse=gson.fromJson(json,StringResResponseModel.class);
                                                    if(redpacketResponse==null)return;
                                                }catch (Exception e){
                                                    CommonUtils.showShortToast(R.string.info_json_error);
                                                    return;
                                                }
                                                // errcode "0" means the request worked. state "0"
                                                // then shows errmsg; any other state shows res.
                                                if("0".equals(redpacketResponse.errcode)) {//数据正常返回
                                                    String msg = "0".equals(redpacketResponse.state)?redpacketResponse.errmsg:redpacketResponse.res;
                                                    // Created on first use and reused, including by
                                                    // downloadFile, which switches it to a different
                                                    // dialog type.
                                                    if (sweetAlertDialog == null) {
                                                        sweetAlertDialog=new LoadingDialog(BrowserActivity.this);
                                                    }
                                                    sweetAlertDialog.setDialogType(2);
                                                    sweetAlertDialog.setTitleText(msg).show();
                                                }else{
                                                    CommonUtils.showShortToast(redpacketResponse.errmsg);//操作失败
                                                }
                                            }
                                        });
                            }else{//默认的分享 未做处理
                                CommonUtils.showShortToast("");
                            }
                        }
                        // Failed and cancelled shares are ignored.
                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                        }
                        @Override
                        public void onCancel(Platform platform, int i) {
                        }
                    });
        }
    }

    /**
     * 处理分享
     */
    private void onShareClicked() {
        // Sharing needs a network connection, a non-empty needshare and a non-empty shareUrl;
        // otherwise the tap does nothing. shareUrl gets a default in showSource, but needshare
        // does not, so a page that reported no needshare cannot be shared.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showShortToast(R.string.has_no_network);
        } else {
            if (TextUtils.isEmpty(shareInfo.needshare)) {
            } else if (TextUtils.isEmpty(shareInfo.shareUrl)) {
            } else {
                if (shareOptType == 2)
                    MobclickAgent.onEvent(this, "share_news");
                ShareHelper.getInstance(BrowserActivity.this)
                        .setImageType(0)
                        .setShareText(shareInfo.shareDsc) // 文本
                        .setShareUrl(shareInfo.shareUrl)// 分享链接
                        .setImageUrl(shareImagePath)// 分享图标
                        .setShareTitle(shareInfo.shareTitle)// 分享标题
                        .setTaskShare(ShareHelper.ShareType.Task, shareTask)// 积分任务分享
                        .show();
            }
        }
    }
    @Override
    public void onRefresh() {
        // The spinner this starts is stopped by onPageFinished or by progress reaching 100.
        webView.reload();
    }

    @Override
    public void onFailClick(View view, int type) {
        // Retrying without a network does nothing, and the failure view stays visible.
        if (AppUtils.isNetworkConnected())
        {
            failView.setVisibility(View.GONE);
            webView.reload();
        }
    }
    private String downloadUrl;
    private String mimeType;
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Empty URLs are ignored, and so are downloads where tryLaunchApp opened an installed app
        // instead.
        if (TextUtils.isEmpty(url) || tryLaunchApp(url)) return;

        // Stored in fields so downloadFile can run later from the permission callback without the
        // original arguments.
        downloadUrl = url;
        mimeType = mimetype;
        //保证有文件下载权限
        if (checkStoragePermission()) {
            downloadFile();
        } else {
            CommonUtils.showShortToast("");
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        // Off Wi-Fi, the download starts only after the user confirms the mobile-data warning. On
        // Wi-Fi it starts immediately.
        if (!AppUtils.isWifiConnected()) {
            if (sweetAlertDialog == null) {
                sweetAlertDialog=new LoadingDialog(this);
            }
            sweetAlertDialog.setDialogType(3);
            sweetAlertDialog.setTitleText("")
                    .setMessage("下载该内容可能消耗大量流量，建议您连接WIFI后进行下载。")
                    .setCancelText("").setConfirmText("")
                    .setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(LoadingDialog dialog, int which) {
                            DownloadUtil.startDownload(BrowserActivity.this, downloadUrl);
                            CommonUtils.showShortToast("");
                        }
                    }).show();
        } else {
            DownloadUtil.startDownload(BrowserActivity.this, downloadUrl);
            CommonUtils.showShortToast("");
        }
    }

    /**
     * 文件写入权限
     *
     * @return 是否已有写入权限
     */
    private boolean checkStoragePermission() {
        boolean isGranted = false;
        // Request code 99 must match the check in onRequestPermissionsResult. While the request is
        // pending this returns false, and the download resumes from that callback.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    99);
            isGranted = false;
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading the first element.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile();
            } else {
                CommonUtils.showShortToast("");
            }
        }
    }

    /**
     * 返回键判断
     */
    @Override
    public void onBackPressed() {
        // WebView history is used first. Only when it is empty does back leave the screen: to
        // MainActivity for push-opened pages, otherwise through the default behaviour.
        if (webView != null && webView.canGoBack()) {
            actionBars.showLeftButton2(BrowserActivity.this);
            webView.goBack();
        } else if (fromPush) {
            startActivity(new Intent(BrowserActivity.this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 处理app下载，能启动对应应用时直接打开
     *
     * @param url 下载链接
     * @return 是否已打开应用
     */
    protected boolean tryLaunchApp(String url) {
        if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(url)) {
            Uri hostUri = Uri.parse(this.url);
            Uri requestUri = Uri.parse(url);

            if (hostUri.isHierarchical()) {
                String host = hostUri.getHost();
                String path = hostUri.getPath();
                if ("".equals(host) && "/webapp/app/index".equals(path)) {
                    if (requestUri.isHierarchical()) {
                        String name = "";

                        PackageManager pm = getPackageManager();
                        // getLaunchIntentForPackage returns null when no such app is installed;
                        // the method then returns false and the normal download continues.
                        Intent intent = pm.getLaunchIntentForPackage(name);
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
