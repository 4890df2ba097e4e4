// Stand-in for Hyphenate's EMChatManager (com.hyphenate.chat): keeps conversations in memory; a sent message is stored in its conversation (command messages are not) and the registered listeners are told.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager() {
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (message.direct() == EMMessage.Direct.SEND) {
            message.setStatus(EMMessage.Status.INPROGRESS);
        }
        if (!cmd) {
            String id = message.direct() == EMMessage.Direct.RECEIVE && message.getChatType() == EMMessage.ChatType.Chat
                    ? message.getFrom() : message.getTo();
            getConversation(id, toConversationType(message.getChatType()), true).addMessage(message);
        }
        if (message.direct() == EMMessage.Direct.SEND) {
            message.setSent();
            EMCallBack callback = message.getMessageStatusCallback();
            if (callback != null) {
                callback.onSuccess();
            }
        }
        List<EMMessageListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        List<EMMessage> list = Collections.singletonList(message);
        for (EMMessageListener listener : targets) {
            if (cmd) {
                listener.onCmdMessageReceived(list);
            } else {
                listener.onMessageReceived(list);
            }
        }
    }

    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        EMConversation conversation = getConversation(to);
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
        if (message != null) {
            message.setAcked(true);
        }
    }

    private static EMConversation.EMConversationType toConversationType(EMMessage.ChatType chatType) {
        switch (chatType) {
            case GroupChat:
                return EMConversation.EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }
}
