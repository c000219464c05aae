/*
 * Persists app state in Android SharedPreferences, giving each kind of record its own preferences
 * file and key. Objects and collections go through Java serialization, are Base64-encoded and
 * stored as one string. Their readers reverse this and return null on any failure, including when
 * nothing was stored. Simple values (strings, longs, ints, booleans) are stored directly and read
 * back with fixed defaults. The maintenance-record helpers change the caller's list and then save
 * it back. The location and lock-status readers return nothing; they write their values into
 * static fields of mConfig.
 */
package com.valranix.ems.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.InspectionTypeListData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.TechnicianInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 手机存储本地数据的工具类
 * 
 * 
 */
public class SharedUtil {
	public static final String TAG = "SharedUtil";

	// 保存检验记录到本地
	public static void saveInspectionInfo(Context context, List<InspectionEventsData> alleventdata) {
		// Serializes the whole list with Java serialization, so the list and every
		// InspectionEventsData in it must be Serializable. If one is not, writeObject throws
		// NotSerializableException, which is an IOException. The catch below then runs, nothing is
		// written and the previously stored value stays.
		SharedPreferences sharedPreferences = context.getSharedPreferences("alleventdatabase64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(alleventdata);
			// Base64 output is plain ASCII, so turning it into a String with the platform charset
			// keeps it intact, and readInspectionInfo can turn it back with getBytes().
			String oAuth_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("alleventdata", oAuth_Base64);
			// commit writes synchronously on the calling thread, so the value is on disk when this
			// method returns; its boolean result is not checked.
			editor.commit();
			Log.i("888", "检验记录存储成功");
		} catch (IOException e) {
			Log.i("888", "检验记录存储失败");
		}
	}

	// 清除本地数据
	public static void clearInspectionInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("alleventdatabase64", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// clear removes every key in this preferences file; here that is only "alleventdata".
		editor.clear();
		editor.commit();
	}

	// 读取本地检验记录
	public static List<InspectionEventsData> readInspectionInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("alleventdatabase64", Context.MODE_PRIVATE);
		// The empty-string default covers the case where nothing was ever saved. decodeBase64 of
		// "" gives zero bytes, and the ObjectInputStream constructor then fails at end of stream.
		// The catch runs and null is returned, so callers must handle null.
		String productBase64 = sharedPreferences.getString("alleventdata", "");
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		List<InspectionEventsData> alleventdata = null;
		try {
			bis = new ObjectInputStream(bais);
			// The cast is unchecked: only the outer List type is known at runtime, so an element
			// of another type fails only later, where it is used.
			alleventdata = (List<InspectionEventsData>) bis.readObject();
			// list为读出的List
			Log.i(TAG, "检验本地记录读取成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "检验本地记录读取失败");
		}
		return alleventdata;
	}

	// 保存检验类型记录到本地
	public static void saveInspectionTypeInfo(Context context,
			List<InspectionTypeListData> InspectionTypedata) {
		// Uses the same serialize-and-Base64 scheme as the inspection records, but a separate
		// preferences file and key, so clearing one store never touches the other.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"InspectionTypedatabase64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(InspectionTypedata);
			String oAuth_Base64 = new String(
					Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("InspectionTypedata", oAuth_Base64);
			editor.commit();
			Log.i(TAG, "检验类型记录存储成功");
		} catch (Exception e) {
			Log.i(TAG, "检验类型存储失败");
		}
	}

	// 清除本地检验类型记录
	public static void clearInspectionTypeInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"InspectionTypedatabase64", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	// 读取本地检验类型记录
	public static List<InspectionTypeListData> readInspectionTypeInfo(
			Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"InspectionTypedatabase64", Context.MODE_PRIVATE);
		String productBase64 = sharedPreferences.getString(
				"InspectionTypedata", "");

		// When nothing is stored this gives an empty array, and the read below fails into the
		// catch, returning null.
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		List<InspectionTypeListData> InspectionTypedata = null;
		try {
			bis = new ObjectInputStream(bais);
			InspectionTypedata = (List<InspectionTypeListData>) bis
					.readObject();
			// list为读出的List
			Log.i(TAG, "检验类型本地记录读取成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "检验类型本地记录读取失败");
		}
		return InspectionTypedata;
	}

