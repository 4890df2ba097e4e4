/*
 * Feeds a ListView with the messages of one chat conversation, which is looked up through the
 * EMClient chat manager when the adapter is built. Every refresh goes through messageHandler: what
 * 0 reloads the messages, sorts them, marks them read and redraws; what 1 scrolls to the last row;
 * what 2 scrolls to the row in arg1. Because all three run on one handler in the order they are
 * queued, a scroll queued after a reload sees the reloaded list. getView builds text, image, voice
 * or file rows through createMessageView, or reuses recycled ones. The avatar, nickname and bubble
 * settings are kept here and exposed through getters to the rows, which receive the adapter.
 */
package com.jalsaza.universitypie.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalsaza.universitypie.utils.chat.ConversationTypeUtils;
import com.jalsaza.universitypie.widget.ChatFileRow;
import com.jalsaza.universitypie.widget.ChatImageRow;
import com.jalsaza.universitypie.widget.ChatRowText;
import com.jalsaza.universitypie.widget.ChatRowVoice;
import com.jalsaza.universitypie.widget.EaseChatMessageList;
import com.jalsaza.universitypie.widget.EaseChatRow;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    @Override
    public Object getItem(int arg0) {
        // Delegates to getMessage, so a position past the end, or any position before the first
        // reload, yields null.
        return getMessage(arg0);
    }

    private Context context;

    private EMConversation conversation;
    /**
     * Stays null until the first reload, which only happens through messageHandler; getCount and
     * getMessage treat null as an empty list.
     */
    List<EMMessage> messages = null;
    private ListView listView;
    private String conversationId;
    private EaseChatMessageList.MessageListener itemListener;

    /**
     * 条目：消息头像样式
     */
    private boolean showAvatar;
    /**
     * 条目：消息名称样式
     */
    private boolean showNickname;
    /**
     * 条目：消息背景样式
     */
    private Drawable leftBubble;
    private Drawable rightBubble;

    /**
     * The constructor loads no messages, so the list stays empty until one of the refresh methods
     * runs. The int type is mapped to a conversation type by ConversationTypeUtils.
     */
    public ChatMessageAdapter(Context context, String conversationId, int type, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.conversationId = conversationId;
        conversation = EMClient.getInstance().chatManager().getConversation(conversationId, ConversationTypeUtils.toConversationType(type), true);
    }

    /**
     * Coalesces requests: if a reload is already queued, nothing is added, so three calls within
     * one frame cause a single reload.
     */
    public void refresh() {
        if (messageHandler.hasMessages(0)) {
            return;
        }
        Message msg = messageHandler.obtainMessage(0);
        messageHandler.sendMessage(msg);
    }

    /**
     * Debounces: any queued reload or scroll-to-bottom is dropped and both are queued again 100 ms
     * out. A burst of calls 30 ms apart therefore ends in one reload, followed by one scroll. The
     * reload is queued first, so the scroll works on the new list.
     */
    public void refreshDelayed() {
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessageDelayed(0, 100);
        messageHandler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Unlike refresh, this always queues a reload, even when one is pending. The scroll (what 2)
     * is queued after it, so the position refers to the reloaded list.
     */
    public void refreshAndScrollTo(int position) {
        messageHandler.sendMessage(messageHandler.obtainMessage(0));
        Message msg = messageHandler.obtainMessage(2);
        msg.arg1 = position;
        messageHandler.sendMessage(msg);

    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the adapter must
     * be built on the UI thread for the list calls inside to be legal.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reloadMessages();
                    break;
                case 1:
                    // Skips the scroll on an empty list, where setSelection(size - 1) would be
                    // setSelection(-1).
                    if (messages.size() > 0) {
                        listView.setSelection(messages.size() - 1);
                    }
                    break;
                case 2:
                    int position = msg.arg1;
                    listView.setSelection(position);
                    break;
                default:
                    break;
            }

        }

        private void reloadMessages() {
            // Sorts the list returned by the conversation in place, ascending by localTime, so the
            // oldest message is row 0 and the newest is last.
            messages = conversation.getAllMessages();
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareMessages((EMMessage) o1, (EMMessage) o2);
                }

                public int compareMessages(EMMessage m1, EMMessage m2) {
                    // Long.compare avoids the overflow that subtracting two long timestamps into
                    // an int result could cause. Equal times keep their order, because
                    // Collections.sort is stable.
                    return Long.compare(m1.localTime(), m2.localTime());
                }
            });
            // Every reload marks the whole conversation read, so showing or refreshing the list
            // clears its unread count.
            conversation.markAllMessagesAsRead();
            notifyDataSetChanged();
        }
    };


    public EMMessage getMessage(int position) {
        if (messages == null || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the values 0..13 that getItemViewType returns.
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        // Each supported type maps to a pair of ids, one for received and one for sent. A received
        // image gives 5 and a sent one gives 2. A received text with the big-expression flag gives
        // 13. The value -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so those rows are never
        // recycled.
        EMMessage message = getMessage(position);
        if (message == null) {
            return -1;
        }

        if (message.getType() == EMMessage.Type.TXT) {
            // Text messages carrying this boolean attribute get their own ids (12/13), so they
            // never share a recycled view with plain text rows.
            if (message.getBooleanAttribute("em_is_big_expression", false)) {
                return message.direct() == EMMessage.Direct.RECEIVE ? 13 : 12;
            } else {
                return message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
            }
        }
        if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 5 : 2;

        }
        if (message.getType() == EMMessage.Type.LOCATION) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
        }
        if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 7 : 6;

        }
        if (message.getType() == EMMessage.Type.VIDEO) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 9 : 8;

        }
        if (message.getType() == EMMessage.Type.FILE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 11 : 10;

        }
        return -1;// invalid
    }

    /**
     * Only text, image, voice and file messages get a row; other types return null.
     */
    protected EaseChatRow createMessageView(Context context, EMMessage message, int position) {
        EaseChatRow row = null;
        switch (message.getType()) {
            // 根据消息type显示item
            case TXT: // 文字
                row = new ChatRowText(context, message, position, this);
                break;
            case IMAGE: // 图片
                row = new ChatImageRow(context, message, position, this);
                break;
            case VOICE: // 语音
                row = new ChatRowVoice(context, message, position, this);
                break;
            case FILE: // 文件
                row = new ChatFileRow(context, message, position, this);
                break;
            default:
                // not supported
                break;
        }

        return row;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        EMMessage message = getMessage(position);

        EaseChatRow messageContentView = null;
        if (convertView == null) {
            // Only a fresh view is built from the message; a recycled row is re-bound by setData
            // below.
            messageContentView = createMessageView(context, message, position);
        } else if (convertView instanceof EaseChatRow) {
            // A recycled view comes from the same view type, so a row is of the matching kind.
            messageContentView = (EaseChatRow) convertView;
        }

        // Location and video messages have a view type but no row class here, so they fall through
        // to this empty view.
        if (messageContentView == null) {
            // Types without a row get an empty view.
            return convertView != null ? convertView : new View(context);
        }

        // 设置数据
        messageContentView.setData(message, position,itemListener);

        // The row itself is the list item; setData has already bound the message, position and
        // itemListener.
        return messageContentView;
    }

    /**
     * The style setters only store values; rows read them through the getters when they bind, so
     * set them before the list is refreshed.
     */
    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    public void setLeftBubble(Drawable drawable) {
        this.leftBubble = drawable;
    }

    public void setRightBubble(Drawable drawable) {
        this.rightBubble = drawable;
    }

    public void setItemListener(EaseChatMessageList.MessageListener listener){
        this.itemListener = listener;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public boolean isShowNickname() {
        return showNickname;
    }

    public Drawable getLeftBubble() {
        return leftBubble;
    }

    public Drawable getRightBubble() {
        return rightBubble;
    }

}
