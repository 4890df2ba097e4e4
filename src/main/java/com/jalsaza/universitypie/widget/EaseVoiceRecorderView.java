/*
 * Recording overlay driven by the hold-to-talk touch stream. A press starts an AudioRecorder
 * writing a new timestamped .m4a file and shows the overlay with a seconds counter. Dragging above
 * the button's top edge switches the hint to cancel, and the release either discards the file or
 * reports its path and length. One Handler both ticks the counter and receives messages from the
 * recorder it is given, and hide stops the ticks whenever the overlay goes away.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsaza.audio.AudioRecorder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话时显示的录音提示。按下开始录音，上滑到按钮外松开取消，松开发送。
 */
public class EaseVoiceRecorderView extends FrameLayout {

    private static final int MSG_TICK = 1;
    private static final int MSG_NO_MICROPHONE = 22;

    private TextView timeText;
    private TextView hintText;
    private AudioRecorder recorder;
    private File voiceFile;
    private long startTime;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                // Shows whole seconds since the start, so 2.7 seconds reads 2", and reposts itself
                // every second until hide removes the pending tick.
                timeText.setText((System.currentTimeMillis() - startTime) / 1000 + "\"");
                sendEmptyMessageDelayed(MSG_TICK, 1000);
            } else if (msg.what == MSG_NO_MICROPHONE) {
                CommonUtils.showShortToast("没有麦克风权限，请到设置中打开权限再试！");
                // On this message from the recorder, the recording is stopped, its file deleted
                // and the overlay hidden.
                discardRecording();
            }
        }
    };

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_voice_recorder, this);
        timeText = (TextView) findViewById(R.id.recording_time);
        hintText = (TextView) findViewById(R.id.recording_hint);
        setVisibility(View.GONE);
    }

    /**
     * 按住说话按钮的触摸处理，录音成功时回调文件路径和秒数
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, VoiceRecordCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                // Consuming the down event lets the move and up events of the same gesture arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Y is relative to the pressed view, so a negative value means the finger is above
                // its top edge.
                showCancelHint(event.getY() < 0);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    finishRecording(callback);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                discardRecording();
                return true;
            default:
                return false;
        }
    }

    private void startRecording() {
        File dir = new File(FileUtils2.getAudioRecordDir());
        // Stops before any recorder or file is created.
        if (!dir.exists() && !dir.mkdirs()) {
            CommonUtils.showShortToast("创建文件失败");
            return;
        }
        voiceFile = new File(dir, System.currentTimeMillis() + ".m4a");
        recorder = new AudioRecorder(voiceFile);
        recorder.setHandler(handler);
        try {
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showShortToast("录音出现异常");
            recorder = null;
            return;
        }
        // If start did not leave it recording, the overlay stays hidden, and on release
        // finishRecording discards the recorder and its file.
        if (!recorder.isRecording()) {
            return;
        }
        startTime = System.currentTimeMillis();
        timeText.setText("0\"");
        showCancelHint(false);
        setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    private void finishRecording(VoiceRecordCallback callback) {
        if (recorder == null || !recorder.isRecording()) {
            discardRecording();
            return;
        }
        // Length is taken before stopping and floored to whole seconds, so a 0.9-second press
        // gives 0, which counts as too short and deletes the file without calling back.
        int length = (int) ((System.currentTimeMillis() - startTime) / 1000);
        recorder.stop();
        recorder = null;
        hide();
        if (length < 1) {
            CommonUtils.showShortToast("录音时间太短");
            voiceFile.delete();
        } else if (callback != null) {
            callback.onVoiceRecorded(voiceFile.getAbsolutePath(), length);
        }
    }

    private void discardRecording() {
        // The file is deleted only when a recorder exists, and the overlay is hidden either way.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
            if (voiceFile != null) {
                voiceFile.delete();
            }
        }
        hide();
    }

    private void hide() {
        handler.removeMessages(MSG_TICK);
        setVisibility(View.GONE);
    }

    private void showCancelHint(boolean cancel) {
        if (cancel) {
            hintText.setText("松开手指，取消发送");
            hintText.setBackgroundColor(Color.rgb(0xd3, 0x2f, 0x2f));
        } else {
            hintText.setText("手指上滑，取消发送");
            hintText.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface VoiceRecordCallback {
        void onVoiceRecorded(String path, int length);
    }
}
