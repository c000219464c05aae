/*
 * Lets the user enter a numeric registration code, by typing or by speech recognition, and looks
 * up the matching elevator on a background thread. onCreate checks whether any installed app
 * handles speech recognition. It then either enables the voice button or shows two underlined
 * entries that search the web for a recognition tool. sure validates the input and calls
 * getElevatorInfo, whose thread posts a status code to a Handler. That Handler opens the elevator
 * detail screen or shows an error, and in either case closes this screen.
 */
package com.valranix.ems.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetInspectionElevatorInfoModelOfPost;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;

import java.util.List;

@SuppressWarnings("deprecation")
public class WriteCodeActivity2 extends BaseActivity {
	private TextView downurl;
	private TextView downurl2;
	private Button yubtn;
	private TextView hint;
	private EditText et;
	/**
	 * Last validated code. The background request thread reads it, so sure must set it before
	 * getElevatorInfo starts that thread.
	 */
	private String code;
	/**
	 * Blocks a second lookup while one is in flight. It is set before the thread starts and
	 * cleared at the end of handleMessage.
	 */
	private boolean isGetElevatorInfoRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writecode);
		this.et = ((EditText) findViewById(R.id.writecode_et));
		this.hint = ((TextView) findViewById(R.id.writecode_hint));
		this.yubtn = ((Button) findViewById(R.id.yuyin));
		this.downurl = ((TextView) findViewById(R.id.writecode_hinturl));
		this.downurl2 = ((TextView) findViewById(R.id.writecode_hinturl2));

		PackageManager pm = getPackageManager();
		// An empty list means no installed activity answers the speech intent, so launching it
		// from yuyin would fail. The branch below disables the button in that case.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		if (activities.size() == 0) {
			this.yubtn.setEnabled(false);
			this.hint.setText("无法检测到语音识别工具，请安装语音识别工具,推荐安装“讯飞语音+”和“百度语音助手”");
			this.downurl.setVisibility(View.VISIBLE);
			this.downurl2.setVisibility(View.VISIBLE);
			// Underlined so that the two entries look like links.
			this.downurl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			this.downurl2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			this.downurl.setText("讯 飞 语 音  +");
			this.downurl2.setText("百度语音助手");
		} else {
			this.yubtn.setEnabled(true);
			this.hint.setText("检测到有语音工具可用");
			this.downurl.setVisibility(View.GONE);
			this.downurl2.setVisibility(View.GONE);
		}
	}

	public void sure(View v) {
		// trim() runs first, so input made only of spaces counts as empty. For example " 12a"
		// passes the empty check as "12a" and then fails the digits-only pattern.
		this.code = this.et.getText().toString().trim();
		if ((this.code == null) || (this.code.equals(""))) {
			Toast.makeText(this, "注册代码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The pattern also matches an empty string, which is why the empty check has to come
		// first.
		if (!this.code.matches("^[0-9]*$")) {
			Toast.makeText(this, "注册代码只能由数字组成", Toast.LENGTH_SHORT).show();
			return;
		}
		getElevatorInfo();
	}

	public void yuyin(View v) {
		// Clearing the field here means the appending in onActivityResult leaves only the new
		// spoken text. Request code 88 must match the check there.
		this.et.setText("");
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, 88);
	}

	/**
	 * Runs a web search for the first entry's label text, and forwards any search app data the
	 * launching intent carried. downapk2 does the same for the second entry.
	 */
	public void downapk(View v) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_WEB_SEARCH);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(SearchManager.QUERY, this.downurl.getText().toString().trim());
		Bundle bundle = getIntent().getBundleExtra(SearchManager.APP_DATA);
		if (bundle != null)
			it.putExtra(SearchManager.APP_DATA, bundle);
		startActivity(it);
	}

	public void downapk2(View v) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_WEB_SEARCH);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(SearchManager.QUERY, this.downurl2.getText().toString().trim());
		Bundle bundle = getIntent().getBundleExtra(SearchManager.APP_DATA);
		if (bundle != null)
			it.putExtra(SearchManager.APP_DATA, bundle);
		startActivity(it);
	}

	private void getElevatorInfo() {
		// A call made while a lookup is running does nothing. The Handler is created on the
		// calling thread, so its messages are handled on that thread's looper.
		if (!this.isGetElevatorInfoRunning) {
			this.isGetElevatorInfoRunning = true;
			final Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Code 0 means the post succeeded and the server reported success. The
					// elevator info is then read from the shared DataModel singleton, and a
					// missing record or an empty elevator id counts as no match.
					if (msg.what == 0) {
						ElevatorInfo info = DataModel.getInstance().getElevatorInfo();
						if ((info == null) || (StringUtils.isEmpty(info.getElevatorId()))) {
							InfoDialog.showToast(WriteCodeActivity2.this, "没有对应型号的电梯");
						} else {
							Intent intent = new Intent(WriteCodeActivity2.this, ElevatorInfoActivity.class);
							WriteCodeActivity2.this.startActivity(intent);
						}
						WriteCodeActivity2.this.finish();
					} else if (msg.what == 1) {
						InfoDialog.showToast(WriteCodeActivity2.this, "服务器返回失败,请重试" + "\n" + mConfig.ERROR_MSG);
						WriteCodeActivity2.this.finish();
					} else if (msg.what == 2) {
						InfoDialog.showToast(WriteCodeActivity2.this, "请求服务器失败,请重试");
						WriteCodeActivity2.this.finish();
					} else if (msg.what == 3) {
						InfoDialog.showToast(WriteCodeActivity2.this, "网络异常,请重试");
						WriteCodeActivity2.this.finish();
					}
					// This is cleared after every message, including codes outside 0 to 3, so a
					// later call can start a new lookup.
					WriteCodeActivity2.this.isGetElevatorInfoRunning = false;
				}
			};
			new Thread() {
				@Override
				public void run() {
					// Status codes sent: 3 means no network, 2 means the post itself failed, 1
					// means the server answered with a failure, and 0 means success.
					if (NetworkUtils.isConn(WriteCodeActivity2.this)) {
						GetInspectionElevatorInfoModelOfPost tmpModel = new GetInspectionElevatorInfoModelOfPost(
								WriteCodeActivity2.this, WriteCodeActivity2.this.code);
						if (tmpModel.postRequest()) {
							if (tmpModel.getResult())
								h.sendEmptyMessage(0);
							else
								h.sendEmptyMessage(1);
						} else
							h.sendEmptyMessage(2);
					} else {
						h.sendEmptyMessage(3);
					}
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 88 matches yuyin(). Only the first, top-ranked recognition
		// result is used.
		if ((requestCode == 88) && (resultCode == RESULT_OK)) {
			String result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);

			// This appends to the current text. Because yuyin empties the field first, it normally
			// ends up holding just the recognized phrase.
			String text = this.et.getText().toString() + result;
			this.et.setText(text);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
