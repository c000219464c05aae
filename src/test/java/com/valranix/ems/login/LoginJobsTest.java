/*
 * Drives the login-side screens end to end under Robolectric against the shared StubServer: the
 * splash, login for each role, refused and incomplete input, the remembered password, the update
 * check, changing a password, and Back from the technician screen. Helpers build a login screen,
 * fill it and submit it, then follow the intent it starts to the next screen. Results that arrive
 * after a click are awaited with `idleUntil` on the latest toast text. The server is shared by
 * every test, so only `changePassword` changes a password, and it does so on its own account,
 * lina.
 */
package com.valranix.ems.login;

import static com.valranix.ems.TestSupport.idleUntil;
import static com.valranix.ems.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.android.tpush.service.XGPushService;
import com.valranix.ems.activities.ChangePassWordActivity;
import com.valranix.ems.activities.LoginActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.activities.Welcome_activity;
import com.valranix.ems.view.FloatViewService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import emsstub.StubServer;

/** Splash, login of each role, update check, change password, Back. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Kept so `changePassword` can read the password the server holds for lina.
	 */
	static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.shared();
	}

	static LoginActivity loginScreen() {
		// `setup()` takes the screen through create, start and resume, so its views are ready to
		// click.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * `role` is the id of a role view, which is clicked first; the fields are then filled and the
	 * login button clicked. The result is not waited for here.
	 */
	static void submit(LoginActivity login, int role, String user, String pass) {
		login.findViewById(role).performClick();
		((EditText) login.findViewById(R.id.loging_username)).setText(user);
		((EditText) login.findViewById(R.id.loging_password)).setText(pass);
		login.findViewById(R.id.loging_denglu).performClick();
	}

	/** Logs in through the login screen and builds the technician screen it starts. */
	public static TechnicianInfoActivity logIn(int role, String user, String pass) throws Exception {
		LoginActivity login = loginScreen();
		submit(login, role, user, pass);
		// The started intent must target the technician screen, and that same intent builds it so
		// its extras carry over.
		Intent next = nextStarted(login);
		assertEquals(TechnicianInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TechnicianInfoActivity.class, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the latest toast has exactly this text, because the server reply lands after the
	 * click returns.
	 */
	static void waitToast(final String text) throws Exception {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void splashWithNothingSavedOpensLogin() throws Exception {
		long start = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(Welcome_activity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The splash takes at least 1500 ms before it starts the login screen.
		assertTrue(System.currentTimeMillis() - start >= 1500);
		// The splash also starts FloatViewService.
		assertEquals(FloatViewService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void maintenanceAndInspectionLoginShowTheUser() throws Exception {
		// A maintenance login shows the company, the label 维保单位 and a visible record list; the
		// inspection login below shows 检验单位 and hides the list.
		TechnicianInfoActivity tech = logIn(R.id.loging_maintenance, "zhangwei", "123456");
		assertEquals("张伟", text(tech, R.id.techInfoNameTextView));
		assertEquals("西安安泰电梯维保有限公司", text(tech, R.id.techInfoComDataTextView));
		assertEquals("维保单位", text(tech, R.id.labelText));
		assertEquals(View.VISIBLE, tech.findViewById(R.id.recordlist).getVisibility());
		// The technician screen starts XGPushService.
		assertEquals(XGPushService.class.getName(), shadowOf(tech).getNextStartedService().getComponent().getClassName());
		// Runs the work posted to the main looper so the log line with account 1001 has been
		// written.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("888").stream().anyMatch(l -> l.msg.equals("Account==1001")));

		tech = logIn(R.id.loging_examine, "wangqiang", "888888");
		assertEquals("王强", text(tech, R.id.techInfoNameTextView));
		assertEquals("检验单位", text(tech, R.id.labelText));
		assertEquals(View.GONE, tech.findViewById(R.id.recordlist).getVisibility());
	}

	@Test
	public void refusedLogins() throws Exception {
		LoginActivity login = loginScreen();
		submit(login, R.id.loging_maintenance, "zhangwei", "wrong");
		waitToast("登录失败，\n用户名或密码错误!");
		// an inspector is not a maintenance user
		ShadowToast.reset();
		submit(login, R.id.loging_maintenance, "wangqiang", "888888");
		waitToast("登录失败，\n用户名或密码错误!");

		// These checks raise their toasts during the click, so the toast is read directly with no
		// wait.
		submit(login, R.id.loging_maintenance, "", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		submit(login, R.id.loging_maintenance, "", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		submit(login, R.id.loging_maintenance, "zhangwei", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The supervisor role is refused locally with 功能未开放, whatever is typed.
		submit(login, R.id.loging_supervisor, "zhangwei", "123456");
		assertEquals("功能未开放", ShadowToast.getTextOfLatestToast());
		// No submission in this test reached another screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loadingMarkShowsWhileTheLoginRuns() throws Exception {
		LoginActivity login = loginScreen();
		submit(login, R.id.loging_maintenance, "zhangwei", "wrong");
		// The loading mark is shown as soon as the button is clicked and hidden again once the
		// refusal arrives.
		assertEquals(View.VISIBLE, login.findViewById(R.id.loging_loading).getVisibility());
		waitToast("登录失败，\n用户名或密码错误!");
		assertEquals(View.GONE, login.findViewById(R.id.loging_loading).getVisibility());
	}

	@Test
	public void rememberedPasswordFillsTheNextLogin() throws Exception {
		LoginActivity login = loginScreen();
		// The remember box is ticked before a login that succeeds; the next login screen then
		// comes up with both fields filled.
		login.findViewById(R.id.loging_checkbox).performClick();
		submit(login, R.id.loging_maintenance, "zhangwei", "123456");
		nextStarted(login);
		LoginActivity again = loginScreen();
		assertEquals("zhangwei", text(again, R.id.loging_username));
		assertEquals("123456", text(again, R.id.loging_password));
	}

	@Test
	public void versionTextChecksForUpdateAndTimesOut() throws Exception {
		LoginActivity login = loginScreen();
		// Clicking the version text runs the update check, which ends in the timeout toast here.
		login.findViewById(R.id.updata).performClick();
		waitToast("请求超时");
	}

	@Test
	public void changePassword() throws Exception {
		TechnicianInfoActivity tech = logIn(R.id.loging_maintenance, "lina", "654321");
		tech.findViewById(R.id.changepassword).performClick();
		Intent intent = shadowOf(tech).getNextStartedActivity();
		ChangePassWordActivity change = Robolectric.buildActivity(ChangePassWordActivity.class, intent).setup().get();

		// Three local checks, in order: the two entries differ, the password starts with "_", and
		// the length is under 6.
		fill(change, "654321", "abc123", "abc124");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(change, "654321", "_abc12", "_abc12");
		assertEquals("密码只能由字母数字下滑线组成，且_不能在开始和结束", ShadowToast.getTextOfLatestToast());
		fill(change, "654321", "abc", "abc");
		assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());

		// A wrong old password is refused by the server, and the password it holds stays 654321.
		fill(change, "000000", "abc123", "abc123");
		waitToast("服务器返回失败,请重试");
		assertEquals("654321", server.passwordOf("lina"));

		// A fresh screen is built from the same intent for the next try.
		change = Robolectric.buildActivity(ChangePassWordActivity.class, intent).setup().get();
		fill(change, "654321", "abc123", "abc123");
		waitToast("密码修改成功");
		// Success sets result code 100 and returns the new password in the `pass` extra.
		assertEquals(100, shadowOf(change).getResultCode());
		assertEquals("abc123", shadowOf(change).getResultIntent().getStringExtra("pass"));

		// The old password is now refused, and the new one logs in as 李娜.
		LoginActivity login = loginScreen();
		submit(login, R.id.loging_maintenance, "lina", "654321");
		waitToast("登录失败，\n用户名或密码错误!");
		assertEquals("李娜", text(logIn(R.id.loging_maintenance, "lina", "abc123"), R.id.techInfoNameTextView));
	}

	static void fill(ChangePassWordActivity change, String old, String pw, String sure) {
		// Resets toasts so each check sees only what this submission raised.
		ShadowToast.reset();
		((EditText) change.findViewById(R.id.changepw_old)).setText(old);
		((EditText) change.findViewById(R.id.changepw_new)).setText(pw);
		((EditText) change.findViewById(R.id.changepw_sure)).setText(sure);
		change.findViewById(R.id.changepw_ok).performClick();
	}

	@Test
	public void backOnTechnicianScreenAsksThenReturnsToLogin() throws Exception {
		TechnicianInfoActivity tech = logIn(R.id.loging_maintenance, "zhangwei", "123456");
		// Back does not finish the screen; it opens a dialog whose left button starts the login
		// screen and finishes this one.
		tech.onBackPressed();
		assertFalse(tech.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(tech).getComponent().getClassName());
		assertTrue(tech.isFinishing());
	}
}
