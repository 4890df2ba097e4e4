/*
 * Two-button confirmation dialog: callers set the message and, optionally, the title and button
 * texts, then receive one boolean result when either button is tapped, after the dialog has
 * dismissed itself. Views are looked up once in the constructor, so every setter can be called
 * right after construction.
 */
package com.jalsaza.universitypie.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private View dividerView;
    private ConfirmListener listener;

    public interface ConfirmListener {
        /**
         * @param confirmed true for the confirm button, false for cancel
         */
        void onResult(boolean confirmed);
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.mydialog_dialog);
        setContentView(R.layout.dialog_loading);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.tv_dialog_confirm);
        dividerView = findViewById(R.id.v_dialog_divider);
        // A default title is shown until setTitle replaces it or hideTitle removes it.
        titleView.setText("提示");
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also makes the title visible again after hideTitle.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        contentView.setText(message);
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    /**
     * An empty text leaves only the confirm button.
     */
    public void setCancelText(String text) {
        cancelView.setText(text);
        int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
        cancelView.setVisibility(visibility);
        // The divider is hidden along with the cancel button so no separator is left beside the
        // lone confirm button.
        dividerView.setVisibility(visibility);
    }

    public ConfirmDialog setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
        // Returns this so the listener can be set in a chained call.
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback, so the dialog closes even with no listener set; any view
        // other than the confirm button reports false.
        dismiss();
        if (listener != null) {
            listener.onResult(v.getId() == R.id.tv_dialog_confirm);
        }
    }
}
