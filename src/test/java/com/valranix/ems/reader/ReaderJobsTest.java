/*
 * Runs each reader job from TechnicianInfoActivity to its result. readerScreen clicks a technician
 * button, builds the reader screen that the button started, plugs a ReaderStandIn into the jack
 * and waits until the read button shows. The tests then read a tag and check the started activity,
 * the toast or the stored lookup result. Static state is reset around each test: login sets the
 * technician and empties mConfig.ElevatorList_Map, and unplug removes any reader still plugged in
 * and closes IvrJackServiceModel. The stub server knows DEVICE_NO as an elevator and PROPERTY_NO
 * as a property with two elevators, so any other number makes a failed lookup.
 */
package com.valranix.ems.reader;

import static com.valranix.ems.TestSupport.idleUntil;
import static com.valranix.ems.TestSupport.nextStarted;
import static com.valranix.ems.TestSupport.unplugDuringDetection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valranix.ems.activities.ElevatorInfoActivity;
import com.valranix.ems.activities.ElevatorListActivity;
import com.valranix.ems.activities.NFCReadActivity;
import com.valranix.ems.activities.NFCReadActivity2;
import com.valranix.ems.activities.NFCReadActivity3;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.utils.mConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import emsstub.ReaderStandIn;
import rfid.ivrjack.IvrJackStatus;
import emsstub.StubServer;

