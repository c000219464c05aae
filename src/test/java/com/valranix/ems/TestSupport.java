package com.valranix.ems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Shared by the screen tests: lets the app's worker threads and main-thread handlers run until a
 * condition holds.
 */
public class TestSupport {

	/** Idles the main looper until cond is true; fails after 10 s. */
	public static void idleUntil(Callable<Boolean> cond) throws Exception {
		// 1000 tries with a 10 ms sleep each make the 10 s limit, plus the time spent idling.
		for (int i = 0; i < 1000; i++) {
			// Idles before checking, so work already posted to the main thread is seen by cond.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(10);
		}
		fail("condition not reached in 10 s");
	}

	/** Waits for the next Intent the activity starts and returns it. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		// A one-element array, because the anonymous class can only capture final locals.
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so it is kept here for the
				// caller.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** A 640x480 NV21 preview frame (Robolectric's default preview size) showing text as a QR code. */
	public static byte[] qrFrame(String text) throws Exception {
		int w = 640, h = 480;
		// NV21 is w*h luminance bytes plus half that again for chroma: 640 * 480 * 3 / 2 = 460800.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					frame[(y + 90) * w + x + 170] = 0;
		return frame;
	}

	static int progressShowing() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				n++;
		return n;
	}

	/**
	 * A reader that does not answer (its detection lasts up to 3 s) is plugged in; the screen is
	 * stopped and started, which reports the detection again, and the reader is pulled out during
	 * the detection. No "正在识别设备..." dialog may stay.
	 */
	public static void unplugDuringDetection(ActivityController<? extends Activity> screen) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// state 1 is a change from the receiver's initial unplugged state, so detection starts.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return progressShowing() > 0;
			}
		});
		// A full stop and start, which reports the detection again.
		screen.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Gives the repeated detection time to begin before the unplug arrives.
		Thread.sleep(500);
		// Cleared so the wait below matches only the toast caused by this unplug.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "设备已拨出。".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The screen's class name is the message, so a failure says which screen left a dialog
		// open.
		assertEquals(screen.get().getClass().getSimpleName(), 0, progressShowing());
	}
}
