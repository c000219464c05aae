/*
 * Lists individual inspection events by name, each with a status text taken from the matching
 * entries in the global mConfig.AllEventsData. The text is chosen from each matching event's
 * option or, alternatively, its inspectionStatus string. The dataList field is refreshed from the
 * global list on every getView call.
 */
package com.valranix.ems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.NameData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.utils.mConfig;

import java.util.List;

public class InspectionPartContentEventAdapter extends BaseAdapter {
	private Context context;
	private String TAG = "InspectionPartContentEventAdapter";

	List<InspectionEventsData> dataList;
	private List<NameData> data;

	public InspectionPartContentEventAdapter(Context context,
			List<NameData> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String name;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.part_list_item2, null);
		}

		NameData n = data.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.text1);
		TextView no = (TextView) convertView.findViewById(R.id.noRepairNum);
		// Cleared first because a recycled row may still show the previous row's status.
		no.setText("");
		name = n.getName();
		tv.setText(name);
		// Re-read on each call, so changes to the global list appear the next time a row is bound.
		dataList = mConfig.AllEventsData;
		// When the global list is null or no event matches, the status text stays empty.
		if (dataList == null) {
			dataList = mConfig.AllEventsData;
		} else {
			// Every event with this name is visited and each match overwrites the text, so the
			// last matching event in the list decides what is shown.
			for (InspectionEventsData eventData : dataList) {
				if (eventData.getName().equals(name)) {
					// Within one event the branches are tried in order, so an event whose option
					// is NO_MAINTENANCE_INSPECTION shows the first text even if its
					// inspectionStatus is "1"; an event that matches none of the three leaves the
					// text as it was.
					if (eventData.getOption() == OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION
							|| eventData.getInspectionStatus().equals("0")) {
						no.setText("未检验");
					} else if (eventData.getOption() == OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION
							|| eventData.getInspectionStatus().equals("1")) {
						no.setText("已检验未发现问题");
					} else if (eventData.getOption() == OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION
							|| eventData.getInspectionStatus().equals("2")) {
						no.setText("发现问题");
					}
				}

			}
		}

		return convertView;
	}
}
