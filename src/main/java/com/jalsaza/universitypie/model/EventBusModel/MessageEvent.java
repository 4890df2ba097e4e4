/*
 * Deprecated holder that pairs a chat EMMessage with a flag for whether it was handled.
 */
package com.jalsaza.universitypie.model.EventBusModel;

import com.hyphenate.chat.EMMessage;

/**
 * 有新消息时的通知类
 */
@Deprecated
public class MessageEvent {

    public EMMessage message; //聊天信息
    public boolean isHandled; //是否处理了
}
