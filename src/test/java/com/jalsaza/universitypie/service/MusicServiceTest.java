/*
 * Robolectric tests for MusicService: each test starts the API stub, clears the download records
 * and the album file cache, and builds two albums, "21" and "22", whose music URLs point at the
 * stub. Each URL is registered with ShadowMediaPlayer as 180000 ms of media. Background AsyncTask
 * work is sent to a paused executor, and the service is created with the album list. The helpers
 * play, tap and settle drive the service, then drain the main looper and that executor until
 * neither has work left. Assertions therefore always see a settled player: notification buttons,
 * moving on at the end of an episode, pausing for calls, state after a restart, and playing from a
 * downloaded or cached file.
 */
package com.jalsaza.universitypie.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.FMActivity;
import com.jalsaza.universitypie.cache.AlbumFileCache;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * AsyncTask work queued here does not run by itself; it runs only when settle calls runAll, on
     * the test thread, so its order against main-looper callbacks is fixed.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Application app;
    private MusicService service;
    private final List<AlbumBean> albums = new ArrayList<>();

    @Before
    public void setUp() {
        ApiStub.start();
        app = RuntimeEnvironment.getApplication();
        // Set before the service is built, so every test starts with this prefs flag true whatever
        // an earlier test left.
        AppPrefs.setFmPlayIn3gState(true);
        // Both stores are emptied so that a file recorded by an earlier test cannot make playAlbum
        // skip the stream; the download and cache tests rely on starting with neither.
        MusicDownLoadDao.getInstance().deleteAll();
        AlbumFileCache.getInstance().clear();
        for (String id : new String[]{"21", "22"}) {
            AlbumBean album = new AlbumBean();
            album.id = id;
            album.title = "第" + id + "期";
            album.music = UrlConstants.baseUrl + "/fm/ep" + id + ".mp3";
            album.duration = "03:00";
            album.size = "16";
            albums.add(album);
            // The shadow player only knows media whose data source was registered. 180000 ms
            // matches the "03:00" duration, and the second argument is a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(album.music)),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // This must come before the service is created, so that background work started from
        // onCreate also lands on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        service = Robolectric.buildService(MusicService.class).create().get();
        service.setAlbumList(albums);
    }

    /** Runs the player's background work on this thread, so its callbacks come in order as on a device. */
    private void settle() {
        // Background tasks can post to the main looper, and main-looper callbacks can queue more
        // background work, so the loop repeats until a pass of runAll has run nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /**
     * Checking at once that the chosen album is the one playing means a failure here points at
     * starting playback, not at a later step of the test.
     */
    private void play(int index) {
        service.playAlbum(albums.get(index), true);
        settle();
        assertPlaying(albums.get(index).id);
    }

    private void assertPlaying(String id) {
        assertTrue(service.isPlaying2());
        assertEquals(id, service.getPlayingAlbum().id);
    }

    private void tap(int buttonId) {
        // The action string and the "ButtonId" extra must match what the service's receiver
        // listens for. As used below, 2 pauses, 3 moves to the next album and 1 closes.
        app.sendBroadcast(new Intent("com.notifications.intent.action.ButtonClick").putExtra("ButtonId", buttonId));
        settle();
    }

    @Test
    public void notificationButtonsPauseSkipAndClose() {
        play(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.layout.notification_item. Its content
        // intent must open FMActivity with "isPush" set to true.
        Notification notification = shadowOf(manager).getNotification(R.layout.notification_item);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FMActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isPush", false));

        tap(2);
        assertFalse(service.isPlaying2());
        // Pressing next while paused must still start playing, and it moves to album "22".
        tap(3);
        assertPlaying("22");
        tap(1);
        assertFalse(service.isPlaying2());
        // Closing both stops playback and cancels the notification under the same id.
        assertNull(shadowOf(manager).getNotification(R.layout.notification_item));
    }

    @Test
    public void aFinishedEpisodeMovesOnToTheNext() {
        play(0);
        // Moving the main looper's clock 181 s past the start takes it beyond the 180 s of media,
        // so the shadow player reports completion. settle then runs the start of the next album.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        settle();
        assertPlaying("22");
    }

    @Test
    public void aCallPausesPlaybackAndResumesOnlyWhatItPaused() {
        play(0);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone must pause playback, and going idle must resume it, because the service
        // itself did the pausing.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying2());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying2());

        // Here the user pauses before the call, so the call ending must leave playback paused.
        service.togglePlayPause();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.isPlaying2());
    }

    @Test
    public void theEpisodeAndListSurviveARestart() {
        play(1);
        // The second instance never receives setAlbumList, so the album and the list size it
        // reports can only come from state that the first instance stored.
        MusicService restarted = Robolectric.buildService(MusicService.class).create().get();
        assertEquals("22", restarted.getCurrentAlbum().id);
        assertEquals(2, restarted.getAlbumList().size());
    }

    @Test
    public void aDownloadedEpisodePlaysFromItsFileWithoutStreaming() throws Exception {
        java.io.File file = new java.io.File(app.getFilesDir(), "ep21.mp3");
        // The file's three bytes are never decoded; the shadow player plays it because of the
        // media info registered for its file URI.
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        com.jalsaza.universitypie.model.usuallyModel.MusicDownBean down =
                MusicDownLoadDao.getInstance().convertToMusicDownBean(albums.get(0));
        MusicDownLoadDao.getInstance().insert(down);
        down.cachePath = file.getAbsolutePath();
        MusicDownLoadDao.getInstance().updateDownFinished(down, true);

        play(0);
        // No request for the episode reached the stub, so playback read the local file.
        assertTrue(ApiStub.requests("fm/ep21.mp3").isEmpty());
    }

    @Test
    public void aStreamedEpisodeIsCachedAndThenPlaysFromTheCache() {
        ApiStub.reply("fm/ep22.mp3", "streamed-audio-22");
        play(1);
        // The wait ends once the cache entry has a path and its file holds all 17 bytes of the
        // reply, so the whole stream has been written.
        ApiStub.idleUntil(() -> {
            String path = AlbumFileCache.getInstance().findByAlbum(albums.get(1)).cachePath;
            return path != null && new java.io.File(path).length() == "streamed-audio-22".length();
        });
        String cached = AlbumFileCache.getInstance().findByAlbum(albums.get(1)).cachePath;
        // The cached copy is named after the episode, with a .dat extension.
        assertTrue(cached.endsWith("/ep22.dat"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.fromFile(new java.io.File(cached))),
                new ShadowMediaPlayer.MediaInfo(180000, 0));

        // Switching to album "21" and back makes the service start "22" a second time. Only one
        // request for it counted at the stub means the second start used the cache.
        play(0);
        play(1);
        assertEquals(1, ApiStub.requests("fm/ep22.mp3").size());
    }
}
