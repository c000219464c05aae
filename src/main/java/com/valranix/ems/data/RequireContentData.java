package com.valranix.ems.data;

import java.io.Serializable;

/**
 * One requirement item. RequirementListData orders these items by index.
 */
public class RequireContentData  extends BaseData implements Serializable
{

	
	private String description ;
	private String requirement;
	private String key;
	private boolean repairFlag = false;
	/**
	 * Items never set report NO_MAINTENANCE, which is server flag "3".
	 */
	private OptionsEnum.TYPE option = OptionsEnum.TYPE.NO_MAINTENANCE;
	/**
	 * Sort key. Items are inserted before the first item with a larger index.
	 */
	private int index;
	private String remarks;//备注
	
	
	
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param requirement the requirement to set
	 */
	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	
	public void setRepairFlag(boolean repairFlag){
		this.repairFlag = repairFlag;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return the requirement
	 */
	public String getRequirement() {
		return requirement;
	}
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	
	public boolean getRepairFlag(){
		return this.repairFlag;
	}
	
	/**
	 * @return the option
	 */
	public OptionsEnum.TYPE getOption() {
		return option;
	}
	/**
	 * @param option the option to set
	 */
	public void setOption(OptionsEnum.TYPE option) {
		this.option = option;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRemarks() {
		return remarks;
	}
}