	// 保存维保记录到本地
	public static void saveMaintainInfo(Context context, MyListBaseData maintaindata) {
		// Stores a single MyListBaseData object, not a list; it must be Serializable or the catch
		// skips the write.
		SharedPreferences sharedPreferences = context.getSharedPreferences("maintaindatabase64", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(maintaindata);
			String oAuth_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("maintaindata", oAuth_Base64);
			editor.commit();
			Log.i(TAG, "维保信息记录存储成功");
		} catch (Exception e) {
			Log.i(TAG, "维保信息记录存储失败");
		}
	}

	// 清除本地维保记录
	public static void clearMaintainInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("maintaindatabase64", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	// 保存维保类型到本地
	public static void saveMaintenanceType(Context context, String maintenanceType) {
		// A plain string with no encoding step; saving again overwrites the previous value.
		SharedPreferences sharedPreferences = context.getSharedPreferences("maintenanceType", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("maintenanceType", maintenanceType);
		editor.commit();
		Log.i(TAG, "维保类型保存成功");
	}

	// 获取维保类型
	public static String readMaintenanceType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("maintenanceType", Context.MODE_PRIVATE);
		// Returns "" when no type has been saved or after clearMaintenanceType.
		String maintenanceType = sharedPreferences.getString("maintenanceType", "");
		Log.i(TAG, "维保类型获取成功");
		return maintenanceType;
	}

	// 清除维保类型
	public static void clearMaintenanceType(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("maintenanceType", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	// 保存位置信息
	public static void saveLocationInfo(Context context, String addrss, double logt, double lat) {
		// The coordinates are stored as strings under "logt" and "lat", and readLocationInfo
		// parses them back with Double.parseDouble.
		SharedPreferences sharedPreferences = context.getSharedPreferences("LocationInfo", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("addrss", addrss);
		// String concatenation uses Double.toString, which parseDouble turns back into the same
		// double: 116.4 becomes "116.4" and is read back as 116.4.
		editor.putString("logt", logt + "");
		editor.putString("lat", lat + "");
		editor.commit();
		Log.i(TAG, "位置信息保存成功");
	}

	// 读取保存位置信息
	public static void readLocationInfo(Context context) {
		// Returns nothing; the address and coordinates are written into mConfig, and callers read
		// them from there after this call.
		SharedPreferences sharedPreferences = context.getSharedPreferences("LocationInfo", Context.MODE_PRIVATE);
		String addrss = sharedPreferences.getString("addrss", "");
		// The "0" defaults give 0.0 for both coordinates and "" for the address when nothing is
		// saved. A stored value that is not a number would make parseDouble throw
		// NumberFormatException, which this method does not catch.
		String logt = sharedPreferences.getString("logt", "0");
		String lat = sharedPreferences.getString("lat", "0");
		mConfig.AddrStr = addrss;
		mConfig.Longitude = Double.parseDouble(logt);
		mConfig.Latitude = Double.parseDouble(lat);
		Log.i(TAG, "位置信息获取成功");
	}

	// 清除保存位置信息
	public static void clearLocationInfo(Context context) {
		// Clears all three location keys together, since they share this one file.
		SharedPreferences sharedPreferences = context.getSharedPreferences("LocationInfo", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	// 读取本地维保记录
	public static MyListBaseData readMaintainInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("maintaindatabase64", Context.MODE_PRIVATE);
		String productBase64 = sharedPreferences.getString("maintaindata", "");
		// Same empty-store path as the other readers: nothing saved leads to a caught read failure
		// and a null return.
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		MyListBaseData maintaindata = null;
		try {
			bis = new ObjectInputStream(bais);
			maintaindata = (MyListBaseData) bis.readObject();
			// list为读出的List
			Log.i(TAG, "维保信息本地记录读取成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "维保信息本地记录读取失败");
		}
		return maintaindata;
	}
	//保存电梯数据
		public static void saveElevatorInfo(Context context,ElevatorInfo elevatorInfo){
			// The whole ElevatorInfo object graph is serialized; any field type that is not
			// Serializable makes the write fail silently into the catch.
			SharedPreferences sharedPreferences = context.getSharedPreferences("elevatorInfobase64",Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(elevatorInfo);
				String oAuth_Base64 = new String(Base64.encodeBase64(baos
						.toByteArray()));
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("elevatorInfo", oAuth_Base64);
				editor.commit();
				Log.i(TAG, "电梯信息记录存储成功");
			} catch (Exception e) {
				Log.i(TAG, "电梯信息记录存储失败");
			}
		}
		// 清除本地记录
		public static void clearElevatorInfo(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("elevatorInfobase64",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}

		// 读取本地电梯记录
		public static ElevatorInfo readElevatorInfo(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("elevatorInfobase64",Context.MODE_PRIVATE);
			// An empty default means that an unsaved or cleared store gives null, never a default
			// ElevatorInfo.
			String productBase64 = sharedPreferences.getString("elevatorInfo", "");

			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis;
			ElevatorInfo elevatorInfo=null;
			try {
				bis = new ObjectInputStream(bais);
				elevatorInfo = (ElevatorInfo) bis.readObject();
				// list为读出的List
				Log.i(TAG, "电梯信息本地记录读取成功");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "电梯信息本地记录读取失败");
			}
			return elevatorInfo;
		}
		//保存维保人员数据
		public static void saveTechnicianInfo(Context context,TechnicianInfo technicianInfo){
			// Same scheme as saveElevatorInfo, in its own file "technicianInfobase64" under the
			// key "technicianInfo".
			SharedPreferences sharedPreferences = context.getSharedPreferences("technicianInfobase64",Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(technicianInfo);
				String oAuth_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("technicianInfo", oAuth_Base64);
				editor.commit();
				Log.i(TAG, "维保人员信息记录存储成功");
			} catch (Exception e) {
				Log.i(TAG, "维保人员信息记录存储失败");
			}
		}
		// 清除本地记录
		public static void clearTechnicianInfo(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("technicianInfobase64",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}

		// 读取本地维保人员记录
		public static TechnicianInfo readTechnicianInfo(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("technicianInfobase64",Context.MODE_PRIVATE);
			// When nothing is stored, this method returns null after logging the read failure.
			String productBase64 = sharedPreferences.getString("technicianInfo", "");

			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis;
			TechnicianInfo technicianInfo=null;
			try {
				bis = new ObjectInputStream(bais);
				technicianInfo = (TechnicianInfo) bis.readObject();
				// list为读出的
				Log.i(TAG, "维保人员信息本地记录读取成功");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "维保人员信息本地记录读取失败");
			}
			return technicianInfo;
		}
		//保存开始时间
		public static void saveStartTime(Context context,long startTime){
			SharedPreferences sharedPreferences = context.getSharedPreferences("StartTime",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			// Stored as a native long, so no parsing is needed when reading.
			editor.putLong("starttime", startTime);
			editor.commit();
			Log.i(TAG, "开始时间保存成功");
		}
		//获取开始时间
		public static long getStartTime(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("StartTime",Context.MODE_PRIVATE);
			// 0 is returned when no start time was saved, so a caller cannot tell "unset" apart
			// from a start time of 0.
			long starttime = sharedPreferences.getLong("starttime", 0);
			Log.i(TAG, "开始时间获取成功");
			return starttime;
		}
		//清除开始时间
		public static void clearStartTime(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("StartTime",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
		//保存authorityKey
		public static void saveAuthorityKey(Context context,String authorityKey){
			SharedPreferences sharedPreferences = context.getSharedPreferences("authorityKey",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			// Saved as a plain string in its own file, so clearAuthorityKey removes only this
			// value.
			editor.putString("authorityKey", authorityKey);
			editor.commit();
			Log.i(TAG, "authorityKey保存成功");
		}
		//获取authority
		public static String getAuthorityKey(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("authorityKey",Context.MODE_PRIVATE);
			// Returns "" when no key has been saved.
			String authorityKey = sharedPreferences.getString("authorityKey", "");
			Log.i(TAG, "authorityKey获取成功");
			return authorityKey;
		}
		//清除authority
		public static void clearAuthorityKey(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("authorityKey",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
		//保存loginflag
		public static void saveloginflag(Context context,String loginflag){
			// Stored as a string, not a boolean; getloginflag returns "" when it is unset.
			SharedPreferences sharedPreferences = context.getSharedPreferences("loginflag",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("loginflag", loginflag);
			editor.commit();
			Log.i(TAG, "loginflag保存成功");
		}
		//获取loginflag
		public static String getloginflag(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("loginflag",Context.MODE_PRIVATE);
			String loginflag = sharedPreferences.getString("loginflag", "");
			Log.i(TAG, "loginflag获取成功");
			return loginflag;
		}
		//清除loginflag
		public static void clearloginflag(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("loginflag",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
		//保存维保提交记录
		public static void saveMaintainRecordList(Context context,List<Map<String, Object>> MaintainRecordList){
			// Every map in the list, and every value inside those maps, must be Serializable, or
			// the catch below runs and nothing is saved.
			SharedPreferences sharedPreferences = context.getSharedPreferences("MaintainRecordListbase64",Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(MaintainRecordList);
				String oAuth_Base64 = new String(Base64.encodeBase64(baos
						.toByteArray()));
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("MaintainRecordList", oAuth_Base64);
				editor.commit();
				Log.i(TAG, "维保提交记录集合存储成功 ");
				// Reads the stored list straight back, which logs each entry through
				// selectRecordList. The returned list is ignored, so this call does not change
				// what was just committed.
				readMaintainRecordList(context);
			} catch (IOException e) {
				Log.i(TAG, "维保提交记录集合存储失败");
			}
		}

		// 清除本地维保提交记录集合
		public static void clearMaintainRecordList(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("MaintainRecordListbase64",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
		// 读取本地维保提交记录
		@SuppressWarnings("unchecked")
		public static List<Map<String, Object>> readMaintainRecordList(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("MaintainRecordListbase64",Context.MODE_PRIVATE);
			String productBase64 = sharedPreferences.getString("MaintainRecordList", "");

			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis;
			List<Map<String, Object>> MaintainRecordList = null;
			try {
				bis = new ObjectInputStream(bais);
				MaintainRecordList = (List<Map<String, Object>>) bis.readObject();
				// list为读出的List
				Log.i(TAG, "维保提交记录的集合读取成功---size==" + MaintainRecordList.size());
				// The check is for exactly 21 entries. A stored list of 21 comes back as 20, with
				// index 0, the first one saved, removed. A list of 22 is returned unchanged. The
				// trimmed list is not written back here; storage keeps 21 entries until a caller
				// saves the returned list.
				if(MaintainRecordList.size()==21){//达到21条时
					MaintainRecordList.remove(0);//将第一条移除掉
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "维保提交记录的集合读取失败");
			}
			// Logging runs only when the read succeeded. selectRecordList is outside the try, so
			// an exception it throws leaves this method uncaught.
			if(MaintainRecordList!=null){
				selectRecordList(MaintainRecordList);
			}
			return MaintainRecordList;
		}
		//遍历集合
		public static void selectRecordList(List<Map<String, Object>> MaintainRecordList){
			// Builds one log line per record, numbered from 1. For i = 0 the line starts with
			// "1.".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			for(int i=0;i<MaintainRecordList.size();i++){
				 Map<String, Object> map=MaintainRecordList.get(i);
				 // Each map must hold "ElevatorInfo" and "TechnicianInfo" objects, and "startTime"
				 // and "endTime" as Long milliseconds. A missing object causes a
				 // NullPointerException, and a time stored as another boxed type causes a
				 // ClassCastException.
				 ElevatorInfo elevatorInfo= (ElevatorInfo)map.get("ElevatorInfo");
				 TechnicianInfo technicianInfo =(TechnicianInfo)map.get("TechnicianInfo");
				 String str=(i+1)+".维保人员："+technicianInfo.getName()+
					 "--维保时间："+sdf.format(new Date((long)MaintainRecordList.get(i).get("startTime")))
					 +"---"+sdf.format(new Date((long)MaintainRecordList.get(i).get("endTime")))+
					 "--地点："+elevatorInfo.getUserLocation()+
					 "--内部编号："+elevatorInfo.getinnerNo()+
					 "--电梯注册代码："+elevatorInfo.getDeviceNo()+
					 "--所属物业："+technicianInfo.getComapny();
				 Log.i(TAG, str);
			}
		}
		//删除第index条记录
		public static void deleteRecordList(Context context, List<Map<String,Object>> MaintainRecordList,int index){
			// Returns without saving for a null or empty list. For a non-empty list the index must
			// be in range, or remove throws IndexOutOfBoundsException before anything is saved.
			if(MaintainRecordList==null||MaintainRecordList.isEmpty()){
				return;
			}else{
				// Changes the caller's own list, then saves the whole remaining list in place of
				// the stored one.
				MaintainRecordList.remove(index);
				saveMaintainRecordList(context, MaintainRecordList);
			}
		}
		//删除记录
		public static void deleteRecordList2(Context context, List<Map<String, Object>> MaintainRecordList,List<Map<String, Object>> RecordList){
			if(MaintainRecordList==null||MaintainRecordList.isEmpty()){
				return;
			}else{
				// removeAll compares with Map.equals, so every entry whose contents equal an entry
				// in RecordList is removed, not only the identical objects. Two equal maps in the
				// stored list are both dropped.
				MaintainRecordList.removeAll(RecordList);
				saveMaintainRecordList(context, MaintainRecordList);
			}
		}
		//删除第index条记录
		public static void deleteRecordList3(Context context, List<Map<String, Object>> MaintainRecordList,int index){
			if(MaintainRecordList==null||MaintainRecordList.isEmpty()||(MaintainRecordList.size()<=0)){
				return;
			}else{
				// Marks the slot null, then copies the non-null maps into a new list that is
				// saved. With [A,B,C] and index 1, the caller's list becomes [A,null,C] and [A,C]
				// is stored. Any null already in the list is also dropped. An index out of range
				// throws before anything is saved.
				MaintainRecordList.set(index, null);
				List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
				for(int i=0; i<MaintainRecordList.size();i++) {
			       	 Map<String, Object> map=MaintainRecordList.get(i);
					if(map!=null){
						list1.add(map);
					}
				}
				SharedUtil.saveMaintainRecordList(context,list1);
			}
		}
		//保存4个维保项目的解锁状态
		public static void saveLockStatus1(Context context,boolean Status1){
			// All four lock flags share the file "LockStatus" under different keys, so
			// clearLockStatus resets all four at once.
			SharedPreferences sharedPreferences = context.getSharedPreferences("LockStatus",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("LockStatus1", Status1);
			editor.commit();
			Log.i(TAG, "机房解锁状态保存成功"+Status1);
		}
		/**
		 * Stored under "LockStatus2", which getLockStatus copies into mConfig.SAVE_MIMA_JIAODING.
		 */
		public static void saveLockStatus2(Context context,boolean Status2){
			SharedPreferences sharedPreferences = context.getSharedPreferences("LockStatus",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("LockStatus2", Status2);
			editor.commit();
			Log.i(TAG, "厢顶解锁状态保存成功+"+Status2);
		}
		/**
		 * Stored under "LockStatus3", which getLockStatus copies into mConfig.SAVE_MIMA_KENGDI.
		 */
		public static void saveLockStatus3(Context context,boolean Status3){
			SharedPreferences sharedPreferences = context.getSharedPreferences("LockStatus",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("LockStatus3", Status3);
			editor.commit();
			Log.i(TAG, "坑底解锁状态保存成功"+Status3);
		}
		public static void saveLockStatus4(Context context,boolean Status4){
			SharedPreferences sharedPreferences = context.getSharedPreferences("LockStatus",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("LockStatus4", Status4);
			editor.commit();
			Log.i(TAG, "轿箱解锁状态保存成功"+Status4);
		}
		//获取4个维保项目的解锁状态
		public static void getLockStatus(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("LockStatus",Context.MODE_PRIVATE);
			// Each flag reads as false when it has never been saved or after clearLockStatus.
			boolean LockStatus1=sharedPreferences.getBoolean("LockStatus1", false);
			boolean LockStatus2=sharedPreferences.getBoolean("LockStatus2", false);
			boolean LockStatus3=sharedPreferences.getBoolean("LockStatus3", false);
			boolean LockStatus4=sharedPreferences.getBoolean("LockStatus4", false);
			// The keys map to fields out of numeric order: 1 to JIFANG, 2 to JIAODING, 3 to KENGDI
			// and 4 to JIAOXIANG. Keep this in step with the saveLockStatus methods when changing
			// either side.
			mConfig.SAVE_MIMA_JIFANG=LockStatus1;
			mConfig.SAVE_MIMA_KENGDI=LockStatus3;
			mConfig.SAVE_MIMA_JIAODING=LockStatus2;
			mConfig.SAVE_MIMA_JIAOXIANG=LockStatus4;
			Log.i(TAG, "维保项目的解锁状态获取成功机房："+LockStatus1+",轿顶顶："+LockStatus2+",坑底："+LockStatus3+",轿厢"+LockStatus4);
		}
		//清除4个维保项目的解锁状态
		public static void clearLockStatus(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("LockStatus",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
		/**
		 * 保存小区内电梯信息集合
		 * @param context
		 * @param ElevatorListMap
		 */
		public static void saveElevatorList(Context context,Map<String,Object> ElevatorListMap){
			// The map is serialized as one object; every key and value must be Serializable, or
			// the write is skipped.
			SharedPreferences sharedPreferences = context.getSharedPreferences("ElevatorListbase64",Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos;
			
			try {
				oos = new ObjectOutputStream(baos);
				oos.writeObject(ElevatorListMap);
				String oAuth_Base64 = new String(Base64.encodeBase64(baos
						.toByteArray()));
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("ElevatorList", oAuth_Base64);
				editor.commit();
				Log.i(TAG, "小区内电梯信息集合存储成功 ");
				// Reads the map straight back only to log its size; the result is ignored.
				readElevatorList(context);
			} catch (IOException e) {
				Log.i(TAG, "小区内电梯信息集合存储失败");
			}
		}
		/**
		 * 清除本地小区内电梯信息集合
		 * @param context
		 */
		public static void clearElevatorList(Context context) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("ElevatorListbase64",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
		/**
		 * T is chosen by the caller and is never checked. If a caller asks for the wrong T, it
		 * gets a ClassCastException when it first uses a value, not here.
		 */
		@SuppressWarnings("unchecked")
		public static <T> Map<String, T> readElevatorList(Context context){
			// The whole body is inside the try, so a missing store or a bad stored string both
			// give null.
			Map<String, T> ElevatorList=null;
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences("ElevatorListbase64",Context.MODE_PRIVATE);
				String productBase64 = sharedPreferences.getString("ElevatorList", "");

				byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(base64);
				ObjectInputStream bis;
				bis = new ObjectInputStream(bais);
				ElevatorList= (Map<String, T>) bis.readObject();
				// list为读出的List
				Log.i(TAG, "小区内电梯信息集合读取成功---size==" + ElevatorList.size());
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "小区内电梯信息集合读取失败");
			}
			return ElevatorList;
		}
		/**
		 * 删除指定key的电梯记录
		 * @param context
		 * @param RecordElevatorList
		 * @param key
		 */
		public static void deleteRecordElevatorList(Context context, Map<String,Object> RecordElevatorList,String key){
			// Does nothing for a null or empty map. Removing a key that is not present still
			// rewrites the stored map unchanged.
			if(RecordElevatorList!=null&&!RecordElevatorList.isEmpty()&&RecordElevatorList.size()>0){
				RecordElevatorList.remove(key);
				saveElevatorList(context, RecordElevatorList);
			}
		}
		//保存WhoWhatflag
		public static void saveWhoWhatflag(Context context,int WhoWhatflag){
			// Stored as a native int in its own file.
			SharedPreferences sharedPreferences = context.getSharedPreferences("WhoWhatflag",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putInt("WhoWhatflag", WhoWhatflag);
			editor.commit();
			Log.i(TAG, "WhoWhatflag保存成功");
		}
		//获取WhoWhatflag
		public static int getWhoWhatflag(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("WhoWhatflag",Context.MODE_PRIVATE);
			// Defaults to 1, not 0, when nothing has been saved or after clearWhoWhatflag.
			int WhoWhatflag=sharedPreferences.getInt("WhoWhatflag", 1);
			Log.i(TAG, "WhoWhatflag获取成功");
			return WhoWhatflag;
		}
		//清除WhoWhatflag
		public static void clearWhoWhatflag(Context context){
			SharedPreferences sharedPreferences = context.getSharedPreferences("WhoWhatflag",Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
	
	
}
