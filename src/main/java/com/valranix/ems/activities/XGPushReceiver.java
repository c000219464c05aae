/*
 * Receives callbacks from the XG push service. Registration results are written to the log. For
 * pass-through text messages, the custom content is parsed as JSON, and key1, key2 and key3 are
 * logged when present. The tag, notification and unregister callbacks do nothing.
 */
package com.valranix.ems.activities;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver {

	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
	}

	@Override
	public void onNotifactionClickedResult(Context arg0,
			XGPushClickedResult arg1) {
	}

	@Override
	public void onNotifactionShowedResult(Context arg0,
			XGPushShowedResult show) {
	}

	@Override
	public void onRegisterResult(Context contex, int err,
			XGPushRegisterResult result) {
		      // Logs the token, access id and account from the registration result, all under the
		      // tag "888".
		      String token = 	result.getToken();
		      long accessId = result.getAccessId();
		      String Account = result.getAccount();
		      Log.i("888", "token=="+token);
		      Log.i("888", "accessId=="+accessId);
		      Log.i("888", "Account=="+Account);
	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// If either argument is null, handling ends without logging anything.
		if (context == null || message == null) {
            return;
        }
		 String text = "收到的消息：" + message.toString();
	      String CustomContent = message.getCustomContent();
	        // Null or empty custom content is skipped. A key is logged only when it is present and
	        // not JSON null. Malformed JSON is caught below, and only its stack trace is printed.
	        if (CustomContent != null && CustomContent.length() != 0) {
	            try {
	                JSONObject obj = new JSONObject(CustomContent);
	                if (!obj.isNull("key1")) {
	                    String value1 = obj.getString("key1");
	                    Log.i("888",  value1);
	                }
	                if (!obj.isNull("key2")) {
	                    String value2 = obj.getString("key2");
	                    Log.i("888",  value2);
	                }
	                if (!obj.isNull("key3")) {
	                    String value3 = obj.getString("key3");
	                    Log.i("888",  value3);
	                }
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	}

	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
	}

}
