/*
 * Shows the detail page of one FM album and acts as the remote control for a shared MusicService.
 * The page loads the album JSON by id, or reads the cached copy when offline, and fills the title,
 * like count and HTML body. It then hands the album and its play list to the bound service and may
 * start playback. Both services are started and bound in onResume and unbound in onPause, so
 * musicService and downLoadService can be null until a connection arrives, and most calls check
 * for that. The PlaybackListener installed on connection drives the UI through handler messages
 * 220 (the one-second clock), 530 (the play icon) and 120 (sync). It also reloads the page
 * whenever the service moves to a different album.
 */
package com.jalsaza.universitypie.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseBrowserActivity;
import com.jalsaza.universitypie.base.Config;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.cache.MusicDownTaskDao;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.interfaceModel.FmDetailResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.service.DownLoadService;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.DownloadListener2;
import com.jalsaza.universitypie.utils.PlaybackListener;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.StringCallback;
import com.jalsaza.universitypie.widget.PeriscopeLayout;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 移动电台
 */
public class FMDetailActivity extends BaseBrowserActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, StringCallback {
    /**
     * Lets onResume tell its first call apart from later returns; on later returns after a push
     * launch it finishes the setup that initView skipped.
     */
    private boolean isFirstResume = true; //是否是onResume第一次调用
    /**
     * Created only in setupViews, so it is null for a logged-out push launch until setup runs;
     * messages posted to it arrive in onMessage.
     */
    private BaseActivity.BaseActivityHandler handler;
    private WebView webView;
    private ImageView playButton, preButton, nextButton, downloadButton;
    private SeekBar seekBar;
    private ImageView listButton;
    private UserInfoModelNew userInfo; //用户信息
    /**
     * Replaced only when a reply carries a non-empty album list, so a reply without one keeps the
     * previous list.
     */
    private List<AlbumBean> playList; //播放列表
    /**
     * currentAlbum is rebuilt from each applied reply and is what the page shows; playingAlbum is
     * the last value read from the service.
     */
    private AlbumBean currentAlbum, playingAlbum; //当前页面的FM专辑播放对象
    private TextView tvTotalTime, tvPlayTime;
    private TextView tvGoodNumber;
    private String goodNum;
    private TaskShareBean shareBean;//分享任务对象
    /**
     * Read from the launching intent and used only by the first load in loadFmDetail.
     */
    private boolean needPlay; //是否需要立即播放
    private PeriscopeLayout periscopeLayout;
    private String fmId;  //FM专辑Id
    private String title; //FM专辑标题
    /**
     * Milliseconds shown in tvPlayTime. Each 220 tick adds 1000, onStart resets it to 0, and a
     * seek or the first synced progress event recomputes it from a percentage.
     */
    private long playPosition; //当前进度
    private boolean isFromOtherPager; //是否来源于其他页面
    private LoadingDialog loadingDialog;
    /**
     * Set by setupViews so that onResume runs setup once when initView skipped it.
     */
    private boolean isInitialized; //是否初始化了
    private boolean isPush; //推送需要替换当前界面
    /**
     * While false, the next progress event for the shown album recomputes playPosition from the
     * percentage and restarts the clock. Every new load, resume or stopped tick clears it so the
     * clock aligns again.
     */
    private boolean progressSynced = false; //消息提醒同一首歌的进度同步
    private MusicService musicService;
    private DownLoadService downLoadService;

