/*
 * Reads an elevator number from an RFID tag through the IvrJack reader and then loads that
 * elevator's list from the server. onStart registers updateViewHandler so that reader status
 * changes, such as detecting, recognized or unplugged, switch the screen between its idle and
 * ready states. Tapping the read button starts a worker thread. That thread reads the tag, fills
 * data, sets bSuccess and cMsg, and posts message 1 to mHandler. mHandler turns the bytes into
 * tagString, stores it in mConfig.ELEVATOR_ID and calls getElevatorList, which sends a network
 * request on another thread and opens ElevatorListActivity when elevators come back.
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

public class NFCReadActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Blocks a second lookup while one is in flight: getElevatorList sets it before starting its
	 * thread, and the result handler clears it for every outcome.
	 */
	private boolean isGetElevatorInfoRunning = false;

	private String tagString;// RFID 标签内的数据，即电梯编号
	/**
	 * Filled by tagReadBlockData on the worker thread and read on the UI thread only after message
	 * 1 arrives.
	 */
	private byte[] data = new byte[32]; // 读取到的的数据
	
	/**
	 * Checked before the UID step and before the block read; when true, those steps are skipped.
	 */
	private boolean bCancel = false;

	/**
	 * Written by the worker thread before it posts message 1, so mHandler sees the final values.
	 */
	private boolean bSuccess; // 读取数据成功
	private String cMsg; // 读取标签数据返回信息
	
	private TextView hintText;// 识别标签文本提示
	private ProgressDialog pd;
	private ImageView imgPlugout;
	private ImageView hintimg0;
	private Button nfcReadButton;
	
	private LinearLayout scanAnimation;
	private String TAG = "NFCReadActivity";
	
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
		hintText= (TextView) findViewById(R.id.hintText);
		hintText.setText("设备未能识别");
		tagString = "";
	}
	@Override
	protected void onStart() {
		// 设置通知事件
		IvrJackServiceModel.getInstance().setCallBackHandler(updateViewHandler);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// 取消通知事件
		IvrJackServiceModel.getInstance().setCallBackHandler(null);
		super.onStop();
	}
	
	/**
	 * The linear interpolator keeps the rotation speed constant instead of easing at each cycle.
	 */
	private void showRadioAni(){
		scanAnimation.setVisibility(View.VISIBLE);
		ImageView radio = (ImageView)findViewById(R.id.radio);
		Animation rotate_rigth=AnimationUtils.loadAnimation(this, R.anim.radio);
    	LinearInterpolator lir=new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		radio.startAnimation(rotate_rigth);
	}
	
	/**
	 * Stops the spin only; the visibility of scanAnimation is left unchanged.
	 */
	private void cancleRadioAni(){
		ImageView radio = (ImageView)findViewById(R.id.radio);
		radio.clearAnimation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 响应读取状态回调函数，即处理回调
	 */
	private final Handler updateViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj must carry an IvrJackStatus, because the cast fails on any other object.
			IvrJackStatus status = (IvrJackStatus) msg.obj; // 读取当前状态
			onStatusChange(status);
		}
	};

	/**
	 * 根据当前状态响应相关操作
	 * 
	 * @param status
	 *            ，状态
	 */
	private void onStatusChange(IvrJackStatus status) {
		// A status not listed here matches no case and changes nothing.
		switch (status) {
		case ijsDetecting: // 正在识别
			// An earlier detecting dialog is dismissed before pd is replaced, so none is orphaned.
			if (pd != null) {
				pd.dismiss();
			}
			pd = ProgressDialog.show(NFCReadActivity.this, "", "正在识别设备...");
			break;
		case ijsRecognized: // 识别成功
			if (pd != null) {
				pd.dismiss();
			}
			
			nfcReadButton.setVisibility(View.VISIBLE);
			imgPlugout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.VISIBLE);
			Toast.makeText(NFCReadActivity.this, "设备已识别。", Toast.LENGTH_SHORT)
					.show();
			break;
		case ijsUnRecognized: // 设备未能识别
			if (pd != null) {
				pd.dismiss();
			}
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备未能识别");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(NFCReadActivity.this, "设备未能识别。", Toast.LENGTH_SHORT)
					.show();
			break;
		case ijsPlugout: // 设备拨出
			if (pd != null) {
				pd.dismiss();
			}
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备已拨出。");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(NFCReadActivity.this, "设备已拨出。", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	/**
	 * Receives results from the read thread: 11 when the tag was found and the UID step starts,
	 * and 1 when the read has ended, successfully or not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (bSuccess) {
					tagString = StringUtils.dealbytes(data);
					Log.i("nfc read","tag="+tagString);
					// A read that succeeded but gave no text brings the button back so the user
					// can scan again instead of querying with an empty id.
					if (tagString != null && !StringUtils.isEmpty(tagString)) {
						try {
							
							
							Toast.makeText(NFCReadActivity.this, "扫描成功", 1000).show();

							// The id is stored globally before the lookup, so other screens can
							// use it even if the request fails.
							mConfig.ELEVATOR_ID=tagString;
							getElevatorList();
							
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(NFCReadActivity.this,
								"扫描成功,但标签数据为空", 1000).show();
						
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
				} else {
					Toast.makeText(NFCReadActivity.this, cMsg, 1000).show();
					nfcReadButton.setVisibility(View.VISIBLE);
					hintimg0.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.GONE);
					cancleRadioAni();
				}
				break;
			case 11:
				hintText.setText("正在识别标签...");
				break;
			}
		}
	};

	/**
	 * Hiding the button stops another read from starting until message 1 restores it.
	 */
	public void onClick(View v) {
		// 读取标签中的数据
		nfcReadButton.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
		hintimg0.setVisibility(View.GONE);
		hintText.setText("开启标签识别...");
		showRadioAni();
		// 开线程读取
		new Thread() {
			public void run() {
				try {
					// Defaults are set first, so any path that does not overwrite them reports a
					// communication failure.
					cMsg = "与设备通讯失败，请确认是否插好！";
					bSuccess = false;

					int ret = IvrJackServiceModel.getInstance()
							.getIvrJackService().readTag();

					if (ret == 0&& !bCancel) {
						mHandler.sendEmptyMessage(11);
						ret = IvrJackServiceModel.getInstance()
								.getIvrJackService().getTagUID();

						// A successful call that returns uid 0 counts as no tag: ret becomes 9 and
						// the "tag not recognized" message is shown.
						if (ret == 0
								&& (IvrJackServiceModel.getInstance()
										.getIvrJackService().uid == 0)) {
							ret = 9; // 未能识别标签
						}

						if (ret == 0&& !bCancel) {
							// 读标签块数据，密码全为 0xFF
							byte[] pwds = new byte[6];
							{
								for (int i = 0; i < 6; i++) {
									pwds[i] = (byte) 0xFF;
								}
							}

							ret = IvrJackServiceModel.getInstance()
									.getIvrJackService().tagReadBlockData(
											(byte) 2, (byte) 0,
											(byte) 3, (byte) 0, pwds, data);

							// For example, ret 12 gives the block-read failure text, while ret 5
							// keeps the communication-failure default.
							if (ret == 0) {
								bSuccess = true;
							} else if (ret > 9) {
								cMsg = "读取标签块数据失败。";
							}
						} else if (ret == 9) {
							cMsg = "未能识别标签，请将设备凹槽端靠近标签。";
						}
					} else if (ret == -1) {
						cMsg = "设备电量不足，请充电！";
					}
				} catch (Exception e) {
					// Any exception from the reader calls is shown as an unknown error.
					cMsg = "未知错误，请联系供应商。";
					bSuccess = false;
				}

				// Always posted, even after an exception, so the UI thread always restores the
				// button and stops the animation.
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}
	/*
	 * 获取电梯信息
	 */
	private void getElevatorList() {
		// A call made while a request is running does nothing.
		if (isGetElevatorInfoRunning == false) {
			final MyProgressDialog dialog = new MyProgressDialog();
			dialog.show(NFCReadActivity.this, "获取信息", "正在获取电梯信息，请等待...");
			isGetElevatorInfoRunning = true;
			final Handler handler = new Handler() {

				public void handleMessage(android.os.Message msg) {

					// Result codes from the thread below: 0 means the request succeeded, 1 means
					// the server reported failure, 2 means the request itself failed, and 3 means
					// there is no network.
					if (msg.what == 0) {
						Intent intent = new Intent(NFCReadActivity.this,
								ElevatorListActivity.class);
						// A successful response with an empty map only shows a toast, but the
						// activity finishes in both cases.
						if (mConfig.ElevatorList_Map.size()>0) {
							startActivity(intent);
						} else {
							InfoDialog.showToast(NFCReadActivity.this, "没有电梯信息,请重试\n"
									+ mConfig.ERROR_MSG);
						}
						finish();
					} else if (msg.what == 1) {
						InfoDialog.showToast(NFCReadActivity.this, "服务器返回失败,请重试\n"
								+ mConfig.ERROR_MSG);
					} else if (msg.what == 2) {
						InfoDialog.showToast(NFCReadActivity.this, "请求服务器失败,请重试\n"
								+ mConfig.ERROR_MSG);
					} else if (msg.what == 3) {
						InfoDialog.showToast(NFCReadActivity.this, "网络异常,请重试");
					}
					// Every failure code restores the read controls so the user can retry.
					if (msg.what != 0) {
						// The lookup failed: the read button comes back so the user can retry.
						nfcReadButton.setVisibility(View.VISIBLE);
						hintimg0.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
					isGetElevatorInfoRunning = false;
					if(dialog!=null){
						dialog.close();
					}
				};
			};
			new Thread() {
				public void run() {
					// Runs off the UI thread because postRequest talks to the network, and it
					// reports back only through handler.
					if (NetworkUtils.isConn(NFCReadActivity.this) == true) {
						GetElevatorListDataModel tmpModel = new GetElevatorListDataModel(
								NFCReadActivity.this, tagString);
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
				};
			}.start();
		}
	}
	/**
	 * Nothing extra happens on resume or pause; the reader callback is tied to onStart and onStop
	 * instead.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}
}
