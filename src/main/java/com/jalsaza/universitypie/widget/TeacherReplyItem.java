/*
 * A list row that shows one reply to a post, either as plain text or as a playable voice clip with
 * a remaining-time label. bind fills the views from the reply model and wires the tap behaviour
 * from login state and listenStatus, so setListenStatus has to come before bind. Playback runs
 * through the shared AudioPlayer singleton, which reports back through the handler: message 2
 * carries the clip length and starts the animation, 1 updates the countdown, 0 and 3 reset the
 * row, and -28 stops playback. The context is cast to BaseLoadActivity to show and dismiss the
 * loading dialog.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.audio.AudioPlayer;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.PayChooseActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

/**
 * 老师回复条目控件
 * 
 */
public class TeacherReplyItem extends LinearLayout {

	private NetImageView2 avatar;
	private TextView nameText;
	private TextView replyText;// 没有语音内容时显示文本

	private TextView timeText;
	private View soundLayout;
	private ImageView playIcon;

	private boolean isPlaying;
	private String audioUrl;// 语音资源地址
	private boolean hasAudio;// 有没有语音内容
	/**
	 * Both values are in milliseconds: audioLength comes from the model's seconds times 1000, and
	 * playedMillis comes from the player's progress messages.
	 */
	private int audioLength, playedMillis;

	private View vipIcon;
	private TextView priceText;
	/**
	 * A value of 1 allows direct playback; any other value sends taps to the payment screen
	 * instead.
	 */
	private int listenStatus;// 1-立即收听

	public TeacherReplyItem(Context context) {
		this(context, null);
	}

