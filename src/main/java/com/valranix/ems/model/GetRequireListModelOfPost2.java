/*
 * Builds the same maintenance checklist tree as the network model, but from JSON text bundled in
 * Constants, chosen by maintenance type, so no request is made. The constructor runs the whole
 * lookup and parse, so getResult is valid as soon as the object exists. parseItem repeats the
 * network model's parsing and storing. It attaches the tree to the ElevatorListData under
 * mConfig.ELEVATOR_ID, saves the map, and publishes the tree to DataModel and local storage.
 */
package com.valranix.ems.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.Constants;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.data.RequirementListData;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

public class GetRequireListModelOfPost2
{
	public GetRequireListModelOfPost2(String elevatorType, String maintainType,
			Context context)
	{

		this.elevatorType = elevatorType;
		this.maintainType = maintainType;
		this.context = context;
		// Parsing happens during construction. maintainType must be non-null because equals is
		// called on it.
		getRequireListModelOfPost2();

	}

	private String elevatorType = "";

	private String maintainType;
	private String authorityKey;
	private boolean success = false;
	private Context context;

	public void getRequireListModelOfPost2()
	{
		// The type is overwritten with a fixed label before the check, so the branch taken depends
		// only on maintainType. A value matching none of the four labels parses nothing and leaves
		// success false.
		elevatorType = "乘客电梯";
		if (elevatorType.equals("乘客电梯"))
		{
			if (maintainType.equals("半月维护"))
			{
				// trim strips surrounding whitespace from the bundled text before fastjson reads
				// it.
				parseItem(Constants.BYWB.trim());
			} else if (maintainType.equals("季度维护"))
			{
				parseItem(Constants.JDWB.trim());

			} else if (maintainType.equals("半年维护"))
			{
				parseItem(Constants.BNWB.trim());

			} else if (maintainType.equals("年度维护"))
			{
				parseItem(Constants.NDWB.trim());
			}
		} else
		{
			this.success = false;// 保存不成功；
		}

	}

	public boolean getResult()
	{
		return this.success;// 看保存成功否；
	}

	private void parseItem(String result)
	{

		// Unlike the network version, exceptions are caught here. A bad id or a missing elevator
		// entry therefore leaves success false without reaching the caller.
		try
		{
			JSONObject obj = JSON.parseObject(result);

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

					JSONArray eventArray = requirePartObj
							.getJSONArray("events");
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

							// The id is trimmed before parsing, so " 7 " becomes 7.
							requireData.setIndex(Integer
									.parseInt((requireObj.getString("id"))
											.trim()));
							requireData.setRequirement(requireObj
									.getString("event"));
							requireData.setDescription(requireObj
									.getString("requirement"));

							requireListData.AddData(requireData);// 添加事件数据
						}
						rPartData.setRequirementListData(requireListData);// 设置当前项的事件列表；
					}
					partListData.AddData(rPartData);// 添加分类项数据；
				}

				// The current elevator must already be in the global map; otherwise the call below
				// throws and the catch leaves success false.
				ElevatorListData eData = (ElevatorListData) mConfig.ElevatorList_Map
						.get(mConfig.ELEVATOR_ID);
				eData.setRequirePartList(partListData);// 设置全局map，
				mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, eData);

				SharedUtil.saveElevatorList(context,
						mConfig.ElevatorList_Map);// 需要保存map的内容

				// 其实这里设置不设置无所谓，可以直接用全局变量；
				DataModel.getInstance().setRequirePartList(partListData);
				SharedUtil.saveMaintainInfo(context, partListData);// 保存维保信息

				// Reached only after the map, DataModel and the saved copy have all been updated.
				this.success = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
