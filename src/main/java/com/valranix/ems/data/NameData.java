/*
 * Bean for a third-level inspection entry: an id, a name and a nested list of further NameData
 * entries.
 */
package com.valranix.ems.data;

import java.util.List;

/**
 * 检验三级菜单（检验项目名称）
 */
public class NameData extends BaseData {
	//id
	private String id;
	//名称
	private String name;
	/**
	 * The child list has the same type, so entries can nest; it stays null until setNamedata is
	 * called.
	 */
	private List<NameData> namedata;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<NameData> getNamedata() {
		return namedata;
	}
	public void setNamedata(List<NameData> namedata) {
		this.namedata = namedata;
	}
}
