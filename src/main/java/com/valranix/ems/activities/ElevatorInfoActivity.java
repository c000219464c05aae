/*
 * Shows the details of one elevator and starts the next step of the job. The elevator comes from
 * the DataModel singleton, or, when the intent extra "elevatorInfo_where" is 2, from
 * mConfig.ElevatorList_Map under mConfig.ELEVATOR_ID. The login flag ("0", "1" or "2") sets the
 * button label and the screen the button opens. For flag "0", a start time is recorded on a
 * background thread: it is read from the Date header of a web response, or taken from the phone
 * clock when that header gives 0 or the request throws. The time is then stored in DataModel and
 * persisted through SharedUtil.
 */
package com.valranix.ems.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valranix.ems.activities.inspection.InspectionTypeSelectActivity;
import com.valranix.ems.activities.maintain.MaintainPartActivity;
import com.valranix.ems.activities.maintain.MaintainTypeSelectActivity2;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;

import java.net.URL;
import java.net.URLConnection;

public class ElevatorInfoActivity extends BaseActivity implements OnClickListener {

	String num;
	ElevatorInfo elevatorInfo;
	ElevatorListData elevatorInfoList;
	private Button next;
	/**
	 * 2 means the elevator comes from the stored list. Any other value, 1 included, reads
	 * DataModel.
	 */
	int where;
	/**
	 * The default "0" stays in place only when both lookups in onCreate throw.
	 */
	private String loginflag = "0";

