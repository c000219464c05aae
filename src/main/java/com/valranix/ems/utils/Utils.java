/*
 * Static helpers for an Android app: device identifiers, the external storage path, a spinning
 * loading view, the soft keyboard, millisecond time formatting, the current time read from a
 * remote server's Date header, and network traffic counts for one installed app. The time fetchers
 * write their result into mConfig.BjTime and the private BjTime field, and getBJCurTime also
 * passes it to DataModel. The traffic methods share mConfig.trafficData: GetTraffic1, GetTraffic3
 * or updataTraffic store a baseline of received and transmitted bytes, and getTraffic or
 * GetTraffic2 later report the bytes used since then, returning null until a baseline exists.
 */
package com.valranix.ems.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valranix.ems.activities.R;
import com.valranix.ems.model.DataModel;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Utils {

	/**
	 * Result slot for getbjtime, written by its worker thread and read by the caller after join.
	 */
	static long ld = 0;
	private static long BjTime;
	/**
	 * Set by getBJCurTime's worker when it ends, on success or failure, and polled by the waiting
	 * caller; volatile so the caller sees the write.
	 */
	private static volatile boolean isfinish = false;

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getSystemIMEI(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);

		return telephonyManager.getDeviceId();
	}

	public static boolean isActivityAvailable(Activity activity) {
		return (activity != null && !activity.isFinishing());
	}

	/**
	 * Does nothing if the view is null or the activity is null or finishing. The linear
	 * interpolator keeps the rotation at a constant speed through each cycle.
	 */
	public static void showLoadingView(View view, Activity activity) {
		if (view == null || !isActivityAvailable(activity)) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		view.startAnimation(rotate_rigth);
	}

	public static void hideLoadingView(View view) {
		if (view == null) {
			return;
		}
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}

	/**
	 * Returns null for a null context; otherwise whatever the telephony service reports.
	 */
	public static String getImsi(Context context) {
		if (context == null) {
			return null;
		}
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getSubscriberId();
	}

	public static String getImei(Context context) {
		if (context == null) {
			return null;
		}
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getDeviceId();
	}

	/**
	 * 描述：将毫秒转化成日期格式.
	 * 
	 * @param longtime
	 *            the msecond
	 * @return String 日期格式
	 */
	public static String LongToDate(long longtime) {
		// A formatting failure is swallowed and null is returned. The pattern uses the device's
		// default time zone, so 0 formats as 1970-01-01 00:00:00 only when that zone is UTC.
		String date = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = dateFormat.format(longtime);
		} catch (Exception e) {
		}
		return date;
	}

	public static long getCurTime() {
		Date day = new Date();
		return day.getTime();
	}

	/**
	 * Blocks the caller until a worker thread has read the server's Date header, so a call on the
	 * UI thread waits for the whole network round trip. URLConnection.getDate gives 0 when the
	 * header is absent, so 0 means either no date or a failed fetch.
	 */
	public static long getbjtime() {

		// Cleared first, so a failed fetch returns 0 rather than an earlier reading; join waits
		// for this call's fetch before returning.
		ld = 0;
		Thread t = new Thread() {
			public void run() {
				try {
					URL url = new URL("http://www.bjtime.cn");// 取得资源对象

					URLConnection uc = url.openConnection();// 生成连接对象

					uc.connect();// 发出连接

					ld = uc.getDate();// 取得网站日期时间

					System.out.println(ld);

					Date date = new Date(ld);

					System.out.println("getbjtime获取的北京时间：=" + date.getHours() + "时" + date.getMinutes() + "分" + date.getSeconds() + "秒");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		try {
			// If the wait is interrupted, ld is returned as it stands, possibly still 0.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return ld;

	}

	/**
	 * AsyncTask form of the same fetch. doInBackground ignores its params, stores the header time
	 * in mConfig.BjTime and the outer BjTime, and returns it as decimal text, or null on failure.
	 * onPostExecute runs on the UI thread and parses that text back into mConfig.BjTime, so a
	 * header of 1400000000000 ms returns "1400000000000", which parses back to the same long.
	 */
	public static class GetBjTime extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {

				URL url = new URL("http://bjtime.cn");// 取得资源对象

				URLConnection uc = url.openConnection();// 生成连接对象

				uc.connect();// 发出连接

				long ld = uc.getDate();// 取得网站日期时间

				mConfig.BjTime = ld;

				BjTime = mConfig.BjTime;

				Date date = new Date(ld);// 转换为标准时间对象

				SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				String time = sdformat.format(date);

				Log.i("888", "获取北京时间：" + time);
				result = ld + "";

			} catch (Exception e) {
				e.printStackTrace();
				Log.i("888", "获取北京时间失败,原因：" + e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				mConfig.BjTime = Long.parseLong(result);

			} else {
				// A failed fetch resets the shared time to 0 rather than keeping an earlier value.
				mConfig.BjTime = 0;
			}
			super.onPostExecute(result);

		}

	}

	/**
	 * The caller spins until the worker sets isfinish, then returns mConfig.BjTime. On failure the
	 * worker sets the flag but stores nothing, so the method returns whatever mConfig.BjTime held
	 * before.
	 */
	public static long getBJCurTime() {

		new Thread() {
			public void run() {
				try {
					URL url = new URL("http://bjtime.cn");// 取得资源对象

					URLConnection uc = url.openConnection();// 生成连接对象

					uc.connect();// 发出连接

					long ld = uc.getDate();// 取得网站日期时间

					BjTime = ld;

					mConfig.BjTime = ld;

					DataModel.getInstance().setcurTime(ld);

					Date date = new Date(ld);// 转换为标准时间对象

					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					String time = sdformat.format(date);

					Log.i("888", "获取北京时间：" + time);

					// Set after every store, so the volatile write makes the stored time visible
					// to the spinning caller before it reads it.
					isfinish = true;
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("888", "获取北京时间失败,原因：" + e.toString());
					isfinish = true;
				}
			}
		}.start();
		// 等待取时线程结束
		while (!isfinish) {

		}
		BjTime = mConfig.BjTime;
		Log.i("888", "返回时间：" + BjTime);
		// Reset so the next call waits for its own worker instead of passing straight through.
		isfinish = false;
		return BjTime;
	}

	public static void hideSoftInput(Context context, EditText edit) {
		if (context == null || edit == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public static void showSoftInput(Context context, EditText edit) {
		if (context == null || edit == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	/**
	 * Scans installed packages for the one whose label equals the hard-coded app name. For that
	 * package it subtracts the stored baseline from its current counts and formats the sum. For
	 * example, a baseline of 1000 received and 500 sent against current counts of 5000 and 1500
	 * gives 5000 bytes. Returns null if no baseline is stored, no label matches, or anything
	 * throws.
	 */
	public static String getTraffic(Context context) {
		try {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);

			PackageManager pm = context.getPackageManager();
			for (PackageInfo pinfo : packageInfos) {
				String appName = pinfo.applicationInfo.loadLabel(pm).toString();
				pinfo.applicationInfo.loadIcon(pm);
				int uid = pinfo.applicationInfo.uid;
				long receiveds = TrafficStats.getUidRxBytes(uid);
				long transmitteds = TrafficStats.getUidTxBytes(uid);
				if (appName.equals("电梯管理客户端") && mConfig.trafficData.size() != 0) {

					long oldreceived = mConfig.trafficData.get("received");
					long oldtransmitted = mConfig.trafficData.get("transmitted");

					long userreceiveds = receiveds - oldreceived;
					long usertransmitteds = transmitteds - oldtransmitted;
					return TextFormater.dataSizeFormat(userreceiveds + usertransmitteds);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("888", "getInstalledPackages...Exception");
		}
		return null;
	}

	/**
	 * Must run before GetTraffic2 or getTraffic can return a value.
	 */
	public static void GetTraffic1(Context context) { // 记录流量基准值

		try {
			PackageManager pm = context.getPackageManager();

			List<ApplicationInfo> appliactaionInfos = pm.getInstalledApplications(0);

			for (ApplicationInfo applicationInfo : appliactaionInfos) {
				// 获取应用名称
				String appName = applicationInfo.loadLabel(pm).toString();
				int uid = applicationInfo.uid;
				// 获取发送的流量
				long tx = TrafficStats.getUidTxBytes(uid);
				// 获取接收的流量
				long rx = TrafficStats.getUidRxBytes(uid);
				if (appName.equals("电梯管理客户端")) {

					// Clearing first keeps only the two keys of the latest match.
					mConfig.trafficData.clear();
					mConfig.trafficData.put("received", rx);
					mConfig.trafficData.put("transmitted", tx);

					String Traffics = TextFormater.dataSizeFormat(rx + tx);

					Log.i("888", "开始流量=" + Traffics);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Same delta as getTraffic, found through getInstalledApplications, and also logged.
	 */
	public static String GetTraffic2(Context context) { // 获取流量差

		try {
			PackageManager pm = context.getPackageManager();

			List<ApplicationInfo> appliactaionInfos = pm.getInstalledApplications(0);

			for (ApplicationInfo applicationInfo : appliactaionInfos) {
				// 获取应用名称
				String appName = applicationInfo.loadLabel(pm).toString();
				int uid = applicationInfo.uid;
				// 获取发送的流量
				long tx = TrafficStats.getUidTxBytes(uid);
				// 获取接收的流量
				long rx = TrafficStats.getUidRxBytes(uid);
				if (appName.equals("电梯管理客户端") && mConfig.trafficData.size() != 0) {

					long oldreceived = mConfig.trafficData.get("received");
					long oldtransmitted = mConfig.trafficData.get("transmitted");

					long userreceiveds = rx - oldreceived;
					long usertransmitteds = tx - oldtransmitted;
					String Traffics = TextFormater.dataSizeFormat(userreceiveds + usertransmitteds);
					Log.i("888", "流量差=" + Traffics);

					return Traffics;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Moves the baseline to the current counts, so the next GetTraffic2 measures only traffic
	 * after this call.
	 */
	public static void GetTraffic3(Context context) { // 更新流量
		try {
			PackageManager pm = context.getPackageManager();

			List<ApplicationInfo> appliactaionInfos = pm.getInstalledApplications(0);

			for (ApplicationInfo applicationInfo : appliactaionInfos) {
				// 获取应用名称
				String appName = applicationInfo.loadLabel(pm).toString();
				int uid = applicationInfo.uid;
				// 获取发送的流量
				long tx = TrafficStats.getUidTxBytes(uid);
				// 获取接收的流量
				long rx = TrafficStats.getUidRxBytes(uid);
				if (appName.equals("电梯管理客户端")) {

					mConfig.trafficData.clear();
					mConfig.trafficData.put("received", rx);
					mConfig.trafficData.put("transmitted", tx);

					Log.i("888", "流量更新成功");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("888", "getInstalledPackages...Exception");
		}
	}

	/**
	 * Same baseline reset as GetTraffic3, found through getInstalledPackages. An exception before
	 * the matching package is reached leaves the old baseline in place.
	 */
	public static void updataTraffic(Context context) {

		try {
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);

			PackageManager pm = context.getPackageManager();
			for (PackageInfo pinfo : packageInfos) {
				String appName = pinfo.applicationInfo.loadLabel(pm).toString();
				pinfo.applicationInfo.loadIcon(pm);
				int uid = pinfo.applicationInfo.uid;
				long receiveds = TrafficStats.getUidRxBytes(uid);
				long transmitteds = TrafficStats.getUidTxBytes(uid);

				if (appName.equals("电梯管理客户端")) {

					mConfig.trafficData.clear();
					mConfig.trafficData.put("received", receiveds);
					mConfig.trafficData.put("transmitted", transmitteds);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("888", "getInstalledPackages...Exception");
		}

	}

}
