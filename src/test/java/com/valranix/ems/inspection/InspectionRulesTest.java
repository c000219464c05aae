/*
 * Tests, under Robolectric, the rules behind the inspection screens. It fills the static list
 * `mConfig.AllEventsData` and checks how `GetInspectionMoreData` groups it by first and second
 * level, and how the two part adapters count items that are not yet passed. It then feeds events
 * replies to `GetInspectionEventsModel`, which writes into that same static list. Last, it reads
 * the `items` JSON that `InspectionUpLoadRecordMode` puts into its POST parameters. Tests share
 * static config, so each one sets every field it reads before it acts.
 */
package com.valranix.ems.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.InspectionPartAdapter;
import com.valranix.ems.adapter.InspectionPartContentAdapter;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.SecondData;
import com.valranix.ems.model.GetInspectionEventsModel;
import com.valranix.ems.model.InspectionUpLoadRecordMode;
import com.valranix.ems.utils.GetInspectionMoreData;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import org.apache.http.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import emsstub.StubServer;

/** The rules the inspection screens rest on: grouping and counts, the events reply, the upload's items. */
@RunWith(RobolectricTestRunner.class)
public class InspectionRulesTest {

	/**
	 * Starts the shared stub server once for the class, before any test runs.
	 */
	@BeforeClass
	public static void serverBeforeUrlUtils() {
		// Only the side effect matters here; the returned server is not kept.
		StubServer.shared();
	}

	/**
	 * Derives the description from the name, so "停止装置" gets "停止装置的要求"; the lookup assert below
	 * relies on this.
	 */
	private static InspectionEventsData item(String id, String first, String second, String name) {
		InspectionEventsData d = new InspectionEventsData();
		d.setId(id);
		d.setFirst(first);
		d.setSecond(second);
		d.setName(name);
		d.setDesc(name + "的要求");
		return d;
	}

	/**
	 * Sets option, status and remark together; the tests pair NO_PROBLEM with status "1" and
	 * HAVE_PROBLEM with status "2".
	 */
	private static void mark(InspectionEventsData d, OptionsEnum.TYPE_INSPECTION option, String status, String remarks) {
		d.setOption(option);
		d.setInspectionStatus(status);
		d.setRemarks(remarks);
	}

