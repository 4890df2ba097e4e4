/*
 * Chat message list that inflates a swipe-to-refresh layout around a ListView, and in init binds
 * it to a ChatMessageAdapter for one conversation. Settings given before init, nickname display
 * and the click listener, are stored and handed to the adapter when it is created; later changes
 * are pushed to it directly. The refresh methods do nothing until init has run.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMMessage;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ChatMessageAdapter;

/**
 * 聊天消息列表：下拉加载更多的 ListView，数据来自 ChatMessageAdapter。
 */
public class EaseChatMessageList extends RelativeLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private ChatMessageAdapter adapter;
    private boolean showUserNick;
    private MessageListener messageListener;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        listView = (ListView) findViewById(R.id.chat_list);
    }

    /**
     * 绑定会话，chatType 见 ConversationTypeUtils
     */
    public void init(String conversationId, int chatType) {
        // Each call builds a new adapter, which replaces the one for any earlier conversation.
        adapter = new ChatMessageAdapter(getContext(), conversationId, chatType, listView);
        // Avatars are always shown; nickname display and the listener come from values stored
        // before this call.
        adapter.setShowAvatar(true);
        adapter.setShowNickname(showUserNick);
        adapter.setItemListener(messageListener);
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public EMMessage getItem(int position) {
        // adapter is null until init has run, so this must not be called before it.
        return adapter.getMessage(position);
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        // The value is kept so that an adapter created later by init also gets it.
        if (adapter != null) {
            adapter.setShowNickname(showUserNick);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * 刷新并滚动到最后一条
     */
    public void refreshSelectLast() {
        if (adapter != null) {
            adapter.refreshDelayed();
        }
    }

    /**
     * 刷新并滚动到 position
     */
    public void refreshSeekTo(int position) {
        if (adapter != null) {
            adapter.refreshAndScrollTo(position);
        }
    }

    public void setItemClickListener(final MessageItemClickListener listener) {
        // Adapts the page's listener to the row events: a status icon click becomes
        // onMessageResend, an avatar long click is ignored, and onUserNickClick is not called from
        // here. The listener must not be null, because each event calls it without a check.
        messageListener = new MessageListener() {
            @Override
            public boolean onBubbleClick(EMMessage message) {
                return listener.onBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                listener.onBubbleLongClick(message);
            }

            @Override
            public void onStatusClick(EMMessage message) {
                listener.onMessageResend(message);
            }

            @Override
            public void onAvatarClick(String username) {
                listener.onAvatarClick(username);
            }

            @Override
            public void onAvatarLongClick(String username) {
            }
        };
        // If this is set before init, the listener is only stored, and it is handed over when init
        // creates the adapter.
        if (adapter != null) {
            adapter.setItemListener(messageListener);
        }
    }

    /**
     * 页面处理的消息点击事件
     */
    public interface MessageItemClickListener {
        void onUserNickClick(String username);

        /**
         * 点击发送失败的状态图标
         */
        void onMessageResend(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        /**
         * 返回 true 表示已处理，不再执行消息行自己的点击
         */
        boolean onBubbleClick(EMMessage message);

        void onAvatarClick(String username);
    }

    /**
     * 消息行上报的点击事件
     */
    public interface MessageListener {
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onStatusClick(EMMessage message);

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);
    }
}
