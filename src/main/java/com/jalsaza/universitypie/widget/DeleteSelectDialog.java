/*
 * Delete-or-cancel dialog. The caller supplies a content string with setContent and a
 * DeleteCallback; tapping delete hands that string to the callback and then closes, while cancel
 * only closes. Nothing is deleted here, so the callback decides what delete means.
 */
package com.jalsaza.universitypie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.jalsaza.universitypie.R;

public class DeleteSelectDialog extends Dialog implements View.OnClickListener {
    private        String         content;

    public interface DeleteCallback {
        void onDelete(int index, String content);
    }

    private DeleteCallback callback;

    public DeleteSelectDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_select_header);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                // Without a callback, delete just closes. The index passed is always 1, and
                // content is whatever setContent last stored, possibly null.
                if (callback != null) {
                    callback.onDelete(1, content);
                }
                dismiss();
                cancel();
                break;
            case R.id.tvCancel:
                dismiss();
                cancel();
                break;
        }
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }
}
