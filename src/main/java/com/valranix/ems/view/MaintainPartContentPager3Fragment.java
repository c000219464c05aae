/*
 * Page of the part screen showing only the requirements already marked NO_PROBLEM.
 * initOrUpDataData, run from onCreateView and callable again through BasePagerFragment, copies
 * those items from the static MaintainPartContentActivity.curRequirePartData into ListDataOfFinish
 * and builds the adapter once. notifyData refills the same object without creating anything. A tap
 * passes the chosen item to MaintainRequirementActivity through its static
 * curChoiceRequireContentData before starting it.
 */
package com.valranix.ems.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valranix.ems.activities.R;
import com.valranix.ems.activities.maintain.MaintainPartContentActivity;
import com.valranix.ems.activities.maintain.MaintainRequirementActivity;
import com.valranix.ems.adapter.MaintainPartContentAdapter;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirementListData;
import com.valranix.ems.interfaces.BasePagerFragment;

/**
 * Page listing the current part's requirements whose option is NO_PROBLEM (已维保). Tapping one
 * opens MaintainRequirementActivity to change it; the bulk "维保完毕" bar is hidden, since every
 * item here is already done.
 */
public class MaintainPartContentPager3Fragment extends Fragment implements AdapterView.OnItemClickListener, BasePagerFragment {

	private ListView listView;

	private MaintainPartContentAdapter adapter;

	/**
	 * Kept for the fragment's life and refilled in place, matching the adapter that is built once
	 * on its data list.
	 */
	private RequirementListData ListDataOfFinish;   //  已维保要求集合

	private LinearLayout invis;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maintain_part_content_pager_fragment, container, false);
		listView = (ListView) v.findViewById(R.id.Listview);
		invis = (LinearLayout) v.findViewById(R.id.invis);
		// As on the other pages, the header takes list position 0.
		listView.addHeaderView(View.inflate(getActivity(), R.layout.listview_header, null));
		listView.setOnItemClickListener(this);
		// The bulk bar from the shared layout is hidden on this page.
		invis.setVisibility(View.GONE);
		initOrUpDataData();
		return v;
	}

	/**
	 * Refilters the current part's requirements down to NO_PROBLEM. The adapter is created once;
	 * later calls refill the same list and notify.
	 */
	@Override
	public void initOrUpDataData() {
		RequirementListData requirementListData = null;
		// If curRequirePartData is null, the NullPointerException is caught and logged,
		// requirementListData stays null and the page is left as it was.
		try {
			requirementListData = MaintainPartContentActivity.curRequirePartData.getRequirementListData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (requirementListData != null) {
			if (ListDataOfFinish == null) {
				ListDataOfFinish = new RequirementListData();
			} else {
				ListDataOfFinish.ClearDataList();
			}
			fill(requirementListData);

			if (adapter == null) {
				adapter = new MaintainPartContentAdapter(getActivity(),
						ListDataOfFinish.getDataList());
			} else {
				adapter.notifyDataSetChanged();
			}
			// listView is null only before onCreateView; the adapter is still built or refreshed
			// and gets set on a later call.
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	//通知数据更新
	public void notifyData() {
		// Unlike initOrUpDataData this reads curRequirePartData without a catch, and it does
		// nothing until ListDataOfFinish exists, that is, until initOrUpDataData has filled it
		// once.
		RequirementListData curRequirementListData = MaintainPartContentActivity.curRequirePartData.getRequirementListData();
		if ((curRequirementListData != null) && (ListDataOfFinish != null)) {
			ListDataOfFinish.ClearDataList();
			fill(curRequirementListData);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void fill(RequirementListData requirementListData) {
		// Keeps the source order and skips null entries and any other option. Example: NO_PROBLEM,
		// HAVE_PROBLEM, NO_PROBLEM keeps items 0 and 2.
		for (int i = 0; i < requirementListData.Count(); i++) {
			RequireContentData tmpData = (RequireContentData) requirementListData.GetData(i);
			if ((tmpData != null) && (tmpData.getOption() == OptionsEnum.TYPE.NO_PROBLEM)) {
				ListDataOfFinish.AddData(tmpData);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if (adapter != null) {
				// Position 0 is the header and is treated like the first item; every position is
				// then shifted down by one, so tapping position 3 picks adapter item 2.
				if (position == 0) {
					position = 1;
				}
				MaintainRequirementActivity.curChoiceRequireContentData = (RequireContentData) adapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(), MaintainRequirementActivity.class);
				// The requirement is handed over through a static field, so it has to be set
				// before the activity starts, as done above.
				startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
