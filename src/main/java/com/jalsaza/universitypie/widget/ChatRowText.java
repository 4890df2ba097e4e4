/*
 * Renders a text chat message as a sent or received bubble, turning the body text into an
 * emoji-expanded spannable. After the text is bound, sent messages get a send callback and have
 * their progress bar and status icon set from the message status. Received one-to-one messages are
 * acknowledged as read if they are not acked yet.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 文本类型消息
 */
public class ChatRowText extends EaseChatRow{

	public ChatRowText(Context context, EMMessage message, int position,
			BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void createView() {
		// Direction picks the layout; findViews then looks up tv_chatcontent in whichever one was
		// inflated, so both layouts must contain it.
		inflater.inflate(message.direct() == Direct.RECEIVE ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
	}

    private TextView contentView;
	@Override
	protected void findViews() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	public void bindContent() {
		// 设置内容
		Spannable span = EmojiUtils.buildEmojiText( ((EMTextMessageBody) message.getBody()).getMessage(),true);
		// contentView is assigned in findViews, so binding relies on findViews having run first;
		// the body is cast to EMTextMessageBody, so only text messages can be bound here.
		contentView.setText(span, TextView.BufferType.SPANNABLE);

		initViews();
	}

	protected void initViews(){
        if(message.direct() == Direct.SEND){
            bindSendCallback();
            // CREATE and FAIL look the same, with the status icon shown and no spinner; only
            // INPROGRESS shows the progress bar.
            switch (message.status()) {
                case CREATE:
                	progressBar.setVisibility(View.GONE);
                	statusIcon.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS: // 发送成功
                	progressBar.setVisibility(View.GONE);
                	statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL: // 发送失败
                	progressBar.setVisibility(View.GONE);
                	statusIcon.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS: // 发送中
                	progressBar.setVisibility(View.VISIBLE);
                	statusIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }else{
            // Only unacked single-chat messages are acknowledged, so group messages never send a
            // read ack from here; a failed ack is only logged.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
	}

	@Override
	protected void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
	}
}
