/*
 * Shows one inspection item, whose name and description come from Intent extras, with a fixed list
 * of outcome choices taken from OptionsEnum's "_2" set, and records the chosen outcome in the
 * shared event list mConfig.AllEventsData. A tap maps the row position to a TYPE_INSPECTION. The
 * problem outcome asks for a description in an edit dialog, the no-problem outcome asks for
 * confirmation, and the no-maintenance outcome is saved at once. Saving finds events by matching
 * name, updates them, writes the whole list through SharedUtil and closes the screen. The
 * adapter's getView also ticks the stored choice and fills the problem text view.
 */
package com.valranix.ems.activities.inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.NameData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.ListViewForScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检内容
 */
public class InspectionRequirementActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView inspection_record_content, inspection_record_recordDescription, inspection_record_findProblem;
	private ListView inspection_record_list;
	private String name, desc, id;
	private List<NameData> namelist;
	private String TAG="InspectionRequirementActivity";
	/**
	 * Holds the same list object as mConfig.AllEventsData, so edits made here change the shared
	 * data as well as what gets persisted.
	 */
	List<InspectionEventsData> dataList = new ArrayList<>();
	InspectionEventsData inspectionAllEventsList = null;
	private NameData alldata = new NameData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_record);
		// Runs before initView, because initView puts name and desc straight into the text views.
		namelist = new NameData().getNamedata();// 默认数据
		dataList = mConfig.AllEventsData;

		getData();
		initView();

	}

	private void getData() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		desc = intent.getStringExtra("desc");
		id = intent.getStringExtra("id");

	}

	private void initView() {
		inspection_record_list = (ListViewForScroll) findViewById(R.id.inspection_record_list);
		inspection_record_content = (TextView) findViewById(R.id.inspection_record_content);//内容
		inspection_record_recordDescription = (TextView) findViewById(R.id.inspection_record_recordDescription);//描述
		inspection_record_findProblem = (TextView) findViewById(R.id.inspection_record_findProblem);//发现的相应问题
		inspection_record_content.setText(name);
		inspection_record_recordDescription.setText(desc);
		inspection_record_list.setAdapter(new MyListAdapter());
		inspection_record_list.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the row position with the same getEnumByIndex_2 mapping that getView uses for
		// labels, so the clicked row and the saved option match.
		itemClickFunc(OptionsEnum.getEnumByIndex_2(position));

	}

	private void itemClickFunc(OptionsEnum.TYPE_INSPECTION type) {
		// A position with no matching enum value is ignored and nothing is saved.
		if (type == null)
			return;

		if (type == OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION) {
			InfoDialog.showEditDialog(InspectionRequirementActivity.this, "发现问题", R.string.sure, new InfoDialog.EditDialogPosiBtnCallBack() {

						@Override
						public void onPositiBtn(String editStr) {
							// Order matters: saveRecord sets the option and status "2" and saves,
							// then saveFindProblem writes the typed text as remarks and saves the
							// list again.
							saveRecord(type);
							saveFindProblem(editStr);

						}
					}, R.string.cancle, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}, new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back closes the dialog and consumes the key, so nothing is saved.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.cancel();
								return true;
							}
							return false;
						}
					});

		} else {

			// Has no confirmation step; the choice is saved and the screen closes at once.
			if (type == OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION) {//不是维护，这里就不用提示直接进入
				saveRecord(type);
			} else if (type == OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION) {//完成的
				InfoDialog.showCustomDialog(InspectionRequirementActivity.this, "提示", "此项内容检验完毕?", "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveRecord(type);
							}
						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键时
									dialog.cancel();
									return true;
								}
								return false;
							}
						});

				}
			}
	}


	/**
	 * 保存发现的问题描述
	 *
	 * @param problemStr
	 */
	private void saveFindProblem(String problemStr) {
		// When the list is null it is only reloaded from mConfig.AllEventsData, and this call
		// records nothing.
		if (dataList == null) {
			dataList = mConfig.AllEventsData;
		} else {
			for (InspectionEventsData eventData : dataList) {
				// Matches events by name rather than by id, so every event with this name gets the
				// remarks and triggers its own save.
				if (eventData.getName().equals(name)) {
					eventData.setRepairFlag(true);
					eventData.setRemarks(problemStr);
					SharedUtil.saveInspectionInfo(InspectionRequirementActivity.this, dataList);
					finish();
				}
			}
		}

	}

	private void saveRecord(OptionsEnum.TYPE_INSPECTION type) {
		if (dataList == null) {
			dataList = mConfig.AllEventsData;
			
		} else {
			// Each event whose name equals the current item is updated, and the full list is saved
			// once per match.
			for (InspectionEventsData eventData : dataList) {
				if (eventData.getName().equals(name)) {
					eventData.setRepairFlag(true);
					eventData.setOption(type);
					// Status codes: "1" no problem, "2" problem found, "3" no maintenance. Remarks
					// are cleared for "1" and "3" and kept for "2" so that saveFindProblem can
					// fill them.
					if (type == OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION) {
						eventData.setInspectionStatus("1");
						eventData.setRemarks("");
						}else if(type==OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION){
							eventData.setInspectionStatus("2");
						}else if(type==OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION){
							eventData.setInspectionStatus("3");
							eventData.setRemarks("");
						}
					SharedUtil.saveInspectionInfo(InspectionRequirementActivity.this, dataList);
					Log.i(TAG, "保存检验的状态-----"+type+"---InspectionStatus="+eventData.getInspectionStatus());
					finish();
				}
			}
		}
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from OptionsEnum, so the choice list is the same for every item.
			return OptionsEnum.getEnumLength_2();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// getItem returns null, so click handling works from the position alone.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.choice_list_item, null);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(OptionsEnum.getNameByEnum_2(OptionsEnum.getEnumByIndex_2(position)));
			ImageView checkView = (ImageView) view.findViewById(R.id.checkView);
			// Reset first because the row can only be ticked by the matching loop below.
			checkView.setSelected(false);

			// 这里根据记录来设置"选择框"的选中情况
			if (dataList == null) {
				dataList = mConfig.AllEventsData;
			} else {
				for (InspectionEventsData eventData : dataList) {
					 if (eventData.getName().equals( name)) {
					 if (eventData.getOption() == OptionsEnum.getEnumByIndex_2(position)) {
						checkView.setSelected(true);
					 }
						if(eventData.getOption()==OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION){
							// Shows the stored problem text only when the saved option is the
							// problem outcome; any other option, or none, shows "无".
							inspection_record_findProblem.setText(eventData.getRemarks()+"");
						}else{
							
							inspection_record_findProblem.setText("无");
						}
					}
				}
			}

			return view;
		}
	}

}
