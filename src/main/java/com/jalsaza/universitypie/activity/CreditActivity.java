/*
 * Hosts a points-mall web page in a WebView and turns special links from it into native screens,
 * share sheets and payment hand-offs. initData reads the start URL and header colours from the
 * intent, setContentView2 builds the WebView, and initView styles the header and calls
 * setupWebView, which adds the JavaScript bridges, user agent and clients and then loads the URL.
 * shouldOverrideUrlLoading matches app-specific links first and passes the rest to handleUrl.
 * handleUrl adds user tokens, manages a static stack of these activities and opens child pages for
 * results. Share data gathered from the page title and an injected script is kept in shareInfo for
 * later sharing.
 */
package com.jalsaza.universitypie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.MyInterface.ShareInfo;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Stack;

public class CreditActivity extends BaseLoadActivity implements
		View.OnClickListener, FailreView.OnFailClickListener {


	/**
	 * Created in createWebView and used by every later step. setupWebView and the listeners all
	 * assume it already exists.
	 */
	protected WebView webView;

	protected String url;
	/**
	 * Set to true on the bottom stack entry by another instance in handleUrl, so that onResume
	 * reloads the original intent URL once.
	 */
	protected Boolean refreshOnResume = false;

	/**
	 * Reset to app defaults on each page title, then overwritten by ShareBridge when the page
	 * provides share elements. shareCurrent reads it.
	 */
	private ShareInfo shareInfo;
	/**
	 * Created on the first rewarded-share result and reused for later ones.
	 */
	private LoadingDialog dialog;
    /**
     * Filled only through setShareInfo from a four-part share link that handleUrl parses.
     */
    protected String shareTitle,shareDesc,shareTo,shareUrl;

	private int titleColor;
	private int navColor;
	private UserInfoModelNew userInfo;

	/**
	 * Static so the suffix is appended to the default agent only once, however many instances are
	 * opened.
	 */
	private static String userAgent;
	/**
	 * Shared by all instances. Each one pushes itself in setupWebView, and closeActivity removes
	 * it. The bottom entry is the first credit page opened.
	 */
	private static Stack<CreditActivity> activityStack;
	/**
	 * Static flag that onResume consumes: when it is set and the current URL contains homePath,
	 * the page is reloaded once and the flag is cleared.
	 */
	public static boolean reloadOnResume = false;
	public static String homePath = "/chome/index";

	/**
	 * Static and possibly null. Every use checks it first, so bridge calls and login links do
	 * nothing without a listener.
	 */
	public static CreditListener listener;
	/**
	 * Used both as the request code for child pages and as the result code a child returns, which
	 * onActivityResult matches as 100.
	 */
	private int requestCode=100;


	// 积分商城的支付链接按自定义订单交给支付页：链接去掉参数为 send_url，参数为 send_data
	private Intent customOrder(String url) {
		// Everything before the first '?' becomes send_url and the query string becomes send_data.
		// For example, "a/b?x=1&y=2" gives "a/b" and "x=1&y=2". Without a '?', the whole URL is
		// sent and send_data is null.
		return new Intent(this, PayChooseActivity.class).putExtra("type", 4)
				.putExtra("send_url", url.split("\\?")[0]).putExtra("send_data", Uri.parse(url).getQuery());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			startActivity(new Intent(this, UserMyTaskActivity.class));
			break;

		case R.id.left_button:
			// The left header button behaves like the hardware back key.
			handleBack();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailClick(View view,int statusCode) {
		// Without a network the failure view stays visible, so the user can tap again.
		if (AppUtils.isNetworkConnected()) {
			view.setVisibility(View.GONE);
			webView.reload();
		} 
	}
	
	@Override
	protected void initData() {
        shareInfo = new ShareInfo();
        userInfo = AppPrefs.getUserInfo();
		// Needed for onEvent to receive posted strings such as "finishCredit".
		EventBus.getDefault().register(this);// 注册
		url=getIntent().getStringExtra("url");
		// The start URL is required. handleUrl later compares links against it, and onResume
		// reloads it.
		if(url==null)throw new RuntimeException("url can't be blank");
		
		// Both colours are passed to getResources().getColor in initView, so callers must supply
		// colour resource ids. Child pages opened from handleUrl inherit the same values.
		navColor=getIntent().getIntExtra("navColor",-1);
		titleColor=getIntent().getIntExtra("titleColor",-1);

		setImmersive(true);
		setShowHeadView(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void handleBack(){
		// The result code 99 differs from 100, so a parent's onActivityResult ignores a plain
		// back.
		CreditActivity.this.setResult(99, new Intent());
		closeActivity(CreditActivity.this);
	}

	public void onEvent(String msmString) {
		if ("finishCredit".equals(msmString)) {
			// Pops size-1 entries, finishing every stacked instance except the bottom one, then
			// finishes this one. With three stacked pages, the top two are popped and finished.
			int size = activityStack.size();
			for(int i = 0;i < size - 1;i++){
				activityStack.pop().finish();
			}
			finish();
		}
	}

	@Override
	public int setContentView() {
		return 0;
	}
	@Override
	public View setContentView2() {
		// Builds the WebView here so that it exists before initView calls setupWebView.
		createWebView();
		return webView;
	}
    @Override
    public void initView(Bundle savedInstanceState) {
        TextView left_but = actionBars.getLeft_button();
        left_but.setText("返回");
        left_but.setVisibility(View.VISIBLE);
        left_but.setOnClickListener(this);
        TextView tv = actionBars.getRightButton();
        tv.setText("赚金砖");
        tv.setTextColor(CommonUtils.getColor2(R.color.text_f45151));
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(this);

        // navColor and titleColor come from the intent extras, and the default of -1 is not a
        // valid resource id.
        actionBars.setBackgroundColor(getResources().getColor(navColor));
        actionBars.getTitleView().setTextColor(getResources().getColor(titleColor));
        setupWebView();
    }

	protected void createWebView() {
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings webSettings = webView.getSettings();
		// JavaScript is required for both bridges (local_obj and duiba_app) and for the script
		// that injectShareData runs.
		webSettings.setJavaScriptEnabled(true);
		// 设置自适应屏幕，两者合用
		// 将图片调整到适合webview的大小
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setAllowFileAccess(true);
		// 缩放
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setSupportZoom(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT > 8) {
			webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
		// 支持多窗口
		webSettings.setSupportMultipleWindows(true);
		// 组件交互
		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setDrawingCacheEnabled(true);
		// Registers the bridge that receives share meta values when injectShareData runs after
		// each page load.
		webView.addJavascriptInterface(new ShareBridge(), "local_obj");
		// 缓存
		
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
	}

	@SuppressLint("JavascriptInterface")
	private void setupWebView() {
		// Created lazily because the stack is static and shared by all instances.
		if (activityStack == null) {
			activityStack = new Stack<CreditActivity>(); 
		}

		// Pushed on every setup, so the stack depth matches the number of open credit pages that
		// have passed through initView.
		activityStack.push(this); 
		webView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void login() {
				// JavascriptInterface methods run on a background thread, so each callback is
				// posted to the WebView to reach the listener on the UI thread.
				if(listener!=null)webView.post(new Runnable() {
					@Override
					public void run() {
						listener.onLogin(webView,webView.getUrl());
					}
				});
			}

			@SuppressWarnings("unused")
			@JavascriptInterface
			public void copyCode(final String code) {
				if(listener!=null)webView.post(new Runnable() {
					@Override
					public void run() {
						listener.onCopyCode(webView,code);
					}
				});
			}

			@SuppressWarnings("unused")
			@JavascriptInterface
			public void localRefresh(final String param){
				if(listener!=null)webView.post(new Runnable() {
					@Override
					public void run() {
						listener.onLocalRefresh(webView,param);
					}
				});
			}
			
		}, "duiba_app");
		
		
		if(userAgent==null){
			// The default agent plus a fixed suffix lets the page detect it is inside the app.
			userAgent= webView.getSettings().getUserAgentString()
					+ " Duiba/1.0.8";
		}
		
		webView.getSettings().setUserAgentString(userAgent);
		
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 percent the loading state is cleared, except while the auto-login page is
				// showing, so that page keeps the loading state on.
				if(newProgress==100&&view.getUrl()!=null&&!view.getUrl().startsWith(
                        "http://www.duiba.com.cn/autoLogin/autologin")){
                    setLoading(false);
                }
			}

			@Override
			public void onReceivedTitle(WebView view, final String title) {
				updateTitle(view,title);


				 // Each new title resets the share data to the app slogan and download link, using
				 // the page title as the description. The injected script can overwrite these
				 // after the page finishes.
				 shareInfo.shareTitle = UrlConstants.appSlogan;
				 shareInfo.shareIcon = "";
				 shareInfo.shareUrl = UrlConstants.shareDownloadUrl;
				 shareInfo.shareDsc = title;
				 shareInfo.needshare = "yes";
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				setLoading(false);

			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Defaults to true, which tells the WebView not to load the link itself. Only the
				// final handleUrl call can change it.
				boolean result=true;
				// QQ chat links, the browser-open address and gold-order links that carry "type="
				// are handed to an external app.
				if (url.startsWith("mqqwpa") || url.startsWith("http://api.campus.example/browser-open")||(url.startsWith("http://m.campus.example/app/buygoldorder")&&url.contains("type="))) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));
					} catch (Throwable e) {
						e.printStackTrace();
						// Only QQ links (the ones starting with "m") get the install-or-upgrade
						// toast. A failed web link is just logged.
						if (url.startsWith("m"))
							CommonUtils.showShortToast("请下载或升级QQ");
					}
				} else if(url.startsWith("http://m.campus.example/app/buygoldorder")){
					// Gold-order links without "type=" go to the payment screen as a custom order.
					startActivity(customOrder(url));
				}else if (url.startsWith(UrlConstants.vipBuyUrl)) {
					// Adds "&sdk=1" once and reloads the link inside this WebView. The link is
					// assumed to already have a query string.
					if (!url.contains("&sdk=")) {
						url += "&sdk=1";
					}
					view.loadUrl(url);
				} else if(url.startsWith("http://api.campus.example/Pay-Order-viplist?")){
					// The VIP order list takes the same custom-order path, flagged with isVip.
					startActivity(customOrder(url).putExtra("isVip",true));
				} else {
					String type = AppUtils.getQueryParam(url, "type");
					//类型判断
					if(url.contains("gaokao://type=schoolinfo")){			//学校详情
						MobclickAgent.onEvent(getApplicationContext(), "college_detail");
						// 学校点击进入详情页
						String uniId = url.substring(url.
								indexOf("id=")+3, url.length());

						Intent intent = new Intent(CreditActivity.this,
								SchoolDetailActivity.class);
						intent.putExtra("UNI_ID_FLAG", uniId);
						startActivity(intent);
					}else {
						if (url.contains("gaokao://native_control/type=")) {
							// The switch runs on the "type" query value. Unlisted values do
							// nothing, and the link is still consumed.
							switch (type) {

								case "1":		//手机绑定
									startActivity(new Intent(CreditActivity.this,
											UserBindPhoneActivity.class));
									break;
								case "2":		//刷脸认证
									startActivity(new Intent(CreditActivity.this,
											UserBrushFaceActivity.class));
									break;
								case "3":		//完善资料
									MobclickAgent.onEvent(getApplicationContext(), "edit_info");
									// 完善资料
									Intent infoIntent = new Intent(CreditActivity
											.this, UserCompletePersonalInfoActivity.class);
									infoIntent.putExtra("from_type", 1);
									infoIntent.putExtra("user_id", userInfo.user_id);
									infoIntent.putExtra("type", userInfo.type);
									startActivity(infoIntent);
									break;
								case "4":
									onChangeHomaTabEvent event4 = new onChangeHomaTabEvent();
									event4.isFromOther = true;
									event4.tabIndex = 2;
									event4.subType = 1;
									EventBus.getDefault().post(event4);
									// Cases 4 and 7 ask the home screen to switch tabs through
									// EventBus and then close this page.
									closeActivity(CreditActivity.this);
									break;
								case "5":
									MobclickAgent.onEvent(getApplicationContext(), "homepage");
									// 个人中心
									startActivity(new Intent(CreditActivity.this,
											CommunityUserCenterActivity.class).putExtra(
											"user_id", AppUtils.getQueryParam(url,"user_id")));
									break;
								case "6":		//老师主页
									startActivity(new Intent(CreditActivity.this,
											TeacherCenterActivity2.class).putExtra(
											"user_id", AppUtils.getQueryParam(url,"user_id")));
									break;
								case "7":
									onChangeHomaTabEvent event = new onChangeHomaTabEvent();
									event.tabIndex = 3;
									event.isFromOther = true;
									EventBus.getDefault().post(event);
									closeActivity(CreditActivity.this);
									break;
								case "8":		//去回答
									openQuestion(AppUtils.getQueryParam(url, "post_id"));
									break;
								case "9":
									showScoreDialog();
									break;
								case "10":
									showScoreDialog();
									break;
								case "11":		//分享
									shareCurrent();
									break;
								case "12":		//补血成功
									// Announces the purchase with a plain string event and returns
									// RESULT_OK before closing.
									EventBus.getDefault().post("buySuccess");
									CreditActivity.this.setResult(RESULT_OK);
									closeActivity(CreditActivity.this);
									break;
								case "13":
									String post_id = AppUtils.getQueryParam(url, "post_id");
									startActivity(new Intent(CreditActivity.this,
											CommunityPostDetailActivity.class).putExtra(
											"post_id", post_id));
									break;
								case "14":
									startActivity(new Intent(CreditActivity.this,
											UserLoginActivity.class));
									break;
								case "15":
									String votePostId = AppUtils.getQueryParam(url, "post_id");
									startActivity(new Intent(CreditActivity.this,
											CommunityVoteDetailActivity.class).putExtra(
											"post_id", votePostId).putExtra("intentReplyId", "zero"));
									break;
								case "16":
									// Loads the gold purchase page in place, with user parameters
									// appended.
									webView.loadUrl(AppUtils.appendUserParams
											("http://m.campus.example/app-buygold", userInfo));
									break;
							}
							return result;
						}
						// Share-link URLs are handled only when something follows the last '/'.
						if(url.contains("shualian_share")
								&&!TextUtils.isEmpty(url.substring(url.lastIndexOf("/")+1))){
							shareLink(actionBars.getTitle(), url);
							return result;
						}
						// Links with type=share open the rewarded share, using the current header
						// title as the text.
						if ("share".equals(type)) {					//通用分享接口
							System.out.println("点击的分享位置:" + url);
							String title = actionBars.getTitle();
							shareWithReward(title, "", url);
							return result;
						}
						// Non-web schemes go to any app that can view them. If none can, the
						// exception is logged and the link falls through to handleUrl.
						if (!url.startsWith("http:")
								&& !url.startsWith("https:")) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(intent);
								return result;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					result = handleUrl(view, url);

				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The same auto-login exception as in onProgressChanged applies here. The share
				// script is injected after every finish, including that page.
				if(!url.startsWith("http://www.duiba.com.cn/autoLogin/autologin")){
                    setLoading(false);
				}
				injectShareData();
			}

			// 网络出错时调用
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {				
				setLoading(false);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setLoading(true);
			}
		});

		webView.loadUrl(url);
	}

	private void injectShareData() {
		try {
			// Reads the content of five elements by id and passes them to ShareBridge.showSource.
			// If any element is missing, the script fails and shareInfo keeps the defaults from
			// onReceivedTitle.
			String js="javascript:" +
					"window.local_obj.showSource("
					+ "document.getElementById('sharetitle').content,"
					+ "document.getElementById('sharedsc').content,"
					+ "document.getElementById('shareimg').content,"
					+ "document.getElementById('shareurl').content,"
					+ "document.getElementById('needshare').content);";
			webView.loadUrl(js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered as "local_obj". Its method is called from the injected script on a WebView
	 * background thread.
	 */
	final class ShareBridge {

		@JavascriptInterface
		public void showSource(String sharetitle, String sharedsc,
							   String shareimg, String shareurl, String needshare) {
			// All five values are replaced together, including empty or null ones, so shareCurrent
			// sees exactly what the page declared.
			shareInfo.shareTitle = sharetitle;
			shareInfo.shareDsc = sharedsc;
			shareInfo.shareUrl = shareurl;
			shareInfo.shareIcon = shareimg;
			shareInfo.needshare = needshare;
		}

	}

	private void openQuestion(String post_id){
        Intent intent = new Intent(CreditActivity.this, HandleQuestionActivity.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("post_title","");
        intent.putExtra("intentReplyId", "zero");
        intent.putExtra("intentReplyReplyId", "zero");
        startActivity(intent);
    }
	private void showScoreDialog(){
	// Types 9 and 10 both open the same score dialog.
	new LoadingDialog(this).showScore();
	}

	protected void updateTitle(WebView view,String title) {
        actionBars.setTitle(title);
	}

    private void shareLink(String title, String url) {
        if(AppUtils.isNetworkConnected()){
            // Shares the fixed download link with the given title as text, using image type 1 and
            // no image.
            ShareHelper.getInstance(this).setImageType(1)
                    .setShareText(title)
                    .setShareUrl(UrlConstants.shareDownloadUrl)
                    .setImageUrl("")
                    .setShareTitle(UrlConstants.appSlogan)
                    .show();
        } else CommonUtils.showShortToast(R.string.has_no_network);
    }

    protected boolean handleUrl(WebView view,String url) {
		// Returns true when the link has been handled here or reloaded explicitly. A false result
		// lets the WebView load it normally, which only happens for non-web links that none of the
		// branches match.
		boolean result=false;
		if (url.startsWith("mqqwpa")) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Throwable e) {
				CommonUtils.showShortToast("请下载或升级QQ");
			}
			result=true;
		} else if (url.startsWith(UrlConstants.baseUrl)) {
			// On the app's own pages, an empty uid and token pair is filled in. If there is no
			// token at all, both are appended with '&' or '?'. For example, "base/p?a=1" becomes
			// "base/p?a=1&uid=<id>&gkptoken=<token>".
			if(url.contains("uid=&gkptoken=")){
				url=url.replace("uid=&gkptoken=", "uid="+userInfo.user_id+"&gkptoken="+
                        AppUtils.getUserToken(userInfo.user_id));
			}else if (!url.contains("&gkptoken")) {
				 if (url.contains("?")) {
                     url += "&uid=" + userInfo.user_id + "&gkptoken=" +
								AppUtils.getUserToken(userInfo.user_id);

				}else {
                     url += "?uid=" + userInfo.user_id + "&gkptoken=" +
							AppUtils.getUserToken(userInfo.user_id);
				}
			}
			view.loadUrl(url);
			result = true;
		} else {
			Uri uri = Uri.parse(url);
			// Links equal to the start URL are reloaded in place.
			if (this.url.equals(url)) {
				view.loadUrl(url);
				result = true;
			} else if (url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_DIAL, uri));
				result = true;
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				if ("/client/dbshare".equals(uri.getPath())) {
					String content = uri.getQueryParameter("content");
					if (listener!=null&&content != null) {
						// The content parameter must split on '|' into exactly four parts (title,
						// description, target, URL). For example, "t|d|to|u" fills all four share
						// fields and shows the right header button.
						String[] share = content.split("\\|");
						if (share.length == 4) {
								setShareInfo(share[0], share[1], share[2],share[3]);
							actionBars.getRightButton().setVisibility(View.VISIBLE);
                            actionBars.getRightButton().setClickable(true);
						}
					}
					result = true;
				} else if ("/client/dblogin".equals(uri.getPath())) {
					if (listener!=null) {
						webView.post(new Runnable() {
							@Override
							public void run() {
								listener.onLogin(webView, webView.getUrl());
							}
						});
					}
					result=true;
				} else if(url.contains("dbnewopen")){
					Intent intent = new Intent();
					intent.setClass(this, this.getClass());
					  intent.putExtra("navColor", navColor);
                      intent.putExtra("titleColor", titleColor);
                      intent.putExtra("url", url.replace("dbnewopen", "none"));
                      startActivityForResult(intent,requestCode);
                      result = true;
				}else if(url.contains("dbbackrefresh")){
					  String url2 = url.replace("dbbackrefresh", "none");
					  Intent intent = new Intent();
					  intent.putExtra("url", url2);
                      intent.putExtra("navColor", navColor);
                      intent.putExtra("titleColor", titleColor);
					  setResult(requestCode,intent);
					  closeActivity(CreditActivity.this);
					  result = true;
				  } else if(url.contains("dbbackrootrefresh")){
					url.replace("dbbackrootrefresh", "none");
					if(activityStack.size() == 1){
						closeActivity(CreditActivity.this);
					}else{
						activityStack.get(0).refreshOnResume = true;
						finishStack();
					}
					result = true;
				}else if(url.contains("dbbackroot")){
					url.replace("dbbackroot", "none");
					if(activityStack.size() == 1){
						closeActivity(CreditActivity.this);
					}else{
						finishStack();
					}
					result = true;
				} else if(url.contains("dbback")){
					url.replace("dbback", "none");
					closeActivity(CreditActivity.this);
					result = true;
				}else if (url.endsWith(".apk")||url.contains(".apk?")) {
					startActivity(new Intent(Intent.ACTION_VIEW,
                            uri));
                    result = true;
				} else {
					view.loadUrl(url);
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 from a child's "dbbackrefresh" carries a URL to load. The back
        // result 99 is ignored.
        if (resultCode == 100 && data.getStringExtra("url") != null) {
            url=data.getStringExtra("url");
            webView.loadUrl(url);
            refreshOnResume = false;

        }

    }

	@Override
	public void onResume() {
		super.onResume();
		// refreshOnResume takes priority. Next comes the static reload flag, but only when
		// homePath appears after the start of the URL. Otherwise the page is told it has been
		// returned to.
		if (refreshOnResume) {
			url=getIntent().getStringExtra("url");
			webView.loadUrl(url);
			refreshOnResume = false;
		}else if(reloadOnResume && url.indexOf(homePath) > 0){
			webView.reload();
			reloadOnResume = false;
		} else {
            if (Build.VERSION.SDK_INT >= 19) {
                // Calls the page's onDBNewOpenBack only if the page defines it.
                webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            } else {
                webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            }
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back never navigates the WebView history. It always closes this page through handleBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void setShareInfo(String title, String desc, String shareto, String url) {
		shareTitle=title;
		shareDesc=desc;
		shareTo=shareto;
		shareUrl=url;
	}

	private void shareWithReward(String title, String icon, String url) {
		if(AppUtils.isNetworkConnected()){
            // After a completed share, the server records it. Errors and cancellations are
            // ignored.
            ShareHelper.getInstance(this).setImageType(0)
                    .setShareText(title)
                    .setShareUrl(UrlConstants.shareDownloadUrl)
                    .setImageUrl(icon)
                    .setShareTitle(UrlConstants.appSlogan)
                    .show().setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
									   HashMap<String, Object> arg2) {
					// 分享成功后，增加用户分享记录
					UserMessageApi.getInstance().requestRedPacketShare(userInfo.user_id,
							AppUtils.getUserToken(userInfo.user_id), 
							new StringResulCallback() {
						@Override
						public void onStringResul(String result, boolean isSuccess) {
							// Null or unparsable JSON stops silently or with a toast. A nonzero
							// errcode shows errmsg, and on success the dialog shows errmsg when
							// state is "0" and res otherwise.
							StringResResponseModel responseModel;
							try {
								Gson gson = new GsonBuilder().create();
								responseModel = gson.fromJson(result,
										StringResResponseModel.class);
								if (responseModel == null) {
									return;
								}
							} catch (Exception e) {
								CommonUtils.showShortToast(R.string.info_json_error);
								return;
							}
							if (!"0".equals(responseModel.errcode)) {
								CommonUtils.showShortToast(responseModel.errmsg);
							} else {
								String errmsg = "";
								if ("0".equals(responseModel.state)) {
									errmsg = responseModel.errmsg;
								} else {
									errmsg = responseModel.res;
								}
								if (dialog == null) {
									dialog = new LoadingDialog(
											CreditActivity.this);
								}
								dialog.setDialogType(2);
								dialog.setMessage(errmsg).show();
							}
						}
					});
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
        } else CommonUtils.showShortToast(R.string.has_no_network);
	}

	public void finishStack() {
		// Finishes every stacked instance except the bottom one, popping size-1 entries. With
		// three pages, the top two are finished, and the bottom one's refreshOnResume decides
		// whether it reloads.
		int size = activityStack.size();
		for(int i = 0;i < size - 1;i++){
			activityStack.pop().finish();
			overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
		}
	}

	/**
	 * 退出Activity
	 */
	public void closeActivity(Activity activity){
		// The instance is removed from the shared stack before finishing, so later size checks and
		// finishStack only see open pages.
		if(null != activity){
			//移除对应的Activity
			activityStack.remove(activity);
			activity.finish();
			overridePendingTransition(R.anim.activity_back_from_left, R.anim.activity_back_to_right);
		}
	}

	private void shareCurrent() {
		if(AppUtils.isNetworkConnected()){
			// Sharing happens only when the page declared needshare and a share URL. Otherwise
			// nothing is shown.
			if (!TextUtils.isEmpty(shareInfo.needshare)
					&& !TextUtils.isEmpty(shareInfo.shareUrl)) {
				ShareHelper.getInstance(this).setImageType(0).setShareText(shareInfo.shareDsc)
						.setShareUrl(shareInfo.shareUrl).setImageUrl(shareInfo.shareIcon)
						.setShareTitle(shareInfo.shareTitle).show();
			}
		} else CommonUtils.showShortToast(R.string.has_no_network);
	}

	/**
	 * Callbacks for the page's login, copy-code and local-refresh requests, delivered on the UI
	 * thread through WebView.post.
	 */
	public interface CreditListener{
		void onCopyCode(WebView webView, String code);

		void onLogin(WebView webView, String url);

		void onLocalRefresh(WebView webView, String param);
	}

}
