/*
 * Holds the descriptive fields of one elevator as strings, each set and read through a plain
 * setter and getter pair. Every field starts as an empty string, so a getter returns "" rather
 * than null unless a setter was given null. The device number is the value the record-list adapter
 * compares to pick out the current elevator.
 */
package com.valranix.ems.data;

import java.io.Serializable;

/**
 * 电梯基础信息
 */
public class ElevatorInfo implements Serializable {
	//ID
	private String elevator_id = "";
	//电梯型号
	private String model = "";
	// 电梯速度
	private String speed = "";
	// 电梯所属物业名称
	private String userCompany = "";
	private String userCompanyNo = "";
	// 电梯设备ID
	private String deviceNo = "";
	// 电梯电梯设备编号
	private String number = "";
	// 电梯类型
	private String elevatorType = "";
	// 电梯维保单位名称
	private String maintainCompany = "";
	/**
	 * Set and read only through setWarrantyPeriod and getWarrantyPeriod, and stays empty
	 * otherwise.
	 */
	private String warrantyPeriod = "";
	// 电梯设备等级编号
	private String level = "";
	// 电梯用户安装位置
	private String userLocation = "";
	//电梯类型简介
	private String elevatorTypeDescription="";
	
	/**
	 * 品牌
	 */
	private String brand = "";
	/**
	 * 设备载重吨位
	 */
	private String weight = "";
	
	/**
	 * 设备临时编号
	 */
	private String innerNo = "";
	

	/**
	 * Writes the field elevator_id; the accessor names drop the underscore.
	 */
	public void setElevatorId(String elevatorId) {
		elevator_id = elevatorId;
	}

    public String getElevatorId() {
        return elevator_id;
    }

	/**
	 * The value compared with DataModel's current elevator when the record list decides which row
	 * to highlight.
	 */
	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

    public String getDeviceNo() {
        return deviceNo;
    }

	public void setWarrantyPeriod(String warrantyPeriod) {
		this.warrantyPeriod = warrantyPeriod;
	}

    public String getWarrantyPeriod() {
        return warrantyPeriod;
    }
	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

    /**
     * Returns the stored location unchanged; the record list shows it as the row address.
     */
    public String getUserLocation() {
        return this.userLocation ;
    }

    public void setWeight(String weight) {
		this.weight = weight;
	}

    public String getWeight() {
        return this.weight ;
    }
    
    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }
    
    public void setElevatorTypeDescription(String elevatorTypeDescription) {
        this.elevatorTypeDescription = elevatorTypeDescription;
    }
    
    public void setModel(String model)
    {
    	this.model=model;
    }
    public void setLevel(String level)
    {
    	this.level=level;
    }
    public void setSpeed(String speed)
    {
    	this.speed=speed;
    }
    public void setBrand(String brand)
    {
    	this.brand=brand;
    }
    public void setNumber(String number)
    {
    	this.number=number;
    }
    public void setMaintainCompany(String maintainCompany)
    {
    	this.maintainCompany=maintainCompany;
    }
    /**
     * The type is stored in elevatorType, so setType and getType are the only way to reach it.
     */
    public void setType(String type) {
        this.elevatorType = type;
    }

    public String getUserCompany() {
        return this.userCompany;
    }
    public String getElevatorTypeDescription() {
        return this.elevatorTypeDescription;
    }

    public String getModel() {
        return this.model;
    }
    public String getLevel() {
        return this.level;
    }
    public String getSpeed() {
        return this.speed;
    }
    public String getBrand() {
        return this.brand;
    }
    public String getMaintainCompany() {
        return this.maintainCompany;
    }
    public String getNumber() {
        return this.number;
    }

    public String getType() {
        return this.elevatorType;
    }

	public void setUserCompanyNo(String userCompanyNo) {
		this.userCompanyNo = userCompanyNo;
	}

    public String getUserCompanyNo() {
        return this.userCompanyNo;
    }
    /**
     * Unlike the other accessors, these use a lowercase prefix, getinnerNo and setinnerNo, which
     * callers such as the record-list adapter rely on.
     */
    public String getinnerNo() {
        return this.innerNo;
    }
    public void setinnerNo(String innerNo) {
         this.innerNo = innerNo;
    }
}
