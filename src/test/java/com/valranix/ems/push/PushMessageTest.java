package com.valranix.ems.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.XG_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The push message screen and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private static String text(XG_Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void clickedMessageShowsItsCustomContentAndOpensThePage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XG_Activity.class);
		intent.putExtra(XGPushManager.EXTRA_TITLE, "通知");
		intent.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT,
				"{\"key1\":\"第一行H第二行\",\"key2\":\"维保提醒\",\"key5\":\"甲H乙H丙\"}");
		XG_Activity a = Robolectric.buildActivity(XG_Activity.class, intent).setup().get();

		assertEquals("第一行\n第二行", text(a, R.id.xg_text1));
		assertEquals("维保提醒", text(a, R.id.xg_text2));
		assertEquals("甲\n乙\n丙", text(a, R.id.xg_text3));

		// Tapping xg_text2 must start a VIEW intent for the service page.
		a.findViewById(R.id.xg_text2).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.elevator-service.example", web.getDataString());
	}

	@Test
	public void withoutMessageTheLayoutTextsStay() {
		// With no content extras, onActivityStarted returns null, so the layout's "暂无消息"
		// placeholder stays in all three views.
		XG_Activity a = Robolectric.buildActivity(XG_Activity.class).setup().get();
		for (int id : new int[] { R.id.xg_text1, R.id.xg_text2, R.id.xg_text3 })
			assertEquals("暂无消息", text(a, id));
	}

	@Test
	public void receiverTakesRegisterResultAndTextMessage() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// registerPush broadcasts ACTION_FEEDBACK to this package, and the receiver gets it as a
		// register result for account tech01.
		XGPushManager.registerPush(app, "tech01");
		Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName());
		push.putExtra(XGPushManager.EXTRA_CONTENT, "内容");
		push.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"key1\":\"电梯A\",\"key3\":\"电梯C\"}");
		app.sendBroadcast(push);
		// Idling the main looper delivers both queued broadcasts before the log is read.
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder log = new StringBuilder();
		// Joining the messages with '|' lets the checks match whole messages: the account line,
		// then key1's and key3's values logged one after the other.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("888"))
			log.append(item.msg).append('|');
		assertTrue(log.toString(), log.toString().contains("Account==tech01|"));
		assertTrue(log.toString(), log.toString().contains("|电梯A|电梯C|"));
	}
}
