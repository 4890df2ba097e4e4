/*
 * A horizontal LinearLayout whose content comes entirely from inflating view_tiku_timer into
 * itself; its only constructor takes attributes, as layout inflation from XML supplies.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;

public class TiKuTimerView extends LinearLayout{



	public TiKuTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}



	/**
	 * 初始化
	 * @param context
	 */
	private void initView(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		inflate(context, R.layout.view_tiku_timer, this);
	}
	
}
