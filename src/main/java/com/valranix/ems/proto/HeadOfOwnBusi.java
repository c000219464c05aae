/*
 * Builds a message header from the device IMEI and IMSI. Both are read through Utils once, in the
 * constructor. getHead then puts these stored values into a fresh JSONObject on each call, or
 * returns null if a JSONException occurs.
 */
package com.valranix.ems.proto;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.utils.Utils;

public class HeadOfOwnBusi implements ProtoHead {
    private String imei;
    private String imsi;
    private HeadOfOwnBusi(){
        // 私有化的构造函数

    }
    /**
     * The context is used only here to read the identifiers and is not kept.
     */
    public HeadOfOwnBusi(Context _context){
        this();
        imei = Utils.getImei(_context);
        imsi = Utils.getImsi(_context);

    }
    @Override
    public Object getHead() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("imei", imei);
            json.put("imsi", imsi);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
