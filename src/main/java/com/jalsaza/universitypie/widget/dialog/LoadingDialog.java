/*
 * Shows one reusable dialog as a loading spinner, a plain, error, success or warning message, or
 * one of three built-in prompts. Every setter writes a view or a flag and then calls refresh(),
 * which works out the visibility of the icon, spinner, title, content and buttons from dialogType
 * and the flags. A main-thread Handler posts dismissTask for the timed close in showLoading() and
 * dismissDelayed(). Button clicks go through onClick(). When a preset is active, onClick() runs
 * the built-in action. Otherwise it calls the matching listener and then closes the dialog.
 * dismiss() clears the preset and any pending timer, so a reused instance starts clean.
 */
package com.jalsaza.universitypie.widget.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.utils.CommonUtils;

/**
 * One dialog for prompts, confirmations, results and loading. Types: 0 plain, 1 error, 2 success,
 * 3 warning (shows the cancel button), 5 loading (spinner, no buttons).
 */
public class LoadingDialog extends Dialog implements View.OnClickListener {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_ERROR = 1;
    private static final int TYPE_SUCCESS = 2;
    private static final int TYPE_WARNING = 3;
    private static final int TYPE_LOADING = 5;

    /**
     * These codes are what ConfirmDialogListener.onClick receives as which, telling the confirm
     * button from the cancel button.
     */
    private static final int BUTTON_CONFIRM = 6;
    private static final int BUTTON_CANCEL = 7;

    /**
     * A preset other than PRESET_NONE makes onClick() skip the listeners and run a fixed action
     * instead. showPreset() sets it, and dismiss() always puts it back to PRESET_NONE.
     */
    private static final int PRESET_NONE = 0;
    private static final int PRESET_LOGIN = 1;
    private static final int PRESET_SCORE = 2;

    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView contentView;
    private View buttonLayout;
    private View buttonDivider;
    private TextView cancelButton;
    private TextView confirmButton;

    private int dialogType;
    private int preset = PRESET_NONE;
    /**
     * These flags are only requests: refresh() also hides the title or content whenever its text
     * is empty, and hides the buttons while loading.
     */
    private boolean titleVisible = true;
    private boolean contentVisible = true;
    private boolean cancelVisible;

    private ConfirmDialogListener confirmListener;
    private ConfirmDialogListener cancelListener;

