/*
 * Bean for a second-level inspection group: an id, the second name and a nested list of further
 * SecondData groups.
 */
package com.valranix.ems.data;

import java.util.List;

/**
 * 检验二级菜单
 */
public class SecondData extends BaseData {
	//id
	private String id;
	//二级名称
	private String second;
	/**
	 * The child list has the same type, so groups can nest; it stays null until setSeconddata is
	 * called.
	 */
	private List<SecondData> seconddata;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public List<SecondData> getSeconddata() {
		return seconddata;
	}
	public void setSeconddata(List<SecondData> seconddata) {
		this.seconddata = seconddata;
	}
}
