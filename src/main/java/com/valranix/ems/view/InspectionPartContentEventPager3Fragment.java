/*
 * Shows the events from mConfig.AllEventsData that are NO_PROBLEM_INSPECTION with status "1", and
 * lets the user open one for its requirement text or return a checked batch to
 * NO_MAINTENANCE_INSPECTION with status "3". Views and listeners are set up in onCreateView; each
 * onResume calls initOrUpDataData, which filters the shared list into data2, the names for the
 * adapter, and items, the matching event objects at the same indexes. Selection is kept by row
 * position in the static InspectionRecordAdapter.mChecked. OK copies the checked positions into
 * listItemID, and a confirm dialog applies the change and then starts InspectionRecordActivity.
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

public class InspectionPartContentEventPager3Fragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, BasePagerFragment {
    private String TAG = "InspectionPartContentEventPager3Fragment";
    private int checkNum;
    private ListView listView;
    /**
     * Static and shared by all instances of this class; each refresh points it at the current
     * mConfig.AllEventsData list.
     */
    public static List<InspectionEventsData> data = new ArrayList<InspectionEventsData>();
    private List<String> data2 = new ArrayList<String>();// 记录显示出“合格”的数据
    // 本页显示的检验项目，与 data2 的名称一一对应
    private List<InspectionEventsData> items = new ArrayList<InspectionEventsData>();
    private InspectionRecordAdapter adapter;
    private RadioButton allok, allno;
    private Button hide, ok;
    private LinearLayout invis;
    private String name = null;
    /**
     * Positions checked at the moment OK is pressed; the confirm handler reads them as indexes
     * into items.
     */
    List<Integer> listItemID = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.maintain_part_content_pager_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.Listview);
        listView.setOnItemClickListener(this);

        Log.i(TAG, "InspectionPartContentEventPager3Fragment----合格");

        invis = (LinearLayout) v.findViewById(R.id.invis);
        // 记录列表的表头
        listView.addHeaderView(View.inflate(getActivity(), R.layout.listview_header, null));
        // The header sits at position 0, so item clicks must subtract getHeaderViewsCount() to
        // reach data2.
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

    public void onResume() {
        super.onResume();
        // Refilters on each resume so events passed on another page appear here and reset ones
        // drop out.
        initOrUpDataData();
    }

    ;

    @Override
    public void initOrUpDataData() {
        // The filtered objects are the same instances held by the shared list, so setOption and
        // setInspectionStatus on items change that list directly.
        data = mConfig.AllEventsData;
        data2.clear();
        items.clear();
        for (InspectionEventsData eventData : data) {
            // 如果检验项检验完毕且状态为1，则显示出“合格”
            if (eventData.getOption() == OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION && eventData.getInspectionStatus().equals("1")) {
                name = eventData.getName();
                data2.add(name);
                items.add(eventData);
            }
        }
        // Built once over data2; later calls refill data2 in place and just notify, keeping the
        // adapter's list the same object.
        if (adapter == null) {
            adapter = new InspectionRecordAdapter(getActivity(),
                    data2);

        } else {
            adapter.notifyDataSetChanged();
        }

        // Skipped while the view does not exist yet; the kept adapter is set on the list by a
        // later refresh.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Only redraws; does not rerun the filter, and is a no-op until the adapter exists.
     */
    public void notifyData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (adapter != null) {
            // 列表带有表头，需减去表头数量得到数据下标
            int index = position - listView.getHeaderViewsCount();
            // A header click gives index -1 and opens nothing.
            if (index < 0 || index >= data2.size()) return;
            // For example, with one header a tap at position 1 gives index 0, the first passed
            // item.
            String itemName = data2.get(index);

            Intent intent = new Intent();
            intent.setClass(getActivity(), InspectionRequirementActivity.class);
            // The description is fetched by name and passed with it to
            // InspectionRequirementActivity as "name" and "desc".
            String desc = new GetInspectionMoreData().getDescStringByName(itemName);

            intent.putExtra("name", itemName);
            intent.putExtra("desc", desc);

            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allok:
                listItemID.clear();
                // Select all rebuilds the static mChecked with true for every adapter position, so
                // with 5 rows the toast says 5; this also wipes marks set on the other page.
                InspectionRecordAdapter.mChecked.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    InspectionRecordAdapter.mChecked.put(i, true);
                }
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(),"共选中"+InspectionRecordAdapter.mChecked.size()+"条",Toast.LENGTH_SHORT).show();
                break;
            case R.id.allno:
                // Clear all sets only the true entries to false and leaves the keys in place for
                // the OK scan.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (InspectionRecordAdapter.mChecked.get(i)) {
                        InspectionRecordAdapter.mChecked.put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();

                break;
            case R.id.hide:
                // Hides the invis panel; no code in this class makes it visible again.
                invis.setVisibility(View.GONE);
                break;
            case R.id.ok:
                listItemID.clear();
                // Positions 0 to mChecked.size()-1 are checked in order, so listItemID ends up
                // ascending; an empty result shows a toast instead of the dialog.
                for (int i = 0; i < InspectionRecordAdapter.mChecked.size(); i++) {
                    if (InspectionRecordAdapter.mChecked.get(i)) {
                        listItemID.add(i);
                    }
                }
                if (listItemID.size() == 0) {
                    Toast.makeText(getActivity(), "至少选择一条记录", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    to_NO_MAINTENANCE();
                }
                break;

            default:
                break;
        }

    }

    // 将选中的合格项重新设置为未检验
    private void to_NO_MAINTENANCE() {

        // The reset runs only on 确定; 取消 just dismisses, and the back key cancels the dialog and is
        // consumed.
        InfoDialog.showCustomDialog(getActivity(), "提示", "确定全部设置为未检验?", "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        for (int i = 0; i < listItemID.size(); i++) {

                            int itemdi = listItemID.get(i);

                            // Each checked position selects an event from items, which gets
                            // NO_MAINTENANCE_INSPECTION with status "3" and so leaves this page's
                            // filter on the next refresh.
                            items.get(itemdi).setOption(OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION);
                            items.get(itemdi).setInspectionStatus("3");
                            // Writes the list back as the shared event list so the other pages
                            // read the updated states.
                            mConfig.AllEventsData = data;
                        }
                        adapter.notifyDataSetChanged();

                        // Clears the check marks afterwards so no stale selection applies to the
                        // rows shown after refiltering.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (InspectionRecordAdapter.mChecked.get(i)) {
                                InspectionRecordAdapter.mChecked.put(i, false);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        listItemID.clear();
                        // Opens InspectionRecordActivity after all selected events are reset.
                        startActivity(new Intent(getActivity(),
                                InspectionRecordActivity.class));
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                            return true;
                        }
                        return false;
                    }
                });
    }

}
