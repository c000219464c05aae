/*
 * Splash screen that starts a floating-view service, plays a loading animation and asks the system
 * to stop background processes, logging available memory before and after. It then reads the state
 * SharedUtil saved from an earlier session. If a maintenance session is pending (elevator list
 * saved and login flag "0") or an inspection session is pending (events saved and flag "1"), a
 * dialog offers to continue or start over. Continuing copies the saved state into the DataModel
 * singleton and static mConfig fields before the next activity starts, so later screens read it
 * from there. Otherwise every saved key is cleared and login follows.
 */
package com.valranix.ems.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.valranix.ems.activities.inspection.InspectionPartActivity;
import com.valranix.ems.activities.maintain.MaintainPartActivity;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.InspectionTypeListData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.FloatViewService;
import com.valranix.ems.view.InfoDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Welcome_activity extends BaseActivity{
	private String TAG = Welcome_activity.class.getSimpleName();
	private PackageManager pm;
	private List<PackageInfo> packageInfos = null;
	private Timer timer;
	private MyTimeTask task;

	// 控件
	private ImageView mSplashItem_iv = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Utils.GetTraffic1(this);
		// The floating-view service is started before the layout's animation is set up and before
		// any navigation decision.
		startFolat();
		initView();
		// Reported in MB; logging it here and again at the end of KillProcesses lets the two
		// readings be compared.
		long AvailMemory = getAvailMemory(this);
		Log.i(TAG, "清理前可用内存："+AvailMemory);
		KillProcesses();
		// Only exceptions thrown while going() reads state and shows the dialog land here; the
		// dialog's click handlers run later, outside this try.
		try {
			going();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "发生错误，请重新维保", 1*1000).show();
		}
	}

	protected void initView() {
		mSplashItem_iv = (ImageView) findViewById(R.id.splash_loading_item);
		// The listener callbacks are all empty, so the animation never triggers navigation; timing
		// comes from going() alone.
		Animation popAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
		popAnimation.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) { }
		});
		mSplashItem_iv.setAnimation(popAnimation);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent() returns the newest one when this instance is
		// reused.
		setIntent(intent);
	}

	/**
	 * Maintenance is tested first, then inspection. For example, flag "0" with an empty elevator
	 * list matches neither test, so the fallback clears everything and goes to login.
	 */
	private void going() {
		final List<InspectionEventsData> Inspectionoverdata = SharedUtil.readInspectionInfo(this);
		// Kept in a static field so screens after this one can reach the list without rereading
		// storage.
		mConfig.ElevatorList_Map = SharedUtil.readElevatorList(this);
		final String flag = SharedUtil.getloginflag(this);
		if (mConfig.ElevatorList_Map !=null && mConfig.ElevatorList_Map.size() > 0 && flag.equals("0")) {
			InfoDialog.showCustomDialog(this, "提示", "上次维保未完成", "继续维保", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					MobclickAgent.onEvent(Welcome_activity.this,"继续维保");// 统计-继续维保
					Intent intent = null;
					// Each saved piece is read back and handed to DataModel or mConfig before the
					// target screen starts, because that screen reads it from there.
					DataModel.getInstance().setRequirePartList(SharedUtil.readMaintainInfo(Welcome_activity.this));
					ElevatorInfo elevatorInfo = SharedUtil.readElevatorInfo(Welcome_activity.this);
					mConfig.WHOWHAT = SharedUtil.getWhoWhatflag(Welcome_activity.this);
					TechnicianInfo technicianInfo = SharedUtil.readTechnicianInfo(Welcome_activity.this);
					DataModel.getInstance().setTechnicianInfo(technicianInfo);
					SharedUtil.getLockStatus(Welcome_activity.this);
					mConfig.userId_only = SharedUtil.getAuthorityKey(Welcome_activity.this);
					mConfig.loginflag.put("loginflag", SharedUtil.getloginflag(Welcome_activity.this));

					DataModel.getInstance().setStartTime(SharedUtil.getStartTime(Welcome_activity.this));
					// With WHOWHAT 3 or 4 the saved elevator is restored and work resumes inside
					// MaintainPartActivity. Any other value, such as 1, returns to
					// ElevatorListActivity.
					if(mConfig.WHOWHAT == 3 ||mConfig.WHOWHAT ==4){
						DataModel.getInstance().setElevatorInfo(elevatorInfo);
						// Assumes a saved ElevatorInfo exists whenever WHOWHAT is 3 or 4, because
						// getDeviceNo is called on it directly.
						mConfig.ELEVATOR_ID = elevatorInfo.getDeviceNo();
						SharedUtil.readLocationInfo(Welcome_activity.this);
						DataModel.getInstance().setMaintenanceType(SharedUtil.readMaintenanceType(Welcome_activity.this));
						intent = new Intent(Welcome_activity.this,MaintainPartActivity.class);
					}else{
						intent = new Intent(Welcome_activity.this,ElevatorListActivity.class);
					}
					startActivity(intent);
					// Finishing removes the splash from the back stack, so Back on the next screen
					// does not return here.
					finish();
				}
			}, "重新维保", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					MobclickAgent.onEvent(Welcome_activity.this,"重新维保");// 统计-重新维保
					// Starting over clears the maintenance keys, including the elevator list that
					// triggered this dialog, but leaves the saved inspection data alone.
					SharedUtil.clearMaintainInfo(Welcome_activity.this);
					SharedUtil.clearStartTime(Welcome_activity.this);
					SharedUtil.clearElevatorInfo(Welcome_activity.this);
					SharedUtil.clearTechnicianInfo(Welcome_activity.this);
					SharedUtil.clearAuthorityKey(Welcome_activity.this);
					SharedUtil.clearloginflag(Welcome_activity.this);
					SharedUtil.clearLockStatus(Welcome_activity.this);
					SharedUtil.clearLocationInfo(Welcome_activity.this);
					SharedUtil.clearMaintenanceType(Welcome_activity.this);
					SharedUtil.clearElevatorList(Welcome_activity.this);
					SharedUtil.clearWhoWhatflag(Welcome_activity.this);

					Intent intent = new Intent(Welcome_activity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}, new DialogInterface.OnKeyListener() {
				// Back cancels the dialog and consumes the key; other keys return false so the
				// dialog handles them normally.
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.cancel();
						return true;
					}
					return false;
				}
			});
		}else if (Inspectionoverdata != null && !Inspectionoverdata.isEmpty()&&flag.equals("1")) {
			InfoDialog.showCustomDialog(this, "提示", "上次检验未完成", "继续检验", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					Intent intent = new Intent(Welcome_activity.this,InspectionPartActivity.class);
					DataModel.getInstance().setInspectionEventsListData(Inspectionoverdata);
					mConfig.AllEventsData = Inspectionoverdata;
					// The branch condition guarantees the list is non-empty, so get(0) is valid;
					// the first event's type becomes the session's inspection type.
					DataModel.getInstance().setInspectionType(Inspectionoverdata.get(0).getType());
					Log.i("888","Welcome_Inspectionoverdata="+Inspectionoverdata.toString());
					List<InspectionTypeListData> TypeListData = SharedUtil .readInspectionTypeInfo(Welcome_activity.this);
					DataModel.getInstance().setInspectionTypeList(TypeListData);
					ElevatorInfo elevatorInfo = SharedUtil.readElevatorInfo(Welcome_activity.this);
					DataModel.getInstance().setElevatorInfo(elevatorInfo);
					// Inspection restores the device number into LAST_ELEVATOR_ID, whereas the
					// maintenance branch uses ELEVATOR_ID.
					mConfig.LAST_ELEVATOR_ID = elevatorInfo.getDeviceNo();
					TechnicianInfo technicianInfo = SharedUtil.readTechnicianInfo(Welcome_activity.this);
					DataModel.getInstance().setTechnicianInfo(technicianInfo);
					mConfig.userId_only = SharedUtil.getAuthorityKey(Welcome_activity.this);
					mConfig.loginflag.put("loginflag", SharedUtil.getloginflag(Welcome_activity.this));
					DataModel.getInstance().setStartTime(SharedUtil.getStartTime(Welcome_activity.this));
					startActivity(intent);
					finish();
				}
			}, "重新检验", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// startActivity only queues the launch, so the clears below still finish
					// before finish() runs. Inspection info and type info are cleared, but the
					// elevator list, location and maintenance type are not.
					Intent intent = new Intent(Welcome_activity.this,LoginActivity.class);
					startActivity(intent);
					SharedUtil.clearMaintainInfo(Welcome_activity.this);
					SharedUtil.clearStartTime(Welcome_activity.this);
					SharedUtil.clearElevatorInfo(Welcome_activity.this);
					SharedUtil.clearTechnicianInfo(Welcome_activity.this);
					SharedUtil.clearAuthorityKey(Welcome_activity.this);
					SharedUtil.clearloginflag(Welcome_activity.this);
					SharedUtil.clearInspectionInfo(Welcome_activity.this);
					SharedUtil.clearInspectionTypeInfo(Welcome_activity.this);
					SharedUtil.clearWhoWhatflag(Welcome_activity.this);
					finish();
				}
			}, new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.cancel();
						return true;
					}
					return false;
				}
			});
		}else{
			// Nothing to resume, so every saved key is cleared off the UI thread. The 2 second
			// sleep keeps the splash visible before moving to login; an instance destroyed
			// meanwhile (recreated on rotation) leaves the jump to its successor.
			new Thread() {
				public void run() {
					try {
						SharedUtil.clearMaintainInfo(Welcome_activity.this);
						SharedUtil.clearStartTime(Welcome_activity.this);
						SharedUtil.clearElevatorInfo(Welcome_activity.this);
						SharedUtil.clearTechnicianInfo(Welcome_activity.this);
						SharedUtil.clearAuthorityKey(Welcome_activity.this);
						SharedUtil.clearloginflag(Welcome_activity.this);
						SharedUtil.clearInspectionInfo(Welcome_activity.this);
						SharedUtil.clearInspectionTypeInfo(Welcome_activity.this);
						SharedUtil.clearElevatorList(Welcome_activity.this);
						SharedUtil.clearLocationInfo(Welcome_activity.this);
						SharedUtil.clearMaintenanceType(Welcome_activity.this);
						SharedUtil.clearWhoWhatflag(Welcome_activity.this);
						sleep(2*1000);
						if (!isDestroyed()) {
							Intent intent = new Intent(Welcome_activity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Starts FloatViewService with an explicit intent; it is called once from onCreate.
	 */
	public void  startFolat(){
		Intent intent = new Intent(this, FloatViewService.class);
		startService(intent);
	}

	/**
	 * Clears the same set of keys as the fallback thread in going(), then goes straight to login
	 * without a delay; run() executes on a Timer thread.
	 */
	private class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			SharedUtil.clearMaintainInfo(Welcome_activity.this);
			SharedUtil.clearStartTime(Welcome_activity.this);
			SharedUtil.clearElevatorInfo(Welcome_activity.this);
			SharedUtil.clearTechnicianInfo(Welcome_activity.this);
			SharedUtil.clearAuthorityKey(Welcome_activity.this);
			SharedUtil.clearloginflag(Welcome_activity.this);
			SharedUtil.clearInspectionInfo(Welcome_activity.this);
			SharedUtil.clearInspectionTypeInfo(Welcome_activity.this);
			SharedUtil.clearElevatorList(Welcome_activity.this);
			SharedUtil.clearLocationInfo(Welcome_activity.this);
			SharedUtil.clearMaintenanceType(Welcome_activity.this);
			SharedUtil.clearWhoWhatflag(Welcome_activity.this);
			Intent intent = new Intent(Welcome_activity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// isexit is a static flag; when it is set, coming back to this screen ends the whole
		// process.
		if(mConfig.isexit) {
			System.exit(0);
		}
	}
	@Override
	protected void onRestart() {
		// Checked before super.onRestart so the process exits before the restart goes any further.
		if(mConfig.isexit) {
			System.exit(0);
		}
		super.onRestart();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		// Back ends the process outright instead of just finishing this activity.
		System.exit(0);
	}
	/**
	 * Integer division truncates to whole MB, for example 1,610,612,736 bytes / 1,048,576 = 1536.
	 * Returns 0 if the lookup throws.
	 */
	private long getAvailMemory(Context context) {
		long memSize = 0;
		try {
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(outInfo);
			memSize = outInfo.availMem / (1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return memSize;
	}

	/**
	 * Reads the first line of /proc/meminfo, e.g. "MemTotal: 3900000 kB", which splits on
	 * whitespace into ["MemTotal:", "3900000", "kB"]. Token 1 is taken as kB and converted to MB:
	 * 3900000 × 1024 = 3,993,600,000 bytes, divided by 1,048,576 and truncated to 3808. Returns 0
	 * on an IOException.
	 */
	private long getTotalMemory(Context context)
	{
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;
		try
		{
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			for (String num : arrayOfString)
			{
				Log.i(str2, num + "\t");
			}
			// Multiplying by 1024L makes the product a long; 3,993,600,000 bytes would overflow an
			// int.
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			localBufferedReader.close();
		}
		catch (IOException e)
		{}
		return initial_memory/(1024*1024);// Byte转换为MB，内存大小规格化
	}

	private void KillProcesses() {
		ActivityManager activityManger = null;
		try {
			activityManger = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();
			if (list != null)
				for (int i = 0; i < list.size(); i++) {
					ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
					String[] pkgList = apinfo.pkgList;
					// Importance above IMPORTANCE_SERVICE means processes less important than services,
					// typically background or cached. Only their packages are asked to stop.
					if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
						int SDK_INT = Build.VERSION.SDK_INT;
						for (int j = 0; j < pkgList.length; j++) {
							// Before ECLAIR_MR1 the older restartPackage call is used; newer
							// versions use killBackgroundProcesses, which needs the
							// KILL_BACKGROUND_PROCESSES permission.
							if (SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
								activityManger.restartPackage(pkgList[j]);
							} else {
								activityManger.killBackgroundProcesses(pkgList[j]);
							}
						}
					}
				}
			long AvailMemory = getAvailMemory(this);
			Log.i(TAG, "清理后可用内存："+AvailMemory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
