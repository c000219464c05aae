/*
 * Downloads the inspection items for one inspection type and attaches them to the current
 * elevator. getPostParams sends the authority key and the type. DoThing expects a JSON array and
 * builds one InspectionEventsData per element. It stores the last of them on the ElevatorListData
 * found under mConfig.ELEVATOR_ID, and saves the full list to DataModel, mConfig.AllEventsData and
 * local storage. The lookup depends on mConfig.ELEVATOR_ID having been set, as the elevator-info
 * model does. DoThing returns true on every path, so the outcome is read through getResult.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.util.Log;

import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.InspectionEventsData;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class GetInspectionEventsModel extends HttpPostModel
{

	public GetInspectionEventsModel(Context context, String inspectionType)
	{
		super(context, true, UrlUtils.getGetInspectionEventsUrl(), "GetInspectionEventsModel");
		this.inspectionType = inspectionType;
		this.context = context;
	}

	private Context context;
	private String TAG = "GetInspectionEventsModel";
	/**
	 * Stays false until a non-empty array has been parsed and stored.
	 */
	private boolean result;
	private String inspectionType;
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
		userId = mConfig.userId_only;
		if (userId == null)
		{
			userId = SharedUtil.getAuthorityKey(context);
		}

		// Concatenating with "" sends a null key as the text "null" instead of a missing value.
		params.add(new BasicNameValuePair("authorityKey", "" + userId));// 用户编号
		params.add(new BasicNameValuePair("type", inspectionType));// 检验类型

		System.out.println("获取检验项目的请求数据：" + params.toString());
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
			Log.i(TAG, "检验类别Josn==" + json);
			// Reset before parsing, so any exception thrown below leaves getResult false.
			result = false;

			// The org.json constructor throws for a body that is not an array, such as an error
			// object. The catch below then leaves result false.
			JSONArray jsonArray = new JSONArray(json);

			if (jsonArray != null && jsonArray.length() > 0)
			{
				List<InspectionEventsData> InspectionAllEventsData = new ArrayList<InspectionEventsData>();
				InspectionEventsData events = null;

				Log.i(tag, jsonArray.toString() + "---------data");

				for (int i = 0; i < jsonArray.length(); i++)
				{

					JSONObject object = jsonArray.getJSONObject(i);

					if (object != null)
					{
						events = new InspectionEventsData();
						// org.json's getString throws when a key is absent, so one element missing
						// any of these six fields aborts the whole parse before anything is
						// stored.
						events.setId(object.getString("id"));
						events.setType(object.getString("inspectionType"));
						events.setFirst(object.getString("firstStage"));
						events.setSecond(object.getString("secondStage"));
						events.setName(object.getString("inspectionName"));
						events.setDesc(object.getString("description"));

						InspectionAllEventsData.add(events);
					}
				}
				// 从全局map中获取当前电梯，并添加检验对象
				ElevatorListData eData = (ElevatorListData) mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
				if (eData == null)
				{
					// 从本地获取下当前电梯；
					eData = (ElevatorListData) SharedUtil.readElevatorList(context).get(mConfig.ELEVATOR_ID);
				}
				System.out.println("list--" + eData.toString());

				eData.setInspectioneventsdata(events);// 最后一个检验项目
				mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, eData);// 在全局中保存；
				SharedUtil.saveElevatorList(context, mConfig.ElevatorList_Map);
				// 其实这里用不用添加到Model中根据需要添加
				Log.i(TAG, "InspectionAllEventsData---" + InspectionAllEventsData.size());

				// The same list object is shared by DataModel and mConfig.AllEventsData, and a
				// copy is also saved locally.
				DataModel.getInstance().setInspectionEventsListData(InspectionAllEventsData);
				mConfig.AllEventsData = InspectionAllEventsData;
				SharedUtil.saveInspectionInfo(context, InspectionAllEventsData);// 本地存储检验信息
				result = true;
				return true;
			}
			else
			{
				JSONObject jsonobj = new JSONObject(json);
				jsonobj.getBoolean("result");
				boolean fromresult = false;
				if (fromresult)
				{
					String error_msg = jsonobj.getString("error_msg");
					InfoDialog.showToast(context, error_msg);

					Log.i(tag, error_msg + "--------error_msg");
					result = false;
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
	 * Meaningful only after DoThing has run.
	 */
	public boolean getResult()
	{
		return result;
	}

}
