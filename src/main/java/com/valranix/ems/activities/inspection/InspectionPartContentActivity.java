/*
 * Shows the second-level inspection groups under one first-level group. onCreate reads the group
 * from the "name" extra, titles the screen with it and calls getData, which loads the groups
 * through GetInspectionMoreData, drops repeated second names and binds the result once to an
 * InspectionPartContentAdapter. Tapping a row opens InspectionPartContentEventsActivity for that
 * row's second name. onStart redraws the rows each time the screen becomes visible again.
 */
package com.valranix.ems.activities.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.InspectionPartContentAdapter;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.SecondData;
import com.valranix.ems.utils.GetInspectionMoreData;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验二级菜单：列出一级项目（extra "name"）下的二级项目
 */
public class InspectionPartContentActivity extends BaseActivity {
	private TextView titleText;
	private String name;
	private ListView mlist;

	private InspectionPartContentAdapter adapter;
	private List<SecondData> data = new ArrayList<SecondData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_part_content_event_activity);

		mlist = (ListView) findViewById(R.id.inspection_part_content_event_list);

		// getStringExtra returns null when the extra is absent; that null then goes to both the
		// title and the lookup.
		name = getIntent().getStringExtra("name");

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(name);

		getData();

		mlist.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * onStart also runs right after onCreate, when the adapter already exists, so a redraw happens
	 * on first show too; the adapter is null only if getData never ran.
	 */
	@Override
	protected void onStart() {
		// 从三级菜单返回时刷新未检验数量
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	private void getData() {
		// The fetched list replaces the empty list the field started with.
		data = new GetInspectionMoreData().getgetSecondByFist(name);

		// 去掉重名的项
		for (int i = 0; i < data.size(); i++) {
			for (int j = data.size() - 1; j > i; j--) {
				if (data.get(i).getSecond().equals(data.get(j).getSecond())) {
					data.remove(j);
				}
			}
		}

		// Only the first call creates the adapter, and it is built on the deduplicated list
		// object.
		if (adapter == null) {
			adapter = new InspectionPartContentAdapter(this, data);
			mlist.setAdapter(adapter);
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's second name becomes the next screen's "name" extra, just as this screen
			// received its own.
			SecondData item = (SecondData) parent.getItemAtPosition(position);
			Intent intent = new Intent(InspectionPartContentActivity.this, InspectionPartContentEventsActivity.class);
			intent.putExtra("name", item.getSecond());
			startActivity(intent);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; v is ignored and InspectionRecordActivity
	 * is opened.
	 */
	public void submit(View v) {
		startActivity(new Intent(InspectionPartContentActivity.this, InspectionRecordActivity.class));
	}
}
