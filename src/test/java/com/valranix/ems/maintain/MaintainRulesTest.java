/*
 * Checks maintenance data rules without any screens. It covers how a server checklist becomes
 * per-part item lists sorted by numeric id, how the upload model turns items into post fields, and
 * how many saved records survive a save and a read. The first test sets the current elevator and
 * its entry in mConfig before building the checklist model, because the model's result is expected
 * in that entry and in the resume store. The bad checklist is added to the stub server only inside
 * a try/finally, so later tests see the usual set.
 */
package com.valranix.ems.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.Constants;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.data.RequirementListData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetRequireListModelOfPost;
import com.valranix.ems.model.GetRequireListModelOfPost2;
import com.valranix.ems.model.UploadRecordPostModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the maintenance jobs rest on: checklist parsing and order, upload fields, saved-record limit. */
@RunWith(RobolectricTestRunner.class)
public class MaintainRulesTest extends MaintainBase {

	/**
	 * Builds one checklist item. Option and remarks may be null: the ordering check leaves the
	 * option out, and the upload test relies on a null remark.
	 */
	static RequireContentData item(int index, OptionsEnum.TYPE option, String remarks) {
		RequireContentData d = new RequireContentData();
		d.setIndex(index);
		d.setOption(option);
		d.setRemarks(remarks);
		return d;
	}

	@Test
	public void checklistIsParsedPerPartInIdOrder() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The parsed list is expected under the current elevator's entry, so both the id and an
		// empty entry for it must exist before the model runs.
		mConfig.ELEVATOR_ID = DEV1;
		mConfig.ElevatorList_Map.put(DEV1, new ElevatorListData());
		// The half-year list has its ids out of order inside each category ("123","124","81"...).
		assertTrue(new GetRequireListModelOfPost2("乘客电梯", "半年维护", ctx).getResult());
		MyListBaseData parts = DataModel.getInstance().getRequirePartList();
		// The expected parts are read straight from Constants.BNWB. The model's parts must match
		// its categories one for one and in the same order.
		JSONArray context = JSON.parseObject(Constants.BNWB).getJSONArray("context");
		assertEquals(context.size(), parts.Count());
		for (int i = 0; i < parts.Count(); i++) {
			RequirePartData part = (RequirePartData) parts.GetData(i);
			JSONArray events = context.getJSONObject(i).getJSONArray("events");
			assertEquals(context.getJSONObject(i).getString("category"), part.getTypeName());
			List<Integer> expected = new ArrayList<>();
			for (int j = 0; j < events.size(); j++)
				expected.add(Integer.parseInt(events.getJSONObject(j).getString("id").trim()));
			java.util.Collections.sort(expected);
			List<Integer> got = new ArrayList<>();
			for (int j = 0; j < part.getRequirementListData().Count(); j++)
				got.add(((RequireContentData) part.getRequirementListData().GetData(j)).getIndex());
			assertEquals(expected, got);
		}
		// The elevator's entry holds the same list, and it is saved for a resume.
		assertSame(parts, ((ElevatorListData) mConfig.ElevatorList_Map.get(DEV1)).getRequirePartList());
		// The resume data, read back, must hold as many parts as the live list, so getResult has
		// saved it.
		assertEquals(parts.Count(), SharedUtil.readMaintainInfo(ctx).Count());

		// Equal ids keep their arrival order.
		RequirementListData list = new RequirementListData();
		RequireContentData a = item(5, null, "a"), b = item(3, null, "b"), c = item(5, null, "c");
		list.AddData(a);
		list.AddData(b);
		list.AddData(c);
		// b, with id 3, comes first. a and c share id 5 and must stay in arrival order, so the
		// list's sort has to be stable.
		assertEquals(Arrays.asList(b, a, c), list.getDataList());

