/*
 * Callback that receives the index of the child item that was browsed.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 浏览子类完成后的接口回调
 */
public interface OnQuestionSeeListener {

    void onQuestionSee(int childIndex);
}
