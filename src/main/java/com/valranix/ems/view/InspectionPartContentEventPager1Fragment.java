/*
 * Fragment page that lists the inspection items in the shared mConfig.AllEventsData with option
 * NO_MAINTENANCE_INSPECTION and status "3", and lets the user mark a checked subset as done. Each
 * onResume rebuilds the filtered lists and refreshes the adapter. Tapping a row opens the
 * requirement screen for that item. The select-all, clear and ok buttons work on the adapter's
 * static mChecked map, and ok asks for confirmation before it changes the items and opens the
 * record screen.
 */
package com.valranix.ems.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.activities.inspection.InspectionRecordActivity;
import com.valranix.ems.activities.inspection.InspectionRequirementActivity;
import com.valranix.ems.adapter.InspectionRecordAdapter;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.interfaces.BasePagerFragment;
import com.valranix.ems.utils.GetInspectionMoreData;
import com.valranix.ems.utils.mConfig;

import java.util.ArrayList;
import java.util.List;

public class InspectionPartContentEventPager1Fragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,BasePagerFragment {

	private String TAG = "InspectionPartContentEventPager1Fragment";
	private InspectionRecordAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this fragment. After each refresh it is the
	 * same list object as mConfig.AllEventsData.
	 */
	static List<InspectionEventsData> data = new ArrayList<>();
	private List<String> data2 = new ArrayList<>();
	// 本页显示的检验项目，与 data2 的名称一一对应
	private List<InspectionEventsData> items = new ArrayList<>();
	private ListView listView;
	private int checkNum;
	private RadioButton allok;
	private RadioButton allno;
	private LinearLayout invis;
	private Button hide,ok;
	private String name = null;
	/**
	 * Indices into items chosen when ok is pressed; onClick fills it and the confirm dialog reads
	 * it.
	 */
	List<Integer> listItemID = new ArrayList<>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maintain_part_content_pager_fragment,container,false);
		listView = (ListView) v.findViewById(R.id.Listview);
		listView.setOnItemClickListener(this);
		Log.i(TAG, "InspectionPartContentEventPager1Fragment----未检验");

		invis = (LinearLayout) v.findViewById(R.id.invis);
		
		// The header shifts every row position by one, which onItemClick subtracts.
		listView.addHeaderView(View.inflate(getActivity(), R.layout.listview_header, null));

		listView.setOnItemClickListener(this);
	
		allok = (RadioButton) v.findViewById(R.id.allok);
		allno = (RadioButton) v.findViewById(R.id.allno);
		hide = (Button) v.findViewById(R.id.hide);
		ok = (Button) v.findViewById(R.id.ok);
		allok.setOnClickListener(this);
		allno.setOnClickListener(this);
		hide.setOnClickListener(this);
		ok.setOnClickListener(this);
	
		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
		initOrUpDataData();
	}

	@Override
	public void initOrUpDataData() {
		// No copy is made, so items below holds the same objects. Setting their fields later
		// therefore changes the shared data.
		data = mConfig.AllEventsData;
		data2.clear();
		items.clear();
		for (InspectionEventsData eventData : data) {
				if (eventData.getOption() == OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION
						&& eventData.getInspectionStatus().equals("3")) {
					name = eventData.getName();
					data2.add(name);
					items.add(eventData);
				}
			}
		// The adapter keeps the data2 list it was given. Because data2 is cleared and refilled in
		// place rather than replaced, notifyDataSetChanged is enough on later calls.
		if (adapter == null) {
			adapter = new InspectionRecordAdapter(getActivity(),data2);
		} else {
			adapter.notifyDataSetChanged();
		}

		// Null before onCreateView; the adapter is set again on every call.
		if (listView != null) {
			listView.setAdapter(adapter);
		}

	}

	@Override
	public void notifyData() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// 列表带有一个表头，条目位置需减一；点表头不打开任何项目
		if (adapter != null && position > 0 && position <= data2.size()) {
			String itemName = data2.get(position - 1);
			Intent intent = new Intent(getActivity(),InspectionRequirementActivity.class);
			String desc = new GetInspectionMoreData().getDescStringByName(itemName);
			intent.putExtra("name",itemName);
			intent.putExtra("desc",desc);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allok: // 全选
			listItemID.clear();
			InspectionRecordAdapter.mChecked.clear();
            // Marks every adapter position from 0 to getCount()-1. With 4 items, for example, the
            // toast reports 4 selected.
            for (int i = 0; i < adapter.getCount(); i++) {
                InspectionRecordAdapter.mChecked.put(i, true);
            }
            adapter.notifyDataSetChanged();
			Toast.makeText(getActivity(),"共选中"+InspectionRecordAdapter.mChecked.size()+"条",Toast.LENGTH_SHORT).show();

			break;
		case R.id.allno: // 清空选择
			// Unchecks each position whose entry is currently true.
			for (int i = 0; i < adapter.getCount(); i++) {
                if (InspectionRecordAdapter.mChecked.get(i)) {
                    InspectionRecordAdapter.mChecked.put(i, false);
                }
            }
            adapter.notifyDataSetChanged();
            break;
		case R.id.hide:
			invis.setVisibility(View.GONE);
			break;
		case R.id.ok:
            listItemID.clear();
			// The keys of mChecked are adapter positions without the header, so each collected
			// index is used directly as an index into items.
			for (int i = 0; i < InspectionRecordAdapter.mChecked.size(); i++) {
				if (InspectionRecordAdapter.mChecked.get(i)) {
					listItemID.add(i);
				}
			}
				// An empty selection shows a toast and stops before any dialog opens.
				if (listItemID.size() == 0) {
					Toast.makeText(getActivity(), "至少选择一条记录", Toast.LENGTH_SHORT).show();
					break;
				}
				to_NO_PROBLEM();
			break;
		default:
			break;
		}

	}

	/**
	 * Confirm dialog for the ok button. Confirming sets each selected item to
	 * NO_PROBLEM_INSPECTION with status "1", which drops it from this page's filter on the next
	 * refresh. It then unchecks all rows and opens InspectionRecordActivity. Cancel only
	 * dismisses, and the back key cancels through the key listener.
	 */
	private void to_NO_PROBLEM() {
		InfoDialog.showCustomDialog(getActivity(), "提示", "确定全部检验完毕?",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						int itemdi;
						for (int i = 0; i< listItemID.size(); i++){
							itemdi = listItemID.get(i);
							items.get(itemdi).setOption(OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION);
							items.get(itemdi).setInspectionStatus("1");
							mConfig.AllEventsData = data;
						}
						adapter.notifyDataSetChanged();
						for (int i = 0; i < adapter.getCount(); i++) {
							if (InspectionRecordAdapter.mChecked.get(i)) {
								InspectionRecordAdapter.mChecked.put(i, false);
							}
						}
						adapter.notifyDataSetChanged();
						listItemID.clear();
						startActivity(new Intent(getActivity(),InspectionRecordActivity.class));
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnKeyListener() {
		            @Override
		            public boolean onKey(DialogInterface dialog,
		                    int keyCode, KeyEvent event) {
		                boolean ret = false;

		                switch (keyCode) {
		                    // There is no break here, so control falls into default, which only
		                    // breaks. ret is already true, so the back key is consumed.
		                    case KeyEvent.KEYCODE_BACK:
		                        dialog.cancel();
		                        ret = true;
		                    default:
		                        break;
		                }

		               return ret;
		            }
		        });
	}

}
