/*
 * Gathers what is recorded for one elevator job: start time, address and coordinates, item lists,
 * fault and maintenance categories, technician, elevator info, inspection type and events, and
 * per-drawing completion and open flags. Each field is held as is and exposed through getter and
 * setter pairs, with no checks on what is stored. The one computed getter is the JiFang open flag,
 * which also consults the static mConfig.WHOWHAT setting. Object fields such as the lists and
 * infos start null until set, while numbers and flags start at zero or false.
 */
package com.valranix.ems.data;

import com.valranix.ems.utils.mConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ElevatorListData implements Serializable {
	private long startTime = 0;
	private String address = "";
	private double longitude = 0;
	private double latitude = 0;// 电梯经纬度
	/** 项目集合 */
	private List<BaseData> items;
	/** 故障类别 **/
	private int breakdownType;
	// 保养类别
	private String maintenanceType;
	/**
	 * 电梯信息
	 */
	private String elevator_no;

	/**
	 * 人员信息
	 */
	private TechnicianInfo technician_Info;
	
	/**
	 * 电梯故障是否完成
	 */
	private boolean isBreakdownFlag;
	/**
	 * 发送故障信息
	 */
	private boolean isSendFlag;
	/**
	 * 故障信息列表
	 */
	private ArrayList<BaseData> requireList;
	/**
	 * 添加需要更换的零件(只针对故障)
	 */
	private MyListBaseData requirePartList;
	 //基本信息
	
	private ElevatorInfo elevator_infot;
	//分布图是否完成
	private boolean JiFangisok = false;
	//交顶图 
	private boolean JiaoDingisok = false;
	//底坑图是否完成
	private boolean DiKengisok = false;
    //交厢图
	private boolean JiaoXiangisok = false;
	
	//分布图是否可点击
	private boolean JiFangisoppen = false;
	//交顶图 是否可点击
	private boolean JiaoDingisoppen = false;
	//底坑图是否可点击
	private boolean DiKengisoppen = false;
    //交厢图 是否可点击
	private boolean JiaoXiangisoppen = false;

	//巡检项目类别
	private InspectionTypeListData inspectiontype;
	//巡检项目
	private InspectionEventsData inspectioneventsdata;
	
	public InspectionTypeListData getInspectiontype() {
		return inspectiontype;
	}

	public void setInspectiontype(InspectionTypeListData inspectiontype) {
		this.inspectiontype = inspectiontype;
	}

	public InspectionEventsData getInspectioneventsdata() {
		return inspectioneventsdata;
	}

	public void setInspectioneventsdata(InspectionEventsData inspectioneventsdata) {
		this.inspectioneventsdata = inspectioneventsdata;
	}

	/**
	 * Trace: a true field gives true whatever WHOWHAT is; a false field with WHOWHAT 4 gives true;
	 * a false field with WHOWHAT 2 reaches the last return and gives false.
	 */
	public boolean isJiFangisoppen() {
		// WHOWHAT 为 3 或 4 时始终可点击，但不改写已保存的状态
		if(JiFangisoppen){
			return JiFangisoppen;
		}else if((mConfig.WHOWHAT==3)||(mConfig.WHOWHAT==4)){
			return true;
		}
		// Only reached when the field is false, so this always returns false.
		return JiFangisoppen;
	}

	public void setJiFangisoppen(boolean jiFangisoppen) {
		JiFangisoppen = jiFangisoppen;
	}

	/**
	 * Unlike the JiFang getter, this and the other two open-flag getters return the field as
	 * stored.
	 */
	public boolean isJiaoDingisoppen() {
		return JiaoDingisoppen;
	}

	public void setJiaoDingisoppen(boolean jiaoDingisoppen) {
		JiaoDingisoppen = jiaoDingisoppen;
	}

	public boolean isDiKengisoppen() {
		return DiKengisoppen;
	}

	public void setDiKengisoppen(boolean diKengisoppen) {
		DiKengisoppen = diKengisoppen;
	}

	public boolean isJiaoXiangisoppen() {
		return JiaoXiangisoppen;
	}

	public void setJiaoXiangisoppen(boolean jiaoXiangisoppen) {
		JiaoXiangisoppen = jiaoXiangisoppen;
	}

	/**
	 * Null until set; no empty container is created here, unlike MyListBaseData's own lazy lists.
	 */
	public MyListBaseData getRequirePartList() {
		return requirePartList;
	}

	public void setRequirePartList(MyListBaseData requirePartList) {
		this.requirePartList = requirePartList;
	}

	public TechnicianInfo getTechnician_Info() {
		return technician_Info;
	}

	public void setTechnician_Info(TechnicianInfo technician_Info) {
		this.technician_Info = technician_Info;
	}

	public String getMaintenanceType() {
		return maintenanceType;
	}

	public void setMaintenanceType(String maintenanceType) {
		this.maintenanceType = maintenanceType;
	}

	/**
	 * Starts at 0 and is stored as given; the class does no unit conversion.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Longitude and latitude both default to 0 until set.
	 */
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it alter this object's
	 * list.
	 */
	public List<BaseData> getItems() {
		return items;
	}

	public void setItems(List<BaseData> items) {
		this.items = items;
	}

	public boolean isBreakdownFlag() {
		return isBreakdownFlag;
	}

	public void setBreakdownFlag(boolean isBreakdownFlag) {
		this.isBreakdownFlag = isBreakdownFlag;
	}

	public int getBreakdownType() {
		return breakdownType;
	}

	public void setBreakdownType(int breakdownType) {
		this.breakdownType = breakdownType;
	}

	/**
	 * As with items, the caller gets the live list, which stays null until setRequireList is
	 * called.
	 */
	public ArrayList<BaseData> getRequireList() {
		return requireList;
	}

	public void setRequireList(ArrayList<BaseData> requireList) {
		this.requireList = requireList;
	}

	/**
	 * The getter and setter drop the "is" of the field name: isSendFlag() and setSendFlag() read
	 * and write isSendFlag.
	 */
	public boolean isSendFlag() {
		return isSendFlag;
	}

	public void setSendFlag(boolean isSendFlag) {
		this.isSendFlag = isSendFlag;
	}

	public String getElevator_no() {
		return elevator_no;
	}

	public void setElevator_no(String elevator_no) {
		this.elevator_no = elevator_no;
	}

	/**
	 * Null until set, so callers must check it before reading elevator fields through it.
	 */
	public ElevatorInfo getElevator_infot() {
		return elevator_infot;
	}

	public void setElevator_infot(ElevatorInfo elevator_infot) {
		this.elevator_infot = elevator_infot;
	}

	public boolean isJiFangisok() {
		return JiFangisok;
	}

	public void setJiFangisok(boolean jiFangisok) {
		JiFangisok = jiFangisok;
	}

	public boolean isJiaoDingisok() {
		return JiaoDingisok;
	}

	public void setJiaoDingisok(boolean jiaoDingisok) {
		JiaoDingisok = jiaoDingisok;
	}

	public boolean isDiKengisok() {
		return DiKengisok;
	}

	public void setDiKengisok(boolean diKengisok) {
		DiKengisok = diKengisok;
	}

	public boolean isJiaoXiangisok() {
		return JiaoXiangisok;
	}

	public void setJiaoXiangisok(boolean jiaoXiangisok) {
		JiaoXiangisok = jiaoXiangisok;
	}
}
