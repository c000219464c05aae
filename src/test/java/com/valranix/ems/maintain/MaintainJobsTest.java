/*
 * Drives the maintenance screens under Robolectric against the stub server, using MaintainBase to
 * log in, open an elevator and reach its part list. The tests cover part lists built from
 * Constants or from server checklists, unlocking parts by reader tag (mode 3) or by QR code (mode
 * 4), and marking items across the three pager pages. They also cover the record review and its
 * single save, saving after memory lost the elevator, and the splash's offer to resume. Screens
 * share state through statics: DataModel's part list, mConfig's elevator map and id, and the
 * current part and item on the content and requirement screens. Each screen is therefore built
 * from the Intent the previous one started, in the app's order.
 */
package com.valranix.ems.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.activities.LoginActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.Welcome_activity;
import com.valranix.ems.activities.maintain.MaintainPartActivity;
import com.valranix.ems.activities.maintain.MaintainPartContentActivity;
import com.valranix.ems.activities.maintain.MaintainRecordActivity;
import com.valranix.ems.activities.maintain.MaintainRequirementActivity;
import com.valranix.ems.activities.maintain.MaintainTypeSelectActivity;
import com.valranix.ems.activities.maintain.OpenPartContentActivity;
import com.valranix.ems.activities.maintain.OpenPartContentActivity2;
import com.valranix.ems.data.Constants;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.view.MaintainPartContentPager2Fragment;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checklist, parts and their unlocking, items, record review, resume. */
@RunWith(RobolectricTestRunner.class)
public class MaintainJobsTest extends MaintainBase {

	/**
	 * Counts the items of one part in a checklist's JSON: entry category of the context array
	 * holds an events array. For example, events(Constants.BYWB, 0) is what the first row of the
	 * type-1 part list shows as still to do.
	 */
	static int events(String json, int category) {
		return JSON.parseObject(json).getJSONArray("context").getJSONObject(category).getJSONArray("events").size();
	}

	/**
	 * The current elevator's map entry, keyed by ELEVATOR_ID. It holds the per-part open and done
	 * flags the tests check.
	 */
	static ElevatorListData elevator() {
		return (ElevatorListData) mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
	}

	/** The list of the pager's page (0..2), as FragmentPagerAdapter tags it. */
	static ListView page(MaintainPartContentActivity content, int i) {
		// The looper is idled first so the pager's fragments are attached before they are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = content.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		return (ListView) f.getView().findViewById(R.id.Listview);
	}

	@Test
	public void maintenanceTypeOpensThePartListFromTheAppOrTheServer() throws Exception {
		// Reader mode 3 with the second type button. The list must have four parts, and its counts
		// come from Constants.JDWB.
		MaintainPartActivity parts = partList(DEV1, 3, R.id.maintenanceType2Button).get();
		assertEquals("季度维护", DataModel.getInstance().getMaintenanceType());
		ListView lv = (ListView) parts.findViewById(R.id.require_part_list);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("轿顶", row(lv, 0, R.id.text1));
		assertEquals("还有" + events(Constants.JDWB, 0) + "未维保", row(lv, 0, R.id.noRepairNum));
		assertEquals("机房", row(lv, 2, R.id.text1));

		// MaintainTypeSelectActivity asks the stub server for the same kind of list.
		MaintainTypeSelectActivity fromServer = Robolectric.buildActivity(MaintainTypeSelectActivity.class).setup().get();
		fromServer.findViewById(R.id.maintenanceType4Button).performClick();
		lv = (ListView) next(fromServer, MaintainPartActivity.class).findViewById(R.id.require_part_list);
		JSONArray year = null;
		// Picks the seed checklist for this elevator type with maintainType Y. If none matches,
		// year stays null and the size check below throws.
		for (JSONObject c : server.checklists)
			if ("乘客电梯".equals(c.getString("elevatorType")) && "Y".equals(c.getString("maintainType")))
				year = c.getJSONArray("context");
		assertEquals(year.size(), lv.getAdapter().getCount());
		// Row 3 is checked against the events of the fourth checklist entry.
		assertEquals("还有" + year.getJSONObject(3).getJSONArray("events").size() + "未维保", row(lv, 3, R.id.noRepairNum));
		assertEquals("年度维护", DataModel.getInstance().getMaintenanceType());
	}

