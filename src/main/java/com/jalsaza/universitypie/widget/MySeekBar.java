/*
 * A SeekBar with a custom thumb from CommonUtils.getDrawable2 that ignores all touch input, so
 * only code can change its progress.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.CommonUtils;

public class MySeekBar extends SeekBar {

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setThumb(CommonUtils.getDrawable2(R.drawable.my_thumb));
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySeekBar(Context context) {
		this(context, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false without calling super, so the bar never reacts to touches and the event
		// passes on to its parent.
		return false;
	}

}
