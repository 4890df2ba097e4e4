package com.jalsaza.universitypie.utils.unread;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EventLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天未读消息计数：登录聊天账号，记下收到消息的会话，按会话的未读数求和
 */
public class UnreadCounter implements EMMessageListener {

    private static UnreadCounter instance;
    private final Map<String, EMMessage.ChatType> conversations = new HashMap<>();

    public static synchronized UnreadCounter getInstance() {
        if (instance == null) {
            instance = new UnreadCounter();
        }
        return instance;
    }

    public void init(Context context) {
        EMClient.getInstance().chatManager().addMessageListener(this);
        UserInfoModelNew user = AppPrefs.getUserInfo();
        if (AppUtils.isUserIdValid(user) && TextUtils.isEmpty(EMClient.getInstance().getCurrentUser())) {
            onUserLogin(user);
        }
    }

    /**
     * 用户登录后以其用户id登录聊天
     */
    public static void onUserLogin(UserInfoModelNew user) {
        if (user == null || TextUtils.isEmpty(user.user_id)) {
            return;
        }
        EMClient.getInstance().login(user.user_id, AppUtils.getUserToken(user.user_id), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                EventLogger.logError("UnreadCounter", "chat login failed: " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * @param groupOnly true时只算群聊（课堂）会话
     */
    public static int getUnreadCount(boolean groupOnly) {
        UnreadCounter counter = getInstance();
        int count = 0;
        synchronized (counter) {
            for (Map.Entry<String, EMMessage.ChatType> entry : counter.conversations.entrySet()) {
                if (groupOnly && entry.getValue() != EMMessage.ChatType.GroupChat) {
                    continue;
                }
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(entry.getKey());
                if (conversation != null) {
                    count += conversation.getUnreadMsgCount();
                }
            }
        }
        return count;
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        synchronized (this) {
            for (EMMessage message : messages) {
                if (message.direct() != EMMessage.Direct.RECEIVE) {
                    continue;
                }
                String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
                if (!TextUtils.isEmpty(id)) {
                    conversations.put(id, message.getChatType());
                }
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