    /**
     * Bound to the main looper, so dismissTask always runs on the UI thread even if the timeout
     * was posted from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // The check makes a timer that fires on an already closed dialog do nothing.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public interface ConfirmDialogListener {
        /**
         * @param which 6 for the confirm button, 7 for the cancel button
         */
        void onClick(LoadingDialog dialog, int which);
    }

    public LoadingDialog(Context context) {
        this(context, TYPE_NORMAL);
    }

    /**
     * The content view must be inflated and initViews() run before setDialogType(), because
     * refresh() touches every view.
     */
    public LoadingDialog(Context context, int type) {
        super(context, R.style.mydialog_dialog);
        setContentView(R.layout.dialog_loading);
        initViews();
        setDialogType(type);
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.iv_dialog_icon);
        progressBar = (ProgressBar) findViewById(R.id.pb_dialog_loading);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        buttonLayout = findViewById(R.id.ll_dialog_buttons);
        buttonDivider = findViewById(R.id.v_dialog_divider);
        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Returns this for chaining. Switching to TYPE_WARNING turns cancelVisible on, but switching
     * away from it never turns it off again.
     */
    public LoadingDialog setDialogType(int type) {
        // A loading text is not kept once the dialog turns into a result or a prompt.
        if (dialogType == TYPE_LOADING && type != TYPE_LOADING) {
            contentView.setText("");
        }
        dialogType = type;
        if (type == TYPE_WARNING) {
            cancelVisible = true;
        }
        refresh();
        return this;
    }

    /**
     * Setting text also re-enables a title hidden earlier through setTitleVisible(false).
     */
    public LoadingDialog setTitleText(String title) {
        titleView.setText(title);
        titleVisible = true;
        refresh();
        return this;
    }

    public LoadingDialog setMessage(String message) {
        contentView.setText(message);
        contentVisible = true;
        refresh();
        return this;
    }

    /**
     * An empty or null text keeps the current button label. No refresh() is needed because no
     * visibility depends on this label.
     */
    public LoadingDialog setConfirmText(String text) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        return this;
    }

    /**
     * The cancel button becomes visible even when text is empty, in which case it keeps its
     * current label.
     */
    public LoadingDialog setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        cancelVisible = true;
        refresh();
        return this;
    }

    public LoadingDialog setConfirmListener(ConfirmDialogListener listener) {
        confirmListener = listener;
        return this;
    }

    public LoadingDialog setCancelListener(ConfirmDialogListener listener) {
        cancelListener = listener;
        return this;
    }

    public LoadingDialog setTitleVisible(boolean visible) {
        titleVisible = visible;
        refresh();
        return this;
    }

    public LoadingDialog setContentVisible(boolean visible) {
        contentVisible = visible;
        refresh();
        return this;
    }

    public LoadingDialog setCancelVisible(boolean visible) {
        cancelVisible = visible;
        refresh();
        return this;
    }

    /**
     * Shows the spinner with "加载中..." and closes the dialog after timeout ms at the latest.
     */
    public void showWithTimeout(long timeout) {
        showLoading(timeout, "加载中...", true);
    }

    /**
     * The title is cleared before the type switch so refresh() hides it. Re-posting the timer
     * means only the latest timeout counts: showLoading(10000, ...) followed by showLoading(3000,
     * ...) closes the dialog 3000 ms after the second call.
     */
    public void showLoading(long timeout, String message, boolean cancelable) {
        setCancelable(cancelable);
        titleView.setText("");
        setDialogType(TYPE_LOADING);
        setMessage(message);
        show();
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, timeout);
    }

    /**
     * Replaces any pending timeout instead of adding a second one; a delay of 0 closes the dialog
     * on the next main-loop pass.
     */
    public void dismissDelayed(long delay) {
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, delay);
    }

    /**
     * Asks a guest to log in; confirming opens the login screen.
     */
    public void showDialog() {
        showPreset(PRESET_LOGIN, "提示", "您还没有登录，请先登录", "去登录", "取消", true);
    }

    /**
     * A notice with a single button that just closes it.
     */
    public void showMessage(String message) {
        showPreset(PRESET_NONE, "提示", message, "确定", "", false);
    }

    /**
     * Asks the user to rate the app; confirming opens its page in the app market.
     */
    public void showScore() {
        showPreset(PRESET_SCORE, "给我们评分", "喜欢我们就去应用市场给个好评吧！", "去评分", "以后再说", true);
    }

    /**
     * Clearing both listeners stops callbacks left from an earlier use from firing on a preset
     * prompt. Removing dismissTask keeps a pending loading timeout from closing the prompt.
     */
    private void showPreset(int preset, String title, String message, String confirm, String cancel,
                            boolean withCancel) {
        setDialogType(withCancel ? TYPE_NORMAL : TYPE_WARNING);
        confirmListener = null;
        cancelListener = null;
        setTitleText(title);
        setMessage(message);
        confirmButton.setText(confirm);
        if (withCancel) {
            cancelButton.setText(cancel);
        }
        setCancelVisible(withCancel);
        handler.removeCallbacks(dismissTask);
        show();
        // The preset stays in force until dismiss() resets it, whichever button or route closes
        // the dialog.
        this.preset = preset;
    }

    /**
     * For example, TYPE_LOADING shows the spinner and hides the icon and button row, while
     * TYPE_SUCCESS hides the spinner and shows the success icon and the buttons. Types 0 and 5
     * have no icon, because icon stays 0.
     */
    private void refresh() {
        boolean loading = dialogType == TYPE_LOADING;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        int icon = 0;
        if (dialogType == TYPE_ERROR) {
            icon = R.drawable.dialog_icon_error;
        } else if (dialogType == TYPE_SUCCESS) {
            icon = R.drawable.dialog_icon_success;
        } else if (dialogType == TYPE_WARNING) {
            icon = R.drawable.dialog_icon_warning;
        }
        if (icon != 0) {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleView.setVisibility(titleVisible && !TextUtils.isEmpty(titleView.getText()) ? View.VISIBLE : View.GONE);
        contentView.setVisibility(contentVisible && !TextUtils.isEmpty(contentView.getText()) ? View.VISIBLE : View.GONE);
        buttonLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        // The divider follows the cancel button, so a lone confirm button has no separator.
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The preset is read before dismiss(), because dismiss() resets it to PRESET_NONE.
        int currentPreset = preset;
        boolean confirm = v.getId() == R.id.tv_dialog_confirm;
        ConfirmDialogListener listener = confirm ? confirmListener : cancelListener;
        // With a preset, the cancel button only closes the dialog, and the confirm button closes
        // it before opening the login screen or the market.
        if (currentPreset != PRESET_NONE) {
            dismiss();
            if (confirm && currentPreset == PRESET_LOGIN) {
                UserLoginActivity.start(getContext());
            } else if (confirm && currentPreset == PRESET_SCORE) {
                openMarket();
            }
            return;
        }
        if (listener != null) {
            listener.onClick(this, confirm ? BUTTON_CONFIRM : BUTTON_CANCEL);
        }
        // A listener that turned the dialog into a loading one keeps it open.
        if (dialogType != TYPE_LOADING && isShowing()) {
            dismiss();
        }
    }

    /**
     * Opens the app's own page through a market: URI. FLAG_ACTIVITY_NEW_TASK lets the start work
     * from a context that is not an Activity. If no app handles the URI, a toast is shown instead
     * of throwing.
     */
    private void openMarket() {
        Context context = getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showShortToast("没有找到应用市场");
        }
    }

    /**
     * Cancelling the timer here stops an old timeout from closing the dialog after it is shown
     * again later.
     */
    @Override
    public void dismiss() {
        preset = PRESET_NONE;
        handler.removeCallbacks(dismissTask);
        super.dismiss();
    }
}
