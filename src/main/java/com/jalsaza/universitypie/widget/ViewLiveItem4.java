/*
 * Renders one LiveListModel as a card. The constructors inflate the layout, and bindViews caches
 * the children and styles the avatar as a bordered circle. bind fills in the first user's name,
 * avatar and signature, the first subject name, the title and the time range. It picks the header
 * background by position parity and installs two click handlers: the avatar opens a teacher page,
 * and the whole card logs an analytics event and opens a question page. live_status_code chooses
 * between a running sound animation and a hidden icon, each with its own button label.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.model.interfaceModel.LiveListModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class ViewLiveItem4 extends LinearLayout
{

	private NetImageView2 avatar;
	private ImageView headerBg;
	private TextView nameView;
	private TextView typeView;
	private TextView descView;
	private TextView titleView;
	private TextView timeView;
    private TextView joinButton;
    private ImageView soundIcon;

	public ViewLiveItem4(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initView(context);
	}

	public ViewLiveItem4(Context context)
	{
		super(context);

		initView(context);
	}

	private void initView(Context cx)
	{
		LayoutInflater.from(cx).inflate(R.layout.view_live_item4, this);
		bindViews();
	}

	private void bindViews()
	{
		avatar = (NetImageView2) findViewById(R.id.iv_avatar);
		headerBg = (ImageView) findViewById(R.id.iv_header_bg);
		nameView = (TextView) findViewById(R.id.tv_name);
		typeView = (TextView) findViewById(R.id.tv_type);
		descView = (TextView) findViewById(R.id.tv_desc);
		titleView = (TextView) findViewById(R.id.tv_title);
		timeView = (TextView) findViewById(R.id.tv_time);
        joinButton = (TextView) findViewById(R.id.tv_sure);
		
		// The avatar is drawn as a circle with a 1dp white border, set once here rather than on
		// each bind.
		avatar.setType(NetImageView2.ShapeType.CIRCLE);
		avatar.setBorderWidth((float) AppUtils.dpToPx(1.0F));
		avatar.setBorderColor(CommonUtils.getColor2(R.color.white));
        soundIcon = (ImageView) findViewById(R.id.iv_sound);
	}
	
	/**
	 * position drives both the header background and the analytics event name. A null live returns
	 * at once and leaves the previous content in place.
	 */
	public void bind(final LiveListModel live, final int position){
		if(live == null) return;
		// Only the first user is shown. If the list is null, empty or starts with null, the name,
		// avatar, signature and avatar click listener keep whatever an earlier bind set, because
		// nothing is cleared.
		if(live.user != null && live.user.size() > 0 && live.user.get(0) != null ){
			nameView.setText(live.user.get(0).nickname);
			avatar.setImageUrl(live.user.get(0).avatar);
			descView.setText(live.user.get(0).signature);
			avatar.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Reads user_id from the captured live when clicked, not when bound.
					getContext().startActivity(new Intent(getContext(), TeacherCenterActivity2.class)
					.putExtra("user_id", live.user.get(0).user_id));
				}
			});
		}
		// Odd positions get bg_live_round_1, and even positions, including 0, get bg_live_round_2.
		// A negative odd position such as -1 gives -1 % 2 == -1, so it takes the else branch.
		if (position%2==1){
		    headerBg.setImageResource(R.drawable.bg_live_round_1);
		}else{
		    headerBg.setImageResource(R.drawable.bg_live_round_2);
		}
		// typeView is set only when this check passes; otherwise it keeps its earlier text.
		if(!AppUtils.isEmpty(live.live_subject) && live.live_subject.get(0) != null){
			typeView.setText(live.live_subject.get(0).name);
		}
		titleView.setText(live.title);
		timeView.setText(CommonUtils.formatDateWithTime(live.start_time, live.end_time));


		// Each bind replaces the card's listener. For position 3, the event id is "shouye_zhibo3".
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext().getApplicationContext(),
						"shouye_zhibo" + position);
				getContext().startActivity(new Intent(getContext(), HandleQuestionActivity.class).putExtra("post_id", live.post_id));
			}
		});

		// Any code other than "3", including null, takes this branch. The cast requires iv_sound's
		// background to be an AnimationDrawable; the call is skipped when the animation is already
		// running.
		if (!"3".equals(live.live_status_code)){
            //播放音波动画
            soundIcon.setVisibility(View.VISIBLE);
            AnimationDrawable soundAnimation = (AnimationDrawable) soundIcon
                    .getBackground();
            if (!soundAnimation.isRunning()) {
                soundAnimation.run();
            }
            joinButton.setText("立即参与");
        }else{
            soundIcon.setVisibility(View.GONE);
            joinButton.setText("查看回顾");
        }

	}
}
