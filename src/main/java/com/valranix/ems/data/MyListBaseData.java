/*
 * Keeps two independent lists, one of BaseData and one of inspection events, each created lazily
 * the first time it is read or added to. The plain-named methods work on the BaseData list and the
 * ones ending in 2 work on the event list, except the indexed AddData overload that takes an
 * event. Lookups and removals do nothing or return null on a missing list or on an index at or
 * past the end.
 */
package com.valranix.ems.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MyListBaseData implements Serializable {
	
    private ArrayList<BaseData> dataList = null;
    private ArrayList<InspectionEventsData> List = null;
    

    public void setDataList(ArrayList<BaseData> dataList) {
        this.dataList = dataList;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one that later adds also use.
     */
    public ArrayList<BaseData> getDataList() {
        if (dataList == null) {
        	dataList = new ArrayList<BaseData>();
        }
        return dataList;
    }

    public ArrayList<InspectionEventsData> getDataList2() {
        if (List == null) {
        	List = new ArrayList<InspectionEventsData>();
        }
        return List;
    }

    /**
     * 集合实例的数据个数
     * 
     * @return int 个数
     */
    public int Count() {
        // Counts only the BaseData list; the event list's size is not included.
        return dataList == null ? 0 : dataList.size();
    }
    

    public void AddData(BaseData bdata) {
        if (dataList == null) {
        	dataList = new ArrayList<BaseData>();
        }
        dataList.add(bdata);
    }

    public void AddData2(InspectionEventsData bdata) {
        if (List == null) {
        	List = new ArrayList<InspectionEventsData>();
        }
        List.add(bdata);
    }
    
    public void AddData(BaseData bdata, int index) {
        if (dataList == null) {
        	dataList = new ArrayList<BaseData>();
        }
        dataList.add(index, bdata);
    }
    /**
     * Despite the shared name, this overload inserts into the event list, not dataList.
     */
    public void AddData(InspectionEventsData bdata, int index) {
        if (List == null) {
        	List = new ArrayList<InspectionEventsData>();
        }
        List.add(index, bdata);
    }

    public BaseData GetData(int index) {
        return Count() > 0 && Count() > index ? dataList
                .get(index) : null;
    }

    public InspectionEventsData GetData2(int index) {
        // Also rejects negative indexes: GetData2(-1) gives null, as does GetData2(3) on a list of
        // 3.
        return List != null && index >= 0 && List.size() > index ? List
                .get(index) : null;
    }
    public void ClearDataList() {
        if (dataList != null) {
        	dataList.clear();
        }
    }
    
    
    public void ClearDataList2() {
        if (List != null) {
        	List.clear();
        }
    }
    
    
    public void removeDataByIndex2(int index) {
        if (List != null && index >= 0 && List.size() > index) {
            List.remove(index);
        }
    }
    
    public void removeDataByIndex(int index) {
        if (dataList != null && Count() > 0 && Count() > index) {
            dataList.remove(index);
        }
    }

    public void removeData2(InspectionEventsData data) {
        if (List == null || data == null) {
            return;
        }
        List.remove(data);
    }
    public void removeData(BaseData data) {
        if (dataList == null || data == null) {
            return;
        }
        dataList.remove(data);
    }
    /**
     * Only the BaseData list is cleared and dropped; the event list keeps its contents.
     */
    public void releaseObject() {
        if (dataList != null) {
        	dataList.clear();
        	dataList = null;
        }
    }
}
