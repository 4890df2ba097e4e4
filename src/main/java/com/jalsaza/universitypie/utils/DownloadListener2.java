/*
 * Album download listener that reports byte progress and a percentage for an album id.
 */
package com.jalsaza.universitypie.utils;

/**
 * 专辑下载进度回调，id 为专辑ID
 */
public interface DownloadListener2 {

    void onProgress(String id, long current, long total, int percent);

    void onFinished(String id);
}
