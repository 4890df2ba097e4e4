/*
 * Fills one teacher list row from a TeacherListModel. It shows a circular avatar with a default
 * image, the name, the subject, the first class's price, teaching years, renewal rate, formatted
 * student and like counts, and up to three quality tags. setData does nothing for a null model, so
 * a reused row then keeps its earlier content.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.util.List;

/**
 * 教师item自定义view
 */

public class ViewTeacherItem extends LinearLayout {

	private NetImageView2 ivTeacherHeader;
	private TextView tvTeacherName;
	private TextView tvTeacherdesc;
	private TextView tag1;
	private TextView tag2;
	private TextView tag3;
	private TextView tv_yingerNum;
	private TextView tv_xiNum;
	private TextView tv_zan;
	private TextView tv_students;
	private TextView tv_marks;

	public ViewTeacherItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_teacher_item, this);
		findViews();
	}

	private void findViews() {
		ivTeacherHeader = (NetImageView2) findViewById(R.id.ivTeacherHeader);
		// Shape and placeholder are set once here, so every later setImageUrl call uses them.
		ivTeacherHeader.setType(NetImageView2.ShapeType.CIRCLE);
		ivTeacherHeader.setDefaultImageResId(R.drawable.topic_default_header_icon);
		tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
		tvTeacherdesc = (TextView) findViewById(R.id.tvTeacherdesc);
		tag1 = (TextView) findViewById(R.id.tv_teacher_tag01);
		tag2 = (TextView) findViewById(R.id.tv_teacher_tag02);
		tag3 = (TextView) findViewById(R.id.tv_teacher_tag03);
		tv_yingerNum = (TextView) findViewById(R.id.tv_gold_num);
		tv_xiNum = (TextView) findViewById(R.id.tv_teach_years);
		tv_zan = (TextView) findViewById(R.id.tv_teacher_zans);
		tv_students = (TextView) findViewById(R.id.tv_teacher_studs);
		tv_marks = (TextView) findViewById(R.id.tv_teacher_marks);
	}


	/**
	 * A null model returns without touching the views. Student and like counts go through
	 * CommonUtils.formatCountString, while teaching years and renewal rate are shown as given.
	 */
	public void setData(TeacherListModel data) {
		if (data != null) {
			//头像
			ivTeacherHeader.setImageUrl(data.avatar);
			//昵称
			tvTeacherName.setText(data.nickname);
			//学科
			tvTeacherdesc.setText(data.subject_name);
			//价格
			if (!AppUtils.isEmpty(data.classroom)) {
				// The price comes from the first classroom only. With no classroom the row shows
				// "- -" instead of keeping an older value.
				tv_yingerNum.setText(data.classroom.get(0).price);
			}else{
				tv_yingerNum.setText("- -");
			}
			//教龄
			tv_xiNum.setText(data.teach_year);
			//续报率
			tv_marks.setText(data.xubaolv);
			//学员数量
			tv_students.setText(CommonUtils.formatCountString(data.student_num));
			//赞
			if (!AppUtils.isEmpty(data.teach_stat)) {
				// Like count comes from the first teach_stat entry; with none, "- -" is shown.
				tv_zan.setText(CommonUtils.formatCountString(data.teach_stat.get(0).good_total));	
			}else{
				tv_zan.setText("- -");
			}
			//标签
			setTeacherTag(data.teach_quality);
		}
	}
	
	/**
	 * 显示老师标签
	 */
	private void setTeacherTag(List<TeacherListModel.TeachQualityModel> teach_quality) {
		// All tags are hidden first, then those present are shown. At most three are shown and further
		// entries are ignored.
		tag1.setVisibility(View.GONE);
		tag2.setVisibility(View.GONE);
		tag3.setVisibility(View.GONE);
		// A null list leaves all three tags hidden.
		if (teach_quality != null) {
			if(teach_quality.size()>0){
				tag1.setVisibility(View.VISIBLE);
				tag1.setText(teach_quality.get(0).name);
			}
			if(teach_quality.size()>1){
				tag2.setVisibility(View.VISIBLE);
				tag2.setText(teach_quality.get(1).name);
			}
			if(teach_quality.size()>2){
				tag3.setVisibility(View.VISIBLE);
				tag3.setText(teach_quality.get(2).name);
			}
		}

	}

}
