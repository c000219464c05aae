/*
 * Confirms a finished elevator maintenance by reading an RFID tag through a plugged-in reader,
 * then uploads the maintenance record or a queue of saved records. Reader status arrives as
 * IvrJackStatus messages on updateViewHandler and switches the screen between "plug in" and "ready
 * to read". A click reads a data block on a worker thread, and mHandler compares the decoded tag
 * text with the current elevator's user company number. On a match the user confirms, and
 * UploadRecord1 sends one record or UploadRecord2 sends the saved entries one after another; each
 * hands its result to its own handler. After the final success the stored maintenance state is
 * cleared and the next screen is chosen.
 */
package com.valranix.ems.activities.maintain;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.valranix.ems.activities.ElevatorListActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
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
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.model.UploadRecordPostModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rfid.ivrjack.IvrJackStatus;

/**
 * The worker threads write bSuccess, cMsg, data, endTime and uploadRecordPostModel, and the main
 * thread reads them when the matching Handler message arrives, so each write must come before that
 * message is sent.
 */
public class NfcConfirmRecordActivity extends BaseActivity implements
		View.OnClickListener {
	List<Map<String, Object>> MaintainRecordList;
	Map<String, Object> MaintainRecordMap;
	/**
	 * Receives the tag block in the read thread; mHandler decodes it with StringUtils.dealbytes
	 * only after message 1 arrives.
	 */
	private byte[] data = new byte[32];
	private ImageView imgPlugout;
	private Button nfcReadButton;
	private TextView hintText;
	private boolean bSuccess;
	private ProgressDialog pd;
	private String cMsg;
	/**
	 * Taken from the "where" intent extra, defaulting to 1: 1 confirms the single record held in
	 * DataModel, and 2 works through mConfig.ElevatorLis_List. With any other value no elevator is
	 * picked, so the tag can never match.
	 */
	private int where;
	private boolean bCancel = false;
	private LinearLayout scanAnimation;
	private ElevatorInfo elevatorInfo;
	/**
	 * Starts empty and is replaced by the decoded tag text after each successful read.
	 */
	private String tagString;
	private UploadRecordPostModel uploadRecordPostModel;
	private TechnicianInfo technicianInfo;
	long startTime;
	long endTime;
	String maintenanceType;
	String elevatorType;
	private PackageManager pm;
	private List<PackageInfo> packageInfos = null;
	private long userreceiveds;
	private long usertransmitteds;
	/**
	 * Stays empty until a traffic reading is taken, and showDialog then shows its fallback text
	 * instead of a figure.
	 */
	private String Traffics="";
	
	private ElevatorListData elevator_list ;
	/**
	 * Index of the next entry of mConfig.ElevatorLis_List to upload; mHandler, showUploadDialog
	 * and uploadRecordHandler2 all read it, and only a successful upload advances it.
	 */
	private int num2 = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nfcread);
		((TextView) findViewById(R.id.titleText)).setText(R.string.NFCsure); // 设置标题

		scanAnimation = (LinearLayout) findViewById(R.id.scanAnimation);
		scanAnimation.setVisibility(View.GONE);

		imgPlugout = (ImageView) findViewById(R.id.imgPlugout);

		nfcReadButton = (Button) findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
		nfcReadButton.setVisibility(View.GONE);

		hintText = (TextView) findViewById(R.id.hintText);
		hintText.setText("设备未能识别");

		pd = new ProgressDialog(NfcConfirmRecordActivity.this);

		where = getIntent().getIntExtra("where", 1);
		System.out.println("where===" + where);

		tagString = "";

	}

	@Override
	protected void onStart() {
		// Status messages are routed here only while the activity is started; onStop removes the
		// handler so no UI update reaches a stopped screen.
		IvrJackServiceModel.getInstance().setCallBackHandler(
				this.updateViewHandler);
		super.onStart();
	}

	@Override
	protected void onStop() {
		IvrJackServiceModel.getInstance().setCallBackHandler(null);
		super.onStop();
	}

	/**
	 * Loads R.anim.radio with a linear interpolator so the rotation runs at a steady speed while a
	 * read is in progress; cancleRadioAni stops it when the read ends.
	 */
	private void showRadioAni() {
		ImageView radio = (ImageView) findViewById(R.id.radio);

		// 加载动画
		Animation rotate_rigth = AnimationUtils.loadAnimation(this,
				R.anim.radio);

		// 使用ImageView显示动画
		// 创建LinearInterpolator目的是动画匀速运行
		// 如不添加会发现动画运行一段时间后会有停顿现象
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
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Unwraps the IvrJackStatus carried in msg.obj from the reader service and passes it to
	 * onStatusChange on the main thread.
	 */
	private final Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onStatusChange((IvrJackStatus) msg.obj);
		}
	};

	/**
	 * Only ijsRecognized shows the read button and the scan area; unrecognized and plugged-out
	 * hide them again, so a read can only be started while a reader is recognized.
	 */
	private void onStatusChange(IvrJackStatus status) {
		switch (status) {
		case ijsDetecting: // 正在设备检测
			// An earlier detecting dialog is dismissed before pd is replaced, so none is orphaned.
			if (pd != null)
				pd.dismiss();
			pd = ProgressDialog.show(NfcConfirmRecordActivity.this, "", "正在识别设备...");
			break;
		case ijsRecognized: // 设备已识别
			if (pd != null)
				pd.dismiss();
			imgPlugout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			nfcReadButton.setVisibility(View.VISIBLE);
			scanAnimation.setVisibility(View.VISIBLE);
			Toast.makeText(NfcConfirmRecordActivity.this, "设备已识别。",
					Toast.LENGTH_SHORT).show();
			break;
		case ijsUnRecognized: // 设备未识别
			if (pd != null)
				pd.dismiss();
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备未能识别");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(NfcConfirmRecordActivity.this, "设备未能识别。",
					Toast.LENGTH_SHORT).show();
			break;
		case ijsPlugout: // 设备拨出
			if (pd != null)
				pd.dismiss();
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备已拨出。");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(NfcConfirmRecordActivity.this, "设备已拨出。",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread. Message 11 only updates the hint once readTag succeeds, and message
	 * 1 carries the read result in bSuccess, cMsg and data.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (bSuccess) {
						Toast.makeText(NfcConfirmRecordActivity.this,"扫描成功",1000).show();
						// The decoded text is the value compared with the elevator's user company
						// number below.
						tagString = StringUtils.dealbytes(data);
						
						// With where 1, the elevator comes from DataModel and falls back to the
						// copy saved through SharedUtil when DataModel holds none.
						if(where == 1){
							elevatorInfo = DataModel.getInstance().getElevatorInfo();
							if(elevatorInfo == null){
								elevatorInfo = SharedUtil.readElevatorInfo(NfcConfirmRecordActivity.this);
								DataModel.getInstance().setElevatorInfo(elevatorInfo);// showUploadDialog reads it from DataModel
							}
						}
						// With where 2, the entry at num2 supplies the elevator; for example, with
						// three saved entries and num2 = 0, the first entry's elevator is checked.
						if(where == 2){
							if(mConfig.ElevatorLis_List.size() > 0){
								elevatorInfo = mConfig.ElevatorLis_List.get(num2).getElevator_infot();
							}else{
								elevatorInfo = DataModel.getInstance().getElevatorInfo();
							}
							DataModel.getInstance().setElevatorInfo(elevatorInfo);//将取出的 电梯信息 重新放到 总的 电梯信息中					
						}
						
						
						// A match needs a non-null elevator whose user company number equals the
						// tag text exactly; any other text shows a toast and puts the read button
						// back.
						if(tagString!=null&&tagString.length()>0){
							if(elevatorInfo != null&&tagString.equals(elevatorInfo.getUserCompanyNo())){
								showUploadDialog();								
							}else{
								Toast.makeText(NfcConfirmRecordActivity.this,"不是当前使用公司，请与维保公司核对",1000).show();
								nfcReadButton.setVisibility(View.VISIBLE);
								hintText.setVisibility(View.GONE);
								cancleRadioAni();
							}
						} else if (tagString==null || StringUtils.isEmpty(tagString)){							
							Toast.makeText(NfcConfirmRecordActivity.this, "标签数据为空", 1000).show();
							nfcReadButton.setVisibility(View.VISIBLE);
							hintText.setVisibility(View.GONE);
							cancleRadioAni();
						}
					} else {
						// A failed read shows cMsg, the message the worker thread chose for the
						// step that failed.
						Toast.makeText(NfcConfirmRecordActivity.this,cMsg, 1000).show();
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
					// pd is set in onCreate and replaced by each detecting dialog, so it is never
					// null here; this closes any dialog still showing.
					if (pd.isShowing()) {
						pd.dismiss();
					}
					break;

				case 11:
					hintText.setText("正在识别标签...");
					break;
				}
			}		
	};

	/**
	 * Hides the button while a read is running so only one read thread is started from it; the
	 * result always comes back through mHandler message 1.
	 */
	@Override
	public void onClick(View v) {
		nfcReadButton.setVisibility(View.GONE);
		hintText.setVisibility(View.VISIBLE);
		hintText.setText("开启标签识别...");
		showRadioAni();
		new Thread() {
			public void run() {
				try {
					// The defaults are set first, so any step that fails without picking its own
					// message reports the communication failure with bSuccess false.
					cMsg = "与设备通讯失败，请确认是否插好！";
					bSuccess = false;

					// Each later step runs only when the previous one returned 0; a non-zero
					// return skips the rest and keeps the message chosen so far.
					int ret = IvrJackServiceModel.getInstance()
							.getIvrJackService().readTag(); // readTag初始化标签，获取唯一标识符，只是个标志，有了这个
															// 才能操作标签

					if (ret == 0 && !bCancel) {
						mHandler.sendEmptyMessage(11);

						ret = IvrJackServiceModel.getInstance()
								.getIvrJackService().getTagUID();
						// A zero return with a uid of 0 is turned into 9, so the no-tag message is
						// chosen below just as for an error code of 9.
						if (ret == 0
								&& IvrJackServiceModel.getInstance()
										.getIvrJackService().uid == 0)
							ret = 9;

						if (ret == 0 && !bCancel) { // block取值范围是0-3，0-2可以读取写入数据，3是控制块
													// key：0位是KEY A；1位是KEY B
							byte[] pwds = new byte[6];
							for (int i = 0; i < 6; i++) {
								pwds[i] = (byte) 0XFF;
							}
							ret = IvrJackServiceModel.getInstance()
									.getIvrJackService().tagReadBlockData(
											(byte) 2, (byte) 0, (byte) 3,
											(byte) 0, pwds, data); // 读取块数据

							// Only a zero return from the block read sets bSuccess; returns above
							// 9 get the block-read message, and returns from 1 to 9 keep the
							// default communication message.
							if (ret == 0) {
								bSuccess = true;

							} else if (ret > 9)
								cMsg = "读取标签块数据失败。";
						} else if (ret == 9) {
							cMsg = "未能识别标签，请将设备凹槽端靠近标签。";
						}
					} else if (ret == -1) {
						cMsg = "设备电量不足，请充电！";
					}
				} catch (Exception ex) {
					cMsg = "未知错误，请联系供应商。";
					bSuccess = false;
				}
				// Sent on every path, including exceptions, so the UI always leaves the scanning
				// state.
				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	/**
	 * Shown after the last successful upload; whether confirmed or closed with the back key, it
	 * ends in upRecordSuccess, which clears the stored state and leaves the screen.
	 */
	private void showDialog() {
		// The upload's progress dialog is the one showing "正在上传", so it is the one closed.
		dialog.close();
		String msg = "维修记录上传成功! 本次维保共使用流量 ：  "+Traffics;				
		// Traffics is filled by Utils.GetTraffic2 just before this call; when that gives null or
		// empty text, the message omits the figure.
		if(Traffics==null||"".equals(Traffics)){
			msg="维修记录上传成功!\n本次维保使用流量的流量信息无法获取";
		}
		InfoDialog.showCustomDialog(NfcConfirmRecordActivity.this, "上传提示", msg,"确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 清空信息
						upRecordSuccess();
					}

				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int arg1,
							KeyEvent arg2) {
						// The back key closes the dialog as its button does: the record is sent,
						// so the stored maintenance data is cleared too.
						if (arg1 == KeyEvent.KEYCODE_BACK) {

							arg0.cancel();
							upRecordSuccess();

							return true;
						}
						return false;
					}
				});
	}
	
	final MyProgressDialog dialog = new MyProgressDialog();
	/**
	 * Reads the user company from DataModel, so callers must set the elevator there first, as both
	 * branches of mHandler do.
	 */
	private void showUploadDialog() {						
		InfoDialog.showCustomDialog(NfcConfirmRecordActivity.this, "提交提示","此电梯的物业单位是："+DataModel.getInstance().getElevatorInfo().getUserCompany(), "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Confirming with where 1 sends the single record; with where 2 it starts
						// the batch at num2, or falls back to the single upload when the saved
						// list is empty.
						if(where ==1){
							UploadRecord1();
						}
						if(where == 2){
							if(mConfig.ElevatorLis_List.size()> 0){
								elevator_list = mConfig.ElevatorLis_List.get(num2);
								UploadRecord2(elevator_list);
							}else{
								UploadRecord1();
							}
						}

					}
				}, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						// Not sent: the read button comes back for another try.
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int arg1,
							KeyEvent arg2) {
						if (arg1 == KeyEvent.KEYCODE_BACK) {

							arg0.cancel();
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
	 * Shared by both upload paths and rebuilt at the start of each upload before the worker thread
	 * reads it.
	 */
	String technicianID = "";
	String elevatorID = ""; 
	private int num = 0;
	/**
	 * Collects the technician, elevator and start time on the main thread, then a worker thread
	 * takes the end time, builds the item list and starts the post; the result arrives on
	 * uploadRecordHandler.
	 */
	private void UploadRecord1() {
		
		dialog.show(NfcConfirmRecordActivity.this,"提示", "正在上传维保记录，请等待...");
		Log.i("888","单个提交开始。。。");
		// Falls back to the saved technician when DataModel has none.
		technicianInfo = DataModel.getInstance().getTechnicianInfo();
		if(technicianInfo == null){
			technicianInfo = SharedUtil.readTechnicianInfo(NfcConfirmRecordActivity.this);
		}
		// With another user name set, the ID becomes "userId_name"; for example, user ID "A1" and
		// name "B2" give "A1_B2".
		if(mConfig.ishaveOtherUserName){
			technicianID = technicianInfo.getUserId()+"_"+mConfig.OtherUserName;
			Log.i("888", "userId===="+technicianID);
		}else{
			technicianID = technicianInfo.getUserId();
		}
			
		// Uses the elevatorInfo that mHandler matched against the tag.
		elevatorID = elevatorInfo
				.getElevatorId();
		maintenanceType = DataModel.getInstance()
				.getMaintenanceType();
		elevatorType = elevatorInfo
				.getElevatorTypeDescription();

		startTime = DataModel.getInstance()
				.getStartTime();

		// The network request for the end time runs here rather than on the main thread.
		new Thread(){
			public void run() {
				try {
					// The end time is the Date header of a remote web server's response;
					// URLConnection.getDate returns 0 when that header is missing, and the phone's
					// clock is then used.
					URL url = new URL("http://www.bjtime.cn");//取得资源对象  
					URLConnection uc = url.openConnection();//生成连接对象  
					uc.connect();//发出连接  
					endTime = uc.getDate();
					System.out.println(endTime);  
					System.out.println("设置开始时间了，获取的北京时间=="+Utils.LongToDate(endTime));
					if(endTime == 0){
						endTime = Utils.getCurTime();
						System.out.println("北京时间获取失败了，设置手机的时间=="+Utils.LongToDate(endTime));
					}
					
				// Every requirement entry of every part is flattened into one list, and the
				// breakdown flag becomes true when at least one entry's option is HAVE_PROBLEM;
				// for example, parts holding 3 and 2 entries give 5 items.
				boolean isBreakdownFlag = false;
				List<BaseData> items = new ArrayList<BaseData>();

				MyListBaseData requirePartList = DataModel
						.getInstance().getRequirePartList();

				if (null != requirePartList) {
					for (int i = 0; i < requirePartList.Count(); i++) {
						RequirePartData requirePartData = (RequirePartData) requirePartList
								.GetData(i);
						if (null != requirePartData) {
							if (null != requirePartData
									.getRequirementListData()) {
								for (int j = 0; j < requirePartData
										.getRequirementListData()
										.Count(); j++) {
									RequireContentData tmpData = (RequireContentData) requirePartData
											.getRequirementListData()
											.GetData(j);

									if (null != tmpData) {

										if (tmpData
												.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM) {
											isBreakdownFlag = true;
										}
									}

									items.add(tmpData);
								}
							}
						}
					}
				}
					
				// The trailing 0 and the location values from mConfig are passed as they are;
				// prestrainData starts the post, and its outcome is reported to the handler set
				// just before.
				uploadRecordPostModel = new UploadRecordPostModel(NfcConfirmRecordActivity.this, elevatorID, 
						maintenanceType, elevatorType, technicianID, 
						startTime, endTime, mConfig.AddrStr, mConfig.Longitude, mConfig.Latitude, items, isBreakdownFlag,0);
				
				uploadRecordPostModel.setUIHandler(uploadRecordHandler);
				uploadRecordPostModel.prestrainData(); 
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("获取的北京时间发生异常了=="+Utils.LongToDate(endTime));
					endTime = Utils.getCurTime();
					
					boolean isBreakdownFlag = false;
					List<BaseData> items = new ArrayList<BaseData>();

					MyListBaseData requirePartList = DataModel
							.getInstance().getRequirePartList();

					if (null != requirePartList) {
						for (int i = 0; i < requirePartList.Count(); i++) {
							RequirePartData requirePartData = (RequirePartData) requirePartList
									.GetData(i);
							if (null != requirePartData) {
								if (null != requirePartData
										.getRequirementListData()) {
									for (int j = 0; j < requirePartData
											.getRequirementListData()
											.Count(); j++) {
										RequireContentData tmpData = (RequireContentData) requirePartData
												.getRequirementListData()
												.GetData(j);

										if (null != tmpData) {

											if (tmpData
													.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM) {
												isBreakdownFlag = true;
											}
										}

										items.add(tmpData);
									}
								}
							}
						}
					}
						
					uploadRecordPostModel = new UploadRecordPostModel(NfcConfirmRecordActivity.this, elevatorID, 
							maintenanceType, elevatorType, technicianID, 
							startTime, endTime, mConfig.AddrStr, mConfig.Longitude, mConfig.Latitude, items, isBreakdownFlag,0);
					
					uploadRecordPostModel.setUIHandler(uploadRecordHandler);
					uploadRecordPostModel.prestrainData(); 
					
				}  
			}
		}.start();
		
	}
	
	
	/**
	 * Handles the single-record upload result on the main thread; every outcome other than a
	 * confirmed success shows a toast and closes the screen.
	 */
	private Handler uploadRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	
        	if (null != uploadRecordPostModel) {
				HttpData httpData = uploadRecordPostModel.getHttpData();
				if (null != httpData) {
					if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS) {

						// A successful request must also report a positive result before the
						// record counts as uploaded.
						if (uploadRecordPostModel.getResult()) {
							try {
								// Resets the maintenance start time held in DataModel once the
								// record is accepted.
								DataModel.getInstance().setStartTime(0);
								
								// Taken before showDialog, because the dialog's message is built
								// from Traffics.
								Traffics = Utils.GetTraffic2(NfcConfirmRecordActivity.this);
								
								showDialog();								
								
								//删除集合里的数据
								mConfig.ElevatorList_Map.remove(mConfig.ELEVATOR_ID);
								SharedUtil.deleteRecordElevatorList(NfcConfirmRecordActivity.this, mConfig.ElevatorList_Map, mConfig.ELEVATOR_ID);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							InfoDialog.showToast(NfcConfirmRecordActivity.this,
									"维修记录上传失败,请重试");
							finish();
						}
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504) {
						InfoDialog.showToast(NfcConfirmRecordActivity.this,
								"维修记录上传失败,请重试");
						finish();
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT) {
						InfoDialog.showToast(NfcConfirmRecordActivity.this,
								"维修记录上传失败,请重试");
						finish();
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET) {
						InfoDialog.showToast(NfcConfirmRecordActivity.this,
								"网络异常,请重试");
						finish();
					}
				} else {
					InfoDialog.showToast(NfcConfirmRecordActivity.this,
							"维修记录上传失败,请重试");
					finish();
				}
			} else {
				InfoDialog.showToast(NfcConfirmRecordActivity.this,
						"维修记录上传失败,请重试");
				finish();
			}
        }
    }; 
	
	/**
	 * Uploads one saved entry using that entry's own technician, elevator, times, address and
	 * coordinates; uploadRecordHandler2 calls it again for each following entry.
	 */
	private void UploadRecord2( ElevatorListData elevator_list) {
		
		dialog.show(NfcConfirmRecordActivity.this,"提示", "正在上传维保记录，请等待...");
		
		// The technician is looked up in order: the entry, then DataModel, then the saved copy.
		technicianInfo = elevator_list.getTechnician_Info();
		if(technicianInfo == null){
			technicianInfo = DataModel.getInstance().getTechnicianInfo();
			if(technicianInfo==null){
				technicianInfo = SharedUtil.readTechnicianInfo(NfcConfirmRecordActivity.this);
			}				
		}
		if(mConfig.ishaveOtherUserName){
			technicianID = technicianInfo.getUserId()+"_"+mConfig.OtherUserName;
			Log.i("888", "userId===="+technicianID);
		}else{
			technicianID = technicianInfo.getUserId();
		}
		// An entry without elevator info is sent with an empty elevator ID and an empty type.
		elevatorInfo = elevator_list.getElevator_infot();
		elevatorID = "";
		if(elevatorInfo !=null){
			elevatorID = elevatorInfo.getElevatorId();
		}
		
		maintenanceType = elevator_list
				.getMaintenanceType();
		elevatorType = elevatorInfo != null ? elevatorInfo
				.getElevatorTypeDescription() : "";

		startTime = elevator_list.getStartTime();
		
		// A first end time is taken here; the worker thread then replaces it with the server time
		// or the phone's time.
		endTime = Utils.getbjtime();
		if(endTime == 0){
			endTime = Utils.getCurTime();
		}

		new Thread(){
			public void run() {
				try {
					URL url = new URL("http://www.bjtime.cn");//取得资源对象  
					URLConnection uc = url.openConnection();//生成连接对象  
					uc.connect();//发出连接  
					endTime = uc.getDate();
					System.out.println(endTime);  
					System.out.println("设置开始时间了，获取的北京时间=="+Utils.LongToDate(endTime));
					if(endTime == 0){
						endTime = Utils.getCurTime();
						System.out.println("北京时间获取失败了，设置手机的时间=="+Utils.LongToDate(endTime));
					}
	
				// Starts from the entry's saved breakdown flag and only sets it to true, so a
				// saved true is never cleared by the item scan.
				boolean isBreakdownFlag = elevator_list.isBreakdownFlag();
				List<BaseData> items = new ArrayList<BaseData>();

				MyListBaseData requirePartList = elevator_list.getRequirePartList();

				if (null != requirePartList) {
					for (int i = 0; i < requirePartList.Count(); i++) {
						RequirePartData requirePartData = (RequirePartData) requirePartList
								.GetData(i);
						if (null != requirePartData) {
							if (null != requirePartData
									.getRequirementListData()) {
								for (int j = 0; j < requirePartData
										.getRequirementListData()
										.Count(); j++) {
									RequireContentData tmpData = (RequireContentData) requirePartData
											.getRequirementListData()
											.GetData(j);

									if (null != tmpData) {

										if (tmpData
												.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM) {
											isBreakdownFlag = true;
										}
									}

									items.add(tmpData);
								}
							}
						}
					}
				}
					
				uploadRecordPostModel = new UploadRecordPostModel(NfcConfirmRecordActivity.this, elevatorID, 
						maintenanceType, elevatorType, technicianID, 
						startTime, endTime, elevator_list.getAddress(), elevator_list.getLongitude(), elevator_list.getLatitude(), items, isBreakdownFlag, 0);
				
				// Results go to uploadRecordHandler2, which moves the batch forward.
				uploadRecordPostModel.setUIHandler(uploadRecordHandler2);
				uploadRecordPostModel.prestrainData();
					
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("获取的北京时间发生异常了=="+Utils.LongToDate(endTime));
					endTime = Utils.getCurTime();					
					boolean isBreakdownFlag = elevator_list.isBreakdownFlag();
					List<BaseData> items = new ArrayList<BaseData>();

					MyListBaseData requirePartList = elevator_list.getRequirePartList();

					if (null != requirePartList) {
						for (int i = 0; i < requirePartList.Count(); i++) {
							RequirePartData requirePartData = (RequirePartData) requirePartList
									.GetData(i);
							if (null != requirePartData) {
								if (null != requirePartData
										.getRequirementListData()) {
									for (int j = 0; j < requirePartData
											.getRequirementListData()
											.Count(); j++) {
										RequireContentData tmpData = (RequireContentData) requirePartData
												.getRequirementListData()
												.GetData(j);

										if (null != tmpData) {

											if (tmpData
													.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM) {
												isBreakdownFlag = true;
											}
										}

										items.add(tmpData);
									}
								}
							}
						}
					}
						
					uploadRecordPostModel = new UploadRecordPostModel(NfcConfirmRecordActivity.this, elevatorID, 
							maintenanceType, elevatorType, technicianID, 
							startTime, endTime, elevator_list.getAddress(), elevator_list.getLongitude(), elevator_list.getLatitude(), items, isBreakdownFlag, 0);
					
					uploadRecordPostModel.setUIHandler(uploadRecordHandler2);
					uploadRecordPostModel.prestrainData();					
				}  
			}
		}.start();
		
	}
	
	
	/**
	 * Advances the batch one entry per success; a failure stops the batch and returns to the
	 * elevator list, and the entries already sent stay removed.
	 */
	private Handler uploadRecordHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	
        	if (null != uploadRecordPostModel) {
				HttpData httpData = uploadRecordPostModel.getHttpData();
				if (null != httpData) {
					if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS) {

						if (uploadRecordPostModel.getResult()) {							
							
							// The toast counts from 1; after the entry at index 0 succeeds it
							// reports record 1.
							int n2 = num2+1;
							Toast.makeText(NfcConfirmRecordActivity.this, "第"+n2+"条记录上传成功！", Toast.LENGTH_SHORT).show();
							
							// The entry is dropped by its elevator number from the stored list and
							// the in-memory map, so a later failure leaves only unsent entries.
							SharedUtil.deleteRecordElevatorList(NfcConfirmRecordActivity.this, mConfig.ElevatorList_Map,elevator_list.getElevator_no());
							mConfig.ElevatorList_Map.remove(elevator_list.getElevator_no());
							
							num2++;
							// With three entries, the successes at indexes 0 and 1 start the next
							// upload, and after index 2 num2 is 3, so the traffic figure is read
							// and the final dialog is shown.
							if(num2<mConfig.ElevatorLis_List.size()){
								elevator_list = mConfig.ElevatorLis_List.get(num2);
								UploadRecord2(elevator_list);
							}else{
								//上传结束
								Traffics = Utils.GetTraffic2(NfcConfirmRecordActivity.this);
								
								showDialog();
								if (pd.isShowing()) {
									pd.dismiss();
								}							
							}
							
						} else {
							// A rejected entry finishes this screen and opens the elevator list,
							// where the entries not yet sent remain.
							InfoDialog.showToast(NfcConfirmRecordActivity.this,
									"维修记录上传失败,请重试");
							finish();
							startActivity(new Intent(NfcConfirmRecordActivity.this, ElevatorListActivity.class));
						}
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504) {
						InfoDialog.showToast(NfcConfirmRecordActivity.this,
								"维修记录上传失败,请重试");
						finish();
						startActivity(new Intent(NfcConfirmRecordActivity.this, ElevatorListActivity.class));
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT) {
						InfoDialog.showToast(NfcConfirmRecordActivity.this,
								"维修记录上传失败,请重试");
						finish();
						startActivity(new Intent(NfcConfirmRecordActivity.this, ElevatorListActivity.class));
					} else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET) {
						InfoDialog.showToast(NfcConfirmRecordActivity.this,
								"网络异常,请重试");
						finish();
						startActivity(new Intent(NfcConfirmRecordActivity.this, ElevatorListActivity.class));
					}
				} else {
					InfoDialog.showToast(NfcConfirmRecordActivity.this,
							"维修记录上传失败,请重试");
					finish();
				}
			} else {
				InfoDialog.showToast(NfcConfirmRecordActivity.this,
						"维修记录上传失败,请重试");
				finish();
			}
        }
    }; 
	
	/**
	 * Clears the stored maintenance info, start time, elevator info and lock status before
	 * choosing the next screen.
	 */
	private void upRecordSuccess() {
		try {
			SharedUtil.clearMaintainInfo(NfcConfirmRecordActivity.this);
			SharedUtil.clearStartTime(NfcConfirmRecordActivity.this);
			SharedUtil.clearElevatorInfo(NfcConfirmRecordActivity.this);
			SharedUtil.clearLockStatus(NfcConfirmRecordActivity.this);
			Intent intent;
			// WHOWHAT 3 or 4 always goes back to the technician screen and clears the saved list;
			// otherwise the elevator list, with its saved copy, is kept while unsent entries remain.
			if(mConfig.WHOWHAT == 3 ||mConfig.WHOWHAT == 4 ){
				SharedUtil.clearElevatorList(NfcConfirmRecordActivity.this);
				intent = new Intent(NfcConfirmRecordActivity.this,
						TechnicianInfoActivity.class);
			}else{
				System.out.println("提交成功后 ElevatorList_Map 的大小=="+mConfig.ElevatorList_Map.size());
				// With saved entries still in the map the elevator list is shown; when none
				// remain, the stored list is cleared and the technician screen is opened.
				if(mConfig.ElevatorList_Map!=null&&mConfig.ElevatorList_Map.size()>0){
				intent = new Intent(NfcConfirmRecordActivity.this,
						ElevatorListActivity.class);		
				}else {
					
					SharedUtil.clearElevatorList(NfcConfirmRecordActivity.this);	
					intent = new Intent(NfcConfirmRecordActivity.this,
							TechnicianInfoActivity.class);		
					
				}
			}			
			// Marks DataModel as exiting and records traffic with Utils.GetTraffic3 before the
			// next screen starts.
			DataModel.getInstance().isExit = true;	
			Utils.GetTraffic3(this);
			startActivity(intent);
			finish();		
			
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(NfcConfirmRecordActivity.this,
					TechnicianInfoActivity.class);
			startActivity(intent);
			finish();
		}
	
		
	}
	
	/**
	 * Back always opens the elevator list and closes this screen, whatever state the read or
	 * upload is in.
	 */
	@Override
	public void onBackPressed() {//后退按钮
		Intent intent = new Intent(NfcConfirmRecordActivity.this,
				ElevatorListActivity.class);
		startActivity(intent);
		finish();
	}

}
