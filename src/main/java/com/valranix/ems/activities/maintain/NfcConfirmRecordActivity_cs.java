/*
 * Confirms and uploads a finished maintenance record. The button opens a dialog that names the
 * elevator's property company. Confirming it gathers technician, elevator, timing, location and
 * checklist data from the DataModel singleton and mConfig into an UploadRecordPostModel. The model
 * reports back through UIHandler: a successful result reads the traffic used and shows a success
 * dialog, and a failure shows a toast and finishes. Dismissing the success dialog clears the saved
 * maintenance state and returns to TechnicianInfoActivity. UIHandler reads the model field that
 * UploadRecord sets, so the upload must start before any result is handled.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.UploadRecordPostModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.TextFormater;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, and onClick dispatches on the view id; only the upload
 * button is registered with it.
 */
public class NfcConfirmRecordActivity_cs extends BaseActivity implements View.OnClickListener{

	/** 画面和交互控件  */
	private LinearLayout scanAnimation;	//扫描动画
	private ImageView imgPlugout;		//图标
	private Button nfcReadButton;		//提交按钮
	private TextView hintText;		    //文本显示器

	List<Map<String, Object>> MaintainRecordList;
	Map<String, Object> MaintainRecordMap;
	
	private byte[] data = new byte[32];
	private boolean bCancel = false;
	private boolean bSuccess;
	private String cMsg;

	private String tagString;

	private List<PackageInfo> packageInfos = null;
	/**
	 * Created with the activity and reused: UploadRecord shows it, and UIHandler closes it once a
	 * response with HTTP data arrives.
	 */
	final MyProgressDialog dialog = new MyProgressDialog();
	private  PackageManager pm ; 
	private long usertransmitteds;
	private long userreceiveds;
	/**
	 * Assigned in UploadRecord before the request starts; UIHandler treats a null model as a
	 * failed upload.
	 */
	private UploadRecordPostModel uploadRecordPostModel;
	private TechnicianInfo technicianInfo;
	private ElevatorInfo   elevatorInfo;
	private ProgressDialog pd;

