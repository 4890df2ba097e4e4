/*
 * Downloads queued audio albums one at a time in the background. Work comes from
 * MusicDownTaskDao's queue through downloadNext, or from bound clients through DownloadBinder and
 * downloadAlbum. Each start writes rows to both the download table and the task table, increments
 * startSerial and runs a DownloadTask thread. That thread installs its FileDownloader as the
 * shared downloader only if no newer start has happened. It reports percent progress, saves each
 * changed percent, and on success marks the album finished, deletes its task and moves on to the
 * next queued album. A connectivity receiver registered in onCreate resumes the queue when a
 * network becomes available.
 */
package com.jalsaza.universitypie.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.cache.MusicDownTaskDao;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CompleteCallback;
import com.jalsaza.universitypie.utils.CompleteListener;
import com.jalsaza.universitypie.utils.DownloadCallback;
import com.jalsaza.universitypie.utils.DownloadListener2;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.FileDownloader;
import com.jalsaza.universitypie.utils.FileUtils2;

import java.io.File;

public class DownLoadService extends Service {

	private AlbumBean currentAlbum;
	private FileDownloader downloader;
	private NetworkInfo networkInfo;
	private ConnectivityManager connectivityManager;
	private DownloadListener2 downloadCallback;
	/**
	 * Last percent written to the DAOs; it is compared so repeated values cause no writes, and
	 * downloadAlbum resets it to 0.
	 */
	private int progress = 0;
	private DownLoadNetWorkStateReceiver networkReceiver = null;
	/**
	 * startLock guards startSerial and the downloader handoff, so a start made later invalidates
	 * an earlier DownloadTask that has not yet installed its downloader.
	 */
	private final Object startLock = new Object();
	private int startSerial = 0;
	@Override
	public IBinder onBind(Intent arg0) {
		return new DownloadBinder();
	}

