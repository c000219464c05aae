/*
 * Carries one inspection project category as a BaseData item, with its name and id stored as given
 * by the setters.
 */
package com.valranix.ems.data;

/**
 * 巡检项目类别
 */
public class InspectionTypeListData  extends BaseData {
	//项目名称
	private String inspectionTpyename;
	//项目id
	private String inspectionTpyeId;

	/**
	 * 项目名称
	 */
	public String getInspectionTpyename() {
		// The fields have no initial value, so both getters return null before their setter runs.
		return inspectionTpyename;
	}
	/**
	 * 项目名称
	 */
	public void setInspectionTpyename(String inspectionTpyename) {
		this.inspectionTpyename = inspectionTpyename;
	}
	/**
	 * 项目id
	 */
	public String getInspectionTpyeId() {
		return inspectionTpyeId;
	}
	/**
	 * 项目id
	 */
	public void setInspectionTpyeId(String inspectionTpyeId) {
		this.inspectionTpyeId = inspectionTpyeId;
	}

}
