package com.jalsaza.universitypie.utils;

/**
 * 返回原始字符串的网络请求回调
 */
public abstract class ResponseCallback2 extends ResponseCallback<String> {
}
