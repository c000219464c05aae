/*
 * Drives the elevator lookup screens against the stub server. It covers a typed or dictated
 * registration code, a QR code for one elevator or for a property, the elevator list with its part
 * icons, and Back from that list. `@Before` resets `DataModel` and the shared lookup fields in
 * `mConfig`, so no test sees another's list, id or error. Camera frames are pushed through the
 * shadow of CaptureActivity's private camera field, with `qrFrame` building a frame that holds a
 * given code.
 */
package com.valranix.ems.lookup;

import static com.valranix.ems.TestSupport.idleUntil;
import static com.valranix.ems.TestSupport.nextStarted;
import static com.valranix.ems.TestSupport.qrFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valranix.ems.activities.ElevatorInfoActivity;
import com.valranix.ems.activities.ElevatorListActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.activities.WriteCodeActivity;
import com.valranix.ems.activities.WriteCodeActivity2;
import com.valranix.ems.activities.inspection.InspectionTypeSelectActivity;
import com.valranix.ems.activities.maintain.MaintainTypeSelectActivity2;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import emsstub.StubServer;

/** Finding elevators by typed or dictated code and by QR code, the list and the info screen. */
@RunWith(RobolectricTestRunner.class)
public class LookupJobsTest {
	/**
	 * Elevator codes the stub knows; each is compared as the exact text shown on screen.
	 */
	static final String DEV1 = "31106101112013120008", DEV3 = "31106101132014050021", DEV4 = "31206101132012080003";
	/**
	 * A property code; scanning it loads that property's two elevators.
	 */
	static final String PROPERTY2 = "61011300022014000002";

	@BeforeClass
	public static void startServer() {
		StubServer.shared();
	}

	@Before
	public void resetState() {
		// Clears the singleton and replaces the shared list, map and strings; a test that leaves
		// `ElevatorList_Map` null would otherwise break the next one.
		DataModel.reset();
		mConfig.ElevatorList_Map = new HashMap<String, Object>();
		mConfig.ElevatorLis_List = new ArrayList<ElevatorListData>();
		mConfig.ELEVATOR_ID = "";
		mConfig.ERROR_MSG = "";
	}

	/** The technician screen of a logged-in user: flag "0" maintenance, "1" inspection. */
	private static TechnicianInfoActivity technician(String flag, String userId) {
		// Sets the login flag and user id and puts a technician into `DataModel`, so the
		// technician screen can be built without a real login.
		mConfig.loginflag.put("loginflag", flag);
		mConfig.userId_only = userId;
		TechnicianInfo t = new TechnicianInfo();
		t.setName("张伟");
		t.setComapny("西安安泰电梯维保有限公司");
		t.setUserId(userId);
		DataModel.getInstance().setTechnicianInfo(t);
		return Robolectric.buildActivity(TechnicianInfoActivity.class).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails early if the intent targets a different screen, before that screen is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the screen is finishing, since the server lookup completes after the click.
	 */
	private static void waitFinished(final Activity a) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}


