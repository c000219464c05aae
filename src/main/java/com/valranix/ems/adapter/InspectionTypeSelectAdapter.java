/*
 * Binds a list of inspection types to one-text rows showing getInspectionTpyename, and treats a
 * null list as empty.
 */
package com.valranix.ems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.InspectionTypeListData;

import java.util.List;

/**
 * 检验类别列表，每行显示一个类别名称
 */
public class InspectionTypeSelectAdapter extends BaseAdapter {

	private Context context;
	private List<InspectionTypeListData> data;

	public InspectionTypeSelectAdapter(Context context, List<InspectionTypeListData> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never asks getItem or getView for an entry.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled one is given; the text is set on every call
		// because a reused row still holds an earlier item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.inspection_type_select_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		tv.setText(data.get(position).getInspectionTpyename());
		return convertView;
	}
}
