// Stand-in for the TAL media player's TalMediaControl (com.tal.media.widget): a plain black render view and a clock; start reports buffering (701), first frame (3) and buffering end (702), and a stream of the length the system property talmedia.durationMs gives (default 0: a live stream, no end) completes.
package com.tal.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.tal.media.player.IMediaPlayer;

public class TalMediaControl implements IMediaPlayer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View renderView;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private Uri uri;
    private boolean rendered;
    private boolean playing;
    private long position;
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = getDuration();
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(TalMediaControl.this);
            }
        }
    };

    public TalMediaControl(Context context) {
        this.context = context;
    }

    public void setRenderView(ViewGroup container, ViewGroup.LayoutParams params) {
        if (renderView == null) {
            // A plain black view stands in for the video surface, and nothing from the URI is ever
            // decoded or drawn.
            renderView = new View(context);
            renderView.setBackgroundColor(Color.BLACK);
        }
        if (renderView.getParent() != null) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }
        container.addView(renderView, 0, params);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    /**
     * The listener is stored but never called in this stub, because no error is ever reported.
     */
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setVideoURI(Uri uri, long startPosition) {
        handler.removeCallbacksAndMessages(null);
        this.uri = uri;
        this.position = startPosition;
        this.playing = false;
        this.rendered = false;
    }

    public void start() {
        if (uri == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!rendered) {
            rendered = true;
            // These three events come only on the first start after setVideoURI or stopPlayback,
            // with no real buffering between them.
            info(MEDIA_INFO_BUFFERING_START);
            info(MEDIA_INFO_VIDEO_RENDERING_START);
            info(MEDIA_INFO_BUFFERING_END);
        }
        int duration = getDuration();
        if (duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        rendered = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int msec) {
        boolean wasPlaying = playing;
        pause();
        position = msec;
        if (wasPlaying) {
            start();
        }
    }

    public int getCurrentPosition() {
        // The position comes from the uptime clock rather than from decoding: a start at 2000 ms
        // followed by 1500 ms of play gives 3500, capped at the duration when one is set.
        long pos = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
        int duration = getDuration();
        return (int) (duration > 0 ? Math.min(pos, duration) : pos);
    }

    public int getDuration() {
        return Integer.getInteger("talmedia.durationMs", 0);
    }

    /**
     * This stub reports only 0 or 100, never the partial fill a real buffer would show.
     */
    public int getBufferPercentage() {
        return rendered ? 100 : 0;
    }

    private void info(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(TalMediaControl.this, what, 0);
                }
            }
        });
    }
}
