/*
 * Shows a login screen where the user picks one of three roles, enters an id and password, and
 * logs in on a background thread that reports back through a UI-thread Handler. The maintenance
 * and examine roles write a loginflag and a loginUrl into the shared mConfig maps before
 * loginThread runs loginModel; the supervisor role only shows a toast. On success, the
 * remember-password checkbox decides whether the credentials are saved to or cleared from the
 * "userinfo" preferences, and TechnicianInfoActivity is started with the role, id and pass.
 * Tapping the version text runs a manual Umeng update check, and back closes the IvrJack service
 * and ends the process.
 */
package com.valranix.ems.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.valranix.ems.appliction.MyApplication;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.model.loginModel;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.UrlUtils;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;

/**
 * Login UI. Default is maintain login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/** id and password edittext */
	private EditText idTextField, passwordTextField;

	/** identity radio */
	private RadioButton supervisorBtn, maintenanceBtn, examineBtn;

	/** Loading imig center */
	private ImageView loading;

	/** save id, password, auto login flag */
	SharedPreferences sp = null;

	/** check states of auto login */
	private CheckBox checkbox;

	/**
	 * Assigned only in onBackPressed, where it is used to remove the app's tracked activities.
	 */
	private MyApplication mApplication;

	/** id */
	private String id;

	/** pwd */
	private String pass;

	/** login flag(maintenance 0 or examine 1 or suppervisor 2) */
	private int flag;

	/** version text view, click to check for updates */
	private TextView updata;

	/** whether login thread is running, prevents repeat start */
	private boolean isLoginThreadRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		findViewById(R.id.loging_denglu).setOnClickListener(this);

		// Must be loaded before init(), which reads the auto, uname and upswd keys from it to
		// prefill the form.
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		init();
		// Starts an Umeng update check with default settings each time this screen is created.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}

	/** initialize views */
	private void init() {

		idTextField = (EditText) findViewById(R.id.loging_username);
		passwordTextField = (EditText) findViewById(R.id.loging_password);
		loading = (ImageView) findViewById(R.id.loging_loading);

		// 初始化checkbox
		checkbox = (CheckBox) findViewById(R.id.loging_checkbox);
		// Prefills only when the saved auto flag is true; autopwd writes auto, uname and upswd
		// together, so the three keys change as a set.
		if (sp.getBoolean("auto", false)) {
			idTextField.setText(sp.getString("uname", null));
			passwordTextField.setText(sp.getString("upswd", null));
			checkbox.setChecked(true);
		}
		supervisorBtn = (RadioButton) findViewById(R.id.loging_supervisor);
		maintenanceBtn = (RadioButton) findViewById(R.id.loging_maintenance);
		examineBtn = (RadioButton) findViewById(R.id.loging_examine);
		updata = (TextView) findViewById(R.id.updata);
		// 默认选中为维护人员登录
		maintenanceBtn.setChecked(true);
		supervisorBtn.setChecked(false);
		examineBtn.setChecked(false);
		maintenanceBtn.setOnClickListener(this);
		supervisorBtn.setOnClickListener(this);
		examineBtn.setOnClickListener(this);
		checkbox.setOnClickListener(this);
		updata.setOnClickListener(this);
		// getVersionName returns null if the package lookup fails, and concatenation then shows
		// the text "null" in the label.
		String VersionName = getVersionName();
		updata.setText("当前版本V：" + VersionName + "    点击检查更新");
	}

	/**
	 * Click listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loging_maintenance:
			maintenanceBtn.setChecked(true);
			supervisorBtn.setChecked(false);
			examineBtn.setChecked(false);
			Toast.makeText(LoginActivity.this, "维护人员登录", Toast.LENGTH_SHORT).show();
			break;
		case R.id.loging_supervisor:
			maintenanceBtn.setChecked(false);
			supervisorBtn.setChecked(true);
			examineBtn.setChecked(false);
			Toast.makeText(LoginActivity.this, "巡检人员登录", Toast.LENGTH_SHORT).show();
			break;
		case R.id.loging_examine:
			maintenanceBtn.setChecked(false);
			supervisorBtn.setChecked(false);
			examineBtn.setChecked(true);
			Toast.makeText(LoginActivity.this, "检验人员登录", Toast.LENGTH_SHORT).show();
			break;
		// isChecked already holds the new state when the click arrives, so selected is mirrored
		// from it and only the toast differs.
		case R.id.loging_checkbox:
			if (!checkbox.isChecked()) {
				checkbox.setSelected(false);
				Toast.makeText(LoginActivity.this, "您取消了记住密码",
						Toast.LENGTH_SHORT).show();
			} else {
				checkbox.setSelected(true);
				Toast.makeText(LoginActivity.this, "您选择了记住密码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.loging_denglu:
			// The checked radio button picks flag 0, 1 or 2; input is validated first, so empty
			// fields stop the login before any state changes.
			if (maintenanceBtn.isChecked()) {
				if (getIdAndPass()) {
					flag = 0;
					// Each map is cleared before the put, so it holds exactly one entry for the
					// current role and URL.
					mConfig.loginflag.clear();
					mConfig.loginflag.put("loginflag", "0");
					mConfig.loginUrl.clear();
					mConfig.loginUrl.put("loginUrl", UrlUtils.getLoginUrl());
					loginThread();
					MobclickAgent.onEvent(this, "维保人员登录");
				}
			} else if (examineBtn.isChecked()) {
				if (getIdAndPass()) {
					flag = 1;
					mConfig.loginflag.clear();
					mConfig.loginflag.put("loginflag", "1");
					mConfig.loginUrl.clear();
					mConfig.loginUrl
							.put("loginUrl", UrlUtils.getinspectionUrl());
					loginThread();
					MobclickAgent.onEvent(this, "检验人员登录");
				}
			} else if (supervisorBtn.isChecked()) {
				if (getIdAndPass()) {
					// Flag 2 is recorded, but no login thread is started for this role.
					flag = 2;
					InfoDialog.showToast(this, "功能未开放");
				}
			}
			// Runs on every login click, even when getIdAndPass rejected the input, so it saves
			// whatever flag already holds: for example, a first click with empty fields saves "0".
			SharedUtil.saveloginflag(this, flag + "");
			break;
		case R.id.updata:
			MobclickAgent.onEvent(this, "登录界面检查更新");
			// Sets the Umeng options so a found update is shown in a dialog, registers a listener
			// for the result, and then starts the check with forceUpdate.
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setDeltaUpdate(true);
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setRichNotification(true);
			UmengUpdateAgent.setUpdateUIStyle(UpdateStatus.STYLE_DIALOG);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {

					// Only these four statuses give feedback; any other status is ignored.
					switch (updateStatus) {
					case UpdateStatus.Yes: // has update
						UmengUpdateAgent.showUpdateDialog(LoginActivity.this,
								updateInfo);
						break;
					case UpdateStatus.No: // has no update
						Toast.makeText(LoginActivity.this, "已经输最高版本或者暂时没有更新",
								Toast.LENGTH_SHORT).show();
						break;
					case UpdateStatus.NoneWifi: // none wifi
						Toast.makeText(LoginActivity.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case UpdateStatus.Timeout: // time out
						Toast.makeText(LoginActivity.this, "请求超时",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
			break;
		}
	}

	/**
	 * 获取当前版本名
	 */
	private String getVersionName() {
		PackageManager packageManager = null;
		PackageInfo packInfo = null;
		String versionName = null;
		try {
			packageManager = getPackageManager();
			// 获取当前应用的包信息
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/** start login thread */
	private void loginThread() {
		// The guard is set here and cleared only in handleMessage, so taps made while a request is
		// in flight start no second thread.
		if (!isLoginThreadRunning) {
			isLoginThreadRunning = true;
			Utils.showLoadingView(loading, this);
			// Created on the UI thread with no Looper argument, so handleMessage runs on the main
			// thread, where toasts and startActivity are allowed.
			final Handler handler = new Handler() {

				public void handleMessage(Message msg) {
					// Message codes from the worker: 0 login accepted, 1 server replied but
					// refused, 2 request failed, 3 no network.
					if (msg.what == 0) {
						InfoDialog.showToast(LoginActivity.this, "登录成功");
						autopwd();
						Intent intent = new Intent(LoginActivity.this,
								TechnicianInfoActivity.class);
						// Copies flag into the "who" extra one to one; any value outside 0 to 2
						// leaves "who" unset.
						switch (flag) {
						case 0:
							intent.putExtra("who", 0);
							break;
						case 1:
							intent.putExtra("who", 1);
							break;
						case 2:
							intent.putExtra("who", 2);
							break;
						default:
							break;
						}

						intent.putExtra("id", id);
						intent.putExtra("pass", pass);
						startActivity(intent);
						// Finishing removes the login screen, so back from the next screen does
						// not return here.
						finish();
					} else if (msg.what == 1) {
						// Prefers the shared mConfig.ERROR_MSG when it is non-empty; otherwise
						// shows a generic failure text.
						if (mConfig.ERROR_MSG != null
								&& !mConfig.ERROR_MSG.equals("")) {
							InfoDialog.showToast(LoginActivity.this,
									mConfig.ERROR_MSG);
						} else {
							InfoDialog.showToast(LoginActivity.this,
									"服务器返回失败，可能是帐号或密码错误，请重试");
						}
					} else if (msg.what == 2) {
						InfoDialog.showToast(LoginActivity.this,
								"请求服务器失败，请重试");
					} else if (msg.what == 3) {
						InfoDialog.showToast(LoginActivity.this, "网络异常");
					}
					// Runs after every message code, so the spinner is hidden and the guard reset
					// whatever the outcome.
					Utils.hideLoadingView(loading);
					isLoginThreadRunning = false;
				}
			};
			new Thread() {
				public void run() {
					// Network work stays off the UI thread: postRequest reports whether the
					// request went through, and getResult reports whether the login was accepted.
					if (NetworkUtils.isConn(LoginActivity.this)) {
						loginModel tmpModel = new loginModel(
								LoginActivity.this, id, pass);
						if (tmpModel.postRequest()) {
							if (tmpModel.getResult()) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				}
			}.start();
		}
	}

	/** get id and pwd. */
	private boolean getIdAndPass() {
		// This local flag shadows the role field; it becomes true only when both id and pass are
		// non-empty.
		boolean flag = false;

		id = idTextField.getText().toString();
		pass = passwordTextField.getText().toString();
		// Each of the three rejected cases shows its own prompt, and none of them sets the return
		// value to true.
		if (StringUtils.isEmpty(id) && StringUtils.isEmpty(pass)) {
			InfoDialog.showToast(this, "请输入用户名和密码");
		} else if (StringUtils.isEmpty(id) && !StringUtils.isEmpty(pass)) {
			InfoDialog.showToast(this, "请输入用户名");
		} else if (!StringUtils.isEmpty(id) && StringUtils.isEmpty(pass)) {
			InfoDialog.showToast(this, "请输入密码");
		} else {
			flag = true;
		}
		return flag;
	}

	/** after a successful login, save id and pwd if remember pwd is checked, otherwise clear them */
	private void autopwd() {
		// A checked box sets autoLogin to false, which saves the id and password; an unchecked box
		// sets it to true, which clears them and turns auto off.
		boolean autoLogin = true;
		if (checkbox.isChecked()) {
			autoLogin = false;
		} else {
			autoLogin = true;
		}
		if (autoLogin) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("uname", null);
			editor.putString("upswd", null);
			editor.putBoolean("auto", false);
			editor.commit();
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("uname", id);
			editor.putString("upswd", pass);
			editor.putBoolean("auto", true);
			editor.commit();
		}
	}

	/** Click return button, close service and exit the app */
	public void onBackPressed() {
		// Steps run in order: report the process kill to analytics, close and reset the service
		// model, mark the exit, remove the app's activities, then exit the process; the catch path
		// still resets the service data and exits.
		try {
			MobclickAgent.onKillProcess(this);

			IvrJackServiceModel.getInstance().close();
			IvrJackServiceModel.resetData();
			mConfig.isexit = true;
			mApplication = (MyApplication) getApplicationContext();
			mApplication.removeAll();
			System.exit(0);
			finish();
		} catch (Exception e) {
			IvrJackServiceModel.resetData();
			e.printStackTrace();
			System.exit(0);
			finish();
		}
	}

}
