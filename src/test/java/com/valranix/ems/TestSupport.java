package com.valranix.ems;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Shared by the screen tests: lets the app's worker threads and main-thread handlers run until a
 * condition holds.
 */
public class TestSupport {

	/** Idles the main looper until cond is true; fails after 10 s. */
	public static void idleUntil(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(10);
		}
		fail("condition not reached in 10 s");
	}

	/** Waits for the next Intent the activity starts and returns it. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
