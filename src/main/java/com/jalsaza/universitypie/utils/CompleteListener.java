/*
 * Listener that receives one boolean outcome through onComplete.
 */
package com.jalsaza.universitypie.utils;

/**
 * 下载完成回调
 */
public interface CompleteListener {

    void onComplete(boolean result);
}
