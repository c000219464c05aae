/*
 * Holds one row view and looks up its two TextViews on first request, keeping them for later
 * rebinds of the same row.
 */
package com.valranix.ems.viewcache;

import android.view.View;
import android.widget.TextView;

import com.valranix.ems.activities.R;

/**
 * part_list_item2 的控件缓存：名称与未检验数量
 */
public class InspectionPartContentCache {

	private View baseView;
	private TextView text;
	private TextView noRepairNum;

	public InspectionPartContentCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getText() {
		// findViewById runs once per view; later calls return the stored field.
		if (text == null) {
			text = (TextView) baseView.findViewById(R.id.text1);
		}
		return text;
	}

	public TextView getNoRepairNum() {
		if (noRepairNum == null) {
			noRepairNum = (TextView) baseView.findViewById(R.id.noRepairNum);
		}
		return noRepairNum;
	}
}
