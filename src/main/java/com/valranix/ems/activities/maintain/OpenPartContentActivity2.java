/*
 * Unlocks one maintenance part of the current elevator by reading an RFID tag through the reader
 * held by IvrJackServiceModel. onCreate loads the elevator record for mConfig.ELEVATOR_ID and the
 * "position" extra, and initView either forwards straight to MaintainPartContentActivity when that
 * part is already open or sets the title. While the screen is started, reader status messages
 * reach onStatusChange, which shows the read button only once the reader is recognized. A click
 * starts a worker thread that reads the tag into data and reports through bSuccess, cMsg and
 * message 1 on mHandler. On the UI thread the bytes become tagString, and going() compares it with
 * the value for the chosen part, marks the part open, saves it and moves on.
 */
package com.valranix.ems.activities.maintain;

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

import com.valranix.ems.activities.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.mConfig;

import rfid.ivrjack.IvrJackStatus;

public class OpenPartContentActivity2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled by tagReadBlockData on the worker thread and decoded on the UI thread only after
	 * message 1 arrives; the same 32-byte buffer is reused by every scan.
	 */
	private byte[] data = new byte[32];
	/**
	 * Raised in onDestroy; the worker checks it after readTag and after getTagUID, so a closed
	 * screen skips the later reader steps.
	 */
	private boolean bCancel = false;
	/**
	 * bSuccess and cMsg are written by the worker thread before it sends message 1, and mHandler
	 * reads them after that.
	 */
	private boolean bSuccess;
	private ProgressDialog pd;
	private LinearLayout scanAnimation;
	private ImageView imgPlugout;
	private Button nfcReadButton;
	private TextView hintText;
	private String TAG = "NFCReadActivity";
	private String cMsg;
	private String tagString;
	/**
	 * Shared instance from mConfig.ElevatorList_Map; going() changes its flags and puts it back
	 * under the same key.
	 */
	ElevatorListData elevatorlist;
	int index;
	String titleStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nfcread);

		// Must run before initView, which calls the open-state getters on this record.
		elevatorlist = (ElevatorListData) mConfig.ElevatorList_Map
				.get(mConfig.ELEVATOR_ID);
		// A missing extra yields 0, and initView then finishes the activity.
		index = getIntent().getIntExtra("position", 0);

		// finish() inside initView does not end onCreate, so the view lookups below still run.
		initView();

		scanAnimation = (LinearLayout) findViewById(R.id.scanAnimation);
		scanAnimation.setVisibility(View.GONE);
		imgPlugout = (ImageView) findViewById(R.id.imgPlugout);
		nfcReadButton = (Button) findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
		nfcReadButton.setVisibility(View.GONE);
		hintText = (TextView) findViewById(R.id.hintText);
		hintText.setText("设备未能识别");
		tagString = "";
		
	}

	public void initView() {

		// Cases 1 to 4 forward when the part is already open but still set titleStr, because there
		// is no return; the default case leaves titleStr unset.
		switch (index) {
		case 0:
			finish();
			break;
		case 1:
			if (elevatorlist.isJiaoDingisoppen()) {
				Intent intent = new Intent(
						OpenPartContentActivity2.this,
						MaintainPartContentActivity.class);
				startActivity(intent);
				finish();
			}
			titleStr = "请扫描轿顶芯片";
			break;
		case 2:
			if (elevatorlist.isDiKengisoppen()) {
				Intent intent = new Intent(
						OpenPartContentActivity2.this,
						MaintainPartContentActivity.class);
				startActivity(intent);
				finish();
			}
			titleStr = "请扫描底坑芯片";
			break;
		case 3:
			if (elevatorlist.isJiFangisoppen()) {
				Intent intent = new Intent(
						OpenPartContentActivity2.this,
						MaintainPartContentActivity.class);
				startActivity(intent);
				finish();
			}
			titleStr = "请扫描机房芯片";
			break;
		case 4:
			if (elevatorlist.isJiaoXiangisoppen()) {
				Intent intent = new Intent(
						OpenPartContentActivity2.this,
						MaintainPartContentActivity.class);
				startActivity(intent);
				finish();
			}
			titleStr = "请扫描轿厢芯片";
			break;
		default:
			break;
		}
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(titleStr);
	}

	protected void onStart() {
		// Registered here and cleared in onStop, so status changes only update this screen while
		// it is started.
		IvrJackServiceModel.getInstance().setCallBackHandler(updateViewHandler);
		super.onStart();
	}

	protected void onStop() {
		IvrJackServiceModel.getInstance().setCallBackHandler(null);
		super.onStop();
	}

	private void showRadioAni() {
		scanAnimation.setVisibility(View.VISIBLE);
		ImageView radio = (ImageView) findViewById(R.id.radio);
		Animation rotate_rigth = AnimationUtils.loadAnimation(this, // 获取动画
				R.anim.radio);
		LinearInterpolator lir = new LinearInterpolator(); // 插值器
		rotate_rigth.setInterpolator(lir); // 设置插值器
		radio.startAnimation(rotate_rigth); // 播放动画
	}

	private void cancleRadioAni() {
		ImageView radio = (ImageView) findViewById(R.id.radio);
		radio.clearAnimation();
	}

	protected void onDestroy() {
		// Set before the dialog is dismissed so a running worker stops before its next reader
		// call.
		bCancel = true;
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Every message must carry an IvrJackStatus in obj, because handleMessage casts it without a
	 * check.
	 */
	private final Handler updateViewHandler = new Handler() {// 定一个消息类
		@Override
		public void handleMessage(Message msg) {
			onStatusChange((IvrJackStatus) msg.obj);
		}
	};
	/**
	 * Receives what 1 with the final read result and what 11 once a tag search has started; both
	 * are sent from the click thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 读数据结果
				if (bSuccess) {
					// Every outcome below shows the button again and stops the animation, so the
					// user can always retry.
					tagString = StringUtils.dealbytes(data);
					Log.i("nfc read","tag="+tagString);
					if (tagString != null && !StringUtils.isEmpty(tagString)) {
						// The button comes back first: a tag that opens no part leaves this
						// screen open for another scan.
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
						going();
					} else {
						Toast.makeText(OpenPartContentActivity2.this,
								"扫描成功,但标签数据为空", 1000).show();
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
				} else {
					Toast.makeText(OpenPartContentActivity2.this, cMsg, 1000)
							.show();
					nfcReadButton.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.GONE);
					cancleRadioAni();
				}
				break;
			case 11:// 识别标签中
				hintText.setText("正在识别标签...");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps the reader state to the screen. Recognized shows the read button and scan area;
	 * unrecognized and plug-out hide both and show the plug image with a hint.
	 */
	private void onStatusChange(IvrJackStatus status) {
		switch (status) {
		case ijsDetecting:
			// An earlier dialog is dismissed first; the recognized, unrecognized and plug-out
			// states dismiss this one.
			if (pd != null) {
				pd.dismiss();
			}
			pd = ProgressDialog.show(this, "", "正在识别设备...");
			break;
		case ijsRecognized:
			if (pd != null) {
				pd.dismiss();
			}
			imgPlugout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			nfcReadButton.setVisibility(View.VISIBLE);
			scanAnimation.setVisibility(View.VISIBLE);
			Toast.makeText(this, "设备已识别。", Toast.LENGTH_SHORT).show();
			break;
		case ijsUnRecognized:
			if (pd != null) {
				pd.dismiss();
			}
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备未能识别");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(this, "设备未能识别。", Toast.LENGTH_SHORT).show();
			break;
		case ijsPlugout:
			if (pd != null) {
				pd.dismiss();
			}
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

	@Override
	public void onClick(View v) {
		nfcReadButton.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
		hintText.setText("开启标签识别...");
		showRadioAni();

		// Runs three reader calls in order, each only when the previous one returned 0 and bCancel
		// is still false, then always posts message 1, including after an exception.
		new Thread() {
			public void run() {
				try {
					// Reset on every scan so a result from an earlier scan cannot leak; this
					// message stays for any failure code the branches below do not replace.
					cMsg = "与设备通讯失败，请确认是否插好！";
					bSuccess = false;
					int ret = IvrJackServiceModel.getInstance()
							.getIvrJackService().readTag();
					// For example, ret -1 gives the battery message, while ret 2 keeps the
					// communication message.
					if (ret != 0 || bCancel) {
						if (ret == -1) {
							cMsg = "设备电量不足，请充电！";
						}
					} else {// 等待标签中
						mHandler.sendEmptyMessage(11);

						ret = IvrJackServiceModel.getInstance()
								.getIvrJackService().getTagUID();

						// a zero UID means no tag was found
						if (ret == 0
								&& IvrJackServiceModel.getInstance()
										.getIvrJackService().uid == 0) {
							// Rewriting to 9 reuses the no-tag message in the branch just below.
							ret = 9;
						}

						if (ret != 0 || bCancel) {
							if (ret == 9) {
								cMsg = "未能识别标签，请将设备凹槽端靠近标签。";
							}
						} else {// 读取数据
							// Six 0xFF bytes are passed as the key, together with the fixed block
							// arguments, exactly as written.
							byte[] pwds = new byte[6];
							for (int i = 0; i < 6; i++)
								pwds[i] = (byte) 0xFF;

							ret = IvrJackServiceModel
									.getInstance()
									.getIvrJackService()
									.tagReadBlockData((byte) 2, (byte) 0,
											(byte) 3, (byte) 0, pwds, data);

							if (ret == 0) {
								bSuccess = true;
							} else {
								// Codes 1 to 9 keep the earlier message; for example, ret 12 gives
								// the block-read failure message.
								if (ret > 9) {
									cMsg = "读取标签块数据失败。";
								}
							}
						}
					}
				} catch (Exception e) {
					cMsg = "未知错误，请联系供应商。";
					bSuccess = false;
				}

				// Sent on every path so the UI thread always leaves the scanning state.
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * On a match it sets the part flag(s), writes the record back to the map, saves the whole map
	 * and a lock status through SharedUtil, then opens MaintainPartContentActivity and finishes.
	 * On a mismatch it only shows a toast, so the screen stays open for another scan.
	 */
	public void going() {
		Intent intent = new Intent(OpenPartContentActivity2.this,
				MaintainPartContentActivity.class);
		switch (index) {
		case 0:
			Toast.makeText(OpenPartContentActivity2.this,
					"密码不匹配，请重新扫描相应部位的芯片", 1000).show();
			break;
		case 1:
			// Only this case trims the tag text. It opens the same two flags and two lock statuses
			// as case 4.
			if (tagString.trim().equals(mConfig.MIMA_JIAODING_2)) {
				elevatorlist.setJiaoDingisoppen(true);
				elevatorlist.setJiaoXiangisoppen(true);
				mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
				SharedUtil.saveElevatorList(OpenPartContentActivity2.this,
						mConfig.ElevatorList_Map);
				SharedUtil.saveLockStatus2(this, true);
				SharedUtil.saveLockStatus4(this, true);
				Toast.makeText(OpenPartContentActivity2.this, "打开轿顶维保项目",
						1000).show();
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(OpenPartContentActivity2.this,
						"密码不匹配，请重新扫描相应部位的芯片", 1000).show();
			}
			break;
		case 2:
			// The comparison is exact, so surrounding whitespace in the tag text makes it fail.
			if (tagString.equals(mConfig.MIMA_KENGDI_2)) {
				elevatorlist.setDiKengisoppen(true);
				mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
				SharedUtil.saveElevatorList(OpenPartContentActivity2.this,
						mConfig.ElevatorList_Map);
				SharedUtil.saveLockStatus3(OpenPartContentActivity2.this, true);
				Toast.makeText(OpenPartContentActivity2.this, "打开底坑维保项目",
						1000).show();
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(OpenPartContentActivity2.this,
						"密码不匹配，请重新扫描相应部位的芯片", 1000).show();
			}
			break;
		case 3:
			// Accepts the current or the previous elevator ID instead of a fixed constant.
			if (tagString.equals(mConfig.ELEVATOR_ID)
					|| tagString.equals(mConfig.LAST_ELEVATOR_ID)) {
				elevatorlist.setJiFangisoppen(true);
				mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
				SharedUtil.saveElevatorList(OpenPartContentActivity2.this,
						mConfig.ElevatorList_Map);
				SharedUtil.saveLockStatus1(OpenPartContentActivity2.this, true);
				Toast.makeText(OpenPartContentActivity2.this, "打开机房维保项目",
						1000).show();
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(OpenPartContentActivity2.this,
						"密码不匹配，请重新扫描相应部位的芯片", 1000).show();
			}
			break;
		case 4:
			if (tagString.equals(mConfig.MIMA_JIAOXIANG_2)) {
				elevatorlist.setJiaoXiangisoppen(true);
				elevatorlist.setJiaoDingisoppen(true);
				mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
				SharedUtil.saveElevatorList(OpenPartContentActivity2.this,
						mConfig.ElevatorList_Map);
				SharedUtil.saveLockStatus2(this, true);
				SharedUtil.saveLockStatus4(this, true);
				Toast.makeText(OpenPartContentActivity2.this, "打开轿厢维保项目",
						1000).show();
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(OpenPartContentActivity2.this,
						"密码不匹配，请重新扫描相应部位的芯片", 1000).show();
			}
			break;
		default:
			// Indexes outside 1 to 4 always fall through to the mismatch message.
			Toast.makeText(OpenPartContentActivity2.this,
					"密码不匹配，请重新扫描相应部位的芯片", 1000).show();
			break;
		}
	}
}
