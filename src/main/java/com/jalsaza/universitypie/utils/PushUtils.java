/*
 * Wraps the Getui push SDK. It starts push with GetuiPushService, stores the client id in AppPrefs
 * under KEY_CLIENT_ID, and shows message notifications that open UserMyMessageActivity.
 */
package com.jalsaza.universitypie.utils;

import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.activity.UserMyMessageActivity;
import com.jalsaza.universitypie.model.usuallyModel.PushUnReadQuestionModel;
import com.jalsaza.universitypie.service.GetuiPushService;

/**
 * 个推相关：初始化推送、保存ClientID、消息通知
 */
public class PushUtils {

    public static final String KEY_CLIENT_ID = "getui_client_id";

    public static void initPush() {
        // Initialized with the application instance, so it can be called without an Activity.
        PushManager.getInstance().initialize(GKApplication.getInstance(), GetuiPushService.class);
    }

    public static void saveClientId(String clientId) {
        AppPrefs.setString(KEY_CLIENT_ID, clientId);
    }

    /**
     * 消息推送通知，点击进入我的消息
     */
    public static void showMessageNotification(PushUnReadQuestionModel model, String title, int notifyId) {
        // The isPush flag lets UserMyMessageActivity tell a launch from a notification apart from
        // a normal launch. The model's alert becomes the notification text.
        Bundle b = new Bundle();
        b.putBoolean("isPush", true);
        AppUtils.showNotification(UserMyMessageActivity.class, b, title, model.alert, notifyId);
    }
}
