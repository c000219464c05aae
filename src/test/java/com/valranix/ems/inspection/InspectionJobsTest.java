/*
 * Drives the inspection flow against the shared stub server: login, code entry, elevator info,
 * type choice, three levels of parts, single-item screens, the review screen and upload. Helpers
 * chain screens by taking the intent each screen starts, asserting its target class and building
 * that activity. State is shared through the in-memory list mConfig.AllEventsData, the copy
 * SharedUtil saves, and the stub's received inspectionRecords. Saved statuses are strings: "1"
 * passed, "2" problem, "3" unchecked, as the assertions show.
 */
package com.valranix.ems.inspection;

import static com.valranix.ems.TestSupport.idleUntil;
import static com.valranix.ems.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.activities.ElevatorInfoActivity;
import com.valranix.ems.activities.LoginActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.activities.Welcome_activity;
import com.valranix.ems.activities.inspection.InspectionPartActivity;
import com.valranix.ems.activities.inspection.InspectionPartContentActivity;
import com.valranix.ems.activities.inspection.InspectionPartContentEventsActivity;
import com.valranix.ems.activities.inspection.InspectionRecordActivity;
import com.valranix.ems.activities.inspection.InspectionRequirementActivity;
import com.valranix.ems.activities.inspection.InspectionTypeSelectActivity;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.login.LoginJobsTest;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import emsstub.StubServer;

