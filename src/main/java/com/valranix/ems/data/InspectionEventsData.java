/*
 * Serializable holder for one inspection item, filled and read only through its getter and setter
 * pairs. Only option, inspectionStatus, repairFlag and remarks start with values; id, type, first,
 * second, name and desc stay null until set. Implementing Serializable lets the item travel whole
 * in an Intent or Bundle.
 */
package com.valranix.ems.data;

import java.io.Serializable;

/**
 * One inspection item as the server lists it: its type, first and second level group, name and
 * description, and what the inspector chose. Items never set are NO_MAINTENANCE_INSPECTION, status "3".
 */
public class InspectionEventsData extends BaseData implements Serializable {
	private String id;
	private String type;
	private String first;
	private String second;
	private String name;
	private String desc;
	/**
	 * The enum default serializes along with the object, so an item that was never answered still
	 * carries a definite option.
	 */
	private OptionsEnum.TYPE_INSPECTION option = OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION;
	/**
	 * Status is kept as a string code, so setInspectionStatus takes any string and nothing here
	 * checks it.
	 */
	private String inspectionStatus = "3";
	/**
	 * repairFlag can only be written in this class; it has a setter and no getter.
	 */
	private boolean repairFlag = false;
	/**
	 * Remarks start empty rather than null, so callers can send or concatenate them without a null
	 * check.
	 */
	private String remarks = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public OptionsEnum.TYPE_INSPECTION getOption() {
		return option;
	}

	public void setOption(OptionsEnum.TYPE_INSPECTION option) {
		this.option = option;
	}

	public String getInspectionStatus() {
		return inspectionStatus;
	}

	public void setInspectionStatus(String inspectionStatus) {
		this.inspectionStatus = inspectionStatus;
	}

	public void setRepairFlag(boolean repairFlag) {
		this.repairFlag = repairFlag;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