    /**
     * Creates one dialog lazily and reuses it for every load and callback in this activity.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    @Override
    protected void onMessage(Message msg) {
        // 220 is a self-reposting one-second tick, 530 redraws the play icon, and 120 aligns the
        // page with the service's current album.
        switch (msg.what) {
            case 220:    //播放时候计时
                // The clock runs only while the service reports playing. Once it stops, the time
                // reads zero and progressSynced is cleared so the next progress event starts a
                // fresh chain.
                if (musicService != null && musicService.isPlaying2()) {
                    if (tvPlayTime != null)
                        tvPlayTime.setText(CommonUtils.formatDuration(playPosition));
                    // The value is shown first and then advanced, for example 61000 is displayed
                    // as the current time and the next tick one second later shows 62000.
                    playPosition += 1000;
                    handler.sendEmptyMessageDelayed(220, 1000);
                } else {
                    if (tvPlayTime != null)
                        tvPlayTime.setText(CommonUtils.formatDuration(0));
                    progressSynced = false;
                }
                break;
            case 530: //绘制播放按钮状态
                // The play icon appears only when isCurrentPaused holds; every other state gets
                // the pause icon.
                if (playButton != null)
                    playButton.setImageResource(isCurrentPaused() ? R.drawable.icon_fm_item_play : R.drawable.icon_fm_item_pause);
                break;
            case 120: //顶部的和底部的播放状态保持一致
                syncWithPlayingAlbum();
                break;
        }
        // All messages, including the three handled here, are also passed on to the base class.
        super.onMessage(msg);
    }

    /**
     * 顶部的和底部的播放状态保持一致
     */
    private void syncWithPlayingAlbum() {
        // The service is bound only after onResume's connection arrives, so early 120 messages do
        // nothing.
        if (musicService == null)
            return;
        //获取顶部的播放内容
        AlbumBean topAlbum = musicService.getCurrentAlbum();
        // Reloads only when the page already has an id and the service's current album differs.
        // The reload shows no loading state, applies no auto-play rules and starts no playback.
        if (topAlbum != null && !TextUtils.isEmpty(fmId) && !topAlbum.id.equals(fmId)) {
            // fmId is switched before the reload so that previous/next checks, download-finish
            // matching and progress checks use the new id at once.
            fmId = topAlbum.id;
            loadAlbum(topAlbum.id, false, false, false, false);
        }
    }

    @Override
    protected void initData() {
        MobclickAgent.onEvent(this, "fm_detail");
        // Subscribes this activity to EventBus String events (see onEvent); the matching
        // unregister is in onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
        setShowHeadView(true);
        fmId = getIntent().getStringExtra("fm_id");
        isPush = getIntent().getBooleanExtra("isPush", false);
        needPlay = getIntent().getBooleanExtra("needPlay", false);
        isFromOtherPager = getIntent().getBooleanExtra("isFromOtherPager", false);
        shareBean = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_fm_detail;
    }

    /**
     * EventBus delivers posted Strings here, and only "finish" closes the page.
     */
    public void onEvent(String msg) {
        if ("finish".equals(msg)) {
            finish();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A push launch with no logged-in user opens login instead and skips setup. isInitialized
        // stays false, so a later onResume calls setupViews.
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(
                    new Intent(this, UserLoginActivity.class)
                            .putExtra("isPush", true)
            );
        } else {
            setupViews();
        }
    }