	@Test
	public void partsUnlockByTheirTagOrQrCode() throws Exception {
		// Reader mode 3: the machine room is open from the start, the others need their tag.
		ActivityController<MaintainPartActivity> pc = partList(DEV1, 3, R.id.maintenanceType1Button);
		ListView lv = (ListView) pc.get().findViewById(R.id.require_part_list);
		// In mode 3, row 2 (the machine room) is unlocked at once and row 0 is locked.
		assertEquals("(已解锁)", row(lv, 2, R.id.lock));
		assertEquals("(未解锁)", row(lv, 0, R.id.lock));
		clickRow(lv, 0);
		OpenPartContentActivity2 open = withReader(next(pc.get(), OpenPartContentActivity2.class), null);
		// A pit tag read on the car-top screen only shows the mismatch toast. The button stays
		// visible, no screen starts and no flag is set.
		read(open, mConfig.MIMA_KENGDI_2);
		waitToast("密码不匹配，请重新扫描相应部位的芯片");
		assertEquals(View.VISIBLE, open.findViewById(R.id.nfcReadButton).getVisibility());
		assertNull(shadowOf(open).getNextStartedActivity());
		assertFalse(elevator().isJiaoDingisoppen());
		// The older copy of the screen alike: the pit's screen, read with the car-top tag.
		OpenPartContentActivity old = Robolectric.buildActivity(OpenPartContentActivity.class,
				new Intent().putExtra("position", 2)).setup().get();
		read(old, mConfig.MIMA_JIAODING_2);
		waitToast("密码不匹配，请重新扫描相应部位的芯片");
		assertEquals(View.VISIBLE, old.findViewById(R.id.nfcReadButton).getVisibility());
		assertFalse(elevator().isDiKengisoppen());
		// The car-top tag opens the car top and the car; surrounding spaces are ignored there.
		read(open, " " + mConfig.MIMA_JIAODING_2 + " ");
		assertEquals(MaintainPartContentActivity.class.getName(), started(open).getComponent().getClassName());
		assertEquals("厢顶", MaintainPartContentActivity.curRequirePartData.getTypeName());
		// Pausing and resuming redraws the locks from the elevator's flags. Rows 0 and 3 are now
		// open and row 1 is still locked.
		pc.pause().resume();
		assertEquals("(已解锁)", row(lv, 0, R.id.lock));
		assertEquals("(已解锁)", row(lv, 3, R.id.lock));
		assertEquals("(未解锁)", row(lv, 1, R.id.lock));
		// The machine-room tag may carry the last elevator's number as well.
		mConfig.LAST_ELEVATOR_ID = DEV2;
		// The machine-room flag is cleared so that the read below is what sets it.
		elevator().setJiFangisoppen(false);
		Intent i = new Intent(pc.get(), OpenPartContentActivity2.class).putExtra("position", 3);
		OpenPartContentActivity2 room = withReader(Robolectric.buildActivity(OpenPartContentActivity2.class, i).setup().get(), null);
		// DEV2 is the number put in LAST_ELEVATOR_ID, and here it is read in place of the
		// machine-room tag.
		read(room, DEV2);
		started(room);
		assertTrue(elevator().isJiFangisoppen());
		// An open part goes straight to its items.
		Activity again = Robolectric.buildActivity(OpenPartContentActivity2.class, i).setup().get();
		// With its part already open, the screen finishes itself and starts the items at once.
		assertTrue(again.isFinishing());
		assertEquals(MaintainPartContentActivity.class.getName(), started(again).getComponent().getClassName());

		// QR mode 4: the pit opens with its code through the scanner (where 2).
		resetState();
		pc = partList(DEV1, 4, R.id.maintenanceType1Button);
		lv = (ListView) pc.get().findViewById(R.id.require_part_list);
		assertEquals("(已解锁)", row(lv, 2, R.id.lock));
		clickRow(lv, 1);
		Intent scan = started(pc.get());
		// Row 1 is sent as position 2, just as the machine room's row 2 was sent as position 3
		// above. Where 2 selects the scanner's part-unlock use.
		assertEquals(2, scan.getIntExtra("where", 0));
		assertEquals(2, scan.getIntExtra("position", 0));
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The pit's code is shown as a camera frame. It opens the items and sets only the pit
		// flag.
		showQr(capture, mConfig.MIMA_KENGDI_2);
		assertEquals(MaintainPartContentActivity.class.getName(), started(capture).getComponent().getClassName());
		assertTrue(elevator().isDiKengisoppen());
		assertFalse(elevator().isJiaoDingisoppen());
	}

