/*
 * Lists the inspection types fetched from the server and, when one is tapped, fetches that type's
 * inspection items and opens InspectionPartActivity. Both fetches follow the same pattern: a
 * progress dialog, a background Thread that checks connectivity and posts a request model, and a
 * Handler that gets code 0 (success), 1 (request or result failed) or 3 (no network). The Handler
 * shows a toast, acts on success, clears a running flag and closes the dialog. Each flag makes a
 * repeated call return while its request is still in flight. After a successful type fetch, the
 * list is read back from the DataModel singleton.
 */
package com.valranix.ems.activities.inspection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.InspectionTypeSelectAdapter;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.InspectionTypeListData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetInspectionEventsModel;
import com.valranix.ems.model.GetInspectionTypeModel;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**巡检类型选择界面
 */
public class InspectionTypeSelectActivity extends BaseActivity {


    private ListView typelist; //检验的类型
    private InspectionTypeSelectAdapter adapter;
    private List<InspectionTypeListData> data = new ArrayList<>();
    /**
     * Rebuilt with one map per type keyed by "typename", but the adapter here is given data, not
     * this list.
     */
    ArrayList<Map<String, Object>> data2 = new ArrayList<>();
    /**
     * Set before the worker thread starts and cleared in the Handler whatever the outcome, so a
     * failed fetch still allows a retry.
     */
    private boolean isgetInspectionTypeDataRunning = false;
    private boolean isgetInspectionTypeEventsRunning = false;
    private String TAG="inspectionTypeSelectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_type_select);
        typelist = (ListView) findViewById(R.id.inspection_type_select_list);
        getInspectionTypeData();
        typelist.setOnItemClickListener(new ItemClickListener());


    }

    /**
     * Redraws the rows when the user comes back from a later screen.
     */
    @Override
    protected void onRestart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onRestart();
    }

    private void getInspectionTypeList() {
        // Reads the list that the successful GetInspectionTypeModel request left in DataModel; it
        // runs only from the Handler's code 0 branch.
        data = DataModel.getInstance().getInspectionTypeList();

        data2.clear();
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("typename", data.get(i).getInspectionTpyename());
            data2.add(item);
            Log.i(TAG, "typename="+data.get(i));
        }

        // The adapter is created once; later loads only notify it of changes.
        if (adapter == null) {
            adapter = new InspectionTypeSelectAdapter(this, data);
            typelist.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes data directly, so the rows must stay in the same order as data.
            String name = data.get(position).getInspectionTpyename();
            getInspectionTypeEvents(name, InspectionTypeSelectActivity.this);
        }
    }

    private void getInspectionTypeData() {
        if (isgetInspectionTypeDataRunning) {
            return;
        }

        final MyProgressDialog dialog = new MyProgressDialog();
        dialog.show(this, "获取信息", "正在获取检类别验信息，请等待...");
        isgetInspectionTypeDataRunning = true;
        // Created on the UI thread in onCreate, so handleMessage runs on the main thread and can
        // touch views and dialogs.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    InfoDialog.showToast(InspectionTypeSelectActivity.this, "获取检验类型成功");
                    getInspectionTypeList();
                } else if (msg.what == 1) {
                    InfoDialog.showToast(InspectionTypeSelectActivity.this, "获取检验类型失败,请重试");
                } else if (msg.what == 3) {
                    InfoDialog.showToast(InspectionTypeSelectActivity.this, "网络异常,请重试");
                }

                isgetInspectionTypeDataRunning = false;
                if (dialog != null)
                    dialog.close();
            }
        };

        new Thread() {
            public void run() {
                // Connectivity is checked on the worker thread; without a connection, code 3 is
                // sent and no request is made.
                if (NetworkUtils.isConn(InspectionTypeSelectActivity.this)) {
                    GetInspectionTypeModel ExamineTypeModel = new GetInspectionTypeModel(InspectionTypeSelectActivity.this);

                    // Both a failed post and a negative result send code 1, so the user sees the
                    // same retry message for either.
                    if (ExamineTypeModel.postRequest()) {
                        if (ExamineTypeModel.getResult()) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * The context is used for the dialog, the toasts and the next screen; the flag blocks a second
     * tap until this request finishes.
     */
    public void getInspectionTypeEvents(final String name, final Context context) {   //获取检检验的内容
        if (isgetInspectionTypeEventsRunning) {
            return;
        }

        final MyProgressDialog dialog = new MyProgressDialog();
        dialog.show(context, "获取信息", "正在获取检验项目信息，请等待...");
        isgetInspectionTypeEventsRunning = true;
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    InfoDialog.showToast(context, "获取检验项目成功");
                    // 记下所选检验类型，上传记录时使用
                    DataModel.getInstance().setInspectionType(name);
                    // Opens only on success, after the chosen type has been stored in DataModel.
                    Intent intent = new Intent(context, InspectionPartActivity.class);
                    context.startActivity(intent);

                } else if (msg.what == 1) {
                    InfoDialog.showToast(context, "获取检验项目失败,请重试");
                } else if (msg.what == 3) {
                    InfoDialog.showToast(context, "网络异常,请重试");
                }

                isgetInspectionTypeEventsRunning = false;
                if (dialog != null)
                    dialog.close();
            }
        };

        new Thread() {
            public void run() {
                if (NetworkUtils.isConn(context)) {
                    // The type name picked in the list is passed to the model that fetches that
                    // type's items.
                    GetInspectionEventsModel InspectionEvents = new GetInspectionEventsModel(context, name);

                    if (InspectionEvents.postRequest()) {
                        if (InspectionEvents.getResult()) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }
}
