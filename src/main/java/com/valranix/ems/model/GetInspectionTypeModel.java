/*
 * Fetches the names of the available inspection types and stores them in DataModel and local
 * storage. getPostParams sends only the authority key. DoThing expects a JSON object whose boolean
 * "result" decides whether the "data" array is read. Each non-empty element of that array becomes
 * one InspectionTypeListData holding its inspection_type. As in the sibling models, DoThing
 * returns true on every path, and getResult reports whether a list was stored.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.InspectionTypeListData;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.UrlUtils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetInspectionTypeModel extends HttpPostModel
{

	public GetInspectionTypeModel(Context context)
	{
		super(context, true, UrlUtils.getGetInspectionTypesUrl(), "GetinspectionTypeModel");
		this.context = context;
	}

	private Context context;

	private boolean result;
	private String userId;

	@Override
	public boolean postRequest()
	{
		boolean result = false;
		// With no connection the inherited request is skipped and the HTTP data is marked as a
		// network error.
		if (!NetworkUtils.isConn(context))
		{
			setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
		}
		else
		{
			result = super.postRequest();
		}
		return result;
	}

	@Override
	public List<NameValuePair> getPostParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		userId = mConfig.userId_only;
		if (userId == null)
		{
			userId = SharedUtil.getAuthorityKey(context);
		}
		// A null key is sent as the text "null" because of the concatenation with "".
		params.add(new BasicNameValuePair("authorityKey", "" + userId));// 用户编号
		return params;

	}

	@Override
	public boolean DoThing(InputStream inStream)
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();

			Log.i(tag, json);
			// Reset before parsing, so an exception below leaves getResult false.
			result = false;
			JSONObject object = JSON.parseObject(json);

			if (!object.isEmpty())
			{
				List<InspectionTypeListData> typeListDatas = new ArrayList<InspectionTypeListData>();

				// getBoolean returns null when "result" is absent, and booleanValue then throws.
				// The catch turns that into a false result.
				boolean fromresult = object.getBoolean("result").booleanValue();
				if (fromresult)
				{
					JSONArray array = object.getJSONArray("data");
					Log.i(tag, array + "---------data");
					// With no "data" array, nothing is stored and result stays false.
					if (array != null)
					{
						for (int i = 0; i < array.size(); i++)
						{
							JSONObject typeObject = array.getJSONObject(i);
							// Null or empty elements are skipped. For example, data
							// [{"inspection_type":"A"},{}] stores one entry, "A".
							if (typeObject != null && !typeObject.isEmpty())
							{
								InspectionTypeListData typeData = new InspectionTypeListData();
								String inspection_type = typeObject.getString("inspection_type");// 检验类别名称
								typeData.setInspectionTpyename(inspection_type);
								typeListDatas.add(typeData);
								Log.i(tag, inspection_type + "--------inspectionTpyename");
							}
						}
						// The list replaces both the DataModel copy and the saved copy, even when
						// it is empty.
						DataModel.getInstance().setInspectionTypeList(typeListDatas);
						SharedUtil.saveInspectionTypeInfo(context, typeListDatas);
					}
					result = array != null;
					return true;
				}
				else
				{
					fromresult = false;
					if (fromresult)
					{
						String error_msg = object.getString("error_msg");
						InfoDialog.showToast(context, error_msg);

						Log.i(tag, error_msg + "--------error_msg");
						result = false;
					}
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

	/**
	 * Reflects the latest DoThing call; it is false before any call.
	 */
	public boolean getResult()
	{
		return this.result;
	}
}
