/*
 * Download progress callback where onFinished defaults to doing nothing, so subclasses override it
 * only when needed.
 */
package com.jalsaza.universitypie.utils;

/**
 * 文件下载进度回调，downloadSize 为已下载字节数
 */
public abstract class DownloadCallback {

    public abstract void onProgress(int downloadSize);

    /**
     * 下载任务结束（完成或取消）
     */
    public void onFinished(String url) {
    }
}
