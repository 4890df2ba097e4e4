/*
 * Shows a bottom bar for audio playback, with a play/pause button, a circular progress ring, a
 * title, a detail link, a cover and a playlist button. The host calls bindService to start and
 * bind MusicService. Once connected, a PlaybackListener turns start, pause, resume, stop, progress
 * and completion events into updates of the shared fields currentAlbum, displayAlbum and playing,
 * and redraws through updateView. A handler message sent 500 ms after binding reads the service
 * state once, and a delayed message after completion resets the play icon. Clicks either drive the
 * service or open the detail or playlist screens, and unbindService drops the listener and the
 * binding.
 */
package com.jalsaza.universitypie.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.FMDetailActivity;
import com.jalsaza.universitypie.activity.FMPlayListActivity;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放时的底边栏
 */

public class ViewMusicBottomBar extends LinearLayout implements View.OnClickListener {
    private ImageView playButton;
    private ImageView playListButton;
    private TextView titleView;
    private TextView detailView;
    private Context context;
    private MusicService musicService;
    private CircleProgressBar progressBar;
    /**
     * Mirrors whether audio is playing, as last reported by the service callbacks or the handler;
     * it chooses between the pause and play icons.
     */
    private boolean playing;
    private ImageView coverView;
    /**
     * Id used to open the detail screen. setPlayList sets it only when given a non-empty id, and a
     * click overwrites it with the service's current album id when there is one.
     */
    private String fmId;

    private AlbumBean currentAlbum;//当前播放的专辑

    private List<AlbumBean> albumList;//播放列表
    private AlbumBean displayAlbum;//显示的专辑
    private LinearLayout centerLayout;
    /**
     * 绑定监听器
     **/
    private void bindListeners(){
        // All six targets share this view's onClick, which dispatches by view id.
        playButton.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        playListButton.setOnClickListener(this);
        detailView.setOnClickListener(this);
        coverView.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
    }

    public ViewMusicBottomBar(Context context) {
        this(context, null);
    }

