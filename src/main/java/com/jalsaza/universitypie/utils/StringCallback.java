package com.jalsaza.universitypie.utils;

/**
 * 网页加载完成或出错时回传地址的回调
 */
public interface StringCallback {

    void onStringReceived(String str);
}
