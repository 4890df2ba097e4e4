// Stand-in for Hyphenate's EMClient (com.hyphenate.chat): the in-memory chat's entry, with the signed-in user.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * The password is ignored and onSuccess runs at once; Hyphenate checks the login with its
     * server asynchronously.
     */
    public void login(String userName, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = userName;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void logout(boolean unbindToken) {
        currentUser = null;
    }
}
