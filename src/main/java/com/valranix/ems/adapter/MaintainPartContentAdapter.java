/*
 * Shows the requirements of one maintenance part as rows of text with a check box and keeps each
 * row's checked state in the static mChecked2 map, keyed by position. The constructor marks every
 * position unchecked, getView restores a row's state from the map, and the click listener writes
 * it back. The map is public and static, so it is visible beyond this adapter.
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
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.RequireContentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaintainPartContentAdapter extends BaseAdapter {
	ArrayList<BaseData> requirementLists = new ArrayList<BaseData>();
	Context context;
	public static List<Boolean> mChecked = new ArrayList<Boolean>();
	public static HashMap<Integer, Boolean> mChecked2 = new HashMap<Integer, Boolean>();

	public MaintainPartContentAdapter(Context context,
			ArrayList<BaseData> requirementLists) {
		this.context = context;
		this.requirementLists = requirementLists;
		// Puts false for each index below the new size; keys left from an earlier, longer list
		// stay in the map.
		for (int i = 0; i < requirementLists.size(); i++) {
			mChecked2.put(i, false);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.maintain_part_content_list_item, null);
		}

		try {
			TextView tv = (TextView) convertView.findViewById(R.id.text);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb);
			// Each item must be a RequireContentData; a cast or lookup failure is caught below,
			// and the row is returned as it was inflated or recycled.
			RequireContentData item = (RequireContentData) getItem(position);
			tv.setText(item.getRequirement());

			// Set before the new listener is attached; setChecked does not fire an
			// OnClickListener, so restoring the state does not write back to the map.
			check.setChecked(mChecked2.get(position));

			// The listener is replaced on every bind, so a recycled check box always writes to the
			// position it now shows.
			check.setOnClickListener(new View.OnClickListener() {
				// remember the check state of this row

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					mChecked2.put(position, cb.isChecked());
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
