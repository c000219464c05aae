/*
 * Reads an elevator's NFC tag through the reader behind IvrJackServiceModel, then looks the tag up
 * on the server and opens ElevatorInfoActivity. Device status arrives on updateViewHandler while
 * the activity is started, and the read button appears only once the reader is recognized. A click
 * starts a worker thread that reads the tag into data, records the outcome in bSuccess and cMsg,
 * and sends message 1 to mHandler. On the UI thread, mHandler decodes the bytes and stores the tag
 * in mConfig.ELEVATOR_ID. It then calls getElevatorList, which posts the request on a second
 * thread and reports the result through its own handler.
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

import com.valranix.ems.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.model.GetElevatorInfoModelOfPost;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

import rfid.ivrjack.IvrJackStatus;

/**
 *	电梯NFC芯片读取
 */

public class NFCReadActivity2 extends BaseActivity implements  View.OnClickListener {

	private ImageView imgPlugout;   						//未识别设备界面的图片
	private ImageView hintimg0;								//扫描设备界面的图片
	private Button nfcReadButton;
	private TextView title;
	private TextView hintText;								//扫描设备界面的文字提醒
	private ProgressDialog pd;
	/**
	 * Stops getElevatorList from starting a second lookup while one is running; the result handler
	 * clears it for every outcome.
	 */
	private boolean isGetElevatorInfoRunning=false;
	/**
	 * Buffer that tagReadBlockData fills on the worker thread and mHandler decodes after message
	 * 1; it is reused across reads.
	 */
	private byte[] data = new byte[32];
	/**
	 * Checked between reader steps; when true, the later steps are skipped and the failure message
	 * is kept.
	 */
	private boolean bCancel = false;
	private String TAG = "NFCReadActivity";
	/**
	 * Set by the worker thread before it sends message 1 and read by mHandler when handling it.
	 */
	private boolean bSuccess;
	private String cMsg;
	private LinearLayout scanAnimation;
	/**
	 * Decoded tag text, empty until a read succeeds; it is also the key sent in the server lookup.
	 */
	private String tagString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcread);
		scanAnimation=(LinearLayout)findViewById(R.id.scanAnimation);
		// Hidden until the reader reports ijsRecognized.
		scanAnimation.setVisibility(View.GONE);
		imgPlugout=(ImageView)findViewById(R.id.imgPlugout);
		hintimg0=(ImageView)findViewById(R.id.hintimg0);
		nfcReadButton=(Button)findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
		nfcReadButton.setVisibility(View.GONE);
		title=(TextView)findViewById(R.id.titleText);
		hintText=(TextView)findViewById(R.id.hintText);
		hintText.setText("设备未能识别");
		title.setText("扫描电梯芯片");
		tagString="";
	}


	@Override
	protected void onStart() {
		// Registered in onStart and cleared in onStop, so status callbacks only reach the activity
		// while it is started.
		IvrJackServiceModel.getInstance().setCallBackHandler(updateViewHandler);	//注册设备状态回调
		super.onStart();
	}

	@Override
	protected void onStop() {
		IvrJackServiceModel.getInstance().setCallBackHandler(null);
		super.onStop();
	}

	//动画开始
	private void showRadioAni(){
		scanAnimation.setVisibility(View.VISIBLE);
		ImageView radio=(ImageView)findViewById(R.id.radio);
		Animation rotate_rigth = AnimationUtils.loadAnimation(
				this, R.anim.radio);

		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		radio.startAnimation(rotate_rigth);
	}
	//动画结束
	private void cancleRadioAni(){
		// Only stops the rotation; the scanAnimation container keeps its visibility.
		ImageView radio=(ImageView)findViewById(R.id.radio);
		radio.clearAnimation();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Runs on the UI thread via updateViewHandler. Detecting replaces pd with a new dialog after
	 * dismissing the earlier one; the recognized, unrecognized and plug-out states dismiss it.
	 */
	private void onStatusChange(IvrJackStatus status){
		switch (status){
		case ijsDetecting:
			if(pd!=null){pd.dismiss();}
			pd = ProgressDialog.show(this, "", "正在识别设备...");
			break;
		case ijsRecognized:
			if(pd!=null){pd.dismiss();}
			imgPlugout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			nfcReadButton.setVisibility(View.VISIBLE);
			scanAnimation.setVisibility(View.VISIBLE);
			Toast.makeText(this, "设备已识别。",Toast.LENGTH_SHORT).show();
			break;
		case ijsUnRecognized:
			if(pd!=null){pd.dismiss();}
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备未能识别");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(this, "设备未能识别。",Toast.LENGTH_SHORT).show();
			break;
		case ijsPlugout:
			if(pd!=null){pd.dismiss();}
			imgPlugout.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("设备已拨出。");
			nfcReadButton.setVisibility(View.GONE);
			scanAnimation.setVisibility(View.GONE);
			Toast.makeText(this, "设备已拨出。",Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Created on the UI thread, so onStatusChange touches views safely; msg.obj must be an
	 * IvrJackStatus or the cast throws.
	 */
	private final Handler updateViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			onStatusChange((IvrJackStatus) msg.obj);
		}
	};

	/**
	 * Handles 11 when the tag is found and its block is being read, and 1 when the read attempt
	 * has ended.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (bSuccess) {
					tagString=StringUtils.dealbytes(data);
					Log.i("nfc read", "tag=" + tagString);
					// A null or empty decode is treated like a failed read: the button returns so
					// the user can scan again.
					if (tagString == null||StringUtils.isEmpty(tagString)) {
						Toast.makeText(NFCReadActivity2.this, "扫描成功,但标签数据为空", 1* 1000).show();
						nfcReadButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}else{
						try {
							Toast.makeText(NFCReadActivity2.this, "扫描成功", 1* 1000).show();
							//跳转界面
							mConfig.ELEVATOR_ID=tagString;
							getElevatorList();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				} else {
					// cMsg holds whichever failure text the worker thread left.
					Toast.makeText(NFCReadActivity2.this, cMsg, 1* 1000).show();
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
					int ret;
					// Starts from the communication-failure text; later stages replace it only for
					// specific codes. For example, if readTag returns 3, neither 0 nor -1 matches,
					// so this text is shown.
					cMsg = "与设备通讯失败，请确认是否插好！";
					bSuccess = false;
					ret = IvrJackServiceModel.getInstance().getIvrJackService().readTag();
					if (ret==0&&!bCancel) {
						mHandler.sendEmptyMessage(11);
						ret = IvrJackServiceModel.getInstance().getIvrJackService().getTagUID();
						// A success code with a zero uid is rewritten to 9, so it gets the same
						// message as a missing tag.
						if((ret==0)&&(IvrJackServiceModel.getInstance().getIvrJackService().uid==0))
							ret = 9;
						if (ret==0&&!bCancel) {
							//这里要设置默认密码 都设置成255
							byte[] pwds = new byte[6];
							for (int i=0; i<6; i++)
								pwds[i]=(byte)255;
							//读取标签块数据
							ret = IvrJackServiceModel.getInstance().getIvrJackService().tagReadBlockData((byte)2, (byte)0, (byte)3, (byte)0, pwds, data);
							// Codes 1 to 9 from this call leave cMsg unchanged; only codes above 9
							// get the block-read failure message.
							if (ret==0)
								bSuccess = true;
							else if(ret>9)
								cMsg = "读取标签块数据失败。";
						}else if(ret==9)
							cMsg = "未能识别标签，请将设备凹槽端靠近标签。";
					}else if(ret==-1)
						cMsg = "设备电量不足，请充电！";
				} catch (Exception e) {
					cMsg = "未知错误，请联系供应商。";
					bSuccess = false;
				}
				// Sent on every path, including after an exception, so the UI always leaves the
				// scanning state.
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	//请求电梯信息
	private void getElevatorList(){
		// A click that arrives while a lookup is running does nothing.
		if(!isGetElevatorInfoRunning){
			final MyProgressDialog dialog=new MyProgressDialog();
			dialog.show(NFCReadActivity2.this, "获取信息","正在获取电梯信息，请等待...");
			isGetElevatorInfoRunning=true;
			// Built on the UI thread, so its handleMessage can update views. Codes: 0 means
			// success, 1 means the server returned a failure, 2 means the request failed, 3 means
			// there is no network.
			final Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==0){
						Intent new_intent=new Intent(NFCReadActivity2.this, ElevatorInfoActivity.class);
						new_intent.putExtra("elevatorInfo_where", 1);
						startActivity(new_intent);
						finish();
					}else if(msg.what==1){
						InfoDialog.showToast(NFCReadActivity2.this, "服务器返回失败,请重试\n"+mConfig.ERROR_MSG);
					}else if(msg.what==2){
						InfoDialog.showToast(NFCReadActivity2.this, "请求服务器失败,请重试\n"+mConfig.ERROR_MSG);
					}else if(msg.what==3){
						InfoDialog.showToast(NFCReadActivity2.this, "网络异常,请重试");
					}
					if(msg.what!=0){
						// The lookup failed: the read button comes back so the user can retry.
						nfcReadButton.setVisibility(View.VISIBLE);
						hintimg0.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.GONE);
						cancleRadioAni();
					}
					// Reset on every outcome, so a later scan can start a new lookup.
					isGetElevatorInfoRunning=false;
					if(dialog!=null){
						dialog.close();
					}
				}
			};
			new Thread(){
				@Override
				public void run() {
					// With no connection it reports 3 at once and skips the request.
					if(NetworkUtils.isConn(NFCReadActivity2.this)){
						GetElevatorInfoModelOfPost tmpModel=new GetElevatorInfoModelOfPost(NFCReadActivity2.this, tagString);
						// A false postRequest reports 2. A true postRequest whose getResult is
						// false reports 1.
						if(tmpModel.postRequest()){
							if(tmpModel.getResult()){
								handler.sendEmptyMessage(0);
							}else{
								handler.sendEmptyMessage(1);
							}
						}else{
							handler.sendEmptyMessage(2);
						}
					}else{
						handler.sendEmptyMessage(3);
					}
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	};
}
