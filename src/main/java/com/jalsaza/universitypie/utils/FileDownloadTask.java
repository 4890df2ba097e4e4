/*
 * Downloads one file in the background, resuming from the byte count held in the FileDownloader.
 * doInBackground sends a ranged GET and writes each chunk at its offset in the target file. It
 * advances downloadedSize and publishes it, which reaches progressListener on the UI thread. When
 * the task ends, handleResult compares downloadedSize with totalSize to decide between finished
 * and failed. After cancel(), AsyncTask calls onCancelled in place of onPostExecute.
 */
package com.jalsaza.universitypie.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {

    FileDownloader downloadInfo;
    DownloadCallback progressListener;
    CompleteListener completeCallback;
    CompleteCallback cancelCallback;
    /**
     * Set only when an exception stops the transfer. handleResult uses it to tell a failure from a
     * pause, which reports nothing.
     */
    private boolean failed;
    public FileDownloadTask(FileDownloader fileDownloader,DownloadCallback listener,CompleteListener completeCallback,CompleteCallback cancelCallback) {
        downloadInfo = fileDownloader;
        progressListener = listener;
        this.completeCallback=completeCallback;
        this.cancelCallback=cancelCallback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    // 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
    @Override
    protected Boolean doInBackground(String... params)
    {
        return doDownload(params);
    }
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
    protected void onPostExecute(Boolean result)
    {
        handleResult(result);
    }

    private static void log(String msg)
    {
        Log.i("FileDownloader", msg);
    }

    protected Boolean doDownload(String... params){
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try       {
            // If the file is already complete, no request is sent and the method returns false.
            // handleResult still sees equal sizes and reports completion.
            if (downloadInfo.downloadedSize < downloadInfo.totalSize) {

                URL url = new URL(downloadInfo.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");

                int range = downloadInfo.downloadedSize;//断点续传
                // Asks only for the bytes still missing. With 300 of 1000 bytes downloaded, the
                // header is "bytes=300-999".
                conn.setRequestProperty("Range", "bytes=" + range + "-" + (downloadInfo.totalSize - 1));
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                conn.setRequestProperty("Connection", "Keep-Alive");

                is = conn.getInputStream();
                byte[] buffer = new byte[1024];

                // Mode "rwd" writes content to storage synchronously on each write. Seeking to
                // range puts the resumed bytes right after the part already saved.
                raf = new RandomAccessFile(downloadInfo.targetFile, "rwd");
                // 跳过已经下载的字节
                raf.seek(range);
                int readLen = 0;
                // The paused flag is checked before each read, so a pause stops the loop after the
                // current chunk. The method then returns true without reaching totalSize.
                while (!downloadInfo.paused && (readLen = is.read(buffer, 0, buffer.length)) != -1) {

                    if (isCancelled()) {
                        break;//防止没有立即取消
                    }
                    downloadInfo.succeeded = true;
                    raf.write(buffer, 0, readLen);
                    downloadInfo.downloadedSize += readLen;


                    // The shared downloader is updated before publishing, so its count is current
                    // even if progress reaches the UI later.
                    downloadInfo.updateProgress(0, downloadInfo.downloadedSize);

                    publishProgress(downloadInfo.downloadedSize);
                }//while



                raf.close();
                is.close();
                return true;
            }
        }catch (Exception e){

            downloadInfo.succeeded = false;
            // downloadedSize keeps the bytes written so far, so a later task resumes there.
            failed = true;
            e.printStackTrace();

        }finally {
            try {
                if (raf != null) raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }

        return false;

    }

    protected void handleResult(Boolean result)
    {
        super.onPostExecute(result);
        log("onPostExecute");
        // Only an exact byte match counts as done. The downloader's stored entry for the url is
        // then deleted, and the listeners are told of completion.
        if (downloadInfo.downloadedSize == downloadInfo.totalSize) {//下载完成后
            downloadInfo.dao.delete(downloadInfo.url);
            progressListener.onFinished(downloadInfo.url);

            if(completeCallback!=null){
                completeCallback.onComplete(true);
            }

        } else if (failed && completeCallback != null) {
            completeCallback.onComplete(false);
        }
    }

    protected void updateProgress(Integer... values)
    {
        if (progressListener != null) {
            // Only the first value is used: the total bytes downloaded so far.
            progressListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        log("onCancelled()");
        // The finished callback also fires on cancel, so the listener cannot tell a cancel from a
        // completion by that call alone.
        progressListener.onFinished(downloadInfo.url);
        if(cancelCallback!=null){
            cancelCallback.onResult(true);
        }
    }
}