		// A server checklist with an id that is not a number is refused as a whole.
		JSONObject bad = JSON.parseObject("{\"elevatorType\":\"测试电梯\",\"maintainType\":\"W\",\"context\":[{\"category\":\"机房\","
				+ "\"events\":[{\"id\":\"7\",\"event\":\"曳引机\",\"requirement\":\"正常\"},{\"id\":\"x8\",\"event\":\"制动器\",\"requirement\":\"正常\"}]}]}");
		// Removed in the finally block, so a failed assertion does not leave this checklist on the
		// server for other tests.
		server.checklists.add(bad);
		try {
			mConfig.userId_only = "1001";
			GetRequireListModelOfPost model = new GetRequireListModelOfPost(ctx, "测试电梯", "半月维护", "1001");
			// postRequest succeeding while getResult fails shows the answer arrived but was
			// refused. The one non-numeric id "x8" rejects the whole checklist, and no part list
			// is left in DataModel.
			assertTrue(model.postRequest());
			assertFalse(model.getResult());
			assertNull(DataModel.getInstance().getRequirePartList());
		} finally {
			server.checklists.remove(bad);
		}
	}

	@Test
	public void uploadSendsEachItemWithItsServerStatus() throws Exception {
		List<BaseData> items = new ArrayList<>();
		items.add(item(3, OptionsEnum.TYPE.NO_PROBLEM, null));
		// A null entry between real items, which must be skipped rather than sent or cause a
		// failure.
		items.add(null);
		items.add(item(1, OptionsEnum.TYPE.HAVE_PROBLEM, "钢丝绳断丝"));
		items.add(item(2, OptionsEnum.TYPE.NO_MAINTENANCE, null));
		UploadRecordPostModel model = new UploadRecordPostModel(RuntimeEnvironment.getApplication(), "101", "半月维护",
				"乘客电梯", "1001_李四", 1000L, 2000L, "科技路", 108.9, 34.2, items, true, 0);
		// The post params are flattened into a map so each field can be checked by name. Items
		// keep their given order (3, 1, 2), not id order. No problem, have problem and no
		// maintenance map to status 1, 2 and 3.
		Map<String, String> p = new HashMap<>();
		for (NameValuePair pair : model.getPostParams())
			p.put(pair.getName(), pair.getValue());
		// Null items are left out; a missing remark is sent as "".
		assertEquals(JSON.parseArray("[{\"eventID\":3,\"status\":\"1\",\"remarks\":\"\"},{\"eventID\":1,\"status\":\"2\",\"remarks\":\"钢丝绳断丝\"},"
				+ "{\"eventID\":2,\"status\":\"3\",\"remarks\":\"\"}]"), JSON.parseArray(p.get("items")));
		// The boolean passed after the item list comes back as the text "true".
		assertEquals("true", p.get("isBreakdown"));
		assertEquals("1001_李四", p.get("userId"));
		// Timestamps are sent as the plain decimal text of the longs given.
		assertEquals("1000", p.get("maintainStartTimestamp"));
		assertEquals("2000", p.get("maintainEndTimestamp"));
		assertEquals("半月维护", p.get("maintainType"));
	}

	@Test
	public void savedRecordListKeepsTheLatestTwenty() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<Map<String, Object>> list = new ArrayList<>();
		TechnicianInfo t = new TechnicianInfo();
		t.setName("张伟");
		// Saves 21 records, one over the limit, with device numbers D0 to D20.
		for (int i = 0; i < 21; i++) {
			ElevatorInfo e = new ElevatorInfo();
			e.setDeviceNo("D" + i);
			Map<String, Object> m = new HashMap<>();
			m.put("ElevatorInfo", e);
			m.put("TechnicianInfo", t);
			m.put("startTime", 1L);
			m.put("endTime", 2L);
			list.add(m);
		}
		SharedUtil.saveMaintainRecordList(ctx, list);
		List<Map<String, Object>> read = SharedUtil.readMaintainRecordList(ctx);
		// Only 20 come back and the first is D1, so the oldest record, D0, is the one dropped and
		// the rest keep their order.
		assertEquals(20, read.size());
		assertEquals("D1", ((ElevatorInfo) read.get(0).get("ElevatorInfo")).getDeviceNo());
		assertEquals("D20", ((ElevatorInfo) read.get(19).get("ElevatorInfo")).getDeviceNo());
	}
}
