/*
 * Gives an Activity NFC foreground dispatch through static state. onCreate gets the adapter and
 * builds a pending intent that reopens the same activity class as single-top, along with a filter
 * for TAG_DISCOVERED. onResume enables dispatch with these and onPause disables it. The state is
 * static, so it always reflects the activity most recently passed to onCreate.
 */
package com.valranix.ems.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

public class NfcModel {
	private static NfcAdapter mAdapter;
	private static PendingIntent mPendingIntent;
	private static IntentFilter[] mFilters;
	
	/** 初始化NFC，最好在onCreate方法中调用 */
	public static void onCreate(Activity activity) {
		// A null or finishing activity leaves the previous static state untouched.
		if (activity == null || activity.isFinishing())
			return;

		// Returns null on devices without NFC, so onResume and onPause check for that before using
		// the adapter.
		mAdapter = NfcAdapter.getDefaultAdapter(activity);
		// SINGLE_TOP makes a discovered tag reach the activity that is already running instead of
		// starting a new copy.
		mPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(
				activity, activity.getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tagDetected = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);

		mFilters = new IntentFilter[] { tagDetected,

		};
	}
	
	public static void onResume(Activity activity) {
		if (activity == null || activity.isFinishing())
			return;

		if (mAdapter != null)
			mAdapter
					.enableForegroundDispatch(activity, mPendingIntent, mFilters, null);

	}
	
	public static void onPause(Activity activity) {
		if (activity == null || activity.isFinishing())
			return;

		if (mAdapter != null)
			mAdapter.disableForegroundDispatch(activity);

	}
}
