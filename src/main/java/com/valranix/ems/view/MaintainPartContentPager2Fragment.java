/*
 * Lists the current part's requirements whose option is HAVE_PROBLEM and lets the user open one or
 * mark several as NO_PROBLEM. onCreateView builds the list and calls initOrUpDataData, which
 * filters the static MaintainPartContentActivity.curRequirePartData into ListDataOfInRepair, the
 * list the adapter shows. A row tap passes the item to MaintainRequirementActivity through a
 * static field. The buttons edit adapter.mChecked2, keyed by adapter position, and ok gathers the
 * checked keys into listItemID for the confirm dialog in to_NO_PROBLEM.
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
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirementListData;
import com.valranix.ems.interfaces.BasePagerFragment;

import java.util.ArrayList;
import java.util.List;

public class MaintainPartContentPager2Fragment extends Fragment   implements AdapterView.OnItemClickListener, View.OnClickListener,BasePagerFragment {
	
	private ListView listView;
	
	private  MaintainPartContentAdapter adapter;
	
	private RequirementListData  ListDataOfInRepair;   //  正在维修要求集合

	private int checkNum;

	private LinearLayout invis;
	private RadioButton allno;
	private RadioButton allok;
	private Button hide;
	private Button ok;

	  
	/**
	 * Adapter positions of the checked rows, set by the ok button and consumed then cleared by the
	 * confirm handler.
	 */
	List<Integer> listItemID = new ArrayList<Integer>();

	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maintain_part_content_pager_fragment, container, false);
		listView = (ListView) v.findViewById(R.id.Listview);
		invis = (LinearLayout) v.findViewById(R.id.invis);
		// The header is ListView position 0, so item clicks subtract one to reach the adapter
		// position.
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
	 * Rebuilds the HAVE_PROBLEM list from the current part and attaches the adapter; without a
	 * current part or its requirement list nothing changes.
	 */
	@Override
	public void initOrUpDataData() {
        //初始化或更新数据
		RequirementListData  requirementListData=null;
		// A null curRequirePartData throws here and is caught, leaving requirementListData null so
		// the rest is skipped.
		try{
			requirementListData =  MaintainPartContentActivity.curRequirePartData.getRequirementListData();
		}catch (Exception e) {
			e.printStackTrace();
		}

		if(requirementListData!=null){
			// The list object is created once and cleared afterwards, so the adapter made on the
			// first call keeps being used.
			if(ListDataOfInRepair==null){
			     ListDataOfInRepair = new RequirementListData();
			}else{
				ListDataOfInRepair.ClearDataList();;
			}

			for(int i=0;i<requirementListData.Count();i++){
				RequireContentData tmpData  = (RequireContentData)requirementListData.GetData(i);
				// Only HAVE_PROBLEM items are kept, so an item set to NO_PROBLEM leaves this tab
				// on the next rebuild.
				if((tmpData!=null)&&(tmpData.getOption()== OptionsEnum.TYPE.HAVE_PROBLEM)){
					 ListDataOfInRepair.AddData(tmpData);
				}
			}
			
			if(adapter==null){
                adapter = new MaintainPartContentAdapter(getActivity(),
                        ListDataOfInRepair.getDataList());
            }else{
				adapter.notifyDataSetChanged();
			}
			// listView is still null if this runs before onCreateView, so the adapter is attached
			// later.
			if (listView != null) {
					listView.setAdapter(adapter);
			}
		}
	}
	
	//通知数据更新
	public void  notifyData(){
		// Needs curRequirePartData set, and refills only once initOrUpDataData has created
		// ListDataOfInRepair.
		RequirementListData   curRequirementListData = MaintainPartContentActivity.curRequirePartData.getRequirementListData();
		if((curRequirementListData!=null)&&(ListDataOfInRepair!=null)){
			ListDataOfInRepair.ClearDataList();
			for(int i=0;i<curRequirementListData.Count();i++){
				RequireContentData tmpData  = (RequireContentData)curRequirementListData.GetData(i);
				if((tmpData!=null)&&(tmpData.getOption()== OptionsEnum.TYPE.HAVE_PROBLEM)){
					ListDataOfInRepair.AddData(tmpData);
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
				// Header taps fall through to the first item: position 0 and 1 both open adapter
				// item 0.
				if (position == 0) {
					position = 1;
				}
				// The static field must hold the item before MaintainRequirementActivity starts,
				// since that is how it receives it.
				MaintainRequirementActivity.curChoiceRequireContentData= (RequireContentData)adapter.getItem(position-1);
				Intent intent = new Intent(getActivity(),MaintainRequirementActivity.class);
				startActivityForResult(intent, 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// With 2 items this puts {0:true,1:true} and the toast reads "共选中2条".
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

		// Resets checked rows to false but keeps their keys, so mChecked2's size stays the same.
		case R.id.allno:
			if (adapter == null) break;

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.mChecked2.get(i)==true) {
                    adapter.mChecked2.put(i, false);
                }
            }
            adapter.notifyDataSetChanged();
            break;
		// Hides the button bar; this fragment never shows it again.
		case R.id.hide:
			invis.setVisibility(View.GONE);
			break;
		case R.id.ok:
			// Unlike the other buttons' handling in the part 1 fragment, here a missing adapter
			// simply ends the case.
			if (adapter == null) break;
			listItemID.clear();
			// Keys are read in order from 0, e.g. {0:false,1:true} gives listItemID [1].
			for (int i = 0; i < adapter.mChecked2.size(); i++) {
				if (adapter.mChecked2.get(i) == true) {
					listItemID.add(i);
				}
			}
			 if (listItemID.size() == 0) {
				Toast.makeText(getActivity(), "至少选择一条记录",Toast.LENGTH_SHORT).show();
			} else {
				to_NO_PROBLEM();
			}
			break;
		}

	}

	/**
	 * Confirm dialog for marking the checked rows; only the confirm button changes data, while
	 * cancel or back keep the selection.
	 */
	private void to_NO_PROBLEM(){
		  InfoDialog.showCustomDialog(getActivity(), "提示", "确定全部维保完毕?",
				  "确定",
				  new DialogInterface.OnClickListener() {

					  @Override
					  public void onClick(DialogInterface dialog, int id) {
						  try{

							  for (int i = 0; i < listItemID.size(); i++) {
								  int itemdi = listItemID.get(i);
								  Log.i("888", "itemdi=" + itemdi);
								  // listItemID holds adapter positions, so no header offset is
								  // needed here.
								  RequireContentData rdata = (RequireContentData)adapter.getItem(itemdi);
								  rdata.setOption(OptionsEnum.TYPE.NO_PROBLEM);   //设置故障下的维保要求为：已保养
							  }
							  adapter.notifyDataSetChanged();

							  for (int i = 0; i < adapter.getCount(); i++) {
								  if (adapter.mChecked2.get(i)==true) {
									  adapter.mChecked2.put(i, false);
								  }
							  }
							  listItemID.clear();

							  // The hosting activity closes only when every step succeeded; on an
							  // exception the toast is shown and it stays open.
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
					  // The back key cancels the dialog and is reported as handled by returning
					  // true.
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



}
