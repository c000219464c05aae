/*
 * Uploads pending maintenance records once an RFID tag read through an audio-jack reader matches
 * the property company of the current record. Reader status arrives through updateViewHandler only
 * between onStart and onStop. A click starts a worker thread that reads the tag and reports to
 * mHandler. If the tag matches and the user confirms, UploadRecord sends one record and UIHandler
 * chains the next. The handlers share num, the index into List and mConfig.subindex. After the
 * last success a dialog shows data usage, and upRecordSuccess clears stored maintenance state and
 * moves to the next screen.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rfid.ivrjack.IvrJackStatus;

public class NfcConfirmRecordActivity3 extends BaseActivity implements View.OnClickListener {
	private String TAG = "NfcConfirmRecordActivity3";

	private LinearLayout scanAnimation; // 动画层
	private ImageView imgPlugout; // 设备图标
	private TextView hintText; // 提示
	private Button nfcReadButton; // 读取标签按钮
	private ProgressDialog pd;

	private String tagString;
	/**
	 * Buffer that tagReadBlockData fills on the worker thread; the main thread reads it only after
	 * message 1, once the thread has finished writing it.
	 */
	private byte[] data = new byte[32];

	private boolean bCancel = false;
	/**
	 * cMsg and bSuccess are set by the worker thread before it posts message 1, and mHandler reads
	 * them when that message arrives.
	 */
	private String cMsg;
	private boolean bSuccess;
	private PackageManager pm;
	private List<PackageInfo> packageInfos = null;
	/**
	 * Stored record list read in onCreate; each successful upload removes one entry from it
	 * through SharedUtil.deleteRecordList3.
	 */
	List<Map<String, Object>> list;
	/** 维修记录单位 */
	private TechnicianInfo technicianInfo;
	/** 维修记录电梯对象 */
	private ElevatorInfo elevatorInfo;
	private UploadRecordPostModel uploadRecordPostModel;
	/**
	 * Records to upload; onCreate replaces this placeholder with mConfig.RecordList, and num
	 * indexes it.
	 */
	List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
	Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Formatted traffic text; an empty or null value makes showDialog print the "cannot get"
	 * message instead of a size.
	 */
	private String Traffics = "";
	private long userreceiveds;
	private long usertransmitteds;
	private int listsize = 0;
	private boolean isLast = false;
	private boolean isFinish = true;
	/**
	 * Index of the record being confirmed or uploaded; starts at 0 and rises by one after each
	 * successful upload, so it also indexes mConfig.subindex.
	 */
	int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcread);
		TextView titleText= (TextView)findViewById(R.id.titleText);
		titleText.setText(R.string.NFCsure);
		scanAnimation = (LinearLayout) findViewById(R.id.scanAnimation);
		scanAnimation.setVisibility(View.GONE);
		imgPlugout = (ImageView) findViewById(R.id.imgPlugout);
		nfcReadButton = (Button) findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
		nfcReadButton.setVisibility(View.GONE);
		hintText = (TextView) findViewById(R.id.hintText);
		hintText.setText("设备未能识别");

		// Java assigns the reference, so List and mConfig.RecordList are the same list object; a
		// null RecordList would throw on the size call below.
		List = mConfig.RecordList;
		Log.i(TAG, "List.size()==" + List.size());
		tagString = "";
		
		list = SharedUtil.readMaintainRecordList(this);
	}

	@Override
	protected void onStart() {
		// 注册回调函数
		IvrJackServiceModel.getInstance().setCallBackHandler(updateViewHandler);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 注销回调函数
		IvrJackServiceModel.getInstance().setCallBackHandler(null);
		super.onStop();
	}

	/** 显示动画 */
	private void showRadioAni() {
		ImageView radio = (ImageView) NfcConfirmRecordActivity3.this.findViewById(R.id.radio);
		Animation rotate_rigth = AnimationUtils.loadAnimation(this, R.anim.radio);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		radio.startAnimation(rotate_rigth);
	}

	/** 取消动画 */
	private void cancleRadioAni() {
		ImageView radio = (ImageView) findViewById(R.id.radio);
		radio.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		if (null != pd)
			pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Turns reader status into UI state; the read button is shown only after ijsRecognized, so a
	 * tag read cannot start before the reader is recognised.
	 */
	private void onStatusChange(IvrJackStatus status) {
		switch (status) {
		case ijsDetecting:
			// Kept in a field so the recognised, unrecognised and plug-out cases can dismiss it; an
			// earlier one is dismissed first so that none is orphaned.
			if (null != pd)
				pd.dismiss();
			pd = ProgressDialog.show(NfcConfirmRecordActivity3.this, "", "正在识别设备...");
			break;
		case ijsRecognized:
			if (null != pd)
				pd.dismiss();
			imgPlugout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			nfcReadButton.setVisibility(View.VISIBLE);
			scanAnimation.setVisibility(View.VISIBLE);
			Toast.makeText(NfcConfirmRecordActivity3.this, "设备已识别。", Toast.LENGTH_SHORT).show();
			break;
		case ijsUnRecognized:
			if (null != pd)
				pd.dismiss();
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备未能识别");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(NfcConfirmRecordActivity3.this, "设备未能识别。", Toast.LENGTH_SHORT).show();
			break;
		case ijsPlugout:
			if (null != pd)
				pd.dismiss();
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备已拨出。");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(NfcConfirmRecordActivity3.this, "设备已拨出。", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * msg.obj must be an IvrJackStatus, because it is cast without a check.
	 */
	private final Handler updateViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			onStatusChange((IvrJackStatus) msg.obj);
		}
	};

	@Override
	public void onClick(View v) {
		// Hiding the button first stops a second read thread from starting while one is running.
		nfcReadButton.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
		hintText.setText("开启标签识别...");
		showRadioAni();
		// Reader calls run off the main thread, and results go back through mHandler because views
		// may only be changed on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// The defaults are reset on each attempt, so any error code that sets no
					// message of its own reports a communication failure.
					cMsg = "与设备通讯失败，请确认是否插好！";
					bSuccess = false;
					int ret = IvrJackServiceModel.getInstance().getIvrJackService().readTag();
					if ((ret == 0) && (!bCancel)) {
						mHandler.sendEmptyMessage(11);
						ret = IvrJackServiceModel.getInstance().getIvrJackService().getTagUID();
						// A UID of zero counts as no tag: ret becomes 9, which shows the "cannot
						// recognise tag" message.
						if ((ret == 0) && (IvrJackServiceModel.getInstance().getIvrJackService().uid == 0))
							ret = 9;
						if ((ret == 0) && (!bCancel)) {
							// A six-byte key of 0xFF bytes is passed with the block arguments.
							byte[] pwds = new byte[6]; // 6字节
							for (int i = 0; i < 6; i++)
								pwds[i] = (byte) 0xFF;
							ret = IvrJackServiceModel.getInstance().getIvrJackService()
									.tagReadBlockData((byte) 2, (byte) 0, (byte) 3, (byte) 0, pwds, data);
							// Only codes above 9 get the block-read message; for example, ret 12
							// gives "block read failed", while ret 5 keeps the default
							// communication message.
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
					cMsg = "未知错误，请联系供应商。";
					bSuccess = false;
				}
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				hintText.setText("正在识别标签...");
				break;
			case 1:
				if (bSuccess) {
					Toast.makeText(NfcConfirmRecordActivity3.this, "扫描成功", 1000).show();
					// The tag text is compared with the UserCompanyNo of record num; an upload
					// starts only on an exact string match.
					tagString = StringUtils.dealbytes(data);
					elevatorInfo = (ElevatorInfo) List.get(num).get("ElevatorInfo");
					Log.i("888", "UserCompanyNo=" + (elevatorInfo != null ? elevatorInfo.getUserCompanyNo() : null));
					// A record without elevatorInfo matches no tag, so the button comes back.
					if (tagString != null && tagString.length() > 0) {
						if (elevatorInfo == null || !tagString.equals(elevatorInfo.getUserCompanyNo())) {
							Toast.makeText(NfcConfirmRecordActivity3.this, "不是当前使用公司，请与维保公司核对", 1000).show();

							nfcReadButton.setVisibility(View.VISIBLE);
							hintText.setVisibility(View.GONE);
							cancleRadioAni();
						} else {
							// 提交
							showUploadDialog();
						}
					} else if (tagString == null || StringUtils.isEmpty(tagString)) {
						Toast.makeText(NfcConfirmRecordActivity3.this, "标签数据为空", 1000).show();
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
				} else {
					Toast.makeText(NfcConfirmRecordActivity3.this, cMsg, 1000).show();
					nfcReadButton.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.GONE);
					cancleRadioAni();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 上传结果处理Handler */
	private Handler UIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				hintText.setText(R.string.UploadRecord);
			}

			if (uploadRecordPostModel != null) {
				HttpData httpData = uploadRecordPostModel.getHttpData();
				if (httpData != null) {
					if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS) {
						if (uploadRecordPostModel.getResult()) {
							// The count shown to the user starts at one: num 0 shows record 1.
							int n = num + 1;
							Toast.makeText(NfcConfirmRecordActivity3.this, "第" + n + "条记录上传成功！", Toast.LENGTH_SHORT).show();
							// The stored entry is removed at mConfig.subindex.get(num) before num
							// moves on; subindex maps each position in List to its position in the
							// stored list.
							SharedUtil.deleteRecordList3(NfcConfirmRecordActivity3.this, list,
									mConfig.subindex.get(num));
							num++;
							// Uploads run one after another: with three records, num becomes 1, 2,
							// then 3, and at 3 the summary dialog is shown.
							if (num < List.size()) {
								map = List.get(num);
								UploadRecord(map);
							} else {
								// 所有数据传完
								Traffics = Utils.getTraffic(NfcConfirmRecordActivity3.this);
								showDialog();

							}
						} else {
							// 上传失败
							InfoDialog.showToast(NfcConfirmRecordActivity3.this, "维修记录上传失败,请重试");
							finish();
						}
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504) {
						InfoDialog.showToast(NfcConfirmRecordActivity3.this, "维修记录上传失败,请重试");
						finish();
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT) {
						InfoDialog.showToast(NfcConfirmRecordActivity3.this, "维修记录上传失败,请重试");
						finish();
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET) {
						InfoDialog.showToast(NfcConfirmRecordActivity3.this, "网络异常,请重试");
						finish();
					}
					// Any other request status returns here with no toast, and the activity stays
					// open.
					return;
				}
			}

			// 上传失败
			InfoDialog.showToast(NfcConfirmRecordActivity3.this, "维修记录上传失败,请重试");
			finish();
		}
	};

	private void showDialog() {
		String msg = "维修记录上传成功!\n" + "本次维保共使用流量 ：  " + Traffics;
		if (Traffics == null || "".equals(Traffics)) {
			msg = "维修记录上传成功!\n" + "本次维保使用流量的流量信息无法获取";
		}
		InfoDialog.showCustomDialog(this, "上传提示", msg, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				upRecordSuccess();
			}

		}, new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// Back closes the dialog as its button does.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					upRecordSuccess();
					result = true;
				}
				return result;
			}
		});
	}
	/**
	 * Reads the keys TechnicianInfo, ElevatorInfo, maintenanceType, startTime, endTime and items
	 * from the record map; startTime and endTime are unboxed, so a missing value throws.
	 */
	private void UploadRecord(Map<String, Object> map) {
		// 维修单位
		String technicianID = "";
		technicianInfo = (TechnicianInfo) map.get("TechnicianInfo");
		if (technicianInfo != null) {
			if (mConfig.ishaveOtherUserName) {
				// For example, user id "U1" with OtherUserName "B" gives "U1#B".
				technicianID = technicianInfo.getUserId() + "#" + mConfig.OtherUserName;
			} else {
				technicianID = technicianInfo.getUserId();
			}
		}
		// 电梯对象
		String elevatorID = "";
		elevatorInfo = (ElevatorInfo) map.get("ElevatorInfo");
		if (elevatorInfo != null) {
			elevatorID = elevatorInfo.getElevatorId();
		}

		// A map without ElevatorInfo is sent with no elevator type, as with no elevator id.
		String elevatorType = elevatorInfo != null ? elevatorInfo.getElevatorTypeDescription() : "";

		String maintenanceType = (String) map.get("maintenanceType");// 维修类型
		long startTime = (Long) map.get("startTime");// 维修起始时间
		long endTime = (Long) map.get("endTime");// 维修结束时间

		boolean isBreakdownFlag = false;
		// 维修记录内容
		List<BaseData> items = (List<BaseData>) map.get("items");

		// 生成用于提交的对象
		uploadRecordPostModel = new UploadRecordPostModel(this, elevatorID, maintenanceType, elevatorType,
				technicianID, startTime, endTime, mConfig.AddrStr, mConfig.Longitude, // 维修地点经度
				mConfig.Latitude, // 维修地点纬度
				items, isBreakdownFlag, 0);

		// The handler is set before prestrainData so that the result reaches UIHandler.
		uploadRecordPostModel.setUIHandler(UIHandler);
		uploadRecordPostModel.prestrainData();
		hintText.setText(R.string.UploadRecord);
	}

	/**
	 * Clears stored maintenance info, start time, elevator info and lock status, and sets the exit
	 * flag before choosing the next screen.
	 */
	private void upRecordSuccess() {
		SharedUtil.clearMaintainInfo(NfcConfirmRecordActivity3.this);
		SharedUtil.clearStartTime(NfcConfirmRecordActivity3.this);
		SharedUtil.clearElevatorInfo(NfcConfirmRecordActivity3.this);
		SharedUtil.clearLockStatus(NfcConfirmRecordActivity3.this);
		// 设置退出标志
		DataModel.getInstance().isExit = true;
		Intent intent;
		// If stored records remain, the app goes to MaintainRecordListActivity; otherwise it goes
		// to TechnicianInfoActivity.
		if (SharedUtil.readMaintainRecordList(NfcConfirmRecordActivity3.this) != null
				&& !(SharedUtil.readMaintainRecordList(NfcConfirmRecordActivity3.this).isEmpty())) {
			intent = new Intent(NfcConfirmRecordActivity3.this, MaintainRecordListActivity.class);
		} else {
			intent = new Intent(NfcConfirmRecordActivity3.this, TechnicianInfoActivity.class);
		}
		startActivity(intent);
		finish();
	}
	/** 显示提交确认对话框 */
	private void showUploadDialog() {
		// 转至提交结果
		InfoDialog.showCustomDialog(NfcConfirmRecordActivity3.this, "提交提示",
				"此电梯的物业单位是：" + elevatorInfo.getUserCompany(), "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						// Only the first upload comes from this tag check; later records in List
						// are sent by UIHandler with no further tag read.
						map = List.get(num);
						UploadRecord(map);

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
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean result = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							nfcReadButton.setVisibility(View.VISIBLE);
							hintText.setVisibility(View.GONE);
							cancleRadioAni();
							result = true;
						}
						return result;
					}
				});
	}

	/**
	 * Finds the package whose label equals the app label and stores the formatted sum of received
	 * and sent bytes since the baseline in mConfig.trafficData; for example, rx 5000 minus 3000
	 * plus tx 2000 minus 1000 gives 3000 bytes.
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

			// The size check only rules out an empty baseline map; the map must still hold both
			// the received and transmitted keys, since each value is unboxed to a long.
			if (appName.equals("电梯管理客户端") && mConfig.trafficData.size() != 0) {
				long oldreceived = mConfig.trafficData.get("received");
				long oldtransmitted = mConfig.trafficData.get("transmitted");
				userreceiveds = receiveds - oldreceived;
				usertransmitteds = transmitteds - oldtransmitted;
				Traffics = TextFormater.dataSizeFormat(userreceiveds + usertransmitteds);
			}
		}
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
