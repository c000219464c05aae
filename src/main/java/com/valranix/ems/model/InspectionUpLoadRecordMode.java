/*
 * Uploads one inspection record: the elevator id, start and end timestamps, inspector and checker,
 * the address and coordinates, the type, and a JSON array of item conclusions. postRequest first
 * checks connectivity and then uses the inherited POST flow. That flow calls getPostParams to
 * build the form and DoThing to read the reply. parseItem turns the reply's "result" field into
 * the flag returned by getResult.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.utils.FileUtils;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.UrlUtils;
import com.valranix.ems.utils.mConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InspectionUpLoadRecordMode extends HttpPostModel{

	/**
	 * Set by parseItem from the server reply and read through getResult.
	 */
	private boolean result;

	private String TAG="InspectionUpLoadRecordMode";

	private String elevator_id;
	
	private long inspectionStartTime;
	
	private long inspectionEndTime;
	
	private List<InspectionEventsData> items = null;
	
	private String checkUser;
	
	private String inspectionUser;
	
	private String userId;
	
	private String inspectionAddress;
	
	private double longitude;
	
	private double latitude;
	
	private String inspectiontype;
	
	/**
	 * Kept here because releaseObject in the parent clears the parent's copy; this copy is used
	 * for the connectivity check and the authority-key fallback.
	 */
	private Context context;
	
	public InspectionUpLoadRecordMode(Context context,String elevator_id,long inspextionStartTimestamp,long inspextionEndTimestamp,List<InspectionEventsData> items,String inspectionUser,String checkUser,String inspectionAddress,double longitude,double latiude,String type) {
		super(context,true, UrlUtils.getInspectionSaveRecordUrl(),"InspectionUpLoadRecordMode");
		this.elevator_id = elevator_id;
		this.inspectionStartTime = inspextionStartTimestamp;
		this.inspectionEndTime = inspextionEndTimestamp;
		this.items = items;
		this.inspectionUser=inspectionUser;
		this.checkUser=checkUser;
		this.inspectionAddress=inspectionAddress;
		this.longitude=longitude;
		this.latitude=latiude;
		this.inspectiontype=type;
		this.context=context;
	}
	
	@Override
	public boolean postRequest() {
		// Without a connection no request is made and the HttpData is ended with ERROR_OF_NET.
		if (!NetworkUtils.isConn(context)) {
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
			return false;
		}
		return super.postRequest();
	}
	
	
	
	public List<NameValuePair> getPostParams() {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 封装提交的参数
		params.add(new BasicNameValuePair("elevatorId", this.elevator_id));
		params.add(new BasicNameValuePair("inspectionUser", "" + this.inspectionUser));
		params.add(new BasicNameValuePair("checkUser", "" + this.checkUser));
		params.add(new BasicNameValuePair("inspectionEndTime", "" + this.inspectionEndTime));
		params.add(new BasicNameValuePair("inspectionStartTime", "" + this.inspectionStartTime));
		params.add(new BasicNameValuePair("inspectionAddress", "" + this.inspectionAddress));
		params.add(new BasicNameValuePair("longitude", "" + this.longitude));
		params.add(new BasicNameValuePair("latitude", "" + this.latitude));
		params.add(new BasicNameValuePair("type", this.inspectiontype));
		
		// The in-memory authority key is preferred; the key stored through SharedUtil is used only
		// when that one is null.
		this.userId = mConfig.userId_only;
		if(null==this.userId)
		{
			this.userId=SharedUtil.getAuthorityKey(context);
		}
		params.add(new BasicNameValuePair("authorityKey", "" + this.userId));
		JSONArray insEntitys = new JSONArray();
		// items must be non-null; null entries are skipped, so the array can be shorter than the
		// list.
		for (int i = 0; i < this.items.size(); i++) {
			
			InspectionEventsData tmpData = this.items.get(i);
			
			if (null==tmpData){
				continue;
			}
			JSONObject entity = new JSONObject();
			// Each array element carries the item id and the raw conclusion code, plus the
			// insProblem text chosen below.
			entity.put("insItemId", tmpData.getId());
			entity.put("insConclusion", tmpData.getInspectionStatus());
			// Only an item concluded "2" (不合格) carries its remark as "不合格：…"; the others are
			// "合格" even when a cleared or stale remark is left on them.
			if (!"2".equals(tmpData.getInspectionStatus())){
				entity.put("insProblem", "合格");
			}
			else{
				entity.put("insProblem", "不合格："+tmpData.getRemarks());
			}
			insEntitys.add(entity);
		}
		params.add(new BasicNameValuePair("items", insEntitys.toString()));
		// 日志中不输出授权码
		String logText = params.toString().replace("authorityKey=" + this.userId, "authorityKey=***");
		System.out.println("检验提交的数据是："+logText);
		FileUtils.saveLog(logText);
		Log.i(TAG, "elevatorId=" + this.elevator_id);
		Log.i(TAG, "startTime=" + this.inspectionStartTime);
		Log.i(TAG, "endTime=" + this.inspectionEndTime);
		Log.i(TAG, "item=" + insEntitys.toString());
		return params;
	}
	@Override
	public boolean DoThing(InputStream in) {
		
		try {
			StringBuilder builder = new StringBuilder();
			// Lines are joined without separators; the reply is expected to be a single JSON
			// object.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();

			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			String str = builder.toString();
			Log.i(tag, str);
			parseItem(str, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true even when parsing throws, so the parent still records SUCESS; callers
		// should check getResult for the server's verdict.
		return true;
	}
	
	public void parseItem(String str, boolean isSdStr) throws Exception 
	{
		JSONObject jobj = JSON.parseObject(str);
		// Cleared before the check, so an empty object reads as failure; any "result" value other
		// than the text "false", for example "true" or "1", counts as success.
		result = false;
		if (!jobj.isEmpty()) {
			String state = jobj.getString("result");
			if (state.equals("false"))
				result = false;
			else
				result = true;
		}
	}
	/**
	 * Meaningful only after a postRequest whose reply was parsed.
	 */
	public boolean getResult() {
		return result;
	}
}
