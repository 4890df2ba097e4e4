/*
 * Plays a recorded lesson video described by the VideoModel passed in the "video_model" extra. If
 * the model is present, onCreate styles the action bar and starts playback at once. Tapping the
 * video toggles an overlay made of the action bar, the control bar and the like counter.
 * messageHandler drives that overlay: message 1 hides it, message 2 shows it, and each show
 * schedules a hide 3 seconds later. The like counter plays a floating animation and posts a like
 * to the server, raising the shown count on success. Playback pauses in onPause, restarts in
 * onResume, and is stopped on back and on destroy.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity2;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.ActivityStack;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.MediaRecordController;
import com.jalsaza.universitypie.widget.PeriscopeLayout;
import com.tal.media.player.IMediaPlayer;
import com.tal.media.widget.TalMediaControl;

import java.util.Map;

/**
 * 功能描述：播放录课视频
 */
public class RecordVideoActivity extends BaseActivity2 implements View.OnClickListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

    private ActionBars actionBar;//标题栏
    private TalMediaControl mediaControl;//媒体播放对象
    private MediaRecordController recordController;//播放控制条
    private RelativeLayout videoContainer;
    /**
     * Delivers what=1 (hide controls) and what=2 (show controls) to onMessage on this activity.
     */
    private BaseActivity2.BaseActivity2Handler messageHandler;
    private VideoModel videoModel;
    private ImageView pauseToPlayIcon;
    private UserInfoModelNew userInfo;
    private PeriscopeLayout periscopeLayout;
    private TextView goodNumsView;
    /**
     * The like count parsed from the first teach_stat entry; it is raised locally after each
     * accepted like.
     */
    private int goodTotal;
    private ProgressBar loadingProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = AppPrefs.getUserInfo();
        ActivityStack.getInstance().addActivity(this);

        setContentView(R.layout.activity_recordview);
        this.actionBar = (ActionBars) findViewById(R.id.action_bar);
        this.pauseToPlayIcon = (ImageView) findViewById(R.id.iv_pause_toplay);
        this.periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        this.goodNumsView = (TextView) findViewById(R.id.tv_good_nums);
        this.goodNumsView.setOnClickListener(this);
        this.videoContainer = (RelativeLayout) findViewById(R.id.video_view);
        this.loadingProgress = (ProgressBar) this.findViewById(R.id.pb_progressbar);

        this.videoContainer.setOnClickListener(this);
        this.messageHandler = new BaseActivity2.BaseActivity2Handler(this);

        videoModel = (VideoModel) getIntent().getExtras().getSerializable("video_model");

        // Without a model, neither the player nor the controller is created. The null checks in
        // onPause, onResume, onBackPressed and setControlsVisible cover that case.
        if (videoModel != null) {
            setupActionBar();
            setupPlayer();
        }

    }

    private void setupActionBar() {
        this.actionBar.adjustStatusBarHeight();
        this.actionBar.setTitle("录播");
        this.actionBar.setLineVisible(false);
        this.actionBar.setMyBackground(CommonUtils.getColor2(R.color.color_black_alpha));
        TextView backButton = actionBar.getLeft_button();
        backButton.setTextColor(Color.WHITE);
        backButton.setText("返回");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView title = actionBar.getTitleView();
        title.setText(videoModel.name);
        title.setTextColor(Color.WHITE);
    }

    private void setupPlayer() {
        if (!AppUtils.isEmpty(videoModel.teach_stat)) {
            try {
                // If good_total cannot be parsed, goodTotal stays 0 and the counter shows the
                // formatted 0.
                goodTotal = Integer.parseInt(videoModel.teach_stat.get(0).good_total);
            } catch (Exception e) {
                e.printStackTrace();
            }

            goodNumsView.setText(CommonUtils.formatCount(goodTotal));
        }


        // init videoview
        this.mediaControl = new TalMediaControl(this);
        this.recordController = (MediaRecordController) findViewById(R.id.mm_control);
        // Binding the controller to mediaControl lets its play and seek controls act on this
        // player.
        this.recordController.setMediaPlayer(this.mediaControl);
        this.recordController.setEnabled(true);
        // The render view keeps its own size and is centred inside the video container.
        RelativeLayout.LayoutParams renderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        renderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mediaControl.setRenderView(videoContainer, renderParams);
        videoContainer.setOnClickListener(this);
        mediaControl.setOnInfoListener(this);
        mediaControl.setOnErrorListener(this);
        mediaControl.setOnCompletionListener(this);
        this.mediaControl.setVideoURI(Uri.parse(this.videoModel.record_stream), 0L);
        videoContainer.requestFocus();
        // Playback starts here, and onResume calls start again and shows the controls.
        mediaControl.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_view:
                //移除遮罩层的隐藏控制器的消息
                this.messageHandler.removeMessages(1);
                if (this.actionBar.getVisibility() == View.VISIBLE) {
                    setControlsVisible(false);
                } else {
                    setControlsVisible(true);
                }
                break;
            case R.id.tv_good_nums:
                likeVideo(v);
                break;

            // This covers the action bar's back button and any other view that registers this
            // listener.
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Plays a floating animation anchored 20 dp right and 50 dp below the tapped view's window
     * position, then posts one like for the video's teacher. An animation failure is caught, so
     * the request is still sent. On success the count rises by one only when the response parses
     * and its state is not "0"; otherwise a failure toast is shown.
     */
    private void likeVideo(final View view) {
        try {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            location[0] += AppUtils.dpToPx(20.0F);
            location[1] += AppUtils.dpToPx(50.0F);
            AppUtils.showPeriscopeAnimation(periscopeLayout, location, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (videoModel == null) {
            return;
        }
        String teacherGoodUrl = UrlConstants.teacherGoodUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", userInfo.user_id);
        params.put("gkptoken", AppUtils.getUserToken(userInfo.user_id));
        params.put("tid", videoModel.teacher_id);
        params.put("gnum", "1");

        RequestManager.getInstance().post(teacherGoodUrl, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                StringResponseModel responseModel = RequestManager.getInstance().fromJson(response, StringResponseModel.class);
                if (responseModel == null || "0".equals(responseModel.state)) {
                    CommonUtils.showShortToast("点赞失败！");
                } else {
                    goodTotal++;
                    goodNumsView.setText(CommonUtils.formatCount(goodTotal));
                }
            }
        }).setTag(this);
    }


    /**
     * Moves the bar to its final position with offsetTopAndBottom, then plays a 150 ms slide over
     * its own height. Showing slides from -100% to 0, hiding from 0 to -100%, and fillAfter keeps
     * the end position. Visibility changes only in onAnimationEnd, so during the slide the bar
     * still reports its previous state to setControlsVisible.
     */
    private void animateActionBar(final boolean show) {
        TranslateAnimation slideAnimation;
        if (show) {
            this.actionBar.offsetTopAndBottom(0);
            slideAnimation =
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        } else {
            this.actionBar.offsetTopAndBottom(-this.actionBar.getHeight());
            slideAnimation =
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        }
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(150L);
        this.actionBar.startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    RecordVideoActivity.this.actionBar.setVisibility(View.VISIBLE);
                } else {
                    RecordVideoActivity.this.actionBar.setVisibility(View.INVISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Both overlay messages are removed so the controls do not toggle while the screen is in the
     * background.
     */
    protected void onPause() {
        super.onPause();
        this.messageHandler.removeMessages(1);
        this.messageHandler.removeMessages(2);
        if (mediaControl != null) {
            this.mediaControl.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (mediaControl != null) {
            // Message 2 shows the controls, which in turn schedules the 3-second auto-hide.
            this.mediaControl.start();
            this.messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        //1 是隐藏控制器
        if (msg.what == 1) {
            // Removing queued duplicates means a burst of the same message is handled once.
            this.messageHandler.removeMessages(1);
            setControlsVisible(false);
            //2是显示控制器
        } else if (msg.what == 2) {
            this.messageHandler.removeMessages(2);
            setControlsVisible(true);
        }
    }


    /**
     * Showing always schedules a hide after 3 seconds, even when the controls are already visible.
     * Both directions only animate when the action bar is not yet in the requested state, which
     * makes repeated calls harmless for the views.
     */
    private void setControlsVisible(boolean visible) {
        if (this.recordController == null) {
            return;
        }
        //根据参数选择是显示还是隐藏控制器
        if (visible) {
            //3秒后自动隐藏
            this.messageHandler.sendEmptyMessageDelayed(1, 3000L);
            if (this.actionBar.getVisibility() != View.VISIBLE) {
                animateActionBar(true);
                this.recordController.show();
                goodNumsView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.actionBar.getVisibility() == View.VISIBLE) {
                animateActionBar(false);
                this.recordController.hide();
                goodNumsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        // Each info code is logged before it is handled, and true is returned for every code.
        EventLogger.logEvent("infooooooooooooo", what + "                 what");
        // 缓冲开始卡顿
        switch (what) {
            // 701 shows the loading spinner and 702 hides it.
            case 701:
                if (this.loadingProgress.getVisibility() != View.VISIBLE) {
                    this.loadingProgress.setVisibility(View.VISIBLE);
                }
                break;

            case 702:
                if (this.loadingProgress.getVisibility() == View.VISIBLE) {
                    this.loadingProgress.setVisibility(View.GONE);
                }
                break;

            // Code 3 clears the spinner and the pause icon and makes the action bar visible
            // without animation. It then shows the controller and schedules the usual 3-second
            // hide.
            case 3:
                if (this.loadingProgress.getVisibility() == View.VISIBLE) {
                    this.loadingProgress.setVisibility(View.GONE);
                }
                if (this.pauseToPlayIcon.getVisibility() == View.VISIBLE) {
                    this.pauseToPlayIcon.setVisibility(View.GONE);
                }
                if (this.actionBar.getVisibility() != View.VISIBLE) {
                    this.actionBar.setVisibility(View.VISIBLE);
                }
                this.recordController.show();
                this.messageHandler.sendEmptyMessageDelayed(1, 3000L);
                break;
        }

        return true;
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        return false;
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.mediaControl != null) {
            // onBackPressed also stops playback, so this covers exits that do not go through the
            // back key.
            this.mediaControl.stopPlayback();
        }
    }


    @Override
    public void onBackPressed() {
        if (this.mediaControl != null) {
            this.mediaControl.stopPlayback();
        }
        super.onBackPressed();
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        // View updates are posted to the UI thread because the completion callback is not assumed
        // to arrive on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay slides in and the seek bar's primary and secondary progress reset to
                // 0. No hide is scheduled here, so the controls stay visible until the video is
                // tapped.
                animateActionBar(true);
                recordController.show();
                recordController.getSeekBar().setProgress(0);
                recordController.getSeekBar().setSecondaryProgress(0);
            }
        });
    }
}
