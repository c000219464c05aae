/*
 * Sends a typed fault description for the current elevator to the server, or opens
 * Submit_Failure_HavePhoto. submit reads the text, takes the elevator id from DataModel and the
 * current time, then runs SubmitFailureModel on a worker thread. A main-thread handler dismisses
 * the progress dialog, shows a toast for the outcome code and finishes the activity for each of
 * the four codes.
 */
package com.valranix.ems.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.SubmitFailureModel;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.view.InfoDialog;

public class Submit_Failure extends BaseActivity implements View.OnClickListener {

	EditText et;
	String content;
	/**
	 * Blocks a second submission until the handler has processed the first result.
	 */
	boolean isSubmit = false;
	private ProgressDialog pd;

	String elevatorid;
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_failure);
		et = (EditText) findViewById(R.id.submit_failure_et);
		findViewById(R.id.submitButton).setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交，请稍等......");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.submitButton:
			submit();
			break;
		// submitphotoButton reaches this method through android:onClick="onClick" in the layout.
		case R.id.submitphotoButton:
			intent = new Intent(this, Submit_Failure_HavePhoto.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The text is read on every tap, even when a submission is already running and nothing new
		// is sent.
		content = et.getText().toString().trim();
		if (!isSubmit) {
			pd.show();
			isSubmit = true;
			elevatorid = DataModel.getInstance().getElevatorInfo()
					.getElevatorId();
			// Captured on the main thread together with elevatorid, and sent as its decimal text
			// through time + "".
			time = Utils.getCurTime();
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					// Only the success code logs an analytics event before the toast.
					if (msg.what == 0) {
						MobclickAgent.onEvent(Submit_Failure.this, "故障提交成功");
						pd.dismiss();
						InfoDialog
								.showToast(Submit_Failure.this, "故障提交成功");
						finish();
					} else if (msg.what == 1) {
						pd.dismiss();
						InfoDialog.showToast(Submit_Failure.this,
								"故障提交返回失败,请重试");
						finish();
					} else if (msg.what == 2) {
						pd.dismiss();
						InfoDialog.showToast(Submit_Failure.this,
								"故障请求提交失败,请重试");
						finish();
					} else if (msg.what == 3) {
						pd.dismiss();
						InfoDialog.showToast(Submit_Failure.this, "网络异常,请重试");
						finish();
					}
					// Reset after each result, although for codes 0 to 3 finish has already been
					// called.
					isSubmit = false;
				}
			};

			new Thread() {
				public void run() {
					// Codes: 0 accepted, 1 server rejected, 2 request failed, 3 no network.
					if (NetworkUtils.isConn(Submit_Failure.this)) {
						SubmitFailureModel submitModel = new SubmitFailureModel(
								Submit_Failure.this, content, elevatorid,
								time + "");
						if (submitModel.postRequest()) {
							if (submitModel.getResult()) {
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
