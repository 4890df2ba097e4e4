/*
 * Small dialog with a single copy action. The caller stores text with setContent; tapping the copy
 * button puts that text on the clipboard, shows a confirmation toast and closes the dialog.
 */
package com.jalsaza.universitypie.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

public class CopyContentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private CharSequence content;

    public CopyContentDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_copycontent);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tvCopy).setOnClickListener(this);
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCopy:
                // Empty or null content skips the copy and the toast but still closes the dialog.
                if (!TextUtils.isEmpty(content)) {
                    AppUtils.copyToClipboard(content);
                    CommonUtils.showShortToast("复制成功！");
                }
                dismiss();
                cancel();
                break;
        }
    }
}
