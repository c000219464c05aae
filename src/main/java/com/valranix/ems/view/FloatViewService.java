/*
 * Runs a service that puts a small draggable panel above other windows and shows received and sent
 * byte totals for one installed app. onCreate builds the panel and fills it once. Each onStart
 * restarts a timer whose task sends a message to the handler, and the handler refreshes the
 * numbers on the thread that created it. A tap refreshes the numbers one second later, and a
 * second tap before that second ends hides the panel. onDestroy stops the timer and removes the
 * panel.
 */
package com.valranix.ems.view;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.utils.TextFormater;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗口的实现，用WindowManager在屏幕顶层显示流量信息，可以自由拖动。
 */
public class FloatViewService extends Service{
	private static final String TAG = "FloatViewService";
   	WindowManager mWindowManager;
    LinearLayout mFloatLayout;
	LinearLayout mFloatView;
    WindowManager.LayoutParams wmParams;

    private Timer timer;
    private TimerTask timerTask;

    private TextView received;// 接收
   	private TextView transmitted;// 发送
		private PackageManager pm;
		private List<PackageInfo> packageInfos = null;

   	private int count = 0;
   	private long firstClick = 0;
   	private long lastClick = 0;
    private boolean isCallBack = false;

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * constructs the service. Messages sent from the timer thread are therefore handled on that
     * thread, where the TextViews may be changed. The message content is ignored: any message
     * triggers a refresh.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getdata();
            Log.i(TAG, "数据更新了---");
        }
    };//在onStart的定时任务中调用了handler

	@Override
	public void onCreate() {
		super.onCreate();
        Log.i(TAG, "oncreat");
   		createFloatView();
		getdata();
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
	private void createFloatView()
   	{
       	wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);

		Log.i(TAG, "mWindowManager--->" + mWindowManager);
   		//设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888; 
        // 设置Window flag
        wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
       	// Left and top gravity make x and y offsets from the top-left corner of the screen, which
       	// the touch handler relies on when it positions the panel.
       	wmParams.gravity = Gravity.LEFT|Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        wmParams.x = 0;
        wmParams.y = 0;

        // 设置悬浮窗口长宽数据  
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.floatview, null);

        // Both labels must exist before onCreate calls getdata, because getdata writes into them.
        received = (TextView) mFloatLayout .findViewById(R.id.tv_traffic_rx_float);
        transmitted = (TextView) mFloatLayout .findViewById(R.id.tv_traffic_tx_folat);
        //添加mFloatLayout  
        mWindowManager.addView(mFloatLayout, wmParams);
		
        mFloatView = (LinearLayout) mFloatLayout.findViewById(R.id.floatview);
       	// Measuring with unspecified specs gives the panel its natural size. The touch handler
       	// uses half of each measured side to center the panel on the finger.
       	mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 
            	View.MeasureSpec.UNSPECIFIED), 
           		View.MeasureSpec.makeMeasureSpec(0, 
                       View.MeasureSpec.UNSPECIFIED));

           	Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth()/2);
        Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight()/2);
        //设置floatView的touch listener
       	mFloatView.setOnTouchListener(new View.OnTouchListener() { 
           	// Each touch event moves the panel so its center sits under the finger, 25 pixels
           	// higher. For example, with rawX 500, rawY 800 and a 200×100 panel, x = 500 - 100 =
           	// 400 and y = 800 - 50 - 25 = 725. Returning false leaves the event unconsumed, so the
           	// click listener below still fires.
           	public boolean onTouch(View v, MotionEvent event) { 
            	// 获取相对屏幕的坐标，即以屏幕左上角为原点x、y作为起始坐标点

                wmParams.x = (int)event.getRawX() - mFloatView.getMeasuredWidth()/2;
				Log.i(TAG, "RawX" + event.getRawX());
                Log.i(TAG, "X" + event.getX());
				// 以触摸点为中心，再上移25
                wmParams.y = (int)event.getRawY() - mFloatView.getMeasuredHeight()/2 - 25;
				Log.i(TAG, "RawY" + event.getRawY());
                Log.i(TAG, "Y" + event.getY());
				//刷新
                mWindowManager.updateViewLayout(mFloatLayout, wmParams); 

                return false; 
            } 
       	});
       
        mFloatView.setOnClickListener(new View.OnClickListener() {
           	public void onClick(View v) {

                Toast.makeText(FloatViewService.this,
                        "点击更新数据，双击关闭显示"
                        , Toast.LENGTH_SHORT).show();
				// isCallBack marks a pending refresh. The first tap sets it and schedules getdata
				// one second later. A tap before that delay ends takes the else branch and hides
				// the panel, while the pending refresh still runs.
				if (!isCallBack){

					isCallBack = true;

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Cleared before refreshing, so the next tap starts a new cycle.
							isCallBack = false;
							getdata();
						}
					},1000);
				}else {
					mFloatView.setVisibility(View.GONE);

				}
           	}
       	}
       );
   	}


   	/**
   	 * Scans every installed package and reads the per-UID byte counters from TrafficStats. It
   	 * writes the formatted totals of the package whose label equals the fixed app name into the
   	 * two labels. If no package matches, the labels keep their previous text.
   	 */
   	private void getdata() {
        // 获得所有的安装包
        packageInfos = getPackageManager().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);
        // 获得pm
        pm = getPackageManager();//PackageMangaer对象用于获得上述信息

        // 遍历应用程序的安装包，每个安装包所在在PackageInfo中
        for (PackageInfo pinfo : packageInfos) {
            // 获得应用名称
            String appName = pinfo.applicationInfo.loadLabel(pm).toString();
            // 获得应用图标
            pinfo.applicationInfo.loadIcon(pm);
			int uid = pinfo.applicationInfo.uid;
			long receiveds = TrafficStats.getUidRxBytes(uid);
			long transmitteds = TrafficStats.getUidTxBytes(uid);
			if (appName.equals("电梯管理客户端")){

				received.setText(TextFormater.dataSizeFormat(receiveds) + "");
				transmitted.setText(TextFormater.dataSizeFormat(transmitteds) + "");
			}

        }
	}

	
	/**
	 * Counts taps within a one-second window. A tap arriving more than 1000 ms after the first
	 * resets the count. A second tap less than 1000 ms after the first hides the panel, and any
	 * second tap clears the count and both timestamps.
	 */
	private void doubleclick()
	{
		if (firstClick != 0 && System.currentTimeMillis() - firstClick > 1000) 
		{  
	  		count = 0;  
	  	}  
		count++;
     	if (count == 1)
    	{  
        	firstClick = System.currentTimeMillis();  
     	} 
    	else if (count == 2) 
    	{  
	     	lastClick = System.currentTimeMillis();  
	     	if (lastClick - firstClick < 1000)
	      	{  
				mFloatView.setVisibility(View.GONE);

	      	}
	      	count = 0;  
	      	firstClick = 0;  
	      	lastClick = 0;  
     	}  
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

		// A repeated start replaces the running timer instead of adding another one.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				handler.sendMessage(msg);
			}
		};
		// The first refresh runs after 3000 ms, then every 10000 ms. The task runs on the timer's
		// own thread, so it only posts a message for the handler to act on.
		timer.schedule(timerTask, 3000, 10000);
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Null when onStart never ran.
		if (timer != null)
			timer.cancel();
	   	// Takes the overlay window off the screen so the panel does not remain after the service
	   	// ends.
	   	if(mFloatLayout != null)
	   	{
	   		mWindowManager.removeView(mFloatLayout);
	   	}
	}

}
