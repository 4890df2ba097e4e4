/*
 * Callback that receives one boolean outcome through onResult.
 */
package com.jalsaza.universitypie.utils;

/**
 * 下载取消回调
 */
public interface CompleteCallback {

    void onResult(boolean result);
}
