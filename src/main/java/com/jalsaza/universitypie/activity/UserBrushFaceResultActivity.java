/*
 * Shows the outcome of a face upload. initData reads the description, the tag list and the image
 * path from the launching intent and decodes that image. initView, which relies on those fields,
 * sets the text and hands the tags and bitmap to ViewUserTagResult. The right button sends an
 * EventBus event, records an analytics event, then opens the teacher or community home page
 * according to the user's role.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onFinishPageEvent;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.widget.ViewUserTagResult;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserBrushFaceResultActivity extends BaseLoadActivity implements View.OnClickListener {


	private TextView descView;
	private ViewUserTagResult tagResultView;
	private String desc;
	private ArrayList<String> tags;
	private Bitmap photo;
	private UserInfoModelNew userInfo;

	@Override
	protected void initData() {
		userInfo = AppPrefs.getUserInfo();
		tags = getIntent().getStringArrayListExtra("myface_tags");
		desc = getIntent().getStringExtra("myface_desc");
		// decodeFile yields null when the file can't be decoded, so photo may be null when passed
		// on.
		photo = BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath"));
	}
	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("贴条完成");
		TextView left_button = actionBars.getLeft_button();
		left_button.setText("返回");
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);

		TextView rightButton = actionBars.getRightButton();
		rightButton.setText("我的主页");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		descView = (TextView) findViewById(R.id.tvDesc);
		tagResultView = (ViewUserTagResult) findViewById(R.id.mViewUserTagResult);
		
		// An empty description leaves the layout's own text in place.
		if (!TextUtils.isEmpty(desc)) {
			descView.setText(desc);
		}
		// The tag view is filled only when the tags extra is present.
		if (tags!=null) {
			tagResultView.setData(tags,photo);
		}

	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_brushface_result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		case R.id.right_button:
			// Posts an onFinishPageEvent naming CommunityUserCenterActivity on the default
			// EventBus before either home page is started.
			onFinishPageEvent et=new onFinishPageEvent();
			et.finishPageName="CommunityUserCenterActivity";
			EventBus.getDefault().post(et);
			MobclickAgent.onEvent(getApplicationContext(), "homepage");
			// Role "2" is marked as teacher in the code. That page receives the user's id, while
			// the community page gets no extras.
			if ("2".equals(userInfo.role)) {//老师
				Intent intent1 = new Intent(this,TeacherCenterActivity2.class);
				intent1.putExtra("user_id", userInfo.user_id);
				startActivity(intent1);
			} else {
				startActivity(new Intent(UserBrushFaceResultActivity.this,
						CommunityUserCenterActivity.class));
			}
			// The slide-in transition applies to the activity just started.
			overridePendingTransition(R.anim.activity_come_from_right,
					R.anim.activity_come_to_left);
			break;
	
		}
	}

	
}
