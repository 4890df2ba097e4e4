/*
 * Uploads local files, mostly images, to an Alibaba Cloud OSS bucket. One eagerly created instance
 * reads the access key, secret key and bucket name from the app's manifest meta-data. It then sets
 * up the shared OSSService with request signing, timeouts and the bucket handle that every upload
 * method uses. Image uploads read the EXIF rotation, build a downscaled, rotated thumbnail and
 * upload it next to the original under object names built by FileUtils2. Every upload runs off the
 * main thread and reports a name, or null on failure, through a callback.
 */
package com.jalsaza.universitypie.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.model.MyInterface.StringIntResulCallback;

import java.util.ArrayList;
import java.util.List;

public class OssManager {

    /**
     * Created when the class loads, so the configuration is read at that moment, and
     * GKApplication.getInstance() must already return the application by then.
     */
    private static OssManager instance = new OssManager();

    /**
     * Static, but assigned by the single instance in initOss; every upload method reads them, so
     * none can work until initOss has run.
     */
    private static OSSBucket ossBucket;
    private static OSSService ossService;

    private String accessKey;
    private String secretKey;
    private String bucketName;

    private OssManager() {
        loadConfig();
    }

    public static OssManager getInstance() {
        return instance;
    }

    /**
     * If the package lookup throws, the keys and bucket name stay null and initOss still runs with
     * those nulls.
     */
    private void loadConfig() {
        GKApplication application = GKApplication.getInstance();
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            accessKey = info.metaData.getString("com.alibaba.app.ossak");
            secretKey = info.metaData.getString("com.alibaba.app.osssk");
            bucketName = info.metaData.getString("com.alibaba.app.ossbucketname");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initOss();
    }