    public ViewMusicBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before bindListeners because the listeners are attached to views that
        // bindViews looks up after inflation.
        init(context);
        bindListeners();
    }

    private void init(Context context){
        this.context = context;
        // Inflates the layout into this LinearLayout itself, so findViewById in bindViews finds
        // the children directly.
        inflate(context, R.layout.view_music_bottom_bar, this);
        bindViews();
        //初始为暂停状态
        updateView(displayAlbum, playing);
    }

    /**绑定控件**/
    private void bindViews(){
        playButton = (ImageView) findViewById(R.id.ivPlay);
        playListButton = (ImageView) findViewById(R.id.ivPlayList);
        titleView = (TextView) findViewById(R.id.tvFmTitle);
        detailView = (TextView) findViewById(R.id.tvShowDetail);
        progressBar = (CircleProgressBar) findViewById(R.id.mCircleProgressBar);

        coverView = (ImageView) findViewById(R.id.ivMusicPic);
        centerLayout = (LinearLayout) findViewById(R.id.llBarCenter);
    }

    /**当播放状态，播放列表等改变后，调用该方法进行界面刷新**/
    public void refresh(){
        if(musicService != null){
            // Takes the album from the service when connected; otherwise the cached currentAlbum
            // is redrawn. The playing flag is left unchanged either way.
            currentAlbum = musicService.getCurrentAlbum();
        }
        displayAlbum = currentAlbum;
        updateView(displayAlbum, playing);
    }

    /**更新界面**/
    private void updateView(AlbumBean album, boolean isPlaying){
        // Shows pause while playing and play while paused, so the icon names the action a tap
        // performs.
        playButton.setImageResource(isPlaying ? R.drawable.icon_fm_bar_pause :
                R.drawable.icon_fm_bar_play);
        // A null album leaves the previous title in place rather than clearing it.
        if(album != null){
            titleView.setText(album.title);
        }
        // The detail link is INVISIBLE rather than GONE, so the layout keeps its space when there
        // is no album or the album id is empty.
        if(album != null && !TextUtils.isEmpty(album.id)){
            detailView.setVisibility(View.VISIBLE);
        }else{
            detailView.setVisibility(View.INVISIBLE);
        }
    }

    /**设置播放列表**/
    public void setPlayList(List<AlbumBean> list, String currentId){
        // The list is also kept locally because togglePlay and playFm push it to the service
        // again, and the service may not be connected when this is called.
        this.albumList = list;
        if(musicService != null)musicService.setAlbumList(list);
        // An empty currentId keeps the previous fmId.
        if(!TextUtils.isEmpty(currentId)){
            this.fmId = currentId;
        }
    }

    public void togglePlay(){
        if(musicService != null){
            // Re-sends the stored list before playing so the service uses the list from
            // setPlayList; with no service connection the whole method does nothing.
            musicService.setAlbumList(albumList);
            // When AppUtils.canPlayAudio returns false, a mobile data warning is shown instead of
            // playing.
            if(AppUtils.canPlayAudio(getContext())){
                // With no player yet, playCurrent starts the current item; otherwise the existing
                // player is toggled between play and pause.
                if(musicService.isPlayerNull()){
                    musicService.playCurrent();
                }else{
                    musicService.togglePlayPause();
                }
            }else{
                AppUtils.showMobileDataWarning(getContext());
            }
        }
    }

    /**
     * If the id matches the current album, the player is started or toggled with
     * toggleOrPause(false). Otherwise the matching album from albumList is played through
     * playAlbum, and an id not found in the list does nothing.
     */
    public void playFm(String clickFmId){
        if(musicService != null){
            AlbumBean clickAlbum = findAlbum(clickFmId);
            if(AppUtils.canPlayAudio(getContext())){
                // currentAlbum.id is dereferenced here, so the current album is expected to carry
                // a non-null id.
                if(currentAlbum != null && currentAlbum.id.equals(clickFmId)){
                    musicService.setAlbumList(albumList);
                    if(musicService.isPlayerNull()){
                        musicService.playCurrent();
                    }else{
                        musicService.toggleOrPause(false);
                    }
                }else if(clickAlbum != null){
                musicService.playAlbum(clickAlbum, true);
                }
            }else{
                AppUtils.showMobileDataWarning(getContext());
            }
        }
    }

    /**
     * Linear search by id that returns the first match and skips null entries; it returns null
     * when the list is null or holds no match.
     */
    private AlbumBean findAlbum(String albumId){
        if(albumList != null){
            for(AlbumBean albumBean : albumList){
                if(albumBean != null && albumBean.id.equals(albumId)){
                    return albumBean;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The play button and progress ring share one action, and the detail text, cover and
        // centre area share another.
        switch (v.getId()){
            case R.id.ivPlay:
            case R.id.mCircleProgressBar:
                togglePlay();
                break;
            case R.id.tvShowDetail:
            case R.id.ivMusicPic:
            case R.id.llBarCenter:
                // Prefers the service's current album id so the detail screen opens the FM
                // actually playing, and falls back to the last fmId otherwise.
                if(musicService != null && musicService.getCurrentAlbum() != null){
                    fmId = musicService.getCurrentAlbum().id;
                }
                if(!TextUtils.isEmpty(fmId)){
                    // The detail screen receives the id as "fm_id" and the flag "isFromOtherPager"
                    // set to true.
                    getContext().startActivity(new Intent(getContext(), FMDetailActivity.class).
                            putExtra("fm_id", fmId).
                            putExtra("isFromOtherPager", true));
                }
                break;
            case R.id.ivPlayList:
                // Reads the list back from the service so the playlist screen shows what the
                // service holds, not only what was passed in.
                if(musicService != null)albumList = musicService.getAlbumList();
                if(!AppUtils.isEmpty(albumList)){//至少一首才能跳转
                    // The cast requires the list to be an ArrayList, as
                    // putParcelableArrayListExtra takes one; "type" 2 is passed to the playlist
                    // screen as is.
                    getContext().startActivity(new Intent(getContext(), FMPlayListActivity.class).
                    putParcelableArrayListExtra("playList", (ArrayList<? extends Parcelable>) albumList).
                    putExtra("type", 2));
                }else{
                    CommonUtils.showShortToast("播放列表没有音乐哦");
                }
                break;
        }
    }

    /**绑定音乐播放服务**/
    public void bindService(){
        try{
            Intent intent = new Intent(context, MusicService.class);
            // Limiting the intent to the app's own package makes it explicit.
            intent.setPackage("com.jalsaza.universitypie");
            if(serviceConnection != null){
                // Calling startService before bindService keeps the service running after this bar
                // unbinds, so playback can outlive the bar.
                context.startService(intent);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Message 200 is posted after 500 ms whether or not binding worked; if the service is not
        // connected by then, the handler does nothing.
        handler.sendEmptyMessageDelayed(200, 500);
    }

    /**解绑播放服务**/
    public void unbindService(){
        try{
            // Clears the listener first so the service stops calling back into this view.
            if(musicService != null)musicService.setListener(null);
            if(serviceConnection != null){
                // Exceptions from unbinding, such as unbinding a connection that was never bound,
                // are caught and printed.
                context.unbindService(serviceConnection);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Handles the delayed initial sync (200) and the delayed end-of-playback reset (404).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200://初始化播放器
                    if (musicService != null) {
                        // Copies the playing state and current album from the service into the
                        // shared fields, then redraws.
                        playing = musicService.isPlaying2();
                        currentAlbum = musicService.getCurrentAlbum();
                        displayAlbum = currentAlbum;
                        updateView(displayAlbum, playing);
                    }
                    break;
                case 404://播放结束
                    playing = false;
                    // Only the icon is reset; the title and detail link keep showing the finished
                    // album.
                    playButton.setImageResource(R.drawable.icon_fm_bar_play);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Expects the local binder of a service in the same process; any other binder
                // fails this cast.
                musicService = ((MusicService.LocalBinder) service).getService();
                if (musicService != null) {
                    musicService.setListener(new PlaybackListener() {
                        @Override
                        public void onStart() {
                            if (musicService != null) {
                                currentAlbum = musicService.getCurrentAlbum();
                                displayAlbum = currentAlbum;
                                playing = true;
                                updateView(displayAlbum, true);
                            }
                        }

                        @Override
                        public void onPause() {
                            playing = false;
                            if (musicService != null) {
                                currentAlbum = musicService.getCurrentAlbum();
                            }
                            displayAlbum = currentAlbum;
                            updateView(displayAlbum, false);
                        }

                        @Override
                        public void onResume() {
                            playing = true;
                            if (musicService != null) {
                                displayAlbum = musicService.getCurrentAlbum();
                            }
                            displayAlbum = currentAlbum;
                            updateView(displayAlbum, true);
                        }

                        @Override
                        public void onStop() {
                            if (musicService != null) displayAlbum = musicService.getCurrentAlbum();
                            displayAlbum = currentAlbum;
                            playing = false;
                            updateView(displayAlbum, false);
                        }

                        @Override
                        public void onProgress(long playTime, long allTime, int currentProgress) {
                            if (progressBar != null) {
                                // The ring takes currentProgress as the service passes it, and
                                // refresh then redraws the title and icon on every progress tick.
                                progressBar.setProgress(currentProgress);
                            }
                            if (musicService != null)
                                displayAlbum = musicService.getCurrentAlbum();
                            displayAlbum = currentAlbum;
                            refresh();
                        }

                        @Override
                        public void onComplete() {
                            // Completion is handled through the handler 500 ms later rather than
                            // directly inside the callback.
                            handler.sendEmptyMessageDelayed(404, 500);//播放结束
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
}
