/*
 * Boots the app under Robolectric from its launcher intent, waits for the splash screen to start
 * its next activity, builds that activity as the login screen and prints each visible piece of
 * text in its view tree, so the start can be checked by reading the output.
 */
package com.valranix.ems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valranix.ems.activities.LoginActivity;
import com.valranix.ems.activities.Welcome_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: runs the stub server and the app from its launcher until the login screen
 * shows, then prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		// Prints the shared stub server's base URL before the splash screen is built, so the
		// output shows where the stub answers.
		System.out.println("stub server: " + emsstub.StubServer.shared().baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(Welcome_activity.class, launch).setup().get();
		Intent next = null;
		// Each pass runs what the main looper has queued, then sleeps so worker threads can post;
		// the loop ends at the first started intent or after 500 passes.
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		System.out.println("== " + login.getClass().getSimpleName() + " ==");
		print(login.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible hides its whole subtree, so recursion stops here.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so empty input fields still print their
			// placeholder.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
