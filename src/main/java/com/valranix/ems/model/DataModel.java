/*
 * Holds the app-wide state of the current job in one lazily created singleton. This state includes
 * the inspection and maintenance types, the inspection type and event lists, the requirement part
 * list, start, finish and current timestamps, and the technician and elevator records. Network
 * models such as GetElevatorInfoModelOfPost write into it, and other code reads it back through
 * getInstance. reset drops the instance, so the next getInstance call builds a new one with every
 * field empty.
 */
package com.valranix.ems.model;

import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.InspectionTypeListData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.TechnicianInfo;

import java.util.List;

public class DataModel
{
    /**
     * volatile is needed for the double-checked locking below, so another thread cannot see a
     * partly built instance.
     */
    private static volatile DataModel instance  = null;
    private String inspectionType;
    private List<InspectionTypeListData> inspectionTypeList;
    private String maintenanceType;
    private long startTime;
    private long finishiTime;
    private long curTime;
    public boolean isExit = false;
    
    private MyListBaseData requirePartList;
    private List<InspectionEventsData> inspectionEventsListData;
   
    private TechnicianInfo technicianInfo;
    private ElevatorInfo elevatorInfo;
    
    /**
     * The private constructor forces all access through getInstance.
     */
    private  DataModel(){
        
        }
    
 
    /**
     * DataModel单例类
     */
    public static DataModel getInstance()
    {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null)
        {
            synchronized (DataModel.class)
            {
                if (instance == null)
                {
                    instance = new DataModel();
                }
            }
        }
        
        return instance;
    }
    
    
    public void setInspectionType(String inspectionType)
    {
    	this.inspectionType = inspectionType;
    }
    
    public String getInspectionType()
    {
    	return this.inspectionType;
    }
    public List<InspectionTypeListData> getInspectionTypeList()
    {
    	return this.inspectionTypeList;
    }
    public void setInspectionTypeList(List<InspectionTypeListData> data )
    {
    	this.inspectionTypeList = data;
    }
    
    
    
    
    public List<InspectionEventsData> getInspectionEventsListData() {
		return inspectionEventsListData;
	}
    
	public void setInspectionEventsListData(
			List<InspectionEventsData> inspectionEventsListData) {
		this.inspectionEventsListData = inspectionEventsListData;
	}
	/**
	 * 设置保养类型
	 */
	public void setMaintenanceType(String type)
	{
		this.maintenanceType = type;
	}
	
	/**
	 * 得到保养类型
	 * @return
	 */
	public String getMaintenanceType()
	{
		return this.maintenanceType;
	}
	
	public void setStartTime(long sTime){
		this.startTime = sTime;
	}
	public long getStartTime(){
		return this.startTime;
	}
	
	public void setFinishiTime(long eTime){
		this.finishiTime = eTime;
	}
	
	public long getFinishiTime(){
		return this.finishiTime;
	}
	
	public void setcurTime(long cTime){
		this.curTime = cTime;
	}
	public long getcurTime(){
		return this.curTime;
	}

	/**
	 * @param requirePartList the requirePartList to set
	 */
	public void setRequirePartList(MyListBaseData requirePartList) {
		this.requirePartList = requirePartList;
	}

	/**
	 * @return the requirePartList
	 */
	public MyListBaseData getRequirePartList() {
		return requirePartList;
	}
	/**
	 * @param technicianInfo the technicianInfo to set
	 */
	public void setTechnicianInfo(TechnicianInfo technicianInfo) {
		this.technicianInfo = technicianInfo;
	}
	/**
	 * @return the technicianInfo
	 */
	public TechnicianInfo getTechnicianInfo() {
		return technicianInfo;
	}
	/**
	 * @param elevatorInfo the elevatorInfo to set
	 */
	public void setElevatorInfo(ElevatorInfo elevatorInfo) {
		this.elevatorInfo = elevatorInfo;
	}
	/**
	 * @return the elevatorInfo
	 */
	public ElevatorInfo getElevatorInfo() {
		return elevatorInfo;
	}
	public static void reset(){
       	// Callers that still hold the old instance keep seeing its data. This assignment is also
       	// made outside the lock used by getInstance.
       	instance=null;
       }
}
