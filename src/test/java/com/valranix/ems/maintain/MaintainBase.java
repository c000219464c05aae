package com.valranix.ems.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.TestSupport;
import com.valranix.ems.activities.ElevatorInfoActivity;
import com.valranix.ems.activities.LoginActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.maintain.MaintainPartActivity;
import com.valranix.ems.activities.maintain.MaintainPartContentActivity;
import com.valranix.ems.activities.maintain.MaintainRequirementActivity;
import com.valranix.ems.activities.maintain.MaintainTypeSelectActivity2;
import com.valranix.ems.adapter.MaintainPartContentAdapter;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetElevatorInfoModelOfPost;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.zxing.CaptureActivity;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import emsstub.ReaderStandIn;
import emsstub.StubServer;

/** Shared steps of the maintenance tests: login, the elevator info screen, part list, dialogs. */
public abstract class MaintainBase {
	/** Elevators 101 and 102 of the seed belong to property 61011300012013000001. */
	static final String DEV1 = "31106101112013120008", DEV2 = "31106101112013120009";
	/**
	 * OTHER_PROPERTY is a second property number, distinct from PROPERTY.
	 */
	static final String PROPERTY = "61011300012013000001", OTHER_PROPERTY = "61011300022014000002";
	static StubServer server;
	ReaderStandIn reader;

	@BeforeClass
	public static void startServer() {
		// One server is shared by all test classes in the JVM. Its stored lists are cleared per
		// test below.
		server = StubServer.shared();
	}

	@Before
	public void resetState() {
		// Every static the screens and models read or write is reset, because Robolectric keeps
		// statics between tests in the same JVM.
		DataModel.reset();
		mConfig.ElevatorList_Map = new HashMap<String, Object>();
		mConfig.ElevatorLis_List = new ArrayList<>();
		mConfig.ELEVATOR_ID = "";
		mConfig.LAST_ELEVATOR_ID = "";
		mConfig.subindex = new ArrayList<Integer>();
		mConfig.RecordList = new ArrayList<>();
		mConfig.RecordMap = new HashMap<String, Object>();
		mConfig.MaintainRecordList = new ArrayList<>();
		mConfig.MaintainRecordMap = new HashMap<String, Object>();
		mConfig.OtherUserName = "";
		mConfig.ishaveOtherUserName = false;
		MaintainPartContentActivity.curRequirePartData = null;
		MaintainRequirementActivity.curChoiceRequireContentData = null;
		IvrJackServiceModel.curStatus = null;
		// Started activities are kept on one stack for the whole application.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// mChecked2 is a static collection on the adapter; ticks left from the previous test would
		// otherwise carry over.
		MaintainPartContentAdapter.mChecked2.clear();
		// stored() reads maintainRecords, so records from earlier tests must not remain.
		server.maintainRecords.clear();
		server.malfunctions.clear();
	}

	@After
	public void unplug() {
		if (reader != null)
			reader.plugOut(RuntimeEnvironment.getApplication());
		reader = null;
		// The IvrJackServiceModel singleton is closed, so the next test's reader starts from a
		// fresh service.
		IvrJackServiceModel.getInstance().close();
	}

	/**
	 * Plugs the reader stand-in in again (holding a tag with text, or none) and waits until screen
	 * shows its read button; a detection garbled by a busy machine is tried again.
	 */
	<T extends Activity> T withReader(final T screen, String tag) throws Exception {
		// The loop fails on the third failed detection: attempts 0 and 1 may retry, and attempt 2
		// trips the assert.
		for (int attempt = 0;; attempt++) {
			if (reader != null) {
				// Out first, and its report seen, so that it cannot come after the new detection.
				ShadowToast.reset();
				reader.plugOut(RuntimeEnvironment.getApplication());
				until(() -> "设备已拨出。".equals(ShadowToast.getTextOfLatestToast()));
			}
			ShadowToast.reset();
			// A new reader object is made on each attempt, and it replaces the field so that
			// unplug() and read() use it.
			reader = new ReaderStandIn(0x5A17C3E1);
			if (tag != null)
				reader.holdTag(0x0A0B0C0D, tag);
			reader.plugIn(RuntimeEnvironment.getApplication());
			// A screen shows the reader's last status as soon as it starts, so the button alone does
			// not tell that this plug-in's detection has ended: its toast does.
			until(() -> "设备已识别。".equals(ShadowToast.getTextOfLatestToast())
					|| "设备未能识别。".equals(ShadowToast.getTextOfLatestToast()));
			if ("设备已识别。".equals(ShadowToast.getTextOfLatestToast()))
				return screen;
			assertTrue("the reader stand-in is not recognized", attempt < 2);
		}
	}

	/** What a read shows when the audio exchange itself failed (the stand-in runs in real time). */
	static final List<String> READER_FAULTS = Arrays.asList("与设备通讯失败，请确认是否插好！",
			"未能识别标签，请将设备凹槽端靠近标签。", "读取标签块数据失败。", "设备未能识别。");

	/**
	 * Presses the read button, the reader holding a tag with text, and waits for the read's toast
	 * (every outcome shows one). An exchange garbled by a busy machine is read again, at most
	 * twice more.
	 */
	<T extends Activity> void read(T screen, String tag) throws Exception {
		// On attempt 2 the method returns whatever the toast shows, so the caller's next wait or
		// assertion reports the fault.
		for (int attempt = 0;; attempt++) {
			// The reset comes first, so an older toast cannot satisfy the wait below.
			ShadowToast.reset();
			reader.holdTag(0x0A0B0C0D, tag);
			screen.findViewById(R.id.nfcReadButton).performClick();
			until(() -> ShadowToast.getTextOfLatestToast() != null);
			String shown = ShadowToast.getTextOfLatestToast();
			if (!READER_FAULTS.contains(shown) || attempt == 2)
				return;
			System.out.println("reader stand-in: read again after \"" + shown + "\"");
			// When the reader is no longer detected, it must be plugged in again. Other faults
			// only need the read button to reappear before the next try.
			if (shown.equals("设备未能识别。"))
				withReader(screen, tag);
			else
				until(() -> screen.findViewById(R.id.nfcReadButton).getVisibility() == View.VISIBLE);
		}
	}

