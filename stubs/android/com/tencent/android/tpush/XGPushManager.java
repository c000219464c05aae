// Stand-in for the Tencent XG push SDK, which can't be had here; there is no push server.
// registerPush answers the app's receiver at once with a register result; a message "clicked"
// in the notification bar is an Intent carrying EXTRA_TITLE/EXTRA_CONTENT/EXTRA_CUSTOM_CONTENT,
// which onActivityStarted turns back into the click result.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	public static final String EXTRA_TITLE = "xg_title";
	public static final String EXTRA_CONTENT = "xg_content";
	public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";
	static final String EXTRA_ACCOUNT = "xg_account";

	public static void registerPush(Context context, String account) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ACCOUNT, account);
		context.sendBroadcast(intent);
	}

	/**
	 * Ignored here; the real SDK binds the tag to the device on its server.
	 */
	public static void setTag(Context context, String tag) {
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_CONTENT) && !intent.hasExtra(EXTRA_CUSTOM_CONTENT))
			return null;
		return new XGPushClickedResult(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
				intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
	}

	public static void onActivityStoped(Activity activity) {
	}
}
