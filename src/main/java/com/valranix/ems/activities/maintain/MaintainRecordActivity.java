/*
 * Shows the maintenance checklist for the current elevator and saves or uploads it as a
 * maintenance record. initOrUpListData merges the requirement items of every part into one list,
 * which the ListView shows and mConfig.requirementLists shares. Tapping an item opens
 * MaintainRequirementActivity, and the list is rebuilt when this screen restarts. Save writes a
 * record map into the stored record list. Upload first checks that every item is done, then
 * fetches network time on a worker thread and uses myHandler to choose between a warning that the
 * job was too short and a prompt for a second technician's name before confirming by scan or NFC.
 */
package com.valranix.ems.activities.maintain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.MaintainRecordAdapter;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.zxing.CaptureActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaintainRecordActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Position in the stored record list of the record for this elevator; it is used only while
	 * ishave is true.
	 */
	private int Listindex = 0;
	/**
	 * Set when the save button finds a matching stored record and never reset afterwards.
	 */
	boolean ishave = false;
	boolean iscomplete = false;
	private MaintainRecordAdapter adapter;
	List<Map<String, Object>> MaintainRecordList;
	Map<String, Object> MaintainRecordMap;
	MyListBaseData requirePartList;
	private MyListBaseData requireList;
	private ListView requirementListView;
	/**
	 * startTime, endTime and time are written by the worker thread in isCanSubmit and read on the
	 * UI thread in showCannotDialog.
	 */
	long startTime;
	long endTime;
	long time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_record_activity);
		requirementListView = (ListView) findViewById(R.id.require_list);
			// Without a part list there is nothing to show, so the activity closes and no
			// listeners are attached.
			if (DataModel.getInstance().getRequirePartList() == null) {
				finish();
			}else{
				
		findViewById(R.id.saveBtn).setOnClickListener(this);
		findViewById(R.id.sendBtn).setOnClickListener(this);
		requirementListView.setOnItemClickListener(this);
		initOrUpListData();
			}
		
	}

	@Override
	protected void onRestart() {
		// Returning from the item screen opened by onItemClick lands here, so the list is rebuilt
		// to show the current item states.
		initOrUpListData();
		super.onRestart();
	}

	private void initOrUpListData() {
		 // The elevator is looked up in the in-memory map first, and the map stored by SharedUtil
		 // is the fallback when it is missing there.
		 ElevatorListData elevatorlist=(ElevatorListData)mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
		 if (elevatorlist == null) {
			 Map<String, ElevatorListData> ElevatorList_Map=SharedUtil.readElevatorList(MaintainRecordActivity.this);
			 elevatorlist=ElevatorList_Map.get(mConfig.ELEVATOR_ID);
		}
		 MyListBaseData requirePartList = elevatorlist.getRequirePartList();
		
		// An elevator with no part list of its own falls back to the part list held by DataModel.
		if(requirePartList==null){
			requirePartList=DataModel.getInstance().getRequirePartList();
		}
		// The list is created once and then cleared and refilled in place, because the adapter
		// keeps the list it was given when it was built.
		if (requireList == null) {
			requireList = new MyListBaseData();
		} else {
			requireList.ClearDataList();
		}
		if (requirePartList != null) {
			Log.i("888", "requirePartList != null");
			for (int i = 0; i < requirePartList.Count(); i++) {
				RequirePartData requirePartData = (RequirePartData) requirePartList
						.GetData(i);
				// Parts that are null or have no requirement list add nothing, so the flattened
				// list holds items from the remaining parts in part order.
				if (requirePartData != null && requirePartData.getRequirementListData()!=null) {
					for (int j = 0; j < requirePartData.getRequirementListData().Count(); j++) {
						requireList.AddData(requirePartData.getRequirementListData().GetData(j));
					}
				}
			}
		}
		Log.i("888", "requireList.Count()=" + requireList.Count());
		if (adapter == null) {
			adapter = new MaintainRecordAdapter(this, requireList.getDataList());
			requirementListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Published so that save() can store the same items under "requireList".
		mConfig.requirementLists = requireList.getDataList();
		Log.i("888", "mConfig.requirementLists =" + requireList.getDataList().size());
	}

	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.sendBtn:// 上传
			if(isComplete()){
				isCanSubmit();
			}else{
				showNoComplete();
			}
			break;
		case R.id.saveBtn:// 保存
			try {
				List<Map<String, Object>> MaintainRecordList = SharedUtil.readMaintainRecordList(this);
				// Looks for a stored record whose elevator device number matches any of four known
				// IDs. The loop does not stop at the first hit, so Listindex ends on the last
				// match. A record without ElevatorInfo throws, and the catch below shows the
				// save-failed toast.
				if (MaintainRecordList != null && !MaintainRecordList.isEmpty()) {
					for (int i = 0; i < MaintainRecordList.size(); i++) {
						ElevatorInfo elevatorInfo = (ElevatorInfo) MaintainRecordList
								.get(i).get("ElevatorInfo");
						String DeviceNo = elevatorInfo.getDeviceNo();
						if (DeviceNo.equals(mConfig.ELEVATOR_ID)
								|| DeviceNo.equals(mConfig.LAST_ELEVATOR_ID)
								|| DeviceNo.equals(DataModel.getInstance().getElevatorInfo().getDeviceNo())
								|| DeviceNo.equals(SharedUtil.readElevatorInfo(this)
										.getDeviceNo())) {
							Listindex = i;
							ishave = true;
						}
					}
				}
				// Saving is allowed only when no item is still unmaintained. Otherwise a
				// save-specific notice is shown.
				if(isComplete()){
					save();
				}else{
					showNoComplete2();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MaintainRecordActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:

			break;

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;

		if (adapter != null) {
			// The chosen item is passed through a static field rather than through the intent.
			MaintainRequirementActivity.curChoiceRequireContentData = (RequireContentData) adapter.getItem(position);
			intent = new Intent(MaintainRecordActivity.this,
					MaintainRequirementActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds one record map from DataModel state and stores it, either replacing the matching
	 * stored record or appending a new one.
	 */
	private void save() {
		String maintenanceType = DataModel.getInstance().getMaintenanceType();
		long startTime = DataModel.getInstance().getStartTime();
		
		 // A result of 0 from the network-time helper means no time was obtained, so the device
		 // clock is used instead.
		 long endTime = Utils.getBJCurTime();
			if(endTime==0){
				endTime = Utils.getCurTime();
			}
		List<BaseData> items = new ArrayList<>();
		boolean isBreakdownFlag = false;

		MyListBaseData requirePartList = DataModel.getInstance().getRequirePartList();
		if (requirePartList != null) {
			for (int i = 0; i < requirePartList.Count(); i++) {
				RequirePartData requirePartData = (RequirePartData) requirePartList
						.GetData(i);
				if (requirePartData != null && requirePartData.getRequirementListData()!=null) {
					for (int j = 0; j <requirePartData.getRequirementListData().Count(); j++) {
						RequireContentData tmpData = (RequireContentData) requirePartData
								.getRequirementListData().GetData(j);
						// One item marked HAVE_PROBLEM is enough to flag the whole record as a
						// breakdown, and every item is still added to items.
						if (tmpData != null
								&& tmpData.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM) {
							isBreakdownFlag = true;
						}
						items.add(tmpData);
					}
				}
			}
		}
		MaintainRecordList = SharedUtil.readMaintainRecordList(MaintainRecordActivity.this);
		// When nothing is stored yet, the in-memory list from mConfig becomes the list that is
		// extended and saved.
		if (MaintainRecordList == null || MaintainRecordList.isEmpty()) {
			MaintainRecordList = mConfig.MaintainRecordList;
		}
		// The shared map in mConfig is cleared and refilled, not newly created, so every caller
		// that holds it sees these values.
		MaintainRecordMap = mConfig.MaintainRecordMap;
		MaintainRecordMap.clear();
		MaintainRecordMap.put("TechnicianInfo", DataModel.getInstance().getTechnicianInfo());
		MaintainRecordMap.put("ElevatorInfo", DataModel.getInstance().getElevatorInfo());
		MaintainRecordMap.put("maintenanceType", maintenanceType);
		MaintainRecordMap.put("startTime", startTime);
		MaintainRecordMap.put("endTime", endTime);
		MaintainRecordMap.put("principal", "");
		MaintainRecordMap.put("items", items);
		MaintainRecordMap.put("isBreakdownFlag", isBreakdownFlag);
		MaintainRecordMap.put("breakdownType", 0);
		MaintainRecordMap.put("requireList", mConfig.requirementLists);
		MaintainRecordMap.put("isSendFlag", false);

		// Replaces the record at Listindex only if the save button found a match. Otherwise the
		// record is appended.
		if (MaintainRecordList.size() > 0 && ishave) {
			MaintainRecordList.set(Listindex, MaintainRecordMap);
		} else {
			MaintainRecordList.add(MaintainRecordMap);
		}
		SharedUtil.saveMaintainRecordList(MaintainRecordActivity.this,MaintainRecordList);
	}
	
	/**
	 * Works out how long the job took and lets myHandler pick the next dialog. The network call
	 * runs on a separate thread because Android does not allow network access on the main thread.
	 */
	private void isCanSubmit() {
		startTime = DataModel.getInstance().getStartTime();
		new Thread(){   
			public void run() {
		try {  
	        //取得资源对象  
	        URL url = new URL("http://www.bjtime.cn");  
	        //生成连接对象  
	        URLConnection uc = url.openConnection();  
	        //发出连接  
	        uc.connect();   
	        //取得网站日期时间  
	         endTime = uc.getDate();
	        // URLConnection.getDate returns 0 when the response has no Date header, which is the
	        // case that falls back to the phone clock.
	        if(endTime==0){
	        	endTime = Utils.getCurTime();
	    		System.out.println("北京时间获取失败了，设置手机的时间=="+Utils.LongToDate(endTime));
	        }
	        time=endTime-startTime;
			// The threshold is 15 × 60 × 1000 = 900000 ms. A 20-minute job (1200000 ms) sends
			// message 1 and goes straight to the name prompt. A 10-minute job (600000 ms) sends
			// message 2, the too-short warning.
			if(time>15*60*1000){
				mConfig.ishaveOtherUserName=true;
				myHandler.sendEmptyMessage(1);
			}else{
				myHandler.sendEmptyMessage(2);
			}
	    } catch(Exception ee) {  
	        ee.printStackTrace();  
			System.out.println("获取的北京时间发生异常了=="+Utils.LongToDate(endTime));
	        // On any failure, such as no network, the same 15-minute check runs against the phone
	        // clock.
	        endTime = Utils.getCurTime();
	        time=endTime-startTime;
			if(time>15*60*1000){
				mConfig.ishaveOtherUserName=true;
				myHandler.sendEmptyMessage(1);
			}else{
				myHandler.sendEmptyMessage(2);
			}
	    }  
			   };   
			 }.start();  
	}

	/**
	 * Warns that the job was short. "Wait" just closes the dialog, and "Upload now" marks that
	 * another technician is recorded and opens the name prompt. Back also cancels.
	 */
	private void showCannotDialog() {
		long min_long=time/(60*(long)1000);
		long sec_long=(time%(60*(long)1000))/((long)1000);
		InfoDialog.showCustomDialog(MaintainRecordActivity.this, "上传提示", "本次维保时间过短,请仔细检查各维保项目，确认无误后再上传","等会再说", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}, "现在上传", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mConfig.ishaveOtherUserName=true;
						ShowWriteOtherName();
					}
				}, 
				new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							return true;
						} else {
							return false;
						}
					}
				});
	}
	/**
	 * Asks whether anyone else took part. "Yes" opens the name prompt, and "No" clears
	 * mConfig.ishaveOtherUserName.
	 */
	private void showNextDialog() {
		InfoDialog.showCustomDialog(MaintainRecordActivity.this, "提示", "是否有其他人一起维保？", "是", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ShowWriteOtherName();
						mConfig.ishaveOtherUserName=true;
					}
				}, "否", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mConfig.ishaveOtherUserName=false;
						dialog.dismiss();
					}
				}, 
				new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							return true;
						} else {
							return false;
						}
					}
				});
		
	}

	/**
	 * Created on the main thread with its looper, so the worker thread's messages are handled
	 * where dialogs may be shown. Message 1 means long enough and message 2 means too short.
	 */
	Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ShowWriteOtherName();
				break;

			case 2:
				showCannotDialog();
				break;
			default:
				break;
			}
		};
	};
	AlertDialog alert = null;  
	public void ShowWriteOtherName() {
		// Skips building a new dialog while one is still on screen, so repeated triggers do not
		// stack prompts.
		if(alert == null || !alert.isShowing())  
        {  
			final EditText et  = new EditText(this);
			// Pre-fills the name entered last time, if there is one.
			if(mConfig.OtherUserName!=null&&!mConfig.OtherUserName.equals("")){
				et.setText(mConfig.OtherUserName);
			}
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle("请输入另一位维保人员的姓名").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 
                  public void onClick(DialogInterface dialog, int which) {
                       String input = et.getText().toString().trim();
                       // With an empty entry, the private mShowing flag inherited by the dialog is
                       // set to false. The automatic dismiss after the button click then does
                       // nothing, so the prompt stays open for another try. Reflection errors are
                       // only logged.
                       if (input.equals("") || input == null) {  
                           Toast.makeText(MaintainRecordActivity.this,"输入不能为空", Toast.LENGTH_SHORT).show();  
                           try {  
                               Field field = dialog.getClass().getSuperclass()  
                                       .getDeclaredField("mShowing");  
                               field.setAccessible(true);  
                               // 将mShowing变量设为false，表示对话框已关闭  
                               field.set(dialog, false);  
                               
                           } catch (Exception e) {  
                               e.printStackTrace();  
                           }  
                       } else {  
                           // 在输入框输入了内容才响应关闭事件  
                    	   mConfig.OtherUserName=input;
                    	   // WHOWHAT values 1 and 4 open the scanner with where = 3 and
                    	   // record_type = 1. Value 2 opens NFC confirmation with where = 2, and
                    	   // value 3 with where = 1. Any other value starts nothing, but the name
                    	   // is still kept and the dialog closes.
                    	   if(mConfig.WHOWHAT==1){
                    		   Intent intent=new Intent(MaintainRecordActivity.this, CaptureActivity.class);
                    		   intent.putExtra("where", 3);
                    		   intent.putExtra("record_type", 1);
                    		   startActivity(intent);
                    	   }
                    	   if(mConfig.WHOWHAT==2){
                    		   Intent intent = new Intent(MaintainRecordActivity.this, NfcConfirmRecordActivity.class);
                    		   intent.putExtra("where", 2);
                    		   startActivity(intent);
                    	   }
                    	   if(mConfig.WHOWHAT==3){
                    		   Intent intent = new Intent(MaintainRecordActivity.this, NfcConfirmRecordActivity.class);
                    		   intent.putExtra("where", 1);
                    		   startActivity(intent);
                    	   }
                    	   if(mConfig.WHOWHAT==4){
                    		   Intent intent=new Intent(MaintainRecordActivity.this, CaptureActivity.class);
                    		   intent.putExtra("where", 3);
                    		   intent.putExtra("record_type", 1);
                    		   startActivity(intent);
                    	   }
                           try {  
                               // mShowing is set back to true, since an earlier empty attempt may
                               // have left it false, and dismiss only closes a dialog it believes
                               // is showing.
                               Field field = dialog.getClass().getSuperclass()  
                                       .getDeclaredField("mShowing");  
                               field.setAccessible(true);  
                               field.set(dialog, true);  
                           } catch (Exception e) {  
                               e.printStackTrace();  
                           }  
                           dialog.dismiss();  
                       }  

                 }
             }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
           
                 public void onClick(DialogInterface dialog, int which) {  
                     // 将mShowing变量设为true，表示对话框就要关闭  
                     try {  
                         // Restores mShowing for the same reason, so "Cancel" closes the dialog
                         // even after an empty attempt.
                         Field field = dialog.getClass().getSuperclass()  
                                 .getDeclaredField("mShowing");  
                         field.setAccessible(true);  
                         field.set(dialog, true);  
                     } catch (Exception e) {  
                         e.printStackTrace();  
                     }  
                     // 关闭alert对话框架  
                     dialog.dismiss();  
                 }  
             });  
           
             DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {  
           
                 public boolean onKey(DialogInterface dialog, int keyCode,  
                         KeyEvent event) {  
                     if (keyCode == KeyEvent.KEYCODE_BACK) {  
                         dialog.cancel();  
                         return true;  
                     }  
                     else {  
                         return false;  
                     }  
                 }  
           
             };  
             alert = builder.create();  
             alert.show();  
        }  
		
	}
	
	/**
	 * Returns false if any item's option name equals the not-maintained label, and true otherwise,
	 * including for an empty list. It depends on requireList having been built by
	 * initOrUpListData, and it also stores the result in iscomplete.
	 */
	public  boolean isComplete() {
		int num=0;
		for (int i = 0; i < requireList.getDataList().size(); i++) {
			RequireContentData rcd = (RequireContentData) requireList.getDataList().get(i);
			if(OptionsEnum.getNameByEnum(rcd.getOption()).equals("未维保")){
				num++;
			}
		}
		if(num>0){
			iscomplete=false;
		}else{
			iscomplete=true;
		}
		return iscomplete;
	}

	/**
	 * Tells the user that upload is blocked until every item is maintained. The save button uses
	 * showNoComplete2, which has the same layout with save wording.
	 */
	private void showNoComplete() {
		InfoDialog.showCustomDialog(MaintainRecordActivity.this, "上传提示", "维保未完成，请维保完所有的项目后再提交！", "确定", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
					}
				}  , 
				new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							return true;
						} else {
							return false;
						}
					}
				});
	}
	private void showNoComplete2() {
		InfoDialog.showCustomDialog(MaintainRecordActivity.this, "保存提示", "维保未完成，请维保完所有的项目后再保存！", "确定", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
					}
				}  , 
				new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							return true;
						} else {
							return false;
						}
					}
				});
	}
}