	/**
	 * 建立一个广播接收器
	 */
	public class DownLoadNetWorkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (connectivityManager == null) {
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				}
					networkInfo = connectivityManager.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isAvailable()) {
						try {
							// On Wi-Fi the queue resumes only when nothing is running or the
							// downloader is paused. On other networks downloadNext runs without
							// that check whenever getFmPlayIn3gState is not "1".
							if(AppUtils.isWifiConnected()){
								if(canDownload()){
									downloadNext();
								}
							}else{
								if(!"1".equals(AppPrefs.getFmPlayIn3gState())){
									downloadNext();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
			} 
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command pulls the first queued task, if any.
		downloadNext();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			networkReceiver = new DownLoadNetWorkStateReceiver();
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registered here and unregistered in onDestroy, so it lives exactly as long as the
			// service.
			registerReceiver(networkReceiver, localIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			if(networkReceiver!=null)
				unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public class DownloadBinder extends Binder {

		public DownLoadService getService() {
			return DownLoadService.this;
		}

	}
	
	public void setDownloadCallback(DownloadListener2 callback){
		this.downloadCallback = callback;
	}

	public AlbumBean getCurrentAlbum(){
		return currentAlbum;
	}
	
	public boolean canDownload(){
		// True when no downloader has been installed yet or the current one is paused.
		if(downloader==null || (downloader!=null&&downloader.isPaused())){
			return true;
		}
		return false;
	}
	
	public void downloadNext() {
		// An empty queue or a failed conversion does nothing.
		MusicDownBean musicDown = MusicDownTaskDao.getInstance().findFirstInQueue();
		if (musicDown != null) {
			
			AlbumBean model =  MusicDownTaskDao.getInstance().convertToAlbum(musicDown);
			if (model != null) {
				download(model);
			}
		}
	}

	public void download(AlbumBean album){
		downloadAlbum(album, null);
	}

	/**
	 * 下载音乐
	 */
	public void downloadAlbum(AlbumBean album, DownloadListener2 callback) {
		// 专辑ID为空,不处理
		if (album==null || TextUtils.isEmpty(album.id)) {
			return;
		}
        // 更新下载表数据
		MusicDownBean downEntity = MusicDownLoadDao.getInstance().find(album);
		// A missing download-table row is created first. The task row then gets downState 1 if
		// nothing is running or the downloader is paused, and 0 otherwise, whether it is newly
		// inserted or already existed.
		if(downEntity==null){
			downEntity = MusicDownLoadDao.getInstance().convertToMusicDownBean(album);
			MusicDownLoadDao.getInstance().insert(downEntity);
		}
		downEntity = MusicDownTaskDao.getInstance().find(album);
		if(downEntity==null){
			downEntity = MusicDownLoadDao.getInstance().convertToMusicDownBean(album);
			if(downloader==null || (downloader!=null&&downloader.isPaused())){
				downEntity.downState =1;
			}else{
				downEntity.downState =0;
			}
			MusicDownTaskDao.getInstance().insert(downEntity);
		}else{
			if(downloader==null || (downloader!=null&&downloader.isPaused())){
				MusicDownTaskDao.getInstance().updateDownState(album,1);
			}else{
				MusicDownTaskDao.getInstance().updateDownState(album,0);
			}
		}
		// 当前是否有文件在下载
		synchronized (startLock) {
		// The serial increment, the thread start and currentAlbum change together under startLock,
		// which DownloadTask also takes before installing its downloader.
		if ((downloader == null) || (downloader!=null&&downloader.isPaused())) {
			// 创建一个文件下载任务,并把渲染用的回调传递给下载任务
			startSerial++;
			new Thread(new DownloadTask(album,callback)).start();
			// 记录当前正在进行的下载任务对象
			this.currentAlbum = album;
		} else {
			// 如果下载的是当前文件,直接退出
			if (this.currentAlbum != null
					&& album.id.equals(this.currentAlbum.id)) {
				// Requesting the album already downloading returns early, leaving progress
				// untouched.
				return;
			}
			// 如果有文件正在下载,先停止之前的下载
			downloader.pause();
			// 等待真正停止
			downloader.awaitStop();
			// After the old download has stopped, the new serial makes any older task still
			// pending discard its downloader.
			startSerial++;
			new Thread(new DownloadTask(album,callback)).start();
			// 记录当前正在进行的下载任务对象
			this.currentAlbum = album;
		}
		}
		// 把文件下载进度设定初始值为0
		this.progress = 0;
	}

	/**
	 * 删除当前下载
	 */
	public void cancelCurrentDownload() {
		cancelDownload(currentAlbum);
	}

	/**
	 * 停止下载并删除下载任务
	 */
	public void cancelDownload(AlbumBean album) {
		// Stops the running download only when it is the given album's. Only the given album's
		// task row is deleted.
		if (downloader != null && album != null && currentAlbum != null && album.id.equals(currentAlbum.id)) {
			// 停止下载任务
			downloader.pause();
		}
		// The task row is deleted whether or not the album was the one running; only a matching
		// running download is paused.
		if(album!=null){
            MusicDownTaskDao.getInstance().delete(album);
		}
	}

	/**
	 * 更新下载信息
	 */
	private synchronized void updateProgress(AlbumBean album, int downloadSize){
		// Writes the percent and the current target file path to both tables; the path comes from
		// downloader, so this runs only after a task has installed one.
		MusicDownBean downEntity =  MusicDownLoadDao.getInstance().convertToMusicDownBean(album);
		downEntity.cachePath = downloader.targetFile.getAbsolutePath();
		MusicDownLoadDao.getInstance().updateProgress(downEntity,downloadSize);
		
		downEntity =  MusicDownTaskDao.getInstance().convertToMusicDownBean(album);
		downEntity.cachePath = downloader.targetFile.getAbsolutePath();
		MusicDownTaskDao.getInstance().updateProgress(downEntity,downloadSize);
	}

	/**
	 * 建立一个下载
	 */
	private final class DownloadTask implements Runnable {
		private DownloadListener2 callback;
		private AlbumBean album;
		private final int serial;
		public DownloadTask(AlbumBean album,DownloadListener2 callback) {
			this.album = album;
			this.callback = callback;
			// The serial is captured while downloadAlbum holds startLock, right after the
			// increment, so it equals the value of this particular start.
			this.serial = startSerial;
		}

		@Override
		public void run() {
			try {
				String dirRoot= FileUtils2.getFmDir();
				File saveDir = new File(dirRoot);
				if (!saveDir.exists()) saveDir.mkdirs();
				EventLogger.logError("test", "下载的音乐是==》"+album.title+"       "+album.music);
				FileDownloader created = new FileDownloader(GKApplication.getInstance(), album.music, saveDir,1);
				synchronized (startLock) {
					// A newer start has happened since this task was created, so it quits before
					// touching the shared downloader.
					if (serial != startSerial) {
						return;
					}
					downloader = created;
				}
				// 向下载器设定回调,当下载进度发生变换的时候,调用该函数
				downloader.download(new DownloadCallback() {
					@Override
					public void onProgress(int downloadSize) {
						int size = downloadSize / 1024;
						int totalSize = downloader.totalSize / 1024;
						// 计算出当前下载进度
						String downloadPercent = size + "kb/" + totalSize
								+ "kb";
						// The multiplication is done in long because downloadSize * 100 overflows
						// an int past about 21 MB; for example 5,242,880 of 10,485,760 bytes gives
						// 50.
						int downPer = (int) (downloadSize * 100L
								/ downloader.totalSize);
						
						/**发送下载进度信息到上层视图显示*/
						if (downloadCallback != null) {
							downloadCallback.onProgress(album.id,0, 0, downPer);
						}
						if(callback!=null){
							callback.onProgress(album.id, 0, 0, downPer);
						}
						/**更新当前下载进度*/
						if (progress != downPer) {
							updateProgress(album, downPer);
							progress = downPer;
						}
					}
				},new CompleteListener() {
					
					@Override
					public void onComplete(boolean result) {
						// A false result leaves the task row and the downloader as they are.
						if (result) {
							
							MusicDownBean downEntity = MusicDownLoadDao.getInstance().convertToMusicDownBean(album);
							downEntity.cachePath = downloader.targetFile.getAbsolutePath();
							MusicDownLoadDao.getInstance().updateDownFinished(downEntity,true);
							MusicDownBean downLoadEntity = MusicDownTaskDao.getInstance().convertToMusicDownBean(album);
                            MusicDownTaskDao.getInstance().delete(downLoadEntity);
                            if (downloadCallback != null) {
                                downloadCallback.onFinished(album.id);
                            }
                            if(callback!=null){
                                callback.onFinished(album.id);
                            }
							
							downloader.succeeded = false;
							downloader.pause();
							// This album's task row is already deleted, so downloadNext starts
							// whatever the queue now reports first.
							downloadNext();
						}
					}
				}, new CompleteCallback() {
					
					@Override
					public void onResult(boolean result) {
						downloader.succeeded = false;
					}


				});
			} catch (Exception e) {
				// Failures, including creating the downloader, are only printed; the task row
				// stays queued.
				e.printStackTrace();
			}
		}
	}

}
