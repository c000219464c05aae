/*
 * Reads an elevator tag through an IvrJack reader and uses the tag's text to fetch that elevator's
 * list. Reader status changes arrive on updateViewHandler, which is handed to the reader model in
 * onStart and cleared in onStop, and switch the screen between a plug-in hint and the read button.
 * A click runs the tag read on a worker thread. That thread writes data, cMsg and bSuccess, then
 * posts message 1 to mHandler on the main thread. For a non-empty tag, getElevatorList runs the
 * request on another thread, and its handler either finishes the screen (opening the list only
 * when entries came back) or restores the read button for a retry.
 */
package com.valranix.ems.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.model.GetElevatorListDataModel;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

import rfid.ivrjack.IvrJackStatus;

public class NFCReadActivity3 extends BaseActivity implements
		android.view.View.OnClickListener {

	private Button nfcReadButton;
	private TextView hintText;
	private ImageView imgPlugout;
	private ImageView hintimg0;
	private ProgressDialog pd;
	private LinearLayout scanAnimation;
	/**
	 * Set when a lookup starts and cleared by its handler, so a second call made while one is
	 * pending does nothing.
	 */
	private boolean isGetElevatorInfoRunning = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcread);

		scanAnimation = (LinearLayout) findViewById(R.id.scanAnimation);
		scanAnimation.setVisibility(View.GONE);
		imgPlugout = (ImageView) findViewById(R.id.imgPlugout);
		hintimg0 = (ImageView) findViewById(R.id.hintimg0);

		nfcReadButton = (Button) findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
		nfcReadButton.setVisibility(View.GONE);

		hintText = (TextView) findViewById(R.id.hintText);

		hintText.setText("设备未能识别");
		tagString = "";
	}

	@Override
	protected void onStart() {
		// The handler is handed to the model here and replaced by null in onStop, so status
		// messages are only wired up between these two calls.
		IvrJackServiceModel.getInstance().setCallBackHandler(updateViewHandler);
		super.onStart();

	}

	@Override
	protected void onStop() {
		IvrJackServiceModel.getInstance().setCallBackHandler(null);
		super.onStop();
	}

	private void showRadioAni() {
		scanAnimation.setVisibility(View.VISIBLE);

		ImageView radio = (ImageView) findViewById(R.id.radio);
		Animation rotate_rigth = AnimationUtils.loadAnimation(this, R.anim.radio);

		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		radio.startAnimation(rotate_rigth);

	}

	private void cancleRadioAni() {
		ImageView radio = (ImageView) findViewById(R.id.radio);
		radio.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final Handler updateViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			 // msg.obj is cast straight to IvrJackStatus, so every message sent to this handler
			 // must carry one as its object.
			 onStatusChange((IvrJackStatus) msg.obj);
		};
	};

	private void onStatusChange(IvrJackStatus status) {
		switch (status) {
		case ijsDetecting:
			// An earlier detecting dialog is dismissed before pd is replaced, so none is orphaned.
			if (pd != null)
				pd.dismiss();
			pd = ProgressDialog.show(this, "", "正在识别设备...");
			break;
		case ijsRecognized:
			if (pd != null)
				pd.dismiss();
			// A recognized reader swaps the plug-in hint for the read button and scan area.
			imgPlugout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			nfcReadButton.setVisibility(View.VISIBLE);
			scanAnimation.setVisibility(View.VISIBLE);
			Toast.makeText(this, "设备已识别。", Toast.LENGTH_SHORT).show();
			break;
		case ijsUnRecognized:
			if (pd != null)
				pd.dismiss();
			// The unrecognized and unplugged cases differ only in hint text and toast; both hide
			// the read button so no read can start.
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备未能识别");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(this, "设备未能识别。", Toast.LENGTH_SHORT).show();
			break;
		case ijsPlugout:
			if (pd != null)
				pd.dismiss();
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备已拨出。");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(this, "设备已拨出。", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * cMsg and bSuccess are written by the worker thread and read by mHandler; message 1 is sent
	 * only after the thread has finished writing them.
	 */
	private String cMsg;
	private boolean bSuccess;
	/**
	 * A 32-byte buffer filled by tagReadBlockData on the worker thread and decoded by
	 * StringUtils.dealbytes once message 1 arrives.
	 */
	private byte[] data = new byte[32];
	private boolean bCancel = false;
	private String TAG = "NFCReadActivity";
	private String tagString;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Message 1 is sent once per read attempt, whatever the outcome.
			case 1:
				if (bSuccess) {
					tagString = com.valranix.ems.utils.StringUtils
							.dealbytes(data);

					Log.i("nfc read", "tag=" + tagString);
					// An empty tag leaves ELEVATOR_ID unchanged and shows the button again without
					// starting a lookup.
					if (tagString == null || com.valranix.ems.utils.StringUtils
							.isEmpty(tagString)) {
						Toast.makeText(NFCReadActivity3.this,
								"扫描成功,但标签数据为空", 1000).show();
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
						return;
					}
					Toast.makeText(NFCReadActivity3.this, "扫描成功", 1000)
							.show();
					// Stored globally before the lookup; getElevatorList itself sends tagString to
					// the model.
					mConfig.ELEVATOR_ID = tagString;
					getElevatorList();
				} else {
					Toast.makeText(NFCReadActivity3.this, cMsg, 1000).show();
					nfcReadButton.setVisibility(View.VISIBLE);
					hintimg0.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.GONE);
					cancleRadioAni();
				}
				break;
			// Message 11 only updates the hint; it is sent after readTag returns 0 and before the
			// UID is fetched.
			case 11:
				hintText.setText("正在识别标签...");
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		nfcReadButton.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
		hintimg0.setVisibility(View.GONE);
		hintText.setText("开启标签识别...");

		showRadioAni();
		new Thread() {
			@Override
			public void run() {
				try {
					int r;
					// These defaults are reset for each read, so any result not mapped below keeps
					// the communication-failure text with bSuccess false. For example, readTag
					// returning 3 skips every branch and that default text is shown.
					cMsg = "与设备通讯失败，请确认是否插好！";
					bSuccess = false;
					r = IvrJackServiceModel.getInstance().getIvrJackService().readTag();
					// From readTag, 0 continues the read and -1 selects the low-battery text.
					if (r == 0 && !bCancel) {
						mHandler.sendEmptyMessage(11);
						r = IvrJackServiceModel.getInstance().getIvrJackService().getTagUID();
						// a zero UID is treated as "no tag found"
						if (r == 0
								&& IvrJackServiceModel.getInstance().getIvrJackService().uid == 0)
							r = 9;
						if (r == 0 && !bCancel) {
							// block password: all bytes 0xFF
							byte[] pwds = new byte[6];
							for (int i = 0; i < 6; i++)
								pwds[i] = -1;
							// Fills data with the block contents; bSuccess becomes true only when
							// this returns 0.
							r = IvrJackServiceModel.getInstance().getIvrJackService().tagReadBlockData(
									(byte) 2, (byte) 0, (byte) 3, (byte) 0,
									pwds, data);
							// A result from 1 to 9 keeps the default text; only values above 9
							// select the block-read message.
							if (r == 0)
								bSuccess = true;
							else if (r > 9)
								cMsg = "读取标签块数据失败。";
						} else if (r == 9)
							cMsg = "未能识别标签，请将设备凹槽端靠近标签。";
					} else if (r == -1)
						cMsg = "设备电量不足，请充电！";
				} catch (Exception e) {
					// Any exception replaces whatever cMsg had been set with the unknown-error
					// text.
					cMsg = "未知错误，请联系供应商。";
					bSuccess = false;
				}
				// Also sent after an exception, so the screen always leaves the scanning state.
				mHandler.sendEmptyMessage(1);
			}
		}.start();

	}

	private void getElevatorList() {

		if (!isGetElevatorInfoRunning) {
			final MyProgressDialog dialog = new MyProgressDialog();
			dialog.show(this, "获取信息", "正在获取电梯信息，请等待...");
			isGetElevatorInfoRunning = true;
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						Intent intent = new Intent(NFCReadActivity3.this,
								ElevatorListActivity.class);
						// Reads the map the model filled. finish runs either way, so an empty
						// result closes this screen after the toast.
						if (mConfig.ElevatorList_Map.size() > 0) {
							startActivity(intent);
						} else {
							InfoDialog.showToast(NFCReadActivity3.this,
									"没有电梯信息,请重试\n" + mConfig.ERROR_MSG);
						}
						finish();

					} else if (msg.what == 1) {
						InfoDialog.showToast(NFCReadActivity3.this,
								"服务器返回失败,请重试\n" + mConfig.ERROR_MSG);
					} else if (msg.what == 2) {
						InfoDialog.showToast(NFCReadActivity3.this,
								"请求服务器失败,请重试\n" + mConfig.ERROR_MSG);
					} else if (msg.what == 3) {
						InfoDialog.showToast(NFCReadActivity3.this, "网络异常,请重试");
					}
					if (msg.what != 0) {
						// The lookup failed: the read button comes back so the user can retry.
						nfcReadButton.setVisibility(View.VISIBLE);
						hintimg0.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
					// Cleared for every outcome, allowing a later scan to start another lookup.
					isGetElevatorInfoRunning = false;
					if (dialog != null) {
						dialog.close();
					}
				}
			};

			new Thread() {
				public void run() {
					// Outcome codes: 0 success, 1 server reported failure, 2 request failed, 3 no
					// connection.
					if (NetworkUtils.isConn(NFCReadActivity3.this)) {
						GetElevatorListDataModel tmpModel = new GetElevatorListDataModel(
								NFCReadActivity3.this, tagString);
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
}
