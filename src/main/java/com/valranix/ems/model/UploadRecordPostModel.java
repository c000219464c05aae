/*
 * Uploads one maintenance record: the elevator id, start and end timestamps, a JSON array of item
 * results, the breakdown flag and type, the user, the elevator type, the address, the coordinates
 * and the maintenance type. postRequest checks connectivity and then uses the inherited POST flow.
 * That flow calls getPostParams to build the form and DoThing to read the reply. parseItem stores
 * whether the reply's "result" is exactly "true", and getResult returns that flag.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传当前记录Model
 */
public class UploadRecordPostModel extends HttpPostModel {

	private boolean result;
	private long reachStartTime;
	private long reachEndTime;
	private List<BaseData> items = null;
	private boolean isBreakdown;
	private int breakdownType;
	private String address;
	private double longitude;
	private double latitude;
	private String userID;
	private String maintainType;
	private String elevatorType;
	private String elevator_id;
	private long maintainStartTimestamp;
	private long maintainEndTimestamp;
	/**
	 * Kept here because the parent's context is cleared by releaseObject; used for the
	 * connectivity check.
	 */
	private Context context;

	public UploadRecordPostModel(Context context, String elevator_id, String maintainType,String elevatorType,
			String technicianID, long maintainStartTimestamp, long maintainEndTimestamp, String address,
			double longitude, double latitude, List<BaseData> items, boolean isBreakdown, int breakdownType) {
		super(context,true, UrlUtils.getUploadRecordPostUrl(),"UploadRecordPostModel");
		this.elevator_id = elevator_id;
		this.maintainStartTimestamp = maintainStartTimestamp;
		this.maintainEndTimestamp = maintainEndTimestamp;
		this.items = items;
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
		this.isBreakdown = isBreakdown;
		this.breakdownType = breakdownType;
		this.userID = technicianID;
		this.maintainType = maintainType;
		this.elevatorType = elevatorType;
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
	
	/**
	 * 要求传入的RequireContentData参数外键实例，本model能获取完整的数据
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 封装提交的参数
		params.add(new BasicNameValuePair("elevatorId", this.elevator_id));
		params.add(new BasicNameValuePair("maintainStartTimestamp", ""
				+ this.maintainStartTimestamp));
		params.add(new BasicNameValuePair("maintainEndTimestamp", ""
				+ this.maintainEndTimestamp));
		JSONArray maintainEntitys = new JSONArray();
		// items must be non-null; null entries are skipped.
		for (int i = 0; i < this.items.size(); i++) {
			// A non-null item that is not a RequireContentData throws here; the parent catches the
			// exception and records ERROR_OF_TIMEOUT.
			RequireContentData tmpData = (RequireContentData) this.items.get(i);
			if (null == tmpData) {
				continue;
			}
			JSONObject entity = new JSONObject();
			entity.put("eventID", tmpData.getIndex());
			// The status is the server flag that OptionsEnum maps from the item's chosen option.
			entity.put("status", OptionsEnum.getServiceFlagByEnum(tmpData.getOption()));
			// A missing remark is sent as an empty string so that each element has the same three
			// keys.
			if (tmpData.getRemarks() == null) {
				entity.put("remarks", "");
			} else {
				entity.put("remarks", tmpData.getRemarks());
			}
			maintainEntitys.add(entity);
		}
		params.add(new BasicNameValuePair("items", maintainEntitys.toString()));
		// Primitives are sent as their text form, for example "false" and "3".
		params.add(new BasicNameValuePair("isBreakdown", ""+this.isBreakdown));
		params.add(new BasicNameValuePair("breakdownType", "" + this.breakdownType));
		params.add(new BasicNameValuePair("userId", "" + this.userID));
		
		params.add(new BasicNameValuePair("elevatorType", this.elevatorType));
		
		params.add(new BasicNameValuePair("address", ""+this.address));
		params.add(new BasicNameValuePair("longitude",""+this.longitude));
		params.add(new BasicNameValuePair("latitude", ""+this.latitude));
		params.add(new BasicNameValuePair("maintainType", maintainType));
		Log.i("888", "上传记录提交的："+params.toString());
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
			Log.i(tag, "上传记录返回的："+str);
			parseItem(str, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true even when reading or parsing throws, so the parent records SUCESS; check
		// getResult for the server's verdict.
		return true;
	}

	public void parseItem(String str, boolean isSdStr) throws Exception {
		JSONObject jobj = JSON.parseObject(str);
		result = false;
		if (!jobj.isEmpty()) {
			String state = jobj.getString("result");
			// Here only the exact text "true" counts as success, whereas the other upload models
			// accept anything except "false".
			if (state.equals("true"))
				result = true;
			else
				result = false;
		}
	}

	/**
	 * Meaningful only after a postRequest whose reply was parsed.
	 */
	public boolean getResult() {
		return result;
	}
}
