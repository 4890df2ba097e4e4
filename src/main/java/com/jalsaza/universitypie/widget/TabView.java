/*
 * A bottom tab bar of four text buttons that inflates guide_view_tab into itself and reports taps
 * through OnTabChangeListener. A click does not move the highlight by itself: onClick only maps
 * the clicked view id to an index from 0 to 3 and hands it to the listener. The highlight changes
 * only when a caller then invokes setCurrentTab. Two separate red-dot views serve as badges for
 * tabs 2 and 3.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

public class TabView extends LinearLayout implements View.OnClickListener {

	public interface OnTabChangeListener {
		public void onTabSelected(int tabIndex);
	}

	private OnTabChangeListener listener;
	/**
	 * -1 means nothing has been selected yet, so the first setCurrentTab call, even with index 0,
	 * gets past the equality check in selectTab and updates the highlight.
	 */
	private int currentIndex = -1;
	private final TextView tabButton1;
	private final TextView tabButton2;
	private final TextView tabButton3;
	private final TextView tabButton4;

	private ImageView messageDot;
	private View messageDot1;
	
	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.BOTTOM);
		inflate(context, R.layout.guide_view_tab, this);
		
        tabButton1 = (TextView)findViewById(R.id.button_state1);
        tabButton2 = (TextView)findViewById(R.id.button_state2);
        tabButton3 = (TextView)findViewById(R.id.button_state3);
        tabButton4 = (TextView)findViewById(R.id.button_state4);
        messageDot = (ImageView)findViewById(R.id.myMessageReddot);
        messageDot1 = findViewById(R.id.myMessageReddot_1);
        
		tabButton1.setOnClickListener(this);
		tabButton2.setOnClickListener(this);
		tabButton3.setOnClickListener(this);
		// The fourth tab takes clicks on its container layout_state4, which onClick maps to index
		// 3; the tabButton4 text view itself gets no listener.
		findViewById(R.id.layout_state4).setOnClickListener(this);
	}
	
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.listener = listener;
	}
	
	public int getCurrentIndex(){
		// Before any selection this reports 0 instead of -1, so callers always get a usable index
		// even though no button is highlighted yet.
		return currentIndex<0 ? 0 : currentIndex;
	}

	public void setCurrentTab(int tabIndex) {
		selectTab(tabIndex);
	}

	private void selectTab(int tabIndex) {
		// Reselecting the current index does nothing; any other value is stored, including one
		// outside 0 to 3.
		if (currentIndex == tabIndex) {
			return;
		}
		currentIndex = tabIndex;
		
		// All four are cleared first so at most one stays selected; an index outside 0 to 3 leaves
		// every button unselected.
		tabButton1.setSelected(false);
		tabButton2.setSelected(false);
		tabButton3.setSelected(false);
		tabButton4.setSelected(false);
		
		switch (currentIndex) {
		case 0:
			tabButton1.setSelected(true);
			break;
		case 1:
			tabButton2.setSelected(true);
			break;
		case 2:
			tabButton3.setSelected(true);
			break;
		case 3:
			tabButton4.setSelected(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置小红点
	 * @param index
	 * @param isVisible
	 */
	public void setBadgeVisible(int index,boolean isVisible){
		// Only indices 2 and 3 have a badge, and other indices are ignored; a hidden badge uses
		// INVISIBLE, so it keeps its space in the layout.
		switch (index) {
		case 2:
			if(isVisible){
				messageDot1.setVisibility(View.VISIBLE);
			}else{
				messageDot1.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			if(isVisible){
				messageDot.setVisibility(View.VISIBLE);
			}else{
				messageDot.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_state1:
			notifyTabSelected(0);
			break;
		case R.id.button_state2:
			notifyTabSelected(1);
			break;
		case R.id.button_state3:
			notifyTabSelected(2);
			break;
		case R.id.layout_state4:
			notifyTabSelected(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Taps that arrive before a listener is set are dropped.
	 */
	private void notifyTabSelected(int tabIndex) {
		if (listener != null) {
			listener.onTabSelected(tabIndex);
		}
	}

}