	public TeacherReplyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.item_teacher_reply, this);

		avatar = (NetImageView2)findViewById(R.id.iv_avatar);
		timeText = (TextView)findViewById(R.id.tv_time);
		soundLayout = findViewById(R.id.layout_sound);
		playIcon = (ImageView)findViewById(R.id.iv_play);
		nameText = (TextView)findViewById(R.id.tv_name);
		replyText = (TextView)findViewById(R.id.tv_reply);
		
		avatar.setType(NetImageView2.ShapeType.CIRCLE);
		
		vipIcon = findViewById(R.id.iv_vip);
		priceText = (TextView)findViewById(R.id.tv_price);
	}
	
	/**
	 * A Handler built without a Looper uses the looper of the thread that creates the view,
	 * normally the main thread, so the view updates below run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				resetPlayState();
				break;
			case 1:// 更新剩余时间
				playedMillis = (Integer) msg.obj;
				// Shows the time left, not the time played: with audioLength 30000 and
				// playedMillis 12000, the label formats 18000.
				timeText.setText(CommonUtils.formatSeconds(audioLength - playedMillis));
				break;
			case 2:// 获取时长并开始动画
				((BaseLoadActivity) getContext()).dismissDialog();
				audioLength = (Integer) msg.obj;
				startAnimation();
				break;
			case 3:
				resetPlayState();
				break;
			case -28:
				((BaseLoadActivity) getContext()).dismissDialog();
				stopPlaying();
				break;
			}
		}
	};
	
	public void setListenStatus(int listenStatus){
		this.listenStatus = listenStatus;
	}
	
	public void bind(final boolean isExpand,final CommunityPostDetaiReplylModel model,final String price) {
		if (model != null) {
			if (!TextUtils.isEmpty(model.audio_content)) {
				audioUrl = model.audio_content;
				soundLayout.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);
				replyText.setVisibility(View.GONE);
				hasAudio = true;
				isPlaying = false;
				soundLayout.setEnabled(true);
				// audio_length is in seconds, so "15" becomes 15000; a non-numeric string throws
				// NumberFormatException out of bind.
				audioLength = !TextUtils.isEmpty(model.audio_length) ? (Integer
						.parseInt(model.audio_length)) * 1000 : 0;
				timeText.setText(CommonUtils.formatSeconds(audioLength));
				
				// listenStatus is read here and again inside the click handler, so it must already
				// be set when bind runs.
				if(listenStatus == 1){
					nameText.setText("立即收听");
					priceText.setVisibility(View.GONE);
				}else{
					priceText.setVisibility(View.VISIBLE);
					priceText.setText("￥"+price);
					nameText.setText(" 旁听此问题所有回答");
				}
				soundLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap while playing stops playback. A tap while idle plays only for a
						// logged-in user with listenStatus 1. Other logged-in users are sent to
						// payment with type 1 and the post and reply ids, and users who are not
						// logged in go to login.
						if (!isPlaying) {
							if(AppUtils.isUserLoggedIn()){
								if(listenStatus == 1){
									playAudio(model.audio_content);
								}else{
									getContext().startActivity(new Intent(getContext(), PayChooseActivity.class)
									.putExtra("type", 1)
									.putExtra("post_id", model.post_id)
									.putExtra("reply_id", model.reply_id));
								}
							}else{
								getContext().startActivity(new Intent(getContext(), UserLoginActivity.class));
							}
						} else {
							stopPlaying();
						}
					}
				});
				// 判断是否在播放中
				if (AudioPlayer.getInstance().isPlaying(model.audio_content)) {
					AudioPlayer.getInstance().setHandler(handler);
					startAnimation();
				}
			} else {
				soundLayout.setVisibility(View.GONE);
				timeText.setVisibility(View.GONE);
				replyText.setVisibility(View.VISIBLE);
				replyText.setText(model.content);
				hasAudio = false;
			}
			// 如果不是展开
			if (!isExpand) {
				replyText.setMaxLines(2);
				replyText.setEllipsize(TextUtils.TruncateAt.END);
			}
			
			// Only the first user in the list is shown; a null or empty list clears the avatar,
			// removes its click listener and hides the vip icon.
			if (model.user!=null&&model.user.size()>0&&model.user.get(0)!=null) {
				avatar.setImageUrl(model.user.get(0).avatar);
				avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getContext().startActivity(new Intent(getContext(), TeacherCenterActivity2.class)
						.putExtra("user_id", model.user.get(0).user_id));
					}
				});
				if(model.user.get(0).isTeacher()){
					vipIcon.setVisibility(View.VISIBLE);
				}else{
					vipIcon.setVisibility(View.GONE);
				}
			}else{
				avatar.setImageUrl("");
				avatar.setOnClickListener(null);
				vipIcon.setVisibility(View.GONE);
			}
		}
	}

	private void playAudio(String audioUrl) {
		if (hasAudio) {
			// The sound area stays disabled until the player reports the length (message 2) and
			// startAnimation enables it again, so taps made while loading are not handled.
			soundLayout.setEnabled(false);
			((BaseLoadActivity)getContext()).showDialog(" ");
			AudioPlayer.getInstance().play(audioUrl, handler);
		}
	}

	public void startAnimation() {
		if (hasAudio != false) {
			soundLayout.setEnabled(true);
			playIcon.setBackgroundResource(R.drawable.animation_sound_white_play);
			// The background was set just above to an animation resource, so the cast to
			// AnimationDrawable holds; run() starts the frame cycle.
			final AnimationDrawable SoundAnimation = (AnimationDrawable) playIcon .getBackground();
			if (!SoundAnimation.isRunning()) {
				SoundAnimation.run();
				Log.i("log", "----------run" +audioUrl);
			}
			isPlaying = true;
		}
	}

	private void stopPlaying() {
		if (hasAudio) {
			AudioPlayer.getInstance().stop();
			resetPlayState();
		}
	}

	/**
	 * Reached from handler messages 0 and 3 and from stopPlaying; it restores the full-length
	 * label and the static icon.
	 */
	public void resetPlayState() {
		if (hasAudio) {
			soundLayout.setEnabled(true);
			timeText.setText(CommonUtils.formatSeconds(audioLength));
			Drawable mAnimationClose = playIcon.getBackground();
			// The type check is needed because the background may already be the static icon when
			// nothing was playing.
			if (mAnimationClose instanceof AnimationDrawable) {
				AnimationDrawable SoundAnimation = (AnimationDrawable) mAnimationClose;
				if (SoundAnimation.isRunning()) {
					SoundAnimation.stop();
					Log.i("log", "----------stop" + audioUrl);
				}
			}
			playIcon.setBackgroundResource(R.drawable.icon_sound_white3);
			isPlaying = false;
		}
	}
}
