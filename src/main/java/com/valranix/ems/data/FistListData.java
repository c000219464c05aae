/*
 * Extends the inspection-event type with its own id and name and an optional child list of the
 * same type, so entries can nest. The child list is created on first add, and the lookup and
 * removal helpers treat a null list as empty.
 */
package com.valranix.ems.data;

import java.util.ArrayList;
import java.util.List;

public class FistListData extends InspectionEventsData{
	 //id
	 private String id;
	 //名称
	 private String name;
	 private List<FistListData> fistdata;
	 
	/**
	 * The overrides read and write fields declared here, not whatever the parent class stores.
	 */
	@Override
	public String getId() {
		return id;
	}
	@Override
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public List<FistListData> getFistdata() {
		return fistdata;
	}
	public void setFistdata(List<FistListData> fistdata) {
		this.fistdata = fistdata;
	}
	
	
	 /**
     * 集合实例的数据个数
     * 
     * @return int 个数
     */
    public int Count() {
        return fistdata == null ? 0 : fistdata.size();
    }
    
    public void AddData(FistListData bdata) {
        if (fistdata == null) {
        	fistdata = new ArrayList<FistListData>();
        }
        fistdata.add(bdata);
    }
    public void AddData(FistListData bdata, int index) {
        if (fistdata == null) {
        	fistdata = new ArrayList<FistListData>();
        }
        fistdata.add(index, bdata);
    }
    /**
     * Returns null when the list is null or the index is at or past its end: with 2 children,
     * GetData(2) gives null.
     */
    public FistListData GetData(int index) {
        return Count() > 0 && Count() > index ? fistdata
                .get(index) : null;
    }
    public void ClearDataList() {
        if (fistdata != null) {
        	fistdata.clear();
        }
    }
    
    
    public void removeDataByIndex(int index) {
        if (fistdata != null && Count() > 0 && Count() > index) {
        	fistdata.remove(index);
        }
    }

    public void removeData(FistListData data) {
        if (fistdata == null || data == null) {
            return;
        }
        fistdata.remove(data);
    }
    /**
     * After this the list is null, Count() returns 0, and the next AddData creates a new list.
     */
    public void releaseObject() {
        if (fistdata != null) {
        	fistdata.clear();
        	fistdata = null;
        }
    }

}
