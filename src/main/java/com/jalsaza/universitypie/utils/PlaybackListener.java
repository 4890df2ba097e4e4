/*
 * Music playback state listener that covers start, pause, resume, stop, progress with a
 * percentage, and completion.
 */
package com.jalsaza.universitypie.utils;

/**
 * 音乐播放状态回调
 */
public interface PlaybackListener {

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onProgress(long current, long total, int percent);

    void onComplete();
}
