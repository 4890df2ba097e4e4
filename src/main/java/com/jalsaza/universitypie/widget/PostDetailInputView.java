/*
 * Extends the shared input bar InputViewT with what the post-detail reply bar needs: focusing the
 * text box, hiding or querying its panels, and rebuilding a preview strip of selected pictures. A
 * caller's TextChangeListener is kept both by the superclass and here. Each preview item reports
 * taps back to this view, which forwards them to that listener as numeric action codes with the
 * picture's index.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.TextChangeListener;

import java.util.List;

/**
 * 帖子详情页底部的回复栏：输入框、表情面板、发送，以及已选图片的预览条。
 * 预览条里点图片回调 8（预览），点删除回调 6，均带图片下标；其余动作码见 InputViewT。
 */
public class PostDetailInputView extends InputViewT implements ViewPreViewPictureAndDelete2.OnPictureActionListener {

    private EditText editText;
    private LinearLayout picturesLayout;
    private TextView numberText;
    private TextChangeListener listener;

    public PostDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These lookups only succeed because the superclass constructor has already added the
        // bar's layout to this view.
        editText = (EditText) findViewById(R.id.etCoummunityContent);
        picturesLayout = (LinearLayout) findViewById(R.id.inputPreviewPicRoot);
        numberText = (TextView) findViewById(R.id.tvNumber);
    }

    @Override
    public void setOnInputViewClickListener(TextChangeListener listener) {
        super.setOnInputViewClickListener(listener);
        // A copy of the listener is kept here because picture taps come to onPictureAction, not
        // through the superclass.
        this.listener = listener;
    }

    /**
     * 收起面板，让输入框获得焦点并弹出软键盘
     */
    public void showInput() {
        // Panels are closed before focusing, so the keyboard does not open on top of an emotion or
        // picture panel.
        hideAllPanels();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hidePanel() {
        hideAllPanels();
    }

    /**
     * 表情面板或图片预览条是否展开
     */
    public boolean isPanelShowing() {
        return getEmotionIsShow() || getPreviewPicIsShow();
    }

    /**
     * 把预览条换成这些图片；refresh 为 false 时（刚选完图）同时展开预览条
     */
    public void showPictures(List<String> paths, boolean refresh) {
        // Only preview items are removed, so other children of the strip stay in place. The loop
        // runs backwards so that removing a child does not shift the indices still to be visited.
        for (int i = picturesLayout.getChildCount() - 1; i >= 0; i--) {
            if (picturesLayout.getChildAt(i) instanceof ViewPreViewPictureAndDelete) {
                picturesLayout.removeViewAt(i);
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            ViewPreViewPictureAndDelete item = new ViewPreViewPictureAndDelete(getContext());
            // The index passed here is what the item later reports back as the position.
            item.setPicture(paths.get(i), i, true);
            item.setOnViewPreViewPictureAndDeleteListener(this);
            // Inserting at index i places the pictures, in list order, ahead of any other children
            // of the strip.
            picturesLayout.addView(item, i);
        }
        numberText.setText(String.valueOf(paths.size()));
        // The count badge is hidden when no pictures remain.
        numberText.setVisibility(paths.isEmpty() ? View.GONE : View.VISIBLE);
        // An empty list never opens the strip, even when refresh is false.
        if (!refresh && !paths.isEmpty()) {
            openPreviewPicPanel();
        }
    }

    public void clearInput() {
        editText.setText("");
    }

    @Override
    public void onPictureAction(int which, int position, String pictureAbsPath) {
        if (listener != null) {
            // A which of 0 becomes code 6 and any other value becomes 8. Only the index is
            // forwarded, with empty text, and the path argument is dropped.
            listener.onTextChanged(which == 0 ? 6 : 8, position, "");
        }
    }
}
