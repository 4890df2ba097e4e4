/*
 * A bound Android service that plays a list of albums through the shared AudioPlayer and mirrors
 * its state in a custom notification. The current album and recent list are restored from AppPrefs
 * in onCreate and saved again whenever callers change them. Clients bind, get the service from
 * LocalBinder, hand it a list with setAlbumList or setPlaylist, and start playback with
 * playCurrent or playAlbum. Playback events arrive here from AudioPlayer, update the notification,
 * and are forwarded to the one registered PlaybackListener. Notification button taps come back as
 * broadcasts to ButtonReceiver, and a phone-state listener pauses playback while a call rings.
 */
package com.jalsaza.universitypie.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.FMActivity;
import com.jalsaza.universitypie.base.Config;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.AudioPlayer;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.PlaybackListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MusicService extends Service implements PlaybackListener {

    /**
     * Each button ID is the EXTRA_BUTTON_ID value that ButtonReceiver switches on, and also the
     * request code of that button's PendingIntent, which keeps the PendingIntents apart.
     */
    private static final int BUTTON_CLOSE_ID = 1;
    private static final int BUTTON_PLAY_ID = 2;
    private static final int BUTTON_NEXT_ID = 3;
    private static final int BUTTON_PREVIOUS_ID = 4;
    private static final String EXTRA_BUTTON_ID = "ButtonId";
    private static final String BUTTON_CLICK_ACTION = "com.notifications.intent.action.ButtonClick";

    /**
     * Handles the broadcasts sent by the notification buttons that showNotification wires up; an
     * intent without the extra reads as 0 and matches no case.
     */
    private class ButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getIntExtra(EXTRA_BUTTON_ID, 0)) {
                    // Close stops playback, removes the notification by the same ID used to post
                    // it, and reports completion so the bound UI can reset.
                    case BUTTON_CLOSE_ID:
                        stopPlayback();
                        if (notificationManager != null) {
                            notificationManager.cancel(R.layout.notification_item);
                        }

                        if (listener != null) {
                            listener.onComplete();
                        }
                        break;
                    case BUTTON_PLAY_ID:
                        if (AppUtils.canPlayAudio(context)) {
                            togglePlayPause();
                        } else {
                            // When audio may not be played, no toggle happens, but the icon is
                            // forced to the "play" image so the notification does not show a
                            // playing state.
                            updateNotificationState(false);
                        }
                        break;
                    case BUTTON_NEXT_ID:
                        // Because of the short-circuit, isDebounced runs only when audio may be
                        // played, so blocked taps do not count toward the debounce.
                        if (AppUtils.canPlayAudio(context) && isDebounced()) {
                            playNext();
                        }
                        break;
                    case BUTTON_PREVIOUS_ID:
                        playPrevious();
                        break;
                }
            }
        }
    }

    private AudioPlayer player;
    private AlbumBean currentAlbum;
    private List<AlbumBean> albumList;
    /**
     * Position of currentAlbum in albumList; setPlaylist may set it from outside without a range
     * check, and playCurrent checks the range before use.
     */
    private int currentIndex = 0;

    private PlaybackListener listener;

    private ButtonReceiver buttonReceiver = null;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;

    /**
     * Debounce state for the "next" button, read and written only by isDebounced; 0 means no tap
     * has been seen yet.
     */
    private long lastClickTime = 0L;
    private int clickCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Restores the last album and list saved in AppPrefs so the notification and the next play
        // resume where the user left off.
        currentAlbum = AppPrefs.getCurrentFm();
        albumList = AppPrefs.getRecentFmList();
        currentIndex = findAlbumIndex(albumList, currentAlbum);

        // Registration failures are only printed, leaving buttonReceiver possibly set but
        // unregistered; onDestroy guards unregistering with its own try.
        try {
            buttonReceiver = new ButtonReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BUTTON_CLICK_ACTION);
            registerReceiver(buttonReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is kept for the whole life of the process. It pauses when a call rings and
        // resumes on CALL_STATE_IDLE, only if the ring paused it.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Matches by id rather than by reference, because restored and converted albums are new
     * objects; a null target, an empty list or no match all give 0, so the first album is the
     * fallback.
     */
    private int findAlbumIndex(List<AlbumBean> albums, AlbumBean target) {
        if (target == null || AppUtils.isEmpty((Collection) albums)) {
            return 0;
        }
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i) != null && albums.get(i).id.equals(target.id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (player != null) {
            player.resumeProgress();
        }
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player != null) {
            player.resumeProgress();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (player != null) {
            player.resumeProgress();
        }
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        try {
            if (buttonReceiver != null) {
                unregisterReceiver(buttonReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        updateNotificationFor(currentAlbum, true);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onPause() {
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onResume() {
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onStop() {
        updateNotificationFor(currentAlbum, false);
        playNext();
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void onProgress(long elapsed, long total, int percentage) {
        if (listener != null) {
            listener.onProgress(elapsed, total, percentage);
        }
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public AlbumBean getCurrentAlbum() {
        return currentAlbum;
    }

    public List<AlbumBean> getAlbumList() {
        return albumList;
    }

    public boolean isPlayerNull() {
        return player == null;
    }

    /**
     * A null or empty list is ignored and the previous list kept; a non-empty list is also saved
     * so onCreate can restore it.
     */
    public void setAlbumList(List<AlbumBean> albums) {
        if (!AppUtils.isEmpty((Collection) albums)) {
            AppPrefs.setRecentFmList(albums);
            albumList = albums;
        }
        logAlbumTitles();
    }

    public AlbumBean getPlayingAlbum() {
        return player != null ? player.getCurrentAlbum() : null;
    }

    public void setCurrentAlbum(AlbumBean album) {
        currentAlbum = album;
        AppPrefs.setCurrentFm(album);
    }

    /**
     * Converts downloaded tracks to albums and replaces the list; index is taken only when
     * updateIndex is true and the list is non-empty, otherwise currentIndex keeps its old value,
     * which may now point elsewhere.
     */
    public void setPlaylist(List<MusicDownBean> downloads, int index, boolean updateIndex) {
        if (!AppUtils.isEmpty((Collection) downloads)) {
            albumList = convertToAlbums(downloads);
            AppPrefs.setRecentFmList(albumList);
            if (updateIndex) {
                currentIndex = index;
            }
        }
        logAlbumTitles();
    }

    /**
     * Writes the title of each non-null album in the list through EventLogger under the tag
     * "test".
     */
    private void logAlbumTitles() {
        if (!AppUtils.isEmpty((Collection) albumList)) {
            for (AlbumBean album : albumList) {
                if (album != null) {
                    EventLogger.logError("test", album.title);
                }
            }
        }
    }

    /**
     * Returns null for an empty input; both the check here and the one in setPlaylist mean a
     * non-empty list is always produced when reached from setPlaylist.
     */
    private List<AlbumBean> convertToAlbums(List<MusicDownBean> downloads) {
        List<AlbumBean> result = null;
        if (!AppUtils.isEmpty((Collection) downloads)) {
            result = new ArrayList<>();
            for (MusicDownBean body : downloads) {
                result.add(MusicDownLoadDao.getInstance().convertToAlbum(body));
            }
        }
        return result;
    }

    /**
     * Builds and posts the notification each time it is called, replacing the previous one under
     * the same ID; the title and play-state helpers below depend on the fields it sets.
     */
    public void showNotification() {
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);

        // One Intent is reused with a different extra for each button; distinct request codes make
        // each PendingIntent a separate entry, whereas a shared code with FLAG_UPDATE_CURRENT
        // would let the last extra (close) replace the others.
        Intent intent = new Intent(BUTTON_CLICK_ACTION);
        intent.putExtra(EXTRA_BUTTON_ID, BUTTON_PLAY_ID);
        PendingIntent playIntent = PendingIntent.getBroadcast(this, BUTTON_PLAY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mPlay, playIntent);

        intent.putExtra(EXTRA_BUTTON_ID, BUTTON_NEXT_ID);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, BUTTON_NEXT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mNext, nextIntent);

        intent.putExtra(EXTRA_BUTTON_ID, BUTTON_CLOSE_ID);
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, BUTTON_CLOSE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mClose, closeIntent);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isPush", true);
        Intent fmIntent = new Intent(GKApplication.getInstance(), FMActivity.class);
        fmIntent.putExtra("isPush", true);
        fmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        fmIntent.setClass(GKApplication.getInstance(), FMActivity.class);
        fmIntent.setAction(Intent.ACTION_VIEW);
        fmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fmIntent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(GKApplication.getInstance(), 0, fmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) GKApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; the builder below posts to the same "fm" ID, so the two
        // must stay equal.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("fm", "高考电台", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(GKApplication.getInstance(), "fm");
        builder.setOngoing(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle("知学堂")
                .setContentText("知学堂-高考电台")
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(GKApplication.getInstance().getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT > 20) {
            builder.setSmallIcon(R.drawable.ic_notify_21);
        } else {
            builder.setSmallIcon(R.drawable.ic_notify);
        }

        notification = builder.build();
        // The custom layout is set on the built notification so the play, next and close buttons
        // appear in place of the standard content.
        notification.contentView = remoteViews;
        notificationManager.notify(R.layout.notification_item, notification);
        // Shows the default title and a playing icon; playAlbum then overwrites the title with the
        // album's own.
        updateNotificationTitle("");
        updateNotificationState(true);
    }

    // Returns false while "next" is tapped too quickly too many times in a row.
    private boolean isDebounced() {
        boolean debounced = true;
        long now = System.currentTimeMillis();
        if (lastClickTime == 0L) {
            clickCount = 0;
            lastClickTime = now;
        } else if ((now - lastClickTime) < Config.minDelayMillis && clickCount < Config.maxRetries) {
            ++clickCount;
            lastClickTime = now;
            debounced = false;
        } else {
            clickCount = 0;
            lastClickTime = now;
        }
        return debounced;
    }

    /**
     * Plays nothing when the list is empty or currentIndex is outside 0..size-1, for example after
     * setPlaylist stored an index beyond the new list.
     */
    public void playCurrent() {
        try {
            if (!AppUtils.isEmpty((Collection) albumList) && currentIndex >= 0 && !(currentIndex > (albumList.size() - 1))) {
                currentAlbum = albumList.get(currentIndex % albumList.size());
                play(currentAlbum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(AlbumBean album) {
        playAlbum(album, false);
    }

    /**
     * With updateIndex true the index is looked up by id, so an album missing from the list sets
     * the index to 0 and next/previous then continue from the first album.
     */
    public void playAlbum(AlbumBean album, boolean updateIndex) {
        currentAlbum = album;
        if (updateIndex) {
            currentIndex = findAlbumIndex(albumList, album);
        }

        // The player singleton is fetched and this service registered as its listener only once;
        // later calls reuse it.
        if (player == null) {
            player = AudioPlayer.getInstance();
            player.setPlayerListener(this);
        }
        player.play(album);
        AppPrefs.setCurrentFm(album);

        showNotification();
        updateNotificationTitle(album.title);
    }

    public void togglePlayPause() {
        if (isPlaying2()) {
            if (player != null) {
                player.getMediaPlayer().pause();
            }
            updateNotificationState(false);
            if (listener != null) {
                listener.onPause();
            }
        } else {
            if (player != null) {
                player.getMediaPlayer().start();
            }
            updateNotificationState(true);
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    /**
     * Unlike togglePlayPause, a playing track is paused only when isToPause is true, while a
     * paused one is always started, so callers can ask to resume without risk of pausing.
     */
    public void toggleOrPause(boolean isToPause) {
        if (isPlaying2()) {
            if (isToPause) {
                if (player != null) {
                    player.getMediaPlayer().pause();
                }
                updateNotificationState(false);
                if (listener != null) {
                    listener.onPause();
                }
            }
        } else {
            if (player != null) {
                player.getMediaPlayer().start();
            }
            updateNotificationState(true);
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    public void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    /**
     * Stop is issued only while playing, but the notification icon is set to the paused state
     * either way.
     */
    public void stopPlayback() {
        if (player != null && isPlaying2()) {
            player.getMediaPlayer().stop();
        }
        updateNotificationState(false);
    }

    public void pausePlayback() {
        if (player != null && isPlaying2()) {
            player.getMediaPlayer().pause();
        }
        updateNotificationState(false);
    }

    public void resumePlayback() {
        if (player != null) {
            player.getMediaPlayer().start();
        }
        updateNotificationState(true);
    }

    /**
     * False until a player and its media player exist, which lets callers check playback before
     * the first play.
     */
    public boolean isPlaying2() {
        boolean playing = false;
        if (player != null && player.getMediaPlayer() != null) {
            playing = player.getMediaPlayer().isPlaying();
        }
        return playing;
    }

    /**
     * advanceIndex has already updated currentAlbum, so play(currentAlbum) starts the same album
     * it returned; with an empty list nothing is played after the stop.
     */
    public void playNext() {
        AlbumBean album = advanceIndex(true);
        if (player != null) {
            player.getMediaPlayer().stop();
        }
        if (album != null) {
            play(currentAlbum);
        }
    }

    public void playPrevious() {
        AlbumBean album = advanceIndex(false);
        if (player != null) {
            player.getMediaPlayer().stop();
        }
        if (album != null) {
            play(currentAlbum);
        }
    }

    /**
     * Moves currentIndex and sets currentAlbum; with 3 albums, forward from 2 gives 3 % 3 = 0, and
     * backward from 0 wraps to 2. Returns null and leaves the index unchanged when the list is
     * empty.
     */
    private AlbumBean advanceIndex(boolean forward) {
        AlbumBean album = null;
        if (!AppUtils.isEmpty((Collection) albumList)) {
            if (forward) {
                currentIndex++;
            } else {
                if (currentIndex >= 1) {
                    currentIndex--;
                } else {
                    currentIndex = albumList.size() - 1;
                }
            }
            currentIndex = currentIndex % albumList.size();
            if (currentIndex >= 0 && !(currentIndex > albumList.size() - 1)) {
                album = albumList.get(currentIndex);
                currentAlbum = album;
            } else {
                currentIndex = 0;
            }
        }
        return album;
    }

    /**
     * Relies on showNotification having created remoteViews, notification and notificationManager,
     * since it uses them without checks; an empty title shows a fixed default text.
     */
    private void updateNotificationTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.notificationTitle, "高考最后冲刺，如何复习英语");
        } else {
            remoteViews.setTextViewText(R.id.notificationTitle, title);
        }
        notificationManager.notify(R.layout.notification_item, notification);
    }

    /**
     * Does nothing before showNotification has run; otherwise swaps the play button image and
     * reposts the notification so the change is shown.
     */
    private void updateNotificationState(boolean isPlay) {
        if (remoteViews != null && notification != null && notificationManager != null) {
            remoteViews.setImageViewResource(R.id.mPlay,
                    isPlay ? R.drawable.icon_music_pause : R.drawable.icon_music_play);
            notificationManager.notify(R.layout.notification_item, notification);
        }
    }

    private void updateNotificationFor(AlbumBean album, boolean isPlay) {
        if (album != null) {
            updateNotificationTitle(album.title);
            updateNotificationState(isPlay);
        }
    }

    /**
     * Pauses on ringing and resumes on return to idle, tracking whether the pause came from the
     * call.
     */
    class CallStateListener extends PhoneStateListener {
        private boolean pausedByCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // The OR keeps the flag set if a second ring arrives while already paused,
                    // when isPlaying2 would be false, so playback still resumes after the call.
                    pausedByCall = pausedByCall || isPlaying2();
                    pausePlayback();
                    break;
                // Android also reports the current state as soon as the listener is registered.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall) {
                        pausedByCall = false;
                        resumePlayback();
                    }
                    break;
            }
        }
    }

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
