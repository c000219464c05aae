/*
 * Holds the server's relative API paths and joins each one with a base address. The base comes
 * from the ems.server system property, read once when the class loads, with a default when the
 * property is not set. The base ends in "/", so the paths start without one. Each getter returns a
 * fresh concatenation and shares no other state.
 */
package com.valranix.ems.utils;

//关于地址统一存储于该类里
public class UrlUtils {
    /**
     * Changing the ems.server property after this class has loaded has no effect, since the value
     * is read only once.
     */
    private static String testUrlHeader = System.getProperty("ems.server", "http://server.example/");

    //登录接口
    private static String loginUrl_cs = "userInfo/clientLogin";
    //获取电梯保养事件
    private static String getMaintainEventsUrl_cs = "maintainEvent/getMaintainEvents";
    //保养记录提交
    private static String UploadRecordPostUrl_cs = "maintainRecord/save";
    //修改密码
    private static String ChangePassWordUrl_cs = "userInfo/changePwd";
    //故障上报提交
    private static String getSubmitFailureUrl_cs = "maintainRecord/addMalfunction";
    //获取电梯列表接口
    private static String getElevatorListDataUrl_cs = "elevator/getElevatorByProperty";
    //电梯扫描的信息
    private static String getElevatorInfoUrl_cs = "elevator/getElevatorByCode";

    //定检登录接口
    private static String inspectionUrl_cs = "userInfo/insClientLogin";
    //定检电梯扫描的信息
    private static String getInspectionElevatorInfoUrl_cs = "elevator/getElevatorByCode";
    //获取定检类型
    private static String getInspectionTypesUrl_cs = "inspectionEvent/getInspectionType";
    //获取定检列表接口
    private static String getInspectionEventsUrl_cs = "inspectionEvent/getInspectionEventByType";
    //定检保存提交
    private static String getInspectionSaveRecordUrl_cs = "inspectionRecord/addInspectionRecord";


    public static String getLoginUrl() {
        return testUrlHeader + loginUrl_cs;
    }

    public static String getinspectionUrl() {
        return testUrlHeader + inspectionUrl_cs;
    }

    public static String getGetElevatorInfoUrl() {
        return testUrlHeader + getElevatorInfoUrl_cs;
    }

    public static String getGetMaintainEventsUrl() {
        return testUrlHeader + getMaintainEventsUrl_cs;
    }

    public static String getUploadRecordPostUrl() {
        return testUrlHeader + UploadRecordPostUrl_cs;
    }

    public static String getChangePassWordUrl() {
        return testUrlHeader + ChangePassWordUrl_cs;
    }

    public static String getInspectionElevatorInfoUrl() {
        return testUrlHeader + getInspectionElevatorInfoUrl_cs;
    }

    public static String getGetInspectionTypesUrl() {
        return testUrlHeader + getInspectionTypesUrl_cs;
    }

    public static String getGetInspectionEventsUrl() {
        return testUrlHeader + getInspectionEventsUrl_cs;
    }

    public static String getInspectionSaveRecordUrl() {
        return testUrlHeader + getInspectionSaveRecordUrl_cs;
    }

    public static String GetgetSubmitFailureUrl() {
        return testUrlHeader + getSubmitFailureUrl_cs;
    }


    /**
     * Builds the elevator list address the same way as the other getters.
     */
    public static String GetElevatorListDataUrl(){
        return testUrlHeader+getElevatorListDataUrl_cs;
    }
}
