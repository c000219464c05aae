/*
 * Holds one group of requirements: a type name, the RequirementListData of its entries, and a list
 * of further RequirePartData objects in fistdata. All members are plain accessors with no checks.
 */
package com.valranix.ems.data;

import java.util.List;

public class RequirePartData extends BaseData
{
	private String typeName ;
	private RequirementListData requirementListData ;
	private List<RequirePartData> fistdata;
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setRequirementListData(RequirementListData requirementListData) {
		this.requirementListData = requirementListData;
	}
	/**
	 * @return the typeName
	 */
	public String getTypeName() {
		return typeName;
	}
	/**
	 * @return the requirementListData
	 */
	public RequirementListData getRequirementListData() {
		return requirementListData;
	}
	
	public List<RequirePartData> getFistdata() {
		return fistdata;
	}
	public void setFistdata(List<RequirePartData> fistdata) {
		this.fistdata = fistdata;
	}
	
	
}
