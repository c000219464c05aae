// Stand-in for the Umeng update SDK. There is no update server here: every check reports
// UpdateStatus.Timeout to the listener on the main thread, as a check that got no answer would.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	private static void check() {
		final UmengUpdateListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(UpdateStatus.Timeout, null);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setRichNotification(boolean rich) {
	}

	public static void setUpdateUIStyle(int style) {
	}
}
