/*
 * Receives callbacks from the push SDK. Message payloads are parsed as JSON, and when global_type
 * is 1, redirect_type selects a notification that opens a browser page, reply detail, question or
 * teacher page, with redirect_val as its argument. Any other global_type opens the splash screen
 * instead. Each handler skips the notification while the app is in the foreground; reply pushes
 * then refresh the unread count. A received client id is saved and registered.
 */
package com.jalsaza.universitypie.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.ReplyDetailActivity;
import com.jalsaza.universitypie.activity.SplashActivity1;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.PushUtils;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class GetuiIntentService extends GTIntentService {

	@Override
	public void onReceiveServicePid(Context context, int pid) {

	}

	/**
	 * 消息到达回调
	 */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] payload = msg.getPayload();
		if (payload == null) {
			Log.i("log", "receiver payload = null");
		} else {
			// The bytes are decoded with the platform default charset.
			String data = new String(payload);
			Log.i("log", "receiver payload = " + data);
			int redirect_type = 0;  //标识通知跳转类型（0浏览器页，1评论，2回复，3问题详情，4老师详情）
			String alert_title = "";  //通知标题
			String alert = "";  //通知内容
			String redirect_val = "";  //跳转参数
			int global_type = 1;  //该值为1则标识支持push通知
			// Fields read before a JSON error keep their values and the rest stay at their
			// defaults, so a missing alert or redirect_val ends in the return below, while a bad
			// global_type alone leaves it at 1.
			try {
				JSONObject jsonObject = new JSONObject(data);
				redirect_type = jsonObject.getInt("redirect_type");
				alert_title = jsonObject.getString("alert_title");
				alert = jsonObject.getString("alert");
				redirect_val = jsonObject.getString("redirect_val");
				if(jsonObject.has("global_type")){
					global_type = jsonObject.getInt("global_type");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Both values are required even for the splash case, which does not use redirect_val.
			if(TextUtils.isEmpty(alert)||TextUtils.isEmpty(redirect_val))
				return;
			if(global_type==1){  //支持推送
				// An unrecognised redirect_type under global_type 1 shows nothing.
				switch (redirect_type) {
					case 0:  //浏览器页0
						openBrowserPush(0,alert_title,alert,redirect_val);
						break;
					case 1:  //评论推送link:post_id#reply_id
					case 2:   //回复推送link:post_id#reply_id
						openReplyPush(redirect_type, alert_title, alert, redirect_val);
						break;
					case 3:  //问题详情3
						openQuestionPush(3,alert_title,alert,redirect_val);
						break;
					case 4:   //老师主页4
						openTeacherPush(4,alert_title,alert,redirect_val);
						break;
				}
			}else{
				// 不支持的推送统一跳转启屏
				openSplashPush(99,alert_title,alert,redirect_val);
			}
		}
	}

	/**
	 * 跳转启屏
	 */
	private void openSplashPush(int pushType,String alert_title, String alert, String redirect_val){
		//收到通知的时候如果应用已经处于前端运行就不处理
		if(!AppUtils.isAppForeground()){
			// Ids are 110 plus the type, giving browser 110 and splash 209, so each type uses its
			// own notification id.
			final int mNotifyId = notificationId(pushType);
			Bundle bundle = new Bundle();
            bundle.putBoolean("isPush", true);
            try {
				AppUtils.showNotification(SplashActivity1.class,bundle,defaultTitle(alert_title),alert,mNotifyId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 浏览器跳转
	 */
	private void openBrowserPush(int pushType,String alert_title, String alert, String redirect_val){
		//收到通知的时候如果应用已经处于前端运行就不处理
		if(!AppUtils.isAppForeground()){
			final int mNotifyId = notificationId(pushType);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPush", true);
			bundle.putString("BROWSER_URL_INFO", redirect_val);
			try {
				AppUtils.showNotification(BrowserActivity.class,bundle,defaultTitle(alert_title),alert,mNotifyId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跳转问题
	 */
	private void openQuestionPush(int pushType,String alert_title, String alert, String redirect_val){
		//收到通知的时候如果应用已经处于前端运行就不处理
		if(!AppUtils.isAppForeground()){
			final int mNotifyId = notificationId(pushType);
			Bundle bundle = new Bundle();
            bundle.putString("post_id", redirect_val);
			bundle.putBoolean("isPush", true);
			AppUtils.showNotification(HandleQuestionActivity.class,bundle,defaultTitle(alert_title),alert,mNotifyId);
		}
	}
	/**
	 * 跳转老师主页
	 */
	private void openTeacherPush(int pushType,String alert_title, String alert, String redirect_val){
		//收到通知的时候如果应用已经处于前端运行就不处理
		if(!AppUtils.isAppForeground()){
			final int mNotifyId = notificationId(pushType);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", redirect_val);
			bundle.putBoolean("isPush", true);
			AppUtils.showNotification(TeacherCenterActivity2.class,bundle,defaultTitle(alert_title),alert,mNotifyId);
		}
	}
	/**
	 * 回复push
	 */
	private void openReplyPush(int pushType,String alert_title, String alert, String redirect_val){
		// redirect_val must be "post#reply": "12#34" gives post 12 and reply 34, while "12" or
		// "12#34#5" is dropped.
		String[] args = redirect_val.split("#");
		if(args==null||args.length!=2)
			return;
		String post_id = args[0];
		String reply_id = args[1];

		//收到通知的时候如果应用已经处于前端运行就不处理
		if(AppUtils.isAppForeground()){
			UserMessageApi.getInstance().refreshUnreadCount();
		}else{
			final int mNotifyId = notificationId(pushType);
			Bundle bundle = new Bundle();
			bundle.putString("post_id", post_id);
			bundle.putString("reply_id", reply_id);
			bundle.putBoolean("isPush",true);
			AppUtils.showNotification(ReplyDetailActivity.class,bundle,defaultTitle(alert_title),alert,mNotifyId);
		}
	}
	private int notificationId(int pushType){
		return 110+pushType;
	}
	private String defaultTitle(String alert_title){
		// An empty or null title falls back to a fixed app title.
		return TextUtils.isEmpty(alert_title)?"高考派":alert_title;
	}

	/**
	 * 接收cid
	 */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		// The id is saved before registration, which runs on each new client id.
		PushUtils.saveClientId(clientid);
		AppUtils.registerCurrentPushClient();
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}
}