	static void showFrame(CaptureActivity capture, byte[] frame) {
		// Reads CaptureActivity's private `camera` field by reflection, then hands the frame to
		// its preview callback as the camera would.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void typedAndDictatedCodeFindTheElevator() throws Exception {
		// An inspector's "writenum" opens WriteCodeActivity (maintenance model).
		TechnicianInfoActivity tech = technician("1", "2001");
		tech.findViewById(R.id.writenum).performClick();
		Intent toWrite = nextStarted(tech);
		WriteCodeActivity write = open(WriteCodeActivity.class, toWrite);
		EditText et = (EditText) write.findViewById(R.id.writecode_et);
		// An empty field, then letters, are both rejected by toast without leaving the screen.
		write.findViewById(R.id.writecode_sure).performClick();
		assertEquals("注册代码不能为空", ShadowToast.getTextOfLatestToast());
		et.setText("31106abc");
		write.findViewById(R.id.writecode_sure).performClick();
		assertEquals("注册代码只能由数字组成", ShadowToast.getTextOfLatestToast());
		et.setText("12345");
		write.findViewById(R.id.writecode_sure).performClick();
		// An unknown code finishes the screen, and the toast joins the server failure with the
		// code typed.
		waitFinished(write);
		assertEquals("服务器返回失败,请重试\n没有找到该电梯：12345", ShadowToast.getTextOfLatestToast());

		// The finished screen is rebuilt from the same intent.
		write = open(WriteCodeActivity.class, toWrite);
		((EditText) write.findViewById(R.id.writecode_et)).setText(DEV3);
		write.findViewById(R.id.writecode_sure).performClick();
		Intent toInfo = nextStarted(write);
		// `elevatorInfo_where` is 1 for a lookup by code; it is 2 when the info screen is opened
		// from the list.
		assertEquals(1, toInfo.getIntExtra("elevatorInfo_where", 0));
		ElevatorInfoActivity info = open(ElevatorInfoActivity.class, toInfo);
		assertEquals(DEV3, text(info, R.id.elevatorInfoSerialNumberDataTextView));
		assertEquals("11层11站11门", text(info, R.id.elevatorInfoLvlDataTextView));

		// The inspector's main button opens WriteCodeActivity2; a dictated code fills the field.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		tech.findViewById(R.id.nextButton).performClick();
		WriteCodeActivity2 write2 = open(WriteCodeActivity2.class, nextStarted(tech));
		assertEquals("检测到有语音工具可用", text(write2, R.id.writecode_hint));
		write2.findViewById(R.id.yuyin).performClick();
		Intent speech = shadowOf(write2).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// Returns two recognized candidates; the field takes the first one, DEV4.
		shadowOf(write2).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(DEV4, "3120"))));
		assertEquals(DEV4, text(write2, R.id.writecode_et));
		write2.findViewById(R.id.writecode_sure).performClick();
		info = open(ElevatorInfoActivity.class, nextStarted(write2));
		assertEquals("锦绣苑物业管理有限公司", text(info, R.id.elevatorInfoCompanyDataTextView));
		assertEquals("2000kg", text(info, R.id.elevatorInfoLoadDataTextView));
		// For an inspector the info button reads 开始检验 and opens the inspection type choice; for a
		// maintenance user it reads 开始维护 and opens MaintainTypeSelectActivity2.
		assertEquals("开始检验", text(info, R.id.elevatorInfoStartButton));
		info.findViewById(R.id.elevatorInfoStartButton).performClick();
		assertEquals(InspectionTypeSelectActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrCodeOfOneElevatorOpensItsInfoAndMaintenance() throws Exception {
		TechnicianInfoActivity tech = technician("0", "1001");
		// `nextButton3` sets `WHOWHAT` to 4 and passes the same value as `where`; `nextButton`
		// sets 1.
		tech.findViewById(R.id.nextButton3).performClick();
		assertEquals(4, mConfig.WHOWHAT);
		Intent toCapture = nextStarted(tech);
		assertEquals(4, toCapture.getIntExtra("where", 0));
		CaptureActivity capture = open(CaptureActivity.class, toCapture);
		// A blank frame of 640*480*3/2 = 460800 bytes holds no code, so only the next frame starts
		// a screen.
		showFrame(capture, new byte[640 * 480 * 3 / 2]); // nothing in sight
		showFrame(capture, qrFrame(DEV1));
		Intent toInfo = nextStarted(capture);
		assertEquals(1, toInfo.getIntExtra("elevatorInfo_where", 0));
		// A scan that finds a code finishes the capture screen.
		assertTrue(capture.isFinishing());
		ElevatorInfoActivity info = open(ElevatorInfoActivity.class, toInfo);
		assertEquals(DEV1, text(info, R.id.elevatorInfoSerialNumberDataTextView));
		assertEquals("3号楼1号梯", text(info, R.id.elevatorInfoinnerNolDataTextView));
		assertEquals("开始维护", text(info, R.id.elevatorInfoStartButton));
		info.findViewById(R.id.elevatorInfoStartButton).performClick();
		assertEquals(MaintainTypeSelectActivity2.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrCodeOfAPropertyListsItsElevators() throws Exception {
		TechnicianInfoActivity tech = technician("0", "1001");
		tech.findViewById(R.id.nextButton).performClick();
		assertEquals(1, mConfig.WHOWHAT);
		CaptureActivity capture = open(CaptureActivity.class, nextStarted(tech));
		showFrame(capture, qrFrame(PROPERTY2));
		Intent toList = nextStarted(capture);
		// The property code loads its two elevators into the shared map before the list screen
		// opens.
		assertEquals(2, mConfig.ElevatorList_Map.size());
		// One elevator has its machine room done: its first part icon turns to ok_nor.
		((ElevatorListData) mConfig.ElevatorList_Map.get(DEV4)).setJiFangisok(true);
		ElevatorListActivity list = open(ElevatorListActivity.class, toList);
		ListView lv = (ListView) list.findViewById(R.id.elevator_list);
		assertEquals(2, lv.getAdapter().getCount());
		// The map gives no fixed order, so the DEV4 row is located by its code.
		int row4 = ((ElevatorListData) lv.getAdapter().getItem(0)).getElevator_no().equals(DEV4) ? 0 : 1;
		android.view.View row = lv.getAdapter().getView(row4, null, lv);
		assertEquals("注册代码：" + DEV4, ((TextView) row.findViewById(R.id.elevator_list_item_deviceno)).getText());
		assertEquals(R.drawable.ok_nor, iconOf(row, R.id.elevator_list_item_img1));
		assertEquals(R.drawable.part_nor, iconOf(row, R.id.elevator_list_item_img2));

		lv.performItemClick(row, row4, row4);
		Intent toInfo = nextStarted(list);
		assertEquals(2, toInfo.getIntExtra("elevatorInfo_where", 0));
		ElevatorInfoActivity info = open(ElevatorInfoActivity.class, toInfo);
		assertEquals(DEV4, text(info, R.id.elevatorInfoSerialNumberDataTextView));
		assertEquals("载货电梯", text(info, R.id.elevatorInfoRegisterationDataTextView));
	}

	private static int iconOf(android.view.View row, int id) {
		// Returns the resource id the row image's background was created from.
		return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void backFromTheListClearsItAfterConfirming() throws Exception {
		ElevatorListData e = new ElevatorListData();
		e.setElevator_no(DEV3);
		e.setElevator_infot(new com.valranix.ems.data.ElevatorInfo());
		e.getElevator_infot().setDeviceNo(DEV3);
		mConfig.ElevatorList_Map.put(DEV3, e);
		SharedUtil.saveElevatorList(RuntimeEnvironment.getApplication(), mConfig.ElevatorList_Map);
		ElevatorListActivity list = Robolectric.buildActivity(ElevatorListActivity.class).setup().get();
		list.onBackPressed();
		// Cancelling keeps the screen and the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick(); // 取消
		assertFalse(list.isFinishing());
		assertEquals(1, mConfig.ElevatorList_Map.size());
		list.onBackPressed();
		// Confirming starts the technician screen, finishes the list, empties the map and removes
		// the saved list.
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick(); // 确定
		assertEquals(TechnicianInfoActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
		assertTrue(mConfig.ElevatorList_Map.isEmpty());
		assertNull(SharedUtil.readElevatorList(list));
	}

	@Test
	public void backFromAListReadFromStorageClearsIt() throws Exception {
		ElevatorListData e = new ElevatorListData();
		e.setElevator_no(DEV3);
		e.setElevator_infot(new com.valranix.ems.data.ElevatorInfo());
		HashMap<String, Object> saved = new HashMap<String, Object>();
		saved.put(DEV3, e);
		SharedUtil.saveElevatorList(RuntimeEnvironment.getApplication(), saved);
		// With the map null, the row count of 1 shows the list was read back from storage.
		mConfig.ElevatorList_Map = null; // as the splash leaves it when nothing was saved at its start
		ElevatorListActivity list = Robolectric.buildActivity(ElevatorListActivity.class).setup().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.elevator_list)).getAdapter().getCount());
		list.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick(); // 确定
		assertEquals(TechnicianInfoActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
		assertNull(SharedUtil.readElevatorList(list));
	}

	@Test
	public void unknownQrCodesAreReportedAndScanningGoesOn() throws Exception {
		// Sets the user id directly, since no technician screen is built here.
		mConfig.userId_only = "1001";
		final CaptureActivity capture = open(CaptureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("where", 1));
		showFrame(capture, qrFrame("61019999"));
		// An unknown property code raises a toast with the code, and the capture screen stays
		// open.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ("服务器返回失败,请重试\n没有找到该小区的电梯：61019999").equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(capture.isFinishing());
		// After the pause the next frame is read again.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		showFrame(capture, qrFrame("61011300012013000001"));
		assertEquals(ElevatorListActivity.class.getName(), nextStarted(capture).getComponent().getClassName());
		assertEquals(2, mConfig.ElevatorList_Map.size());
	}
}
