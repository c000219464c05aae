/*
 * Answers menu queries over the inspection event list in mConfig.AllEventsData. The list has three
 * levels, first, second and name, and each entry also carries an id and a description. Each query
 * scans every entry in order. Results go into lists held by this object and cleared at the start
 * of most queries, so a list returned earlier changes when the same query runs again.
 */
package com.valranix.ems.utils;

import com.valranix.ems.data.FistListData;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.NameData;
import com.valranix.ems.data.SecondData;

import java.util.ArrayList;
import java.util.List;

public class GetInspectionMoreData {

    private String TAG = "GetInspectionMoreData";
    /**
     * The reference is taken when the object is built, so a list assigned to mConfig.AllEventsData
     * later is not seen by this instance.
     */
    List<InspectionEventsData> data = mConfig.AllEventsData;
    List<FistListData> FistListdata = new ArrayList<FistListData>();
    List<String> fistList = new ArrayList<String>();
    List<SecondData> SecondListdata = new ArrayList<SecondData>();
    List<String> SecondList = new ArrayList<String>();
    List<NameData> NameListdaa = new ArrayList<NameData>();
    List<String> NameList = new ArrayList<String>();
    List<String> DescList = new ArrayList<String>();

    /*
    获取一级菜单
     */
    public List<FistListData> getFist() {
        // Every entry is copied as an id and first-level pair, then duplicates by first-level name
        // are removed.
        for (InspectionEventsData item : data) {
            FistListData fd = new FistListData();
            String fistname = item.getFirst();
            String id = item.getId();
            fd.setId(id);
            fd.setFirst(fistname);
            FistListdata.add(fd);

        }
        //筛选掉一级里面相同的数据
        for (int i = 0; i < FistListdata.size(); i++) {
            for (int j = FistListdata.size() - 1; j > i; j--) {
                if (FistListdata.get(i).getFirst().equals(FistListdata.get(j).getFirst())) {
                    FistListdata.remove(j);
                }
            }
        }

        return FistListdata;

    }

    /*
    根据一级菜单获取二级
     */
    public List<SecondData> getgetSecondByFist(String name) {
        // Cleared first, so only the matches for this name are returned, in list order and with
        // duplicates kept.
        SecondListdata.clear();
        for (InspectionEventsData item : data) {
            SecondData sd = new SecondData();
            String fistname = item.getFirst();
            if (fistname.equals(name)) {
                String Secondname = item.getSecond();
                String id = item.getId();
                sd.setSecond(Secondname);
                sd.setId(id);

                SecondListdata.add(sd);
            }

        }
        return SecondListdata;

    }

    /*
    根据二级获取三级
     */
    public List<NameData> getnameBySecond(String Secondname) {
        // Matches by second-level name alone, so entries with the same second level under
        // different first levels are all returned.
        NameListdaa.clear();
        for (InspectionEventsData item : data) {
            NameData nd = new NameData();
            String Second = item.getSecond();
            if (Second.equals(Secondname)) {
                String name = item.getName();
                String id = item.getId();
                nd.setName(name);
                nd.setId(id);


                NameListdaa.add(nd);


            }

        }
        return NameListdaa ;
    }

    /*
	根据三级获取描述
	 */
    public List<String> getDescByName(String name) {
        // Collects the description of every entry with this name, in list order.
        DescList.clear();
        for (InspectionEventsData item : data) {
            String names = item.getName();
            if (names.equals(name)) {
                String desc = item.getDesc();

                DescList.add(desc);
            }
        }
        return DescList;

    }

    /*
	获取描述
	 */
    public String getDescStringByName(String name) {
        String desc = null;

        // The scan does not stop at a match, so the last matching entry's description wins. The
        // result is null when nothing matches.
        for (InspectionEventsData item : data) {
            String names = item.getName();
            if (names.equals(name)) {
                desc = item.getDesc();
            }

        }

        return desc;

    }

    /*
    通过一级查Id
     */
    public String getIdByFist(String fist) {
        String id = null;
        // Calling equals on the argument means an entry whose first level is null simply does not
        // match. The last match wins and the result is null when none match.
        for (InspectionEventsData item : data) {
            String fistname = item.getFirst();
            if (fist.equals(fistname)) {
                id = item.getId();
            }
        }
        return id;
    }

    /*
	通过二级查Id
	 */
    public String getIdBySecond(String second) {
        String id = null;
        // Like getIdByFist: the id of the last matching entry, or null.
        for (InspectionEventsData item : data) {
            String secondname = item.getSecond();
            if (second.equals(secondname)) {
                id = item.getId();
            }
        }
        return id;
    }

    /*
	通过三级查Id
	 */
    public String getIdByName(String na) {
        String id = null;
        // Like getIdByFist: the id of the last matching entry, or null.
        for (InspectionEventsData item : data) {
            String name = item.getName();
            if (na.equals(name)) {
                id = item.getId();
            }
        }
        return id;
    }


}
