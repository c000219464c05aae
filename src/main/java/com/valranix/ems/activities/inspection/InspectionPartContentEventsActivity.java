/*
 * Shows the events under one part: the part name arrives as the "name" extra, becomes the title
 * and is the key for GetInspectionMoreData().getnameBySecond. getData removes entries with
 * repeated names and binds the rest to InspectionPartContentEventAdapter. Tapping an event looks
 * up its description and id by name and opens InspectionRequirementActivity for a result with
 * request code 1, passing name, desc and id as extras; submit opens InspectionRecordActivity.
 */
package com.valranix.ems.activities.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.InspectionPartContentEventAdapter;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.NameData;
import com.valranix.ems.utils.GetInspectionMoreData;

import java.util.ArrayList;
import java.util.List;

public class InspectionPartContentEventsActivity extends BaseActivity {
	private TextView titleText;
	private String name;
	private String TAG = "InspectionPartContentEventsActivity";
	private ListView mlist;  

	
	private InspectionPartContentEventAdapter adapter;
	private List<NameData> data = new ArrayList<NameData>();
	List<String> NameList = new ArrayList<String>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_part_content_event_activity);
		
		mlist = (ListView) findViewById(R.id.inspection_part_content_event_list);
		
		// Null if the starting Intent lacks the extra; the value is shown as the title and passed
		// as is to getnameBySecond.
		name = getIntent().getStringExtra("name");
		
		titleText=(TextView)findViewById(R.id.titleText);
		titleText.setText(name);	
		
		getData();
		
		mlist.setOnItemClickListener(new ItemClickListener());  
	}
	
	@Override
	protected void onStart() {
		// Redraws rows whenever the screen becomes visible again, such as on return from
		// InspectionRequirementActivity.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
			Log.i(TAG, TAG+"Adapter刷新了----onStart");
		}
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void getData(){
		data = new GetInspectionMoreData().getnameBySecond(name);

		// 去掉重名的项
		if(data.size()>1){
			// Keeps the first item of each name: for each i, j walks down from the end so a
			// removal never shifts an index still to be checked. Names are compared with equals,
			// so each must be non-null. Example: A,B,A,C,B becomes A,B,C,B at i=0, then A,B,C at
			// i=1.
			for(int i=0; i<data.size(); i++){
				for(int j= data.size()-1; j>i; j--){
                	if(data.get(i).getName().equals(data.get(j).getName())){
                		data.remove(j); 
                	}
                }
			}
		}
		
		NameData nd = new NameData();
		nd.setNamedata(data);
		
		// The adapter is built once, over this deduplicated list.
		if(adapter==null){
			adapter = new InspectionPartContentEventAdapter(this, data);
			mlist.setAdapter(adapter);
		}
		Log.i(TAG, "NameList.size()---" + data.size());
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     
        			NameData itemname = (NameData) parent.getItemAtPosition(position);
        			String desc = new GetInspectionMoreData().getDescStringByName(itemname.getName());  
        			String ids = new GetInspectionMoreData().getIdByName(itemname.getName());  
               		Intent intent = new Intent(InspectionPartContentEventsActivity.this, InspectionRequirementActivity.class);
               		intent.putExtra("name", itemname.getName());
               		intent.putExtra("desc", desc);
               		intent.putExtra("id", ids);
               		startActivityForResult(intent, 1);
               		Toast.makeText(InspectionPartContentEventsActivity.this, itemname.getName(), Toast.LENGTH_SHORT).show();	
				
        }  
    }
	
	public void submit(View v){
        //实例化一个Intent，准备跳转  
		Intent intent = new Intent(InspectionPartContentEventsActivity.this, InspectionRecordActivity.class);
		
        //跳转  
		startActivity(intent);
	}
	
	
}
