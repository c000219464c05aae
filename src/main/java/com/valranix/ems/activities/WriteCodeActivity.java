/*
 * Screen for entering an elevator registration code by keyboard or speech recognition and then
 * looking up that elevator. onCreate checks whether any installed activity handles speech
 * recognition. If one does, the voice button is enabled; if not, a hint and two underlined labels
 * are shown, and tapping a label runs a web search for that label's text. sure() accepts digits
 * only and calls getElevatorInfo, which runs the request on a background thread and reports one of
 * four result codes to a Handler on the UI thread. Every outcome finishes the activity.
 */
package com.valranix.ems.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetElevatorInfoModelOfPost;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;

import java.util.ArrayList;
import java.util.List;

public class WriteCodeActivity extends BaseActivity {
	private EditText et;
	private TextView hint;
	private Button yubtn;
	private String code;
	/**
	 * Set when a lookup starts and cleared by the handler after any result, so repeated taps do
	 * not start overlapping requests.
	 */
	private boolean isGetElevatorInfoRunning = false;
	private TextView downurl,downurl2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writecode);
		et = (EditText) findViewById(R.id.writecode_et);
		hint= (TextView) findViewById(R.id.writecode_hint);
		yubtn= (Button) findViewById(R.id.yuyin);
		downurl= (TextView) findViewById(R.id.writecode_hinturl);
		downurl2= (TextView) findViewById(R.id.writecode_hinturl2);
		PackageManager pm = getPackageManager();
		Intent it = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// An empty result means no recognizer is installed, so the voice button is disabled.
		List<ResolveInfo> activities = pm.queryIntentActivities(it, 0);
		if (activities.size() != 0) {
			yubtn.setEnabled(true);
			hint.setText("检测到有语音工具可用");
			downurl.setVisibility(View.GONE);
			downurl2.setVisibility(View.GONE);
		} else {
			yubtn.setEnabled(false);
			hint.setText("无法检测到语音识别工具，请安装语音识别工具,推荐安装“讯飞语音+”和“百度语音助手”");
			downurl.setVisibility(View.VISIBLE);
			downurl2.setVisibility(View.VISIBLE);
			// Underlining makes the labels look like links; their text also serves as the search
			// query in downapk and downapk2.
			downurl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			downurl2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			downurl.setText("讯 飞 语 音"+"  "+"+");
			downurl2.setText("百度语音助手");
		}

	}

	/**
	 * The code is trimmed first and must be non-empty and all digits: "1234" starts a lookup,
	 * while "12A3" or "" shows a toast.
	 */
	public void sure(View v) {
		code = et.getText().toString().trim();
		if (code!=null&&!code.equals("")) {
			if(!code.matches("^[0-9]*$")){
				Toast.makeText(this, "注册代码只能由数字组成", Toast.LENGTH_SHORT).show();
			}else{
				getElevatorInfo();
			}
		}else{
			Toast.makeText(this, "注册代码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 调用手机自带的语音识别功能
	 */
	public void yuyin(View v) {
		// The field is cleared so the recognized text, which onActivityResult appends, stands
		// alone.
		et.setText("");
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, 88);
	}

	public void downapk(View v)
	{
		// The label's text becomes the web search query, and any APP_DATA bundle from this
		// activity's launch intent is passed along.
		Intent webSearchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
		webSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		webSearchIntent.putExtra(SearchManager.QUERY, downurl.getText().toString().trim());
		Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) {
			webSearchIntent.putExtra(SearchManager.APP_DATA, appData);
		}
		startActivity(webSearchIntent);
	}
	public void downapk2(View v)
	{
		Intent webSearchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
		webSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		webSearchIntent.putExtra(SearchManager.QUERY, downurl2.getText().toString().trim());
		Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) {
			webSearchIntent.putExtra(SearchManager.APP_DATA, appData);
		}
		startActivity(webSearchIntent);
	}


	private void getElevatorInfo() {
		if(!isGetElevatorInfoRunning){
			isGetElevatorInfoRunning = true;
			// Created from the button's click on the UI thread, the Handler binds to the main
			// looper. Code 0 means success, 1 means the server returned a failed result
			// (mConfig.ERROR_MSG is shown), 2 means the request failed, and 3 means there is no
			// network.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==0){
						// ElevatorInfoActivity opens only when DataModel holds an elevator with a
						// non-empty id; otherwise a not-found toast is shown.
						ElevatorInfo elevatorInfo = DataModel.getInstance().getElevatorInfo();
						if(elevatorInfo!=null&&!StringUtils.isEmpty(elevatorInfo.getElevatorId())){
							Intent intent=new Intent(WriteCodeActivity.this,ElevatorInfoActivity.class);
							intent.putExtra("elevatorInfo_where", 1);
							startActivity(intent);
						}else{
							InfoDialog.showToast(WriteCodeActivity.this,"没有对应型号的电梯");
						}
						finish();
					}else if(msg.what==1){
						InfoDialog.showToast(WriteCodeActivity.this,"服务器返回失败,请重试\n"+mConfig.ERROR_MSG);
						finish();
					}else if(msg.what==2){
						InfoDialog.showToast(WriteCodeActivity.this,"请求服务器失败,请重试");
						finish();
					}else if(msg.what==3){
						InfoDialog.showToast(WriteCodeActivity.this,"网络异常,请重试");
						finish();
					}
					isGetElevatorInfoRunning = false;
				}
			};
			// The network request runs off the main thread, as Android requires. The thread reads
			// the code field set by sure().
			new Thread(){
				public void run() {
					if(NetworkUtils.isConn(WriteCodeActivity.this)){
						GetElevatorInfoModelOfPost tmpModel = new GetElevatorInfoModelOfPost(WriteCodeActivity.this,code);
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
				};
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 88 matches the one used in yuyin. The first
		// recognition candidate is appended to the text field, which yuyin cleared beforehand, so
		// non-digit speech will fail the check in sure().
		if ((requestCode == 88) && (resultCode == RESULT_OK)) {
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String res = result.get(0);
			String text = et.getText().toString() + res;
			et.setText(text);
			}
		super.onActivityResult(requestCode, resultCode, data);
		}
}
