/*
 * Logs a message at info level in 3000-character slices, because LogCat cuts off very long
 * entries; a null message logs the text "null".
 */
package com.valranix.ems.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

	/** 把msg打印到LogCat，长消息分段打印 */
	public static void printWithLogCat(String tag, String msg) {
		if (msg == null) {
			Log.i(tag, "null");
			return;
		}
		// Example: 7000 characters log as 0-2999, 3000-5999 and 6000-6999; an empty string logs
		// nothing.
		for (int i = 0; i < msg.length(); i += 3000) {
			Log.i(tag, msg.substring(i, Math.min(msg.length(), i + 3000)));
		}
	}
}
