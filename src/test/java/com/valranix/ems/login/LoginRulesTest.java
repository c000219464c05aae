/*
 * Tests the models under the login screens with no screens involved: how `loginModel` reads a
 * login reply, how its POST outcome maps to an `HttpData` status, and how `ChangePasswordModel`
 * reads its reply. Replies are fed as streams or strings. The login URL is written into
 * `mConfig.loginUrl` before each model is built.
 */
package com.valranix.ems.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valranix.ems.data.HttpData;
import com.valranix.ems.model.ChangePasswordModel;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.loginModel;
import com.valranix.ems.utils.mConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import emsstub.StubServer;

/** The rules the login jobs rest on: the login reply, the status of a POST, the password reply. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
	static StubServer server;
	/**
	 * Each test runs against the Robolectric application context.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		server = StubServer.shared();
	}

	loginModel login(String url) {
		// The model posts to whatever URL sits under "loginUrl" in this shared map, so it must be
		// written before the model is built.
		mConfig.loginUrl.put("loginUrl", url);
		return new loginModel(context, "zhangwei", "123456");
	}

	static ByteArrayInputStream reply(String json) throws Exception {
		return new ByteArrayInputStream(json.getBytes("UTF-8"));
	}

	@Test
	public void loginReplyParsing() throws Exception {
		loginModel model = login(server.baseUrl());
		// A successful reply stores the technician in the `DataModel` singleton and sets
		// `userId_only` from `userID`.
		model.DoThing(reply("{\"loginStatus\":\"true\",\"company\":\"甲公司\",\"name\":\"张三\",\"userID\":\"77\"}"));
		assertTrue(model.getResult());
		assertEquals("张三", DataModel.getInstance().getTechnicianInfo().getName());
		assertEquals("77", mConfig.userId_only);

		// Cleared first so the message checked below can only have been set by this parse.
		mConfig.ERROR_MSG = "";
		// A refused login clears the stored technician and sets the user-facing error text.
		model.DoThing(reply("{\"loginStatus\":\"false\"}"));
		assertFalse(model.getResult());
		assertNull(DataModel.getInstance().getTechnicianInfo());
		assertEquals("登录失败，\n用户名或密码错误!", mConfig.ERROR_MSG);

		// A body that is not JSON gives false rather than an exception.
		model.DoThing(reply("not json"));
		assertFalse(model.getResult());
	}

	@Test
	public void postStatusMapping() {
		// A known path posts successfully and maps to SUCESS.
		loginModel ok = login(server.baseUrl() + "userInfo/clientLogin");
		assertTrue(ok.postRequest());
		assertEquals(HttpData.STATUS.SUCESS, ok.getHttpData().getRequestStatus());

		// An unknown path on the stub maps to ERROR_OF_504.
		loginModel notFound = login(server.baseUrl() + "userInfo/noSuchPath");
		assertFalse(notFound.postRequest());
		assertEquals(HttpData.STATUS.ERROR_OF_504, notFound.getHttpData().getRequestStatus());

		// Nothing listens on port 1, so the refused connection maps to ERROR_OF_TIMEOUT.
		loginModel unreachable = login("http://127.0.0.1:1/userInfo/clientLogin");
		assertFalse(unreachable.postRequest());
		assertEquals(HttpData.STATUS.ERROR_OF_TIMEOUT, unreachable.getHttpData().getRequestStatus());

		// Removing the active network gives ERROR_OF_NET; it is done last because it affects every
		// later post in this test.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		loginModel offline = login(server.baseUrl() + "userInfo/clientLogin");
		assertFalse(offline.postRequest());
		assertEquals(HttpData.STATUS.ERROR_OF_NET, offline.getHttpData().getRequestStatus());
	}

	@Test
	public void changePasswordReply() throws Exception {
		ChangePasswordModel model = new ChangePasswordModel(context, "a", "b");
		// Only "true" in `result` gives true; "false" or a missing field gives false.
		model.parseItem("{\"result\":\"true\"}", false);
		assertTrue(model.getResult());
		model.parseItem("{\"result\":\"false\"}", false);
		assertFalse(model.getResult());
		model.parseItem("{}", false);
		assertFalse(model.getResult());
	}
}
