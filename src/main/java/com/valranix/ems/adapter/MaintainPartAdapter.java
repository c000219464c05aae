/*
 * Lists maintenance parts held as BaseData items, each cast to RequirePartData, and shows the
 * part's name, an unlock note and a count of requirements still open. The unlock note depends on
 * four global flags in mConfig, one per part name. getNoRepairNum computes the open count for each
 * row from that part's own requirement list.
 */
package com.valranix.ems.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.utils.mConfig;

import java.util.ArrayList;

public class MaintainPartAdapter extends ArrayAdapter<BaseData> {
	ArrayList<BaseData> requirementLists = null;
	Activity activity;

	public MaintainPartAdapter(Activity activity,
			ArrayList<BaseData> requirementLists) {
		super(activity, R.id.text1, requirementLists);
		this.activity = activity;
		this.requirementLists = requirementLists;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The activity is read back from the ArrayAdapter's context, which is the one passed to
		// the constructor.
		Activity activity = (Activity) getContext();
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.part_list_item, null);
		}
		// Every item must be a RequirePartData; any other BaseData subtype throws
		// ClassCastException here.
		RequirePartData item = (RequirePartData) requirementLists.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		TextView lock = (TextView) convertView.findViewById(R.id.lock);
		TextView noRepairNum = (TextView) convertView
				.findViewById(R.id.noRepairNum);

		text.setText(item.getTypeName());
		// Reset before the name checks because a recycled row may carry the previous row's unlock
		// note; a part whose flag is false keeps the empty text.
		lock.setText("");
		if (item.getTypeName().equals("轿厢")) {
			if (mConfig.SAVE_MIMA_JIAOXIANG) {
				lock.setText("(已解锁)");
			}

		}
		if (item.getTypeName().equals("底坑")) {
			if (mConfig.SAVE_MIMA_KENGDI) {
				lock.setText("(已解锁)");
			}

		}

		if (item.getTypeName().equals("机房")) {
			if (mConfig.SAVE_MIMA_JIFANG) {
				lock.setText("(已解锁)");
			}
		}

		// For this part name the displayed label is replaced only when its flag is set; otherwise
		// the stored type name stays as shown.
		if (item.getTypeName().equals("厢顶")) {
			if (mConfig.SAVE_MIMA_JIAODING) {
				text.setText("轿顶");
				lock.setText("(已解锁)");
			}

		}

		int Num = getNoRepairNum(item);
		if (Num == 0) {

			noRepairNum.setText("维修完毕");
		} else {
			noRepairNum.setText("还有" + Num + "未维修");
		}

		return convertView;
	}

	/**
	 * 获取未维修项
	 */
	private int getNoRepairNum(RequirePartData partData) {

		int num = 0;
		// A null part or a null requirement list counts as 0. Otherwise null entries are skipped
		// and an entry counts when its option is HAVE_PROBLEM or NO_MAINTENANCE, so options
		// no-maintenance, no-problem and have-problem give 2.
		if ((partData != null) && (partData.getRequirementListData() != null)) {
			for (int i = 0; i < partData.getRequirementListData().Count(); i++) {
				RequireContentData tmpData = (RequireContentData) partData
						.getRequirementListData().GetData(i);
				if (tmpData != null) {
					if (tmpData.getOption() == OptionsEnum.TYPE.HAVE_PROBLEM
							|| tmpData.getOption() == OptionsEnum.TYPE.NO_MAINTENANCE) {
						num++;
					}
				}
			}

			return num;
		} else {
			return 0;
		}

	}

}
