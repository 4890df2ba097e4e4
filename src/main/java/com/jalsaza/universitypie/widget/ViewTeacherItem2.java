/*
 * Fills one live-course list row from a TeacherListModel2. The title, class description, start
 * time, video name and play status come from the first classroom and its classroom_video. Fields
 * whose source is missing are not cleared, but the live icon and the tv_lubo badge are reset on
 * every call.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel2;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

/**
 * 直播列表item自定义view
 */

public class ViewTeacherItem2 extends LinearLayout {

	private NetImageView2 ivTeacherHeader;
	private TextView tvTeacherName;
	private TextView tvTeacherdesc;
	private TextView tvTile;
	private TextView tvExt;
	private TextView tv_xueke;
	private TextView tv_lubo;
	private ImageView iv_zhibo;
	/**
	 * The layout text and background of tv_lubo, captured once at inflation. The default
	 * play-status case restores them after a "2" item has replaced them with the preview text and
	 * background.
	 */
	private CharSequence luboText;
	private Drawable luboBackground;

	public ViewTeacherItem2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_teacher_item2, this);
		findViews();
	}

	private void findViews() {
		ivTeacherHeader = (NetImageView2) findViewById(R.id.ivTeacherHeader);
		tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
		tvTeacherdesc = (TextView) findViewById(R.id.tvTeacherdesc);
		tvTile = (TextView) findViewById(R.id.tvTile);
		tvExt = (TextView) findViewById(R.id.tvExt);
		tv_xueke = (TextView) findViewById(R.id.tv_xueke);
		tv_lubo = (TextView) findViewById(R.id.tv_lubo);
		luboText = tv_lubo.getText();
		luboBackground = tv_lubo.getBackground();
		iv_zhibo = (ImageView) findViewById(R.id.iv_zhibo);
	}

	public void setData(TeacherListModel2 data) {
		if (data != null) {
			//头像
			ivTeacherHeader.setImageUrl(data.avatar);
			//姓名
			if (!AppUtils.isEmpty(data.classroom) && data.classroom.get(0) != null && data.classroom.get(0) != null) {
				tvTeacherName.setText(data.classroom.get(0).name);
				//班级名称
				tvTeacherdesc.setText(data.classroom.get(0).block_desc);
			}
			//课程时间
			if (!AppUtils.isEmpty(data.classroom) && data.classroom.get(0) != null && data.classroom.get(0).classroom_video != null) {
				String startTime = data.classroom.get(0).classroom_video.start_date;
				tvTile.setText(CommonUtils.formatDateTime(startTime));
				tvExt.setText(data.classroom.get(0).classroom_video.name);
			}
			//学科
			tv_xueke.setText(data.teach_subject);  
			//播放状态
			iv_zhibo.setVisibility(View.GONE);
			tv_lubo.setVisibility(View.GONE);
			if (!AppUtils.isEmpty(data.classroom) && data.classroom.get(0) != null && data.classroom.get(0).classroom_video != null && !TextUtils.isEmpty(data.classroom.get(0).classroom_video.play_status)) {
				// "1" shows the live icon. "2" shows tv_lubo relabelled as a preview. Any other
				// value shows tv_lubo with its layout text. Both are hidden first, so a reused
				// item does not keep earlier visibility.
				switch (data.classroom.get(0).classroom_video.play_status) {
				case "1": //直播
					iv_zhibo.setVisibility(View.VISIBLE);
					break;

				case "2": //预告
					tv_lubo.setVisibility(View.VISIBLE);
					tv_lubo.setText("预告");
					tv_lubo.setBackgroundResource(R.drawable.round_yugao);
					break;
				default:
					tv_lubo.setVisibility(View.VISIBLE);
					tv_lubo.setText(luboText);
					tv_lubo.setBackgroundDrawable(luboBackground);
					break;
				}
			}
		}
	}



}
