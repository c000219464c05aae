/*
 * Looks up one elevator by code. It posts the code and an authority key, then parses the JSON
 * reply into an ElevatorInfo. On success it publishes that record to DataModel,
 * mConfig.ELEVATOR_ID, a fresh single-entry mConfig.ElevatorList_Map keyed by device number, and
 * SharedUtil storage. On failure it copies the server's error_msg into mConfig.ERROR_MSG. DoThing
 * always returns true, so callers must check getResult.
 */
package com.valranix.ems.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.utils.LogUtils;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.UrlUtils;
import com.valranix.ems.utils.mConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetElevatorInfoModelOfPost extends HttpPostModel
{	
	private String id;
	private String error_msg;
	private String userId;
	private boolean success=false;
	private Context context;
	public GetElevatorInfoModelOfPost(Context context, String id)
	{
		super(context,true,UrlUtils.getGetElevatorInfoUrl(),"GetElevatorInfoModelOfPost");
		this.id = id;
		this.context = context;
	}
	
	@Override
	public boolean postRequest()
	{
		boolean flag = false;
		
		// With no connection, the status is set to ERROR_OF_NET and no request is made.
		if(!NetworkUtils.isConn(context))
		{
			setHttpData(false,HttpData.STATUS.ERROR_OF_NET);
		}
		else
		{
			flag = super.postRequest(); 
		}
		
		return flag;
	}
	
	@Override
	public List<NameValuePair> getPostParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
			
		params.add(new BasicNameValuePair("code",id));
		userId = mConfig.userId_only;
        if(userId==null){
        	userId = SharedUtil.getAuthorityKey(context);
		}
		// The ""+ concatenation sends the text "null" if both key sources give null.
		params.add(new BasicNameValuePair("authorityKey", ""+userId));
		
		return params;
	}

	@Override
	public boolean DoThing(InputStream in)
	{
		// The previous elevator is cleared before parsing, so a failed or throwing lookup leaves
		// DataModel with no elevator rather than a stale one.
		DataModel.getInstance().setElevatorInfo(null);
		success = false;
		try
		{
	        StringBuilder builder = new StringBuilder();  
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
	        String line = reader.readLine();  
	  
	        while(line != null)     
	        {  
	            builder.append(line);  
	            line = reader.readLine();  
	        }  
	  
	        String str = builder.toString();   
	        LogUtils.printWithLogCat(tag, str);
	        JSONObject json = JSON.parseObject(str);
	        
			// An empty JSON object leaves success false without setting any error message.
			if(!json.isEmpty())
			{
				ElevatorInfo elevatorInfo = new ElevatorInfo();
				// Success is recognised by the "result" field being absent or empty, not by a
				// "true" value as in GetElevatorListDataModel.
				if(json.getString("result")==null||json.getString("result").isEmpty()){
					elevatorInfo.setElevatorId(json.getString("elevator_id"));
					
					String deviceNo =json.getString("deviceNo");
					elevatorInfo.setDeviceNo(deviceNo);
					elevatorInfo.setNumber(json.getString("factoryNo"));
					elevatorInfo.setElevatorTypeDescription(json.getString("elevatorTypeDescription"));
					elevatorInfo.setWarrantyPeriod(json.getString("warrantyPeriod"));
					elevatorInfo.setWeight(json.getString("weight"));
					// This reply uses the upper-case key "LEVEL", while the list reply in
					// GetElevatorListDataModel reads "level".
					elevatorInfo.setLevel(json.getString("LEVEL"));
					elevatorInfo.setModel(json.getString("model"));
					elevatorInfo.setSpeed(json.getString("speed"));
					elevatorInfo.setBrand(json.getString("brand"));//品牌
					elevatorInfo.setUserCompany(json.getString("useCompany"));//使用单位
					elevatorInfo.setUserCompanyNo(json.getString("useCompanyNo"));
					elevatorInfo.setUserLocation(json.getString("useLocation"));//地址
					elevatorInfo.setinnerNo(json.getString("innerNo"));
					success = true;
					DataModel.getInstance().setElevatorInfo(elevatorInfo);
					ElevatorListData elevatorListData=new ElevatorListData();
					elevatorListData.setElevator_infot(elevatorInfo);
					elevatorListData.setElevator_no(deviceNo);
					mConfig.ELEVATOR_ID=deviceNo;//电梯id
					// The shared map is replaced, not merged, so any elevator list from an earlier
					// community scan is discarded and only this device remains.
					Map<String, Object> ElevatorList_Map = new HashMap<String, Object>();
					ElevatorList_Map.put(deviceNo, elevatorListData);
					mConfig.ElevatorList_Map=ElevatorList_Map;
					System.out.println("电梯信息：--------"+mConfig.ElevatorList_Map.toString());
					// The record and the one-entry map are saved only after the in-memory state is
					// set.
					SharedUtil.saveElevatorInfo(context, elevatorInfo);
					SharedUtil.saveElevatorList(context, mConfig.ElevatorList_Map);

				}else{
					error_msg = json.getString("error_msg");
					mConfig.ERROR_MSG=error_msg;
					success = false;
					return true;
				}
				
			}
	        
	        return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	        
	    return true;
	}
	
	public boolean getResult()
	{
		return success;
	}

}
