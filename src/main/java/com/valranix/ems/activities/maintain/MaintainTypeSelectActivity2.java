/*
 * Lets the user pick a maintenance type and, for the four type buttons, loads the matching
 * requirement list and opens MaintainPartActivity with it. Each type button passes a fixed label
 * to GetRequirementList. That method stores the label in DataModel and SharedUtil, and looks up
 * elevator info in memory first, then in SharedUtil. It then builds a GetRequireListModelOfPost2
 * and posts a result code to a Handler. The handler reports the outcome, clears the running flag
 * and closes the progress dialog. A separate radio and checkbox panel collects several labels into
 * fields and only shows their concatenation in a toast.
 */
package com.valranix.ems.activities.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetRequireListModelOfPost2;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

public class MaintainTypeSelectActivity2 extends BaseActivity implements OnClickListener{
	/**
	 * Blocks overlapping fetches: it is set before the request starts and cleared only in the
	 * handler, so taps while a result is pending are ignored.
	 */
	private boolean getRequirementListRunning = false;
	
/**
 * Holds the concatenation built by the OK button. GetRequirementList does not read it, because its
 * parameter of the same name shadows this field.
 */
private String maintenanceType="" ;
	
	/**
	 * Each of type1 to type4 holds its checkbox's label while that box is checked, and an empty
	 * string otherwise.
	 */
	private String type1="";
	private String type2="";
	private String type3="";
	private String type4="";
	private Button bt;
	private RadioButton rb1;
	private RadioButton rb2;
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_type_select);
		findViewById(R.id.maintenanceType1Button).setOnClickListener(this);
		findViewById(R.id.maintenanceType2Button).setOnClickListener(this);
		findViewById(R.id.maintenanceType3Button).setOnClickListener(this);
		findViewById(R.id.maintenanceType4Button).setOnClickListener(this);
		initView();
	}
	
