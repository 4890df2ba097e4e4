/*
 * Collects an exam score typed by the user and hands it to a listener only once it parses as an
 * integer from 1 to 900. Cancel just closes the dialog. Confirm checks the input in three steps
 * and shows a toast with the first error it finds. On success it dismisses the dialog and then
 * calls the listener with the score in normalised form.
 */
package com.jalsaza.universitypie.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.CommonUtils;

/**
 * Asks for the exam score, a whole number from 1 to 900.
 */
public class ScoreInputDialog extends Dialog implements View.OnClickListener {
    private EditText scoreInput;
    private OnScoreConfirmListener listener;

    public interface OnScoreConfirmListener {
        void onConfirm(String score);
    }

    public ScoreInputDialog(Context context) {
        super(context, R.style.mydialog_dialog);
        setContentView(R.layout.dialog_score_input);
        scoreInput = (EditText) findViewById(R.id.et_score);
        findViewById(R.id.tv_score_cancel).setOnClickListener(this);
        findViewById(R.id.tv_score_confirm).setOnClickListener(this);
    }

    public ScoreInputDialog setOnConfirmListener(OnScoreConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The cursor moves to the end only for non-empty text, so the user can keep typing after the
     * default.
     */
    public ScoreInputDialog setDefaultScore(String score) {
        scoreInput.setText(score);
        if (!TextUtils.isEmpty(score)) {
            scoreInput.setSelection(score.length());
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_score_cancel) {
            dismiss();
            return;
        }
        // Trimming makes input that is only spaces count as empty.
        String score = scoreInput.getText().toString().trim();
        if (TextUtils.isEmpty(score)) {
            CommonUtils.showShortToast("请输入你的高考分数");
            return;
        }
        int value;
        try {
            // Input such as "65.5", "abc" or a number too large for int all land in the catch and
            // get the same toast.
            value = Integer.parseInt(score);
        } catch (NumberFormatException e) {
            CommonUtils.showShortToast("你输入的不是分数吧");
            return;
        }
        // Both ends are inclusive: 1 and 900 pass, while 0 and 901 show the range error.
        if (value > 900 || value < 1) {
            CommonUtils.showShortToast(R.string.info_input_fraction_error1);
            return;
        }
        dismiss();
        if (listener != null) {
            // The parsed value is passed on, not the raw text, so "0650" or "+650" reaches the
            // listener as "650".
            listener.onConfirm(String.valueOf(value));
        }
    }
}
