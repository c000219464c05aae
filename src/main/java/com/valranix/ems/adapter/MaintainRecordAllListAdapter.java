/*
 * Shows a numbered list of elevators, each row giving location and inner number, with a checkbox
 * whose state is kept in a static list indexed by row position. Each list entry is a map carrying
 * an ElevatorInfo under the key "ElevatorInfo". The row whose device number matches the elevator
 * currently held by DataModel is highlighted.
 */
package com.valranix.ems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.model.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintainRecordAllListAdapter extends BaseAdapter {
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Context context;

	/**
	 * Shared by all instances: every new adapter replaces it with a list of false values sized to
	 * its own data.
	 */
	public static List<Boolean> mChecked;
	static HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public MaintainRecordAllListAdapter( List<Map<String, Object>>list, Context context) {
		this.list = list;
		this.context = context;

		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so checkbox state comes only from mChecked.
		View mview = LayoutInflater.from(context).inflate(
				R.layout.maintain_record_alllist_item, null);

		TextView num = (TextView) mview
				.findViewById(R.id.maintain_record_alllist_item_num);
		TextView address = (TextView) mview
				.findViewById(R.id.maintain_record_alllist_item_address);
		TextView innerno = (TextView) mview
				.findViewById(R.id.maintain_record_alllist_item_innerno);
		TextView state = (TextView) mview
				.findViewById(R.id.maintain_record_alllist_item_state);

		try {
			Map<String, Object> map = list.get(position);
			// Numbering is one-based, so position 0 shows "1" and position 4 shows "5".
			num.setText((position + 1) + "");

			ElevatorInfo elevatorInfo = (ElevatorInfo) map.get("ElevatorInfo");
			address.setText(elevatorInfo.getUserLocation());
			innerno.setText(elevatorInfo.getinnerNo());
			CheckBox check = (CheckBox) mview
					.findViewById(R.id.maintain_record_alllist_item_CheckBox);
			
			check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// Saves the click result under the row's final position, which setChecked
					// reads when the row is rebuilt.
					mChecked.set(position, cb.isChecked());
				}
			});
			
			check.setChecked(mChecked.get(position));
		// Throws if the current ElevatorInfo from DataModel or this row's device number is null;
		// the catch below then leaves only the highlight and the flag unset.
		if (elevatorInfo.getDeviceNo().equals(
					DataModel.getInstance().getElevatorInfo().getDeviceNo())) {
				mview.setBackgroundResource(R.color.antiquewhite);
			}
			// Unboxing fails if "isSendFlag" is missing from the map.
			boolean flag = (Boolean) map.get("isSendFlag");

		} catch (Exception e) {
			// The row built so far is still returned after an exception.
			e.printStackTrace();
		}

		return mview;
	}
}
