/*
 * Binds a list of requirement entries to rows that show each entry's requirement text and the
 * display name of its chosen option. Items are read straight from the list given to the
 * constructor, so the list must hold RequireContentData objects.
 */
package com.valranix.ems.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;

import java.util.ArrayList;

public class MaintainRecordAdapter extends BaseAdapter {


	private Context context;
	private ArrayList<BaseData> requirementLists;

	public MaintainRecordAdapter(Context context,
			ArrayList<BaseData> requirementLists) {
		super();
		this.context = context;
		this.requirementLists = requirementLists;
	}

	public int getCount() {
		return requirementLists.size();
	}

	public Object getItem(int position) {
		return requirementLists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only a null convertView triggers inflation.
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.maintain_record_item, null);
		}
		TextView nameText = ( TextView ) convertView.findViewById(R.id.nameText);
		TextView optionText = ( TextView ) convertView.findViewById(R.id.optionText);

		RequireContentData item=(RequireContentData) requirementLists.get(position);
		nameText.setText(item.getRequirement());
		// The stored option is turned into readable text through OptionsEnum rather than shown
		// raw.
		optionText.setText(OptionsEnum.getNameByEnum(item.getOption()));
		Log.i("888","item.getOption()----"+item.getOption());
		
		
		return convertView;
	}

}