    private void initOss() {
        OSSLog.enableLog();
        ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(GKApplication.getInstance());
        // A fixed regional endpoint; new objects are private by default, and each request is
        // signed locally with the access key pair instead of a token from a server.
        ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date,
                                        String ossHeaders, String resource) {
                // Builds the string to sign in the OSS header-signature layout: method,
                // Content-MD5, content type and date, each followed by a newline, then the
                // canonical OSS headers with the resource appended straight after, because that
                // header block ends with its own newline.
                String content = httpMethod + "\n" + md5 + "\n" + type
                        + "\n" + date + "\n" + ossHeaders + resource;
                // accessKey and secretKey are read when a request is signed, so the values in use
                // are the ones loadConfig set.
                return OSSToolKit.generateToken(accessKey, secretKey, content);
            }
        });

        // Uses the device clock at initialisation, with milliseconds cut down to whole epoch
        // seconds.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

        ClientConfiguration conf = new ClientConfiguration();
        // 15-second connect and socket timeouts, with up to 50 connections at once.
        conf.setConnectTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);

        ossBucket = ossService.getOssBucket(bucketName);
    }

    public void uploadPicture(final String filePath, final int type, final UploadCallback callback){
        // A null or empty path does nothing, and the callback is then never called.
        if(!TextUtils.isEmpty(filePath)) {
            // On current Android versions AsyncTask.execute runs tasks one after another on a
            // shared background thread, so queued uploads wait for each other.
            new AsyncTask < Void, Integer, String >() {
                @Override
                protected String doInBackground(Void... params) {
                    String resultContent = null;
                    int degrees = BitmapUtils.readRotationDegrees(filePath);
                    // A downsampled copy, rotated by the EXIF angle with 320 as the size argument,
                    // is saved as the thumbnail file; the original file is uploaded unchanged.
                    Bitmap bitmap = BitmapUtils.decodeSampledRotated(degrees, filePath, 320.0f);
                    String thumbPath = BitmapUtils.saveBitmap(bitmap, "temp-uploadpic.jpg");
                    String fileName = FileUtils2.generateUniqueName(filePath);
                    // The original and the thumbnail share fileName and differ only in the first
                    // argument to getFaceReplyPath; type is passed through as given.
                    String originObjectName = FileUtils2.getFaceReplyPath(false, fileName, type);
                    OSSFile file = ossService.getOssFile(ossBucket, originObjectName);
                    String thumbObjectName = FileUtils2.getFaceReplyPath(true, fileName, type);
                    OSSFile thumbFile = ossService.getOssFile(ossBucket, thumbObjectName);
                    try {
                        file.setUploadFilePath(filePath, "raw");
                        file.setContentType("image/jpeg");
                        // The original is uploaded first, so if the thumbnail upload then fails,
                        // the original stays in the bucket while the result is still null.
                        file.upload();
                        thumbFile.setUploadFilePath(thumbPath, "raw");
                        thumbFile.upload();
                        // Set only after both uploads succeed, so any exception leaves the result
                        // null.
                        resultContent = fileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return resultContent;

                }
                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread and is called on failure too, with null, so callback
                    // must not be null.
                    callback.onUploaded(result);
                }
            }.execute();
        }
    }

    public void uploadCompressed(final String filePath, final UploadCallback callback){
        if(!TextUtils.isEmpty(filePath)) {
            new AsyncTask < Void, Integer, String >() {
                @Override
                protected String doInBackground(Void... params) {
                    String resultContent = null;
                    int degrees = BitmapUtils.readRotationDegrees(filePath);
                    BitmapUtils.decodeSampledRotated(degrees, filePath, 320.0f);
                    // Uses the prefixed unique name and type 1, and uploads only the original file
                    // with no thumbnail.
                    String fileName = FileUtils2.generateUniqueNameWithPrefix(filePath);
                    String originObjectName = FileUtils2.getFaceReplyPath(false, fileName, 1);
                    OSSFile file = ossService.getOssFile(ossBucket, originObjectName);
                    try {
                        file.setUploadFilePath(filePath, "raw");
                        file.setContentType("image/jpeg");
                        file.upload();
                        resultContent = fileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return resultContent;

                }
                @Override
                protected void onPostExecute(String result) {
                    callback.onUploaded(result);
                }
            }.execute();
        }
    }

    public void uploadRaw(final String filePath, final UploadCallback callback){
        if(!TextUtils.isEmpty(filePath)) {
            new AsyncTask<Void, Integer, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String resultContent = null;
                    String fileName = FileUtils2.generateUniqueName(filePath);
                    // Uses type 0, sets no content type and does no image processing, so any kind
                    // of file can be sent.
                    String originObjectName = FileUtils2.getFaceReplyPath(false, fileName, 0);
                    OSSFile file = ossService.getOssFile(ossBucket, originObjectName);
                    try {
                        file.setUploadFilePath(filePath, "raw");
                        file.upload();
                        resultContent = fileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return resultContent;

                }

                @Override
                protected void onPostExecute(String result) {
                    callback.onUploaded(result);
                }
            }.execute();
        }
    }

    public void uploadPictureWithThumb(final String filePath, final UploadCallback callback){
        if(!TextUtils.isEmpty(filePath)) {
            new AsyncTask < Void, Integer, String >() {
                @Override
                protected String doInBackground(Void... params) {
                    String resultContent = null;
                    int degrees = BitmapUtils.readRotationDegrees(filePath);
                    Bitmap bitmap = BitmapUtils.decodeSampledRotated(degrees, filePath, 320.0f);
                    String thumbPath = BitmapUtils.saveBitmap(bitmap, "temp-uploadpic.jpg");
                    String fileName = FileUtils2.generateUniqueName(filePath);
                    // Object names come from getTikuPath, not getFaceReplyPath.
                    String originObjectName = FileUtils2.getTikuPath(false, fileName);
                    OSSFile file = ossService.getOssFile(ossBucket, originObjectName);
                    String thumbObjectName = FileUtils2.getTikuPath(true, fileName);
                    OSSFile thumbFile = ossService.getOssFile(ossBucket, thumbObjectName);
                    try {
                        file.setUploadFilePath(filePath, "raw");
                        file.setContentType("image/jpeg");
                        file.upload();
                        thumbFile.setUploadFilePath(thumbPath, "raw");
                        thumbFile.upload();
                        // Unlike the other single-file uploads, the result here is the full object
                        // name, not just fileName.
                        resultContent = originObjectName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return resultContent;

                }
                @Override
                protected void onPostExecute(String result) {
                    callback.onUploaded(result);
                }
            }.execute();
        }
    }

    public interface UploadCallback {
        void onUploaded(String result);
    }

    public interface MultiUploadCallback {
        void onUploaded(List<String> result);
    }

    public void uploadPictures(final List<String> paths, final int type, final OssManager.MultiUploadCallback callback) {
        // Filled on the background thread and read in onPostExecute; AsyncTask makes those writes
        // visible on the main thread.
        final List<String> results = new ArrayList<>();
        new AsyncTask < Void, Integer, Void >() {
            @Override
            protected Void doInBackground(Void... params) {
                // One try wraps the whole loop, so the first failure skips all remaining paths and
                // the callback gets only the names uploaded so far, in input order. A null list
                // throws NullPointerException inside the try and yields an empty list; an empty
                // list also yields an empty list.
                try {
                    for (String path : paths) {
                        int degrees = BitmapUtils.readRotationDegrees(path);
                        Bitmap bitmap = BitmapUtils.decodeSampledRotated(degrees, path, 320.0f);
                        // Each pass overwrites the same temporary thumbnail file, which is
                        // uploaded before the next path is handled.
                        String thumbPath = BitmapUtils.saveBitmap(bitmap, "temp-uploadpic.jpg");
                        String fileName = FileUtils2.generateUniqueName(path);
                        String originObjectName = FileUtils2.getFaceReplyPath(false, fileName, type);
                        OSSFile file = ossService.getOssFile(ossBucket, originObjectName);
                        String thumbObjectName = FileUtils2.getFaceReplyPath(true, fileName, type);
                        OSSFile thumbFile = ossService.getOssFile(ossBucket, thumbObjectName);
                        file.setUploadFilePath(path, "raw");
                        file.setContentType("image/jpeg");
                        thumbFile.setUploadFilePath(thumbPath, "raw");
                        file.upload();
                        thumbFile.upload();
                        // A name is added only after both uploads for this path have succeeded.
                        results.add(fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                callback.onUploaded(results);
            }
        }.execute();
    }

    public void uploadFileAsync(final String filePath, final int type, final StringIntResulCallback callback){
        if(!TextUtils.isEmpty(filePath)) {
            // Uses a plain Thread instead of AsyncTask, so the callback runs on this background
            // thread, and callers must move to the main thread before touching views.
            new Thread() {
                @Override
                public void run() {
                    FileUtils2.getFileNameFromPath(filePath);
                    String fileName = FileUtils2.generateUniqueName(filePath);
                    String originObjectName = FileUtils2.getShualianPath(false, fileName);
                    final OSSFile imgFile = ossService.getOssFile(ossBucket, originObjectName);
                    try {
                        // A failure here is only logged; the upload is still tried, and if it
                        // fails the callback gets false.
                        imgFile.setUploadFilePath(filePath, "raw");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        imgFile.upload();
                        if(callback != null) {
                            // Reports fileName, the caller's type and a success flag; fileName is
                            // passed even when the upload failed.
                            callback.onStringResul(fileName, type,true);
                        }
                    } catch (Exception e) {
                        if(callback != null) {
                            callback.onStringResul(fileName, type, false);
                        }
                        e.printStackTrace();
                    }
                    super.run();
                }
            }.start();
        }
    }
}
