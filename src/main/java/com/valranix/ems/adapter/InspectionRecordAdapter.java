/*
 * Binds a list of names to rows that each have a text and a checkbox. Selection is kept by row
 * position in the static mChecked, which every instance shares and other classes can read. The
 * constructor resets the flags for the new names, and each checkbox click writes its state back.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检验记录的一页：每行一个检验项目名称和选择框，选中状态按位置存放在静态的 mChecked 中
 */
public class InspectionRecordAdapter extends BaseAdapter {
	private List<String> names;
	private Context context;
	/** 未记录的位置视为未选中 */
	public static Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>() {
		// Returning FALSE instead of null keeps the unboxing in getView's setChecked from failing
		// for a position that was never put.
		@Override
		public Boolean get(Object key) {
			Boolean b = super.get(key);
			return b == null ? Boolean.FALSE : b;
		}
	};

	public InspectionRecordAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
		// Only positions 0..size-1 are reset; entries left over from an earlier, longer list stay
		// in the static map.
		for (int i = 0; i < names.size(); i++) {
			mChecked.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text and check state are set again from names and mChecked on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.inspection_record_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.cb);
		tv.setText(names.get(position));
		check.setChecked(mChecked.get(position));
		// A new listener is attached on each bind and captures this call's final position, so a
		// recycled view writes the position it shows now, not the one it showed before.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChecked.put(position, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}
}