	@Test
	public void itemsAreMarkedOnThreePagesAndThePartListCountsWhatIsLeft() throws Exception {
		ActivityController<MaintainPartActivity> pc = partList(DEV1, 3, R.id.maintenanceType1Button);
		ListView parts = (ListView) pc.get().findViewById(R.id.require_part_list);
		clickRow(parts, 2);
		OpenPartContentActivity2 open = next(pc.get(), OpenPartContentActivity2.class);
		ActivityController<MaintainPartContentActivity> cc = controller(open, MaintainPartContentActivity.class);
		MaintainPartContentActivity content = cc.get();
		RequirePartData room = MaintainPartContentActivity.curRequirePartData;
		assertEquals("机房", room.getTypeName());
		int n = room.getRequirementListData().Count();
		ListView todo = page(content, 0);
		// The first page's adapter holds one row more than the part has items, so each count here
		// subtracts one.
		assertEquals(n, todo.getAdapter().getCount() - 1);

		// One item: "发现问题" with a remark.
		todo.performItemClick(null, 1, 1);
		MaintainRequirementActivity option = next(content, MaintainRequirementActivity.class);
		RequireContentData first = MaintainRequirementActivity.curChoiceRequireContentData;
		// Row 1 of the options asks for a remark in a dialog. Confirming stores both the option
		// and the remark, and closes the screen.
		clickRow((ListView) option.findViewById(R.id.record_list), 1);
		Dialog remark = dialog("发现问题");
		((EditText) remark.findViewById(R.id.inputEdit)).setText("制动器异响");
		remark.findViewById(R.id.leftBtn).performClick();
		assertTrue(option.isFinishing());
		assertEquals(OptionsEnum.TYPE.HAVE_PROBLEM, first.getOption());
		assertEquals("制动器异响", first.getRemarks());
		// After a redraw, the item has moved from the to-do page to the problem page.
		cc.pause().resume();
		assertEquals(n - 1, todo.getAdapter().getCount() - 1);
		assertEquals(1, page(content, 1).getAdapter().getCount() - 1);

		// The rest in bulk: select all, "维保完毕", confirm.
		View bar = (View) todo.getParent();
		bar.findViewById(R.id.allok).performClick();
		bar.findViewById(R.id.ok).performClick();
		dialog("确定全部维保完毕?").findViewById(R.id.leftBtn).performClick();
		assertTrue(content.isFinishing());
		// Btn3 shows the third page, which now holds the other n-1 items. The item marked with a
		// problem keeps that option.
		content.findViewById(R.id.Btn3).performClick();
		assertEquals(n - 1, page(content, 2).getAdapter().getCount() - 1);
		assertEquals(OptionsEnum.TYPE.HAVE_PROBLEM, first.getOption());

		// The part list shows the machine room as finished and its flag is set. Row 0 still counts
		// every item of its part.
		pc.pause().resume();
		assertEquals("维保完毕", row(parts, 2, R.id.noRepairNum));
		assertTrue(elevator().isJiFangisok());
		assertEquals("还有" + events(Constants.BYWB, 0) + "未维保", row(parts, 0, R.id.noRepairNum));
	}

	@Test
	public void recordReviewWarnsOfItemsLeftAndSavesAFinishedRecordOnce() throws Exception {
		MaintainPartActivity parts = partList(DEV1, 3, R.id.maintenanceType1Button).get();
		// The review is opened without marking anything.
		parts.findViewById(R.id.sendBtn).performClick();
		ActivityController<MaintainRecordActivity> rc = controller(parts, MaintainRecordActivity.class);
		MaintainRecordActivity review = rc.get();
		ListView lv = (ListView) review.findViewById(R.id.require_list);
		// The review lists every item of the four parts. For example, parts of a, b, c and d items
		// give a+b+c+d rows.
		int total = 0;
		for (int i = 0; i < 4; i++)
			total += events(Constants.BYWB, i);
		assertEquals(total, lv.getAdapter().getCount());
		assertEquals("未维保", row(lv, 0, R.id.optionText));
		// A row opens its item; the option chosen there shows on the review.
		clickRow(lv, 0);
		MaintainRequirementActivity item = next(review, MaintainRequirementActivity.class);
		clickRow((ListView) item.findViewById(R.id.record_list), 0);
		dialog("此项内容维修完毕?").findViewById(R.id.leftBtn).performClick();
		assertTrue(item.isFinishing());
		// A full stop and restart makes the review redraw the option chosen on the item screen.
		rc.pause().stop().restart().start().resume();
		assertEquals("已维保，未发现问题", row(lv, 0, R.id.optionText));
		// Saving with items left shows the warning dialog and stores nothing.
		review.findViewById(R.id.saveBtn).performClick();
		dialog("维保未完成，请维保完所有的项目后再保存！");
		assertNull(SharedUtil.readMaintainRecordList(review));

		// finishAll marks everything, with the first item of the first part as a problem. That is
		// what makes isBreakdownFlag true below.
		finishAll(DataModel.getInstance().getRequirePartList(), "钢丝绳断丝");
		rc.pause().stop().restart().start().resume();
		assertEquals("发现问题", row(lv, 0, R.id.optionText));
		assertEquals("已维保，未发现问题", row(lv, 1, R.id.optionText));
		// Save is pressed twice, but only one record may be stored.
		review.findViewById(R.id.saveBtn).performClick();
		review.findViewById(R.id.saveBtn).performClick();
		List<Map<String, Object>> saved = SharedUtil.readMaintainRecordList(review);
		assertEquals(1, saved.size());
		assertEquals(DEV1, ((ElevatorInfo) saved.get(0).get("ElevatorInfo")).getDeviceNo());
		assertEquals(true, saved.get(0).get("isBreakdownFlag"));
		assertEquals("半月维护", saved.get(0).get("maintenanceType"));
		assertEquals(total, ((List<?>) saved.get(0).get("items")).size());
	}

