/*
 * Result callback that passes a result string and a success flag.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 获取到返回值的回调
 */
public interface StringResulCallback {

    void onStringResul(String result, boolean isSuccess);
}
