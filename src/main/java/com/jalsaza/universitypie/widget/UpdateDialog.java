/*
 * Dialog that prompts for an app update and downloads the new APK to a fixed file. Mode 1 (forced)
 * hides cancel, blocks dismissal and shows download progress; mode 2 (suggested) offers cancel
 * and, on confirm, closes the dialog while the download continues. The download deletes any old
 * file first and on success opens the system installer, but only when the APK's signing
 * certificates match the installed app's. The downloading and downloaded flags block a second
 * concurrent download and let a later tap install or fetch again.
 */
package com.jalsaza.universitypie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.ForceUpdateResponseModel;
import com.jalsaza.universitypie.utils.AsyncFileDownloader;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Always the same file name in FileUtils2.getGaokaoDir(), so each download replaces the
        // previous one.
        apkPath = new File(FileUtils2.getGaokaoDir(), "gaokao.apk").getAbsolutePath();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_update);
        // initViews must follow setContentView because it looks up views in that layout; setMode,
        // setSureText and setUpdateInfo rely on the fields it fills.
        initViews();
    }


    private TextView noticeView, messageView, progressTextView, sureView, cancelView;
    private View bottomLine;
    private ProgressBar progressBar;
    private Context context;
    private ForceUpdateResponseModel updateInfo;
    private void initViews() {
        noticeView = (TextView) findViewById(R.id.tvNotice);
        messageView = (TextView) findViewById(R.id.tvMessage);
        progressTextView = (TextView) findViewById(R.id.tvPrograss);
        sureView = (TextView) findViewById(R.id.tvSure);
        cancelView  = (TextView) findViewById(R.id.tvCancel);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        bottomLine = findViewById(R.id.viewBottomLine);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        noticeView.setText("更新提示！");
    }

    private String apkPath;
    private File apkFile;

    /**
     * The default 1 only sets the field; a mode's view and cancel settings are applied only when
     * setMode is called.
     */
    private int mode = 1;   // 两种模式， 1： 强制更新   2：建议更新

    public void setMode(int mode) {
        this.mode = mode;
        // Any value other than 1 or 2 stores the mode but changes no views.
        switch (mode) {
            case 1:
                bottomLine.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                sureView.setVisibility(View.VISIBLE);
                // Forced update: neither the back button nor a touch outside can close the dialog.
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                break;
            case 2:
                bottomLine.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                sureView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressTextView.setVisibility(View.GONE);
                break;
        }

    }

    public void setSureText(String text) {
        sureView.setText(text);
    }

    public void setUpdateInfo(ForceUpdateResponseModel updateInfo) {
        this.updateInfo = updateInfo;
        if (updateInfo != null) {
            if (updateInfo.res != null) {
                // The message is rendered as HTML; a null res leaves the previous text in place.
                messageView.setText(Html.fromHtml(updateInfo.res.message));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSure:
                // If a finished download can't be installed, because the file is gone or its
                // signatures differ, the tap downloads it again.
                if (downloaded) {
                    boolean installed = installApk();
                    if (!installed) {
                        startDownload();
                    }
                } else {
                    startDownload();
                }
                break;
            case R.id.tvCancel:
                dismiss();
                // cancel also notifies any OnCancelListener; the dialog is already dismissed by
                // then.
                cancel();
                break;

        }
    }

    private boolean downloading = false;
    private boolean downloaded = false;

    private void startDownload() {
        // In suggested mode the dialog closes with a toast before the download starts; the
        // download below still runs and its callbacks update the closed dialog's views.
        if (2 == mode) {
            CommonUtils.showShortToast("下载更新中，请稍后...");
            dismiss();
            cancel();
        }
        // A second tap while a download is running does nothing.
        if (!downloading) {
            // 删除文件
            File file = new File(apkPath);
            // An old file at apkPath is removed before the new download writes there.
            if (file.exists()) {
                file.delete();
            }
            downloading = true;
            sureView.setTextColor(context.getResources().getColor(R.color.text_gray));
            progressBar.setVisibility(View.VISIBLE);
            progressTextView.setVisibility(View.VISIBLE);
            AsyncFileDownloader downloader = new AsyncFileDownloader();
            // Requires updateInfo.res to be non-null whenever updateInfo is set; with no URL
            // nothing is downloaded.
            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.res.download)) {
                downloader.downloadFile(updateInfo.res.download, apkPath, new AsyncFileDownloader.DownloadListener2() {
                    @Override
                    public void onProgress2(int progress) {
                        if (2 != mode) {   // 只有强制更新模式显示下载进度
                            progressBar.setProgress(progress);
                        }

                    }

                    @Override
                    public void onSuccess2(File file) {
                        // Clears downloading and records the file, so installApk can use it now
                        // and a later tap can retry the install.
                        downloading = false;
                        sureView.setTextColor(getContext().getResources().getColor(R.color.text_green));
                        sureView.setText("下载成功！");
                        apkFile = file;
                        downloaded = true;
                        installApk();
                    }
                });
            }
        }
    }


    protected boolean installApk() {
        boolean install = false;
        // All three checks must pass; apkFile is only set by a successful download, so before that
        // this returns false.
        if (apkFile != null && apkFile.exists() && isSignedLikeThisApp(apkFile)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // MIME type for Android packages, which opens the system installer from the dialog's
            // context.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
            install = true;
        }
        return install;
    }

    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing archive info, such as for a file that can't be parsed, or an empty signature
            // array on either side counts as a mismatch.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compares the certificates as sets, so order doesn't matter but every one must match;
            // an APK signed with one extra certificate fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
