// Stand-in for Baidu's LocationClient (com.baidu.location): once started, tells its listeners one GPS fix at the system properties baidu.latitude / baidu.longitude, and nothing where they are not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        String lat = System.getProperty("baidu.latitude");
        String lng = System.getProperty("baidu.longitude");
        if (lat == null || lng == null) {
            return;
        }
        final BDLocation location = new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(lat), Double.parseDouble(lng));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
