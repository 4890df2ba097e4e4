/*
 * Downloads a URL into a given file path with the loopj async HTTP client, and passes progress as
 * a whole percentage and then the finished file to an optional listener; failures are not passed
 * to the listener.
 */
package com.jalsaza.universitypie.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class AsyncFileDownloader {

	public interface DownloadListener2 {
		public void onProgress2(int progress);

		public void onSuccess2(File file);
	}
	
	public void downloadFile(String url, String filePath, final DownloadListener2 listener){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new FileAsyncHttpResponseHandler(new File(filePath)) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File file) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				if (listener != null) {
					listener.onSuccess2(file);
				}
			}
			
			
			@Override
			public void onProgress(int current, int total) {
				// Integer percentage of bytes received so far; for example, 512 of 2048 bytes
				// gives 51200 / 2048 = 25.
				int percentage = current * 100 / total;
				if (listener != null) {
					listener.onProgress2(percentage);
				}
				super.onProgress(current, total);
			}
		});
	}

}
