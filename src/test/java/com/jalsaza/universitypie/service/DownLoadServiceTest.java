/*
 * Runs DownLoadService against the two singleton tables it reads: one download record per episode
 * and a queue of tasks. Each test queues episodes whose mp3 URLs are stubbed to return a short
 * text. It then calls downloadNext and waits until the record is marked finished before reading
 * the cached file. setUp clears both tables first, so each test sees only its own episodes, and it
 * creates a fresh service.
 */
package com.jalsaza.universitypie.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.cache.MusicDownTaskDao;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    private final MusicDownLoadDao downloads = MusicDownLoadDao.getInstance();
    private final MusicDownTaskDao tasks = MusicDownTaskDao.getInstance();
    private Application app;
    private DownLoadService service;

    @Before
    public void setUp() {
        ApiStub.start();
        app = RuntimeEnvironment.getApplication();
        downloads.deleteAll();
        tasks.deleteAll();
        service = Robolectric.buildService(DownLoadService.class).create().get();
    }

    /** Queues an episode the way the detail page does: a record and a task. */
    private MusicDownBean queue(String id) {
        AlbumBean album = new AlbumBean();
        album.id = id;
        album.title = "第" + id + "期";
        // The mp3 lies under baseUrl/fm/<id>.mp3, and its stubbed body is the text audio-of-<id>,
        // so a finished file's content shows which URL was fetched.
        album.music = UrlConstants.baseUrl + "/fm/" + id + ".mp3";
        ApiStub.reply("fm/" + id + ".mp3", "audio-of-" + id);
        MusicDownBean bean = downloads.convertToMusicDownBean(album);
        downloads.insert(bean);
        tasks.insert(bean);
        // Runs main-thread work due within the next 5 ms before the bean is handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        return bean;
    }

    private boolean done(MusicDownBean bean) {
        MusicDownBean row = downloads.find(bean);
        // A missing record counts as not done, so idleUntil keeps waiting until the row exists and
        // is finished.
        return row != null && row.isDownFinished;
    }

    private String content(MusicDownBean bean) throws Exception {
        return new String(Files.readAllBytes(new File(downloads.find(bean).cachePath).toPath()), "UTF-8");
    }

    @Test
    public void theQueueIsDownloadedOneAfterAnotherInOrder() throws Exception {
        MusicDownBean first = queue("41");
        MusicDownBean second = queue("42");
        service.downloadNext();
        // Episodes are taken in insert order: 41 starts first, and 42 follows with no further
        // downloadNext call.
        assertEquals("41", service.getCurrentAlbum().id);
        ApiStub.idleUntil(() -> done(first) && done(second));
        assertEquals("audio-of-41", content(first));
        assertEquals("audio-of-42", content(second));
        // Once the queue is empty, findFirstInQueue returns an object with a null id rather than
        // null.
        assertNull(tasks.findFirstInQueue().id);
    }

    @Test
    public void theQueueWaitsOnMobileDataWhenSwitchedOffThere() {
        AppPrefs.setFmPlayIn3gState(false);
        MusicDownBean bean = queue("43");
        // With downloads over mobile data switched off, a connectivity change on the starting
        // network starts nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.getCurrentAlbum());
        AppPrefs.setFmPlayIn3gState(true);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi the broadcast alone starts the queued episode; this test never calls
        // downloadNext.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ApiStub.idleUntil(() -> done(bean));
    }

    @Test
    public void aDeletedDownloadIsFetchedAgainInFull() throws Exception {
        MusicDownBean bean = queue("44");
        service.downloadNext();
        ApiStub.idleUntil(() -> done(bean));
        File file = new File(downloads.find(bean).cachePath);
        assertTrue(file.delete());
        downloads.delete(bean);

        // The same id is queued again after its file and record were removed, and the new file
        // must hold the full content.
        queue("44");
        service.downloadNext();
        ApiStub.idleUntil(() -> done(bean));
        assertEquals("audio-of-44", content(bean));
    }

    @Test
    public void aFailedDownloadStaysQueuedForTheNextTry() {
        MusicDownBean bean = queue("45");
        // Restarting ApiStub drops the reply registered for 45, so the request is sent but fails.
        ApiStub.start();
        service.downloadNext();
        ApiStub.awaitRequest("fm/45.mp3");
        // canDownload becoming true again marks the end of the failed attempt; the task must still
        // be first in the queue and the record unfinished.
        ApiStub.idleUntil(() -> service.canDownload());
        assertEquals("45", tasks.findFirstInQueue().id);
        assertTrue(!done(bean));

        ApiStub.reply("fm/45.mp3", "audio-of-45");
        service.downloadNext();
        ApiStub.idleUntil(() -> done(bean));
    }
}
