/*
 * Shows a bottom share sheet and posts the stored content to one of five ShareSDK platforms,
 * acting as the PlatformActionListener for the result. Callers get the single instance with
 * getInstance(context), chain setters for URL, title, text, image and an optional task, then call
 * show. Tapping a platform builds that platform's ShareParams from the stored fields and dismisses
 * the sheet. Each result shows a toast, closes the sheet and goes to the optional callback; a
 * completed Task share also posts the task parameters through UserMessageApi.
 */
package com.jalsaza.universitypie.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享帮助类
 */
public class ShareHelper implements PlatformActionListener {


    /**
     * Invoked by dismiss only when the sheet was actually showing.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Only Task makes onComplete submit taskParams; Default and PostDetail trigger nothing there.
     */
    public enum ShareType {
        Default,
        Task,
        PostDetail
    }


    private Dialog shareDialog;///分享弹框对象
    /**
     * Holds callback_id and type for a task share. It is null when no task was set or the bean had
     * no type.
     */
    private Map<String, String> taskParams;
    private ShareType shareType;

    /**
     * Receives each platform result after this class has shown its toast and closed the sheet.
     * reset clears it.
     */
    private PlatformActionListener callback;
    private DismissListener dismissListener;

    private String text; ///文字内容
    private String imageUrl;///图片分享路径
    private String title; ///分享标题
    private String shareUrl;///分享网页链接

    ///分享图片原始图片，还是压缩图片
    private int imageType;


    /**
     * Singleton. Each getInstance rebuilds the dialog for the given context and clears the task
     * state and the callback. Text, title, image, URL and image type carry over from the previous
     * share unless set again.
     */
    private static ShareHelper instance;

    /**
     * Call this before each share so the sheet belongs to the current context. The setters return
     * the same object, so the calls can be chained.
     */
    public static ShareHelper getInstance(Context context) {
        if (instance == null) instance = new ShareHelper();
        instance.buildDialog(context);
        instance.reset();
        return instance;
    }

    private ShareHelper() {
        // shareUrl starts as the app download URL and then keeps whatever setShareUrl last stored,
        // including null.
        shareUrl = UrlConstants.shareDownloadUrl;
        reset();
    }

    public ShareHelper setCallback(PlatformActionListener callback) {
        this.callback = callback;
        return instance;
    }


    /**
     * 显示对象
     */
    public ShareHelper show() {
        // ShareSDK is initialized on every show, before the sheet appears. Calling show while the
        // sheet is visible changes nothing on screen.
        ShareSDK.initSDK(GKApplication.getInstance());
        if (shareDialog != null && !shareDialog.isShowing()) {
            shareDialog.show();
        }
        return instance;
    }