private void initView(){
		
		rb1=(RadioButton)findViewById(R.id.maintenanceType_Rb1);
		rb2=(RadioButton)findViewById(R.id.maintenanceType_Rb2);
		tv=(TextView)findViewById(R.id.maintenanceType_view);
		cb1=(CheckBox)findViewById(R.id.maintenanceType1Checkb);
		cb2=(CheckBox)findViewById(R.id.maintenanceType2Checkb);
		cb3=(CheckBox)findViewById(R.id.maintenanceType3Checkb);
		cb4=(CheckBox)findViewById(R.id.maintenanceType4Checkb);
		bt=(Button)findViewById(R.id.maintenanceTypeButton_ok);
		// The radio buttons and the text view start invisible and the checkbox panel starts gone,
		// so the panel appears only after rb2 is checked.
		rb1.setVisibility(View.INVISIBLE);
		
		tv.setVisibility(View.INVISIBLE);
		rb2.setVisibility(View.INVISIBLE);
		cb1.setVisibility(View.GONE);
		cb2.setVisibility(View.GONE);
		cb3.setVisibility(View.GONE);
		cb4.setVisibility(View.GONE);
		bt.setVisibility(View.GONE);
		rb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only on the checked event; it hides the panel but leaves tv in whatever
				// state it has.
				if(isChecked){
					cb1.setVisibility(View.GONE);
					cb2.setVisibility(View.GONE);
					cb3.setVisibility(View.GONE);
					cb4.setVisibility(View.GONE);
					bt.setVisibility(View.GONE);
					
				}
			}
		});
		rb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cb1.setVisibility(View.VISIBLE);
					cb2.setVisibility(View.VISIBLE);
					cb3.setVisibility(View.VISIBLE);
					cb4.setVisibility(View.VISIBLE);
					bt.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				}
			}
		});
		cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					type1="半月维护";
				}else{
					type1="";
				}
			}
		});
		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					type2="季度维护";
				}else{
					type2="";
				}
			}
		});
		cb3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					type3="半年维护";
				}else{
					type3="";
				}
			}
		});
		cb4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					type4="年度维护";
				}else{
					type4="";
				}
			}
		});
		bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Labels are joined with no separator, so checking cb1 and cb4 gives those two
				// labels run together. The result is empty when no box is checked.
				maintenanceType=type1+type2+type3+type4;
				if(maintenanceType.trim().equals(""))
				{
					Toast.makeText(MaintainTypeSelectActivity2.this, "您还没有选择维保类型", Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(MaintainTypeSelectActivity2.this,maintenanceType, Toast.LENGTH_SHORT).show();
					
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		// Each type button maps to one fixed label; the checkbox panel uses the same four strings.
		switch (v.getId()) {
		
		
		
	
			case R.id.maintenanceType1Button:
				GetRequirementList("半月维护");
				break;
	

			case R.id.maintenanceType2Button:
				GetRequirementList("季度维护");
				
				break;
		

			case R.id.maintenanceType3Button:
				GetRequirementList("半年维护");
				
				break;
	

			case R.id.maintenanceType4Button:
				GetRequirementList("年度维护");
				
				break;
	

		default:
			break;
		}
	}



	
	

	private void GetRequirementList(final String maintenanceType)
	{
		// A tap while the flag is set does nothing; the request is not queued.
		if(!getRequirementListRunning)
		{
			getRequirementListRunning = true;
			
			// Saved before the request, so the chosen type stays stored even if the fetch fails.
			saveMaintenanceTypToPreference(maintenanceType);
			
			final MyProgressDialog dialog = new MyProgressDialog();
			dialog.show(this,"获取信息","正在获取维修信息，请等待...");
			// The no-argument Handler binds to the looper of the thread running this method.
			// sendEmptyMessage only queues, so each code is handled after this method returns.
			final Handler handler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					// Code 0 means the model reported success; the list is read back from
					// DataModel rather than from the model object.
					if(msg.what == 0)
					{
						MyListBaseData requirePartList = DataModel.getInstance().getRequirePartList();
						if(requirePartList != null && requirePartList.Count() != 0)
						{

							Intent intent = new Intent(MaintainTypeSelectActivity2.this,MaintainPartActivity.class);
							intent.putExtra("overdata", requirePartList);
							startActivity(intent);
							Log.i("888", "获取成功，跳转！");
							finish();
						}
						else {
							// A null or empty list keeps the activity open, and the flag is reset
							// below, so the user can tap again.
							InfoDialog.showToast(MaintainTypeSelectActivity2.this, "没有获取到维修内容,请重试");
							Log.i("888","没有获取到维修内容,请重试");
						}
					
					}
					else if(msg.what == 1)
					{
						InfoDialog.showToast(MaintainTypeSelectActivity2.this, "维修信息获取失败,请重试");
						Log.i("888","维修信息获取失败,请重试");
						finish();
					}
					else if(msg.what == 2)
					{
						InfoDialog.showToast(MaintainTypeSelectActivity2.this, "服务器请求或返回失败,请重试");
						finish();
					}
					else if(msg.what == 3)
					{
						InfoDialog.showToast(MaintainTypeSelectActivity2.this, "网络异常,请重试");
						finish();
					}
					else if(msg.what == 4)
					{
						InfoDialog.showToast(MaintainTypeSelectActivity2.this, "电梯信息为空，请求失败。请重试");
						finish();
					}
					
					// Runs after every code, including unmatched ones, so the guard and the dialog
					// are released once any message arrives.
					getRequirementListRunning = false;
					if(dialog!=null)
					{
						dialog.close();
					}
				}
			};
			
			
			ElevatorInfo elevatorInfo;
			// Prefers the in-memory elevator info and falls back to the copy from SharedUtil. If
			// both are null, code 4 is posted.
			if (DataModel.getInstance().getElevatorInfo() != null) {
				elevatorInfo = DataModel.getInstance().getElevatorInfo();
			} else {
				elevatorInfo = SharedUtil.readElevatorInfo(this);
			}
			
			if (elevatorInfo == null) 
			{
				handler.sendEmptyMessage(4);
			}
			else
			{
				// The model is built and getResult is read right here on the calling thread: true
				// posts code 0 and false posts code 1.
				GetRequireListModelOfPost2 tmpModel = new GetRequireListModelOfPost2(elevatorInfo.getElevatorTypeDescription(),maintenanceType,this);
				if(tmpModel.getResult())
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
	
	
	
	/**
	 * 将维保类型保存到本地以及内存中
	 * @param maintenanceType
	 */
	private void saveMaintenanceTypToPreference(String maintenanceType){
		// Writes the same value to DataModel in memory and to SharedUtil storage.
		DataModel.getInstance().setMaintenanceType(maintenanceType);
		SharedUtil.saveMaintenanceType(this,maintenanceType);
	}

	
}
