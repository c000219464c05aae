/*
 * Shows the events from mConfig.AllEventsData whose option is HAVE_PROBLEM_INSPECTION and whose
 * status is "2", and lets the user open one or mark a checked batch as NO_PROBLEM_INSPECTION with
 * status "1". onCreateView builds the list, its header and the buttons, and each onResume reruns
 * initOrUpDataData to filter the shared event list into the parallel lists data2 and items. Row
 * check marks live in the static InspectionRecordAdapter.mChecked, keyed by row position. The OK
 * button collects the checked positions into listItemID, and only after the confirm dialog are
 * those events changed and InspectionRecordActivity started.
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

public class InspectionPartContentEventPager2Fragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, BasePagerFragment {
    private String TAG = "InspectionPartContentEventPager2Fragment";
    private int checkNum;
    private ListView listView;
    /**
     * Static, so one reference is shared by every instance of this class; it points at whatever
     * list mConfig.AllEventsData held at the last refresh.
     */
    public static List<InspectionEventsData> data = new ArrayList<InspectionEventsData>();
    /**
     * Names handed to the adapter; index i here, row i below the header and items.get(i) all
     * describe the same event.
     */
    private List<String> data2 = new ArrayList<String>();
    // 本页显示的检验项目，与 data2 的名称一一对应
    private List<InspectionEventsData> items = new ArrayList<InspectionEventsData>();
    private InspectionRecordAdapter adapter;

    private RadioButton allok, allno;
    private Button hide, ok;
    private LinearLayout invis;
    private String name = null;
    /**
     * Row positions found checked when OK is pressed, later used as indexes into items by the
     * confirm handler.
     */
    List<Integer> listItemID = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.maintain_part_content_pager_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.Listview);
        listView.setOnItemClickListener(this);

        Log.i(TAG, "InspectionPartContentEventPager2Fragment----不合格");

        invis = (LinearLayout) v.findViewById(R.id.invis);
        // The header takes list position 0, which is why onItemClick subtracts the header count
        // before reading data2.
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

    public void onResume() {
        super.onResume();
        // Refiltering on every resume picks up events that another page has moved into or out of
        // this state.
        initOrUpDataData();
    };

    @Override
    public void initOrUpDataData() {
        // Plain reference assignment, so items below hold the same event objects as the shared
        // list, and edits to them show up there.
        data = mConfig.AllEventsData;
        data2.clear();
        items.clear();
        for (InspectionEventsData eventData : data) {
            // 有问题且巡检状态为2的项显示在“不合格”页
            if (eventData.getOption() == OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION && eventData.getInspectionStatus().equals("2")) {
                name = eventData.getName();
                data2.add(name);
                items.add(eventData);
            }
        }
        // The adapter is built once over data2; later refreshes refill that same list in place and
        // only notify, so the list handed to the adapter is never replaced.
        if (adapter == null) {
            adapter = new InspectionRecordAdapter(getActivity(), data2);
        } else {
            adapter.notifyDataSetChanged();
        }

        // listView is still null if this runs before onCreateView; the adapter is kept and
        // attached on a later call.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Redraws rows from the current data2 without refiltering; does nothing before the first
     * refresh has created the adapter.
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
            // With one header, tapping list position 3 gives index 2, so the third name in data2
            // is opened.
            String itemName = data2.get(index);

            Intent intent = new Intent();
            intent.setClass(getActivity(), InspectionRequirementActivity.class);
            // The description is looked up by item name, and both travel to
            // InspectionRequirementActivity as the extras "name" and "desc".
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
                // Select all: mChecked is emptied and refilled with true for positions 0 to
                // getCount()-1, so with 4 rows the toast reports 4; because mChecked is static,
                // this also resets marks made on the other page that uses the adapter class.
                listItemID.clear();
                InspectionRecordAdapter.mChecked.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    InspectionRecordAdapter.mChecked.put(i, true);
                }
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(),"共选中"+InspectionRecordAdapter.mChecked.size()+"条",Toast.LENGTH_SHORT).show();
                break;
            case R.id.allno:
                // Clear all only turns existing true entries to false, keeping the map's size, so
                // the OK scan still visits the same positions.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (InspectionRecordAdapter.mChecked.get(i)) {
                        InspectionRecordAdapter.mChecked.put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.hide:
                // Collapses the invis panel; nothing in this class shows it again.
                invis.setVisibility(View.GONE);
                break;
            case R.id.ok:
                listItemID.clear();
                // Walks positions 0 to mChecked.size()-1 and keeps those marked true; with no true
                // entry the user gets a toast and no dialog appears.
                for (int i = 0; i < InspectionRecordAdapter.mChecked.size(); i++) {
                    if (InspectionRecordAdapter.mChecked.get(i)) {
                        listItemID.add(i);
                    }
                }
                if (listItemID.size() == 0) {
                    Toast.makeText(getActivity(), "至少选择一条记录", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    to_NO_PROBLEM();
                }
                break;

            default:
                break;
        }

    }

    // 将选中的不合格项设置为已检验无问题
    private void to_NO_PROBLEM() {

        // Nothing changes until the user confirms; 取消 dismisses the dialog and the back key
        // cancels it, consuming the key event.
        InfoDialog.showCustomDialog(getActivity(), "提示", "确定全部检验完毕?", "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        for (int i = 0; i < listItemID.size(); i++) {

                            // Each stored position indexes items, so the event behind that row
                            // gets the new option and status "1", which moves it out of this
                            // page's filter on the next refresh.
                            int itemdi = listItemID.get(i);
                            items.get(itemdi).setOption(OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION);
                            items.get(itemdi).setInspectionStatus("1");
                            // Stores the list back as the shared event list read by the pages that
                            // use mConfig.AllEventsData.
                            mConfig.AllEventsData = data;
                        }
                        adapter.notifyDataSetChanged();

                        // Check marks are cleared after the edit so they do not carry over to the
                        // rows shown after the next refilter.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (InspectionRecordAdapter.mChecked.get(i)) {
                                InspectionRecordAdapter.mChecked.put(i, false);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        listItemID.clear();
                        // Opens InspectionRecordActivity once every selected event has been
                        // updated.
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
