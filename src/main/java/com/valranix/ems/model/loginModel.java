/*
 * Sends a username and password as form fields to the login address and turns the JSON reply into
 * the signed-in technician. postRequest first checks the network connection and records a network
 * error without posting when there is none. DoThing reads the reply stream and clears the current
 * technician. On a successful reply it fills a TechnicianInfo and stores it in DataModel, shared
 * preferences and mConfig.userId_only. getResult afterwards tells whether the login itself
 * succeeded.
 */
package com.valranix.ems.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.utils.LogUtils;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录model
 */
public class loginModel extends HttpPostModel {
    /**
     * Not assigned anywhere in this class.
     */
    private String loginflag;
    private String loginUrl;

    private String tag;
    private String username;
    private String password;

    private Context context;
    /**
     * Login outcome written by DoThing and read back through getResult; it stays false until a
     * reply says the login succeeded.
     */
    private boolean success = false;
    private boolean needCache = true;


    public loginModel(Context context, String _username, String _password) {

        // The superclass gets the login address from the mConfig.loginUrl map under the key
        // "loginUrl", and "loginModel" as its tag.
        super(context, true, mConfig.loginUrl.get("loginUrl"), "loginModel");

        username = _username;
        password = _password;
        this.context = context;
    }


    @Override
    public boolean postRequest() {
        boolean reply = false;
        // Without a connection the status becomes ERROR_OF_NET and false is returned, so no
        // request is attempted offline.
        if (!NetworkUtils.isConn(context)) {
            setHttpData(false, HttpData.STATUS.ERROR_OF_NET);
        } else {
            reply = super.postRequest();
        }
        return reply;
    }


    @Override
    public List<NameValuePair> getPostParams() {

        // Form fields are posted as username and password pairs in that order.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        System.out.println("登录提交的数据：" + username);
        return params;
    }

    @Override
    public boolean DoThing(InputStream in) {
        //登陆默认失败
        success = false;
        // The stored technician is cleared first, so a failed or unreadable reply leaves no
        // earlier user signed in.
        DataModel.getInstance().setTechnicianInfo(null);
        try {
            StringBuilder reply_sb = new StringBuilder();
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            String line = bf.readLine();

            // Lines are joined with no separator; JSON does not need the line breaks.
            while (line != null) {
                reply_sb.append(line);
                line = bf.readLine();
            }

            String replyStr = reply_sb.toString();


            LogUtils.printWithLogCat(tag, replyStr);


            JSONObject reply = JSON.parseObject(replyStr);
            System.out.println("登录返回的结果：" + replyStr);

            if (!reply.isEmpty()) {
                // The comparison ignores case, so "TRUE" or "True" also count as success.
                if (reply.getString("loginStatus").equalsIgnoreCase("true")) {
                    success = true;
                    TechnicianInfo technicianInfo = new TechnicianInfo();
                    technicianInfo.setComapny(reply.getString("company"));
                    technicianInfo.setName(reply.getString("name"));

                    String usesrId = reply.getString("userID");


                    technicianInfo.setUserId(usesrId);

                    //登录成功后 改变配置文件中的用户id
                    mConfig.userId_only = usesrId;
                    System.out.println("usesrId=" + usesrId);


                    //登录成功后 将用户信息保存在数据模型中
                    DataModel.getInstance().setTechnicianInfo(technicianInfo);
                    //登录成功后保存用户信息
                    SharedUtil.saveTechnicianInfo(context, technicianInfo);
                    //用户ID为权限
                    SharedUtil.saveAuthorityKey(context, usesrId);
                    return true;
                } else {
                    success = false;
                    // The shared error text is set only when the reply says the login failed; an
                    // empty reply leaves it unchanged.
                    mConfig.ERROR_MSG = "登录失败，\n用户名或密码错误!";
                }
            }
            // The return value means a non-empty reply was parsed, not that the login succeeded: a
            // rejected login also returns true, so callers must check getResult.
            return !reply.isEmpty();
        } catch (Exception e) {
            // Any exception while reading or parsing falls through to return false with success
            // still false.
            e.printStackTrace();

        }
        return false;
    }


    /**
     * 获取登录结果是否成功
     *
     * @return 返回结果
     */
    public boolean getResult() {
        return success;
    }

}