	@Test
	public void partListSavesThroughTheStoredElevatorWhenMemoryLostIt() throws Exception {
		ActivityController<MaintainPartActivity> pc = partList(DEV1, 3, R.id.maintenanceType1Button);
		pc.pause().resume();
		RequirePartData top = (RequirePartData) DataModel.getInstance().getRequirePartList().GetData(0);
		((RequireContentData) top.getRequirementListData().GetData(0)).setOption(OptionsEnum.TYPE.HAVE_PROBLEM);
		// As an item's screen does, then the app's memory loses the elevator (a restarted process).
		SharedUtil.saveMaintainInfo(pc.get(), DataModel.getInstance().getRequirePartList());
		mConfig.ElevatorList_Map = new HashMap<String, Object>();
		// Pausing must still write the elevator, from the stored copy: the stored entry for DEV1
		// then carries the breakdown flag and the problem option.
		pc.pause();
		Map<String, ElevatorListData> saved = SharedUtil.readElevatorList(pc.get());
		assertTrue(saved.get(DEV1).isBreakdownFlag());
		assertEquals(OptionsEnum.TYPE.HAVE_PROBLEM, ((RequireContentData) saved.get(DEV1).getItems().get(0)).getOption());
	}

	@Test
	public void problemPageWithoutAPartIgnoresItsButtons() throws Exception {
		// A bare FragmentActivity hosts the problem page with no current part. Its three buttons
		// must then show no toast and must not finish the host.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MaintainPartContentPager2Fragment page = new MaintainPartContentPager2Fragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		for (int id : new int[] { R.id.allok, R.id.allno, R.id.ok })
			page.getView().findViewById(id).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(host.isFinishing());
	}

	/**
	 * The latest dialog must be the resume question. The given button is then clicked.
	 */
	static void splashChoice(int button) {
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("上次维保未完成", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(button).performClick();
	}

	@Test
	public void splashOffersToResumeAnUnfinishedMaintenance() throws Exception {
		ActivityController<MaintainPartActivity> pc = partList(DEV1, 3, R.id.maintenanceType1Button);
		RequirePartData top = (RequirePartData) DataModel.getInstance().getRequirePartList().GetData(0);
		((RequireContentData) top.getRequirementListData().GetData(0)).setOption(OptionsEnum.TYPE.NO_PROBLEM);
		pc.pause();
		// The first part's items minus the one marked, which is what the resumed list must show.
		int left = events(Constants.BYWB, 0) - 1;

		// The app starts again: nothing is left in memory.
		resetState();
		// WHOWHAT is set to 1 so that seeing 3 afterwards proves resuming restored the stored
		// mode.
		mConfig.WHOWHAT = 1;
		// The splash asks at once, from onCreate.
		Activity splash = Robolectric.buildActivity(Welcome_activity.class).create().get();
		// The left button resumes. The Intent leads back to the part list with the elevator, type
		// and progress restored.
		splashChoice(R.id.leftBtn);
		Intent resume = shadowOf(splash).getNextStartedActivity();
		assertEquals(MaintainPartActivity.class.getName(), resume.getComponent().getClassName());
		ListView lv = (ListView) Robolectric.buildActivity(MaintainPartActivity.class, resume).setup().get()
				.findViewById(R.id.require_part_list);
		assertEquals(3, mConfig.WHOWHAT);
		assertEquals(DEV1, mConfig.ELEVATOR_ID);
		assertEquals("半月维护", DataModel.getInstance().getMaintenanceType());
		assertEquals("还有" + left + "未维保", row(lv, 0, R.id.noRepairNum));

		// Restart clears it: the next launch goes to the login screen.
		splash = Robolectric.buildActivity(Welcome_activity.class).create().get();
		// The right button discards the stored list and maintenance info, and sends the user to
		// login.
		splashChoice(R.id.rightBtn);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(SharedUtil.readElevatorList(splash));
		assertNull(SharedUtil.readMaintainInfo(splash));
	}
}
