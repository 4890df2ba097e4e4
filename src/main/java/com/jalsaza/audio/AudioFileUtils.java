/*
 * Reads an audio file's duration in milliseconds by handing its path, as a file Uri, to
 * MediaMetadataRetriever; any failure yields 0 rather than an exception.
 */
package com.jalsaza.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * 音频文件工具
 */
public class AudioFileUtils {

    /**
     * 音频文件时长（毫秒），读取失败时为 0
     */
    public static int getDuration(Context context, String path) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(path)));
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file without a duration entry gives null here, which leaves the result at 0; a
            // non-numeric value throws and is caught below.
            if (value != null) {
                duration = Integer.parseInt(value);
            }
        } catch (Exception e) {
            Log.w("AudioFileUtils", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.w("AudioFileUtils", e);
            }
        }
        return duration;
    }
}