/**
 * The reader jobs from the technician screen, with the reader stand-in in the headset jack and the
 * stub server behind the lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	static {
		// Gets the shared stub server once, when the class loads, before any test runs.
		StubServer.shared();
	}

	private static final String DEVICE_NO = "31106101112013120008";
	private static final String PROPERTY_NO = "61011300012013000001";

	private ReaderStandIn reader;

	@Before
	public void login() {
		// mConfig and DataModel are static, so the login and an empty elevator map are set anew
		// before each test; propertyTagListsItsElevators counts the map's entries.
		mConfig.loginflag.put("loginflag", "0");
		mConfig.userId_only = "1001";
		mConfig.ElevatorList_Map.clear();
		TechnicianInfo info = new TechnicianInfo();
		info.setName("张伟");
		info.setComapny("西安安泰电梯维保有限公司");
		info.setUserId("1001");
		DataModel.getInstance().setTechnicianInfo(info);
	}

	/** Leaves the reader unplugged and closed, so no state or thread reaches the next test. */
	@After
	public void unplug() throws Exception {
		// Waits for the status to reach ijsPlugout so the unplug is handled before close. When
		// reader is null (never plugged or already unplugged), only close runs.
		if (reader != null) {
			reader.plugOut(RuntimeEnvironment.getApplication());
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return IvrJackServiceModel.curStatus == IvrJackStatus.ijsPlugout;
				}
			});
		}
		IvrJackServiceModel.getInstance().close();
	}

	/** Technician screen → the reader screen behind button id, with the reader plugged in. */
	private Activity readerScreen(int button, Class<? extends Activity> expected, ReaderStandIn standIn)
			throws Exception {
		Activity tech = Robolectric.buildActivity(TechnicianInfoActivity.class).setup().get();
		tech.findViewById(button).performClick();
		// The reader screen is built from the Intent that the button started.
		Intent intent = nextStarted(tech);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		final Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
		// The screen shows a progress dialog while the reader is detected. The first one in a JVM
		// loads many framework classes on the main thread (a device has them preloaded); load them
		// now, not inside the app's 1-second reply windows.
		ProgressDialog.show(screen, "", "").dismiss();
		reader = standIn;
		// The screen exists before the reader goes in. The wait ends when the read button turns
		// visible, and the "device recognized" toast must be the latest one by then.
		reader.plugIn(RuntimeEnvironment.getApplication());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.nfcReadButton).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("设备已识别。", ShadowToast.getTextOfLatestToast());
		return screen;
	}

	/**
	 * Waits until the latest toast equals text. An older toast with the same text satisfies it at
	 * once, which is why lookupFails resets the toasts first.
	 */
	private static void toastShown(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void plugInIsRecognizedAndUnplugIsReported() throws Exception {
		Activity screen = readerScreen(R.id.nextButton0, NFCReadActivity2.class, new ReaderStandIn(0x5A17C3E1));

		// Unplugging must show the "device unplugged" toast and hint and hide the read button.
		reader.plugOut(RuntimeEnvironment.getApplication());
		toastShown("设备已拨出。");
		assertEquals("设备已拨出。", ((TextView) screen.findViewById(R.id.hintText)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.nfcReadButton).getVisibility());
		// unplugging clears ready: a read is refused without touching the audio
		assertEquals(-2, IvrJackServiceModel.getInstance().getIvrJackService().readTag());
		// Already unplugged, so @After must not unplug again.
		reader = null;
	}

	@Test
	public void elevatorTagOpensItsInfo() throws Exception {
		Activity screen = readerScreen(R.id.nextButton0, NFCReadActivity2.class,
				new ReaderStandIn(0x5A17C3E1).holdTag(0x0A0B0C0D, DEVICE_NO));
		screen.findViewById(R.id.nfcReadButton).performClick();
		// The read must start ElevatorInfoActivity and store the tag's content as
		// mConfig.ELEVATOR_ID; the info screen then shows that number as the serial number.
		Intent info = nextStarted(screen);
		assertEquals(ElevatorInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(DEVICE_NO, mConfig.ELEVATOR_ID);
		Activity shown = Robolectric.buildActivity(ElevatorInfoActivity.class, info).setup().get();
		assertEquals(DEVICE_NO, ((TextView) shown.findViewById(R.id.elevatorInfoSerialNumberDataTextView)).getText().toString());
	}

	@Test
	public void noTagAsksToMoveCloser() throws Exception {
		Activity screen = readerScreen(R.id.nextButton0, NFCReadActivity2.class, new ReaderStandIn(0x5A17C3E1));
		screen.findViewById(R.id.nfcReadButton).performClick();
		// With no tag held, the read ends in the toast asking to bring the device's groove end
		// closer, and no activity starts.
		toastShown("未能识别标签，请将设备凹槽端靠近标签。");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nfcReadButton).getVisibility());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void lowBatteryIsReported() throws Exception {
		Activity screen = readerScreen(R.id.nextButton0, NFCReadActivity2.class,
				new ReaderStandIn(0x5A17C3E1).holdTag(0x0A0B0C0D, DEVICE_NO).setLowBattery(true));
		screen.findViewById(R.id.nfcReadButton).performClick();
		// A low battery report stops the read at the charge toast, even though a tag is held.
		toastShown("设备电量不足，请充电！");
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void propertyTagListsItsElevators() throws Exception {
		// nextButton2 leads to NFCReadActivity, the property read.
		Activity screen = readerScreen(R.id.nextButton2, NFCReadActivity.class,
				new ReaderStandIn(0x5A17C3E1).holdTag(0x11223344, PROPERTY_NO));
		screen.findViewById(R.id.nfcReadButton).performClick();
		Intent list = nextStarted(screen);
		assertEquals(ElevatorListActivity.class.getName(), list.getComponent().getClassName());
		// The stub server's property has two elevators, and every entry in the map must belong to
		// PROPERTY_NO.
		assertEquals(2, mConfig.ElevatorList_Map.size());
		for (Object e : mConfig.ElevatorList_Map.values())
			assertEquals(PROPERTY_NO, ((ElevatorListData) e).getElevator_infot().getUserCompanyNo());
	}

	/**
	 * The screen is left and shown again while the reader is still being detected (the detecting
	 * status comes again), then the reader is unplugged: no detecting dialog stays on screen.
	 */
	@Test
	public void detectingDialogsGoWhenTheReaderIsUnplugged() throws Exception {
		// Each of the three reader screens is checked on its own. reader stays null here, so
		// @After only closes the service.
		for (Class<? extends Activity> type : Arrays.asList(NFCReadActivity.class, NFCReadActivity2.class,
				NFCReadActivity3.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
			unplugDuringDetection(screen);
			assertEquals("设备已拨出。", ((TextView) screen.get().findViewById(R.id.hintText)).getText().toString());
		}
	}

	/** A failed lookup shows its reason and gives the read button back, with the scan animation stopped. */
	private static void lookupFails(Activity screen, String toast) throws Exception {
		// Clearing toasts first means the wait below needs a new toast, even when the previous
		// failure showed the same text.
		ShadowToast.reset();
		screen.findViewById(R.id.nfcReadButton).performClick();
		toastShown(toast);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nfcReadButton).getVisibility());
		// No animation on the radio view means the scan animation was stopped.
		assertNull(screen.findViewById(R.id.radio).getAnimation());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void unknownElevatorTagCanBeReadAgain() throws Exception {
		// Twenty digits like DEVICE_NO, but a number the stub server has no elevator for.
		String unknown = "31106101119999999999";
		Activity screen = readerScreen(R.id.nextButton0, NFCReadActivity2.class,
				new ReaderStandIn(0x5A17C3E1).holdTag(0x0A0B0C0D, unknown));
		// The failure toast carries the server's reason with the number that was read.
		lookupFails(screen, "服务器返回失败,请重试\n没有找到该电梯：" + unknown);
		reader.holdTag(0x0A0B0C0D, DEVICE_NO);
		screen.findViewById(R.id.nfcReadButton).performClick();
		assertEquals(ElevatorInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void unknownPropertyTagCanBeReadAgain() throws Exception {
		String unknown = "61019999";
		Activity screen = readerScreen(R.id.nextButton2, NFCReadActivity.class,
				new ReaderStandIn(0x5A17C3E1).holdTag(0x11223344, unknown));
		lookupFails(screen, "服务器返回失败,请重试\n没有找到该小区的电梯：" + unknown);
		// the copy of this screen, with the reader still plugged in
		final Activity copy = Robolectric.buildActivity(NFCReadActivity3.class).setup().get();
		// The copy's read button must turn visible with no new plug-in event, and its lookup of
		// the unknown number must fail the same way.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return copy.findViewById(R.id.nfcReadButton).getVisibility() == View.VISIBLE;
			}
		});
		lookupFails(copy, "服务器返回失败,请重试\n没有找到该小区的电梯：" + unknown);
		// After both failures, the first screen still reads the known property and opens the
		// elevator list.
		reader.holdTag(0x11223344, PROPERTY_NO);
		screen.findViewById(R.id.nfcReadButton).performClick();
		assertEquals(ElevatorListActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}
