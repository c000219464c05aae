/*
 * Shows the logged-in technician's name and company, taken from DataModel or else from saved
 * preferences, and closes if neither has them. On open it registers push delivery for the user id.
 * loginflag "0", "1" or "2" changes the label and hides or retitles buttons. Each entry button
 * resets the start time and routes by loginflag. Flags "1" and "2" go to code-entry screens; any
 * other flag records a WHOWHAT number 1 to 4 and opens the QR scanner or an NFC reader. The page
 * also offers password change, manual code entry that records a start time, the unsent-record list
 * and a confirmed return to login.
 */
package com.valranix.ems.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.valranix.ems.activities.maintain.MaintainRecordListActivity;
import com.valranix.ems.appliction.MyApplication;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.zxing.CaptureActivity;

import java.net.URL;
import java.net.URLConnection;

/**
 * 用于显示技术人员信息的页面
 */

public class TechnicianInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Zero means no start time has been fetched yet; saveStartTime fills it from a worker thread.
	 */
	long startTime = 0;
	TextView nameTextView,labelText,hint;
	TextView comapnyTextView;
	private String id;
	private String pass;
	private Button btn,btn1,btn2,btn3,writenum;
	/**
	 * Null, empty or any value other than "1" and "2" keeps the scanner and NFC routes in onClick.
	 */
	private String loginflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technician_info);
		nameTextView = (TextView) findViewById(R.id.techInfoNameTextView);
		comapnyTextView = (TextView) findViewById(R.id.techInfoComDataTextView);
		labelText=(TextView)findViewById(R.id.labelText);
		hint=(TextView)findViewById(R.id.hint);
		btn = (Button) findViewById(R.id.nextButton);
		btn1 = (Button) findViewById(R.id.nextButton0);
		btn2 = (Button) findViewById(R.id.nextButton2);
		btn3 = (Button) findViewById(R.id.nextButton3);
		writenum = (Button) findViewById(R.id.writenum);
		
		btn.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);

		Intent intent=getIntent();
	
	
		
		loginflag=mConfig.loginflag.get("loginflag");
		if (loginflag != null && !"".equals(loginflag)) {
			if("0".equals(loginflag)){//维保
				labelText.setText("维保单位");
				
			}else if("1".equals(loginflag)){//检验
				labelText.setText("检验单位");
				
				// Inspection users get only code entry: the two NFC buttons and the saved-record list are
				// hidden, the device-code button is shown, and the main button opens the code-entry screen.
				btn2.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				findViewById(R.id.recordlist).setVisibility(View.GONE);
				writenum.setVisibility(View.VISIBLE);
				btn.setText("输入注册代码查询");
				
			}else if("2".equals(loginflag)){//巡检
				labelText.setText("巡检单位");
				btn.setText("输入注册代码查询");
				
				btn2.setVisibility(View.GONE);
			}
		}
		// pass is only used to decide whether the hint stays visible.
		id = intent.getStringExtra("id");
		pass = intent.getStringExtra("pass");
		
		// Falls back from the in-memory DataModel to preferences; if both are null the page closes
		// before any view is filled.
		TechnicianInfo information = DataModel.getInstance()
				.getTechnicianInfo();
		// 如果获取的为null，试图从sp中读取之前保存的文件
		if (null == information) {
			information = SharedUtil.readTechnicianInfo(this);
			// 如果sp中获取的也为null，则销毁此页面返回首页
			if (null == information) {
				finish();
				return;
			}
		}
		nameTextView.setText(information.getName());
		comapnyTextView.setText(information.getComapny());
		// Registers push delivery with the user id as account and no tag.
		StartXGService(information.getUserId(), null);
		mConfig.isTester = true;
	}

	/**
	 * 启动信鸽推送服务
	 * 
	 * @param accId
	 * @param tag
	 */
	public void StartXGService(String accId, String tag) {
		Context context = this.getApplicationContext();
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
		// The service intent is converted to a URI string only for the log line.
		String intenturi = service.toUri(Intent.URI_INTENT_SCHEME); // 转成String
		Log.i("888", "intenturi==" + intenturi);
		// 输出Log的开关
		XGPushConfig.enableDebug(context, true);
		XGPushManager.registerPush(context, accId); // 注册接口
		// 设置标签
		if (tag != null)
			XGPushManager.setTag(context, tag);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 当密码发生改变时pass参数的检查
	 */
	@Override
	public void onResume() {
		// A null pass, meaning none was passed in, leaves the hint shown; it is hidden only once
		// pass differs from the string compared here.
		if(pass!=null &&!pass.equals("123456")){
			hint.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	/**
	 * 下一步按钮的监听方法
	 */
	@Override
	public void onClick(final View v) {
		Intent intent;
		switch (v.getId()) {
		// All four buttons share one pattern. Each clears the start time. Flag "1" opens
		// WriteCodeActivity2 and flag "2" opens WriteCodeActivity. Otherwise WHOWHAT is set to the
		// button's number, 1 here and 4, 3 or 2 below, saved to preferences, and the scanner gets
		// it again as "where".
		case R.id.nextButton: {
			MobclickAgent.onEvent(this, "二维码扫小区");
			DataModel.getInstance().setStartTime(0);
			if ("1".equals(loginflag)) {
				intent = new Intent(this,WriteCodeActivity2.class);
				startActivity(intent);
			   break;
			}else if ("2".equals(loginflag)) {//巡检单位
				intent = new Intent(this,WriteCodeActivity.class);
				startActivity(intent);
			   break;
		    }
			mConfig.WHOWHAT=1;
			  SharedUtil.saveWhoWhatflag(this,1);
			intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("where", 1);
			startActivity(intent);
			break;
		}
		case R.id.nextButton3: {
			MobclickAgent.onEvent(this, "二维码扫单个");
			DataModel.getInstance().setStartTime(0);
			if ("1".equals(loginflag)) {
				intent = new Intent(this,WriteCodeActivity2.class);
				startActivity(intent);
			   break;
			}else if ("2".equals(loginflag)) {//巡检单位
				
				intent = new Intent(this,WriteCodeActivity.class);
				startActivity(intent);
			   break;
		    }
			 mConfig.WHOWHAT=4;
			 SharedUtil.saveWhoWhatflag(this,4);
			intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("where", 4);
			startActivity(intent);
			break;
		}
		case R.id.nextButton0: {
			MobclickAgent.onEvent(this, "读写设备扫描单个");
			DataModel.getInstance().setStartTime(0);
			if ("1".equals(loginflag)) {
				intent = new Intent(this,WriteCodeActivity2.class);
				startActivity(intent);
				 // Only this branch also closes the page after opening the code screen.
				 finish();
			   break;
			}else if ("2".equals(loginflag)) {//巡检单位
				
				intent = new Intent(this,WriteCodeActivity.class);
				startActivity(intent);
			   break;
		    }
			mConfig.WHOWHAT=3;
			  SharedUtil.saveWhoWhatflag(this,3);
			intent = new Intent(this, NFCReadActivity2.class);
		
			startActivity(intent);
			break;
		}
		case R.id.nextButton2: {
			MobclickAgent.onEvent(this, "读写设备扫描小区");
			DataModel.getInstance().setStartTime(0);
			if ("1".equals(loginflag)) {
				intent = new Intent(this,WriteCodeActivity2.class);
				startActivity(intent);
			   break;
			}else if ("2".equals(loginflag)) {//巡检单位
				
				intent = new Intent(this,WriteCodeActivity.class);
				startActivity(intent);
			   break;
		    }

			mConfig.WHOWHAT=2;
			  SharedUtil.saveWhoWhatflag(this,2);
			intent = new Intent(this, NFCReadActivity.class);
			startActivity(intent);
			break;
		}
		}
		// 启动定位
		MyApplication.StartGetLocation();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击了返回键触发的事件
	 */
	@Override
	public void onBackPressed() {
		// Confirming opens LoginActivity and finishes this page; cancelling only dismisses the
		// dialog.
		InfoDialog.showCustomDialog(this, "提醒", "您确定要返回到登录界面吗?", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(
								TechnicianInfoActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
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
				// A back press inside the dialog cancels it and is consumed so it does not reach
				// this activity.
				boolean isDeal = false;// 防止按返回键渗透至底层
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					isDeal = true;
				}
				return isDeal;
			}
		});
	}
	/**
	 * 修改密码
	 * 
	 * @param v
	 */
		public void changepassword(View v) {
		
		Intent intent = new Intent(this, ChangePassWordActivity.class);
		// The result is handled in onActivityResult, which looks for result code 100.
		startActivityForResult(intent, 100);
	}
		
		/**
		 * 写设备码
		 * @param v
		 */
		public void writenum(View v){
			// WHOWHAT is set in memory only here; the preference copy is not written, unlike the
			// buttons in onClick.
			mConfig.WHOWHAT=3;
			Intent intent = new Intent(this, WriteCodeActivity.class);
			startActivity(intent);
			// 启动定位
			MyApplication.StartGetLocation();
			saveStartTime();
		}

		/**
		 * 未上传的维保记录
		 * @param v
		 */
		public void recordlist(View v){
			Intent intent = new Intent(this, MaintainRecordListActivity.class);
			startActivity(intent);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The result code, not the request code, is checked; on 100 the returned password
			// replaces pass and hides the hint if it differs from the compared string.
			if(resultCode==100){
				pass=data.getStringExtra("pass");
				if(!pass.equals("123456")){
						hint.setVisibility(View.GONE);
					}
			}
			
		}


	/**
	 * 存储开始时间
	 */
	private void saveStartTime() {
		
		// The first call fetches a network time on a worker thread; once startTime is non-zero,
		// later calls just save the value already held.
		if (startTime == 0) {
			// 获取北京时间
			Thread t = new Thread() {
				public void run() {
					try {
						URL url = new URL("http://www.bjtime.cn");
						URLConnection uc = url.openConnection();// 生成连接对象
						uc.connect(); // 发出连接
						// getDate returns the HTTP Date header in milliseconds, or 0 when absent,
						// which the next check replaces with device time.
						startTime = uc.getDate();// 读取网站日期时间
						System.out.println(startTime);
						System.out
								.println("设置开始时间了，获取的北京时间=="
										+ Utils.LongToDate(startTime));

						if (startTime == 0) {
							startTime = Utils.getCurTime();
							System.out.println("北京时间获取失败了，设置手机的时间=="
									+ Utils.LongToDate(startTime));
						}

						// The same value goes to DataModel and to preferences so both copies
						// agree.
						DataModel.getInstance().setStartTime(startTime);
						System.out.println("设置开始时间是=="
								+ Utils.LongToDate(startTime));
						SharedUtil.saveStartTime(TechnicianInfoActivity.this,
								startTime);

					} catch (Exception e) {
						e.printStackTrace();
						System.out
								.println("获取的北京时间发生异常了=="
										+ Utils.LongToDate(startTime));
						// Any failure, such as no network, falls back to device time and stores it
						// the same two ways.
						startTime = Utils.getCurTime();

						DataModel.getInstance().setStartTime(startTime);
						System.out.println("设置开始时间是=="
								+ Utils.LongToDate(startTime));
						SharedUtil.saveStartTime(TechnicianInfoActivity.this,
								startTime);
					}

				}
			};
			t.start();
		} else {
			SharedUtil.saveStartTime(this, startTime);
		}

	}
}
