/*
 * Drives the maintenance screens end to end under Robolectric. A finished checklist is reviewed
 * and then sent, after a short-time warning and a second worker's name. It is confirmed by a tag
 * read or a scanned QR code, which must match the elevator's property before the stub server
 * stores the record. Other tests save records instead, reach them later from the technician
 * screen, send some together and some singly, and check which ones stay saved. The helpers build
 * each stage, and shared state in the stub server, DataModel and mConfig carries data from one
 * screen to the next, so the steps must run in the order shown.
 */
package com.valranix.ems.maintain;

import static com.valranix.ems.TestSupport.unplugDuringDetection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.activities.ElevatorInfoActivity;
import com.valranix.ems.activities.ElevatorListActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.Submit_Failure;
import com.valranix.ems.activities.Submit_Failure_HavePhoto;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.activities.maintain.MaintainPartActivity;
import com.valranix.ems.activities.maintain.MaintainRecordActivity;
import com.valranix.ems.activities.maintain.MaintainRecordListActivity;
import com.valranix.ems.activities.maintain.MaintainTypeSelectActivity2;
import com.valranix.ems.activities.maintain.NfcConfirmRecordActivity;
import com.valranix.ems.activities.maintain.NfcConfirmRecordActivity2;
import com.valranix.ems.activities.maintain.NfcConfirmRecordActivity3;
import com.valranix.ems.activities.maintain.OpenPartContentActivity;
import com.valranix.ems.activities.maintain.OpenPartContentActivity2;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.login.LoginJobsTest;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetElevatorListDataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Upload with confirmation, saved records, fault reports. */
@RunWith(RobolectricTestRunner.class)
public class MaintainUploadJobsTest extends MaintainBase {

	/**
	 * A third elevator, not among the two listed for the property. Its record is later confirmed
	 * with the other property's tag and stored as 103.
	 */
	static final String DEV3 = "31106101132014050021";

	/** A finished record's review screen: part list, every item done (one with a problem), "维保记录". */
	static MaintainRecordActivity review(String deviceNo, int whowhat) throws Exception {
		// whowhat chooses the later confirmation path: 3 leads to the reader screen and 4 to the
		// QR scanner, as the two upload tests show.
		MaintainPartActivity parts = partList(deviceNo, whowhat, R.id.maintenanceType1Button).get();
		// One item carries this remark. assertStored later expects it as the first sent item, with
		// status 2.
		finishAll(DataModel.getInstance().getRequirePartList(), "钢丝绳断丝");
		parts.findViewById(R.id.sendBtn).performClick();
		return next(parts, MaintainRecordActivity.class);
	}

