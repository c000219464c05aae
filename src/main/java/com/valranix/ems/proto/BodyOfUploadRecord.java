/*
 * Builds the JSON body for uploading one maintenance record. Callers fill the fields through the
 * setters, then getBody writes them into a fastjson JSONObject. Each checklist item is turned into
 * an entry of an "items" array that holds event_id, status and remarks. getBody returns null when
 * there is no context or a JSONException occurs.
 */
package com.valranix.ems.proto;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;

import java.util.List;

public class BodyOfUploadRecord implements ProtoBody {

    private String elevator_id;
    private long maintainStartTimestamp;
    private long maintainEndTimestamp;
    private String maintainType;
    private String principal;
    /**
     * Every element must be a RequireContentData, because getBody casts each one to that type.
     */
    private List<BaseData> items = null;
    private String technicianID;
    private String userID;
    private String inspectionType;


    public void setUserID(String _userID) {
        userID = _userID;
    }

    public void setElevatorId(String _elevatorId) {
        elevator_id = _elevatorId;
    }

    public void setMaintainType(String _maintainType) {
        maintainType = _maintainType;
    }

    public void setInspectionType(String _inspectionType) {
        inspectionType = _inspectionType;
    }

    public void setTechnicianID(String _technicianID) {
        technicianID = _technicianID;
    }


    public void setMaintainStartTimestamp(long _st) {
        maintainStartTimestamp = _st;
    }

    public void setMaintainEndTimestamp(long _et) {
        maintainEndTimestamp = _et;
    }

    public void setPrincipal(String _principal) {
        principal = _principal;
    }

    public void setItemsList(List<BaseData> _items) {
        items = _items;
    }

    @Override
    public Object getBody(Context _context) {
        // A null context gives a null body, even though the fields below do not use the context.
        if (_context == null) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject();
            // Unset string fields are written as null values, and unset timestamps as 0.
            json.put("elevator_id", elevator_id);
            json.put("maintainStartTimestamp", maintainStartTimestamp);
            json.put("maintainEndTimestamp", maintainEndTimestamp);
            json.put("maintainType", maintainType);
            json.put("principal", principal);
            json.put("technicianID", technicianID);
            json.put("userID",userID);
            json.put("inspectionType", inspectionType);



            // With no item list the body is returned without an "items" key at all, not with an
            // empty array.
            if (items == null) {
                return json;
            }
            JSONArray arr = new JSONArray();
            for (int k = 0; k < items.size(); ++k) {
                RequireContentData tmpData = (RequireContentData) items.get(k);
                // Null entries are skipped, so the array can be shorter than the list.
                if (tmpData == null) {
                    continue;
                }
                JSONObject js = new JSONObject();
                js.put("event_id", tmpData.getIndex());
                // The item's option enum becomes the server's status flag through
                // OptionsEnum.getServiceFlagByEnum.
                js.put("status", OptionsEnum.getServiceFlagByEnum(tmpData.getOption()));
                // A missing remark is sent as an empty string, so every entry carries a remarks
                // key.
                if (tmpData.getRemarks() == null) {
                    js.put("remarks", "");
                } else {
                    js.put("remarks", tmpData.getRemarks());
                }
                arr.add(js);
            }

            json.put("items", arr);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the whole body is dropped and null is returned.
            json = null;
        }
        return json;
    }
}
