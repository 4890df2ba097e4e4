/*
 * Plays one audio source at a time through a single shared MediaPlayer and reports its life cycle
 * to whichever Handler is bound. play tears down any previous player, then prepares the new one
 * asynchronously. The MediaPlayer callbacks start, finish or fail playback; each releases the
 * player and, for end events, unbinds the Handler. While prepared, a main-looper Handler polls the
 * position every PROGRESS_INTERVAL milliseconds and forwards it. Callbacks compare their player
 * with the current field, so events from a player that has already been replaced are dropped.
 */
package com.jalsaza.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 单例语音播放器：一次只播放一个地址（本地路径或网络地址），状态通过 Handler 消息通知：
 * 2 准备完成（obj 为时长，毫秒），1 播放进度（obj 为当前位置，毫秒），3 播放结束，
 * 0 被停止（调用 stop 或开始播放别的音频），-28 出错。
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int MSG_STOPPED = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_PREPARED = 2;
    private static final int MSG_COMPLETED = 3;
    private static final int MSG_ERROR = -28;

    private static final String TAG = "AudioPlayer";
    /**
     * Milliseconds between progress messages.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private Handler handler;
    private String currentUrl;
    private boolean prepared;

    /**
     * Self-rescheduling poll: each message posts one progress update and queues the next. The
     * chain stops once release clears prepared or the player, or when reading the position throws.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer != null && prepared) {
                try {
                    send(MSG_PROGRESS, mediaPlayer.getCurrentPosition());
                } catch (IllegalStateException e) {
                    Log.w(TAG, e);
                    return;
                }
                sendEmptyMessageDelayed(0, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioPlayer() {
    }

    /**
     * Lazily creates the one shared player; synchronized so two first callers cannot create two.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * 播放 url，先停止正在播放的音频（原 Handler 收到 0）。
     */
    public void play(String url, Handler handler) {
        // Stopping first releases any earlier player and sends 0 to its Handler before the new
        // Handler replaces it.
        stop();
        this.handler = handler;
        this.currentUrl = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, e);
            release();
            send(MSG_ERROR, null);
            this.handler = null;
        }
    }

    /**
     * 停止播放；正在播放时通知当前 Handler 0。
     */
    public void stop() {
        if (mediaPlayer != null) {
            release();
            send(MSG_STOPPED, null);
        }
        handler = null;
    }

    /**
     * url 是否为正在播放（或正在准备）的音频
     */
    public boolean isPlaying(String url) {
        return mediaPlayer != null && url != null && url.equals(currentUrl);
    }

    /**
     * 更换接收消息的 Handler（列表条目复用时重新绑定）
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from a player that release has already detached.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        mp.start();
        send(MSG_PREPARED, mp.getDuration());
        // Clearing pending polls first keeps a single progress chain running.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        release();
        send(MSG_COMPLETED, null);
        handler = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            Log.w(TAG, "error " + what + "/" + extra + " " + currentUrl);
            release();
            send(MSG_ERROR, null);
            handler = null;
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    private void release() {
        progressHandler.removeMessages(0);
        prepared = false;
        currentUrl = null;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            // The field is cleared before stopping, so any callback this player still delivers
            // fails the identity checks above.
            mediaPlayer = null;
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // 尚未准备完成
            }
            mp.release();
        }
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
