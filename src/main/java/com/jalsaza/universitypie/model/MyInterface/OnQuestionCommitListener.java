/*
 * Callback with no arguments, raised for the question commit action.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 测评题右上角提交按钮点击事件
 */
public interface OnQuestionCommitListener {

    void onQuestionCommit();
}
