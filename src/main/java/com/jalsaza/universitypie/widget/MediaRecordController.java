/*
 * A bottom playback bar for a TalMediaControl, with a play/pause button, a seek bar on a 0–1000
 * scale and labels for the current and total time. show slides the bar up and posts handler
 * message 2, which refreshes the position through updateProgress and then reposts itself about
 * once a second. hide slides the bar down and cancels that message. Dragging the seek bar stops
 * the refresh, previews the target time and seeks on release. The dragging and showing flags and
 * the cached duration are shared by the handler, the seek listener and the click and key paths.
 */
package com.jalsaza.universitypie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.tal.media.widget.TalMediaControl;

import java.util.Locale;

/**
 * 视频控制器
 */
public class MediaRecordController extends FrameLayout {
    private TalMediaControl mediaPlayer;
    private ImageButton playPauseButton;
    private ProgressBar seekBar;

    private int hiddenTop;
    private boolean showing;
    private TextView totalTimeView, currentTimeView;
    /**
     * The last duration read by updateProgress, in ms. The seek listener turns progress into a
     * position with it, so before the first refresh it is 0 and any seek goes to 0.
     */
    private long duration;
    /**
     * True while the user holds the thumb; it keeps updateProgress from moving the bar under the
     * finger.
     */
    private boolean dragging;

    private View bgView;

    public MediaRecordController(Context context) {
        this(context, null);
    }

    public MediaRecordController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_record_controller, this);
        initViews(this);
    }

    public ProgressBar getSeekBar() {
        return seekBar;
    }

    private void initViews(View v) {
        playPauseButton = (ImageButton) v.findViewById(R.id.mediacontroller_play_pause);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(clickListener);
        }
        seekBar = (ProgressBar) v.findViewById(R.id.mediacontroller_seekbar);
        seekBar.setPadding(0, 0, 0, 0);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                SeekBar sb = (SeekBar) seekBar;
                sb.setOnSeekBarChangeListener(seekListener);
                sb.setThumbOffset(1);
            }
            // The 0–1000 scale gives per-mille resolution; every conversion below divides by 1000.
            seekBar.setMax(1000);
        }
        totalTimeView = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        currentTimeView = (TextView) v.findViewById(R.id.mediacontroller_time_current);
    }

    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            togglePlayPause();
            show();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar sb) {
            dragging = true;
            show();
            // show has just posted message 2, so it is removed again to keep the refresh from
            // running during the drag.
            progressHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromuser) {
            // Only user changes are previewed, since updateProgress also calls setProgress.
            // Example: a duration of 200000 ms at progress 250 gives 50000 ms, shown as 00:50.
            if (fromuser) {
                long mNewPosition = (duration * progress) / 1000;
                String title = formatTime(mNewPosition);
                if (currentTimeView != null) {
                    currentTimeView.setText(title);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar sb) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) ((duration * sb.getProgress()) / 1000));
            }
            show();
            progressHandler.removeMessages(2);
            dragging = false;
            // The refresh resumes one second after the seek instead of at once.
            progressHandler.sendEmptyMessageDelayed(2, 1000);
        }
    };


    public View getView() {
        return this;
    }

    public void show() {
        if (!showing) {
            offsetTopAndBottom(0);
            showing = true;
            // Slides in from one full height below over 150 ms; setFillAfter keeps the end
            // position once the animation ends.
            TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            a.setFillAfter(true);
            a.setDuration(150);
            startAnimation(a);

        }
        updatePlayButton();
        // Starts an immediate progress refresh, which begins the self-reposting loop.
        progressHandler.sendEmptyMessage(2);
    }

    public void hide() {
        if (showing) {
            try {
                if (hiddenTop == 0) {
                    hiddenTop = getTop() + getHeight();
                }
                // Cancelled before the bar moves, so no refresh runs while it is hidden.
                progressHandler.removeMessages(2);
                offsetTopAndBottom(getHeight());
                TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                a.setFillAfter(true);
                a.setDuration(150);
                startAnimation(a);
            } catch (IllegalArgumentException ex) {

            }
            // The flag is cleared even if the animation setup threw, so the next show runs its
            // slide-in.
            showing = false;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    long pos = updateProgress();
                    // The loop stops while the user drags or once the bar is hidden; show and
                    // onStopTrackingTouch start it again.
                    if (!dragging && showing) {
                        Message m = obtainMessage(2);
                        // The delay lines the next refresh up with the next whole second of
                        // playback: at position 12345 ms it waits 1000 - 345 = 655 ms.
                        sendMessageDelayed(m, (1000 - (pos % 1000)));
                        updatePlayButton();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private long updateProgress() {
        // Returning 0 makes the handler wait a full 1000 ms before the next refresh.
        if (mediaPlayer == null || dragging) {
            return 0;
        }
        if (!seekBar.isEnabled())
            return 0;

        int pos = mediaPlayer.getCurrentPosition();
        int dur = mediaPlayer.getDuration();

        if (seekBar != null) {
            // A duration of zero or less leaves the progress where it was, but the labels and the
            // cached duration are still updated.
            if (dur > 0) {
                // Computed in long because 1000 * pos in int would overflow once pos passed
                // 2147483 ms, about 36 minutes. Example: pos 30000 and dur 120000 give 250.
                long progress = 1000L * pos / dur;
                seekBar.setProgress((int) progress);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // The buffer percentage, 0–100, is multiplied by 10 to fit the 0–1000 bar.
            seekBar.setSecondaryProgress(percent * 10);
        }
        duration = dur;

        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(pos));
        return pos;
    }

    private static String formatTime(long milli) {

        // Rounds to the nearest second: 65400 ms becomes 65 s and shows as 01:05, while 3599600 ms
        // rounds to 3600 s and shows as 01:00:00.
        int totalSeconds = (int) (milli / 1000.0 + 0.5);
        int s = totalSeconds % 60;
        int m = totalSeconds / 60 % 60;
        int h = totalSeconds / 3600;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s).toString();
        } else {
            return String.format(Locale.US, "%02d:%02d", m, s).toString();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches so they never reach views behind the bar.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach the loop restarts; any pending message is removed first so that only one
        // loop runs.
        if (showing) {
            progressHandler.removeMessages(2);
            progressHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending refreshes are dropped so the handler stops updating a detached view.
        progressHandler.removeMessages(2);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // These keys are consumed on every event, but only the first ACTION_DOWN with no repeat
        // toggles playback.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                togglePlayPause();
                show();
                if (playPauseButton != null) {
                    playPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    updatePlayButton();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Consumed on both down and up; the showing check turns the second hide into a no-op.
            hide();
            return true;
        }
        show();
        return super.dispatchKeyEvent(event);
    }

    public void updatePlayButton() {
        if (playPauseButton != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_video_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_video_play);
            }
        }
    }

    private void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
                // The view passed to setBg is hidden when playback is started from here, but only
                // if it is currently visible.
                if (bgView != null && bgView.getVisibility() == VISIBLE) {
                    bgView.setVisibility(GONE);
                }
            }
            updatePlayButton();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (seekBar != null) {
            // Disabling resets both labels to 00:00 and both bar levels to 0. A disabled seek bar
            // also makes updateProgress return early, so these values stay reset.
            if (!enabled) {
                if (totalTimeView != null) {
                    totalTimeView.setText(formatTime(0));
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(formatTime(0));
                }
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setMediaPlayer(TalMediaControl player) {
        mediaPlayer = player;
        updatePlayButton();
    }

    public void setBg(View bg) {
        this.bgView = bg;
    }
}
