/*
 * Runs the change-password screen as a window 70% of the display high and the full display wide. A
 * tap on the confirm button first checks the three fields locally, then posts the old and new
 * password through ChangePasswordModel on a worker thread. The worker reports one of four result
 * codes to a Handler, which shows a toast and closes the screen. isChangePwdRunning blocks a
 * second submit while a request is still in flight.
 */
package com.valranix.ems.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.model.ChangePasswordModel;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.view.InfoDialog;

public class ChangePassWordActivity extends BaseActivity {
	private EditText oldpw_et;
	private EditText newpw_et;
	private EditText surepw_et;
	private String oldpw;
	private String newpw;
	private String surepw;
	private ProgressDialog pd;
	/**
	 * Set before the worker starts and cleared in handleMessage, so taps made while a request is
	 * pending are ignored.
	 */
	private boolean isChangePwdRunning = false;
	private ImageView loading;
	private ChangePasswordModel changePasswordModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pw_dialog);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();

		// On a display 1280 pixels high the window is 896 pixels high. dimAmount 0 leaves the
		// screen behind it undimmed.
		p.height = (int) (d.getHeight() * 0.7);
		p.width = (int) (d.getWidth() * 1);

		p.alpha = 1.0f;
		p.dimAmount = 0.0f;
		getWindow().setAttributes(p);

		oldpw_et = (EditText) this.findViewById(R.id.changepw_old);
		newpw_et = (EditText) this.findViewById(R.id.changepw_new);
		surepw_et = (EditText) this.findViewById(R.id.changepw_sure);
		pd = new ProgressDialog(ChangePassWordActivity.this);
		pd.setMessage("正在提交，请稍等......");
	}

	public void back(View v) {
		finish();
	}

	public void SureChangePw(View v) {
		if (getPassWord()) {
			if (!isChangePwdRunning) {
				pd.show();
				isChangePwdRunning = true;
				// The Handler is built on the UI thread, so handleMessage runs there and can touch
				// dialogs. Codes: 0 success, 1 server refused, 2 request failed, 3 no network.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							pd.dismiss();
							InfoDialog.showToast(ChangePassWordActivity.this, "密码修改成功");
							Intent intent = new Intent(ChangePassWordActivity.this, TechnicianInfoActivity.class);
							intent.putExtra("pass", newpw);
							// On success the new password goes back to the caller under "pass"
							// with result code 100, and the screen closes as the failure branches do.
							setResult(100, intent);
							finish();
						} else if (msg.what == 1) {
							pd.dismiss();
							InfoDialog.showToast(ChangePassWordActivity.this, "服务器返回失败,请重试");
							finish();
						} else if (msg.what == 2) {
							pd.dismiss();
							InfoDialog.showToast(ChangePassWordActivity.this, "服务器请求失败,请重试");
							finish();
						} else if (msg.what == 3) {
							pd.dismiss();
							InfoDialog.showToast(ChangePassWordActivity.this, "网络异常,请重试");
							finish();
						}
						isChangePwdRunning = false;
					}
				};
				new Thread() {
					@Override
					public void run() {
						// 判断是否有网络，然后执行请求提交密码
						if (NetworkUtils.isConn(ChangePassWordActivity.this)) {
							ChangePasswordModel pwdModel = new ChangePasswordModel(ChangePassWordActivity.this, oldpw, newpw);
							if (pwdModel.postRequest()) {
								if (pwdModel.getResult()) {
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
	}

	/**
	 * Reads and trims all three fields into the instance fields used by the worker thread. It
	 * returns true only when every check passes, and it shows a toast for the first check that
	 * fails.
	 */
	private boolean getPassWord() {
		boolean flag = false;
		oldpw = oldpw_et.getText().toString().trim();
		newpw = newpw_et.getText().toString().trim();
		surepw = surepw_et.getText().toString().trim();

		// The old password is only checked for emptiness here; the server judges whether it is
		// correct.
		if (StringUtils.isEmpty(oldpw) && StringUtils.isEmpty(newpw)) {
			InfoDialog.showToast(ChangePassWordActivity.this, "请输入原密码和新密码");
		} else if (StringUtils.isEmpty(oldpw) && !StringUtils.isEmpty(newpw)) {
			InfoDialog.showToast(ChangePassWordActivity.this, "请输入原密码");
		} else if (!StringUtils.isEmpty(oldpw) && StringUtils.isEmpty(newpw)) {
			InfoDialog.showToast(ChangePassWordActivity.this, "请输入新密码");
		} else if (StringUtils.isEmpty(surepw)) {
			InfoDialog.showToast(ChangePassWordActivity.this, "请输入再次输入密码");
		} else if (!surepw.equals(newpw)) {
			InfoDialog.showToast(ChangePassWordActivity.this, "两次输入的密码不一致");
		} else if (!newpw.matches("^(?!_)(?!.*?_$)\\w+$")) {
			InfoDialog.showToast(ChangePassWordActivity.this, "密码只能由字母数字下滑线组成，且_不能在开始和结束" );
		} else if(!newpw.matches("^(?!_)(?!.*?_$)\\w{6,16}+$")){
			InfoDialog.showToast(ChangePassWordActivity.this, "密码长度为6-16位" );
		}else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
