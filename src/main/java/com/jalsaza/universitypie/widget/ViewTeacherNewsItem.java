/*
 * Shows one teacher news row: a rounded image loaded from a URL with a placeholder, plus a summary
 * and a time string. setNews sets all three together.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

public class ViewTeacherNewsItem extends LinearLayout {

	private NetImageView2 picView;
	private TextView timeText;
	private TextView summaryText;

	public ViewTeacherNewsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewTeacherNewsItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_teachernews_item,
				this);
		findViews();
		initListeners();
	}

	private void findViews() {
		picView = (NetImageView2) findViewById(R.id.ivNewsPic);
		picView.setDefaultImageResId(R.drawable.empty_photo);
		picView.setType(NetImageView2.ShapeType.ROUND);
		summaryText = (TextView) findViewById(R.id.tvSummary);
		timeText = (TextView) findViewById(R.id.tvNesTime);
	}

	private void initListeners() {
	}

	/**
	 * All three values are shown as given, and the time string is not reformatted here.
	 */
	public void setNews(String url, String summary, String time) {
		picView.setImageUrl(url);
		summaryText.setText(summary);
		timeText.setText(time);
	}

}
