/*
 * Bottom input bar for the post editor that routes events from the inherited panel by type code: 0
 * deletes before the cursor, 2 inserts an emoticon span at the cursor, and 4 and 5 report the
 * picture and topic icons to OnInputClickListener. Editing only happens after setEditView hands
 * over the body EditText; before that, delete and insert do nothing.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.TextChangeListener;

/**
 * 发帖页底部的输入工具栏：表情面板把表情插入到正文输入框的光标处，删除键删掉光标前的表情或字；
 * 图片、话题两个图标交给 OnInputClickListener。
 */
public class BuildPostInputView extends InputView {

    private EditText editText;
    private OnInputClickListener inputClickListener;

    public BuildPostInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnInputViewClickListener(new InputListener());
    }

    /**
     * Keeps its own reference besides the parent's, because the delete and insert handlers below
     * read this field.
     */
    @Override
    public void setEditView(EditText editText) {
        super.setEditView(editText);
        this.editText = editText;
    }

    /**
     * 是否显示插入话题的图标
     */
    public void setSubjectShow(boolean show) {
        findViewById(R.id.tvCommunityTopic).setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnInputClickListener(OnInputClickListener listener) {
        this.inputClickListener = listener;
    }

    public boolean isPanelShowing() {
        return getEmotionIsShow();
    }

    public void hidePanel() {
        hideEmotionPanel();
    }

    private class InputListener implements TextChangeListener {

        @Override
        public void onTextChanged(int type, int position, String text) {
            switch (type) {
                case 0:
                    deleteBeforeCursor();
                    break;
                case 4:
                    // Icon clicks are dropped when no listener is set.
                    if (inputClickListener != null) {
                        inputClickListener.onInputIconClick(InputItem.PicIcon);
                    }
                    break;
                case 5:
                    if (inputClickListener != null) {
                        inputClickListener.onInputIconClick(InputItem.SubjectIcon);
                    }
                    break;
            }
        }

        @Override
        public void onTextChanged(int type, int position, Editable text) {
        }

        @Override
        public void onTextChanged(int type, int position, Spannable text) {
            if (type == 2 && editText != null) {
                // getSelectionStart returns -1 when there is no selection, and the span is then
                // inserted at the start.
                int index = Math.max(0, editText.getSelectionStart());
                editText.getText().insert(index, text);
            }
        }
    }

    /**
     * 光标前是"]"时删掉整个表情，否则删一个字
     */
    private void deleteBeforeCursor() {
        if (editText == null) {
            return;
        }
        int index = editText.getSelectionStart();
        // A cursor at 0 or -1 deletes nothing.
        if (index > 0) {
            String text = editText.getText().toString();
            // Example: in "ab[smile]" with the cursor at 9, the character before it is "]" and the
            // last "[" at or before index 8 is at 2, so 2..9 is deleted and "ab" remains; in "a]"
            // there is no "[" before the cursor, so only the "]" is removed.
            int start = text.lastIndexOf("[", index - 1);
            if ("]".equals(text.substring(index - 1, index)) && start >= 0) {
                editText.getText().delete(start, index);
            } else {
                editText.getText().delete(index - 1, index);
            }
        }
    }

    public enum InputItem {
        PicIcon, SubjectIcon
    }

    public interface OnInputClickListener {
        void onInputIconClick(InputItem item);
    }
}
