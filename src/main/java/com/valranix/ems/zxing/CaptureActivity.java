/*
 * Reads QR codes from the camera preview and handles the text according to the "where" extra.
 * onResume opens the camera with this activity as preview callback, and the preview starts once
 * both camera and surface exist. The busy flag lets one decoded text through at a time; it is
 * cleared only by scanAgain, after a failed or rejected attempt. where 1 and 4 look the code up on
 * a worker thread and answer through a Handler, 2 unlocks a part, and 3 checks the property code,
 * asks for confirmation and uploads. Upload results chain through uploadHandler to showDoneDialog
 * and done. State is shared through mConfig, DataModel and SharedUtil.
 */
package com.valranix.ems.zxing;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valranix.ems.activities.ElevatorInfoActivity;
import com.valranix.ems.activities.ElevatorListActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.activities.maintain.MaintainPartContentActivity;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetElevatorInfoModelOfPost;
import com.valranix.ems.model.GetElevatorListDataModel;
import com.valranix.ems.model.UploadRecordPostModel;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描：从相机预览帧中识别二维码，并像对应的读卡界面处理标签那样处理其文本。
 * where 1: 小区编号 → 电梯列表 (NFCReadActivity); 4: 注册代码 → 电梯信息 (NFCReadActivity2);
 * 2 + position 1..4: 打开维保部位 (OpenPartContentActivity2); 3 + record_type 1 单台 / 2 mConfig.ElevatorLis_List:
 * 确认物业单位后上传记录 (NfcConfirmRecordActivity)。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	private TextView hint;
	private int where, position, recordType;
	/** Set while a decoded text is being handled; preview frames are ignored until it is cleared. */
	private boolean busy = false;
	private final QRCodeReader reader = new QRCodeReader();
	private final MyProgressDialog dialog = new MyProgressDialog();
	private ElevatorListData partElevator;
	private ElevatorInfo elevatorInfo;
	/** Batch upload: the entry of mConfig.ElevatorLis_List being sent (index num2), null for a single upload. */
	private ElevatorListData current;
	private int num2 = 0;
	private UploadRecordPostModel uploadModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		where = getIntent().getIntExtra("where", 1);
		// The default 0 is outside 1..4, so a where 2 start without a position ends the screen in
		// onCreate.
		position = getIntent().getIntExtra("position", 0);
		// The default 1 means a single-record upload from DataModel rather than the batch list.
		recordType = getIntent().getIntExtra("record_type", 1);
		hint = (TextView) findViewById(R.id.capture_hint);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		if (where == 1) {
			hint.setText("请扫描小区二维码");
		} else if (where == 4) {
			hint.setText("请扫描电梯二维码");
		} else if (where == 3) {
			hint.setText("请扫描物业二维码，确认后上传记录");
		} else if (where == 2) {
			// As OpenPartContentActivity2: a part already open goes straight to its items.
			partElevator = (ElevatorListData) mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
			// A missing elevator or a position outside 1..4 ends the screen before open[] or the
			// hint table is indexed with position-1.
			if (partElevator == null || position < 1 || position > 4) {
				finish();
				return;
			}
			boolean[] open = { partElevator.isJiaoDingisoppen(), partElevator.isDiKengisoppen(),
					partElevator.isJiFangisoppen(), partElevator.isJiaoXiangisoppen() };
			if (open[position - 1]) {
				// finish does not stop onCreate, so the return is what skips setting the hint.
				startActivity(new Intent(this, MaintainPartContentActivity.class));
				finish();
				return;
			}
			hint.setText(new String[] { "请扫描轿顶二维码", "请扫描底坑二维码", "请扫描机房二维码", "请扫描轿厢二维码" }[position - 1]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when the device has no back-facing camera; the
			// NullPointerException from the next line is also a RuntimeException, so it reaches
			// the same catch and toast.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			// The preview needs both the camera and the surface; whichever of onResume and
			// surfaceCreated comes second starts it.
			if (holder != null) {
				startPreview();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			camera = null;
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera, and
			// releasing lets other apps open the camera while this screen is paused.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		// Dropping the holder makes the next onResume wait for surfaceCreated before starting the
		// preview.
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The camera was opened on the main thread, so frames arrive there too; busy, this method
		// and scanAgain's runnable all use the flag on that one thread.
		if (busy || data == null || cam == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		// A blank decode is ignored without setting busy, so the next frame is tried at once.
		if (text == null || text.trim().length() == 0) {
			return;
		}
		busy = true;
		text = text.trim();
		if (where == 1 || where == 4) {
			// The reader screens keep the scanned number as the elevator id before the lookup.
			mConfig.ELEVATOR_ID = text;
			lookUp(text);
		} else if (where == 2) {
			unlockPart(text);
		} else if (where == 3) {
			confirmRecord(text);
		}
	}

	/** The QR text in an NV21/YUV frame (its first width*height bytes are the luminance), or null. */
	private String decode(byte[] data, int width, int height) {
		// The whole frame is used as the crop and is not mirrored. Any decode failure, including
		// no code found, becomes null.
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return null;
		} finally {
			// reset runs after every attempt so state from one frame does not carry into the next
			// decode with the shared reader.
			reader.reset();
		}
	}

	/** Takes frames again after a short pause, so one wrong code is not handled at every frame. */
	private void scanAgain() {
		// Posted on the hint view, so the flag is cleared on the main thread 1500 ms later.
		hint.postDelayed(new Runnable() {
			public void run() {
				busy = false;
			}
		}, 1500);
	}

	/** where 1 and 4: the property's elevator list or one elevator, as NFCReadActivity and NFCReadActivity2. */
	private void lookUp(final String code) {
		dialog.show(this, "获取信息", "正在获取电梯信息，请等待...");
		// Created on the main thread, because lookUp is called from onPreviewFrame there, so
		// handleMessage can touch dialogs and start activities. what codes: 0 found, 1 server
		// answered no, 2 request failed, 3 no network.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.close();
				// where 4 opens the elevator screen on success; where 1 also needs
				// ElevatorList_Map to have entries, or it shows a toast and finishes. Failures
				// fall through to scanAgain so a later frame can retry.
				if (msg.what == 0) {
					Intent intent;
					if (where == 4) {
						intent = new Intent(CaptureActivity.this, ElevatorInfoActivity.class);
						intent.putExtra("elevatorInfo_where", 1);
					} else if (mConfig.ElevatorList_Map.size() > 0) {
						intent = new Intent(CaptureActivity.this, ElevatorListActivity.class);
					} else {
						InfoDialog.showToast(CaptureActivity.this, "没有电梯信息,请重试\n" + mConfig.ERROR_MSG);
						finish();
						return;
					}
					startActivity(intent);
					finish();
					return;
				} else if (msg.what == 1) {
					InfoDialog.showToast(CaptureActivity.this, "服务器返回失败,请重试\n" + mConfig.ERROR_MSG);
				} else if (msg.what == 2) {
					InfoDialog.showToast(CaptureActivity.this, "请求服务器失败,请重试\n" + mConfig.ERROR_MSG);
				} else {
					InfoDialog.showToast(CaptureActivity.this, "网络异常,请重试");
				}
				scanAgain();
			}
		};
		new Thread() {
			public void run() {
				// Stays 3 when there is no network, so no request is made.
				int what = 3;
				if (NetworkUtils.isConn(CaptureActivity.this)) {
					boolean sent, found;
					if (where == 1) {
						GetElevatorListDataModel model = new GetElevatorListDataModel(CaptureActivity.this, code);
						sent = model.postRequest();
						found = model.getResult();
					} else {
						GetElevatorInfoModelOfPost model = new GetElevatorInfoModelOfPost(CaptureActivity.this, code);
						sent = model.postRequest();
						found = model.getResult();
					}
					// Example: sent true and found false gives 1; sent false gives 2 whatever
					// found is.
					what = !sent ? 2 : found ? 0 : 1;
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * where 2, as OpenPartContentActivity2.going(): car top (1) and car (4) open together, the pit
	 * (2) has its own code and the machine room (3) carries the elevator's number.
	 */
	private void unlockPart(String text) {
		String part = null;
		// Codes are compared exactly with equals. On a mismatch, busy stays true until scanAgain
		// clears it after the toast.
		if ((position == 1 && text.equals(mConfig.MIMA_JIAODING_2))
				|| (position == 4 && text.equals(mConfig.MIMA_JIAOXIANG_2))) {
			partElevator.setJiaoDingisoppen(true);
			partElevator.setJiaoXiangisoppen(true);
			SharedUtil.saveLockStatus2(this, true);
			SharedUtil.saveLockStatus4(this, true);
			part = position == 1 ? "轿顶" : "轿厢";
		} else if (position == 2 && text.equals(mConfig.MIMA_KENGDI_2)) {
			partElevator.setDiKengisoppen(true);
			SharedUtil.saveLockStatus3(this, true);
			part = "底坑";
		} else if (position == 3 && (text.equals(mConfig.ELEVATOR_ID) || text.equals(mConfig.LAST_ELEVATOR_ID))) {
			partElevator.setJiFangisoppen(true);
			SharedUtil.saveLockStatus1(this, true);
			part = "机房";
		}
		if (part == null) {
			Toast.makeText(this, "密码不匹配，请重新扫描相应部位的二维码", Toast.LENGTH_SHORT).show();
			scanAgain();
			return;
		}
		// The changed elevator is written back into the map and saved before leaving, so the open
		// state outlives this screen.
		mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, partElevator);
		SharedUtil.saveElevatorList(this, mConfig.ElevatorList_Map);
		Toast.makeText(this, "打开" + part + "维保项目", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, MaintainPartContentActivity.class));
		finish();
	}

	/** where 3, as NfcConfirmRecordActivity: the code must be the elevator's property number (useCompanyNo). */
	private void confirmRecord(String text) {
		// A batch takes entry num2 and also stores it in DataModel; a single upload falls back
		// from DataModel to the saved elevator info.
		if (recordType == 2 && mConfig.ElevatorLis_List.size() > 0) {
			elevatorInfo = mConfig.ElevatorLis_List.get(num2).getElevator_infot();
			DataModel.getInstance().setElevatorInfo(elevatorInfo);
		} else {
			elevatorInfo = DataModel.getInstance().getElevatorInfo();
			if (elevatorInfo == null) {
				elevatorInfo = SharedUtil.readElevatorInfo(this);
			}
		}
		// A null property number never equals the scanned text, so that elevator is rejected just
		// like a wrong code.
		if (elevatorInfo == null || !text.equals(elevatorInfo.getUserCompanyNo())) {
			Toast.makeText(this, "不是当前使用公司，请与维保公司核对", Toast.LENGTH_SHORT).show();
			scanAgain();
			return;
		}
		// Nothing is sent until the user confirms; cancelling resumes scanning after the usual
		// pause.
		InfoDialog.showCustomDialog(this, "提交提示", "此电梯的物业单位是：" + elevatorInfo.getUserCompany(), "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						upload();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						d.dismiss();
						scanAgain();
					}
				}, null);
	}

	/** Sends one record: the current elevator, or entry num2 of the batch. */
	private void upload() {
		dialog.show(this, "提示", "正在上传维保记录，请等待...");
		// current is recomputed on every call, because uploadHandler calls upload again for each
		// following batch entry.
		current = recordType == 2 && mConfig.ElevatorLis_List.size() > 0 ? mConfig.ElevatorLis_List.get(num2) : null;
		TechnicianInfo technician = current != null ? current.getTechnician_Info() : null;
		// The technician comes from the batch entry, then DataModel, then the saved copy, in that
		// order.
		if (technician == null) {
			technician = DataModel.getInstance().getTechnicianInfo();
		}
		if (technician == null) {
			technician = SharedUtil.readTechnicianInfo(this);
		}
		String technicianID = technician.getUserId();
		// Example: user id u1 with other name u2 is sent as "u1_u2".
		if (mConfig.ishaveOtherUserName) {
			technicianID = technicianID + "_" + mConfig.OtherUserName;
		}
		ElevatorInfo info = elevatorInfo;
		MyListBaseData parts = DataModel.getInstance().getRequirePartList();
		String maintenanceType = DataModel.getInstance().getMaintenanceType();
		long startTime = DataModel.getInstance().getStartTime();
		String address = mConfig.AddrStr;
		double longitude = mConfig.Longitude, latitude = mConfig.Latitude;
		boolean isBreakdown = false;
		// A batch entry overrides every field taken above, and isBreakdown starts from the entry's
		// own flag.
		if (current != null) {
			info = current.getElevator_infot();
			parts = current.getRequirePartList();
			maintenanceType = current.getMaintenanceType();
			startTime = current.getStartTime();
			address = current.getAddress();
			longitude = current.getLongitude();
			latitude = current.getLatitude();
			isBreakdown = current.isBreakdownFlag();
		}
		// Every item of every part is sent; any item with a problem marks the record a breakdown.
		List<BaseData> items = new ArrayList<BaseData>();
		// Example: two parts with 3 and 2 items send 5 items; if any one is HAVE_PROBLEM,
		// isBreakdown becomes true.
		for (int i = 0; parts != null && i < parts.Count(); i++) {
			RequirePartData part = (RequirePartData) parts.GetData(i);
			if (part == null || part.getRequirementListData() == null) {
				continue;
			}
			for (int j = 0; j < part.getRequirementListData().Count(); j++) {
				RequireContentData item = (RequireContentData) part.getRequirementListData().GetData(j);
				if (item != null && item.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM) {
					isBreakdown = true;
				}
				items.add(item);
			}
		}
		uploadModel = new UploadRecordPostModel(this, info.getElevatorId(), maintenanceType,
				info.getElevatorTypeDescription(), technicianID, startTime, Utils.getCurTime(), address,
				longitude, latitude, items, isBreakdown, 0);
		uploadModel.setUIHandler(uploadHandler);
		// The outcome is read in uploadHandler, which is registered just above.
		uploadModel.prestrainData();
	}

	/**
	 * A field initializer runs while the activity is constructed on the main thread, so this
	 * handler's messages are handled there.
	 */
	private final Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HttpData httpData = uploadModel.getHttpData();
			// Success needs both a SUCESS status and a true getResult.
			if (httpData != null && httpData.getRequestStatus() == HttpData.STATUS.SUCESS && uploadModel.getResult()) {
				// A single upload resets DataModel's start time and deletes the saved record for
				// ELEVATOR_ID; a batch deletes by the entry's device number instead.
				if (current == null) {
					DataModel.getInstance().setStartTime(0);
					SharedUtil.deleteRecordElevatorList(CaptureActivity.this, mConfig.ElevatorList_Map, mConfig.ELEVATOR_ID);
				} else {
					Toast.makeText(CaptureActivity.this, "第" + (num2 + 1) + "条记录上传成功！", Toast.LENGTH_SHORT).show();
					SharedUtil.deleteRecordElevatorList(CaptureActivity.this, mConfig.ElevatorList_Map,
							current.getElevator_infot().getDeviceNo());
					// The next record is sent only after this one succeeded.
					num2++;
					// Example: with 3 entries, success at num2 0 and 1 sends the next one, and
					// success at 2 makes num2 3 and ends the chain. The progress dialog stays up
					// across the chain.
					if (num2 < mConfig.ElevatorLis_List.size()) {
						upload();
						return;
					}
				}
				dialog.close();
				showDoneDialog();
			} else {
				dialog.close();
				// ERROR_OF_NET is also HttpData's starting status, so a request whose status was
				// never updated is reported as a network failure; a null httpData gets the
				// upload-failed text.
				boolean noNet = httpData != null && httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET;
				InfoDialog.showToast(CaptureActivity.this, noNet ? "网络异常,请重试" : "维修记录上传失败,请重试");
				// A failed batch returns to the elevator list; entries sent before the failure
				// were already deleted.
				if (current != null) {
					startActivity(new Intent(CaptureActivity.this, ElevatorListActivity.class));
				}
				finish();
			}
		}
	};

	private void showDoneDialog() {
		String traffics = Utils.GetTraffic2(this);
		String msg = "维修记录上传成功! 本次维保共使用流量 ：  " + traffics;
		// A null or empty traffic string gets the alternate message instead of a blank amount.
		if (traffics == null || "".equals(traffics)) {
			msg = "维修记录上传成功!\n本次维保使用流量的流量信息无法获取";
		}
		InfoDialog.showCustomDialog(this, "上传提示", msg, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int id) {
				done();
			}
		}, null);
	}

	/**
	 * As NfcConfirmRecordActivity.upRecordSuccess: clears the saved maintenance, then back to the
	 * elevator list while a community scan still has elevators, else to the technician screen.
	 */
	private void done() {
		SharedUtil.clearMaintainInfo(this);
		SharedUtil.clearStartTime(this);
		SharedUtil.clearElevatorInfo(this);
		SharedUtil.clearLockStatus(this);
		SharedUtil.clearElevatorList(this);
		// The elevator list is shown again only when WHOWHAT is neither 3 nor 4 and
		// ElevatorList_Map still has entries; otherwise the technician screen opens.
		boolean more = mConfig.WHOWHAT != 3 && mConfig.WHOWHAT != 4 && mConfig.ElevatorList_Map != null
				&& mConfig.ElevatorList_Map.size() > 0;
		DataModel.getInstance().isExit = true;
		Utils.GetTraffic3(this);
		startActivity(new Intent(this, more ? ElevatorListActivity.class : TechnicianInfoActivity.class));
		finish();
	}
}
