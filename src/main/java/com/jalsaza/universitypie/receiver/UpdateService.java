package com.jalsaza.universitypie.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalsaza.universitypie.utils.AppPrefs;

public class UpdateService extends Service{

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each alarm tick refreshes the widget only while "isWidget" is set; otherwise the service
		// stops itself.
		if(AppPrefs.getBoolean("isWidget"))
		    AppWidgetProvider42.refreshWidget(this);
		else
			stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
