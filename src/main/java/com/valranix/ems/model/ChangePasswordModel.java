/*
 * Sends a password change request with the old password, the new password and an authority key.
 * postRequest checks connectivity first. DoThing then gathers the response body and hands it to
 * parseItem, which sets the result flag from the JSON "result" field. Callers read the outcome
 * through getResult, because DoThing returns true whether or not the parse succeeded.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.HttpData;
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

public class ChangePasswordModel extends HttpPostModel
{
	private List<BaseData> items = null;
	private String oldpw;
	private String newpw;
	private Context context;
	private String userId = "";
	private boolean result;
	public ChangePasswordModel(Context context, String oldpassword,String newpassword)
	{
		super(context,true,UrlUtils.getChangePassWordUrl(),"ChangePasswordModel");
		this.oldpw = oldpassword;
		this.newpw = newpassword;
		this.context = context;
	}
	
	@Override
	public boolean postRequest()
	{
		boolean flag = false;
		
		// With no connection, the status is set to ERROR_OF_NET, no request is sent and false is
		// returned.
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
		
		// The ""+ concatenation turns a null password into the text "null" rather than passing
		// null.
		params.add(new BasicNameValuePair("oldPwd",""+oldpw));
		params.add(new BasicNameValuePair("newPwd",""+newpw));
        // The key in mConfig.userId_only is preferred. The stored key from SharedUtil is only read
        // when that field is null.
        userId = mConfig.userId_only;
        if(userId==null){
        	userId = SharedUtil.getAuthorityKey(context);
		}
		params.add(new BasicNameValuePair("authorityKey", userId));
		
		return params;
	}

	@Override
	public boolean DoThing(InputStream in)
	{
		try
		{
	        StringBuilder builder = new StringBuilder();  
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
	        // Lines are joined with no separator, so line breaks in the body are dropped before
	        // parsing.
	        String line = reader.readLine();  
	  
	        while(line != null)     
	        {  
	            builder.append(line);  
	            line = reader.readLine();  
	        }  
	  
	        String str = builder.toString();   
	        Log.i(tag,str);
	        parseItem(str,false);
	        
	        return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	        
	    // True is returned even after an exception, so a failure only shows through getResult
	    // staying false.
	    return true;
	}
	
    @Override
    public void parseItem(String str,boolean isSdStr) throws Exception
    {
    	JSONObject json = JSON.parseObject(str);
    	// If JSON.parseObject throws, it does so before this reset, so result keeps its earlier
    	// value.
    	result = false;
		if(!json.isEmpty())
		{	
			// Any value other than "false" counts as success. A missing "result" field makes
			// getString return null, and the equals call then throws, which DoThing catches.
			if (json.getString("result").equals("false")) {
				result=false;
			}else{
				result=true;
			}

		}
		
    	
    }
    
    
    
    public boolean getResult()
    {
    	return result;
    }

}
