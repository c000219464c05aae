/*
 * Shows up to three lines of text taken from the custom content of a push notification the user
 * tapped. Tapping any of them opens a fixed web page. On each onResume the activity asks the push
 * manager for the click result that started it, and on each onPause it reports the stop, so the
 * two calls stay paired with the lifecycle.
 */
package com.valranix.ems.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.valranix.ems.R;
import com.valranix.ems.base.BaseActivity;

import org.json.JSONObject;

public class XG_Activity  extends BaseActivity implements View.OnClickListener {
	TextView tv1,tv2,tv3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xg_activity);
		
		tv1= (TextView) findViewById(R.id.xg_text1);
		tv2= (TextView) findViewById(R.id.xg_text2);
		tv3= (TextView) findViewById(R.id.xg_text3);
		
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Returns null when the activity was not opened from a notification click, and the views
		// then keep their current text.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		
		if (click != null) {
			// 获取自定义key-value
			String CustomContent = click.getCustomContent();
			Log.i("888","CustomContent====="+CustomContent);
			
			// For each present key, every "H" is replaced by a line break before display, so "AHB"
			// shows as two lines. key3, key4 and key5 all write to tv3, so the last of them that
			// is present is the one shown.
			if (CustomContent != null && CustomContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(CustomContent);

					if (!obj.isNull("key1")) {
						String value1 = obj.getString("key1");
						Log.i("888","value1=="+value1);
						String v1=value1.replaceAll("H","\n");
						tv1.setText(v1);
					}
					if (!obj.isNull("key2")) {
						String value2 = obj.getString("key2");
						Log.i("888","value2=="+value2);
						String v2=value2.replaceAll("H","\n");
						tv2.setText(v2);
					}
					if (!obj.isNull("key3")) {
						String     value3 = obj.getString("key3");
						Log.i("888","value3=="+value3);
						String v3=value3.replaceAll("H","\n");
						tv3.setText(v3);
					
					}
					if (!obj.isNull("key4")) {
						String   value4 = obj.getString("key4");
						Log.i("888","value4=="+value4);
						String v4=value4.replaceAll("H","\n");
						tv3.setText(v4);
			          }
					if (!obj.isNull("key5")) {
						String  value5 = obj.getString("key5");
					   Log.i("888","value5=="+value5);
						String v5=value5.replaceAll("H","\n");
						tv3.setText(v5);
			           }
					
				}
				
				catch (Exception e) {
					// Malformed JSON is caught here, and views set before the failure keep their
					// new text.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}
	
	@Override 
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the onResume that follows works from the new launch
		// intent rather than the first one.
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		// All three views lead to the same page.
		switch (v.getId()) {
		case R.id.xg_text1:
			gotolook();
			break;
		case R.id.xg_text2:
			gotolook();
			break;
		case R.id.xg_text3:
			gotolook();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the fixed address with whatever app handles ACTION_VIEW for it.
	 */
	private void gotolook(){
		String url="http://www.elevator-service.example";
		
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		intent.setAction(Intent.ACTION_VIEW);
		
		startActivity(intent);
	}

}