    /**
     * 初始化视图操作
     */
    private void setupViews() {
        // Set first so onResume never runs setup twice.
        isInitialized = true;
        // The handler must exist before loadFmDetail, because playIfNeeded posts 530 on it.
        handler = new BaseActivity.BaseActivityHandler(this);
        // loadAlbum reads userInfo.user_id, so no load may run before this line.
        userInfo = AppPrefs.getUserInfo();
        actionBars.setLeftBack(this);
        actionBars.getRightImage().setVisibility(View.VISIBLE);
        actionBars.getRightImage().setImageResource(R.drawable.ic_share);
        actionBars.getRightImage().setOnClickListener(this);
        webView = (WebView) findViewById(R.id.mWebView);
        initWebView(webView, this);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        preButton = (ImageView) findViewById(R.id.ivMusicPre);
        nextButton = (ImageView) findViewById(R.id.ivMusicNext);
        downloadButton = (ImageView) findViewById(R.id.ivMusicDown);
        seekBar = (SeekBar) findViewById(R.id.mSeekBar);
        listButton = (ImageView) findViewById(R.id.ivMusicList);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
        tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
        tvGoodNumber = (TextView) findViewById(R.id.tvGoodNumber);
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        // The first load runs before any service is bound. If it applies while musicService is
        // still null, the list and album are not handed over and no playback starts.
        loadFmDetail();
        setListeners();
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // The activity itself handles every click; the share button's listener is set in
        // setupViews.
        playButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        tvGoodNumber.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 加载FM详情
     */
    private void loadFmDetail() {
        // The first load shows the page loading state, uses no dialog, applies the auto-play rules
        // and uses needPlay from the intent.
        loadAlbum(fmId, true, false, true, needPlay);
    }

    /**
     * @param fmId 给的是当前的FmId
     * @param needInitFlag 为true时显示页面加载状态
     * @param needDialog 为true时显示加载对话框
     * @param needCycle 是否按自动播放规则处理
     * @param needPlay 是否需要播放当前音乐
     */
    private void loadAlbum(String fmId, boolean needInitFlag, boolean needDialog, boolean needCycle, boolean needPlay) {
        // The same URL string is the cache key, so loadCachedDetail finds only a reply saved
        // earlier under exactly this user id, token and album id.
        String url = String.format(UrlConstants.fmIntroUrl,
                userInfo.user_id, AppUtils.getUserToken(userInfo.user_id), fmId);
        // When offline, the cached copy is applied synchronously with no loading UI; with nothing
        // cached, the page stays unchanged.
        if (!AppUtils.isNetworkConnected()) {
            loadCachedDetail(url, needCycle, needPlay);
            return;
        }
        // needInitFlag wins over needDialog; when both are false the request runs with no
        // indicator.
        if (needInitFlag) {
            setLoading(true);
        } else if (needDialog) {
            try {
                // A failure while showing the dialog is swallowed so the request below is still
                // sent.
                getLoadingDialog().showWithTimeout(80000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The request is asynchronous, and both callbacks clear whichever indicator was shown.
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String arg0) {
                setLoading(false);
                try {
                    if (getLoadingDialog().isShowing())
                        getLoadingDialog().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only non-empty replies are stored under the URL, for later offline loads.
                if (!TextUtils.isEmpty(arg0))
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, arg0);
                try {
                    // Parse or apply errors are swallowed, leaving the previous page content in
                    // place.
                    applyDetail(arg0, needCycle, needPlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError arg0) {
                // A failed request does not fall back to the cache; it only clears the indicators.
                super.onError(arg0);
                setLoading(false);
                try {
                    if (getLoadingDialog().isShowing())
                        getLoadingDialog().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedDetail(String url, boolean needCycle, boolean needPlay) {
        String cacheData = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                applyDetail(cacheData, needCycle, needPlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 应用数据
     */
    private void applyDetail(String json, boolean needCycle, boolean needPlay) {
        // Cleared so the progress clock aligns again for the album about to be applied.
        progressSynced = false;
        FmDetailResponseModel responseModel = RequestManager.getInstance().fromJson(json,
                FmDetailResponseModel.class);
        // A null model or res changes nothing. In that case 530 is not posted and the download
        // button is not updated.
        if (responseModel != null && responseModel.res != null) {
            FmDetailResponseModel.ResBean mData = responseModel.res;
            // A new AlbumBean is built on each apply, and its id is what every comparison with the
            // service's albums uses.
            currentAlbum = new AlbumBean();
            currentAlbum.id = mData.id;
            currentAlbum.duration = mData.duration;
            currentAlbum.music = mData.music;
            currentAlbum.pic = mData.pic;
            currentAlbum.size = mData.size;
            currentAlbum.title = mData.title;
            goodNum = mData.good_num;
            title = mData.title;
            actionBars.setTitle(title);
            tvGoodNumber.setText(CommonUtils.formatCountString(goodNum));
            // The HTML body is loaded directly as text with a UTF-8 content type.
            webView.loadData(mData.content, "text/html; charset=UTF-8", null);
            if (!AppUtils.isEmpty(mData.album))
                playList = mData.album;
            //传递播放列表
            if (musicService != null) {
                if (!AppUtils.isEmpty(playList))
                    musicService.setAlbumList(playList);
                musicService.setCurrentAlbum(currentAlbum);
            }
            //播放音乐
            playIfNeeded(needCycle, needPlay);
            updateDownloadButton();
        }
    }

    /**
     * @param autoPlay 自动切换
     * @param needPlay 是否需要直接播放当前的内容
     */
    private void playIfNeeded(boolean autoPlay, boolean needPlay) {
        if (musicService != null) {
            if (needPlay) {
                playCurrent();
            } else if (autoPlay) {
                playingAlbum = musicService.getPlayingAlbum();
                if (AppUtils.isWifiConnected()) {
                    if (isFromOtherPager) {
                        if (!musicService.isPlaying2()) {
                            playCurrent();
                        } else {
                            if (playingAlbum != null) {
                                if (!currentAlbum.id.equals(playingAlbum.id)) {
                                    playCurrent();
                                }
                            } else {
                                playCurrent();
                            }
                        }
                    }
                } else {
                    //关闭播放
                    if (musicService.getPlayingAlbum() != null && !musicService.getPlayingAlbum().id.equals(fmId) && musicService.isPlaying2()) {
                        musicService.stopPlayback();
                        playButton.setImageResource(R.drawable.icon_fm_item_play);
                    }
                }
            }
        }
        // Posted in every case, even with no service, so the icon is redrawn 300 ms after any
        // apply.
        handler.sendEmptyMessageDelayed(530, 300);
    }

    //播放当前的音乐
    private void playCurrent() {
        // Stops first so the service starts the shown album fresh instead of continuing the
        // previous one.
        musicService.stopPlayback();
        musicService.playAlbum(currentAlbum, true);
    }

    /**
     * 更改下载的按钮状态
     */
    private void updateDownloadButton() {
        // Resets to the not-downloaded state first, then upgrades only if the DAO gives a path
        // whose file exists. onClick reads the Boolean tag to decide whether a download may start.
        downloadButton.setImageResource(R.drawable.icon_fm_download);
        downloadButton.setTag(R.id.tag_first, false);
        String cachePath = MusicDownLoadDao.getInstance().getCachePath(currentAlbum);
        if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
            downloadButton.setImageResource(R.drawable.icon_fm_download_finish);
            downloadButton.setTag(R.id.tag_first, true);
        }
    }

    //推送新用户首先跳转到主界面
    @Override
    public void onBackPressed() {
        // After a push launch there may be no screen below, so back opens MainActivity and closes
        // this page.
        if (isPush) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    //上一曲的时间
    private long preClickTime = 0;
    private int preClickCount = 0;
    private long nextClickTime = 0;
    private int nextClickCount = 0;

    /**
     * The first tap is allowed. A tap within Config.minDelayMillis of the previous tap is rejected
     * while the count is below Config.maxRetries. Every tap restarts the timer, so the gap is
     * measured from the last tap, not the last allowed one. With maxRetries of 2, four rapid taps
     * give allowed, rejected, rejected, allowed.
     */
    private boolean isPreClickAllowed() {
        long now = System.currentTimeMillis();
        if (preClickTime == 0) {
            preClickCount = 0;
            preClickTime = now;
            return true;
        } else {
            if (now - preClickTime < Config.minDelayMillis && preClickCount < Config.maxRetries) {
                preClickTime = now;
                preClickCount++;
                return false;
            } else {
                preClickTime = now;
                preClickCount = 0;
                return true;
            }
        }
    }

    /**
     * Same throttle as isPreClickAllowed, kept separately for the next button.
     */
    private boolean isNextClickAllowed() {
        long now = System.currentTimeMillis();
        if (nextClickTime == 0) {
            nextClickTime = now;
            nextClickCount = 0;
            return true;
        } else {
            if (now - nextClickTime < Config.minDelayMillis && nextClickCount < Config.maxRetries) {
                nextClickTime = now;
                nextClickCount++;
                return false;
            } else {
                nextClickTime = now;
                nextClickCount = 0;
                return true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMusicDown:
                // Runs only when the tag is exactly FALSE. Before updateDownloadButton has run the
                // tag is null, so taps do nothing.
                if (downloadButton != null && Boolean.FALSE.equals(downloadButton.getTag(R.id.tag_first))) {
                    downloadCurrent();
                }
                break;
            case R.id.ivMusicList:
                // Opening the play list cancels the service's current download first.
                if (downLoadService != null)
                    downLoadService.cancelCurrentDownload();
                if (AppUtils.isEmpty(playList)) {
                    CommonUtils.showShortToast("播放列表为空！！！");
                } else {
                    Intent intent = new Intent(FMDetailActivity.this, FMPlayListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putParcelableArrayListExtra("playList", (ArrayList<? extends Parcelable>) playList);
                    // The chosen album comes back in onActivityResult under request code 200.
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.ivMusicPre:
                if (AppUtils.canPlayAudio(this)) {
                    // The throttle check wraps the service check. Previous acts only when the
                    // service's current album is the one this page shows.
                    if (isPreClickAllowed())
                        if (musicService != null && musicService.getCurrentAlbum() != null && fmId.equals(musicService.getCurrentAlbum().id)) {
                            musicService.playPrevious();
                        }
                } else {
                    AppUtils.showMobileDataWarning(this);
                }
                break;
            case R.id.ivMusicNext:
                if (AppUtils.canPlayAudio(this)) {
                    // Same rule for next: the tap is throttled and acts only for the album shown
                    // here.
                    if (isNextClickAllowed())
                        if (musicService != null && musicService.getCurrentAlbum() != null && fmId.equals(musicService.getCurrentAlbum().id)) {
                            musicService.playNext();
                        }
                } else {
                    AppUtils.showMobileDataWarning(this);
                }
                break;
            case R.id.ivPlay:
                // The analytics event is logged on every tap, before the audio check.
                MobclickAgent.onEvent(this, "fm_play");
                if (AppUtils.canPlayAudio(this)) {
                    togglePlay();
                } else {
                    // When audio is not allowed, the warning shows only if nothing is playing, so
                    // a tap during playback does nothing.
                    if (musicService != null && !musicService.isPlaying2())
                        AppUtils.showMobileDataWarning(this);
                }
                break;
            case R.id.tvGoodNumber:
                likeFm();
                break;
            // The back arrow was wired to this listener by setLeftBack in setupViews.
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.right_image:
                MobclickAgent.onEvent(this, "fm_share");
                shareFm();
                break;
        }
    }

    //播放和暂停
    private void togglePlay() {
        if (musicService != null) {
            if (isCurrentPlaying()) {
                playButton.setImageResource(R.drawable.icon_fm_item_play);
                musicService.pausePlayback();
            } else if (isCurrentPaused()) {
                // With no player there is nothing to resume, so the shown album is started.
                if (musicService.isPlayerNull()) {
                    musicService.playAlbum(currentAlbum, true);
                } else {
                    if (musicService.getPlayingAlbum() != null && musicService.getPlayingAlbum().id.equals(fmId)) {
                        musicService.resumePlayback();
                    } else {
                        musicService.playAlbum(currentAlbum, true);
                    }
                }
                playButton.setImageResource(R.drawable.icon_fm_item_pause);
            } else {
                if (musicService != null && currentAlbum != null) {
                    playButton.setImageResource(R.drawable.icon_fm_item_pause);
                    musicService.playAlbum(currentAlbum, true);
                }
            }
        }
    }

    //当前播放的音乐
    private boolean isCurrentPlaying() {
        boolean isPlaying = false;
        if (currentAlbum != null) {
            AlbumBean albumBean = musicService.getCurrentAlbum();
            if (albumBean != null && currentAlbum.id.equals(albumBean.id) && musicService.isPlaying2()) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    //当前停止播放的音乐
    private boolean isCurrentPaused() {
        boolean isPlaying = false;
        if (currentAlbum != null) {
            AlbumBean albumBean = null;
            if (musicService != null)
                albumBean = musicService.getPlayingAlbum();
            if (albumBean != null && currentAlbum.id.equals(albumBean.id) && !musicService.isPlaying2()) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    //下载当前的音乐
    private void downloadCurrent() {
        if (downLoadService == null)
            return;
        if (AppUtils.canPlayAudio(this)) {
            addToDownloadQueue();
        } else {
            AppUtils.showMobileDataWarning(this);
        }
    }

    /**
     * 加入到下载队列
     */
    private void addToDownloadQueue() {
        MusicDownBean downBean = MusicDownTaskDao.getInstance().find(currentAlbum);
        if (downBean != null && !downBean.isDownFinished) {
            CommonUtils.showShortToast("正在下载，请耐心等待");
        } else if (downBean != null && downBean.isDownFinished) {
            CommonUtils.showShortToast("当前文件已经下载完成，可到我的FM查看");
        } else {
            // Two separate beans are converted, one for each DAO, so the two stored rows do not
            // share an object.
            MusicDownBean downCacheData = MusicDownLoadDao.getInstance().convertToMusicDownBean(currentAlbum);
            downCacheData.downState = 0;
            MusicDownLoadDao.getInstance().insert(downCacheData);
            MusicDownBean downTaskData = MusicDownLoadDao.getInstance().convertToMusicDownBean(currentAlbum);
            downTaskData.downState = 0;
            MusicDownTaskDao.getInstance().insert(downTaskData);
            // If the service can take a task it is told to start its next queued one; otherwise
            // the album just waits in the queue.
            if (downLoadService != null && downLoadService.canDownload()) {
                CommonUtils.showShortToast("开始下载：" + currentAlbum.title);
                downLoadService.downloadNext();
            } else {
                CommonUtils.showShortToast(currentAlbum.title + "已经添加到下载队列");
            }
        }
    }

    /**
     * 分享FM
     */
    private void shareFm() {
        // An empty title is sent when no detail has been applied yet.
        ShareHelper.getInstance(this)
                .setImageUrl(null)
                .setShareText("青橙APP高考电台，最棒的高中生电台")
                .setShareTitle(TextUtils.isEmpty(title) ? "" : title)
                .setShareUrl(UrlConstants.shareDownloadUrl)
                .setTaskShare(ShareHelper.ShareType.Task, shareBean)
                .show();
    }

    /**
     * 喜欢FM
     */
    private void likeFm() {
        // Animation errors are swallowed so the like request below is still sent.
        try {
            int[] location = new int[2];
            tvGoodNumber.getLocationInWindow(location);
            AppUtils.showPeriscopeAnimation(periscopeLayout, location, AppUtils.dpToPx(50.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is asynchronous. On success the count is raised locally by one, without
        // reloading the page.
        AppUtils.likeFm(userInfo, fmId, new StringResulCallback() {
            @Override
            public void onStringResul(String s, boolean b) {
                if (b) {
                    updateGoodNumber(true);
                } else {
                    CommonUtils.showShortToast("点赞失败！");
                }
            }
        });
    }

    /**
     * 更新文章点赞数
     *
     * @param flag true:点赞成功 需要增加一个
     */
    private void updateGoodNumber(boolean flag) {
        if (flag) {
            try {
                if (TextUtils.isEmpty(goodNum)) {
                    tvGoodNumber.setText("0");
                    goodNum = "0";
                } else {
                    int mGoodNumber = Integer.parseInt(goodNum);
                    mGoodNumber += 1;
                    tvGoodNumber.setText(CommonUtils.formatCountString(String.valueOf(mGoodNumber)));
                    goodNum = String.valueOf(mGoodNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tvGoodNumber.setText("0");
            }
        } else {
            if (TextUtils.isEmpty(goodNum)) {
                tvGoodNumber.setText("0");
            } else {
                tvGoodNumber.setText(CommonUtils.formatCountString(goodNum));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a later resume after a push launch, setup runs if it was skipped and the services are
        // rebound, with no 120 sync. Every other resume rebinds and asks for a sync after 500 ms.
        // The sync is skipped while the handler is still null.
        if (isPush && !isFirstResume) {
            if (!isInitialized)
                setupViews();
            progressSynced = false;
            bindServices();
        } else {
            progressSynced = false;
            bindServices();
            if (handler != null)
                handler.sendEmptyMessageDelayed(120, 500);
        }
        isFirstResume = false;
    }

    /**
     * 绑定服务
     */
    private void bindServices() {
        // Each service is started before binding, so it keeps running after onPause unbinds. Each
        // is wrapped in its own try, so one failure does not stop the other.
        try {
            Intent service = new Intent(this, MusicService.class);
            service.setPackage("com.jalsaza.universitypie");
            if (musicConnection != null) {
                startService(service);
                bindService(service, musicConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent service = new Intent(this, DownLoadService.class);
            service.setPackage("com.jalsaza.universitypie");
            if (downloadConnection != null) {
                startService(service);
                bindService(service, downloadConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The listeners are cleared before unbinding so the services stop calling back into a
        // paused page. musicService itself keeps its reference.
        try {
            if (musicService != null)
                musicService.setListener(null);
            if (musicConnection != null)
                unbindService(musicConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (downLoadService != null) {
                downLoadService.setDownloadCallback(null);
            }
            if (downloadConnection != null)
                unbindService(downloadConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initData.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * On connect, stores the service and installs the listener. The empty disconnect handler
     * leaves musicService pointing at the old instance.
     */
    ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.LocalBinder) service).getService();
            if (musicService != null) {
                musicService.setListener(new PlaybackListener() {
                    @Override
                    public void onStart() {
                        // A new track resets the clock and redraws the icon. If the service
                        // started an album other than the shown one, the page reloads for it with
                        // a dialog, no auto-play rules and no playback.
                        playPosition = 0;
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(530, 300);
                        if (musicService != null)
                            playingAlbum = musicService.getPlayingAlbum();
                        if (currentAlbum != null && playingAlbum != null && !playingAlbum.id.equals(currentAlbum.id)) {
                            // Cleared so that later loads do not apply the Wi-Fi auto-play rule
                            // meant for pages opened from elsewhere.
                            isFromOtherPager = false;
                            fmId = playingAlbum.id;
                            loadAlbum(playingAlbum.id, false, true, false, false);
                        }
                    }

                    @Override
                    public void onPause() {
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(530, 300);
                    }

                    @Override
                    public void onResume() {
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(530, 300);
                    }

                    @Override
                    public void onStop() {
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(530, 300);
                    }

                    @Override
                    public void onProgress(long current, long total, int progress) {
                        // The seek bar follows the service percentage only while it plays, and
                        // time sync happens only for the shown album when a duration is known.
                        if (musicService != null && musicService.isPlaying2()) {
                            playingAlbum = musicService.getPlayingAlbum();
                            seekBar.setProgress(progress);
                            if (currentAlbum != null && playingAlbum != null && currentAlbum.id.equals(playingAlbum.id) && !TextUtils.isEmpty(currentAlbum.duration)) {
                                long totalMillsSeconds = AppUtils.parseDurationMillis(currentAlbum.duration);
                                if (!progressSynced) {
                                    // The integer percentage gives 1% steps. For example, progress
                                    // 25 with a total of 240000 ms sets playPosition to 60000.
                                    playPosition = progress * totalMillsSeconds / 100;
                                    // Pending ticks are removed before reposting so that only one
                                    // 220 chain runs.
                                    handler.removeMessages(220);
                                    handler.sendEmptyMessageDelayed(220, 0);
                                    tvTotalTime.setText(currentAlbum.duration);
                                    tvPlayTime.setText(CommonUtils.formatDuration(playPosition));
                                    progressSynced = true;
                                }
                                // In this branch the playing album is the shown album, so this
                                // fires only when fmId points elsewhere, such as a load for
                                // another id that has not applied yet. It then reloads with a
                                // dialog and the auto-play rules.
                                if (!fmId.equals(playingAlbum.id)) {
                                    progressSynced = false;
                                    fmId = playingAlbum.id;
                                    isFromOtherPager = false;
                                    loadAlbum(playingAlbum.id, false, true, true, false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Playback completion only resets the icon; the clock stops by itself on
                        // its next tick.
                        playButton.setImageResource(R.drawable.icon_fm_item_play);
                    }
                });
            }
        }
    };

    /**
     * Marks the button finished when a completed download's id matches the shown album, which also
     * blocks further download taps.
     */
    ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downLoadService = ((DownLoadService.DownloadBinder) service).getService();
            if (downLoadService != null) {
                downLoadService.setDownloadCallback(new DownloadListener2() {
                    @Override
                    public void onProgress(String id, long current, long total, int progress) {
                    }

                    @Override
                    public void onFinished(String id) {
                        if (id.equals(fmId)) {
                            downloadButton.setImageResource(R.drawable.icon_fm_download_finish);
                            downloadButton.setTag(R.id.tag_first, true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtils.showShortToast("完成下载，快去听听");
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    @Override
    public void onStringReceived(String pageModel) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 comes from the play list. A non-empty id reloads the page with a dialog and
        // the auto-play rules. isFromOtherPager is taken from the result, so the Wi-Fi auto-play
        // rule applies only when the list sets it.
        switch (requestCode) {
            case 200: // 重新设置播放id
                if (data != null) {
                    String id = data.getStringExtra("fm_id");
                    isFromOtherPager = data.getBooleanExtra("isFromOtherPager", false);
                    if (!TextUtils.isEmpty(id)) {
                        progressSynced = false;
                        fmId = id;
                        loadAlbum(fmId, false, true, true, false);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only user drags act here. Below 100 the percentage becomes a position, so 50 of a 180000 ms
     * track seeks to 90000. Dragging to 100 skips to the next track. currentAlbum must already be
     * loaded.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && musicService != null) {
            if (progress < 100) {
                long totalMillsSeconds = AppUtils.parseDurationMillis(currentAlbum.duration);
                long skipMillsSeconds = (long) (progress * totalMillsSeconds / 100);
                playPosition = progress * totalMillsSeconds / 100;
                if (tvPlayTime != null)
                    tvPlayTime.setText(CommonUtils.formatDuration(playPosition));
                musicService.seekTo((int) skipMillsSeconds);
            } else {
                musicService.playNext();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
