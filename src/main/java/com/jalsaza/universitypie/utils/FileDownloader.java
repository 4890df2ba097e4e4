/*
 * Prepares and starts a resumable HTTP download of one URL into a directory. The constructor sends
 * a GET on the calling thread to read the content length and choose a file name. It then copies
 * the per-block byte counts that DownloadDao holds for the URL into blockProgress, adds them up
 * into downloadedSize and saves the record again. download() must come after construction: it
 * presizes the target file and hands this object, with the callbacks, to a FileDownloadTask.
 * updateProgress keeps the in-memory map and the stored record in step, and pause, cancel and
 * awaitStop act on the flag and on the running task.
 */
package com.jalsaza.universitypie.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.jalsaza.universitypie.cache.DownloadDao;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class FileDownloader {
	public Context context;
	public DownloadDao dao;
	public int downloadedSize = 0;
	public int totalSize = 0;
	public File targetFile;
	public FileDownloadTask downloadTask;
	public String url;
	/**
	 * Maps a block id to the bytes already written for that block; it is filled from the stored
	 * record in the constructor and overwritten entry by entry in updateProgress.
	 */
	public Map<Integer, Integer> blockProgress = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Set to false when the constructor gets a non-OK response or fails for any other reason.
	 */
	public boolean succeeded = true;
	public boolean paused;
	/**
	 * Only sets the flag that isPaused returns; it neither cancels the task nor waits for it.
	 */
	public void pause(){
		this.paused=true;
	}
	public boolean isPaused(){
		return paused;
	}

	/**
	 * Waits until the running task has left its read loop.
	 */
	public void awaitStop(){
		// Returns at once if download() never created a task; otherwise it blocks in get() and
		// logs, rather than rethrows, any failure or cancellation.
		if(downloadTask!=null){
			try{
				downloadTask.get();
			}catch(Exception e){
				log(e.toString());
			}
		}
	}
	
	public void cancel(){
		// cancel(true) also asks for the task's thread to be interrupted; a missing or already
		// cancelled task is left alone.
		if(downloadTask!=null&&!downloadTask.isCancelled()){
			downloadTask.cancel(true);
		}
	}
	
	public FileDownloader(Context context, String url, File targetDirectory, int fileSize){
		try{
			this.context = context;
			this.url = url;
			this.dao = DownloadDao.getInstance();
		    if (!targetDirectory.exists()) {
		    	targetDirectory.mkdirs();
			}
		    // The connection is made synchronously on the calling thread, and any failure here
		    // comes out as the generic RuntimeException thrown by the catch below.
		    HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
		    conn.addRequestProperty("Content-type", "application/x-www-form-urlencoded");
		    conn.addRequestProperty("Content-type", "*/*");
		    conn.addRequestProperty("Content-type", "application/pdf");
		    conn.addRequestProperty("Content-type", "image/png");
		    conn.addRequestProperty("Content-type", "image/jpeg");
		    conn.addRequestProperty("Content-type", "application/vnd.android.package-archive");
		    conn.addRequestProperty("Content-type", "application/octet-stream");
		    conn.addRequestProperty("Content-type", "video/mpeg");
		    conn.setConnectTimeout(5000);
		    conn.setRequestMethod("GET");
		    conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		    conn.setRequestProperty("Accept-Language", "zh-CN");
		    conn.setRequestProperty("Referer", url);
		    conn.setRequestProperty("Charset", "UTF-8");
		    conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
		    conn.setRequestProperty("Connection", "Keep-Alive");
		    conn.connect();
		    logHeaders(conn);
		    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		      this.totalSize = conn.getContentLength();//根据响应获取文件大小
		      // A missing length (-1) or a zero length stops construction, because download()
		      // sizes the target file from totalSize.
		      if (this.totalSize <= 0) {
		        throw new RuntimeException("Unkown file size ");
		      }
		      String filename = getFileName(conn);//获取文件名称
		      this.targetFile = new File(targetDirectory, filename);//构建保存文件
		      Map<Integer, Integer> logdata = this.dao.getData(this.url);//获取下载记录
		      if(logdata.size()>0){
			      for (Map.Entry<Integer, Integer> entry : logdata.entrySet())
			    	  this.blockProgress.put(entry.getKey(), entry.getValue());
		      }
		      // Adds the block counts for keys 0 to size-1; for example, {0: 300, 1: 200} gives
		      // downloadedSize 500.
		      for (int i = 0; i < blockProgress.size();i++)
			       this.downloadedSize += blockProgress.get(i);//计算已经下载的数据总大小
		      // The stored record is deleted and then saved again from blockProgress, so it
		      // matches the map exactly.
		      this.dao.delete(this.url);//删除下载记录
		      
		      // With no stored record, the map becomes {0: 0}: a single block starting at zero
		      // bytes.
		      if (blockProgress.size()<=0) blockProgress.put(0, downloadedSize);//初始化每条线程已经下载的数据长度
		      
		      this.dao.save(this.url, blockProgress);//保存记录
		    } else {
		    	succeeded = false;
		    	throw new RuntimeException("server no response ");
		    }
		}catch(Exception e){
			succeeded = false;
			log(e.toString());
			throw new RuntimeException("don't connection this url");
		}
	}

	@SuppressLint("DefaultLocale")
	private String getFileName(HttpURLConnection conn) {
		String filename = toFileName(this.url.substring(this.url.lastIndexOf('/') + 1));//截取文件名称
		if(filename==null || "".equals(filename.trim())){//取不到文件名称
			for(int i = 0;;i++){
				String headerValue = conn.getHeaderField(i);
				if (headerValue == null) break;
				if("content-disposition".equalsIgnoreCase((conn.getHeaderFieldKey(i)))){
					Pattern p = Pattern.compile(".*filename=(.*)");
					// The header value is lowercased before matching, so filename=Report.PDF
					// yields report.pdf; the greedy group keeps everything after filename=,
					// including any quotes.
					Matcher m = p.matcher(headerValue.toLowerCase(Locale.getDefault()));
					if(m.find()) {
						String name = toFileName(m.group(1));
						if (!"".equals(name.trim())) return name;
					}
				}
			}
			filename = UUID.randomUUID()+ ".tmp";//默认取一个文件名
		}
		return filename;
	}

	/**
	 * Drops everything up to the last '/' or '\\' and maps '.' and '..' to an empty string, so the
	 * result names an entry directly under the target directory; for example, 'a/..\\b.txt' gives
	 * 'b.txt'.
	 */
	private static String toFileName(String name) {
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}
	/**
	 * Synchronized so that each map write and its matching dao.update run as one step when several
	 * threads report progress.
	 */
	protected synchronized void updateProgress(int threadId, int pos) {
	    this.blockProgress.put(threadId, pos);//把实时下载情况放入到Map，这条线程ID，当前线程下载长度
	    this.dao.update(this.url, threadId, pos);//更新下载记录
	}
	
	public void download(DownloadCallback downloadCallback, CompleteListener listener, CompleteCallback callback) throws Exception{
		try{
			// Opening in "rw" mode creates the file if it is missing, and setLength sizes it to
			// the full download before the task starts.
			RandomAccessFile randOut = new RandomAccessFile(this.targetFile, "rw");
			if (this.totalSize > 0){
				randOut.setLength(totalSize);
			}
			randOut.close();
			// Kept in downloadTask so that cancel and awaitStop can reach the running task.
			downloadTask = new FileDownloadTask(this, downloadCallback, listener, callback);
			downloadTask.execute("");
		}catch(Exception e){
			log(e.toString());
			// Failures to create the file or start the task are logged and rethrown as a generic
			// Exception.
			throw new Exception("file download error");
		}
	}
		
	/**
	 * Walks the header indexes until getHeaderField returns null. The status line usually sits at
	 * index 0 with a null key, and a repeated header name keeps only its last value.
	 */
	public static Map<String, String> getResponseHeaders(HttpURLConnection conn) {
		Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
		for (int i = 0;; i++) {
			String headerValue = conn.getHeaderField(i);
			if (headerValue == null) break;
			responseHeaders.put(conn.getHeaderFieldKey(i), headerValue);
		}
		return responseHeaders;
	}

	public static void logHeaders(HttpURLConnection conn) {
		Map<String, String> responseHeaders = getResponseHeaders(conn);
		for (Map.Entry<String, String> responseHeader : responseHeaders.entrySet()) {
			// Entries with a null key, such as the status line, are logged as the bare value.
			log((responseHeader.getKey() != null ? responseHeader.getKey() + ":" : "") + responseHeader.getValue());
		}
	}

	private static void log(String msg) {
		Log.i("FileDownloader", msg);
	}
}
