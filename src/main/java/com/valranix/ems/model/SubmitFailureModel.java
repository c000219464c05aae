/*
 * Submits a failure report for one elevator as a form POST with the content, the elevator id, the
 * time and the in-memory authority key. postRequest checks connectivity first and then uses the
 * inherited flow, which calls getPostParams and DoThing. parseItem reads the reply's "success"
 * field into the flag returned by getResult.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.UrlUtils;
import com.valranix.ems.utils.mConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SubmitFailureModel extends HttpPostModel{
	private boolean result;
	private String content;
	private String elevator_id;
	private String time;
	/**
	 * Kept here because the parent's context is cleared by releaseObject; used for the
	 * connectivity check.
	 */
	private Context context;
	public SubmitFailureModel(Context context,String content, String elevator_id, String time) {
		super(context,true, UrlUtils.GetgetSubmitFailureUrl(),"SubmitFailureModel");
		this.content = content;
		this.elevator_id = elevator_id;
		this.time = time;
		this.context=context;
	}
	
	@Override
	public boolean postRequest() {
		if (!NetworkUtils.isConn(context)) {
			// Without a connection no request is made and the HttpData is ended with ERROR_OF_NET.
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
			return false;
		}
		return super.postRequest();
	}
	
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 封装提交的参数
		params.add(new BasicNameValuePair("content", "" + this.content));
		params.add(new BasicNameValuePair("elevator_id", "" + this.elevator_id));
		params.add(new BasicNameValuePair("time", "" + this.time));
		// Unlike the inspection upload, there is no fallback to a stored key; a null key is sent
		// as the text "null" because of the string concatenation.
		params.add(new BasicNameValuePair("authorityKey", "" + mConfig.userId_only));
		// 日志中不输出授权码
		Log.i("888", "上传故障提交的："+params.toString().replace("authorityKey=" + mConfig.userId_only, "authorityKey=***"));
		return params;
	}
	
	@Override
	public boolean DoThing(InputStream in) {

		try {
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			String line = reader.readLine();

			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			String str = builder.toString();
			Log.i("888", "上传故障返回的："+str);
			parseItem(str, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true even when parsing throws, so the parent records SUCESS; the server's
		// verdict comes only from getResult.
		return true;
	}
 
	public void parseItem(String str, boolean isSdStr) throws Exception {
		JSONObject jobj = JSON.parseObject(str);
		// An empty object reads as failure; any "success" value other than the text "false" counts
		// as success.
		result = false;
		if (!jobj.isEmpty()) {
			String state = jobj.getString("success");
			if (state.equals("false"))
				result = false;
			else
				result = true;
		}
	}

	public boolean getResult() {
		return result;
	}
}
