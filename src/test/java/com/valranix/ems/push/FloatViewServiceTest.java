/*
 * Checks the floating data-usage window that FloatViewService puts up. A Robolectric shadow of
 * TrafficStats feeds byte counts per uid from a static map, and the tests read the window's
 * TextViews through the shadow WindowManager and compare them with TextFormater's output. The
 * first test follows the service from the welcome screen's start to the 3-second timer refresh.
 * The second covers a tap refresh, the double tap that hides the view, and the timer being
 * cancelled on a restart and on destroy. Each service test empties the map and ends the service in
 * finally, so no counts or timer thread carry into the next test.
 */
package com.valranix.ems.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valranix.ems.TestSupport;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.Welcome_activity;
import com.valranix.ems.utils.TextFormater;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.FloatViewService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The data-usage floating window, and the figures it prints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatViewServiceTest.UidTraffic.class)
public class FloatViewServiceTest {

	/** Per-uid byte counts that the test sets (Robolectric's own TrafficStats gives -1 for every uid). */
	@Implements(TrafficStats.class)
	public static class UidTraffic {
		/**
		 * Keyed by uid; each value is {received, sent} bytes. The map is shared by all tests in
		 * the class, so each test that fills it clears it in its finally block.
		 */
		static final Map<Integer, long[]> BYTES = new HashMap<>();

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// A uid with no entry answers TrafficStats.UNSUPPORTED; index 0 is the received count
			// here, and index 1 is the sent count below.
			long[] b = BYTES.get(uid);
			return b == null ? TrafficStats.UNSUPPORTED : b[0];
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			long[] b = BYTES.get(uid);
			return b == null ? TrafficStats.UNSUPPORTED : b[1];
		}
	}

	@BeforeClass
	public static void server() {
		emsstub.StubServer.shared();
	}

	@Test
	public void windowShowsThisAppsFiguresAndTimerRefreshesThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int uid = app.getApplicationInfo().uid;
		// 1536 bytes is 1.5 × 1024, shown as "1.50KB"; 2621440 is 2.5 × 1048576, shown as
		// "2.50MB".
		UidTraffic.BYTES.put(uid, new long[] { 1536, 2621440 });
		mConfig.isexit = false;

		Welcome_activity welcome = Robolectric.buildActivity(Welcome_activity.class).setup().get();
		// Welcome_activity's setup must have started FloatViewService, and that same Intent builds
		// the service below.
		Intent started = shadowOf(welcome).getNextStartedService();
		assertEquals(FloatViewService.class.getName(), started.getComponent().getClassName());
		// Runs onCreate, then onStartCommand with flags 0 and start id 1; the window is looked for
		// only after this.
		ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class, started)
				.create().startCommand(0, 1);
		try {
			WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
			View window = null;
			// Of the views added to the window manager, the last one holding R.id.floatview is
			// kept; if there is none, window stays null and the lookups below throw.
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
				if (v.findViewById(R.id.floatview) != null)
					window = v;
			final TextView rx = (TextView) window.findViewById(R.id.tv_traffic_rx_float);
			TextView tx = (TextView) window.findViewById(R.id.tv_traffic_tx_folat);
			assertEquals("1.50KB", rx.getText().toString());
			assertEquals("2.50MB", tx.getText().toString());

			// The timer's first tick comes 3 s after the start.
			UidTraffic.BYTES.put(uid, new long[] { 1610612736L, 900 });
			// 1610612736 is 1.5 × 1073741824, so rx must become "1.50GB", while 900 is below 1024
			// and prints as plain bytes. The wait ends once a timer refresh has shown the new rx.
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return rx.getText().toString().equals("1.50GB");
				}
			});
			// tx is checked only after rx has changed, so it reads the same refresh.
			assertEquals("900byte", tx.getText().toString());
		} finally {
			// The timer is read by reflection and cancelled before destroy, so its thread does not
			// keep running after the test.
			Field timer = FloatViewService.class.getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(service.get())).cancel();
			service.destroy();
			UidTraffic.BYTES.clear();
		}
	}

	/**
	 * Reads the service's private timer field as it is now; called after each start, it returns
	 * the Timer that start left there.
	 */
	private static Timer timerOf(FloatViewService service) throws Exception {
		Field timer = FloatViewService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		return (Timer) timer.get(service);
	}

	/**
	 * Timer.schedule throws IllegalStateException once the timer is cancelled; otherwise a no-op
	 * task is queued at delay 0 and false comes back, so a live timer gets one harmless extra
	 * task.
	 */
	private static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	@Test
	public void tapRefreshesDoubleTapClosesAndTimersEndWithTheService() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int uid = app.getApplicationInfo().uid;
		UidTraffic.BYTES.put(uid, new long[] { 1536, 900 });
		// Built without the welcome screen's Intent; start ids 1 and 2 give two starts of one
		// service.
		ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class)
				.create().startCommand(0, 1);
		Timer first = timerOf(service.get());
		// The second start must cancel the first Timer and store a new one, as the next lines
		// check.
		service.startCommand(0, 2);
		Timer second = timerOf(service.get());
		try {
			assertTrue("a second start replaces the first timer", cancelled(first));
			WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
			// Only this service's window is expected, so the first added view is taken.
			View window = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
			View floatView = window.findViewById(R.id.floatview);
			TextView rx = (TextView) window.findViewById(R.id.tv_traffic_rx_float);
			assertEquals("1.50KB", rx.getText().toString());

			UidTraffic.BYTES.put(uid, new long[] { 2048, 900 });
			floatView.performClick(); // one tap: refreshed, still shown
			// The main looper is run 1.1 s on before the view and the new figure are checked (2048
			// = 2 × 1024, "2.00KB").
			ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
			assertEquals(View.VISIBLE, floatView.getVisibility());
			assertEquals("2.00KB", rx.getText().toString());

			// No looper time passes between these two clicks.
			floatView.performClick(); // double tap: closed
			floatView.performClick();
			assertEquals(View.GONE, floatView.getVisibility());
		} finally {
			service.destroy();
			UidTraffic.BYTES.clear();
		}
		// Checked after the finally block, once destroy has run.
		assertTrue("destroying the service stops its timer", cancelled(second));
	}

	@Test
	public void dataSizeKeepsTheFractionInEachUnit() {
		// Values under 1024 print as whole bytes. 1024, 1536 (1.5 × 1024), 1310720 (1.25 × 1024²)
		// and 2952790016 (2.75 × 1024³) keep two decimals in their unit. 1099511627776 is 1024⁴,
		// past GB, and gives the error text.
		assertEquals("1023byte", TextFormater.dataSizeFormat(1023));
		assertEquals("1.00KB", TextFormater.dataSizeFormat(1024));
		assertEquals("1.50KB", TextFormater.dataSizeFormat(1536));
		assertEquals("1.25MB", TextFormater.dataSizeFormat(1310720));
		assertEquals("2.75GB", TextFormater.dataSizeFormat(2952790016L));
		assertEquals("size : error", TextFormater.dataSizeFormat(1099511627776L));
	}
}
