// Stand-in for the Tencent XG push SDK's background service: there is no push server to hold a
// connection to, so it only runs.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
