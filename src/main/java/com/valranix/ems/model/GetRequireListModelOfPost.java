/*
 * Fetches the maintenance checklist for an elevator type and maintenance type and stores it as a
 * tree. The tree is a MyListBaseData of RequirePartData categories, each holding a
 * RequirementListData of RequireContentData items. parseItem builds it from the reply, attaches it
 * to the ElevatorListData under mConfig.ELEVATOR_ID and saves the elevator map. It also publishes
 * the tree to DataModel and a separate saved copy. An entry for the current id must already exist
 * in mConfig.ElevatorList_Map, as the elevator-info model places it. DoThing always returns true,
 * and getResult tells whether the tree was stored.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.data.RequirementListData;
import com.valranix.ems.utils.LogUtils;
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

public class GetRequireListModelOfPost extends HttpPostModel
{

	public GetRequireListModelOfPost(Context context, String elevatorType, String maintainType, String authorityKey)
	{
		super(context, true, UrlUtils.getGetMaintainEventsUrl(), "GetRequireListModelOfPost");
		this.elevatorType = elevatorType;
		this.maintainType = maintainType;
		this.context = context;
		this.authorityKey = authorityKey;

	}

	private String elevatorType;
	private String maintainType;
	private String authorityKey;
	private boolean success = false;
	private Context context;
	private String userId;

	@Override
	public boolean postRequest()
	{
		boolean result = false;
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
		params.add(new BasicNameValuePair("elevatorType", elevatorType));
		params.add(new BasicNameValuePair("maintainType", maintainType));
		// The key sent comes from mConfig.userId_only or, when that is null, from the saved
		// authority key. Because of the "" concatenation, a null key would be sent as the text
		// "null".
		userId = mConfig.userId_only;
		if (userId == null)
		{
			userId = SharedUtil.getAuthorityKey(context);
		}

		params.add(new BasicNameValuePair("authorityKey", "" + userId));// 用户编号
		Log.i("888", "获取维保项目的请求数据：" + params.toString());

		return params;

	}

	@Override
	public boolean DoThing(InputStream inStream)
	{
		// Clearing first means any failure leaves the DataModel part list null rather than holding
		// an earlier checklist.
		DataModel.getInstance().setRequirePartList(null);
		success = false;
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
			String result = builder.toString();
			LogUtils.printWithLogCat(tag, result);

			Log.i("888", "获取维保项目返回的数据：" + result);

			// Exceptions from parseItem propagate here and are caught below, so success stays
			// false and nothing further is stored.
			parseItem(result);

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	private void parseItem(String result) throws Exception
	{

		JSONObject obj = JSON.parseObject(result);

		// An empty or null object is not treated as an error: the method returns quietly and
		// success stays false.
		if (obj == null || obj.isEmpty())
		{
			return;
		}

		JSONArray jsonArray = obj.getJSONArray("context");

		if (jsonArray != null)// 判断是否有分类项内容；
		{
			MyListBaseData partListData = new MyListBaseData();

			for (int i = 0; i < jsonArray.size(); i++)
			{
				JSONObject requirePartObj = jsonArray.getJSONObject(i);
				if (requirePartObj == null || requirePartObj.isEmpty())
				{
					continue;
				}

				RequirePartData rPartData = new RequirePartData();
				rPartData.setTypeName(requirePartObj.getString("category"));

				JSONArray eventArray = requirePartObj.getJSONArray("events");
				// A category without an "events" array is still added, just with no requirement
				// list set.
				if (eventArray != null)// 判断当前分类项中是否有事件数据；
				{
					RequirementListData requireListData = new RequirementListData();
					for (int j = 0; j < eventArray.size(); j++)
					{
						JSONObject requireObj = eventArray.getJSONObject(j);
						if (requireObj == null || requireObj.isEmpty())
						{
							continue;
						}
						RequireContentData requireData = new RequireContentData();

						// The id is trimmed and then parsed, so " 12 " becomes 12. A non-numeric
						// id throws NumberFormatException and abandons the whole parse before
						// anything is stored.
						requireData.setIndex(Integer.parseInt((requireObj.getString("id")).trim()));
						requireData.setRequirement(requireObj.getString("event"));
						requireData.setDescription(requireObj.getString("requirement"));

						requireListData.AddData(requireData);// 添加事件数据
					}
					rPartData.setRequirementListData(requireListData);// 设置当前项的事件列表；
				}
				partListData.AddData(rPartData);// 添加分类项数据；
			}

			// The current elevator must already be in the global map, because the entry is used
			// without a fallback to the saved list.
			ElevatorListData eData = (ElevatorListData) mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
			eData.setRequirePartList(partListData);// 设置全局map，
			mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, eData);

			SharedUtil.saveElevatorList(context, mConfig.ElevatorList_Map);// 需要保存map的内容

			// 其实这里设置不设置无所谓，可以直接用全局变量；
			DataModel.getInstance().setRequirePartList(partListData);
			SharedUtil.saveMaintainInfo(context, partListData);// 保存维保信息

			// Set only after every store above has completed.
			success = true;
		}
	}

	public boolean getResult()
	{
		// Reflects the latest DoThing call; it is false before any call.
		return this.success;// 看保存成功否；
	}
}
