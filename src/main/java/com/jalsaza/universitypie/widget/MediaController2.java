/*
 * A play/pause overlay for a TalMediaControl, driven by one button and by media keys. Clicks and
 * key presses call togglePlayPause to start or pause the player, then show, which makes the
 * overlay visible and refreshes the icon through updatePlayState and setPlayState. Until
 * setMediaPlayer is called, toggling does nothing and the icon shows play.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.jalsaza.universitypie.R;
import com.tal.media.widget.TalMediaControl;

public class MediaController2 extends FrameLayout {

    /**
     * Null until setMediaPlayer is called; every read of it checks for null first.
     */
    private TalMediaControl mediaPlayer;
    private ImageButton playPauseButton;

    public MediaController2(Context context) {
        this(context, null);
    }

    public MediaController2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this as the root, so the layout's views are children of the controller
        // before initViews looks up the button by id.
        LayoutInflater.from(context).inflate(R.layout.media_video_controller, this);
        initViews(this);
    }

    private void initViews(View v) {
        playPauseButton = (ImageButton) v.findViewById(R.id.mediacontroller_play_pause);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(clickListener);
        }
    }


    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            togglePlayPause();
            show();
        }
    };

    public View getView() {
        return this;
    }

    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
        // Runs even when the overlay is already visible, so every click or key press brings the
        // icon back in line with the player's real state.
        updatePlayState();
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (isShowing()) {
            // INVISIBLE rather than GONE, so the controller keeps its layout space while hidden.
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so taps on the overlay never reach views behind it.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a play/pause key toggles; repeats and key-ups of those
        // keys fall through to the default path at the end.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayPause();
            show();
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    updatePlayState();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;
        }
        // Any other key reveals the controller before normal dispatch.
        show();
        return super.dispatchKeyEvent(event);
    }

    private void updatePlayState() {
        playPauseButton.requestFocus();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            setPlayState(true);
        } else {
            setPlayState(false);
        }
    }

    private void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        }
    }

    public void setMediaPlayer(TalMediaControl player) {
        mediaPlayer = player;
        updatePlayState();
    }

    public void setPlayState(boolean isPlaying) {
        playPauseButton.requestFocus();
        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_video_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_video_play);
        }
    }
}