	/**
	 * Formatted traffic text, empty until a successful upload fills it; showDialog treats null or
	 * empty as unknown.
	 */
	private String Traffics ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcread);

		((TextView)findViewById(R.id.titleText)).setText(R.string.NFCsure);//修改顶部标题

		scanAnimation = (LinearLayout)findViewById(R.id.scanAnimation);
		scanAnimation.setVisibility(View.VISIBLE);
		imgPlugout = (ImageView)findViewById(R.id.imgPlugout);

		nfcReadButton = (Button)findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
		nfcReadButton.setVisibility(View.VISIBLE);

		hintText =(TextView)findViewById(R.id.hintText);
		tagString ="";
	}

	/**
	 * Runs on the main thread when the upload model posts to it. The outcome is read from
	 * uploadRecordPostModel and its HttpData, never from msg itself.
	 */
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(null!=uploadRecordPostModel){
				HttpData httpData = uploadRecordPostModel.getHttpData();
				if(null!=httpData){
					// A successful HTTP request is not enough: the server's result flag still
					// decides whether the record counts as uploaded.
					if(httpData.getRequestStatus() == HttpData.STATUS.SUCESS){
						// 成功
						if(uploadRecordPostModel.getResult()){
							Traffics = Utils.getTraffic(NfcConfirmRecordActivity_cs.this);// 流量获取
							showDialog();
						} else {
							// 失败
							InfoDialog.showToast(NfcConfirmRecordActivity_cs.this, "维修记录上传失败,请重试");
							finish();
						}
					} else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504) {
						// 服务器访问错误,返回码为 504
						InfoDialog.showToast(NfcConfirmRecordActivity_cs.this, "维修记录上传失败,请重试");
						finish();
					} else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT) {
						// 网络连接超时错误
						InfoDialog.showToast(NfcConfirmRecordActivity_cs.this, "维修记录上传失败,请重试"); 
						finish();
					} else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET) {
						// 网络异常错误,提示可能无网络 
						InfoDialog.showToast(NfcConfirmRecordActivity_cs.this, "网络异常,请重试");	
						finish();
					}
					// Reached for every status of a non-null httpData, so a status outside the
					// four checked above only closes the progress dialog and the screen stays
					// open.
					if(null!=dialog){
						dialog.close();
					}
				} else {
					// 异常
					InfoDialog.showToast(NfcConfirmRecordActivity_cs.this, "维修记录上传失败,请重试");
					finish();
				}
			} else {
				// 异常
				InfoDialog.showToast(NfcConfirmRecordActivity_cs.this, "维修记录上传失败,请重试");
				finish();
			}
		 }
	};

	private void showDialog(){
	 	// Traffics is appended exactly as Utils.getTraffic returned it; a null or empty value
	 	// switches to the message saying the usage is unknown.
	 	String msg="维修记录上传成功! 本次维保共使用流量 ：  "+Traffics;
	 	if(Traffics==null||"".equals(Traffics)){
			msg = "维修记录上传成功!\n本次维保使用流量的流量信息无法获取";
		}
    	InfoDialog.showCustomDialog(this, "上传提示", msg, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    	// The OK button and Back both lead to upRecordSuccess, so after a
                    	// successful upload the user always leaves this screen through the same
                    	// cleanup.
                    	upRecordSuccess();
                    }
                }, 
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        boolean flag = false;
                        // Back closes the dialog as its button does: cleanup, then navigation.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                            upRecordSuccess();
                            flag = true;
                        }
                        return flag;
                    }
            }	
        );
	}
	
	/**
	 * Collects the upload fields, starts the request and returns at once; the result arrives later
	 * through UIHandler, which also closes the progress dialog shown here.
	 */
	private void UploadRecord(){
		dialog.show(this, "提示", "正在上传维保记录，请等待...");
		String technicianID="";
		/** 获取维保人员信息*/
		technicianInfo=DataModel.getInstance().getTechnicianInfo();
		if(technicianInfo!=null){
			// With another user configured, the two names are joined with "#", e.g. user "u1" and
			// other name "u2" give "u1#u2". Without technician info the ID stays empty.
			if(mConfig.ishaveOtherUserName){
				technicianID=technicianInfo.getUserId()+"#"+mConfig.OtherUserName;
			}else{
				technicianID=technicianInfo.getUserId();
			}
		}
		
		String elevatorID="";
		elevatorInfo=DataModel.getInstance().getElevatorInfo();
		if(elevatorInfo!=null){
			elevatorID=elevatorInfo.getElevatorId();
		}
		
		
		// Maintenance type and start time come from DataModel, which holds the record's state
		// until upRecordSuccess clears it.
		String maintenanceType=DataModel.getInstance().getMaintenanceType();
		/** 获取电梯类型描述 */
		String elevatorType=elevatorInfo.getElevatorTypeDescription();
		
		long startTime= DataModel.getInstance().getStartTime();

		// Prefers the time from Utils.getBJCurTime; a return of 0 is taken as unavailable, and the
		// local current time is used instead.
		long endTime= Utils.getBJCurTime();
		if(endTime==0){
			endTime= Utils.getCurTime();
		}
		boolean isBreakdown=false;
		/** 列出上传的数据信息*/
		List<BaseData> item= new ArrayList<BaseData>();
		// Flattens the content items of every required part into one list, in part order and then
		// item order. A single HAVE_PROBLEM option anywhere marks the whole record as a breakdown.
		// Example: two parts with 3 and 2 items give 5 entries, and one problem among them sets
		// isBreakdown to true.
		MyListBaseData requireParts = DataModel.getInstance().getRequirePartList();
		if(null!=requireParts){
			for(int i=0 ;i<requireParts.Count(); ++i){
				RequirePartData part = (RequirePartData)requireParts.GetData(i);
				if( part!=null && part.getRequirementListData() != null ){
					for(int j=0 ; j<part.getRequirementListData().Count(); ++j){
						RequireContentData tmpData = (RequireContentData)part.getRequirementListData().GetData(j);
						//判断是否有故障的
						if(tmpData!=null&&tmpData.getOption()==OptionsEnum.TYPE.HAVE_PROBLEM){
							isBreakdown=true;
						}
						item.add(tmpData);
					}
				}
			}
		}
		
		// Address and coordinates come from mConfig, and the final argument is passed as 0. The
		// handler is attached before prestrainData starts the upload.
		uploadRecordPostModel= new UploadRecordPostModel(this, elevatorID,
				maintenanceType, elevatorType, technicianID,
				startTime, endTime, mConfig.AddrStr, mConfig.Longitude,
				mConfig.Latitude, item, isBreakdown, 0);
			
		// 上传结果通知UI
		uploadRecordPostModel.setUIHandler(UIHandler);
		// 上传维护记录
		uploadRecordPostModel.prestrainData();
		hintText.setText(R.string.UploadRecord);
	}
		
		
	/**
	 * Clears the saved maintenance, start time, elevator and lock state and sets DataModel.isExit.
	 * It then opens TechnicianInfoActivity and finishes this screen.
	 */
	private void upRecordSuccess() {
		//清除一些数据
		SharedUtil.clearMaintainInfo(NfcConfirmRecordActivity_cs.this);
		SharedUtil.clearStartTime(NfcConfirmRecordActivity_cs.this);
		SharedUtil.clearElevatorInfo(NfcConfirmRecordActivity_cs.this);
		SharedUtil.clearLockStatus(NfcConfirmRecordActivity_cs.this);
		DataModel.getInstance().isExit=true;
		
		Intent intent = new Intent(NfcConfirmRecordActivity_cs.this,
				TechnicianInfoActivity.class);
		startActivity(intent);
		finish();
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The only registered view, so any other id falls through without action.
		case R.id.nfcReadButton:
			showUploadDialog();
			break;
		}
	}
	
	/**
	 * Asks the user to confirm the elevator's property company before anything is sent. Cancel and
	 * Back only close the dialog, so the upload starts only through the confirm button.
	 */
	private void showUploadDialog(){
		InfoDialog.showCustomDialog(
				NfcConfirmRecordActivity_cs.this, "提交提示",
				"此电梯的物业单位是："+DataModel.getInstance().getElevatorInfo().getUserCompany(), "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Starts the upload from the dialog's confirm button; this is the only
						// path into UploadRecord.
						UploadRecord();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							flag = true;
						}
						return flag;
					}
				});
	}

	/** 获取流量信息*/
	private void getTraffic() {
		try {
			packageInfos = getPackageManager().getInstalledPackages(
					PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);

			pm = getPackageManager();
			for (PackageInfo pinfo : packageInfos) {
				String appName = pinfo.applicationInfo.loadLabel(pm).toString();
				pinfo.applicationInfo.loadIcon(pm);
				// 取得该应用程序的uid
				int uid = pinfo.applicationInfo.uid;
				//取得该uid的总下载字节数和总上传字节数
				long receiveds = TrafficStats.getUidRxBytes(uid);
				long transmitteds = TrafficStats.getUidTxBytes(uid);
				if(appName.equals("电梯管理客户端")&&mConfig.trafficData.size()!=0){
					long oldreceived = mConfig.trafficData.get("received");
					long oldtransmitted = mConfig.trafficData.get("transmitted");
					//实际使用的流量
					userreceiveds = receiveds-oldreceived;
					usertransmitteds = transmitteds-oldtransmitted;
					Traffics =TextFormater.dataSizeFormat(userreceiveds+usertransmitteds);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
