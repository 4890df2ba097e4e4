/*
 * Click handler that opens a user's profile screen for the stored user id, choosing the teacher
 * center or the community user center by role. Both constructors only copy id, avatar and role;
 * clicks do nothing while the id is empty.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.umeng.analytics.MobclickAgent;

public class UserCenterClickListener implements View.OnClickListener {

	private String userId;
	private String avatar;
	private Context context;
	private String role;

	public UserCenterClickListener(Context context, UserInfoModelNew infoModel) {
		this.context = context;
		// A null model leaves userId null, so later clicks are ignored.
		if (infoModel != null) {
			this.userId = infoModel.user_id;
			this.avatar = infoModel.avatar;
			this.role = infoModel.role;
		}
	}
	
	public UserCenterClickListener(Context context, String userId, String avatar, String role){
		this.userId = userId;
		this.avatar = avatar;
		this.context = context;
		this.role = role;
	}
	

	@Override
	public void onClick(View v) {
		// An empty or null id means no known user, so the click is dropped without feedback.
		if (!TextUtils.isEmpty(userId)) {
			// Role "2" opens the teacher center, everyone else the community user center
			if ("2".equals(role)) {
				Intent intent = new Intent(context, TeacherCenterActivity2.class);
				intent.putExtra("user_id", userId);
				context.startActivity(intent);
			} else {
				// Only this branch records the Umeng "homepage" event and passes the avatar as
				// user_pic; the teacher screen receives just user_id.
				MobclickAgent.onEvent(context, "homepage");
				Intent intentDetail = new Intent(context, CommunityUserCenterActivity.class);
				intentDetail.putExtra("user_id", userId);
				intentDetail.putExtra("user_pic", avatar);
				context.startActivity(intentDetail);
				
			}
			
		}
	}
	

}