	/**
	 * Builds the row at `position` with no view to reuse and a fresh FrameLayout parent, then
	 * reads the count text the adapter wrote into `noRepairNum`.
	 */
	private static String rowCount(android.widget.BaseAdapter adapter, int position) {
		View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) row.findViewById(R.id.noRepairNum)).getText().toString();
	}

	@Test
	public void groupsByLevelAndCountsOpenItems() {
		List<InspectionEventsData> all = new ArrayList<>(Arrays.asList(
				item("1", "机房", "驱动主机", "曳引轮"), item("2", "机房", "控制柜", "断相保护"),
				item("3", "井道", "底坑", "停止装置"), item("4", "机房", "驱动主机", "噪声"),
				item("5", "井道", "安全门", "安全门尺寸")));
		// Every `GetInspectionMoreData` call below reads this list, so the marks made later on
		// `all` change what the adapters count.
		mConfig.AllEventsData = all;

		List<String> firsts = new ArrayList<>();
		// First levels come back once each, in order of first appearance: 机房 (items 1, 2, 4), then
		// 井道 (items 3, 5).
		for (InspectionEventsData f : new GetInspectionMoreData().getFist()) firsts.add(f.getFirst());
		assertEquals(Arrays.asList("机房", "井道"), firsts);

		List<String> seconds = new ArrayList<>();
		for (SecondData s : new GetInspectionMoreData().getgetSecondByFist("机房")) seconds.add(s.getSecond());
		// The second-level lookup keeps duplicates: 驱动主机 is listed twice because items 1 and 4
		// both carry it.
		assertEquals(Arrays.asList("驱动主机", "控制柜", "驱动主机"), seconds);
		// Both items under 驱动主机 come back, 曳引轮 and 噪声, though they sit at positions 0 and 3.
		assertEquals(2, new GetInspectionMoreData().getnameBySecond("驱动主机").size());
		assertEquals("停止装置的要求", new GetInspectionMoreData().getDescStringByName("停止装置"));
		// The id is found by name: 噪声 is item "4".
		assertEquals("4", new GetInspectionMoreData().getIdByName("噪声"));

		// 合格 closes an item; 不合格 and 未检验 stay open on every level.
		mark(all.get(0), OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION, "1", "");
		// A failed item with a remark still counts as open.
		mark(all.get(3), OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION, "2", "磨损");
		mark(all.get(1), OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION, "1", "");
		Context ctx = RuntimeEnvironment.getApplication();
		// Level one counts 机房 as items 1, 2, 4; two of them are passed and item 4 has failed, so
		// "还有1未检验". 井道 has items 3 and 5, both untouched, so "还有2未检验".
		InspectionPartAdapter level1 = new InspectionPartAdapter(ctx, new GetInspectionMoreData().getFist());
		assertEquals("还有1未检验", rowCount(level1, 0));
		assertEquals("还有2未检验", rowCount(level1, 1));
		// The level-two rows are built by hand, one per name, rather than taken from the grouping,
		// which would repeat 驱动主机.
		List<SecondData> s2 = new ArrayList<>();
		for (String n : new String[] {"驱动主机", "控制柜"}) {
			SecondData d = new SecondData();
			d.setSecond(n);
			s2.add(d);
		}
		InspectionPartContentAdapter level2 = new InspectionPartContentAdapter(ctx, s2);
		// 驱动主机 holds item 1 (passed) and item 4 (failed), which leaves 1 open; 控制柜 holds only the
		// passed item 2, so its row reads 检验完毕 instead of a count.
		assertEquals("还有1未检验", rowCount(level2, 0));
		assertEquals("检验完毕", rowCount(level2, 1));
	}

	/**
	 * Feeds the reply as UTF-8 bytes to `DoThing` for the type "定期检验" and returns the model's
	 * verdict.
	 */
	private static boolean parse(String reply) throws Exception {
		GetInspectionEventsModel model = new GetInspectionEventsModel(RuntimeEnvironment.getApplication(), "定期检验");
		model.DoThing(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
		return model.getResult();
	}

	@Test
	public void parsesEventsReplyAndRejectsErrors() throws Exception {
		// The parse runs with a current elevator id that has an entry in `ElevatorList_Map`, and
		// with an empty events list so the size checks count only parsed items.
		mConfig.ELEVATOR_ID = "31106101112013120008";
		mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, new ElevatorListData());
		mConfig.AllEventsData = new ArrayList<>();
		// The reply fields `id`, `inspectionType`, `firstStage`, `secondStage`, `inspectionName`
		// and `description` map onto id, type, first, second, name and desc, as the next asserts
		// check.
		assertTrue(parse("[{\"id\":\"7\",\"inspectionType\":\"定期检验\",\"firstStage\":\"井道\",\"secondStage\":\"底坑\","
				+ "\"inspectionName\":\"停止装置\",\"description\":\"红色双稳态\"},{\"id\":\"8\",\"inspectionType\":\"定期检验\","
				+ "\"firstStage\":\"轿厢\",\"secondStage\":\"照明\",\"inspectionName\":\"紧急照明\",\"description\":\"自动接通\"}]"));
		assertEquals(2, mConfig.AllEventsData.size());
		InspectionEventsData d = mConfig.AllEventsData.get(0);
		assertEquals(Arrays.asList("7", "定期检验", "井道", "底坑", "停止装置", "红色双稳态"),
				Arrays.asList(d.getId(), d.getType(), d.getFirst(), d.getSecond(), d.getName(), d.getDesc()));
		// A new item is 未检验 (status "3") and saved for a later resume.
		assertEquals(OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION, d.getOption());
		assertEquals("3", d.getInspectionStatus());
		// Both parsed items are also stored and can be read back through `SharedUtil`.
		assertEquals(2, SharedUtil.readInspectionInfo(RuntimeEnvironment.getApplication()).size());

		// An error object and an empty array are both rejected, and the list still holds 2, so a
		// failed parse neither clears nor adds items.
		assertFalse(parse("{\"result\":\"false\",\"error_msg\":\"无此类别\"}"));
		assertFalse(parse("[]"));
		assertEquals(2, mConfig.AllEventsData.size());
	}

	@Test
	public void uploadItemsCarryConclusionAndProblemText() throws Exception {
		// Four cases: passed, failed with a remark, never marked, and passed while an old remark
		// is left on it.
		InspectionEventsData ok = item("1", "机房", "驱动主机", "曳引轮");
		InspectionEventsData bad = item("2", "机房", "控制柜", "断相保护");
		InspectionEventsData open = item("3", "井道", "底坑", "停止装置");
		InspectionEventsData movedToOk = item("4", "井道", "安全门", "安全门尺寸");
		mark(ok, OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION, "1", "");
		mark(bad, OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION, "2", "不停梯");
		// Moved from 不合格 to 合格 in bulk: the old remark stays on the item.
		mark(movedToOk, OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION, "1", "门太窄");
		mConfig.userId_only = "2001";
		// The items go in this order, and the last argument comes back as the `type` parameter.
		InspectionUpLoadRecordMode model = new InspectionUpLoadRecordMode(RuntimeEnvironment.getApplication(), "101",
				1000L, 2000L, Arrays.asList(ok, bad, open, movedToOk), "王强", "赵校核", "西安", 108.9, 34.2, "定期检验");
		String items = null, type = null;
		// Picks two parameters out of the POST list by name; a later parameter with the same name
		// would overwrite an earlier one.
		for (NameValuePair p : model.getPostParams()) {
			if (p.getName().equals("items")) items = p.getValue();
			if (p.getName().equals("type")) type = p.getValue();
		}
		assertEquals("定期检验", type);
		JSONArray arr = JSON.parseArray(items);
		assertEquals(4, arr.size());
		// Each row is expected id, conclusion and problem text. The failed item sends "不合格：" plus
		// its remark. The unmarked item sends conclusion "3" with 合格. The moved item sends 合格
		// without its leftover remark "门太窄".
		String[][] want = {{"1", "1", "合格"}, {"2", "2", "不合格：不停梯"}, {"3", "3", "合格"}, {"4", "1", "合格"}};
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i][0], arr.getJSONObject(i).getString("insItemId"));
			assertEquals(want[i][1], arr.getJSONObject(i).getString("insConclusion"));
			assertEquals(want[i][2], arr.getJSONObject(i).getString("insProblem"));
		}
	}
}
