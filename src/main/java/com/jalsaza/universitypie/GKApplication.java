/*
 * Application class that initialises preferences in every process. Only in the main process does
 * it publish itself as the static instance, store false under "isMain" and start the unread
 * counter. It also builds a Baidu location client on first request, configured for high-accuracy
 * polling, and caches it for later calls.
 */
package com.jalsaza.universitypie;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;

public class GKApplication extends Application {
    private int processId;
    /**
     * Assigned only when onCreate runs in the main process, so getInstance returns null in any
     * other process of the app.
     */
    private static GKApplication instance;
    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs.init(this);
        if (isMainProcess()) {
            instance = this;
            AppPrefs.setBoolean("isMain", false);
            UnreadCounter.getInstance().init(instance);
        }
    }

    /**
     * 判断当前进程是否为主进程
     */
    private synchronized boolean isMainProcess() {
        // Caches this process's pid on the first call and reuses it afterwards.
        if (processId == 0) {
            processId = android.os.Process.myPid();
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == processId) {
                // The main process is the running process whose name equals the package name.
                return info.processName.equals(getPackageName());
            }
        }
        // Reached when the pid is not among the running processes, which counts as not the main
        // process.
        return false;
    }

    public static GKApplication getInstance() {
        return instance;
    }

    /**
     * 获取配置好的定位client
     */
    public LocationClient getLocationClient() {
        // The cached client is returned on every later call, so the options below are applied only
        // once.
        if (locationClient != null)
            return locationClient;
        // Built with the static instance rather than this, so it depends on onCreate having run in
        // the main process.
        locationClient = new LocationClient(instance);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(3000);//设置发起定位请求的间隔时间为3000ms
        option.setIsNeedLocationDescribe(false);//可选，设置是否需要地址描述
        option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
        option.setIgnoreKillProcess(false);//可选，设置是否在stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false);//可选，设置是否忽略缓存异常
        locationClient.setLocOption(option);
        return locationClient;
    }
}