	/**
	 * 0 means no start time has been recorded yet. saveStartTime fetches a time only in that
	 * state.
	 */
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elevator_info);

		where = getIntent().getIntExtra("elevatorInfo_where", 0);
		// Both where 1 and the fallback branch show whatever elevator DataModel already holds.
		if (where == 1) {
			elevatorInfo = DataModel.getInstance().getElevatorInfo();
		} else if (where == 2) {
			try {
				elevatorInfoList = (ElevatorListData) mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
				if (elevatorInfoList != null) {
					if (elevatorInfoList.getElevator_infot() != null) {
						elevatorInfo = elevatorInfoList.getElevator_infot();
						// Copies the list entry into DataModel so later screens read the same
						// elevator.
						DataModel.getInstance().setElevatorInfo(elevatorInfo);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			elevatorInfo = DataModel.getInstance().getElevatorInfo();
		}
		// The return is needed because finish() does not stop onCreate, and the view setup below
		// uses elevatorInfo.
		if (elevatorInfo == null) {
			finish();
			return;
		}
		next = (Button) findViewById(R.id.elevatorInfoStartButton);

		try {
			// The in-memory flag wins; the stored preference is read only when the map has no
			// entry.
			loginflag = mConfig.loginflag.get("loginflag");
			if (loginflag == null) {
				loginflag = SharedUtil.getloginflag(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 维修
		if (loginflag.equals("0")) {
			// For any flag other than "0", "1" or "2", the button keeps the text from its layout.
			next.setText("开始维护");
		} else if (loginflag.equals("1")) {
			// 检验
			next.setText("开始检验");
		} else if (loginflag.equals("2")) {
			// 巡检
			next.setText("开始巡检");
		}
		// Only the company field is guarded, so a failure there is printed and the remaining
		// fields still fill.
		try {
			TextView companyTextView = (TextView) findViewById(R.id.elevatorInfoCompanyDataTextView);
			companyTextView.setText(elevatorInfo.getUserCompany());
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView userLocation = (TextView) findViewById(R.id.elevatorInfoLocationDataTextView);
		userLocation.setText(elevatorInfo.getUserLocation());

		TextView registerationTextView = (TextView) findViewById(R.id.elevatorInfoRegisterationDataTextView);
		registerationTextView.setText(elevatorInfo.getElevatorTypeDescription());

		TextView serialNumberTextView = (TextView) findViewById(R.id.elevatorInfoSerialNumberDataTextView);
		serialNumberTextView.setText(elevatorInfo.getDeviceNo());

		TextView innerNoTextView = (TextView) findViewById(R.id.elevatorInfoinnerNolDataTextView);
		innerNoTextView.setText(elevatorInfo.getinnerNo());

		TextView modelTextView = (TextView) findViewById(R.id.elevatorInfoModelDataTextView);
		modelTextView.setText(elevatorInfo.getModel());

		TextView lvlTextView = (TextView) findViewById(R.id.elevatorInfoLvlDataTextView);
		lvlTextView.setText(elevatorInfo.getLevel());

		TextView speedTextView = (TextView) findViewById(R.id.elevatorInfoSpeedDataTextView);
		speedTextView.setText(elevatorInfo.getSpeed());

		TextView brandTextView = (TextView) findViewById(R.id.elevatorInfoBrandDataTextView);
		brandTextView.setText(elevatorInfo.getBrand());

		TextView productNumberTextView = (TextView) findViewById(R.id.elevatorInfoProductNumberDataTextView);
		productNumberTextView.setText(elevatorInfo.getNumber());

		TextView loadTextView = (TextView) findViewById(R.id.elevatorInfoLoadDataTextView);
		loadTextView.setText(elevatorInfo.getWeight());

		findViewById(R.id.elevatorInfoStartButton).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Stays null for flag "2", or for flag "0" with a where other than 1 or 2, so the tap does
		// nothing.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.elevatorInfoStartButton:

			// 维修
			if (loginflag.equals("0")) {
				if (where == 1) {
					// 维保
					intent = new Intent(ElevatorInfoActivity.this, MaintainTypeSelectActivity2.class);
					// 记录维保开始时间
					saveStartTime();
				}

				if (where == 2) {
					// A pending part list sends the user to parts handling, and no start time is
					// recorded on that path.
					if (elevatorInfoList.getRequirePartList() != null) {
						intent = new Intent(ElevatorInfoActivity.this, MaintainPartActivity.class);
					} else {
						intent = new Intent(ElevatorInfoActivity.this, MaintainTypeSelectActivity2.class);
						// 记录维保开始时间
						new Thread() {
							public void run() {
								try {
									URL url = new URL("http://www.bjtime.cn");
									// Runs on its own thread because Android rejects network calls
									// on the main thread. getDate() returns the response's Date
									// header, or 0 when the header is absent.
									URLConnection uc = url.openConnection();
									uc.connect();
									startTime = uc.getDate();

									// 如果时间为0，则设置手机时间
									if (startTime == 0) {
										startTime = Utils.getCurTime();
										System.out.println("北京时间获取失败了，设置手机的时间==" + Utils.LongToDate(startTime));
									}

									// Writes the time to DataModel and to the list entry, then
									// persists the whole map so it survives a restart.
									DataModel.getInstance().setStartTime(startTime);
									elevatorInfoList.setStartTime(startTime);
									mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorInfoList);
									SharedUtil.saveElevatorList(ElevatorInfoActivity.this, mConfig.ElevatorList_Map);
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("获取的北京时间发生异常了==" + Utils.LongToDate(startTime));
									// 线程获取时间异常，根据手机时间进行设置
									startTime = Utils.getCurTime();
									// Any exception, including a failed connection, falls back to
									// the phone clock and is stored the same way as a fetched
									// time.
									DataModel.getInstance().setStartTime(startTime);
									elevatorInfoList.setStartTime(startTime);
									mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorInfoList);
									SharedUtil.saveElevatorList(ElevatorInfoActivity.this, mConfig.ElevatorList_Map);
								}
							}
						}.start();

					}
				}
			} else if (loginflag.equals("1")) {
				// 检验
				intent = new Intent(ElevatorInfoActivity.this, InspectionTypeSelectActivity.class);
			} else if (loginflag.equals("2")) {
				// 巡检
			}

			if (intent != null) {
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches a time only while startTime is 0. Once a time is set, later taps just persist the
	 * same value again. Example: the first tap stores a time of T; a second tap saves T without
	 * any network call.
	 */
	private void saveStartTime() {
		if (startTime == 0) {
			// new thread to get network time
			new Thread() {
				public void run() {
					try {
						URL url = new URL("http://www.bjtime.cn");
						URLConnection uc = url.openConnection();
						uc.connect();
						// The fetched value replaces the 0 before the fallback check, so an absent
						// Date header still leads to the phone time.
						startTime = uc.getDate();
						System.out.println(startTime);
						System.out.println("设置开始时间了，获取的北京时间==" + Utils.LongToDate(startTime));

						// 如果时间为0，则设置手机时间
						if (startTime == 0) {
							startTime = Utils.getCurTime();
							System.out.println("北京时间获取失败了，设置手机的时间==" + Utils.LongToDate(startTime));
						}
						DataModel.getInstance().setStartTime(startTime);
						System.out.println("设置开始时间是==" + Utils.LongToDate(startTime));
						// On this path only the single value is persisted, not the elevator list.
						SharedUtil.saveStartTime(ElevatorInfoActivity.this, startTime);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("获取的北京时间发生异常了==" + Utils.LongToDate(startTime));
						// 线程获取时间异常，根据手机时间进行设置
						startTime = Utils.getCurTime();
						DataModel.getInstance().setStartTime(startTime);
						System.out.println("设置开始时间是==" + Utils.LongToDate(startTime));
						SharedUtil.saveStartTime(ElevatorInfoActivity.this, startTime);
					}
				}

			}.start();
		} else {
			SharedUtil.saveStartTime(ElevatorInfoActivity.this, startTime);
		}
	}
}
