// Stand-in for Getui's PushManager (com.igexin.sdk): starts the app's push service, reports a client id it makes (package name and a counter) to the registered intent service's onReceiveClientId when it is made and on each registration, and hands each payload given to deliverPayload (or once, the system property getui.payload) to its onReceiveMessageData.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public class PushManager {

    private static final PushManager instance = new PushManager();
    private static int clientCount;

    private String clientId;

    private Context context;
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        this.context = context.getApplicationContext();
        this.context.startService(new Intent(this.context, pushServiceClass));
        if (clientId == null) {
            clientId = this.context.getPackageName() + "." + (++clientCount);
            reportClientId();
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.context = context.getApplicationContext();
        this.intentServiceClass = serviceClass;
        String payload = System.getProperty("getui.payload");
        if (payload != null) {
            System.clearProperty("getui.payload");
            deliverPayload(payload.getBytes(StandardCharsets.UTF_8));
        }
        reportClientId();
    }

    /** As the SDK does once it is online, tells the registered intent service its client id, on the main thread. */
    private void reportClientId() {
        if (clientId == null || intentServiceClass == null) {
            return;
        }
        final GTIntentService service = newService();
        final Context context = this.context;
        final String id = clientId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveClientId(context, id);
            }
        });
    }

    /**
     * Hands a pass-through payload to the registered intent service, as a push arriving from the
     * server would. Returns false when no service is registered yet.
     */
    public synchronized boolean deliverPayload(byte[] payload) {
        if (intentServiceClass == null) {
            Log.w("PushManager", "no intent service registered, payload dropped");
            return false;
        }
        newService().onReceiveMessageData(context, new GTTransmitMessage(payload));
        return true;
    }

    /**
     * Each callback goes to a new instance made by reflection, so Android never starts it and
     * onCreate never runs; Getui delivers to the service Android is running.
     */
    private GTIntentService newService() {
        try {
            return intentServiceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + intentServiceClass.getName(), e);
        }
    }
}
