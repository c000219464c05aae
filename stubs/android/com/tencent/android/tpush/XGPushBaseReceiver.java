// Stand-in for the Tencent XG push SDK's receiver base. It turns the stand-in's broadcasts into
// the callbacks: ACTION_FEEDBACK (sent by XGPushManager.registerPush) into onRegisterResult, with a
// token derived from the package and account, and ACTION_PUSH_MESSAGE (sent by a run or test, with
// the XGPushManager extras) into onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only these two actions reach callbacks, always with error 0; the real SDK also reports
		// failures and tag results.
		if (ACTION_FEEDBACK.equals(intent.getAction())) {
			String account = intent.getStringExtra(XGPushManager.EXTRA_ACCOUNT);
			String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + account).getBytes()).toString();
			onRegisterResult(context, 0, new XGPushRegisterResult(token, 0, account));
		} else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(XGPushManager.EXTRA_TITLE),
					intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
					intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT)));
		}
	}

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onUnregisterResult(Context context, int errorCode);
}
