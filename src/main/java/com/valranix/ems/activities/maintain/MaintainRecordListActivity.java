/*
 * Lists the maintenance records saved by SharedUtil and lets the user tick them before sending.
 * The tick state is the static MaintainRecordAllListAdapter.mChecked, indexed by list position,
 * and row taps, the checkboxes and the send button all share it. Sending passes the chosen records
 * to a confirm screen through mConfig statics and an intent extra, then closes this screen.
 */
package com.valranix.ems.activities.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.MaintainRecordAllListAdapter;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地保存、尚未上传的维保记录列表：勾选一条交给NfcConfirmRecordActivity2（mConfig.RecordMap + position），
 * 勾选多条交给NfcConfirmRecordActivity3（mConfig.RecordList + mConfig.subindex，下标为保存列表中的位置）。
 */
public class MaintainRecordListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private MaintainRecordAllListAdapter adapter;
	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_record_list_activity);
		listView = (ListView) findViewById(R.id.maintain_record_list);
		findViewById(R.id.maintain_record_list_sendBtn).setOnClickListener(this);
		findViewById(R.id.maintain_record_list_backBtn).setOnClickListener(this);

		// A missing saved list becomes an empty one, so the adapter and the later list.get calls
		// always have a list to use.
		list = SharedUtil.readMaintainRecordList(this);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		adapter = new MaintainRecordAllListAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Flips the stored flag for the tapped position and redraws the rows so the checkbox can show
	 * the new value.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击整行也切换勾选状态
		MaintainRecordAllListAdapter.mChecked.set(position,
				!MaintainRecordAllListAdapter.mChecked.get(position));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maintain_record_list_backBtn:
			finish();
			break;
		case R.id.maintain_record_list_sendBtn:
			List<Integer> checked = new ArrayList<Integer>();
			// Positions are collected in ascending order, so RecordList and subindex follow the
			// saved list's order. Example: flags false,true,true give checked [1,2].
			for (int i = 0; i < MaintainRecordAllListAdapter.mChecked.size(); i++) {
				if (MaintainRecordAllListAdapter.mChecked.get(i)) {
					checked.add(i);
				}
			}
			Intent intent;
			// With nothing ticked, the toast and return keep this screen open and leave mConfig
			// unchanged.
			if (checked.size() == 0) {
				Toast.makeText(this, "至少选择一条记录", Toast.LENGTH_SHORT).show();
				return;
			} else if (checked.size() == 1) {
				mConfig.RecordMap = list.get(checked.get(0));
				intent = new Intent(this, NfcConfirmRecordActivity2.class);
				intent.putExtra("position", checked.get(0).intValue());
			} else {
				// Both lists are created fresh on every send, so an earlier selection never
				// carries over; RecordList.get(k) and subindex.get(k) always describe the same
				// record.
				mConfig.RecordList = new ArrayList<Map<String, Object>>();
				mConfig.subindex = new ArrayList<Integer>();
				for (int i : checked) {
					mConfig.RecordList.add(list.get(i));
					mConfig.subindex.add(i);
				}
				intent = new Intent(this, NfcConfirmRecordActivity3.class);
			}
			// 上传成功后确认界面会重新打开本列表
			startActivity(intent);
			// Finishing after starting the confirm screen takes this list off the back stack.
			finish();
			break;
		default:
			break;
		}
	}
}
