/*
 * Confirms a finished maintenance record by reading a tag through the reader reached via
 * IvrJackServiceModel, then uploads the record. Reader status events arrive on updateViewHandler,
 * which is registered in onStart and cleared in onStop, and switch the screen between the plug-in
 * hint and the read button. A click starts a worker thread that fills the data buffer and posts
 * results to mHandler. If the tag text equals the elevator's user company number, a dialog leads
 * to UploadRecord, whose reply comes back on UIHandler. After a successful upload, upRecordSuccess
 * clears the saved state, drops the record from the pending list and opens the next screen.
 */
package com.valranix.ems.activities.maintain;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.model.UploadRecordPostModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.TextFormater;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;

import java.util.List;
import java.util.Map;

import rfid.ivrjack.IvrJackStatus;

public class NfcConfirmRecordActivity2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set only in mHandler when a tag is read successfully; showUploadDialog and UploadRecord read
	 * it after that point.
	 */
	private ElevatorInfo elevatorInfo;
	private TechnicianInfo technicianInfo;
	/**
	 * Filled by tagReadBlockData on the worker thread and read on the main thread only after
	 * message 1 is posted.
	 */
	private byte data[] = new byte[32];
	/**
	 * Checked between reader steps; when true, the later steps are skipped and bSuccess stays
	 * false.
	 */
	private boolean bCancel = false;
	private LinearLayout scanAnimation;
	private Button nfcReadButton;
	private ImageView imgPlugout;
	private TextView hintText;
	/**
	 * cMsg and bSuccess are written by the worker thread and read by mHandler when it handles
	 * message 1.
	 */
	private String cMsg;
	private boolean bSuccess;
	private ProgressDialog pd;
	private String tagString;
	/**
	 * Shared record map from mConfig, read for ElevatorInfo, TechnicianInfo, maintenanceType,
	 * startTime, endTime and items.
	 */
	Map<String, Object> map;
	/**
	 * Index of this record in the saved pending list, which upRecordSuccess deletes; it is 0 when
	 * the intent carries no extra.
	 */
	int position;
	Map<String, Object> MaintainRecordMap;
	List<Map<String, Object>> MaintainRecordList;
	private UploadRecordPostModel uploadRecordPostModel;
	private PackageManager pm;
	private List<PackageInfo> packageInfos = null;
	private long userreceiveds;
	private long usertransmitteds;
	/**
	 * Formatted data-use text; showDialog treats null or empty as unknown.
	 */
	private String Traffics = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcread);
		((TextView) findViewById(R.id.titleText)).setText(R.string.NFCsure);
		scanAnimation = (LinearLayout) findViewById(R.id.scanAnimation);
		scanAnimation.setVisibility(View.GONE);
		imgPlugout = (ImageView) findViewById(R.id.imgPlugout);
		nfcReadButton = (Button) findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
		nfcReadButton.setVisibility(View.GONE);
		hintText = (TextView) findViewById(R.id.hintText);
		hintText.setText("设备未能识别");
		map = mConfig.RecordMap;
		tagString = "";
		position = getIntent().getIntExtra("position", 0);
	}

	@Override
	protected void onStart() {
		// While the screen is started, reader status messages reach onStatusChange through this
		// handler.
		IvrJackServiceModel.getInstance().setCallBackHandler(updateViewHandler);
		super.onStart();
	}

	@Override
	protected void onStop() {
		IvrJackServiceModel.getInstance().setCallBackHandler(null);
		super.onStop();
	}

	private void showRadioAni() {
		// 读取程序来事动画
		ImageView radio = (ImageView) this.findViewById(R.id.radio);
		Animation rotate_rigth = AnimationUtils.loadAnimation(this,
				R.anim.radio);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		radio.startAnimation(rotate_rigth); // 开始动画
	}

	private void cancleRadioAni() {
		ImageView radio = (ImageView) this.findViewById(R.id.radio);
		radio.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Maps each reader status to screen state. Recognized shows the read button and scan area,
	 * unrecognized and plug-out show the plug-out image and hint instead, and any other status is
	 * ignored.
	 */
	private void onStatusChange(IvrJackStatus status) {
		switch (status) {
		case ijsDetecting:
			// A detecting event shows a new progress dialog after dismissing an earlier one; the
			// recognized, unrecognized and plug-out events dismiss it.
			if (pd != null)
				pd.dismiss();
			pd = ProgressDialog.show(this, "", "正在识别设备...");
			break;
		case ijsRecognized:
			if (pd != null)
				pd.dismiss();
			imgPlugout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			nfcReadButton.setVisibility(View.VISIBLE);
			scanAnimation.setVisibility(View.VISIBLE);
			Toast.makeText(this, "设备已识别。", Toast.LENGTH_SHORT).show();	
			break;
		case ijsUnRecognized:
			if (pd != null)
				pd.dismiss();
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
		}
	}

	@Override
	public void onClick(View v) {
		// The button stays hidden while the thread runs, so no second read can start. Every
		// failure path in mHandler shows it again.
		nfcReadButton.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
		hintText.setText("开启标签识别...");
		showRadioAni();

		Thread t = new Thread() {
			@Override
			public void run() {
				int ret = 0;
				try {
					// This default stays for any nonzero code that is not matched below. For
					// example, if readTag returns 3, the user sees this communication message.
					cMsg = "与设备通讯失败，请确认是否插好！";
					bSuccess = false;
					ret = IvrJackServiceModel.getInstance().getIvrJackService()
							.readTag();
					if (ret == 0 && !bCancel) {
						// Message 11 only changes the hint to show that the reader answered.
						mHandler.sendEmptyMessage(11);
						ret = IvrJackServiceModel.getInstance()
								.getIvrJackService().getTagUID();
						// A UID of zero counts as no tag. Forcing ret to 9 routes it to the
						// move-closer message.
						if (ret == 0
								&& IvrJackServiceModel.getInstance()
										.getIvrJackService().uid == 0)
							ret = 9;
						if (ret == 0 && !bCancel) {
							// Six-byte key with every byte 0xFF, passed with the block arguments
							// so that the read fills data.
							byte pwds[] = new byte[6];
							for (int i = 0; i < 6; i++)
								pwds[i] = (byte) 0xFF;
							ret = IvrJackServiceModel
									.getInstance()
									.getIvrJackService()
									.tagReadBlockData((byte) 2, (byte) 0,
											(byte) 3, (byte) 0, pwds, data);
							// A code above 9 gets the block-read message. A code from 1 to 9 keeps
							// the default, so a 4 shows the communication message.
							if (ret == 0)
								bSuccess = true;
							else if (ret > 9)
								cMsg = "读取标签块数据失败。";
						} else if (ret == 9)
							cMsg = "未能识别标签，请将设备凹槽端靠近标签。";
					} else if (ret == -1)
						cMsg = "设备电量不足，请充电！";
				} catch (Exception e) {
					// Any exception from the reader ends with failure and a generic message, and
					// message 1 is still sent.
					cMsg = "未知错误，请联系供应商。";
					bSuccess = false;
				}
				// Reached on every path, so the main thread always receives one final result per
				// click.
				mHandler.sendEmptyMessage(1);
			}
		};
		t.start();
	}

	/**
	 * Runs on the main thread. Message 1 carries the final read result and message 11 is progress.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (bSuccess) {
					Toast.makeText(NfcConfirmRecordActivity2.this, "扫描成功",
							1000).show();
					// The 32-byte buffer is turned into text and compared with the elevator's user
					// company number.
					tagString = StringUtils.dealbytes(data);

					elevatorInfo = (ElevatorInfo) map.get("ElevatorInfo");
					Log.i("888", "UserCompanyNo="+(elevatorInfo != null ? elevatorInfo.getUserCompanyNo() : null));
					// A non-empty tag that does not match, or a missing ElevatorInfo, gives a
					// mismatch toast and shows the read button again.
					if ((tagString != null) && (tagString.length() > 0)) {
						if ((elevatorInfo != null) && tagString.equals(elevatorInfo.getUserCompanyNo())) {
							showUploadDialog();
						} else {
							Toast.makeText(NfcConfirmRecordActivity2.this,
									"不是当前使用公司，请与维保公司核对", 1000).show();
							nfcReadButton.setVisibility(View.VISIBLE);
							hintText.setVisibility(View.GONE);
							cancleRadioAni();
						}
					} else if (tagString == null
							|| StringUtils.isEmpty(tagString)) {
						Toast.makeText(NfcConfirmRecordActivity2.this, "标签数据为空",
								1000).show();
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
				
				}
				else {
					// A failed read shows whatever cMsg the worker thread set last.
					Toast.makeText(NfcConfirmRecordActivity2.this, cMsg, 1000)
							.show();
					nfcReadButton.setVisibility(View.VISIBLE);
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
	 * The confirm button and the back key both call upRecordSuccess, so dismissing the dialog
	 * always completes the flow.
	 */
	private void showDialog() {
		String msg = "维修记录上传成功!"+"\n"+"本次维保共使用流量 ：  "+Traffics;
		if (Traffics == null || "".equals(Traffics)) {
			msg = "维修记录上传成功!"+"\n"+"本次维保使用流量的流量信息无法获取";
		}
		InfoDialog.showCustomDialog(this,"上传提示",msg,"确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						upRecordSuccess();
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							upRecordSuccess();
							return true;
						}
						return false;
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Handles the upload reply. Only a successful request with a true result leads to showDialog.
	 * A missing model or reply, a false result, or a 504, timeout or network status shows a toast
	 * and closes the screen. Any other status does nothing.
	 */
	private Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (uploadRecordPostModel != null) {
				HttpData httpData = uploadRecordPostModel.getHttpData();
				if (httpData != null) {
					if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS) {
						if (uploadRecordPostModel.getResult()) {
							// The data-use text comes from Utils.getTraffic, not from this class's
							// getTraffic.
							Traffics = Utils.getTraffic(NfcConfirmRecordActivity2.this);
							showDialog();
						} else {
							InfoDialog.showToast(NfcConfirmRecordActivity2.this,
									"维修记录上传失败,请重试");
							NfcConfirmRecordActivity2.this.finish();
						}
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504) {
						InfoDialog.showToast(NfcConfirmRecordActivity2.this,
								"维修记录上传失败,请重试");
						NfcConfirmRecordActivity2.this.finish();
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT) {
						InfoDialog.showToast(NfcConfirmRecordActivity2.this,
								"维修记录上传失败,请重试");
						NfcConfirmRecordActivity2.this.finish();
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET) {
						InfoDialog.showToast(NfcConfirmRecordActivity2.this,
								"网络异常,请重试");
						NfcConfirmRecordActivity2.this.finish();
					}
				} else {
					InfoDialog.showToast(NfcConfirmRecordActivity2.this,
							"维修记录上传失败,请重试");
					NfcConfirmRecordActivity2.this.finish();
				}
			} else {
				InfoDialog.showToast(NfcConfirmRecordActivity2.this,
						"维修记录上传失败,请重试");
				NfcConfirmRecordActivity2.this.finish();
			}
		}
	};

	/**
	 * Builds the upload from the shared map. startTime and endTime must be Long values in the map.
	 * With user id T01 and another user name B, technicianID becomes T01#B. Without TechnicianInfo
	 * it stays empty.
	 */
	private void UploadRecord() {
		technicianInfo = (TechnicianInfo) map.get("TechnicianInfo");
		String technicianID = "";
		if (technicianInfo != null)
			if (mConfig.ishaveOtherUserName) {
				technicianID = technicianInfo.getUserId() + "#" + mConfig.OtherUserName;
			} else {
				technicianID = technicianInfo.getUserId();
			}
		String elevatorID = "";
		if (elevatorInfo != null)
			elevatorID = elevatorInfo.getElevatorId();
		String elevatorType = elevatorInfo.getElevatorTypeDescription();
		String maintenanceType = (String) map.get("maintenanceType");
		long startTime = (Long) map.get("startTime");
		long endTime = (Long) map.get("endTime");
		// Sent as a non-breakdown record, with 0 as the last constructor argument.
		boolean isBreakdownFlag = false;
		List<BaseData> items = (List<BaseData>) map.get("items");
		uploadRecordPostModel = new UploadRecordPostModel(this, elevatorID,
				maintenanceType, elevatorType, technicianID, startTime, endTime,
				mConfig.AddrStr, mConfig.Longitude, mConfig.Latitude, items,
				isBreakdownFlag, 0);
		uploadRecordPostModel.setUIHandler(UIHandler);
		// Starts the request. The reply arrives later on UIHandler.
		uploadRecordPostModel.prestrainData();
		hintText.setText(R.string.UploadRecord);
	}

	/**
	 * Clears the saved maintenance info, start time, elevator and lock status, then removes the
	 * pending record at position.
	 */
	private void upRecordSuccess() {
		SharedUtil.clearMaintainInfo(this);
		SharedUtil.clearStartTime(this);
		SharedUtil.clearElevatorInfo(this);
		SharedUtil.clearLockStatus(this);
		// 从待上传列表中删除当前记录
		try {
			List<Map<String, Object>> list = SharedUtil
					.readMaintainRecordList(this);
			SharedUtil.deleteRecordList(this, list, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataModel.getInstance().isExit = true;
		Intent intent;
		// With no pending records left, the next screen is technician info; otherwise it is the
		// maintenance record list.
		if (SharedUtil.readMaintainRecordList(this) == null
				|| SharedUtil.readMaintainRecordList(this).isEmpty()) {
			// 回到技师信息页面
			intent = new Intent(this, TechnicianInfoActivity.class);
		} else {
			// 跳转到维保列表页面
			intent = new Intent(this, MaintainRecordListActivity.class);
		}
		startActivity(intent);
		finish();
	}
	/**
	 * msg.obj must be an IvrJackStatus; each message is passed to onStatusChange.
	 */
	private final Handler updateViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	onStatusChange((IvrJackStatus)msg.obj);

        };
};

	/**
	 * Shows the elevator's user company for confirmation. Confirm starts UploadRecord, and cancel
	 * or the back key restores the read button and stops the animation.
	 */
	private void showUploadDialog() {
		InfoDialog.showCustomDialog(NfcConfirmRecordActivity2.this, "提交提示",
				"此电梯的物业单位是：" + elevatorInfo.getUserCompany(), "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						UploadRecord();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Not sent: the read button comes back for another try.
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							nfcReadButton.setVisibility(View.VISIBLE);
							hintText.setVisibility(View.GONE);
							cancleRadioAni();
							return true;
						}
						return false;
					}
				});
	}
	
	/**
	 * Walks installed packages to find the one whose label matches the client's name. Its byte
	 * counts minus the baseline in mConfig.trafficData become Traffics. For example, received 5000
	 * against a baseline of 2000 plus transmitted 1500 against 500 gives 4000 bytes, which are
	 * then formatted. When the baseline map is empty, Traffics is left unchanged.
	 */
	private void getTraffic() {
		packageInfos = getPackageManager().getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);
		pm = getPackageManager();
		for (PackageInfo pinfo : packageInfos) {
			String appName = pinfo.applicationInfo.loadLabel(pm).toString();
			pinfo.applicationInfo.loadIcon(pm);

			int uid = pinfo.applicationInfo.uid;
			long receiveds = TrafficStats.getUidRxBytes(uid);
			long transmitteds = TrafficStats.getUidTxBytes(uid);

			if (appName.equals("电梯管理客户端")) {
				if (mConfig.trafficData.size() != 0) {
					long oldreceived = mConfig.trafficData.get("received").longValue();
					long oldtransmitted = mConfig.trafficData.get("transmitted").longValue();
					userreceiveds = receiveds - oldreceived;
					usertransmitteds = transmitteds - oldtransmitted;
					Traffics = TextFormater.dataSizeFormat(userreceiveds
							+ usertransmitteds);
				}
			}
		}
	}
}
