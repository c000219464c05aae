/*
 * Tests how the maintenance and inspection elevator-by-code models and the property elevator-list
 * model parse replies into shared static state. That state is DataModel's current elevator,
 * mConfig's elevator map, elevator id and error text, and the elevators SharedUtil stores. Each
 * test builds a JSON body, passes it to a model's DoThing or parseItem, and then checks getResult
 * and that shared state. reset clears that state before every test so nothing carries over. The
 * two elevator-by-code models are checked side by side and differ in whether they read LEVEL or
 * level.
 */
package com.valranix.ems.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetElevatorInfoModelOfPost;
import com.valranix.ems.model.GetElevatorListDataModel;
import com.valranix.ems.model.GetInspectionElevatorInfoModelOfPost;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsing rules of the three lookup models: error replies, missing keys, contentList as array or string. */
@RunWith(RobolectricTestRunner.class)
public class LookupModelsTest {
	/**
	 * One elevator reply in single quotes. It carries both LEVEL and level with different values,
	 * so an assertion can tell which key a model read. Its useCompanyNo P1 is the property number
	 * the list test asks for.
	 */
	static final String ELEVATOR = "{'elevator_id':'7','deviceNo':'D7','factoryNo':'F7','elevatorTypeDescription':'乘客电梯',"
			+ "'maintainCompany':'M','warrantyPeriod':'2016','weight':'1000kg','LEVEL':'9层','level':'9站','model':'X',"
			+ "'speed':'1m/s','brand':'B','useCompany':'U','useCompanyNo':'P1','useLocation':'L','innerNo':'I7'}";
	Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		emsstub.StubServer.shared(); // sets ems.server before UrlUtils is first loaded in this JVM
	}

	@Before
	public void reset() {
		// Every static the models write is cleared, including the stored elevator list. The error
		// tests compare ERROR_MSG with an empty string and rely on this.
		DataModel.reset();
		mConfig.ElevatorList_Map = new HashMap<String, Object>();
		mConfig.ELEVATOR_ID = "";
		mConfig.ERROR_MSG = "";
		SharedUtil.clearElevatorList(context);
	}

	private static ByteArrayInputStream body(String json) {
		// Every single quote becomes a double quote, so test JSON can be written without escapes.
		// A quote inside a value would be swapped too. "not json" has no quotes and reaches the
		// parser unchanged.
		return new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void elevatorByCodeRepliesForBothModels() {
		// The maintenance model fills DataModel and also files the elevator in ElevatorList_Map
		// under its deviceNo. assertSame shows the map entry holds the very object DataModel
		// returns. readElevatorInfo shows it was stored as well.
		GetElevatorInfoModelOfPost maintain = new GetElevatorInfoModelOfPost(context, "D7");
		assertTrue(maintain.DoThing(body(ELEVATOR)));
		assertTrue(maintain.getResult());
		ElevatorInfo e = DataModel.getInstance().getElevatorInfo();
		assertEquals("9层", e.getLevel()); // maintenance reads LEVEL
		assertEquals("F7", e.getNumber());
		assertEquals("D7", mConfig.ELEVATOR_ID);
		assertEquals(1, mConfig.ElevatorList_Map.size());
		assertSame(e, ((ElevatorListData) mConfig.ElevatorList_Map.get("D7")).getElevator_infot());
		assertEquals("P1", SharedUtil.readElevatorInfo(context).getUserCompanyNo());

		// The same body through the inspection model replaces DataModel's elevator. Only the level
		// and the maintain company are checked here.
		GetInspectionElevatorInfoModelOfPost inspect = new GetInspectionElevatorInfoModelOfPost(context, "D7");
		assertTrue(inspect.DoThing(body(ELEVATOR)));
		assertTrue(inspect.getResult());
		assertEquals("9站", DataModel.getInstance().getElevatorInfo().getLevel()); // inspection reads level
		assertEquals("M", DataModel.getInstance().getElevatorInfo().getMaintainCompany());

		// Missing keys are read as null; an empty "result" still means the body is the elevator.
		for (boolean inspection : new boolean[] { false, true }) {
			// "result" is present but empty and must not count as failure. The elevator is built
			// from the keys given, and the absent useCompany comes back null.
			String partial = "{'result':'','elevator_id':'8','deviceNo':'D8'}";
			boolean found = inspection ? parse(new GetInspectionElevatorInfoModelOfPost(context, "D8"), partial)
					: parse(new GetElevatorInfoModelOfPost(context, "D8"), partial);
			assertTrue(found);
			assertEquals("D8", DataModel.getInstance().getElevatorInfo().getDeviceNo());
			assertNull(DataModel.getInstance().getElevatorInfo().getUserCompany());
		}
	}

	/**
	 * Dispatches on the concrete model class. DoThing's return value is ignored and only getResult
	 * is returned.
	 */
	private static boolean parse(Object model, String json) {
		if (model instanceof GetElevatorInfoModelOfPost) {
			((GetElevatorInfoModelOfPost) model).DoThing(body(json));
			return ((GetElevatorInfoModelOfPost) model).getResult();
		}
		((GetInspectionElevatorInfoModelOfPost) model).DoThing(body(json));
		return ((GetInspectionElevatorInfoModelOfPost) model).getResult();
	}

	@Test
	public void elevatorByCodeErrorsLeaveNoElevator() {
		// The three replies are an explicit failure carrying error_msg, an empty object, and text
		// that is not JSON. Each must give a false result and a null elevator.
		String[] replies = { "{'result':'false','error_msg':'没有找到该电梯'}", "{}", "not json" };
		for (String reply : replies) {
			for (boolean inspection : new boolean[] { false, true }) {
				// A non-null elevator is set first, so the null check shows the model cleared it
				// rather than never setting it.
				DataModel.getInstance().setElevatorInfo(new ElevatorInfo());
				mConfig.ERROR_MSG = "";
				Object model = inspection ? new GetInspectionElevatorInfoModelOfPost(context, "1")
						: new GetElevatorInfoModelOfPost(context, "1");
				assertFalse(reply, parse(model, reply));
				assertNull(DataModel.getInstance().getElevatorInfo());
				// Only the reply that starts with "result" carries error_msg, so only that one may
				// set ERROR_MSG.
				assertEquals(reply.startsWith("{'result'") ? "没有找到该电梯" : "", mConfig.ERROR_MSG);
			}
		}
	}

	@Test
	public void propertyListAcceptsContentListAsArrayOrString() throws Exception {
		// 'D7' becomes 'D9' and the quoted elevator_id '7' becomes '9', which gives a second map
		// key. Values such as 'F7' or 'I7' do not match these quoted patterns and stay as they
		// are.
		String second = ELEVATOR.replace("'D7'", "'D9'").replace("'7'", "'9'");
		String array = "[" + ELEVATOR + "," + second + "]";
		GetElevatorListDataModel model = new GetElevatorListDataModel(context, "P1");
		assertTrue(model.DoThing(body("{'result':'true','contentList':" + array + "}")));
		assertTrue(model.getResult());
		assertEquals(2, mConfig.ElevatorList_Map.size());
		ElevatorInfo d9 = ((ElevatorListData) mConfig.ElevatorList_Map.get("D9")).getElevator_infot();
		assertEquals("9", d9.getElevatorId());
		assertEquals("9站", d9.getLevel()); // the list reads level
		assertEquals(2, SharedUtil.readElevatorList(context).size());

		// The second form sends contentList as a JSON string holding the array, quoted and escaped
		// by fastjson. The map ends with one entry, so the earlier two are not kept.
		String asString = "{\"result\":\"true\",\"contentList\":" + com.alibaba.fastjson.JSON.toJSONString(
				"[" + ELEVATOR.replace('\'', '"') + "]") + "}";
		model.parseItem(asString, false);
		assertTrue(model.getResult());
		assertEquals(1, mConfig.ElevatorList_Map.size());
	}

	@Test
	public void propertyListErrorsKeepThePreviousList() {
		// The same map object is kept and given an entry. Each refused reply must leave this very
		// instance in mConfig.
		Map<String, Object> before = mConfig.ElevatorList_Map;
		before.put("old", new ElevatorListData());
		String[] replies = {
				"{'result':'false','error_msg':'没有找到该小区的电梯'}",
				"{'result':'maybe'}",
				"{'result':'true'}", // no contentList
				"{'contentList':[]}", // no result
				// one elevator without innerNo: the whole reply is refused
				"{'result':'true','contentList':[" + ELEVATOR.replace(",'innerNo':'I7'", "") + "]}" };
		for (String reply : replies) {
			mConfig.ERROR_MSG = "";
			GetElevatorListDataModel model = new GetElevatorListDataModel(context, "P1");
			// Every reply is valid JSON, so DoThing returns true while getResult stays false: the
			// reply is read but refused.
			assertTrue(model.DoThing(body(reply)));
			assertFalse(reply, model.getResult());
			assertSame(before, mConfig.ElevatorList_Map);
			assertEquals(reply.contains("error_msg") ? "没有找到该小区的电梯" : "", mConfig.ERROR_MSG);
		}
	}
}
