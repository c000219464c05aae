/*
 * Lists the current part's maintenance requirements whose option is NO_MAINTENANCE and lets the
 * user open one or mark several as done. onCreateView builds the list and calls initOrUpDataData,
 * which filters the requirements of the static MaintainPartContentActivity.curRequirePartData into
 * ListDataOfNoFinish, the list the adapter shows. A row tap hands the chosen item to
 * MaintainRequirementActivity through a static field. The select-all, select-none and ok buttons
 * work on adapter.mChecked2, keyed by adapter position. Ok copies the checked keys into
 * listItemID, which to_NO_PROBLEM's confirm handler reads.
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
import com.valranix.ems.activities.maintain.MaintainPartContentActivity;
import com.valranix.ems.activities.maintain.MaintainRequirementActivity;
import com.valranix.ems.adapter.MaintainPartContentAdapter;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.data.RequirementListData;
import com.valranix.ems.interfaces.BasePagerFragment;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

public class MaintainPartContentPager1Fragment extends Fragment   implements AdapterView.OnItemClickListener, View.OnClickListener,BasePagerFragment {
	
	private ListView listView;
	
	private  MaintainPartContentAdapter adapter;
	
	private RequirementListData  ListDataOfNoFinish;   //  未维保要求集合

	private int checkNum;

	private LinearLayout invis;
	private RadioButton allno;
	private RadioButton allok;
    private Button hide;
    private Button ok;

	 

	/**
	 * Adapter positions of the checked rows, filled by the ok button and read by the dialog's
	 * confirm handler, which clears it afterwards.
	 */
	List<Integer> listItemID = new ArrayList<Integer>();

	  
	/**
	 * The header must be added and the listeners wired before initOrUpDataData sets the adapter,
	 * so the list is filled as soon as the view exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maintain_part_content_pager_fragment, container, false);
		listView = (ListView) v.findViewById(R.id.Listview);
		invis = (LinearLayout) v.findViewById(R.id.invis);
		// The header takes ListView position 0, so every item's ListView position is one more than
		// its adapter position.
		listView.addHeaderView(View.inflate(getActivity(), R.layout.listview_header, null));
		listView.setOnItemClickListener(this);
		allok = (RadioButton) v.findViewById(R.id.allok);
		allno = (RadioButton) v.findViewById(R.id.allno);
		hide = (Button) v.findViewById(R.id.hide);
		ok = (Button)v.findViewById(R.id.ok);
		allok.setOnClickListener(this);
		allno.setOnClickListener(this);
		hide.setOnClickListener(this);
		ok.setOnClickListener(this);
	    initOrUpDataData();
		return v;
	}

	/**
	 * Rebuilds the filtered list from the current part and attaches the adapter; does nothing
	 * while there is no current part or it has no requirement list.
	 */
	@Override
	public void initOrUpDataData() {
        //初始化或更新数据
		RequirementListData  requirementListData=null;
		// If curRequirePartData is null the exception is caught here, requirementListData stays
		// null and the fragment keeps whatever it showed before.
		try{
			requirementListData =  MaintainPartContentActivity.curRequirePartData.getRequirementListData();
		}catch (Exception e) {
			e.printStackTrace();
		}

		if(requirementListData!=null){
			// The same ListDataOfNoFinish object is kept and cleared on later calls, so the
			// adapter built over it the first time is reused.
			if(ListDataOfNoFinish==null){
			     ListDataOfNoFinish = new RequirementListData();
			}else{
				ListDataOfNoFinish.ClearDataList();
			}

			for(int i=0;i<requirementListData.Count();i++){
				RequireContentData tmpData  = (RequireContentData)requirementListData.GetData(i);
				// Only NO_MAINTENANCE items are kept; an item marked NO_PROBLEM by this fragment
				// drops out on the next rebuild.
				if((tmpData!=null)&&(tmpData.getOption()== OptionsEnum.TYPE.NO_MAINTENANCE)){
					 ListDataOfNoFinish.AddData(tmpData);
				}
			}
			
			if(adapter==null){
                adapter = new MaintainPartContentAdapter(getActivity(),
                        ListDataOfNoFinish.getDataList());
            }else{
				adapter.notifyDataSetChanged();
			}
			// Before onCreateView has run listView is null, so the data is rebuilt but no adapter
			// is attached yet.
			if (listView != null) {
					listView.setAdapter(adapter);
			}
		}
	}
	
	//通知数据更新
	public void  notifyData(){
		// Refilling needs curRequirePartData set and ListDataOfNoFinish already created by
		// initOrUpDataData; otherwise nothing is refreshed.
		RequirementListData   curRequirementListData = MaintainPartContentActivity.curRequirePartData.getRequirementListData();
		if((curRequirementListData!=null)&&(ListDataOfNoFinish!=null)){
			ListDataOfNoFinish.ClearDataList();
			for(int i=0;i<curRequirementListData.Count();i++){
				RequireContentData tmpData  = (RequireContentData)curRequirementListData.GetData(i);
				if((tmpData!=null)&&(tmpData.getOption()== OptionsEnum.TYPE.NO_MAINTENANCE)){
					ListDataOfNoFinish.AddData(tmpData);
				}
			}
			if(adapter!=null){
			adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if (adapter != null) {
				// A tap on the header (position 0) is treated as a tap on the first item, so both
				// open adapter item 0.
				if (position == 0) {
					position = 1;
				}
				// The chosen item is passed through a static field, so it must be set before the
				// activity starts.
				MaintainRequirementActivity.curChoiceRequireContentData= (RequireContentData)adapter.getItem(position-1);
				Intent intent = new Intent(getActivity(),MaintainRequirementActivity.class);
				startActivityForResult(intent, 1);
				// The toast shows the ListView position, which equals the item's 1-based number,
				// e.g. adapter item 2 shows "第3条".
				Toast.makeText(getActivity(), "第" + position + "条", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Marks every adapter position checked; with 3 items mChecked2 becomes {0,1,2} all true
		// and the toast reads "共选中3条".
		case R.id.allok:
			// Without a current part there is no adapter, and nothing to select.
			if (adapter == null) break;
			listItemID.clear();
			adapter.mChecked2.clear();
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.mChecked2.put(i, true);
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(getActivity(),"共选中" + adapter.mChecked2.size() + "条",Toast.LENGTH_SHORT).show();
			
			break;

		// Unchecks rows that are checked, keeping their entries so mChecked2's size is unchanged.
		case R.id.allno:
			if (adapter == null) break;

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.mChecked2.get(i)==true) {
                    adapter.mChecked2.put(i, false);
                }
            }
            adapter.notifyDataSetChanged();
            break;
		// Only hides the button bar; nothing here shows it again.
		case R.id.hide:
			invis.setVisibility(View.GONE);
			break;
		case R.id.ok:
			try {
				// Checked keys are collected in ascending order, e.g. {0:true,1:false,2:true}
				// gives listItemID [0,2].
				listItemID.clear();
				for (int i = 0; i < adapter.mChecked2.size(); i++) {
					if (adapter.mChecked2.get(i) == true) {
						listItemID.add(i);
					}
				}
				 if (listItemID.size() == 0) {
					Toast.makeText(getActivity(), "至少选择一条记录",Toast.LENGTH_SHORT).show();
				} else {
					// The marking waits for the user's confirmation in the dialog.
					to_NO_PROBLEM();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}

	}


	  /**
	   * 标记为已修复
	   */
	private void to_NO_PROBLEM(){
		  // Shows a confirm dialog; only its confirm button changes the data, and back or cancel
		  // leave the selection as it was.
		  InfoDialog.showCustomDialog(getActivity(), "提示", "确定全部维保完毕?",
				  "确定",
				  new DialogInterface.OnClickListener() {

					  @Override
					  public void onClick(DialogInterface dialog, int id) {
						  try{

							  for (int i = 0; i < listItemID.size(); i++) {
								  int itemdi = listItemID.get(i);
								  Log.i("888", "itemdi=" + itemdi);
								  // These are adapter positions, so no header offset is applied
								  // here, unlike onItemClick.
								  RequireContentData rdata = (RequireContentData)adapter.getItem(itemdi);
								  // The change goes to the item the adapter returns.
								  rdata.setOption(OptionsEnum.TYPE.NO_PROBLEM);   //设置维保要求为：已保养
							  }
							  adapter.notifyDataSetChanged();

							  for (int i = 0; i < adapter.getCount(); i++) {
								  if (adapter.mChecked2.get(i)==true) {
									  adapter.mChecked2.put(i, false);
								  }
							  }
							  // Selection state is reset before the activity is closed.
							  listItemID.clear();

							  // Ends the hosting activity after a successful marking; a failure
							  // only shows the toast and leaves it open.
							  getActivity().finish();

						  }catch(Exception e){
							  e.printStackTrace();
							  Toast.makeText(getActivity(), "操作失败，请取消后重新操作！", Toast.LENGTH_SHORT).show();
						  }
					  }
				  }, "取消", new DialogInterface.OnClickListener() {

					  @Override
					  public void onClick(DialogInterface dialog, int id) {
						  dialog.dismiss();
					  }
				  }, new DialogInterface.OnKeyListener() {
					  // Returning true consumes the back key after cancelling the dialog.
					  public boolean onKey(DialogInterface dialog,
										   int keyCode, KeyEvent event) {
						  boolean flag = false;
						  if (keyCode == KeyEvent.KEYCODE_BACK) {
							  dialog.cancel();
							  flag = true;
						  }
						  return flag;
					  }
				  });

	}

	/**
	 * Looks up, across every part of DataModel's part list, the requirements whose index matches
	 * the one chosen for MaintainRequirementActivity, then saves the part list.
	 */
	private void savedata(){

		 MyListBaseData requirePartList =   DataModel.getInstance().getRequirePartList();
		 if(requirePartList!=null){
			 for(int j=0;j<requirePartList.Count();j++) {
				RequirePartData  requirePartData = (RequirePartData) requirePartList.GetData(j);
				if ((requirePartData != null) &&(requirePartData.getRequirementListData()!=null)){
					for (int i = 0; i < requirePartData.getRequirementListData().Count(); i++) {
						RequireContentData tmpData = (RequireContentData) requirePartData.getRequirementListData().GetData(i);
						 // Needs curChoiceRequireContentData to be set, since its index is read
						 // for every requirement visited.
						 if( MaintainRequirementActivity.curChoiceRequireContentData.getIndex()==tmpData.getIndex()){
							 tmpData =  MaintainRequirementActivity.curChoiceRequireContentData;
					     }
					}
				}
			}
		}
        // The save runs even when requirePartList is null, passing null on.
        SharedUtil.saveMaintainInfo(getActivity(),requirePartList);
	}
}