/** Inspection jobs, each from an inspector's login against the stub server (seed type 定期检验). */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {
	static StubServer server;
	/**
	 * These are row positions in an item screen's option list, used as click indices; they differ
	 * from the saved status strings ("1" passed, "2" problem, "3" unchecked).
	 */
	static final int UNCHECKED = 0, OK = 1, PROBLEM = 2;

	@BeforeClass
	public static void startServer() {
		// One shared instance for all tests, so received records accumulate; the upload test
		// counts from a snapshot instead of zero.
		server = StubServer.shared();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails with both class names if the previous screen started a different activity than
		// expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Login → code entry → elevator info → 开始检验 → types → 定期检验 → level 1. */
	static InspectionPartActivity level1() throws Exception {
		TechnicianInfoActivity tech = LoginJobsTest.logIn(R.id.loging_examine, "wangqiang", "888888");
		tech.findViewById(R.id.writenum).performClick();
		Intent toCode = nextStarted(tech);
		// The code-entry screen's class is taken from the intent, so whichever activity the button
		// starts is built.
		Activity code = Robolectric.buildActivity(Class.forName(toCode.getComponent().getClassName())
				.asSubclass(Activity.class), toCode).setup().get();
		((EditText) code.findViewById(R.id.writecode_et)).setText("31106101112013120008");
		code.findViewById(R.id.writecode_sure).performClick();
		ElevatorInfoActivity info = open(ElevatorInfoActivity.class, nextStarted(code));
		info.findViewById(R.id.elevatorInfoStartButton).performClick();
		InspectionTypeSelectActivity types = open(InspectionTypeSelectActivity.class, nextStarted(info));
		final ListView typeList = (ListView) types.findViewById(R.id.inspection_type_select_list);
		// The type list is filled after a server reply, so this waits until the adapter exists and
		// holds exactly two rows before reading it.
		idleUntil(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("定期检验", "年度自检"), texts(typeList, R.id.text));
		// Position 0 is 定期检验 per the assertion above; the first test checks that this choice lands
		// in DataModel.
		click(typeList, 0);
		return open(InspectionPartActivity.class, nextStarted(types));
	}

	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built with getView and no recycled view; rows without the id are
			// skipped, so the result can be shorter than the adapter count.
			View row = a.getView(i, null, list);
			if (row.findViewById(id) != null) out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}

	/** "name 还有N未检验" per row of a level list. */
	static List<String> rows(Activity level, int listId) {
		ListView list = (ListView) level.findViewById(listId);
		List<String> names = texts(list, R.id.text1), counts = texts(list, R.id.noRepairNum), out = new ArrayList<>();
		// Names and counts are paired by index, which requires every row to carry both views.
		for (int i = 0; i < names.size(); i++) out.add(names.get(i) + " " + counts.get(i));
		return out;
	}

	static void click(ListView list, int position) {
		// Clicks with a freshly built row view and passes the position as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static <T extends Activity> T openRow(Activity from, int listId, int position, Class<T> next) throws Exception {
		click((ListView) from.findViewById(listId), position);
		return open(next, nextStarted(from));
	}

	/** On an item's screen: 未检验 saves at once, 合格 asks first, 不合格 needs a remark. */
	static void choose(InspectionRequirementActivity item, int option, String remark) throws Exception {
		// The option index picks the row on the item screen's option list.
		click((ListView) item.findViewById(R.id.inspection_record_list), option);
		if (option == OK) {
			// 合格 shows a confirmation dialog whose left button confirms.
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("此项内容检验完毕?", ((TextView) d.findViewById(R.id.message)).getText().toString());
			d.findViewById(R.id.leftBtn).performClick();
		} else if (option == PROBLEM) {
			Dialog d = ShadowDialog.getLatestDialog();
			// The first press with an empty remark must be refused: a toast shows, the dialog
			// stays and the item screen keeps running.
			d.findViewById(R.id.leftBtn).performClick();
			assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
			assertFalse(item.isFinishing());
			((EditText) d.findViewById(R.id.inputEdit)).setText(remark);
			d.findViewById(R.id.leftBtn).performClick();
		}
		// Every option ends with the item screen finishing; 未检验 does so without any dialog.
		assertTrue(item.isFinishing());
	}

	static InspectionEventsData saved(String name) {
		// Reads the stored copy and returns the first item with that name; an absent name throws
		// an AssertionError carrying the name.
		for (InspectionEventsData d : SharedUtil.readInspectionInfo(RuntimeEnvironment.getApplication()))
			if (d.getName().equals(name)) return d;
		throw new AssertionError(name);
	}

	static InspectionEventsData event(String name) {
		// Reads the in-memory list, unlike saved, which reads the stored copy.
		for (InspectionEventsData d : mConfig.AllEventsData)
			if (d.getName().equals(name)) return d;
		throw new AssertionError(name);
	}

	/** Level 1 → 机房及相关设备 → 通道与通道门 → 通道设置 合格, 通道门 不合格. */
	static InspectionPartContentEventsActivity inspectTwo(InspectionPartActivity level1) throws Exception {
		// First row of level 1, then first row of level 2; items 0 and 1 of level 3 are then set
		// to passed and problem.
		InspectionPartContentActivity level2 = openRow(level1, R.id.inspection_part_list, 0, InspectionPartContentActivity.class);
		InspectionPartContentEventsActivity level3 = openRow(level2, R.id.inspection_part_content_event_list, 0,
				InspectionPartContentEventsActivity.class);
		choose(openRow(level3, R.id.inspection_part_content_event_list, 0, InspectionRequirementActivity.class), OK, null);
		choose(openRow(level3, R.id.inspection_part_content_event_list, 1, InspectionRequirementActivity.class), PROBLEM,
				"门向房内开启");
		return level3;
	}

	@Test
	public void typesFromServerThenLevel1Counts() throws Exception {
		InspectionPartActivity level1 = level1();
		assertEquals("定期检验", DataModel.getInstance().getInspectionType());
		// The open counts sum to 10 (5 + 2 + 3), the same number of items the upload test finds in
		// the record.
		assertEquals(Arrays.asList("机房及相关设备 还有5未检验", "井道及相关设备 还有2未检验", "轿厢与层门 还有3未检验"),
				rows(level1, R.id.inspection_part_list));
	}

	@Test
	public void threeLevelsAndOneItemsRecord() throws Exception {
		InspectionPartActivity level1 = level1();
		InspectionPartContentActivity level2 = openRow(level1, R.id.inspection_part_list, 0, InspectionPartContentActivity.class);
		assertEquals("机房及相关设备", ((TextView) level2.findViewById(R.id.titleText)).getText().toString());
		assertEquals(Arrays.asList("通道与通道门 还有2未检验", "驱动主机 还有2未检验", "控制柜 还有1未检验"),
				rows(level2, R.id.inspection_part_content_event_list));
		InspectionPartContentEventsActivity level3 = openRow(level2, R.id.inspection_part_content_event_list, 0,
				InspectionPartContentEventsActivity.class);
		InspectionRequirementActivity item = openRow(level3, R.id.inspection_part_content_event_list, 0,
				InspectionRequirementActivity.class);
		assertEquals("应在任何情况下均能安全方便地使用，通道应设置永久性电气照明",
				((TextView) item.findViewById(R.id.inspection_record_recordDescription)).getText().toString());
		choose(item, OK, null);
		choose(openRow(level3, R.id.inspection_part_content_event_list, 1, InspectionRequirementActivity.class), PROBLEM,
				"门向房内开启");
		assertEquals(Arrays.asList("通道设置 已检验未发现问题", "通道门 发现问题"), rows(level3, R.id.inspection_part_content_event_list));
		// 不合格 items still count as open on the upper levels
		assertEquals("通道与通道门 还有1未检验", rows(level2, R.id.inspection_part_content_event_list).get(0));
		// Only the passed item closes, so the first part drops from 5 to 4 while the problem item
		// still counts as open.
		assertEquals("机房及相关设备 还有4未检验", rows(level1, R.id.inspection_part_list).get(0));

		// 未检验 after 合格 reopens the item
		choose(openRow(level3, R.id.inspection_part_content_event_list, 0, InspectionRequirementActivity.class), UNCHECKED, null);
		assertEquals("通道设置 未检验", rows(level3, R.id.inspection_part_content_event_list).get(0));
		// After the reset the stored status is "3" and the remark is empty.
		assertEquals(Arrays.asList("3", ""), Arrays.asList(saved("通道设置").getInspectionStatus(), saved("通道设置").getRemarks()));
		assertEquals(Arrays.asList("2", "门向房内开启"),
				Arrays.asList(saved("通道门").getInspectionStatus(), saved("通道门").getRemarks()));
	}

	static String counters(Activity record) {
		return ((TextView) record.findViewById(R.id.inspection_record_activity_tv1)).getText() + "/"
				+ ((TextView) record.findViewById(R.id.inspection_record_activity_tv2)).getText() + "/"
				+ ((TextView) record.findViewById(R.id.inspection_record_activity_tv3)).getText();
	}

	static Fragment page(InspectionRecordActivity record, int i) {
		ViewPager pager = (ViewPager) record.findViewById(R.id.inspection_record_activity_pager);
		pager.setCurrentItem(i);
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	static InspectionRecordActivity openReview(Activity level) throws Exception {
		// the screen's last view is its "检验记录" button (XML onClick "submit")
		ViewGroup root = (ViewGroup) ((ViewGroup) level.findViewById(android.R.id.content)).getChildAt(0);
		// The button is the last child of the content root's first child.
		root.getChildAt(root.getChildCount() - 1).performClick();
		return open(InspectionRecordActivity.class, nextStarted(level));
	}

	@Test
	public void reviewPagesTapAndBulkEdit() throws Exception {
		InspectionPartActivity level1 = level1();
		inspectTwo(level1);
		InspectionRecordActivity record = openReview(level1);
		// Counters read unchecked/problem/passed: 10 items give 8 unchecked, 1 problem (通道门), 1
		// passed (通道设置).
		assertEquals("8/1/1", counters(record));

		// tap the 不合格 item and make it 合格
		Fragment problems = page(record, 1);
		ListView list = (ListView) problems.getView().findViewById(R.id.Listview);
		// Position 1 is the first data row, because these lists carry a header, as the wrapped
		// adapter used below shows.
		click(list, 1);
		InspectionRequirementActivity item = open(InspectionRequirementActivity.class, nextStarted(record));
		assertEquals("通道门", ((TextView) item.findViewById(R.id.inspection_record_content)).getText().toString());
		choose(item, OK, null);
		// Rebuilt with an empty intent rather than a started one, so the counters are recomputed
		// from current data: the problem item moved to passed, giving 8/0/2.
		record = Robolectric.buildActivity(InspectionRecordActivity.class, new Intent()).setup().get();
		assertEquals("8/0/2", counters(record));

		// on the 未检验 page check rows 0 and 2 and mark them 合格 in bulk
		Fragment open = page(record, 0);
		list = (ListView) open.getView().findViewById(R.id.Listview);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<>();
		// Names are read from the wrapped adapter before the edit, so indices skip the header and
		// stay valid after the page changes.
		for (int i = 0; i < rows.getCount(); i++) names.add((String) rows.getItem(i));
		for (int i : new int[] {0, 2}) rows.getView(i, null, list).findViewById(R.id.cb).performClick();
		open.getView().findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		for (int i = 0; i < names.size(); i++)
			assertEquals(names.get(i), i == 0 || i == 2 ? "1" : "3", event(names.get(i)).getInspectionStatus());
		// "11" is the two earlier items' statuses joined: both now passed.
		assertEquals("11", event("通道设置").getInspectionStatus() + event("通道门").getInspectionStatus());
		record = open(InspectionRecordActivity.class, nextStarted(record));
		// Unchecked 8 - 2 = 6, passed 2 + 2 = 4.
		assertEquals("6/0/4", counters(record));
	}

	/** Checks one row of a review page, confirms, and returns the review screen opened next. */
	static InspectionRecordActivity bulk(InspectionRecordActivity record, int pageIndex, int row) throws Exception {
		Fragment p = page(record, pageIndex);
		ListView list = (ListView) p.getView().findViewById(R.id.Listview);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list).findViewById(R.id.cb).performClick();
		p.getView().findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		return open(InspectionRecordActivity.class, nextStarted(record));
	}

	@Test
	public void bulkEditOnProblemAndPassedPagesChangesTheCheckedRows() throws Exception {
		InspectionPartActivity level1 = level1();
		inspectTwo(level1); // 合格 通道设置 (first of all items), 不合格 通道门 (second)
		// The third item is set passed in memory only, before the review opens, so the counts
		// become 7/1/2 instead of 8/1/1.
		InspectionEventsData third = mConfig.AllEventsData.get(2);
		third.setOption(OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION);
		third.setInspectionStatus("1");
		InspectionRecordActivity record = openReview(level1);
		assertEquals("7/1/2", counters(record));

		// 合格 page rows: 通道设置, third; reset row 1 to 未检验
		record = bulk(record, 2, 1);
		assertEquals("3", third.getInspectionStatus());
		assertEquals("12", event("通道设置").getInspectionStatus() + event("通道门").getInspectionStatus());
		// 不合格 page's only row is 通道门; mark it 合格
		record = bulk(record, 1, 0);
		assertEquals("1", event("通道门").getInspectionStatus());
		// Unchecked 7 + 1 = 8, problem 1 - 1 = 0, passed 2 - 1 + 1 = 2.
		assertEquals("8/0/2", counters(record));
	}

	@Test
	public void uploadWithCheckerName() throws Exception {
		InspectionPartActivity level1 = level1();
		inspectTwo(level1);
		InspectionRecordActivity record = openReview(level1);
		// Snapshot of the shared server's record count, so only the record this upload adds is
		// inspected.
		int before = server.inspectionRecords.size();
		record.findViewById(R.id.inspection_record_activity_sendBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with an empty checker name is refused: a toast shows and the dialog stays
		// open.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "输入不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ask.isShowing());
		((EditText) shadowOf(ask).getView()).setText("赵校核");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !ask.isShowing());
		// A second dialog asks to submit while 8 items remain unchecked; the left button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick(); // 还有8项未检验，确认提交
		// Waits for both the record reaching the server and the success message, since the upload
		// runs off the main thread.
		idleUntil(() -> server.inspectionRecords.size() > before
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("上传成功"));

		JSONObject rec = server.inspectionRecords.get(before);
		// elevatorId and type come from the flow, inspectionUser is the logged-in inspector's
		// display name, checkUser is the typed name.
		assertEquals(Arrays.asList("101", "王强", "赵校核", "定期检验"), Arrays.asList(rec.getString("elevatorId"),
				rec.getString("inspectionUser"), rec.getString("checkUser"), rec.getString("type")));
		JSONArray items = rec.getJSONArray("items");
		// All 10 items are sent, not only the checked ones.
		assertEquals(10, items.size());
		assertEquals("{\"insItemId\":\"1\",\"insConclusion\":\"1\",\"insProblem\":\"合格\"}", ordered(items.getJSONObject(0)));
		assertEquals("{\"insItemId\":\"2\",\"insConclusion\":\"2\",\"insProblem\":\"不合格：门向房内开启\"}", ordered(items.getJSONObject(1)));
		assertEquals("{\"insItemId\":\"3\",\"insConclusion\":\"3\",\"insProblem\":\"合格\"}", ordered(items.getJSONObject(2)));

		// The success dialog's button returns to the technician screen, and the saved progress is
		// then cleared to null.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiBtn).performClick();
		open(TechnicianInfoActivity.class, nextStarted(record));
		assertEquals(null, SharedUtil.readInspectionInfo(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Rebuilds each item in a fixed key order, so the comparison does not depend on the order
	 * fastjson writes fields.
	 */
	static String ordered(JSONObject o) {
		return "{\"insItemId\":\"" + o.getString("insItemId") + "\",\"insConclusion\":\"" + o.getString("insConclusion")
				+ "\",\"insProblem\":\"" + o.getString("insProblem") + "\"}";
	}

	@Test
	public void resumeAnUnfinishedInspectionOrRestart() throws Exception {
		inspectTwo(level1());
		// Clears the in-memory list, so anything the splash screen shows must come from the stored
		// copy.
		mConfig.AllEventsData = new ArrayList<>();
		Activity splash = Robolectric.buildActivity(Welcome_activity.class).setup().get();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("上次检验未完成", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		// The left button resumes: level 1 opens with the stored results, first part at 4 open,
		// 通道门 still "2".
		ask.findViewById(R.id.leftBtn).performClick();
		InspectionPartActivity level1 = open(InspectionPartActivity.class, nextStarted(splash));
		assertEquals("机房及相关设备 还有4未检验", rows(level1, R.id.inspection_part_list).get(0));
		assertEquals("2", event("通道门").getInspectionStatus());

		splash = Robolectric.buildActivity(Welcome_activity.class).setup().get();
		// The right button restarts instead: the login screen opens and the stored progress is
		// gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		open(LoginActivity.class, nextStarted(splash));
		assertEquals(null, SharedUtil.readInspectionInfo(RuntimeEnvironment.getApplication()));
	}
}
