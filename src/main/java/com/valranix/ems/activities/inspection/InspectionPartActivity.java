/*
 * Lists inspection parts loaded through GetInspectionMoreData().getFist() and lets the user drill
 * into one. onCreate finds the ListView and calls initOrUpListData, which fills the list, builds
 * the adapter and wires ItemClickListener. Tapping a row starts InspectionPartContentActivity with
 * that row's getFirst() value as the "name" extra, and submit opens InspectionRecordActivity. Back
 * is guarded: leaving takes two presses within one second, tracked by the is2CallBack flag and a
 * delayed Handler reset.
 */
package com.valranix.ems.activities.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.InspectionPartAdapter;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.FistListData;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.utils.GetInspectionMoreData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InspectionPartActivity extends BaseActivity {
	
	private String TAG = "InspectionPartActivity";
	private ListView requirementList;  
	
	private InspectionPartAdapter adapter;
	
	private List<InspectionEventsData> data = new ArrayList<InspectionEventsData>();
	
	private List<FistListData> data2 = new ArrayList<FistListData>();
	private Set<String> data3 = new HashSet<String>();
	ArrayList<BaseData> dataList = null;
	
	/**
	 * Holder reused across refreshes: created on the first initOrUpListData call and cleared on
	 * later ones, then given the newly loaded list.
	 */
	FistListData requirePartList;

	/**
	 * True for 1000 ms after a first back press; a second press while it is true leaves the
	 * screen.
	 */
	private boolean is2CallBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_part_activity);
		
		requirementList = (ListView) findViewById(R.id.inspection_part_list);
		
		initOrUpListData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the screen comes back to the front, such as after returning
		// from a part's content screen.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void getData(){
		data2 = new GetInspectionMoreData().getFist();
		FistListData d = new FistListData();
		d.setFistdata(data2);
		Log.i(TAG, "-----List----" + data2.size() + "---" + data2.toString());
		adapter = new InspectionPartAdapter(this, data2);
		requirementList.setAdapter(adapter);
		requirementList.setOnItemClickListener(new ItemClickListener());
	}
	
    private void initOrUpListData() {
        if(requirePartList == null) {
        	requirePartList = new FistListData();
        } else {
        	requirePartList.ClearDataList();
        }
		data2 = new GetInspectionMoreData().getFist();		
		requirePartList.setFistdata(data2);
        // Only the first call builds the adapter over data2 and attaches the click listener; later
        // calls only notify the adapter already in place.
        if (adapter == null){
        	adapter = new InspectionPartAdapter(this, data2);
        	requirementList.setAdapter(adapter);
    		requirementList.setOnItemClickListener(new ItemClickListener());		
        }else{
            adapter.notifyDataSetChanged();
        }
    }
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			// Rows are FistListData items from the adapter; getFirst() is both the extra
        			// passed on and the toast text.
        			FistListData itemname = (FistListData) parent.getItemAtPosition(position);
        				
               		Intent intent = new Intent(InspectionPartActivity.this, InspectionPartContentActivity.class);
               		intent.putExtra("name", itemname.getFirst());
               		startActivity(intent);
               		Toast.makeText(InspectionPartActivity.this, itemname.getFirst(), Toast.LENGTH_SHORT).show();	
				
        }  
    }
	
	public void submit(View v){
		Intent intent = new Intent(InspectionPartActivity.this, InspectionRecordActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 按两次返回键返回。
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	if (!is2CallBack) {
		        		is2CallBack = true;
						Toast.makeText(this, "双击返回，返回后数据清空或者丢失，需重新维保检验！",
								Toast.LENGTH_SHORT).show();
						
						// Example: back at 0 ms shows the warning, and back again at 600 ms calls
						// onBackPressed; a second press at 1500 ms finds the flag reset and only
						// warns again.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								is2CallBack = false;
							}
						}, 1000);
	
					} else {
						super.onBackPressed();
					}
		        	return true;                                //消费掉事件，不继续往上传递事件  
	        }
	        // Keys other than back, such as volume, keep their default handling.
	        return super.onKeyDown(keyCode, event);
	 }
}
