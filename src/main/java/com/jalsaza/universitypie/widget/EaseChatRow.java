/*
 * Base class for chat list rows built on the Hyphenate chat SDK. The constructor inflates the
 * subclass layout via createView, looks up the shared header views, then lets the subclass find
 * its own views in findViews. Each setData call rebinds the row to a message in the order
 * bindHeader, bindContent, bindListeners. Send and receive callbacks are created once per row and
 * attached to the current message; when they finish they toast any failure and call the subclass's
 * refreshAdapter on the UI thread. Taps go first to the MessageListener, with the subclass's
 * onBubbleClick as the fallback for bubble taps.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.ChatMessageAdapter;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;

import java.util.Date;

/**
 * 聊天行布局基类
 */
public abstract class EaseChatRow extends LinearLayout {
    protected static final String TAG = EaseChatRow.class.getSimpleName();

    protected LayoutInflater  inflater;
    protected Context         context;
    protected BaseAdapter     adapter;
    protected Activity        activity;
    /** 此行ID */
    protected int             position;
    /** 显示聊天时间 */
    protected TextView        timestampText;
    /** 用户头像显示 */
    protected NetImageView2   avatar;
    /** 消息内容 */
    protected View            bubble;
    /**
     * Nickname line; some layouts lack it, so it is null-checked where visibility is set.
     */
    protected TextView        userIdText;
    /** 消息状态图标 */
    protected ImageView       statusIcon;
    /** 消息已读回执 */
    protected TextView        ackText;
    /** 消息送达回执 */
    protected TextView        deliveredText;
    /**
     * Not looked up here; subclasses that show progress find it in findViews, so every use checks
     * it for null.
     */
    protected TextView        percentageText;
    protected ProgressBar     progressBar;
    protected EMMessage       message;
    /**
     * Created lazily and kept for the row's lifetime, so a reused row keeps a single callback per
     * direction.
     */
    protected EMCallBack      sendCallback;
    protected EMCallBack      receiveCallback;
    /**
     * Replaced on every setData; while null, taps do nothing and the subclass's onBubbleClick is
     * never reached.
     */
    protected EaseChatMessageList.MessageListener listener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = ((Activity) context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        // inflater and message must be set before initViews, because subclasses use both in
        // createView.
        inflater = LayoutInflater.from(context);
        initViews();
    }


    private void initViews() {
        createView();
        timestampText = (TextView) findViewById(R.id.timestamp);
        avatar = (NetImageView2) findViewById(R.id.iv_userhead);
        // The avatar view must exist in every subclass layout, since it is configured here without
        // a null check.
        avatar.setType(NetImageView2.ShapeType.CIRCLE);
        avatar.setDefaultImageResId(
                R.drawable.topic_default_header_icon
        );
        bubble = findViewById(R.id.bubble);
        userIdText = (TextView) findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusIcon = (ImageView) findViewById(R.id.msg_status);
        ackText = (TextView) findViewById(R.id.tv_ack);
        deliveredText = (TextView) findViewById(R.id.tv_delivered);

        findViews();
    }

    /**
     * Replaces the message, position and listener, then binds in a fixed order; the click
     * listeners read the message field when tapped, so they follow whichever message was bound
     * last.
     */
    public void setData(EMMessage message, int rowId, EaseChatMessageList.MessageListener listener) {
        this.message = message;
        this.position = rowId;
        this.listener = listener;
        bindHeader();
        bindContent();
        bindListeners();
    }

    /** 为消息行头部赋值 */
    private void bindHeader() {
        TextView timestamp = (TextView) findViewById(R.id.timestamp);
        if (timestamp != null) {
            // The first row always shows its time; later rows hide it when the message is within
            // five minutes of the previous adapter item, so two messages three minutes apart share
            // one stamp. The first row formats with DateUtils and the others with
            // CommonUtils.formatTime.
            if (position == 0) {
                timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                // 与上一条消息时间相近时不显示时间
                EMMessage prevMessage = (EMMessage) adapter.getItem(position - 1);
                if (prevMessage != null && CommonUtils.isWithinFiveMinutes(message.getMsgTime(), prevMessage.getMsgTime())) {
                    timestamp.setVisibility(View.GONE);
                } else {
                    timestamp.setText(CommonUtils.formatTime(new Date(message.getMsgTime())));
                    timestamp.setVisibility(View.VISIBLE);
                }
            }
        }

        // 设置消息的头像和昵称
        if (message.direct() == EMMessage.Direct.SEND) {
            // 为消息发送者设置头像
            avatar.setImageUrl(AppPrefs.getAvatar());
        } else {
            // 设置消息接受者头像和昵称
            try {
                // If the avatar attribute is missing, the nickname is skipped too and a fixed
                // placeholder name is shown; if only the nickname is missing, the avatar has
                // already been set.
                avatar.setImageUrl(message.getStringAttribute("avatar"));
                userIdText.setText(message.getStringAttribute("nickname"));
            } catch (HyphenateException e) {
                userIdText.setText("某同学");
            }
        }

        if (deliveredText != null) {
            if (message.isDelivered()) {
                deliveredText.setVisibility(View.VISIBLE);
            } else {
                deliveredText.setVisibility(View.INVISIBLE);
            }
        }

        if (ackText != null) {
            // A read receipt supersedes delivery: the delivered label is hidden and the ack label
            // shown.
            if (message.isAcked()) {
                if (deliveredText != null) {
                    deliveredText.setVisibility(View.INVISIBLE);
                }
                ackText.setVisibility(View.VISIBLE);
            } else {
                ackText.setVisibility(View.INVISIBLE);
            }
        }


        // Avatar, nickname and bubble overrides apply only with a ChatMessageAdapter; other
        // adapters keep the layout defaults.
        if (adapter instanceof ChatMessageAdapter) {
            if (((ChatMessageAdapter) adapter).isShowAvatar()) {
                avatar.setVisibility(View.VISIBLE);
            } else {
                avatar.setVisibility(View.GONE);
            }
            if (userIdText != null) {
                if (((ChatMessageAdapter) adapter).isShowNickname()) {
                    userIdText.setVisibility(View.VISIBLE);
                } else {
                    userIdText.setVisibility(View.GONE);
                }
            }

            // Sent messages take the adapter's left bubble and received ones its right bubble; a
            // null drawable keeps the layout's background.
            if (message.direct() == EMMessage.Direct.SEND) {
                if (((ChatMessageAdapter) adapter).getLeftBubble() != null) {
                    bubble.setBackgroundDrawable(((ChatMessageAdapter) adapter).getLeftBubble());
                }
            } else if (message.direct() == EMMessage.Direct.RECEIVE) {
                if (((ChatMessageAdapter) adapter).getRightBubble() != null) {
                    bubble.setBackgroundDrawable(((ChatMessageAdapter) adapter).getRightBubble());
                }
            }
        }
    }

