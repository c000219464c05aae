/*
 * Shows the elevators loaded for the current job, lets the user open one for detail, or pick
 * several for submission, and gates that submission. The list comes from a shared in-memory map
 * or, failing that, saved storage, and is built once in onResume. Submitting copies the checked
 * entries into mConfig.ElevatorLis_List and refuses if any lacks one of four completion flags. It
 * then compares elapsed time against a minimum on a worker thread and reports back through
 * myHandler. Either outcome can end in the other-maintainer name prompt, whose confirm button
 * routes onward according to mConfig.WHOWHAT.
 */
package com.valranix.ems.activities;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valranix.ems.activities.maintain.NfcConfirmRecordActivity;
import com.valranix.ems.adapter.ElevatorListAdapter;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorListData;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElevatorListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	Button back, submit;
	List<ElevatorListData> list = new ArrayList<ElevatorListData>();
	ListView lv;
	ElevatorListAdapter adapter;
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Positions of the checked rows, rebuilt on every submit tap; its size also scales the minimum
	 * time.
	 */
	List<Integer> listItemID = new ArrayList<Integer>();
	/**
	 * Elapsed milliseconds from the job start to the fetched current time, written by the timing
	 * thread and read after its handler message.
	 */
	private long time;

	int checkNum;
	/**
	 * Created on the main thread, so messages from the timing thread are handled here on the UI
	 * thread: what 1 opens the name prompt directly, and what 2 warns that the session was too
	 * short.
	 */
	Handler myHandler = new Handler() {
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
		}
	};

	long startTime, endTime;

	/**
	 * Kept so ShowWriteOtherName does not stack a second prompt over one already showing.
	 */
	AlertDialog alert = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elevator_list);
		findViewById(R.id.elevator_list_backbtn).setOnClickListener(this);
		findViewById(R.id.elevator_list_sendBtn).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.elevator_list);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

	}

	@SuppressWarnings("unchecked")
	private void adddata() {
		// Prefers the in-memory map and reads saved storage only when it is null; if that is null
		// too, the screen closes and the list stays empty.
		Map<String, Object> map = mConfig.ElevatorList_Map;
		if (map == null) {
			map = SharedUtil.readElevatorList(ElevatorListActivity.this);
			if (map == null) {
				finish();
				return;
			}
		}
		// Row order follows the map's key iteration, and these list positions are what the
		// adapter's checked indexes refer to.
		for (String key : map.keySet()) {
			list.add((ElevatorListData) map.get(key));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The list and adapter are built only once; later resumes just request a refresh, so
		// changes to the same entries made after opening the detail screen are shown without
		// reloading.
		if (adapter == null) {
			adddata();
			adapter = new ElevatorListAdapter(list, this);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.elevator_list_backbtn:
			ShowBackDialog();
			break;
		case R.id.elevator_list_sendBtn:
			listItemID.clear();
			// mChecked is indexed by row position, so each true index i selects list.get(i).
			for (int i = 0; i < ElevatorListAdapter.mChecked.size(); i++) {
				if (ElevatorListAdapter.mChecked.get(i)) {
					listItemID.add(i);
				}
			}
			if (listItemID.size() == 0) {
				Toast.makeText(ElevatorListActivity.this, "至少选择一台电梯",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ElevatorListActivity.this,
						"共选中" + listItemID.size() + "台", Toast.LENGTH_SHORT)
						.show();
				// Cleared before refilling, so it holds only the picks from this tap.
				mConfig.ElevatorLis_List.clear();

				for (int i = 0; i < listItemID.size(); i++) {
					int itemdi = listItemID.get(i);
					Log.i("888", "itemdi=" + itemdi);
					mConfig.subindex.add(itemdi);
					mConfig.ElevatorLis_List.add(list.get(itemdi));
				}
				//判断是否可以提交
				boolean isallok=IsAllOk();
				// Any selected elevator missing a completion flag blocks submission before the
				// time check runs.
				if(!isallok){
				    showDialog();									
				}else{
					isCanSubmit();
				}
			}

			break;
		default:
			break;
		}
	}
	/**
	 * Reads the job start time, then takes the current time from a web server's Date header on a
	 * background thread. It falls back to the phone clock when the header is absent (0) or the
	 * request throws. The minimum is five minutes per selected elevator: with 3 selected, 3 ×
	 * 300000 = 900000 ms, so a gap of 16 minutes sends message 1 and a gap of 12 minutes sends
	 * message 2.
	 */
	private void isCanSubmit(){
		startTime = DataModel.getInstance().getStartTime();
		new Thread() {
			public void run() {
				try {
					URL url = new URL("http://www.bjtime.cn");// 取得资源对象
					URLConnection uc = url.openConnection();// 生成连接对象
					uc.connect(); // 发出连接
					endTime = uc.getDate(); // 取得网站日期时间
					if (endTime == 0) {
						endTime = Utils.getCurTime();
						System.out
								.println("北京时间获取失败了，设置手机的时间=="
										+ Utils.LongToDate(endTime));
					}

					time = endTime - startTime;
					if (time > listItemID.size() * 1000 * 60 * 5) {// 满足时间
						// The flag is set before the prompt is requested, as the proceed-anyway
						// path in showCannotDialog also does.
						mConfig.ishaveOtherUserName = true;
						myHandler.sendEmptyMessage(1);
					} else {
						myHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("获取的北京时间发生异常了=="
							+ Utils.LongToDate(endTime));
					// Same decision as above, but using the phone clock because the network time
					// could not be read.
					endTime = Utils.getCurTime();
					time = endTime - startTime;
					if (time > listItemID.size() * 1000 * 60 * 5) {
						mConfig.ishaveOtherUserName = true;
						myHandler.sendEmptyMessage(1);
					} else {
						myHandler.sendEmptyMessage(2);
					}
				}
			}
		}.start();		
	}

	/**
	 * Offers to cancel or to proceed anyway; proceeding sets the same flag as a passing time check
	 * and opens the name prompt.
	 */
	private void showCannotDialog() {
		long minutes = time / (1000 * 60);
		long mins = time % (1000 * 60);
		long seconds = mins / (1000);
		InfoDialog.showCustomDialog(this, "上传提示",
				"本次维保时间过短,请仔细检查各维保项目，确认无误后再上传",

				"等会再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}, "现在上传", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mConfig.ishaveOtherUserName = true;
						ShowWriteOtherName();
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean ret = false;
						// The back key cancels the dialog and is reported as handled.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel(); // 按返回键取消提交
							ret = true;
						}
						return ret;
					}
				});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Publishes the tapped entry's elevator, technician, maintenance type and parts list to
		// DataModel, and saves the elevator info, before opening the detail screen with
		// elevatorInfo_where set to 2.
		ElevatorListData list = (ElevatorListData) adapter.getItem(position);
		String num = list.getElevator_infot().getDeviceNo();
		Intent intent = new Intent(this, ElevatorInfoActivity.class);
		intent.putExtra("elevatorInfo_where", 2);
		mConfig.ELEVATOR_ID = num;
		DataModel.getInstance().setElevatorInfo(list.getElevator_infot());
		SharedUtil.saveElevatorInfo(this, list.getElevator_infot());
		DataModel.getInstance().setTechnicianInfo(list.getTechnician_Info());
		DataModel.getInstance()
				.setMaintenanceType(list.getMaintenanceType());
		DataModel.getInstance().setRequirePartList(list.getRequirePartList());
		Toast.makeText(this, num, Toast.LENGTH_SHORT).show();
		startActivity(intent);
	}

	/**
	 * Asks for the other maintainer's name, prefilled with the last one entered.
	 */
	public void ShowWriteOtherName() {

		if (alert != null && alert.isShowing()) {

		} else {
			final EditText et = new EditText(this);
			if (mConfig.OtherUserName == null
					|| mConfig.OtherUserName.equals("")) {
			} else {
				et.setText(mConfig.OtherUserName);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入另一位维保人员的姓名")
					.setIcon(android.R.drawable.ic_dialog_info).setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String str = et.getText().toString().trim();
							if (str.equals("") || str == null) {
								Toast.makeText(ElevatorListActivity.this,
										"输入不能为空", Toast.LENGTH_SHORT).show();
								// Clearing the dialog's mShowing flag makes the automatic dismiss
								// after this click do nothing, so the prompt stays open for
								// another try.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									//   将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Routes by mConfig.WHOWHAT. Values 1 and 4 open the scanner with
								// where 3, using record types 2 and 1 respectively. Values 2 or 3
								// open the NFC confirm screen with where 2. Any other value only
								// stores the name and closes this screen.
								mConfig.OtherUserName = str;
								if (mConfig.WHOWHAT == 1) {
									Intent intent = new Intent(ElevatorListActivity.this,
											CaptureActivity.class);
									intent.putExtra("where", 3);
									intent.putExtra("record_type", 2);
									ElevatorListActivity.this.startActivity(intent);
									finish();
									System.out.println("WHOWHAT==1---------where==3");
								}
								if (mConfig.WHOWHAT == 4) {
									Intent intent = new Intent(ElevatorListActivity.this,
											CaptureActivity.class);
									intent.putExtra("where", 3);
									intent.putExtra("record_type", 1);
									ElevatorListActivity.this.startActivity(intent);
									finish();
									System.out.println("WHOWHAT==1---------where==3");
								}
								if (mConfig.WHOWHAT == 2 || mConfig.WHOWHAT == 3) {
									Intent intent = new Intent(ElevatorListActivity.this,
											NfcConfirmRecordActivity.class);
									intent.putExtra("where", 2);
									ElevatorListActivity.this.startActivity(intent);
									finish();
									System.out.println("WHOWHAT==2--3---------where==2");
								}
								System.out.println("OtherUserName==" + str);
								finish();
								// 对于取消和确认的事件，若需要使点击按钮之后对话框关闭则执行
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 设置mShowing值，欺骗android系统
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 对于取消和确认的事件，若需要使点击按钮之后对话框关闭则执行
							try {
								// Same restore as on confirm, so cancel closes the dialog even
								// after an empty submission left mShowing false.
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 设置mShowing值，欺骗android系统
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();

						}
					});
			new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.cancel(); // 按返回键取消提交
						ret = true;
					}
					return ret;
				}
			};
			alert = builder.create();
			alert.show();
		}

	}
    //看是否都维保完成
	private boolean IsAllOk() {
		// Stays false for an empty list; otherwise it is true only if every selected entry has all
		// four flags set, stopping at the first that does not. For example, entries 0 and 1 fully
		// set but entry 2 with isJiFangisok false gives false.
		boolean isallok=false;
		for (int i = 0; i < mConfig.ElevatorLis_List.size(); i++) {
			ElevatorListData evelatorlist = mConfig.ElevatorLis_List.get(i);		
			if (evelatorlist.isDiKengisok() 
					&& evelatorlist.isJiaoDingisok()
					&& evelatorlist.isJiaoXiangisok()
					&& evelatorlist.isJiFangisok())  {
				    isallok=true;
					continue;
				} else {
					isallok=false;
					break;
				}
		}
		return isallok;
	}
	
    /**
     * Tells the user that unfinished items remain; only dismissal is offered.
     */
    private void showDialog() {		
		InfoDialog.showCustomDialog(ElevatorListActivity.this, "提示",
					"您有未维保完成的项目，请维保完成后再提交！", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					},
					new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							boolean ret = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.cancel(); // 按返回键取消提交
								ret = true;
							}
							return ret;
						}
					});
	}


	/**
	 * Back goes through the same confirmation as the back button instead of closing the screen
	 * directly.
	 */
	@Override
	public void onBackPressed() {
		ShowBackDialog();
	}
	
	public void ShowBackDialog() {
		InfoDialog.showCustomDialog(this, "返回提醒",
				"返回后数据清空，需重新扫描获取数据!", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Confirming returns to TechnicianInfoActivity and wipes both the saved
						// and the in-memory list, so the elevators must be scanned again.
						ElevatorListActivity.this.startActivity(
								new Intent(ElevatorListActivity.this,
										TechnicianInfoActivity.class));
						SharedUtil.clearElevatorList(ElevatorListActivity.this);
						// The list may have come from saved storage with no in-memory map.
						if (mConfig.ElevatorList_Map != null)
							mConfig.ElevatorList_Map.clear();
						finish();
					}
				}, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
			            dialog.dismiss();
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean ret = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel(); // 按返回键取消提交
							ret = true;
						}
						return ret;
					}
				});
	}
}
