package com.valranix.ems.base;

import android.app.Activity;
import android.os.Bundle;

import com.valranix.ems.appliction.MyApplication;

/**
 * Base of the app's screens: each one is tracked by the application while it lives, so that
 * MyApplication.removeAll() can close them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration follows super.onCreate and removal precedes super.onDestroy, so removeAll()
		// sees only screens between those two calls.
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).addActivity(this);
	}

	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
