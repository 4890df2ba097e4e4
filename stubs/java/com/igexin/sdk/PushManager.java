// Stand-in for Getui's PushManager (com.igexin.sdk): starts the app's push service and hands each payload given to deliverPayload (or once, the system property getui.payload) to the registered intent service's onReceiveMessageData.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        this.context = context.getApplicationContext();
        this.context.startService(new Intent(this.context, pushServiceClass));
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.context = context.getApplicationContext();
        this.intentServiceClass = serviceClass;
        String payload = System.getProperty("getui.payload");
        if (payload != null) {
            System.clearProperty("getui.payload");
            deliverPayload(payload.getBytes(StandardCharsets.UTF_8));
        }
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
        GTIntentService service;
        try {
            service = intentServiceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + intentServiceClass.getName(), e);
        }
        service.onReceiveMessageData(context, new GTTransmitMessage(payload));
        return true;
    }
}
