// Stand-in for Hyphenate's EMMessage (com.hyphenate.chat): one chat message of the in-memory chat, with its body, attributes and status.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String msgId = System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
    private final long msgTime = System.currentTimeMillis();
    private final Type type;
    private final EMMessageBody body;
    private final Direct direct;
    private final String from;
    private final String to;
    private final Map<String, Object> attributes = new HashMap<>();
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private int progress;
    private boolean acked;
    private boolean delivered;
    private boolean listened;
    private EMCallBack callback;

    private EMMessage(Type type, EMMessageBody body, Direct direct, String from, String to) {
        this.type = type;
        this.body = body;
        this.direct = direct;
        this.from = from;
        this.to = to;
    }

    private static EMMessage createSend(Type type, EMMessageBody body, String to) {
        return new EMMessage(type, body, Direct.SEND, EMClient.getInstance().getCurrentUser(), to);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSend(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int length, String to) {
        return createSend(Type.VOICE, new EMVoiceMessageBody(new File(filePath), length), to);
    }

    /**
     * sendOriginalImage is ignored here; Hyphenate uses it to choose whether the image is sent
     * uncompressed.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return createSend(Type.IMAGE, new EMImageMessageBody(new File(filePath)), to);
    }

    /**
     * A message from another member, as the server would deliver it; sendMessage stores it and
     * tells the listeners.
     */
    public static EMMessage createReceiveMessage(EMMessageBody body, String from, String to) {
        Type type = body instanceof EMCmdMessageBody ? Type.CMD
                : body instanceof EMImageMessageBody ? Type.IMAGE
                : body instanceof EMVoiceMessageBody ? Type.VOICE
                : body instanceof EMNormalFileMessageBody ? Type.FILE : Type.TXT;
        EMMessage message = new EMMessage(type, body, Direct.RECEIVE, from, to);
        message.status = Status.SUCCESS;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long localTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Direct direct() {
        return direct;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (!(value instanceof String)) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        return (String) value;
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        // Only setAttribute(String, String) fills the map in this stub, so this always returns
        // defaultValue; Hyphenate can also store boolean attributes.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public synchronized Status status() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    synchronized void setSent() {
        status = Status.SUCCESS;
        progress = 100;
    }

    public synchronized int progress() {
        return progress;
    }

    /**
     * Always 0 in this stub, whatever the status; Hyphenate reports the send error code.
     */
    public int getError() {
        return 0;
    }

    public synchronized boolean isAcked() {
        return acked;
    }

    public synchronized void setAcked(boolean acked) {
        this.acked = acked;
    }

    public synchronized boolean isDelivered() {
        return delivered;
    }

    public synchronized boolean isListened() {
        return listened;
    }

    public synchronized void setListened(boolean listened) {
        this.listened = listened;
    }

    public synchronized void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    synchronized EMCallBack getMessageStatusCallback() {
        return callback;
    }
}
