/*
 * Lists inspection parts by their first-level name, each with a status text based on how many
 * entries for that part in the global mConfig.AllEventsData are still open. getView stores the
 * row's name in the name field and then calls getNoRepairNum, which matches events against that
 * field, so those two steps must stay in that order.
 */
package com.valranix.ems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.FistListData;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.utils.mConfig;

import java.util.List;

public class InspectionPartAdapter extends BaseAdapter {

	private Context context;
	private String TAG = "InspectionPartAdapter";

	private List<FistListData> data;

	public InspectionPartAdapter(Context activity, List<FistListData> data) {
		this.context = activity;
		this.data = data;
	}

	public int getCount() {
		return this.data.size();
	}

	public Object getItem(int position) {
		return this.data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private String name;

	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they are; both text views are overwritten below, so no stale
		// text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.part_list_item2, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.text1);
		TextView no = (TextView) convertView.findViewById(R.id.noRepairNum);
		FistListData item = data.get(position);
		name = item.getFirst();
		tv.setText(name);

		int noRepairNum = getNoRepairNum(item);
		// Zero open events gives the finished text; otherwise the count is embedded, so 2 open
		// events yields a text containing 2.
		if (noRepairNum == 0) {
			no.setText("检验完毕");
		} else {
			no.setText("还有" + noRepairNum + "未检验");
		}

		return convertView;
	}

	/**
	 * Counts the events of the current part that are not yet inspected or have problems.
	 */
	private int getNoRepairNum(FistListData partData) {
		int num = 0;

		List<InspectionEventsData> alldata = mConfig.AllEventsData;
		for (InspectionEventsData item : alldata) {
			// Matching uses the name field that getView set just before this call. A matching
			// event counts when its option is HAVE_PROBLEM_INSPECTION or
			// NO_MAINTENANCE_INSPECTION, so three matches with options have-problem, no-problem
			// and no-maintenance give 2.
			if (item.getFirst().equals(name)) {
				if (item.getOption() == OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION
						|| item.getOption() == OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION) {
					num++;
				}
			}
		}

		return num;

	}

}
