/*
 * Shows one maintenance item held in the static curChoiceRequireContentData and lists every
 * OptionsEnum value, with the item's current option checked. The caller must set that static field
 * before this screen starts, or onCreate finishes at once. A tap goes through itemClickFunc.
 * HAVE_PROBLEM first collects remarks in an edit dialog, NO_PROBLEM asks for confirmation, and
 * NO_MAINTENANCE saves straight away. saveRecord then marks the item repaired, sets its option,
 * writes the shared requirement part list through SharedUtil and closes the screen.
 */
package com.valranix.ems.activities.maintain;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.OptionsEnum.TYPE;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.InfoDialog.EditDialogPosiBtnCallBack;

// 维修维保记录选项
public class MaintainRequirementActivity extends BaseActivity implements
		OnItemClickListener {

	private ListView recordOptionList;
	/**
	 * Shared by static reference with the screen that opens this one. The object is changed in
	 * place here, so any holder of the same reference sees the new option, repair flag and
	 * remarks.
	 */
	public static RequireContentData curChoiceRequireContentData = null; // 当前正在编辑的维修项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintain_record);

		// finish() does not end onCreate, so the return is needed to keep the code below from
		// using the null item.
		if (curChoiceRequireContentData == null) {
			this.finish();
			return;
		}

		// 标题
		TextView tv = (TextView) findViewById(R.id.recordDescriptionTextView);
		tv.setText(curChoiceRequireContentData.getDescription());

		// 具体维修内容
		TextView rv = (TextView) findViewById(R.id.maintainContentTextView);
		rv.setText(curChoiceRequireContentData.getRequirement());

		// 维修备注
		LinearLayout remarks = (LinearLayout) findViewById(R.id.remarksTitleLayout);
		TextView rem = (TextView) findViewById(R.id.remarksTextView);

		// The remarks header and text appear only for an item already marked as having a problem.
		// Any other option hides both with GONE, so they take no space.
		if (curChoiceRequireContentData.getOption() == TYPE.HAVE_PROBLEM) {
			remarks.setVisibility(View.VISIBLE);
			rem.setVisibility(View.VISIBLE);
			rem.setText(curChoiceRequireContentData.getRemarks());
		} else {
			remarks.setVisibility(View.GONE);
			rem.setVisibility(View.GONE);
		}

		recordOptionList = (ListView) findViewById(R.id.record_list);
		recordOptionList.setAdapter(new MyListAdapter());
		recordOptionList.setOnItemClickListener(this);
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per OptionsEnum value. A row position maps to an enum value through
			// getEnumByIndex, the same mapping onItemClick uses.
			return OptionsEnum.getEnumLength();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Each call inflates a new row. The check mark is cleared first and set only when the
			// row's enum equals the item's option, so an item set to NO_PROBLEM checks only the
			// NO_PROBLEM row.
			view = getLayoutInflater().inflate(R.layout.choice_list_item, null);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(OptionsEnum.getNameByEnum(OptionsEnum
					.getEnumByIndex(position)));

			ImageView checkView = (ImageView) view
					.findViewById(R.id.checkView);
			checkView.setSelected(false);
			if (curChoiceRequireContentData != null) {
				if (curChoiceRequireContentData.getOption() == OptionsEnum
						.getEnumByIndex(position)) {
					checkView.setSelected(true);
				}
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		itemClickFunc(OptionsEnum.getEnumByIndex(position));
	}

	// 列表点击事件响应
	private void itemClickFunc(TYPE type) {
		// A null type from getEnumByIndex is ignored, and the screen stays open.
		if (type == null) {
			return;
		}

		if (type == TYPE.HAVE_PROBLEM) // 发现问题
		{
			// Remarks are saved before saveRecord, so the single finish() comes after both writes.
			// Cancel or the back key closes the dialog and saves nothing.
			InfoDialog.showEditDialog(this, "发现问题", R.string.sure,
					new EditDialogPosiBtnCallBack() {
						@Override
						public void onPositiBtn(String btnStr) {
							saveFindProblem(btnStr);
							saveRecord(type);
						}
					}, R.string.cancle, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}, new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.cancel();
								return true;
							}
							return false;
						}
					});
		} else if (type == TYPE.NO_MAINTENANCE) // 不维修
		{
			saveRecord(type);

		} else if (type == TYPE.NO_PROBLEM) // 无问题
		{
			// Only the confirm button records NO_PROBLEM. Cancel and back leave the item
			// unchanged.
			InfoDialog.showCustomDialog(this, "提示", "此项内容维修完毕?", "确定",
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							saveRecord(type);
						}
					}, "取消", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}, new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.cancel();
								return true;
							}
							return false;
						}
					});
		}
	}

	/**
	 * Walks every item of every part in the DataModel list and compares getIndex with the current
	 * item, then saves the whole list. The save call runs even when the list is null.
	 */
	private void savedata() {
		MyListBaseData requirePartList = DataModel.getInstance()
				.getRequirePartList();
		if (requirePartList != null) {
			for (int i = 0; i < requirePartList.Count(); i++) {
				RequirePartData requirePartData = (RequirePartData) requirePartList
						.GetData(i);

				if (requirePartData != null) {
					if (requirePartData.getRequirementListData() != null) {
						for (int j = 0; j < requirePartData
								.getRequirementListData().Count(); j++) {
							RequireContentData tmpData = (RequireContentData) requirePartData
									.getRequirementListData().GetData(j);

							if (curChoiceRequireContentData.getIndex() == tmpData
									.getIndex()) {
								// 找到对应的维修内容
								tmpData = curChoiceRequireContentData;
							}
						}
					}
				}
			}
		}

		// 保存当前的编辑记录
		SharedUtil.saveMaintainInfo(this, requirePartList);
	}

	/**
	 * Stores the text typed into the problem dialog and saves. saveRecord then saves again with
	 * the option and repair flag.
	 */
	private void saveFindProblem(String str) {
		if (curChoiceRequireContentData != null) {
			curChoiceRequireContentData.setRemarks(str);
			// 保存数据
			savedata();
		}
	}

	private void saveRecord(TYPE type) {
		if (type == null) {
			return;
		}

		// The flag and option are set before savedata so the saved list holds them. With no
		// current item nothing is saved and the screen stays open.
		if (curChoiceRequireContentData != null) {
			// 设置已经维修
			curChoiceRequireContentData.setRepairFlag(true);
			curChoiceRequireContentData.setOption(type);
			// 保存数据
			savedata();
			finish();
		}
	}
}
