/*
 * Lists second-level inspection items, each with a status text counting how many global inspection
 * events under that item are still open. Rows are recycled through an InspectionPartContentCache
 * stored as the view's tag, so child views are looked up once per inflated row. getView writes the
 * item's second-level name to the name field before getNoRepairNum reads it.
 */
package com.valranix.ems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.SecondData;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.viewcache.InspectionPartContentCache;

import java.util.List;

public class InspectionPartContentAdapter extends BaseAdapter {
	private Context context;
	private List<SecondData> data;

	public InspectionPartContentAdapter(Context context, List<SecondData> data) {

		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String name;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		InspectionPartContentCache viewCache;

		// The cache is created only together with a new view and attached as its tag; the else
		// branch depends on every recycled view having been inflated here.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.part_list_item2, null);
			viewCache = new InspectionPartContentCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (InspectionPartContentCache) convertView.getTag();
		}

		// A position at or beyond the current list size leaves the recycled row unchanged.
		if (getCount() > position) {
			SecondData item = this.data.get(position);
			name = item.getSecond();
			if (item != null) {
				viewCache.getText().setText(name);

				int noRepairNum = getNoRepairNum();
				if (noRepairNum == 0) {
					viewCache.getNoRepairNum().setText("检验完毕");
				} else {
					viewCache.getNoRepairNum().setText("还有" + noRepairNum + "未检验");
				}
			}
		}
		return convertView;
	}

	private int getNoRepairNum() {
		int num = 0;

		List<InspectionEventsData> alldata = mConfig.AllEventsData;
		for (InspectionEventsData item : alldata) {
			// An event counts when its second-level name equals the current name and its option is
			// HAVE_PROBLEM_INSPECTION or NO_MAINTENANCE_INSPECTION; with this item's events marked
			// have-problem, no-maintenance and no-problem, the result is 2. Each call scans the
			// whole global list.
			if (item.getSecond().equals(name)) {
				if (item.getOption() == OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION
						|| item.getOption() == OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION) {
					num++;
				}
			}
		}

		return num;
	}

}
