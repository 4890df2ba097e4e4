/*
 * Watches connectivity broadcasts and posts the string "net" on the default EventBus only when an
 * available network follows a period without one. The static flag is shared by all receiver
 * instances and starts true, so a first broadcast with a network posts nothing.
 */
package com.jalsaza.universitypie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

/**
 * 网络状态变化的广播接收器
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
	
	private static boolean connected = true;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (connectivityManager == null) {
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				if (!connected) {
					EventBus.getDefault().post("net");
				}
				connected = true;
			} else {
				connected = false;
			}
		} 
	}

}
