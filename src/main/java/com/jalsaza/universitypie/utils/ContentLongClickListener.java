/*
 * Long-press handler that opens a CopyContentDialog holding the pressed TextView's text; it
 * ignores any other kind of view.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.widget.CopyContentDialog;

/**
 * 长按文字弹出复制框
 */
public class ContentLongClickListener implements View.OnLongClickListener {
    private Context context;

    public ContentLongClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false for views that are not TextViews leaves the long press unconsumed, so
        // other handling can still run.
        if (!(v instanceof TextView)) {
            return false;
        }
        // The dialog gets the TextView's current CharSequence, spans included, not a copy
        // converted to a String.
        CopyContentDialog dialog = new CopyContentDialog(context, R.style.mydialog_dialog);
        dialog.setContent(((TextView) v).getText());
        dialog.show();
        // Returning true consumes the long press.
        return true;
    }
}
