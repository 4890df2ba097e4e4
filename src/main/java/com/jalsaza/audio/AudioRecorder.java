/*
 * Records microphone audio as AAC in an MPEG-4 container into one fixed file, at 16 kHz and 32
 * kbit/s. start builds and starts a fresh MediaRecorder, and stop or any failure releases it and
 * clears the recording flag. File errors surface as IOException, while other setup failures are
 * reported to the optional Handler as message 22.
 */
package com.jalsaza.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音到指定文件（AAC）。无法使用麦克风时向 Handler 发送消息 22。
 */
public class AudioRecorder {

    private static final int MSG_NO_MICROPHONE = 22;
    private static final String TAG = "AudioRecorder";

    private final File file;
    private MediaRecorder recorder;
    private Handler handler;
    private boolean recording;

    public AudioRecorder(File file) {
        this.file = file;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始录音。准备输出文件失败时抛出 IOException；麦克风不可用时发送消息 22。
     */
    public void start() throws IOException {
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(16000);
            recorder.setAudioEncodingBitRate(32000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, so a failed start leaves the flag false.
            recording = true;
        } catch (IOException e) {
            releaseRecorder();
            throw e;
        } catch (RuntimeException e) {
            Log.w(TAG, e);
            releaseRecorder();
            if (handler != null) {
                handler.sendEmptyMessage(MSG_NO_MICROPHONE);
            }
        }
    }

    /**
     * 停止录音并释放录音机
     */
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 录音时间过短，没有有效数据
                Log.w(TAG, e);
            }
            releaseRecorder();
        }
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Changes only the flag; the recorder itself is left as it is.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recording = false;
    }
}