    /** 设置发送消息时的事件 */
    protected void bindSendCallback() {
        // Built once per row, but set on the current message on every call, so a rebound row
        // follows its new message.
        if (sendCallback == null) {
            sendCallback = new EMCallBack() {

                @Override
                public void onSuccess() {
                    refreshOnStatus();
                }

                @Override
                public void onProgress(final int progress, String s) {
                    // Posts the text update through runOnUiThread, since views may only be changed
                    // on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (percentageText != null)
                                percentageText.setText(progress + "%");
                        }
                    });
                }

                @Override
                public void onError(int code, String error) {
                    refreshOnStatus();
                }
            };
        }

        message.setMessageStatusCallback(sendCallback);
    }

    /** 设置接收消息时的事件 */
    protected void bindReceiveCallback() {
        // Counterpart of bindSendCallback for incoming attachments; success and error both end in
        // refreshOnStatus.
        if (receiveCallback == null) {
            receiveCallback = new EMCallBack() {

                @Override
                public void onSuccess() {
                    refreshOnStatus();
                }

                @Override
                public void onProgress(final int progress, String s) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (percentageText != null)
                                percentageText.setText(progress + "%");
                        }
                    });
                }

                @Override
                public void onError(int code, String error) {
                    refreshOnStatus();
                }
            };
        }

        message.setMessageStatusCallback(receiveCallback);
    }

    private void bindListeners() {
        if (bubble != null) {
            bubble.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets the first claim on a tap; the subclass handles it only
                    // when the listener returns false.
                    if (listener != null && !listener.onBubbleClick(message)) {
                        onBubbleClick();
                    }
                }
            });
            bubble.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onBubbleLongClick(message);
                    }
                    // Long presses on the bubble are always reported as consumed, even with no
                    // listener.
                    return true;
                }
            });
        }

        if (statusIcon != null) {
            statusIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onStatusClick(message);
                }
            });
        }

        if (avatar != null) {
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sent messages report the logged-in user's id, received ones the sender's
                        // id.
                        if (message.direct() == EMMessage.Direct.SEND) {
                            listener.onAvatarClick(EMClient.getInstance().getCurrentUser());
                        } else {
                            listener.onAvatarClick(message.getFrom());
                        }
                    }
                }
            });
            avatar.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        if (message.direct() == EMMessage.Direct.SEND) {
                            listener.onAvatarLongClick(EMClient.getInstance().getCurrentUser());
                        } else {
                            listener.onAvatarLongClick(message.getFrom());
                        }
                        return true;
                    }
                    // Without a listener, an avatar long press is left unconsumed, unlike a bubble
                    // long press.
                    return false;
                }
            });
        }

    }

    protected void refreshOnStatus() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Only FAIL shows a toast: errors 501 and 602 each have their own text and any
                // other code gets a generic network hint. Every status then refreshes the adapter.
                if (message.status() == EMMessage.Status.FAIL) {
                    if (message.getError() == 501) {
                        CommonUtils.showShortToast("发送失败，你发的消息不合规则");
                    } else if (message.getError() == 602) {
                        CommonUtils.showShortToast("发送失败，你已经不在此群了");
                    } else {
                        CommonUtils.showShortToast("发送失败，请检查网络或稍候重试");
                    }
                }
                refreshAdapter();
            }
        });
    }

    /**
     * Called on the UI thread after a send or download finishes, so the subclass can redraw its
     * status views.
     */
    protected abstract void refreshAdapter();

    protected abstract void onBubbleClick();

    /** 初始化消息行布局视图 */
    protected abstract void createView();

    protected abstract void findViews();

    protected abstract void bindContent();
}
