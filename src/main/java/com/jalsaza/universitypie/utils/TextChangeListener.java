package com.jalsaza.universitypie.utils;

import android.text.Editable;
import android.text.Spannable;

/**
 * 输入框的回调，type 为动作码（0 删除表情，2 插入表情，3 发送，4 选图片……），position 为表情或图片的下标
 */
public interface TextChangeListener {

    void onTextChanged(int type, int position, String text);

    void onTextChanged(int type, int position, Editable text);

    void onTextChanged(int type, int position, Spannable text);
}
