/*
 * Application object that keeps itself in a static field so the static StartGetLocation has a
 * context. onCreate opens the IvrJackServiceModel singleton and onTerminate closes it. The
 * activities list is filled and emptied by BaseActivity's onCreate and onDestroy, and removeAll
 * finishes everything still in it. StartGetLocation writes the newest known fix, its time and its
 * address into mConfig's static fields.
 */
package com.valranix.ems.appliction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.utils.mConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The application: opens the audio-jack reader once for the app's lifetime, tracks the open
 * screens for removeAll(), and looks up the current location for the records.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		IvrJackServiceModel.getInstance().open(this);
	}

	@Override
	public void onTerminate() {
		IvrJackServiceModel.getInstance().close();
		super.onTerminate();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有界面 */
	public void removeAll() {
		// A copy is iterated because finishing an activity can lead to its onDestroy calling
		// removeActivity on the original list during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Clearing right away empties the list even before the finished activities reach
		// onDestroy.
		activities.clear();
	}

	/** 从系统定位服务取最近的位置，填入mConfig的经纬度、地址和定位时间 */
	public static void StartGetLocation() {
		// Before onCreate has run there is no context, so the call does nothing.
		if (instance == null)
			return;
		try {
			LocationManager lm = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			// getProviders(true) lists only enabled providers; the fix with the largest getTime
			// wins. Example: a fix at 5000 ms beats one at 1000 ms.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (location == null || l.getTime() > location.getTime()))
					location = l;
			}
			// With no fix at all, the mConfig location fields keep whatever values they held
			// before.
			if (location == null)
				return;
			mConfig.Longitude = location.getLongitude();
			mConfig.Latitude = location.getLatitude();
			// The time is formatted in the device's default locale and time zone.
			mConfig.GetLocationTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
			// Asks for at most one address; AddrStr is set only when that address has a first
			// line, otherwise it keeps its earlier value. A Geocoder failure lands in the catch
			// after the coordinates are already stored.
			List<Address> addresses = new Geocoder(instance).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
				mConfig.AddrStr = addresses.get(0).getAddressLine(0);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