	/** Hands the capture screen's camera a preview frame showing text as a QR code. */
	static void showQr(CaptureActivity capture, String text) throws Exception {
		// This reads the private field named "camera" by reflection. Renaming that field in
		// CaptureActivity breaks this helper.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(TestSupport.qrFrame(text));
	}

	/** Logs zhangwei in on the login screen (maintenance) and sets the scan mode as the technician screen does. */
	static void logIn(int whowhat) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loging_maintenance).performClick();
		((EditText) login.findViewById(R.id.loging_username)).setText("zhangwei");
		((EditText) login.findViewById(R.id.loging_password)).setText("123456");
		login.findViewById(R.id.loging_denglu).performClick();
		// The technician screen being started is the only sign that the stub server accepted the
		// login.
		until(() -> {
			Intent next = shadowOf(login).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().endsWith("TechnicianInfoActivity");
		});
		// The mode is set after the login, in memory and in shared preferences, because screens
		// read it from either place.
		mConfig.WHOWHAT = whowhat;
		SharedUtil.saveWhoWhatflag(login, whowhat);
	}

	/** Finds the elevator on the stub server and opens its info screen (elevatorInfo_where 1). */
	static ElevatorInfoActivity infoScreen(String deviceNo, int whowhat) throws Exception {
		logIn(whowhat);
		GetElevatorInfoModelOfPost find = new GetElevatorInfoModelOfPost(RuntimeEnvironment.getApplication(), deviceNo);
		// The info screen is built only after this lookup has stored the elevator and ELEVATOR_ID.
		assertTrue(find.postRequest());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ElevatorInfoActivity.class);
		i.putExtra("elevatorInfo_where", 1);
		return Robolectric.buildActivity(ElevatorInfoActivity.class, i).setup().get();
	}

	/** From the info screen: "开始维护" and the maintenance type button to the part list. */
	static ActivityController<MaintainPartActivity> partList(String deviceNo, int whowhat, int typeButton) throws Exception {
		ElevatorInfoActivity info = infoScreen(deviceNo, whowhat);
		info.findViewById(R.id.elevatorInfoStartButton).performClick();
		MaintainTypeSelectActivity2 type = next(info, MaintainTypeSelectActivity2.class);
		// The type screen records a start time asynchronously, so this waits for it before a type
		// is chosen.
		until(() -> DataModel.getInstance().getStartTime() != 0);
		type.findViewById(typeButton).performClick();
		return controller(type, MaintainPartActivity.class);
	}

	static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> cls) throws Exception {
		Intent i = started(from);
		// A wrong navigation fails here with both class names, instead of failing later during
		// setup().
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		return controller(from, cls).get();
	}

	/** The text of view id in row pos of the list, as its adapter draws it. */
	static String row(ListView lv, int pos, int id) {
		// A null convertView builds a fresh row from the adapter's current data, whether or not
		// the ListView has laid it out.
		View v = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void clickRow(ListView lv, int pos) {
		// The position is passed as the item id as well.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/**
	 * Idles the main looper until cond holds; 30 s at most, since a tag read through the reader
	 * stand-in takes real audio time and the machine may be busy.
	 */
	static void until(Callable<Boolean> cond) throws Exception {
		// Deadline example: started at t, the check fails once the clock passes t + 30000 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			assertTrue("condition not reached in 30 s; last toast: " + ShadowToast.getTextOfLatestToast(),
					System.currentTimeMillis() < end);
			// The main looper is idled, then the thread sleeps 10 ms, so the reader's real-time
			// audio thread can progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The next Intent the activity starts, waiting for it. */
	static Intent started(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in an array the
		// lambda can write to.
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a shown dialog whose message (or title) contains text. */
	static Dialog dialog(final String text) throws Exception {
		until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The text is searched through the whole decor view tree, so it may match the title,
			// the message or a button.
			return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
		});
		return ShadowDialog.getLatestDialog();
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static void waitToast(final String text) throws Exception {
		// This needs exact equality with the latest toast, not containment.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Marks every item done, the first item of the first part with a problem and a remark. */
	static void finishAll(MyListBaseData parts, String remark) {
		// Only item 0 of part 0 gets HAVE_PROBLEM. If part 0 has no items, no item is marked as a
		// problem.
		for (int i = 0; i < parts.Count(); i++) {
			RequirePartData part = (RequirePartData) parts.GetData(i);
			for (int j = 0; j < part.getRequirementListData().Count(); j++) {
				RequireContentData item = (RequireContentData) part.getRequirementListData().GetData(j);
				item.setOption(i == 0 && j == 0 ? OptionsEnum.TYPE.HAVE_PROBLEM : OptionsEnum.TYPE.NO_PROBLEM);
				if (i == 0 && j == 0)
					item.setRemarks(remark);
			}
		}
	}

	/** The records the stub server stored for an elevator id. */
	static java.util.List<JSONObject> stored(String elevatorId) {
		// Records are matched on their "elevatorId" field. A null argument would throw.
		java.util.List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : server.maintainRecords)
			if (elevatorId.equals(r.getString("elevatorId")))
				out.add(r);
		return out;
	}
}
