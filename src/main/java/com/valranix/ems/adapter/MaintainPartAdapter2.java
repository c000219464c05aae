/*
 * Lists the maintenance parts of one ElevatorListData with each part's label, an unlock note taken
 * from the elevator's per-part open flags, and a count of requirements not yet maintained. When a
 * part's count is zero at bind time, getView marks that part done on the elevator, stores the
 * elevator in mConfig.ElevatorList_Map under mConfig.ELEVATOR_ID and saves the map through
 * SharedUtil, so drawing a row can change persisted state. The part list, tmpList and tmpData are
 * static, so every instance, and any class reading them, sees the part list of the most recently
 * constructed adapter.
 */
package com.valranix.ems.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import java.util.ArrayList;

public class MaintainPartAdapter2 extends BaseAdapter {

	public static ArrayList<BaseData> requirementLists = new ArrayList<BaseData>();

	Activity activity;
	private MyListBaseData requirePartList;
	public static MyListBaseData tmpList;
	public static RequireContentData tmpData;
	ElevatorListData elevatorlist;

	public MaintainPartAdapter2(Activity activity,
			ElevatorListData elevatorlist) {
		this.activity = activity;
		this.elevatorlist = elevatorlist;

		if (requirePartList == null) {
			requirePartList = new MyListBaseData();
		} else {
			requirePartList.ClearDataList();
		}

		// Both static fields are replaced here, so constructing a second adapter changes what an
		// earlier one displays.
		tmpList = this.elevatorlist.getRequirePartList();
		requirementLists = tmpList.getDataList();
	}

	@Override
	public int getCount() {
		return requirementLists.size();
	}

	@Override
	public Object getItem(int position) {
		return requirementLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.part_list_item, null);
		}

		RequirePartData item = (RequirePartData) requirementLists.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		TextView lock = (TextView) convertView.findViewById(R.id.lock);
		TextView noRepairNum = (TextView) convertView
				.findViewById(R.id.noRepairNum);
		String itemName = item.getTypeName();

		text.setText(itemName);

		// Two spellings of a part name are folded into one label, and the same pair is checked
		// again below when the part is marked done.
		if (itemName.equals("坑底") || itemName.equals("底坑")) {
			text.setText("底坑");
			if (elevatorlist.isDiKengisoppen()) {
				lock.setText("(已解锁)");
			} else {
				lock.setText("(未解锁)");
			}

		}

		if (itemName.equals("厢顶") || itemName.equals("轿顶")) {
			text.setText("轿顶");
			if (elevatorlist.isJiaoDingisoppen()) {
				lock.setText("(已解锁)");
			} else {
				lock.setText("(未解锁)");
			}

		}
		// For each of the four known names the lock text is written explicitly on both branches.
		if (itemName.equals("轿厢")) {
			if (elevatorlist.isJiaoXiangisoppen()) {

				lock.setText("(已解锁)");
			} else {
				lock.setText("(未解锁)");
			}

		}
		if (itemName.equals("机房")) {
			if (elevatorlist.isJiFangisoppen()) {
				lock.setText("(已解锁)");
			} else {
				lock.setText("(未解锁)");
			}

		}

		// Only NO_MAINTENANCE entries count here, so a part whose remaining entries are all
		// HAVE_PROBLEM shows 0 and is marked done; entries no-maintenance, have-problem and
		// no-problem give 1.
		int Num = getNoRepairNum2(item);
		if (Num == 0) {

			noRepairNum.setText("维保完毕");

			// ElevatorListAdapter reads these flags to show its ok images and, when all four are
			// set, its highlighted row. The map is saved every time such a row is bound, including
			// redraws while scrolling.
			if (itemName.equals("坑底") || itemName.equals("底坑")) {
				elevatorlist.setDiKengisok(true);

			} else if (itemName.equals("厢顶") || itemName.equals("轿顶")) {
				elevatorlist.setJiaoDingisok(true);
			} else if (itemName.equals("轿厢")) {
				elevatorlist.setJiaoXiangisok(true);

			} else if (itemName.equals("机房")) {
				elevatorlist.setJiFangisok(true);

			}
			mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
			SharedUtil.saveElevatorList(activity, mConfig.ElevatorList_Map);

		} else {
			noRepairNum.setText("还有" + Num + "未维保");

		}

		return convertView;
	}

	/**
	 * 获取未维修项
	 */
	private int getNoRepairNum(RequirePartData partData) {
		// Counts entries whose option is HAVE_PROBLEM or NO_MAINTENANCE; a null part or null list
		// gives 0. The loop leaves the static tmpData holding the last entry read.
		int num2 = 0;
		int num = 0;
		if ((partData != null) && (partData.getRequirementListData() != null)) {

			for (int i = 0; i < partData.getRequirementListData().Count(); i++) {
				tmpData = (RequireContentData) partData.getRequirementListData()
						.GetData(i);
				if (tmpData != null) {
					if (tmpData.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM
							|| tmpData.getOption() == OptionsEnum.TYPE.NO_MAINTENANCE) {
						num++;
					}
					if (tmpData.getOption() == OptionsEnum.TYPE.NO_MAINTENANCE) {
						num2++;
					}

				}
			}

		}

		return num;
	}

	private int getNoRepairNum2(RequirePartData partData) {
		int num2 = 0;
		// A null part or a null requirement list gives 0; null entries are skipped.
		if ((partData != null) && (partData.getRequirementListData() != null)) {

			for (int i = 0; i < partData.getRequirementListData().Count(); i++) {
				RequireContentData tmpData = (RequireContentData) partData
						.getRequirementListData().GetData(i);
				if (tmpData != null) {
					if (tmpData.getOption() == OptionsEnum.TYPE.NO_MAINTENANCE) {
						num2++;
					}

				}
			}

			return num2;
		}
		return num2;

	}

}
