/*
 * Callback passing a question id, the chosen option id, an opt_extend string and an isFromClick
 * flag.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 选中了单个选项
 */
public interface OnQuestionChildOptListener {

    void onQuestionChildOpt(String questionId,String thisOptionId,String opt_extend,boolean isFromClick);
}
