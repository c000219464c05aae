/*
 * Fetches the elevators of a community. It posts the community number and an authority key, and
 * parses the reply with org.json. When "result" is "true", each entry in "contentList" becomes an
 * ElevatorListData keyed by device number, carrying the stored technician. The whole
 * mConfig.ElevatorList_Map is then replaced and saved through SharedUtil. When "result" is
 * "false", the server's error_msg goes to mConfig.ERROR_MSG. The outcome is read through
 * getResult, because DoThing returns true even after an exception.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.TechnicianInfo;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据小区号扫描返回对应的电梯列表
 */
public class GetElevatorListDataModel extends HttpPostModel
{	
	
	private String CommunityNo;
	private String error_msg;
	private String userId;
	private boolean result;
	private Context context;
	public GetElevatorListDataModel(Context context,String CommunityNo)
	{
		super(context,true,UrlUtils.GetElevatorListDataUrl(),"GetElevatorListDataModel");
		this.CommunityNo = CommunityNo;
		this.context = context;
	}
	
	@Override
	public boolean postRequest()
	{
		boolean flag = false;
		
		// With no connection, the status is set to ERROR_OF_NET and the request is skipped.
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
			
		// The ""+ concatenation sends the text "null" when no community number was given.
		params.add(new BasicNameValuePair("no",""+CommunityNo));
		userId = mConfig.userId_only;
        if(userId==null){
        	userId = SharedUtil.getAuthorityKey(context);
		}
		params.add(new BasicNameValuePair("authorityKey", ""+userId));
		// only the community number is logged, the authority key stays out of the log
		Log.i("888", "扫描小区提交的信息："+params.get(0).toString());
		return params;
	}

	@Override
	public boolean DoThing(InputStream in)
	{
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
	        Log.i("888", "扫描小区返回的信息："+str);
	        parseItem(str,false);
	        
	        return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	        
	    return true;
	}
	
    @Override
    public void parseItem(String str,boolean isSdStr) throws Exception
    {
    	// The result is cleared first, so any exception thrown below leaves it false.
    	result = false;
		if(str != null)
		{	
			JSONObject jsonobj = new JSONObject(str);
			// org.json's getString throws when a key is missing, so a reply without "result" ends
			// in DoThing's catch with result still false.
			String resultStr = jsonobj.getString("result");
			Map<String, Object> ElevatorList_Map = new HashMap<String, Object>();
			if(resultStr != null && !resultStr.isEmpty()){
				if(resultStr.equals("true")){
					// The list is read as a string and parsed again as an array.
					String ContentStr = jsonobj.getString("contentList");
					JSONArray array = new JSONArray(ContentStr);
					// The technician is read from storage once, and every elevator in this reply
					// shares that same object.
					TechnicianInfo technicianInfo = SharedUtil.readTechnicianInfo(context);
					for(int i = 0 ; i< array.length();i++){
						JSONObject json = array.getJSONObject(i);
						ElevatorInfo elevatorinfo = new ElevatorInfo();
						
						elevatorinfo.setElevatorId(json.getString("elevator_id"));
						elevatorinfo.setModel(json.getString("model"));//电梯型号
						elevatorinfo.setSpeed(json.getString("speed"));//速度
						elevatorinfo.setUserCompany(json.getString("useCompany"));//使用单位
						elevatorinfo.setUserCompanyNo(json.getString("useCompanyNo"));
						
						String deviceNo =json.getString("deviceNo");
						elevatorinfo.setDeviceNo(deviceNo);
						elevatorinfo.setNumber(json.getString("factoryNo"));
						elevatorinfo.setWarrantyPeriod(json.getString("warrantyPeriod"));
						// Each getString here throws if its field is missing. One incomplete entry
						// therefore aborts the whole list, and the map below is never assigned.
						elevatorinfo.setLevel(json.getString("level"));
						elevatorinfo.setUserLocation(json.getString("useLocation"));
						elevatorinfo.setElevatorTypeDescription(json.getString("elevatorTypeDescription"));
						elevatorinfo.setBrand(json.getString("brand"));//品牌
						elevatorinfo.setWeight(json.getString("weight"));
						elevatorinfo.setinnerNo(json.getString("innerNo"));
						
						ElevatorListData elevatorListData=new ElevatorListData();
						elevatorListData.setElevator_infot(elevatorinfo);
						elevatorListData.setElevator_no(deviceNo);
						elevatorListData.setTechnician_Info(technicianInfo);
						// A repeated deviceNo overwrites the earlier entry. Two entries with the
						// same device number leave one map entry, holding the later one.
						ElevatorList_Map.put(deviceNo, elevatorListData);
					}
					// An empty contentList still replaces and saves the map, leaving no elevators.
					mConfig.ElevatorList_Map=ElevatorList_Map;
					SharedUtil.saveElevatorList(context, mConfig.ElevatorList_Map);
					result = true;
				}
				// A value other than "true" or "false" leaves result false and ERROR_MSG
				// unchanged.
				if (resultStr.equals("false")) {
					error_msg = jsonobj.getString("error_msg");
					mConfig.ERROR_MSG=error_msg;
					result=false;
				}
			}
		}
    }
    
    
    
    public boolean getResult()
    {
    	return result;
    }

}
