package com.jalsaza.universitypie.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.jalsaza.universitypie.R;

import java.io.File;

/**
 * 播放一条语音消息。同一时间只播放一条：正在播放的由 instance、currentMsgId、isPlaying 表示，
 * 聊天行据此显示播放动画。再次点击正在播放的消息则停止。
 */
public class VoicePlayer implements View.OnClickListener {

    public static boolean isPlaying = false;
    public static String currentMsgId;
    public static VoicePlayer instance;

    private EMMessage message;
    private ImageView voiceIcon;
    private ImageView unreadIcon;
    private BaseAdapter adapter;
    private Activity activity;
    private MediaPlayer mediaPlayer;

    public VoicePlayer(EMMessage message, ImageView voiceIcon, ImageView unreadIcon, BaseAdapter adapter, Activity activity) {
        this.message = message;
        this.voiceIcon = voiceIcon;
        this.unreadIcon = unreadIcon;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying && instance != null) {
            boolean same = message.getMsgId().equals(currentMsgId);
            instance.stop();
            if (same) {
                return;
            }
        }
        EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
        String path = body.getLocalUrl();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = body.getRemoteUrl();
        }
        if (TextUtils.isEmpty(path)) {
            CommonUtils.showShortToast("语音文件不存在");
            return;
        }
        play(path);
    }

    private void play(String path) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop();
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w("VoicePlayer", e);
            mediaPlayer.release();
            mediaPlayer = null;
            CommonUtils.showShortToast("语音播放失败");
            return;
        }
        instance = this;
        isPlaying = true;
        currentMsgId = message.getMsgId();
        showAnimation();

        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
            message.setListened(true);
            if (unreadIcon != null) {
                unreadIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showAnimation() {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceIcon.setImageResource(R.drawable.voice_from_icon);
        } else {
            voiceIcon.setImageResource(R.drawable.voice_to_icon);
        }
        ((AnimationDrawable) voiceIcon.getDrawable()).start();
    }

    /**
     * 停止播放并恢复图标
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w("VoicePlayer", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) voiceIcon.getDrawable()).stop();
        }
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
        }
        if (instance == this) {
            instance = null;
            isPlaying = false;
            currentMsgId = null;
        }
        adapter.notifyDataSetChanged();
    }
}
