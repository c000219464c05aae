// Stand-in for the Umeng analytics SDK, which can't be had here: events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "event " + eventId);
	}

	public static void onKillProcess(Context context) {
		Log.i("MobclickAgent", "kill process");
	}
}