	/** "上传" on a short maintenance: "现在上传", then the second worker's name. */
	static void send(Activity screen, int sendButton) throws Exception {
		screen.findViewById(sendButton).performClick();
		// The warning must be answered before the name prompt appears; its right button chooses to
		// upload now.
		dialog("本次维保时间过短").findViewById(R.id.rightBtn).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("李四");
		// The name typed here is joined to the technician id in userId, which is why the reader
		// test expects "1001_" followed by it.
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The stored record of elevator id carries every item, the first with its problem and remark.
	 * (Saved records are sent with isBreakdown false: NfcConfirmRecordActivity2/3 do not read the flag.)
	 */
	static void assertStored(String elevatorId, int items) {
		// Exactly one stored record per elevator id is allowed, so a duplicate send fails here.
		assertEquals(1, stored(elevatorId).size());
		JSONObject r = stored(elevatorId).get(0);
		assertEquals("半月维护", r.getString("maintainType"));
		assertTrue(r.getString("userId").startsWith("1001"));
		JSONArray sent = r.getJSONArray("items");
		assertEquals(items, sent.size());
		// Only the first item has a problem, so every later item must carry status 1.
		assertEquals("2", sent.getJSONObject(0).getString("status"));
		assertEquals("钢丝绳断丝", sent.getJSONObject(0).getString("remarks"));
		for (int i = 1; i < sent.size(); i++)
			assertEquals("1", sent.getJSONObject(i).getString("status"));
	}

	static int itemCount() {
		// Counts the entries of mConfig.requirementLists, the size each stored record's item array
		// is checked against.
		return ((java.util.List<?>) mConfig.requirementLists).size();
	}

	@Test
	public void readerConfirmationUploadsTheRecordOfItsPropertyOnly() throws Exception {
		MaintainRecordActivity review = review(DEV1, 3);
		// The item count is taken right after review, before the send flow runs.
		int items = itemCount();
		send(review, R.id.sendBtn);
		NfcConfirmRecordActivity confirm = withReader(next(review, NfcConfirmRecordActivity.class), null);
		// A tag from another property is refused with a toast, and the same screen must still
		// accept the next read.
		read(confirm, OTHER_PROPERTY);
		waitToast("不是当前使用公司，请与维保公司核对");
		read(confirm, PROPERTY);
		// The left button of the property dialog confirms the upload.
		dialog("此电梯的物业单位是：阳光花园物业服务有限公司").findViewById(R.id.leftBtn).performClick();
		Dialog done = dialog("维修记录上传成功");
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				assertFalse("a progress dialog stays over the result", d.isShowing());
		assertStored("101", items);
		assertEquals("1001_李四", stored("101").get(0).getString("userId"));
		// This send path passes the breakdown flag through as the text "true".
		assertEquals("true", stored("101").get(0).getString("isBreakdown"));
		done.findViewById(R.id.positiBtn).performClick();
		assertEquals(TechnicianInfoActivity.class.getName(), started(confirm).getComponent().getClassName());
		// After success the saved elevator list is cleared, so reading it gives null.
		assertNull(SharedUtil.readElevatorList(confirm));
	}

	@Test
	public void qrConfirmationUploadsTheRecord() throws Exception {
		MaintainRecordActivity review = review(DEV1, 4);
		int items = itemCount();
		send(review, R.id.sendBtn);
		Intent scan = started(review);
		// The scan intent must carry where 3. The capture screen is built from that exact intent
		// so that it sees the extra.
		assertEquals(3, scan.getIntExtra("where", 0));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		showQr(capture, OTHER_PROPERTY);
		waitToast("不是当前使用公司，请与维保公司核对");
		// Main-looper time moves two seconds past the refusal before the matching code is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		showQr(capture, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.leftBtn).performClick();
		dialog("维修记录上传成功");
		assertStored("101", items);
	}

	/** On the property's elevator list: the row of dev, 开始维护, 半月维护, every item done. */
	static MaintainPartActivity maintainFromList(Activity list, String dev) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.elevator_list);
		int row = 0;
		// Rows are searched by device number with no bound check, so the device must be in the
		// list or the adapter call fails.
		while (!dev.equals(((ElevatorListData) lv.getAdapter().getItem(row)).getElevator_infot().getDeviceNo()))
			row++;
		clickRow(lv, row);
		ElevatorInfoActivity info = next(list, ElevatorInfoActivity.class);
		info.findViewById(R.id.elevatorInfoStartButton).performClick();
		MaintainTypeSelectActivity2 type = next(info, MaintainTypeSelectActivity2.class);
		// Waits until a start time has been recorded before choosing the type, so the record has a
		// start.
		until(() -> DataModel.getInstance().getStartTime() != 0);
		type.findViewById(R.id.maintenanceType1Button).performClick();
		MaintainPartActivity parts = next(type, MaintainPartActivity.class);
		finishAll(DataModel.getInstance().getRequirePartList(), "钢丝绳断丝");
		return parts;
	}

	@Test
	public void elevatorsOfAPropertyAreSentTogether() throws Exception {
		logIn(2);
		// The property's elevators are fetched before the list screen is built, so the screen has
		// rows to show.
		assertTrue(new GetElevatorListDataModel(RuntimeEnvironment.getApplication(), PROPERTY).postRequest());
		Activity list = Robolectric.buildActivity(ElevatorListActivity.class).setup().get();
		int items = 0;
		for (String dev : new String[] { DEV1, DEV2 }) {
			MaintainPartActivity parts = maintainFromList(list, dev);
			ListView partRows = (ListView) parts.findViewById(R.id.require_part_list);
			// After all items are finished, each of the first four part rows must show the done
			// label.
			for (int i = 0; i < 4; i++)
				assertEquals("维保完毕", row(partRows, i, R.id.noRepairNum));
			parts.findViewById(R.id.backButton).performClick();
			// Back returns to the elevator list, and that new list activity is the one used for
			// the next device.
			list = next(parts, ElevatorListActivity.class);
			// The count is kept from the last device. Both stored records are later checked
			// against it, so both elevators must share the checklist size.
			items = itemCount();
		}
		ListView lv = (ListView) list.findViewById(R.id.elevator_list);
		for (int i = 0; i < 2; i++)
			lv.getAdapter().getView(i, null, lv).findViewById(R.id.elevator_list_item_CheckBox).performClick();
		send(list, R.id.elevator_list_sendBtn);
		// One read of the property's tag confirms both elevators, and a record for each of 101 and
		// 102 is stored.
		NfcConfirmRecordActivity confirm = withReader(next(list, NfcConfirmRecordActivity.class), null);
		read(confirm, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.leftBtn).performClick();
		dialog("维修记录上传成功").findViewById(R.id.positiBtn).performClick();
		assertStored("101", items);
		assertStored("102", items);
		assertEquals(TechnicianInfoActivity.class.getName(), started(confirm).getComponent().getClassName());
	}

	/** The saved list's rows by device number: each row's CheckBox ticked as a finger would. */
	static void tick(ListView lv, String... devs) {
		// Each device is matched by the ElevatorInfo in its row's map; a device not in the list is
		// passed over without error.
		for (String dev : devs)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (dev.equals(((ElevatorInfo) ((Map<?, ?>) lv.getAdapter().getItem(i)).get("ElevatorInfo")).getDeviceNo()))
					lv.getAdapter().getView(i, null, lv).findViewById(R.id.maintain_record_alllist_item_CheckBox).performClick();
	}

	@Test
	public void savedRecordsAreReachedFromTheTechnicianScreenAndUploaded() throws Exception {
		// One elevator found by its tag, then two of one property from the list; each is saved.
		review(DEV3, 3).findViewById(R.id.saveBtn).performClick();
		int items = itemCount();
		logIn(2);
		assertTrue(new GetElevatorListDataModel(RuntimeEnvironment.getApplication(), PROPERTY).postRequest());
		Activity list = Robolectric.buildActivity(ElevatorListActivity.class).setup().get();
		for (String dev : new String[] { DEV1, DEV2 }) {
			MaintainPartActivity parts = maintainFromList(list, dev);
			parts.findViewById(R.id.sendBtn).performClick();
			next(parts, MaintainRecordActivity.class).findViewById(R.id.saveBtn).performClick();
		}
		// Three records are kept: the tag-found one and the two from the list. Each carries
		// technician id 1001.
		List<Map<String, Object>> kept = SharedUtil.readMaintainRecordList(list);
		assertEquals(3, kept.size());
		for (Map<String, Object> r : kept)
			assertEquals("1001", ((TechnicianInfo) r.get("TechnicianInfo")).getUserId());

		// After a fresh login the technician screen's 未上传记录 lists them.
		DataModel.reset();
		TechnicianInfoActivity tech = LoginJobsTest.logIn(R.id.loging_maintenance, "zhangwei", "123456");
		tech.findViewById(R.id.recordlist).performClick();
		MaintainRecordListActivity saved = next(tech, MaintainRecordListActivity.class);
		ListView lv = (ListView) saved.findViewById(R.id.maintain_record_list);
		assertEquals(3, lv.getAdapter().getCount());
		// The first row shows the elevator's inner number, so rows are built from the stored
		// elevator details.
		assertEquals("1号楼客梯", row(lv, 0, R.id.maintain_record_alllist_item_innerno));
		saved.findViewById(R.id.maintain_record_list_sendBtn).performClick();
		// Sending with nothing ticked is refused with this toast.
		waitToast("至少选择一条记录");

		// The two of the property together.
		tick(lv, DEV1, DEV2);
		saved.findViewById(R.id.maintain_record_list_sendBtn).performClick();
		NfcConfirmRecordActivity3 several = withReader(next(saved, NfcConfirmRecordActivity3.class), null);
		read(several, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.leftBtn).performClick();
		dialog("维修记录上传成功").findViewById(R.id.positiBtn).performClick();
		assertStored("101", items);
		assertStored("102", items);
		// After the group upload the list screen returns, now holding only the DEV3 record.
		saved = next(several, MaintainRecordListActivity.class);
		lv = (ListView) saved.findViewById(R.id.maintain_record_list);
		assertEquals(1, lv.getAdapter().getCount());

		// The last one, confirmed with its own property's tag.
		tick(lv, DEV3);
		saved.findViewById(R.id.maintain_record_list_sendBtn).performClick();
		Intent one = started(saved);
		// A single ticked record opens the one-record screen with its position in the saved list.
		// That position is 0 now that the other two are gone.
		assertEquals(0, one.getIntExtra("position", -1));
		NfcConfirmRecordActivity2 confirm = withReader(
				Robolectric.buildActivity(NfcConfirmRecordActivity2.class, one).setup().get(), null);
		read(confirm, OTHER_PROPERTY);
		// The dialog names the other property, since this elevator belongs to it, and the left
		// button accepts.
		dialog("此电梯的物业单位是：锦绣苑物业管理有限公司").findViewById(R.id.leftBtn).performClick();
		dialog("维修记录上传成功").findViewById(R.id.positiBtn).performClick();
		assertStored("103", items);
		assertEquals(TechnicianInfoActivity.class.getName(), started(confirm).getComponent().getClassName());
		// Success of the last record leaves the saved list empty.
		assertTrue(SharedUtil.readMaintainRecordList(confirm).isEmpty());
	}

	/** Elevator 101 as the stub server describes it, or null for a record saved without its elevator. */
	static ElevatorInfo elevator101(boolean known) {
		if (!known)
			return null;
		ElevatorInfo e = new ElevatorInfo();
		e.setElevatorId("101");
		e.setDeviceNo(DEV1);
		e.setElevatorTypeDescription("乘客电梯");
		e.setUserCompany("阳光花园物业服务有限公司");
		e.setUserCompanyNo(PROPERTY);
		return e;
	}

	static TechnicianInfo zhangwei() {
		TechnicianInfo t = new TechnicianInfo();
		t.setUserId("1001");
		return t;
	}

	/** A record as MaintainRecordActivity saves it, with no items. */
	static Map<String, Object> saved(boolean known) {
		// The keys are those the confirm screens read from a saved record; startTime and endTime
		// are Long values.
		Map<String, Object> m = new HashMap<>();
		m.put("TechnicianInfo", zhangwei());
		m.put("ElevatorInfo", elevator101(known));
		m.put("maintenanceType", "半月维护");
		m.put("startTime", 1000L);
		m.put("endTime", 2000L);
		m.put("items", new ArrayList<BaseData>());
		return m;
	}

	static void readButtonShown(Activity screen) {
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nfcReadButton).getVisibility());
	}

	@Test
	public void confirmationUsesTheSavedElevatorAndKeepsTheUnsentOnesOfTheList() throws Exception {
		// where 1: the elevator only in the saved preferences (DataModel lost it); "取消" allows another read.
		SharedUtil.saveElevatorInfo(RuntimeEnvironment.getApplication(), elevator101(true));
		NfcConfirmRecordActivity one = withReader(Robolectric.buildActivity(NfcConfirmRecordActivity.class,
				new Intent().putExtra("where", 1)).setup().get(), null);
		read(one, PROPERTY);
		dialog("此电梯的物业单位是：阳光花园物业服务有限公司").findViewById(R.id.rightBtn).performClick();
		readButtonShown(one);

		// where 2 in list mode: 101 is sent; 102 is not, and stays saved for the list.
		mConfig.WHOWHAT = 2;
		DataModel.getInstance().setTechnicianInfo(zhangwei());
		ElevatorListData first = new ElevatorListData(), unknown = new ElevatorListData(), left = new ElevatorListData();
		first.setElevator_infot(elevator101(true));
		first.setElevator_no(DEV1);
		left.setElevator_no(DEV2);
		mConfig.ElevatorList_Map.put(DEV1, first);
		mConfig.ElevatorList_Map.put(DEV2, left);
		// Both entries are saved before sending, so the test can see afterwards that only the sent
		// one is removed.
		SharedUtil.saveElevatorList(one, mConfig.ElevatorList_Map);
		// Only first is queued for sending; left stays in the saved map but never enters the send
		// list.
		mConfig.ElevatorLis_List.add(first);
		NfcConfirmRecordActivity list = Robolectric.buildActivity(NfcConfirmRecordActivity.class,
				new Intent().putExtra("where", 2)).setup().get();
		readButtonShown(list);
		read(list, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.leftBtn).performClick();
		dialog("维修记录上传成功").findViewById(R.id.positiBtn).performClick();
		assertEquals(1, stored("101").size());
		assertEquals(ElevatorListActivity.class.getName(), started(list).getComponent().getClassName());
		// Only DEV2's entry remains saved after the send.
		assertEquals(Collections.singleton(DEV2), SharedUtil.readElevatorList(list).keySet());

		// An entry without its elevator, sent after 101, goes with no elevator id: the server refuses it.
		mConfig.ElevatorLis_List.add(unknown);
		list = Robolectric.buildActivity(NfcConfirmRecordActivity.class, new Intent().putExtra("where", 2)).setup().get();
		read(list, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.leftBtn).performClick();
		waitToast("维修记录上传失败,请重试");
		assertEquals(2, stored("101").size());
		// Two records in all: the refused entry adds nothing to the server.
		assertEquals(2, server.maintainRecords.size());
	}

	@Test
	public void savedRecordsWithoutTheirElevatorNeitherMatchNorStopTheQueue() throws Exception {
		// The only queued record has no elevator, so no property can match it and the read is
		// refused.
		mConfig.RecordList.add(saved(false));
		NfcConfirmRecordActivity3 several = withReader(Robolectric.buildActivity(NfcConfirmRecordActivity3.class).setup().get(), null);
		read(several, PROPERTY);
		waitToast("不是当前使用公司，请与维保公司核对");
		readButtonShown(several);

		// 101 first: confirmed after a "取消"; the second, sent on after it with no elevator id, is refused.
		mConfig.RecordList.add(0, saved(true));
		// subindex holds the positions to send: 0 is the known record and 1 the one without an
		// elevator.
		mConfig.subindex.addAll(Arrays.asList(0, 1));
		read(several, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.rightBtn).performClick();
		readButtonShown(several);
		read(several, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.leftBtn).performClick();
		waitToast("维修记录上传失败,请重试");
		// Only the 101 record reached the server. The refusal of the second ends the screen
		// instead of stopping earlier sends.
		assertEquals(1, server.maintainRecords.size());
		assertEquals(1, stored("101").size());
		assertTrue(several.isFinishing());
	}

	@Test
	public void backOnTheSuccessOfOneSavedRecordRemovesIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// One record is saved and read back into RecordMap, the map the single-record screen
		// sends.
		SharedUtil.saveMaintainRecordList(app, new ArrayList<>(Arrays.asList(saved(true))));
		mConfig.RecordMap = SharedUtil.readMaintainRecordList(app).get(0);
		NfcConfirmRecordActivity2 confirm = withReader(Robolectric.buildActivity(NfcConfirmRecordActivity2.class,
				new Intent().putExtra("position", 0)).setup().get(), null);
		read(confirm, PROPERTY);
		dialog("此电梯的物业单位是").findViewById(R.id.leftBtn).performClick();
		// Back on the success dialog acts as its OK button does: the technician screen opens and
		// the saved record is removed.
		dialog("维修记录上传成功").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, stored("101").size());
		assertEquals(TechnicianInfoActivity.class.getName(), started(confirm).getComponent().getClassName());
		assertTrue(SharedUtil.readMaintainRecordList(app).isEmpty());
	}

	@Test
	public void readerScreensCloseTheDetectionDialog() throws Exception {
		// The part screens need a current elevator with an entry before they can be built.
		mConfig.ELEVATOR_ID = DEV1;
		mConfig.ElevatorList_Map.put(DEV1, new ElevatorListData());
		unplugDuringDetection(Robolectric.buildActivity(OpenPartContentActivity2.class, new Intent().putExtra("position", 1)).setup());
		unplugDuringDetection(Robolectric.buildActivity(OpenPartContentActivity.class, new Intent().putExtra("position", 1)).setup());
		unplugDuringDetection(Robolectric.buildActivity(NfcConfirmRecordActivity.class).setup());
		unplugDuringDetection(Robolectric.buildActivity(NfcConfirmRecordActivity2.class).setup());
		unplugDuringDetection(Robolectric.buildActivity(NfcConfirmRecordActivity3.class).setup());
	}

	@Test
	public void faultReportsAreStoredWithTextOrWithAPhoto() throws Exception {
		MaintainPartActivity parts = partList(DEV1, 3, R.id.maintenanceType1Button).get();
		// The fault button on the parts screen opens the text report for elevator 101.
		parts.findViewById(R.id.sendfailureBtn).performClick();
		Submit_Failure text = next(parts, Submit_Failure.class);
		((EditText) text.findViewById(R.id.submit_failure_et)).setText("3楼层门关不上");
		text.findViewById(R.id.submitButton).performClick();
		waitToast("故障提交成功");
		assertTrue(text.isFinishing());
		// The first stored report holds the typed text as content, elevator 101 and the technician
		// id as authorityKey.
		JSONObject report = server.malfunctions.get(0);
		assertEquals("3楼层门关不上", report.getString("content"));
		assertEquals("101", report.getString("elevator_id"));
		assertEquals("1001", report.getString("authorityKey"));

		// The photo report opens from the text screen; the camera writes its picture to the file it was given.
		text.findViewById(R.id.submitphotoButton).performClick();
		Submit_Failure_HavePhoto photo = next(text, Submit_Failure_HavePhoto.class);
		photo.findViewById(R.id.submit_failure_openPhoto).performClick();
		// The camera intent is the next one started for a result. Its EXTRA_OUTPUT uri names the
		// file the screen will read, so a real JPEG is written there before RESULT_OK is returned.
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A drawable in the image view shows the screen loaded the file after the result.
		assertTrue(((ImageView) photo.findViewById(R.id.submit_failure_img)).getDrawable() != null);
		((EditText) photo.findViewById(R.id.submit_failure_et)).setText("轿厢照明损坏");
		// The text report's toast is gone first, so that the wait below sees this one's.
		ShadowToast.reset();
		// A second tap while the upload runs sends nothing more.
		photo.findViewById(R.id.submit_failure_sendBtn).performClick();
		photo.findViewById(R.id.submit_failure_sendBtn).performClick();
		// Waits until the second report arrives. A photo report sends its text as failurecontent
		// rather than content.
		until(() -> server.malfunctions.size() == 2);
		waitToast("故障提交成功");
		report = server.malfunctions.get(1);
		assertEquals("轿厢照明损坏", report.getString("failurecontent"));
		assertEquals(shot.getName(), report.getString("photoName"));
		// The sent length equals the file's size, so the whole picture went up.
		assertEquals(shot.length(), report.getLongValue("photoLength"));

		// A picture from the gallery takes the camera's place.
		Gallery.picture = picture(new File(shot.getParentFile(), "album.jpg"));
		Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
		photo.findViewById(R.id.submit_failure_openAlbum).performClick();
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		photo.findViewById(R.id.submit_failure_sendBtn).performClick();
		until(() -> server.malfunctions.size() == 3);
		assertEquals("album.jpg", server.malfunctions.get(2).getString("photoName"));
	}

	static File picture(File f) throws Exception {
		// A 200 by 150 red bitmap, compressed to JPEG at quality 90, gives a real image file the
		// screens can decode.
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(f);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** The gallery's answer to the screen's query: one image whose DATA column is the file's path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is created; query reads it on every call.
		 */
		static File picture;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Any query, whatever its uri or columns, returns one row with the picture's path under
		 * DATA.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update change nothing and
		 * return 0.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
