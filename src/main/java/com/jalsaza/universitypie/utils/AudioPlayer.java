/*
 * Shared single player for album audio, built on one MediaPlayer. play uses a local file when
 * AppUtils.getAlbumLocalPath returns a path. Otherwise one background task streams the album's
 * music URL while another trims the cache folder, after which the file is downloaded into it and
 * the album's cache record gets the file path. Nothing but onPrepared calls start; it also
 * notifies the listener and begins a Handler loop that reports position every second until stop or
 * completion. currentAlbum is shared by the play, streaming and progress code.
 */
package com.jalsaza.universitypie.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.base.Config;
import com.jalsaza.universitypie.cache.AlbumFileCache;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicCacheBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AudioPlayer instance;//声明一个实例
    private MediaPlayer mediaPlayer;//媒体播放器对象
    /**
     * Single listener for onStart, onStop and onProgress; setPlayerListener replaces any earlier
     * one.
     */
    private PlaybackListener playerListener;
    /**
     * Album last passed to play. The streaming task reads it to skip stale requests, and the
     * progress loop reads its duration.
     */
    private AlbumBean currentAlbum;
    /**
     * Created lazily by downloadMusic and then reused for every download, with at most one
     * connection.
     */
    private AsyncHttpClient httpClient;

    private AudioPlayer() {
        initPlayer();
    }

    public static AudioPlayer getInstance() {
        //初始化实例
        if (instance == null) {
            //加同步安全
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the player only if absent, registers this object for buffering, prepared and
     * completion events, then resets it to idle so setDataSource can follow.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.reset();
    }

    public void setPlayerListener(PlaybackListener playerListener) {
        this.playerListener = playerListener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public AlbumBean getCurrentAlbum() {
        return currentAlbum;
    }

    /**
     * A null album still replaces currentAlbum, which makes a pending streaming task skip playing.
     * Exceptions from either path are printed and not rethrown.
     */
    public void play(final AlbumBean album) {
        this.currentAlbum = album;
        if (currentAlbum != null) {
            String verifyLocalPath = AppUtils.getAlbumLocalPath(album);
            try {
                // 有本地缓存则播放本地文件，否则在线播放并缓存
                if (!TextUtils.isEmpty(verifyLocalPath)) {
                    playLocal(verifyLocalPath);
                } else {
                    // Streaming and cache preparation run in parallel background tasks. The remote
                    // task plays only if this album is still current when it runs.
                    playRemoteAsync();
                    // The download is started for the album passed in here, not for whatever
                    // currentAlbum is when the download begins.
                    cacheAndPlay(album);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void playRemoteAsync() {
        final AlbumBean album = currentAlbum;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (album == currentAlbum) {
                    // playRemote, including the blocking prepare on the network stream, runs on
                    // the AsyncTask's background thread.
                    playRemote();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Trims the cache on a background thread, then calls downloadMusic on the main thread from
     * onPostExecute. doInBackground always returns true, so the download starts even when
     * album.size could not be parsed.
     */
    private void cacheAndPlay(final AlbumBean album) {
        new AsyncTask<AlbumBean, Void, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                onCacheDone(result);
            }

            @Override
            protected Boolean doInBackground(AlbumBean... params) {
                AlbumBean album = params[0];
                if (album != null && !TextUtils.isEmpty(album.id)) {
                    try {
                        makeRoomForCache(album);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            /**
             * 空间准备就绪后,请求缓存
             * @param res
             */
            protected void onCacheDone(Boolean res) {
                super.onPostExecute(res);
                ///异步去请求文件
                downloadMusic(album);

            }
        }.execute(album);

    }

    /**
     * Deletes the first entry listFiles returns and recurses until the folder size plus album.size
     * is below Config.maxCacheBytes, the folder is empty, or a delete fails. Example: with a limit
     * of 100, 95 cached and an album of 10, files go one at a time until less than 90 remains. A
     * non-numeric album.size throws NumberFormatException, which cacheAndPlay catches.
     */
    private void makeRoomForCache(AlbumBean album) {
        long cacheSize = FileUtils2.getFolderSize(new File(FileUtils2.getFmCacheDir()));
        long fileSize = Long.parseLong(album.size);
        if (Config.maxCacheBytes <= cacheSize + fileSize) {
            File file = new File(FileUtils2.getFmCacheDir());
            if (file != null) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0 && files[0].delete()) {
                    makeRoomForCache(album);
                }
            }
        }
    }

    /**
     * Resets the player, then sets the album's music URL as the data source and prepares it. A
     * setDataSource failure is printed and prepare is still tried. Its failure is also only
     * printed, so neither the caller nor the listener hears of it.
     */
    private void playRemote() {
        //如果MediaPlayer不为空，重置。
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        if (mediaPlayer == null) {
            initPlayer();
        }
        final AlbumBean album = currentAlbum;
        if (album != null && !TextUtils.isEmpty(album.music)) {
            try {
                mediaPlayer.setDataSource(GKApplication.getInstance(), Uri.parse(album.music));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //播放音乐
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same reset-then-prepare sequence as playRemote, but from a file URI. If the file is gone, no
     * data source is set and the prepare exception is only printed.
     */
    private void playLocal(String verifyLocalPath) {
        //如果MediaPlayer不为空，重置。
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
        } else {
            initPlayer();
        }
        //本地文件存在时才设置数据源
        try {
            File file = new File(verifyLocalPath);
            if (file.exists()) {
                mediaPlayer.setDataSource(GKApplication.getInstance(), Uri.fromFile(file));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //播放音乐
        try {
            if (mediaPlayer != null) {
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing queued ticks first means no onProgress arrives after stopping. The listener's
     * onStop comes only from onCompletion.
     */
    public void stop() {
        progressHandler.removeMessages(123);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Drops any queued tick and schedules one for 500 ms later. From that tick the loop continues
     * at one-second intervals.
     */
    public void seekTo(int progress) {
        progressHandler.removeMessages(123);
        progressHandler.sendEmptyMessageDelayed(123, 500);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Removing pending ticks before scheduling keeps a single progress loop running, even if
        // prepare completes more than once.
        mediaPlayer.start();
        progressHandler.removeMessages(123);
        progressHandler.sendEmptyMessageDelayed(123, 500);
        if (playerListener != null) {
            playerListener.onStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Ends the progress loop and informs the listener. The player is reset only on the next
        // play.
        mediaPlayer.stop();
        progressHandler.removeMessages(123);
        if (playerListener != null) {
            playerListener.onStop();
        }
    }


    /**
     * Binds to the looper of the thread that first calls getInstance. Each 123 tick computes
     * percent as position * 100 / the duration from AppUtils.parseDurationMillis, reports it and
     * reschedules in 1000 ms. Example: 45000 into 180000 gives 25. Any exception, including a null
     * currentAlbum, is printed and ends the loop because no new tick is sent.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 123:
                    if (mediaPlayer != null) {
                        try {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            long progress = currentPosition * 100 / AppUtils.parseDurationMillis(currentAlbum.duration);
                            if (playerListener != null) {
                                playerListener.onProgress(currentPosition, AppUtils.parseDurationMillis(currentAlbum.duration),
                                        (int) progress);
                            }
                            progressHandler.sendEmptyMessageDelayed(123, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Restarts ticks one second from now without touching the player itself.
     */
    public void resumeProgress() {
        if (progressHandler != null) {
            progressHandler.removeMessages(123);
            progressHandler.sendEmptyMessageDelayed(123, 1000);
        }
    }


    /**
     * Names the cache file from the URL's last path segment, with .mp3 swapped for .dat; for
     * example, a URL ending in song.mp3 is saved as song.dat in the cache folder. It creates the
     * folder and an empty file if they are missing, then streams the download into that file.
     * onFailure does nothing.
     */
    public void downloadMusic(final AlbumBean album) {
        if (album != null && !TextUtils.isEmpty(album.music)) {
            String fileName = album.music.substring(album.music.lastIndexOf("/"), album.music.length());
            if (fileName.endsWith(".mp3")) {
                fileName = fileName.replace(".mp3", ".dat");
            }
            String dir = FileUtils2.getFmCacheDir();
            File fileDirs = new File(dir);
            if (!fileDirs.exists()) {
                fileDirs.mkdirs();
            }
            final File file = new File(dir, fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpClient == null) {
                httpClient = new AsyncHttpClient();
                httpClient.addHeader("Content-type", "*/*");
                httpClient.addHeader("Content-type", "application/pdf");
                httpClient.addHeader("Content-type", "image/png");
                httpClient.addHeader("Content-type", "image/jpeg");
                httpClient.addHeader("Content-type", "application/vnd.android.package-archive");
                httpClient.addHeader("Content-type", "application/octet-stream");
                httpClient.addHeader("Content-type", "video/mpeg");
                //limit connections to one
                httpClient.setMaxConnections(1);
            }
            httpClient.get(album.music, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // The record is only looked up by album, so a download never creates one; only
                    // an existing record gains cachePath and is saved again.
                    MusicCacheBean musicCacheBean = AlbumFileCache.getInstance().findByAlbum(album);
                    //判断file存在
                    if (file.exists()) {
                        if (musicCacheBean != null) {
                            musicCacheBean.cachePath = file.getAbsolutePath();
                            AlbumFileCache.getInstance().saveMusicCache(musicCacheBean);
                        }
                    }
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }
            });
        }

    }

}
