/*
 * Exercises the "my downloads" list against the same singleton DAOs that DownLoadService uses.
 * setUp clears both tables and wires the music and download service binders into the activity's
 * bind calls. episode() seeds an unfinished download row. finished() adds a three-byte file under
 * the external gkb_fm/fm folder and marks the row done. open() builds the screen and waits until
 * every adapter row has a laid-out child, so tests can reach rows by index. later() advances the
 * main looper by 300 ms for list refreshes the screen posts after a click.
 */
package com.jalsaza.universitypie.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.cache.MusicDownTaskDao;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.service.DownLoadService;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMMyActivityTest {

    /**
     * Both DAOs are shared singletons, so rows seeded here are the ones the screen lists and the
     * download service updates.
     */
    private final MusicDownLoadDao downloads = MusicDownLoadDao.getInstance();
    private final MusicDownTaskDao tasks = MusicDownTaskDao.getInstance();
    private MusicService music;

    @Before
    public void setUp() {
        ApiStub.start();
        downloads.deleteAll();
        tasks.deleteAll();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        music = Robolectric.buildService(MusicService.class).create().get();
        DownLoadService download = Robolectric.buildService(DownLoadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MusicService.class).setPackage(app.getPackageName()),
                new ComponentName(app, MusicService.class), music.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DownLoadService.class).setPackage(app.getPackageName()),
                new ComponentName(app, DownLoadService.class), download.onBind(null));
    }

    /**
     * The row's music URL is baseUrl/fm/{id}.mp3; for example, id 33 gives /fm/33.mp3, the path
     * stubbed in aDownloadCanBePausedAndResumed.
     */
    private MusicDownBean episode(String id) {
        AlbumBean album = new AlbumBean();
        album.id = id;
        album.title = "第" + id + "期";
        album.music = UrlConstants.baseUrl + "/fm/" + id + ".mp3";
        MusicDownBean bean = downloads.convertToMusicDownBean(album);
        downloads.insert(bean);
        return bean;
    }

    private MusicDownBean finished(String id) throws IOException {
        MusicDownBean bean = episode(id);
        // The file sits under external storage gkb_fm/fm, the folder tree that the clear action
        // must remove as a whole.
        File file = new File(Environment.getExternalStorageDirectory() + "/gkb_fm/fm/" + id + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        bean.cachePath = file.getAbsolutePath();
        downloads.updateDownFinished(bean, true);
        return bean;
    }

    private ListView open() {
        FMMyActivity activity = Robolectric.buildActivity(FMMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.mListView);
        // Child count equals adapter count only once every row has a laid-out view, so
        // getChildAt(i) is valid afterwards.
        ApiStub.idleUntil(() -> list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void listsDownloadsAndOpensOnlyFinishedOnes() throws IOException {
        finished("31");
        MusicDownBean half = episode("32");
        // Episode 32 stays unfinished at 40 %: its row shows "40%" and tapping it opens nothing,
        // while finished 31 hides the download controls and opens its detail.
        half.cachePath = "/sdcard/gkb_fm/fm/32.mp3";
        downloads.updateProgress(half, 40);
        ListView list = open();
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rlDownRoot).getVisibility());
        assertEquals("40%", ((TextView) list.getChildAt(1).findViewById(R.id.tvTextProgress)).getText().toString());

        list.getChildAt(1).findViewById(R.id.rlLeftItem).performClick();
        FMMyActivity activity = (FMMyActivity) list.getContext();
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getChildAt(0).findViewById(R.id.rlLeftItem).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("31", detail.getStringExtra("fm_id"));
        // The detail opened from a finished download carries needPlay false, so opening it does
        // not start playback.
        assertFalse(detail.getBooleanExtra("needPlay", true));
    }

    @Test
    public void aDownloadCanBePausedAndResumed() {
        ApiStub.reply("fm/33.mp3", "episode-33-audio");
        MusicDownBean bean = episode("33");
        tasks.insert(bean);
        ListView list = open();

        // The first tap on a queued episode takes it out of the queue and sets downState to 1; the
        // second tap sets it back to 0 and the download runs to completion.
        list.getChildAt(0).findViewById(R.id.ivDown).performClick();
        assertNull(tasks.findFirstInQueue().id);
        assertEquals(1, downloads.find(bean).downState);
        later();

        list.getChildAt(0).findViewById(R.id.ivDown).performClick();
        assertEquals(0, downloads.find(bean).downState);
        ApiStub.idleUntil(() -> downloads.find(bean).isDownFinished);
        assertEquals("episode-33-audio".length(), new File(downloads.find(bean).cachePath).length());
        // After completion and a looper pass, the row hides its download area and MusicService's
        // album list starts with episode 33.
        later();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rlDownRoot).getVisibility());
        assertEquals("33", music.getAlbumList().get(0).id);
    }

    @Test
    public void deleteRemovesTheRowItsTaskAndFile() throws IOException {
        MusicDownBean bean = finished("34");
        tasks.insert(bean);
        File file = new File(downloads.find(bean).cachePath);
        ListView list = open();
        // Delete removes the file on disk, the download row and the queued task together; the
        // adapter empties only after later() lets the refresh run.
        list.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        assertFalse(file.exists());
        assertNull(downloads.find(bean));
        assertNull(tasks.find(bean));
        later();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void clearEmptiesBothTablesAndTheFolderAfterConfirming() throws IOException {
        finished("35");
        tasks.insert(episode("36"));
        ListView list = open();
        FMMyActivity activity = (FMMyActivity) list.getContext();
        // The right button asks for confirmation; confirming empties both tables and deletes the
        // whole gkb_fm folder, not just the finished file.
        activity.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(downloads.findAll().isEmpty());
        assertNull(tasks.findFirstInQueue().id);
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/gkb_fm").exists());
        later();
        assertEquals(0, list.getAdapter().getCount());
    }
}
