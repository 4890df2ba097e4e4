/*
 * Result callback that passes a string, an isTrue answer and a separate isSuccess flag.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 是否有朋友关注的回调
 */
public interface StringTrueFalseResulCallback {

    void onStringResul(String result, boolean isTrue, boolean isSuccess);
}
