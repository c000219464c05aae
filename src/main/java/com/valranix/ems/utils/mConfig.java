/*
 * Process-wide mutable state kept in public static fields and read and written directly by other
 * classes. It holds login maps, the current and previous elevator IDs, cached list and record
 * data, the traffic baseline, the fetched server time, location values, and paths under external
 * storage. No field is guarded by a lock, and Utils writes BjTime and trafficData from worker
 * threads.
 */
package com.valranix.ems.utils;

import android.os.Environment;

import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.FistListData;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.MyListBaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mConfig {

	public static final int REQUEST_MAX_TIME = 0;
	
	public static final String TEST_ELEVATOR_ID = "31106101112013120008";
	public static final String[] MaintenanceTypes = { "W", "Q", "S", "Y" };

	// 从确认界面返回
	public static final int RESULT_FROM_CONFIRMACTIVITY_CODE = 2;

	public static final int RESULT_FROM_RECORDACTIVITY_CODE = 1;

	public static boolean isTester = false; // 是否为测试人员

	public static boolean isTest = false; // 是否为测试状态

	public static String userId_only = ""; // 本人ID号

	public static String ELEVATOR_ID = "";

	public static String LAST_ELEVATOR_ID = "";

	// 登录需要的信息
	public static Map<String, String> loginflag = new HashMap<String, String>();
	public static Map<String, String> loginUrl = new HashMap<String, String>();
	// 流量数据
	public static Map<String, Long> trafficData = new HashMap<String, Long>();

	public static List<FistListData> FistList = new ArrayList<FistListData>();
	public static List<InspectionEventsData> AllEventsData = new ArrayList<InspectionEventsData>(); // 事件
	public static String LastTime = "";

	/**
	 * Milliseconds since the epoch from the last server Date header read by Utils. It stays 0
	 * before any fetch and is set back to 0 after a failed AsyncTask fetch.
	 */
	public static long BjTime = 0;

	public static Map<String, Object> MaintainRecordMap = new HashMap<String, Object>();

	public static List<Map<String, Object>> MaintainRecordList = new ArrayList<Map<String, Object>>();
	
	public static MyListBaseData requirePartList;
	
	public static ArrayList<BaseData> requirementLists = new ArrayList<BaseData>();

	public static Map<String, Object> RecordMap = new HashMap<String, Object>();

	public static List<Map<String, Object>> RecordList = new ArrayList<Map<String, Object>>();

	public static List<Integer> subindex = new ArrayList<Integer>();

	public static String OtherUserName = "";

	public static boolean ishaveOtherUserName = false;

	// SD卡根目录
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath();
	// 设置应用在SDCard上的相关目录
	public static final String DIR_Elevator = ROOT + "/ElevatorInfo";
	/**
	 * Both subdirectories hang under DIR_Elevator and are fixed when the class is first
	 * initialized.
	 */
	public static final String Elevatorimg = DIR_Elevator + "/images";
	public static final String ElevatorCache = DIR_Elevator + "/cache";

	public static boolean isexit = false;
	public static String ERROR_MSG = ""; // 错误提示

	public static Map<String, Object> ElevatorList_Map = new HashMap<String, Object>();

	public static List<ElevatorListData> ElevatorLis_List = new ArrayList<ElevatorListData>();

	/**
	 * Computed once at class initialization from ELEVATOR_ID's value at that moment, so later
	 * assignments to ELEVATOR_ID do not change this field or the next three.
	 */
	public static String MIMA_JIFANG = ELEVATOR_ID + "1";

	public static String MIMA_JIAODING = ELEVATOR_ID + "2";
	public static String MIMA_KENGDI = ELEVATOR_ID + "03";
	public static String MIMA_JIAOXIANG = ELEVATOR_ID + "04";

	/**
	 * Also copied once at class initialization; it does not follow later changes to ELEVATOR_ID.
	 */
	public static String MIMA_JIFANG_2 = ELEVATOR_ID;
	public static String MIMA_JIAODING_2 = "11223344556677889901";
	public static String MIMA_KENGDI_2 = "11223344556677889902";
	public static String MIMA_JIAOXIANG_2 = "11223344556677889901";

	public static boolean SAVE_MIMA_KENGDI = false;
	public static boolean SAVE_MIMA_JIFANG = false;
	public static boolean SAVE_MIMA_JIAOXIANG = false;
	public static boolean SAVE_MIMA_JIAODING = false;

	public static boolean IS_OK_KENGDI = false;
	public static boolean IS_OK_JIFANG = false;
	public static boolean IS_OK_JIAOXIANG = false;
	public static boolean IS_OK_JIAODING = false;

	public static String GetLocationTime = "";

	public static double Longitude = 0; // 经度

	public static double Latitude = 0; // 纬度

	public static String AddrStr = ""; // 地址

	public static int WHOWHAT = 1;
}
