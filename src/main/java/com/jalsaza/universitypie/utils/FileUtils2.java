/*
 * Static helpers for app file storage, image handling and upload path naming. The cache, icon and
 * temp directories resolve to the external cache when external storage is mounted and to the
 * internal cache otherwise. They are created on demand, end with a separator, and come back as an
 * empty string when they cannot be created. compressForShare chains the image helpers: it decodes
 * a downscaled bitmap, recompresses it under a size limit and saves it as a JPEG in the cache
 * directory. Other methods build dated relative paths and unique file names, measure and delete
 * folders, and supply the share icon and the audio and FM directories.
 */
package com.jalsaza.universitypie.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileUtils2 {

	public static String getCachePath(){
		return resolveStorageDir("cache");
	}

	public static String getIconPath(){
		return resolveStorageDir("icon");
	}

	/**
	 * For example, getCachePath gives "<external cache>/cache/" when storage is mounted and
	 * "<internal cache>/cache/" when it is not.
	 */
	private static String resolveStorageDir(String dirName) {
		return isExternalStorageMounted() ? getExternalDirPath(dirName)
				: getAppDirPath(dirName);
	}

	public static String getInternalCachePath() {
		return getAppDirPath("cache");
	}

	public static String getWebViewCachePath() {
		return getAppDirPath("app_webview");
	}

	/**
	 * Always under the internal cache directory, whatever the storage state.
	 */
	public static String getAppDirPath(String dirName) {
		String dirPath = GKApplication.getInstance()
				.getCacheDir().getAbsolutePath() + File.separator + dirName + File.separator;
		EventLogger.logEvent("cachepath getDataCache", dirPath);
		return ensureDirExists(dirPath) ? dirPath : "";
	}

	private static String getExternalDirPath(String dirName) {
		File extCache = GKApplication.getInstance().getExternalCacheDir();
		// getExternalCacheDir can return null even while storage reports mounted, so the internal
		// cache directory is used then.
		String targetDir = extCache == null ? GKApplication.getInstance().getCacheDir().getAbsolutePath() :
				extCache.getAbsolutePath();
		String dirPath = targetDir + File.separator + dirName + File.separator;
		return ensureDirExists(dirPath) ? dirPath : "";
	}

	private static boolean ensureDirExists(String dirPath) {
		File dir = new File(dirPath);
		// && binds tighter than ||, so an existing directory is accepted as is; otherwise mkdirs
		// decides. A plain file already at that path makes the result false.
		return dir.exists() && dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	
	public static boolean isImageFile(String fileName){
		// The suffix check is case sensitive, so "photo.JPG" returns false.
		if(fileName.endsWith(".jpg")||fileName.endsWith(".jpeg")||fileName.endsWith(".png")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Deletes children first, then the root: a file is always attempted, and a directory only once
	 * it is empty, so a child that fails to delete keeps its parent. Exceptions are printed and
	 * swallowed.
	 */
	public static void deleteRecursively(String rootPath){
		try {
			File root = new File(rootPath);
			if (root.isDirectory()) {
				File[] files = root.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteRecursively(files[i].getAbsolutePath());
					}
				}
			}
			if (!root.isDirectory()) {
				root.delete();
			}else{
				if(root.listFiles().length == 0){
					root.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static String getTempPath() {
		return resolveStorageDir("temp");
	}

	public static long getFolderSize(File dir) {
		long size = 0;
		try {
			// listFiles returns null for a non-directory or on an I/O error, which adds 0 to the
			// total.
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						size += getFolderSize(files[i]);
					} else {
						size += files[i].length();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public static String getCacheSizeText() {
		// The four folders are summed; the getInternalCachePath and getWebViewCachePath calls also
		// create their directories if they are missing.
		File appImageCacheDir = new File(GKApplication.getInstance().getCacheDir()
				+ "/image_cache");

		File imageCacheDir = new File(FileUtils2.getFmCacheDir());
		File internalCacheDir = new File(FileUtils2.getInternalCachePath());
		File webViewCacheDir = new File(FileUtils2.getWebViewCachePath());

		long internalSize = getFolderSize(internalCacheDir);
		long appImageCacheSize = getFolderSize(appImageCacheDir);
		long imageCacheSize = getFolderSize(imageCacheDir);
		long webViewSize = getFolderSize(webViewCacheDir);

		BigDecimal d = new BigDecimal(appImageCacheSize + imageCacheSize + internalSize
				+ webViewSize);
		// Rounding mode 0 is BigDecimal.ROUND_UP at two decimals; for example, 3,670,016 bytes
		// gives 3.5, shown as "3.5MB".
		float size = d.divide(new BigDecimal(1048576), 2, 0).floatValue();
		float sizeKb = 0;
		// Anything up to exactly 1 MB is shown in KB instead; for example, 524,288 bytes gives 0.5
		// MB, which is reported as "512.0KB".
		if (size > 1) {
			return size + "MB";
		} else {
			sizeKb = d.divide(new BigDecimal(1024), 2, 0).floatValue();
			sizeKb = Math.max(sizeKb, 0);
			return sizeKb + "KB";
		}
	}

	/**
	 * 保存图片，文件格式为jpeg，清晰度为70
	 * 
	 * @param bitmap
	 * @param fileName
	 *            文件名称
	 */
	public static void saveBitmapAsJpeg(Bitmap bitmap, String fileName) {
		// Lands in getCachePath(), so it is external or internal depending on the storage state;
		// an existing file is truncated and overwritten.
		File file = new File(FileUtils2.getCachePath(), fileName);
		try{
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
				fos.flush();
				fos.close();
			}
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取保存图片的路径
	 * 
	 * @param fileName
	 *            文件名称
	 * @return 图片的路径
	 */
	public static String getSavedImagePath(String fileName) {
		String path = null;
		String status = Environment.getExternalStorageState();
		// Returns null when external storage is not mounted, even if the file exists in the
		// internal cache fallback.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		File file = new File(FileUtils2.getCachePath(), fileName);
		if (file.exists()) {
			EventLogger.logError("图片的大小：", "图片的大小：" + file.length() + "");
			path = file.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Decodes at about w pixels on the longer side, recompresses under limitSize KB and saves as
	 * iconshare.jpg. On an exception or OutOfMemoryError the original imagePath is returned, and
	 * when storage is unmounted the result is null.
	 */
	public static String compressForShare(String imagePath, int w, int h,
			int limitSize) {
		Bitmap bmp = null;
		String sharePath = imagePath;
		try {
			bmp = decodeSampledBitmap(imagePath, w);
			bmp = compressBitmapToSize(bmp, limitSize);
			FileUtils2.saveBitmapAsJpeg(bmp, "iconshare.jpg");
			sharePath = FileUtils2.getSavedImagePath("iconshare.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return sharePath;
	}

	/**
	 * The first encode is at quality 100. Each loop pass re-encodes at the current quality and
	 * then lowers it by 10, so the passes use 100, 90, 80 and so on. The size check uses whole
	 * kilobytes: 33,000 bytes counts as 32 KB and stops the loop when maxSize is 32.
	 */
	public static Bitmap compressBitmapToSize(Bitmap image, int maxSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.toByteArray().length / 1024 > maxSize) {
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	/**
	 * 解析载入图片
	 * 
	 * @param imagePath
	 *            要解析的图片路径
	 * @param target
	 *            获取的图片尺寸
	 * @return 解析后的图片
	 */
	public static Bitmap decodeSampledBitmap(String imagePath, float target) {
		Bitmap sampledBitmap = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			// Calculate inSampleSize
			int width = options.outWidth;
			int height = options.outHeight;
			int sampleSize = 0;
			if (width > height) {
				// The sample size is the longer side divided by the target, truncated; for
				// example, 4000x3000 with a target of 1000 gives 4.
				sampleSize = (int) (width / target);
			} else {
				sampleSize = (int) (height / target);
			}
			// A result of 0 occurs when the image is smaller than the target (800x600 with 1000
			// gives 0), and it is raised to 1 so the image is decoded at full size.
			options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			sampledBitmap = BitmapFactory.decodeFile(imagePath, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return sampledBitmap;
	}

	/**
	 * 图片命名用的
	 */
	public static String getDateStamp() {
		Calendar c = Calendar.getInstance();
		String year = "";// 年
		String month = "";// 月
		String day = "";// 日
		year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence the +1; a one-digit month or day is padded, so 3 and
		// 9 become "03" and "09", giving yyyyMMdd.
		month = String.valueOf(c.get(Calendar.MONTH) + 1);
		day = String.valueOf(c.get(Calendar.DATE));

		if (month.length() != 2) {
			month = "0" + month;
		}

		if (day.length() != 2) {
			day = "0" + day;
		}
		return year + month + day;
	}

	public static String getFileNameFromPath(String path) {
		String fileName = path;
		if (path == null) {
			return "";
		}
		// Returns the text after the last '/', or the whole path when it has no '/'; a null path
		// gives "".
		if (path.contains("/")) {
			int last = path.lastIndexOf("/");
			fileName = path.substring(last + 1);
		}
		return fileName;
	}

	public static String generateUniqueName(String oldImageName) {
		if (TextUtils.isEmpty(oldImageName)) {
			return "";
		}
		// Math.random() is in [0,1), so this yields an int from 1000 to 9999: always four digits.
		int random = (int) ((Math.random() * 9 + 1) * 1000);
		long currentTime = System.currentTimeMillis();
		// The extension includes the dot, for example ".png"; a name without any '.' makes
		// substring(-1) throw.
		String fileType = oldImageName.substring(oldImageName.lastIndexOf("."));
		// The result is the date stamp, four random digits, the epoch milliseconds, then "_and"
		// and the extension.
		return getDateStamp() + random + currentTime + "_and"
				+ fileType;
	}

	public static String generateUniqueNameWithPrefix(String oldImageName) {
		if (TextUtils.isEmpty(oldImageName)) {
			return "";
		}
		int random = (int) ((Math.random() * 9 + 1) * 1000);
		long currentTime = System.currentTimeMillis();
		String fileType = oldImageName.substring(oldImageName.lastIndexOf("."));
		// Same parts as generateUniqueName, but with "and_" in front instead of "_and" before the
		// extension.
		return "and_" + getDateStamp() + random + currentTime
				+ fileType;
	}

	public static String getFaceReplyPath(boolean compress,
			String fileName, int type) {
		String path = "";
		// Type 0 gives a dated reply path and type 1 an avatar path, with "/thumb/" for compressed
		// images. Case 1 runs on into case 2, which only breaks, and any other type returns "".
		switch (type) {
		case 0:
			if (compress) {
				// 压缩文件目录
				path = "mobile/face/reply/" + getDatePath() + "/thumb/"
						+ fileName;
			} else {
				// 原始文件目录
				path = "mobile/face/reply/" + getDatePath() + "/" + fileName;
			}
			break;
		case 1:
			if (compress) {
				// 压缩文件目录
				path = "user/avatar/thumb/" + fileName;
			} else {
				path = "user/avatar/" + fileName;
			}
		case 2:
			break;
		default:
			break;
		}
		return path;
	}

	/**
	 * 
	 * @param compress
	 *            压缩图或原图
	 * @param fileName
	 *            文件名
	 */
	public static String getTikuPath(boolean compress, String fileName) {
		String path = "";
		// The date here is one yyyyMMdd segment, unlike the yyyy/MM/dd folders that getDatePath
		// builds for the other path helpers.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String datePath = df.format(new Date());
		if (compress) {
			// 压缩文件目录
			path = "mobile/tiku/souti/" + datePath + "/thumb/" + fileName;
		} else {
			// 原始文件目录
			path = "mobile/tiku/souti/" + datePath + "/" + fileName;
		}
		return path;
	}

	public static String getDatePath() {
		Calendar c = Calendar.getInstance();
		String year = "";// 年
		String month = "";// 月
		String day = "";// 日
		year = String.valueOf(c.get(Calendar.YEAR));
		month = String.valueOf(c.get(Calendar.MONTH) + 1);
		day = String.valueOf(c.get(Calendar.DATE));

		if (month.length() != 2) {
			month = "0" + month;
		}
		if (day.length() != 2) {
			day = "0" + day;
		}
		// For example, month 3 and day 9 produce a path such as "<year>/03/09".
		return year + "/" + month + "/" + day;
	}

	/**
	 * 
	 * @param compress
	 *            压缩图或原图
	 * @param fileName
	 *            文件名
	 */
	public static String getShualianPath(boolean compress, String fileName) {
		String path = "";

		if (compress) {
			// 压缩文件目录
			path = "mobile/user/shualian/" + getDatePath() + "/thumb/"
					+ fileName;
		} else {
			// 原始文件目录
			path = "mobile/user/shualian/" + getDatePath() + "/" + fileName;
		}
		return path;
	}

	public static void saveShareIconIfAbsent() {
		final File shareIcon = new File(FileUtils2.getIconPath(),
				"iconshare.jpg");
		// Checked on the calling thread; the decode and write happen in the background, so the
		// file may not exist yet when this returns.
		if (!shareIcon.exists()) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					FileOutputStream fos = null;
					try {
						// Catching Throwable also covers OutOfMemoryError during the decode; the
						// stream is closed on that path too.
						Bitmap bmp = BitmapFactory.decodeResource(
								CommonUtils.getResources2(),
								R.drawable.ic_launcher_share);
						fos = new FileOutputStream(shareIcon);
						if (bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
							fos.flush();
							fos.close();
						}
					} catch (Throwable e) {
						if(fos!=null){
							try {
								fos.close();
							} catch (IOException e1) {
							}
						}
						e.printStackTrace();
					}
					return null;
				}

			}.execute();
		}
	}

	public static String getShareIconPath() {
		File shareIcon = new File(FileUtils2.getIconPath(),
				"iconshare.jpg");
		// Returns the path whether or not saveShareIconIfAbsent has written the file yet.
		return shareIcon.getAbsolutePath();
	}

	/**
	 * 扫描文件更新媒体库
	 * 
	 * @param file
	 */
	public static void scanMediaFile(File file) {
		Intent scannerIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Sends a broadcast with the file's URI so the media scanner picks the file up.
		scannerIntent.setData(Uri.fromFile(file));
		GKApplication.getInstance().sendBroadcast(scannerIntent);
	}

	public static String getGaokaoDir() {
		String dir = null;

		// Returns null when storage is unmounted or when the gaokao directory cannot be created.
		if (FileUtils2.isExternalStorageMounted()) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "gaokao" + File.separator;
			boolean exists = FileUtils2.ensureDirExists(dir);
			if (!exists) {
				dir = null;
			}
		}

		return dir;
	}

	public static String getFmCacheDir() {
		// Built from the external storage root with no mount check, and the directory is not
		// created here.
		return Environment.getExternalStorageDirectory() + "/gkb_fm/cache";
	}

	public static String getFmDir() {
		return Environment.getExternalStorageDirectory() + "/gkb_fm/fm";
	}
	
	/**
	 * 获取音频保存目录
	 * @return
	 */
	public static String getAudioRecordDir(){
		//存放路径：/sdcard/audiorecord/
		StringBuilder builder = new StringBuilder();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			builder.append(Environment.getExternalStorageDirectory().getPath());
		} else {
			// Falls back to the system data directory when external storage is not mounted; the
			// directory itself is not created.
			builder.append(Environment.getDataDirectory().getPath());
		}
		builder.append(File.separator).append("audiorecord")
				.append(File.separator);
		return builder.toString();
	
	}
	

}
