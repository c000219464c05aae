/*
 * Holds one lazily created IvrJackService, the RFID jack reader, in static fields and acts as that
 * service's event adapter. open registers this object as the adapter. onStatusChange stores the
 * latest status in curStatus and forwards it to callBackHandler as a message's obj.
 * setCallBackHandler immediately replays the last status to a new handler.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import rfid.ivrjack.IvrJackAdapter;
import rfid.ivrjack.IvrJackService;
import rfid.ivrjack.IvrJackStatus;

/**
 * 管理IvrJack读卡服务的单例，需要时供其他界面调用<br>
 * 1:使用getInstance获得本类实例。<br>
 * 2:getIvrJackService获得IvrJackService的实例reader，可完成断开重链、压入RFID卡、启动后台读卡，获得功率等获取设备状态的操作<br>
 * 3:设置状态刷新handler，开始读卡<br>
 */
public class IvrJackServiceModel implements IvrJackAdapter
{

	public static IvrJackServiceModel instance;
	public static IvrJackService	reader	= null;
	public static IvrJackStatus curStatus;
	public Handler callBackHandler;
	
	private IvrJackServiceModel() {
		reader = new IvrJackService();
	}
	
	public static IvrJackServiceModel getInstance() 
	{
		// Creating the instance also replaces the static reader with a new service.
		if (instance == null)
			instance = new IvrJackServiceModel();
		return instance;
	}
	
	/** 获取IvrJackService实例 */
	public IvrJackService getIvrJackService() {
		return reader;
	}
	
	/** 销毁 */
	public static void resetData() 
	{
		// Drops the instance and the reader but keeps curStatus, so a handler attached after the
		// next getInstance still gets the last status.
		if (instance != null) {
			reader = null;
			instance = null;
		}
	}
	
	/** 设置状态刷新Handler */
	public void setCallBackHandler(Handler handler) {
		callBackHandler = handler;
		// Replays the cached status at once, so a newly attached screen does not wait for the next
		// change.
		if(handler != null && curStatus != null){
			Message msg = new Message();
			msg.obj = curStatus;
			handler.sendMessage(msg);
		}
	}
		
	/** 打开ReaderJack,开始读卡 */
	public void open(Context context) {
		reader.open(context,this);
	}
	
	/** 关闭ReaderJack */
	public void close() {
		if (null != reader){
			reader.close();
		}
	}

	@Override
	public void onConnect(String devive) 
	{
		
	}

	@Override
	public void onDisconnect() 
	{
		
	}

	@Override
	public void onStatusChange(IvrJackStatus status) {
		// Cached even when no handler is set, so a later setCallBackHandler can deliver it.
		curStatus = status;
		if(callBackHandler != null){
			Message msg = new Message();
			msg.obj = status;
			callBackHandler.sendMessage(msg);
		}
	}
}
