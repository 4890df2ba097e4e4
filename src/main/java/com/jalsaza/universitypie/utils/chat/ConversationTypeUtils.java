package com.jalsaza.universitypie.utils.chat;

import com.hyphenate.chat.EMConversation;

/**
 * 聊天类型（1 单聊，2 群聊，3 聊天室）转为会话类型
 */
public class ConversationTypeUtils {

    public static EMConversation.EMConversationType toConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            return EMConversation.EMConversationType.ChatRoom;
        }
    }
}
