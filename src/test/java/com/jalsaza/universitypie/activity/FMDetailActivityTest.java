/*
 * Drives the FM episode detail screen under Robolectric, using canned API replies and the real
 * music and download services. setUp logs a user in and clears the download tables and album
 * cache. It creates a MusicService and a DownLoadService and routes the activity's bind calls to
 * their binders, so the test and the screen observe the same player. It also registers
 * three-minute media info for both episode URLs so the shadow media player can prepare them. Each
 * test opens the screen through open(), then covers playback, likes, the playlist, downloads, the
 * login redirect, sharing and the EventBus close. A test that moves to episode 22 must register
 * the new fm-intro reply before the tap that triggers the next detail fetch.
 */
package com.jalsaza.universitypie.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.cache.AlbumFileCache;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.cache.MusicDownTaskDao;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.service.DownLoadService;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMDetailActivityTest {

    /**
     * These two URLs are the only sources given media info in setUp, and detail() always lists
     * both as the album, so every episode the screen can switch to is playable.
     */
    private static final String MUSIC_21 = UrlConstants.baseUrl + "/fm/ep21.mp3";
    private static final String MUSIC_22 = UrlConstants.baseUrl + "/fm/ep22.mp3";

    private MusicService music;
    private Application app;

    @Before
    public void setUp() {
        ApiStub.start();
        app = RuntimeEnvironment.getApplication();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        AppPrefs.setFmPlayIn3gState(true);
        // The DAOs and the album cache are singletons, so clearing them here keeps download rows,
        // queued tasks and cached albums from one test out of the next.
        MusicDownLoadDao.getInstance().deleteAll();
        MusicDownTaskDao.getInstance().deleteAll();
        AlbumFileCache.getInstance().clear();
        music = Robolectric.buildService(MusicService.class).create().get();
        DownLoadService download = Robolectric.buildService(DownLoadService.class).create().get();
        // With direct connection callbacks, a bindService call from the activity gets
        // onServiceConnected with the registered binder instead of waiting on real service
        // startup.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // Each registration pairs the explicit, package-scoped intent with the binder from the
        // test's own service instance; that is why assertions on music see the state the activity
        // changed.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MusicService.class).setPackage(app.getPackageName()),
                new ComponentName(app, MusicService.class), music.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DownLoadService.class).setPackage(app.getPackageName()),
                new ComponentName(app, DownLoadService.class), download.onBind(null));
        for (String url : new String[]{MUSIC_21, MUSIC_22}) {
            // MediaInfo(180000, 0) gives a 180000 ms track, the 03:00 in the detail JSON, with no
            // preparation delay, so playback can start as soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // Default detail reply is episode 21; a test that moves on replaces it, since the stub
        // keeps answering with the last reply registered for a path.
        ApiStub.reply("fm-intro", detail("21", MUSIC_21));
    }

    /**
     * Builds an fm-intro body with state "1", the given id and music URL as the current episode,
     * title 第{id}期 and good_num 12, plus an album list that always holds 21 then 22. For example,
     * detail("22", MUSIC_22) yields the title 第22期, which tests wait for in the action bar.
     */
    private static String detail(String id, String music) {
        return "{\"state\":\"1\",\"res\":{\"id\":\"" + id + "\",\"title\":\"第" + id + "期\",\"good_num\":\"12\","
                + "\"content\":\"<p>本期内容</p>\",\"music\":\"" + music + "\",\"duration\":\"03:00\",\"size\":\"16\","
                + "\"album\":[{\"id\":\"21\",\"title\":\"第21期\",\"music\":\"" + MUSIC_21 + "\",\"duration\":\"03:00\"},"
                + "{\"id\":\"22\",\"title\":\"第22期\",\"music\":\"" + MUSIC_22 + "\",\"duration\":\"03:00\"}]}}";
    }

    /**
     * Marks a connected Wi-Fi network as active; only tests that call this get automatic playback,
     * while the others start playback with a tap on play (offWifiTheEpisodeWaitsForPlay).
     */
    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private FMDetailActivity open(Intent intent) {
        FMDetailActivity activity = Robolectric.buildActivity(FMDetailActivity.class, intent).setup().get();
        TextView likes = (TextView) activity.findViewById(R.id.tvGoodNumber);
        // Waiting for the like count "12" ties readiness to the fm-intro reply having reached the
        // views, not just to setup() returning; every test reads the like count through it.
        ApiStub.idleUntil(() -> "12".contentEquals(likes.getText()));
        return activity;
    }

    private Intent episode(String id) {
        return new Intent(app, FMDetailActivity.class).putExtra("fm_id", id).putExtra("isFromOtherPager", true);
    }

    @Test
    public void detailShowsTheEpisodeAndPlaysItOnWifi() {
        onWifi();
        FMDetailActivity activity = open(episode("21"));
        // awaitRequest returns the recorded call, so the id the screen sent can be checked against
        // the fm_id extra.
        assertEquals("21", ApiStub.awaitRequest("fm-intro").params.get("id"));
        assertEquals("第21期", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        // Preparing and starting happen on the looper after the detail arrives, so the test idles
        // until isPlaying2 is true before reading the playing album.
        ApiStub.idleUntil(() -> music.isPlaying2());
        assertEquals("21", music.getPlayingAlbum().id);
        // The size of 2 comes from the two-entry album array in detail(), handed to the service as
        // the play list.
        assertEquals(2, music.getAlbumList().size());
    }

    @Test
    public void offWifiTheEpisodeWaitsForPlay() {
        FMDetailActivity activity = open(episode("21"));
        assertFalse(music.isPlaying2());
        activity.findViewById(R.id.ivPlay).performClick();
        ApiStub.idleUntil(() -> music.isPlaying2());
        assertEquals("21", music.getPlayingAlbum().id);
    }

    @Test
    public void likeAddsOneAndAFailedLikeSaysSo() {
        FMDetailActivity activity = open(episode("21"));
        TextView likes = (TextView) activity.findViewById(R.id.tvGoodNumber);
        // No fm-praise reply is registered yet, so this first like fails: the failure toast shows
        // and the count stays at 12 instead of rising.
        likes.performClick();
        ApiStub.awaitRequest("fm-praise");
        ApiStub.idleUntil(() -> "点赞失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12", likes.getText().toString());

        // Once the server answers state "1", the same tap adds one to the shown count, 12 becoming
        // 13, and sends the episode id.
        ApiStub.reply("fm-praise", "{\"state\":\"1\"}");
        likes.performClick();
        ApiStub.idleUntil(() -> "13".contentEquals(likes.getText()));
        assertEquals("21", ApiStub.awaitRequest("fm-praise").params.get("id"));
    }

    @Test
    public void playlistChoiceLoadsThatEpisode() {
        FMDetailActivity activity = open(episode("21"));
        activity.findViewById(R.id.ivMusicList).performClick();
        // The playlist button starts FMPlayListActivity in mode 1 with the current album list; the
        // second entry is episode 22.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMPlayListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("type", 0));
        ArrayList<AlbumBean> albums = list.getParcelableArrayListExtra("playList");
        assertEquals("22", albums.get(1).id);

        ApiStub.reply("fm-intro", detail("22", MUSIC_22));
        // Result code 200 with fm_id "22" is what FMPlayListActivity returns in mode 1 (see
        // FMPlayListActivityTest); the screen reacts by fetching detail for 22 and retitling.
        shadowOf(activity).receiveResult(list, 200, new Intent().putExtra("fm_id", "22"));
        ApiStub.idleUntil(() -> "第22期".contentEquals(((TextView) activity.findViewById(R.id.actionbar_title)).getText()));
        assertEquals("22", ApiStub.awaitRequest("fm-intro").params.get("id"));
    }

    @Test
    public void nextAndSeekToTheEndMoveToTheNextEpisode() {
        onWifi();
        FMDetailActivity activity = open(episode("21"));
        ApiStub.idleUntil(() -> music.isPlaying2());
        ApiStub.reply("fm-intro", detail("22", MUSIC_22));
        // Next from episode 21, the first album entry, moves to 22; playback and the action bar
        // title both switch, the title only after the new fm-intro reply.
        activity.findViewById(R.id.ivMusicNext).performClick();
        ApiStub.idleUntil(() -> music.isPlaying2() && "22".equals(music.getPlayingAlbum().id));
        ApiStub.idleUntil(() -> "第22期".contentEquals(((TextView) activity.findViewById(R.id.actionbar_title)).getText()));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.mSeekBar);
        // Reporting user progress 100 stands for a drag to the end; from 22, the last album entry,
        // this advances past the end back to 21.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        ApiStub.idleUntil(() -> music.isPlaying2() && "21".equals(music.getPlayingAlbum().id));
    }

    @Test
    public void downloadIconDownloadsTheEpisodeOnce() {
        // The reply body's length is checked later, to prove the saved file holds exactly the
        // bytes served for this path.
        ApiStub.reply("fm/ep21.mp3", "ID3-fake-audio-bytes");
        FMDetailActivity activity = open(episode("21"));
        // An AlbumBean carrying only id 21 is enough for MusicDownLoadDao.find to return the saved
        // row.
        AlbumBean album = new AlbumBean();
        album.id = "21";
        activity.findViewById(R.id.ivMusicDown).performClick();
        assertEquals("开始下载：第21期", ShadowToast.getTextOfLatestToast());
        // The download runs through DownLoadService off the tap, so the test idles until the row
        // is marked finished before reading its file.
        ApiStub.idleUntil(() -> {
            MusicDownBean done = MusicDownLoadDao.getInstance().find(album);
            return done != null && done.isDownFinished;
        });
        File file = new File(MusicDownLoadDao.getInstance().find(album).cachePath);
        assertEquals("ID3-fake-audio-bytes".length(), file.length());
        // An empty queue shows up as findFirstInQueue returning a bean whose id is null, not as a
        // null result.
        assertTrue(MusicDownTaskDao.getInstance().findFirstInQueue().id == null);
        ApiStub.idleUntil(() -> "完成下载，快去听听".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping download on a finished episode only repeats the finished toast and starts
        // nothing new.
        activity.findViewById(R.id.ivMusicDown).performClick();
        assertEquals("完成下载，快去听听", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQueuedEpisodeIsNotQueuedTwice() {
        FMDetailActivity activity = open(episode("21"));
        AlbumBean album = new AlbumBean();
        album.id = "21";
        // A task row inserted up front marks episode 21 as already queued, so the tap must refuse
        // with the in-progress toast and create no download row.
        MusicDownBean task = MusicDownTaskDao.getInstance().convertToMusicDownBean(album);
        MusicDownTaskDao.getInstance().insert(task);
        activity.findViewById(R.id.ivMusicDown).performClick();
        assertEquals("正在下载，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertEquals(null, MusicDownLoadDao.getInstance().find(album));
    }

    @Test
    public void pushWhileLoggedOutAsksForLoginAndBackGoesHome() {
        // With no user and the isPush extra, setup() starts the login screen instead of fetching
        // detail, and back then opens MainActivity and finishes.
        AppPrefs.setUserInfo(null);
        FMDetailActivity activity = Robolectric.buildActivity(FMDetailActivity.class,
                episode("21").putExtra("isPush", true)).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(ApiStub.requests("fm-intro").isEmpty());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishEventClosesTheScreen() {
        FMDetailActivity activity = open(episode("21"));
        // The activity finishes when the plain string "finish" is posted on the default EventBus.
        de.greenrobot.event.EventBus.getDefault().post("finish");
        assertNotNull(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previousFromTheFirstEpisodeWrapsToTheLast() {
        onWifi();
        FMDetailActivity activity = open(episode("21"));
        ApiStub.idleUntil(() -> music.isPlaying2());
        ApiStub.reply("fm-intro", detail("22", MUSIC_22));
        TextView title = (TextView) activity.findViewById(R.id.actionbar_title);
        // Previous from 21, the first album entry, wraps round to 22, the last one, and loads its
        // detail.
        activity.findViewById(R.id.ivMusicPre).performClick();
        ApiStub.idleUntil(() -> "第22期".contentEquals(title.getText()));
        assertEquals("22", music.getPlayingAlbum().id);
    }

    @Test
    public void shareOffersThePlatformsAndReportsSuccess() {
        FMDetailActivity activity = open(episode("21"));
        activity.findViewById(R.id.right_image).performClick();
        // Tapping the right image shows the share dialog; picking the sina entry leads to the
        // success toast and closes the dialog.
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.sina).performClick();
        ApiStub.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isShowing());
    }

    @Test
    public void downloadTapWhenTheDetailFailedDoesNothing() {
        // Restarting the stub drops the fm-intro reply registered in setUp, so the detail fetch
        // fails and the download tap must leave the task queue empty.
        ApiStub.start();
        FMDetailActivity activity = Robolectric.buildActivity(FMDetailActivity.class, episode("21")).setup().get();
        ApiStub.awaitRequest("fm-intro");
        activity.findViewById(R.id.ivMusicDown).performClick();
        assertEquals(null, MusicDownTaskDao.getInstance().findFirstInQueue().id);
    }
}
