/*
 * Fetches one elevator's details by its code, turns the JSON reply into an ElevatorInfo, and
 * publishes it to DataModel, to mConfig and to local storage. postRequest checks connectivity
 * first and otherwise hands off to the inherited post logic. getPostParams supplies the code and
 * the authority key, and DoThing parses the reply stream. DoThing returns true on every path, so
 * callers learn whether parsing worked only from getResult. The device number stored in
 * mConfig.ELEVATOR_ID is the key that the events and maintenance models later use to find this
 * elevator in mConfig.ElevatorList_Map.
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

public class GetInspectionElevatorInfoModelOfPost extends HttpPostModel
{

	public GetInspectionElevatorInfoModelOfPost(Context context, String id)
	{
		super(context, true, UrlUtils.getInspectionElevatorInfoUrl(), "GetInspectionElevatorInfoModelOfPost");
		this.id = id;
		this.context = context;
	}

	private String error_msg;
	private String id;
	/**
	 * Set to true only after a reply has been fully turned into an ElevatorInfo, and reset at the
	 * start of every DoThing call.
	 */
	private boolean success = false;
	private String userId;
	private Context context;

	@Override
	public boolean postRequest()
	{
		boolean result = false;
		// With no connection the base request is skipped, the HTTP data is marked as a network
		// error, and false is returned.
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
		params.add(new BasicNameValuePair("code", id));
		// The in-memory user id wins, and the saved authority key is read only when that id is
		// null. Unlike the sibling models, a null key is added as is rather than as the text
		// "null".
		userId = mConfig.userId_only;
		if (userId == null)
		{
			userId = SharedUtil.getAuthorityKey(context);
		}
		params.add(new BasicNameValuePair("authorityKey", userId));
		return params;

	}

	@Override
	public boolean DoThing(InputStream inStream)
	{
		// Clearing first means an error reply or a parse failure leaves no elevator from an
		// earlier call in DataModel.
		DataModel.getInstance().setElevatorInfo(null);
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

			JSONObject json = JSON.parseObject(result);

			if (!json.isEmpty())
			{
				ElevatorInfo elevatorInfo = new ElevatorInfo();
				// Any non-empty "result" field marks an error reply. Its error_msg is copied to
				// mConfig.ERROR_MSG, no elevator fields are read, and getResult stays false.
				if (json.getString("result") != null && !json.getString("result").isEmpty())
				{
					error_msg = json.getString("error_msg");
					mConfig.ERROR_MSG = error_msg;
					success = false;
					return true;
				}

				elevatorInfo.setElevatorId(json.getString("elevator_id"));

				String deviceNo = json.getString("deviceNo");
				elevatorInfo.setDeviceNo(deviceNo);// 设备编号

				elevatorInfo.setNumber(json.getString("factoryNo"));// 出厂编号

				elevatorInfo.setElevatorTypeDescription(json.getString("elevatorTypeDescription"));

				elevatorInfo.setMaintainCompany(json.getString("maintainCompany"));// 维保单位

				elevatorInfo.setWarrantyPeriod(json.getString("warrantyPeriod"));// 质保日期

				elevatorInfo.setWeight(json.getString("weight"));// 额定载重

				elevatorInfo.setLevel(json.getString("level"));// 楼层

				elevatorInfo.setModel(json.getString("model"));// 型号

				elevatorInfo.setSpeed(json.getString("speed"));// 速度

				elevatorInfo.setBrand(json.getString("brand"));// 品牌

				elevatorInfo.setUserCompany(json.getString("useCompany"));

				elevatorInfo.setUserCompanyNo(json.getString("useCompanyNo"));

				elevatorInfo.setUserLocation(json.getString("useLocation"));

				elevatorInfo.setinnerNo(json.getString("innerNo"));

				success = true;
				// 将信息保存；
				DataModel.getInstance().setElevatorInfo(elevatorInfo);

				ElevatorListData elevatorListData = new ElevatorListData();
				elevatorListData.setElevator_infot(elevatorInfo);
				elevatorListData.setElevator_no(deviceNo);

				mConfig.ELEVATOR_ID = deviceNo;// 保存电梯id；

				// ①如果获取成功后保存到列表中；
				Map<String, Object> elevatorList_Map = new HashMap<String, Object>();
				elevatorList_Map.put(deviceNo, elevatorListData);
				mConfig.ElevatorList_Map = elevatorList_Map;

				System.out.println("电梯信息：--------" + mConfig.ElevatorList_Map.toString());

				// ②并且保存到本地
				SharedUtil.saveElevatorInfo(context, elevatorInfo);// 电梯信息
				SharedUtil.saveElevatorList(context, mConfig.ElevatorList_Map);// 电梯列表
			}
			return true;
		}
		catch (Exception e)
		{
			// Any exception, including one from a reply that is not a JSON object, is only
			// printed, and the method still returns true with success left false.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Reports the outcome of the latest DoThing call; before any call it is false.
	 */
	public boolean getResult()
	{
		return this.success;
	}
}
