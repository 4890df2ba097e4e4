/*
 * Same shape as the child-option callback, but keyed by a module id instead of a question id.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 选中了单个选项
 */
public interface OnQuestionOptListener {

    void onQuestionOpt(String moduleId, String thisOptionId, String opt_extend, boolean isFromClick);
}
