/*
 * Renders a voice chat message with its duration label, speaker icon, unread dot and download
 * progress. Playback state comes from VoicePlayer's static fields, so a row shows the animated
 * icon only while its message id is the one playing. A click hands playback to a new VoicePlayer,
 * and detaching a row stops whatever VoicePlayer is playing. Received messages also show an unread
 * dot and, while downloading, a progress bar with a receive callback; sent ones defer to the
 * inherited setupSendStatus.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.VoicePlayer;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;

public class ChatRowVoice extends ChatFileRow{

	private ImageView voiceIcon;
	private TextView lengthView;
	private ImageView unreadIcon;
	
    public ChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context,message, position, adapter);
    }

    @Override
    protected void createView() {
        inflater.inflate(message.direct() == Direct.RECEIVE ? 
        		R.layout.ease_row_received_voice : R.layout.ease_row_sent_voice, this);
    }

    @Override
	protected void findViews() {
    	voiceIcon = (ImageView) findViewById(R.id.iv_voice);
    	lengthView = (TextView) findViewById(R.id.tv_length);
    	unreadIcon = (ImageView) findViewById(R.id.iv_unread_voice);
	}

    /**
     * 设置内容
     */
    @Override
    protected void bindContent(){
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // 显示语音文件时间长度
        if (voiceBody.getLength() > 0) {
            // Length is shown with a trailing double quote, so a length of 5 reads 5"; a zero or
            // negative length hides the label but keeps its space, since it uses INVISIBLE.
            lengthView.setText(voiceBody.getLength() + "\"");
            lengthView.setVisibility(View.VISIBLE);
        } else {
            lengthView.setVisibility(View.INVISIBLE);
        }
        // 显示语音消息
        if (VoicePlayer.currentMsgId != null && VoicePlayer.currentMsgId.equals(message.getMsgId()) && VoicePlayer.isPlaying) {
            // 正在播放时设置帧动画图标并开始动画
            if (message.direct() == Direct.RECEIVE) {
                voiceIcon.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceIcon.setImageResource(R.drawable.voice_to_icon);
            }
            // The playing drawables must be AnimationDrawable resources or this cast throws; the
            // animation is started again on every bind while this message is the one playing.
            AnimationDrawable voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
            voiceAnimation.start();
        } else {
            // When this message isn't the one playing, the static icon for its direction is shown.
            if (message.direct() == Direct.RECEIVE) {
                voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            } else {
                voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
            }
        }
        if (message.direct() == Direct.RECEIVE) {
            if (message.isListened()) {
                // 隐藏语音未听标志
                unreadIcon.setVisibility(View.INVISIBLE);
            } else {
                unreadIcon.setVisibility(View.VISIBLE);
            }
            EMLog.d(TAG, "it is receive msg");
            // DOWNLOADING and PENDING both count as in progress, so the bar shows and
            // bindReceiveCallback hooks further updates; any other state hides the bar.
            if (voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
            		voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
            	progressBar.setVisibility(View.VISIBLE);
                bindReceiveCallback();
            } else {
            	progressBar.setVisibility(View.INVISIBLE);
            }
        }
        else {
			setupSendStatus();
			
        }
    }

	@Override
	protected void refreshAdapter() {
		super.refreshAdapter();
	}

	@Override
	protected void onBubbleClick() {
		// A new VoicePlayer is built on each click with this row's icons, adapter and activity,
		// and receives the bubble view as the clicked view.
		new VoicePlayer(message, voiceIcon, unreadIcon, adapter , activity).onClick(bubble);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 离开窗口时停止正在播放的语音
		if(VoicePlayer.instance != null && VoicePlayer.isPlaying){
	    	VoicePlayer.instance.stop();
	    }
	}
}
