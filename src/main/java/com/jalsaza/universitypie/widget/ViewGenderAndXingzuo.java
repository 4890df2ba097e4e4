/*
 * Shows a constellation label beside a gender icon on a background that matches the gender.
 * setData maps the gender string "1" to the man icon and background, and any other value, null
 * included, to the other pair. getXingzuoName turns codes "2" to "12" into constellation names.
 * Null and any unlisted code fall back to the name used for the default case.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

/**
 * 性别和星座widget
 */
public class ViewGenderAndXingzuo extends LinearLayout {

	private TextView xingzuoText;
	private ImageView genderIcon;
	private LinearLayout rootLayout;

	public ViewGenderAndXingzuo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewGenderAndXingzuo(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// findViews relies on this inflation, since all three views come from the inflated layout.
		LayoutInflater.from(context).inflate(R.layout.view_gender_and_xingzuo, this);
		findViews();
	}

	private void findViews() {
		xingzuoText = (TextView) findViewById(R.id.tv_Xingzuo);
		genderIcon = (ImageView) findViewById(R.id.iv_Gender);
		rootLayout = (LinearLayout) findViewById(R.id.llViewRoot);
	}

	public void setData(String gender, String xingzuo) {
		xingzuoText.setText(getXingzuoName(xingzuo));
		// The comparison is written as "1".equals(gender), so a null gender is safe and takes the
		// non-"1" branch.
		genderIcon.setImageResource("1".equals(gender) ? R.drawable.icon_community_man_two : R.drawable.icon_community_woman_two);
		if ("1".equals(gender)) {
			rootLayout.setBackgroundResource(R.drawable.bg_user_gender_xingzuo_man);
		} else {
			rootLayout.setBackgroundResource(R.drawable.bg_user_gender_xingzuo);
		}
	}

	public String getXingzuoName(String code) {
		String xingzuoName;
		if (code == null)
			return "水瓶座";
		switch (code) {
		case "3":
			xingzuoName = "白羊座";
			break;
		case "4":
			xingzuoName = "金牛座";
			break;
		case "5":
			xingzuoName = "双子座";
			break;
		case "6":
			xingzuoName = "巨蟹座";
			break;
		case "7":
			xingzuoName = "狮子座";
			break;
		case "8":
			xingzuoName = "处女座";
			break;
		case "9":
			xingzuoName = "天秤座";
			break;
		case "10":
			xingzuoName = "天蝎座";
			break;
		case "11":
			xingzuoName = "射手座";
			break;
		case "12":
			xingzuoName = "摩羯座";
			break;
		case "2":
			xingzuoName = "双鱼座";
			break;
		default:
			xingzuoName = "水瓶座";
			break;
		}
		return xingzuoName;
	}

}