    /**
     * The isShowing check makes repeated calls harmless; dismissListener fires once per actual
     * close.
     */
    private ShareHelper dismiss() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();

            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }

        return instance;
    }


    /**
     * Inflates the share layout, sends all six buttons to one listener, and wraps the view in a
     * full-width dialog anchored at the bottom. Each platform button shares first and then
     * dismisses; the cancel id and unknown ids only dismiss.
     */
    private void buildDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_share, null);
        view.setBackgroundColor(Color.WHITE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sina:  ///新浪微博
                        shareToSinaWeibo();
                        dismiss();
                        break;
                    case R.id.qq: ///QQ
                        shareToQQ();
                        dismiss();
                        break;
                    case R.id.qqzone: ///QQ空间
                        shareToQZone();
                        dismiss();
                        break;
                    case R.id.wechat_friend: ///微信好友
                        shareToWechat();
                        dismiss();
                        break;
                    case R.id.wechat_circle: ///微信朋友圈
                        shareToWechatMoments();
                        dismiss();
                        break;
                    case R.id.rl_display: ///取消分享按钮
                    default:
                        dismiss();
                        dismiss();
                        break;
                }
            }
        };

        view.findViewById(R.id.qq).setOnClickListener(listener);
        view.findViewById(R.id.qqzone).setOnClickListener(listener);
        view.findViewById(R.id.sina).setOnClickListener(listener);
        view.findViewById(R.id.wechat_circle).setOnClickListener(listener);
        view.findViewById(R.id.wechat_friend).setOnClickListener(listener);
        view.findViewById(R.id.rl_display).setOnClickListener(listener);


        shareDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        shareDialog.setContentView(view);
        Window dialogWindow = shareDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * 分享到新浪微博
     */
    private void shareToSinaWeibo() {
        // Needs an installed client; if one is present, any stored account is removed before
        // sharing. The text is the stored text plus the URL, shortened by buildShareText.
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (weibo != null && weibo.isClientValid()) {
            weibo.getDb().removeAccount();
        } else {
            CommonUtils.showShortToast("请先安装新浪微博");

            return;
        }
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText(buildShareText(text, shareUrl));

        if (imageType == 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                sp.setImagePath(FileUtils2.getShareIconPath());
            } else {
                sp.setImageUrl(imageUrl.trim());
            }

        } else if (imageType == 1) { ///需要去压缩图片
            String path = FileUtils2.compressForShare(imageUrl, 100, 100, 3);
            // The compressed path is trimmed and used only when non-empty; otherwise the share
            // carries no image.
            if (!TextUtils.isEmpty(path.trim()))
                sp.setImagePath(path.trim());
        }


        sp.setUrl(shareUrl == null ? "" : shareUrl);


        weibo.SSOSetting(false);
        // 执行图文分享
        weibo.share(sp);
        weibo.setPlatformActionListener(this);
    }


    /**
     * QQ or TIM
     */
    private void shareToQQ() {
        // Unlike the SinaWeibo path, the stored account is removed before the install check.
        // Missing title or text get fixed placeholder strings, and shareUrl serves as both the
        // title link and the page URL.
        Platform qqShare = ShareSDK.getPlatform(QQ.NAME);
        qqShare.getDb().removeAccount();

        if (!qqShare.isClientValid()) {
            CommonUtils.showShortToast("请先安装腾讯QQ");
        } else {
            QQ.ShareParams params = new QQ.ShareParams();
            if (title == null) {
                params.setTitle("无标题");
            } else {
                params.setTitle(title);
            }
            if (text == null) {
                params.setText("无描述");
            } else {
                params.setText(text);
            }
            params.setTitleUrl(shareUrl == null ? "" : shareUrl);
            if (imageType == 0) {
                if (TextUtils.isEmpty(imageUrl)) {
                    params.setImagePath(FileUtils2.getShareIconPath());
                } else {
                    params.setImageUrl(imageUrl.trim());
                }
            } else if (imageType == 1) { ///需要去压缩图片
                String path = FileUtils2.compressForShare(imageUrl, 100, 100, 3);
                if (!TextUtils.isEmpty(path.trim()))
                    params.setImagePath(path.trim());
            }
            params.setUrl(shareUrl == null ? "" : shareUrl);


            qqShare.SSOSetting(false);
            qqShare.share(params);
            qqShare.setPlatformActionListener(this);
        }
    }


    private void shareToQZone() {
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        if (!qzone.isClientValid()) {
            CommonUtils.showShortToast("请先安装QQ空间");
        } else {
            // Uses SinaWeibo.ShareParams as the parameter holder. A remote image URL gets ? plus
            // the current time in milliseconds appended, so each share asks for a distinct URL.
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            if (title == null) {
                sp.setTitle(UrlConstants.appName);
            } else {
                sp.setTitle(title.trim());
            }

            sp.setTitleUrl(shareUrl == null ? "" : shareUrl);

            sp.setText(text == null ? "无描述" : text);

            if (imageType == 0) {
                if (TextUtils.isEmpty(imageUrl)) {
                    sp.setImagePath(FileUtils2.getShareIconPath());
                } else {
                    sp.setImageUrl(imageUrl.trim() + "?" + System.currentTimeMillis());
                }

            } else if (imageType == 1) { ///需要去压缩图片
                String path = FileUtils2.compressForShare(imageUrl, 100, 100, 3);
                if (!TextUtils.isEmpty(path.trim()))
                    sp.setImagePath(path.trim());
            }

            // shareUrl fills titleUrl, site and siteUrl here. SSO is switched on, unlike the
            // SinaWeibo and QQ paths.
            sp.setSite(shareUrl == null ? "" : shareUrl.trim());
            sp.setSiteUrl(shareUrl == null ? "" : shareUrl.trim());

            qzone.SSOSetting(true);
            qzone.share(sp);
            qzone.setPlatformActionListener(this);
        }
    }


    /**
     * 分享到微信好友
     */
    private void shareToWechat() {
        Platform wechatShare = ShareSDK.getPlatform(Wechat.NAME);
        wechatShare.getDb().removeAccount();

        wechatShare.setPlatformActionListener(this);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // Writes the default title and text back into the fields, so they persist into later
        // shares on other platforms until set again.
        if (title == null) {
            title = UrlConstants.appName;
        }

        sp.setTitle(title);
        if (text == null) {
            text = "无描述";
        }
        sp.setText(text);


        if (imageType == 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                sp.setImagePath(FileUtils2.getShareIconPath());
            } else {
                sp.setImageUrl(imageUrl.trim());
            }

        } else if (imageType == 1) {
            String path = FileUtils2.compressForShare(imageUrl, 100, 100, 3);
            sp.setImagePath(path);
        }


        sp.setUrl(shareUrl == null ? "" : shareUrl);


        wechatShare.SSOSetting(true);
        // The install check comes only after the params are built; without a client, just a toast
        // is shown.
        if (!wechatShare.isClientValid()) {
            CommonUtils.showShortToast("请先安装微信");
        } else {
            wechatShare.share(sp);
            wechatShare.setPlatformActionListener(this);
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWechatMoments() {
        // Shares as a webpage, as shareToWechat does, and also writes the default title and text
        // back to the fields. There is no install check, so share is called in every case.
        Platform friendsShare = ShareSDK.getPlatform(WechatMoments.NAME);
        friendsShare.getDb().removeAccount();
        friendsShare.setPlatformActionListener(this);
        WechatMoments.ShareParams spc = new WechatMoments.ShareParams();
        spc.setShareType(Platform.SHARE_WEBPAGE);
        if (title == null) {
            title = UrlConstants.appName;
        }
        spc.setTitle(title);
        if (text == null) {
            text = "无描述";
        }
        spc.setText(text);


        if (imageType == 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                spc.setImagePath(FileUtils2.getShareIconPath());
            } else {
                spc.setImageUrl(imageUrl.trim());
            }
        } else { ///需要去压缩图片
            String path = FileUtils2.compressForShare(imageUrl, 100, 100, 3);
            spc.setImagePath(path);
        }
        spc.setUrl(shareUrl == null ? "" : shareUrl);
        friendsShare.SSOSetting(true);
        friendsShare.share(spc);
        friendsShare.setPlatformActionListener(this);
    }


    /**
     * Keeps text plus URL within 140 characters: the text may use 140 minus the URL length minus 2
     * and is cut to that. Example: a 40-character URL leaves 98, so a 120-character text becomes
     * its first 98 characters, a space and the URL, 139 in all. Null text gives two spaces and the
     * URL; a null URL is appended as the word null.
     */
    private String buildShareText(String text, String shareUrl) {
        String result = "";

        if (text == null) {
            result = "  " + shareUrl;
        } else {
            int textLength = 140 - (TextUtils.isEmpty(shareUrl) ? 0 : shareUrl.length()) - 2;

            if (textLength >= text.length()) {
                result = text + " " + shareUrl;

            } else {
                text = text.substring(0, textLength);
                result = text + " " + shareUrl;

            }
        }
        return result;
    }


    /**
     * 分享成功的回调
     *
     * @param platform:分享的目标平台
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // Runs for every platform. The steps go toast, sheet close, outer callback, and only then
        // the task submission.
        CommonUtils.showShortToast("分享成功");
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }

        if (callback != null) {
            callback.onComplete(platform, action, result);
        }

        // Submission needs both a non-empty taskParams and shareType Task.
        if (taskParams != null && taskParams.size() > 0) {
            switch (shareType) {
                case Task:
                    submitTask(shareType, taskParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 分享出错的回调
     *
     * @param platform:分享的目标平台
     * @param throwable:出错后的异常
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Same close-and-forward steps as onComplete, but no task is ever submitted.
        CommonUtils.showShortToast("分享出错，请稍候再试");
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }

        if (callback != null) {
            callback.onError(platform, action, throwable);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Closes the sheet and forwards the cancel exactly as onError does, again without a task
        // submission.
        CommonUtils.showShortToast("分享取消");
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }

        if (callback != null) {
            callback.onCancel(platform, action);
        }
    }


    /**
     * 设置分享的URl
     */
    public ShareHelper setShareUrl(String shareUrl) {
        // Appends isshare=1 with & when the URL already has a query and with ? otherwise, unless
        // isshare=1 is already present. Example: page becomes page?isshare=1, and page?a=1 becomes
        // page?a=1&isshare=1. Empty or null is stored as given.
        if (!TextUtils.isEmpty(shareUrl) && !shareUrl.contains("isshare=1")) {
            if (shareUrl.contains("?")) {
                shareUrl += "&isshare=1";
            } else {
                shareUrl += "?isshare=1";
            }
        }
        this.shareUrl = shareUrl;

        return instance;
    }


    /**
     * 图片分享类型
     */
    public ShareHelper setImageType(int shareImageType) {
        this.imageType = shareImageType;
        return instance;
    }

    /**
     * 设置分享图片路径
     */
    public ShareHelper setImageUrl(String imgUrl) {
        // Null or empty is stored as an empty string, which with imageType 0 selects the default
        // icon path.
        if (!TextUtils.isEmpty(imgUrl)) {
            this.imageUrl = imgUrl;
        } else {
            this.imageUrl = "";
        }
        return instance;
    }


    /**
     * 设置文字内容
     */
    public ShareHelper setShareText(String shareText) {
        // Keeps only the first 70 characters; null or empty is stored as given.
        if (!TextUtils.isEmpty(shareText) && shareText.length() > 70) {
            shareText = shareText.substring(0, 70);
        }
        this.text = shareText;

        return instance;
    }


    /**
     * 设置文字分享标题
     */
    public ShareHelper setShareTitle(String shareTitle) {
        // Keeps only the first 30 characters of the title; null or empty is stored unchanged.
        if (!TextUtils.isEmpty(shareTitle) && shareTitle.length() > 30) {
            shareTitle = shareTitle.substring(0, 30);
        }
        this.title = shareTitle;

        return instance;
    }


    /// 设置分享任务

    public ShareHelper setTaskShare(ShareType type, TaskShareBean bean) {
        this.shareType = type;
        Map<String, String> params = null;
        if (bean != null && !TextUtils.isEmpty(bean.type)) {
            params = new HashMap<String, String>();
            params.put("callback_id", bean.id);
            params.put("type", bean.type);
        }

        this.taskParams = params;

        return this;
    }

    /**
     * 重置
     */
    private void reset() {
        // Clears the task state and the callback. The share content fields are left as they are.
        shareType = ShareType.Default;
        taskParams = null;
        callback = null;
    }


    /**
     * Hands the task parameters to UserMessageApi.postWithToken. Nothing here waits for or reads a
     * result.
     */
    private void submitTask(ShareType type, Map<String, String> params) {
        UserMessageApi.getInstance().postWithToken(params);
    }


}
