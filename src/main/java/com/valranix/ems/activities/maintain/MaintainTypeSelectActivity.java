/*
 * Lets the user choose a maintenance type and fetches the matching requirement list for the
 * current elevator. Each of the four type buttons calls GetRequirementList with a fixed type name.
 * That method stores the type, shows a progress dialog and starts a worker thread. The thread
 * checks the network, finds the elevator info and user key, and posts the request, then reports
 * one of five codes to a Handler. On success the Handler opens MaintainPartActivity with the part
 * list; otherwise it shows a toast. The radio buttons and check boxes form a separate multi-select
 * panel whose OK button only shows the combined choice.
 */
package com.valranix.ems.activities.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.GetRequireListModelOfPost;
import com.valranix.ems.utils.NetworkUtils;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

public class MaintainTypeSelectActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Set on entry to GetRequirementList and cleared in the Handler after any message. Taps on the
     * type buttons while a request is running are dropped.
     */
    private boolean getRequirementListRunning = false;
    private RadioButton rb1, rb2;
    private CheckBox cb1, cb2, cb3, cb4;
    private Button bt;
    private TextView tv;
    /**
     * Built by the OK button from type1 to type4. It is separate from the type sent to the server,
     * whose parameter in GetRequirementList has the same name and hides this field.
     */
    private String maintenanceType = "";
    /**
     * Each holds its check box's type name while checked and an empty string otherwise, so joining
     * them gives only the checked names.
     */
    private String type1 = "", type2 = "", type3 = "", type4 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_type_select);
        findViewById(R.id.maintenanceType1Button).setOnClickListener(this);
        findViewById(R.id.maintenanceType2Button).setOnClickListener(this);
        findViewById(R.id.maintenanceType3Button).setOnClickListener(this);
        findViewById(R.id.maintenanceType4Button).setOnClickListener(this);
        initView();
    }

    private void initView()
    {
        rb1 = (RadioButton) findViewById(R.id.maintenanceType_Rb1);
        rb2 = (RadioButton) findViewById(R.id.maintenanceType_Rb2);
        tv = (TextView) findViewById(R.id.maintenanceType_view);
        cb1 = (CheckBox) findViewById(R.id.maintenanceType1Checkb);
        cb2 = (CheckBox) findViewById(R.id.maintenanceType2Checkb);
        cb3 = (CheckBox) findViewById(R.id.maintenanceType3Checkb);
        cb4 = (CheckBox) findViewById(R.id.maintenanceType4Checkb);
        bt = (Button) findViewById(R.id.maintenanceTypeButton_ok);
        // All selection controls start hidden. rb1, rb2 and the label are INVISIBLE and keep their
        // space, while the check boxes and OK button are GONE.
        rb1.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.INVISIBLE);
        rb2.setVisibility(View.INVISIBLE);
        cb1.setVisibility(View.GONE);
        cb2.setVisibility(View.GONE);
        cb3.setVisibility(View.GONE);
        cb4.setVisibility(View.GONE);
        bt.setVisibility(View.GONE);

        rb1.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the change to checked is handled. Choosing rb1 hides the check boxes and
                // the OK button.
                if (isChecked)
                {
                    cb1.setVisibility(View.GONE);
                    cb2.setVisibility(View.GONE);
                    cb3.setVisibility(View.GONE);
                    cb4.setVisibility(View.GONE);
                    bt.setVisibility(View.GONE);
                }
            }
        });

        rb2.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // Checking rb2 shows the four check boxes, the OK button and the label.
                    cb1.setVisibility(View.VISIBLE);
                    cb2.setVisibility(View.VISIBLE);
                    cb3.setVisibility(View.VISIBLE);
                    cb4.setVisibility(View.VISIBLE);
                    bt.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        });


        cb1.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    type1 = "半月维护";
                } else
                {
                    type1 = "";
                }
            }
        });

        cb2.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    type2 = "季度维护";
                } else
                {
                    type2 = "";
                }
            }
        });

        cb3.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    type3 = "半年维护";
                } else
                {
                    type3 = "";
                }
            }
        });

        cb4.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    type4 = "年度维护";
                } else
                {
                    type4 = "";
                }
            }
        });

        bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The order follows the fields, not the order of clicks. With the half-month and
                // half-year boxes checked the string is 半月维护半年维护. With none checked it is empty
                // and the reminder toast is shown instead.
                maintenanceType = type1 + type2 + type3 + type4;
                if (!maintenanceType.trim().equals("") && maintenanceType.trim() != null)
                {
                    Toast.makeText(MaintainTypeSelectActivity.this, maintenanceType, Toast.LENGTH_SHORT)
                            .show();
                } else
                {
                    Toast.makeText(MaintainTypeSelectActivity.this, "您还没有选择维保类型", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        // Each button maps to one fixed type string, which is used both for the server request and
        // for the saved preference.
        switch (v.getId())
        {
            case R.id.maintenanceType1Button:
                GetRequirementList("半月维护");
                break;
            case R.id.maintenanceType2Button:
                GetRequirementList("季度维护");
                break;
            case R.id.maintenanceType3Button:
                GetRequirementList("半年维护");
                break;
            case R.id.maintenanceType4Button:
                GetRequirementList("年度维护");
                break;
            default:
                break;
        }
    }

    private void GetRequirementList(final String maintenanceType)
    {
        // Guards against overlapping requests: a second tap before the Handler has run does
        // nothing.
        if (!getRequirementListRunning)
        {
            getRequirementListRunning = true;
            // The type is stored before the request, so it stays saved even if the fetch later
            // fails.
            saveMaintenanceTypToPreference(maintenanceType);
            final MyProgressDialog dialog = new MyProgressDialog();
            dialog.show(this, "获取信息", "正在获取维修信息，请等待...");

            // The no-argument Handler binds to the calling UI thread's looper, so handleMessage
            // runs there and may touch views and start activities. Codes: 0 reply success, 1 reply
            // failure, 2 request failed, 3 no network, 4 no elevator info.
            final Handler handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0)
                    {
                        MyListBaseData requirePartList = DataModel.getInstance().getRequirePartList();

                        // A successful reply can still leave the list null or empty. That case
                        // shows a toast but does not finish, so the user can pick again.
                        if (requirePartList == null || requirePartList.Count() == 0)
                        {
                            InfoDialog.showToast(MaintainTypeSelectActivity.this, "没有获取到维修内容,请重试");
                            Log.i("888", "没有获取到维修内容,请重试");
                        } else
                        {
                            // The fetched list goes to the next screen as the extra named
                            // overdata. finish removes this screen, so back does not return here.
                            Intent intent = new Intent(MaintainTypeSelectActivity.this, MaintainPartActivity.class);
                            intent.putExtra("overdata", requirePartList);
                            startActivity(intent);
                            Log.i("888", "获取成功，跳转！");
                            finish();
                        }

                    } else if (msg.what == 1)
                    {
                        // Codes 1 to 4 each show their own toast and then finish the activity.
                        InfoDialog.showToast(MaintainTypeSelectActivity.this, "维修信息获取失败,请重试");
                        Log.i("888", "维修信息获取失败,请重试");
                        finish();
                    } else if (msg.what == 2)
                    {
                        InfoDialog.showToast(MaintainTypeSelectActivity.this, "服务器请求或返回失败,请重试");
                        finish();
                    } else if (msg.what == 3)
                    {
                        InfoDialog.showToast(MaintainTypeSelectActivity.this, "网络异常,请重试");
                        finish();
                    } else if (msg.what == 4)
                    {
                        InfoDialog.showToast(MaintainTypeSelectActivity.this, "电梯信息为空，请求失败。请重试");
                        finish();
                    }

                    // Reset for every message, including unknown codes, so a new request can
                    // start. The progress dialog is closed in every case.
                    getRequirementListRunning = false;
                    if (null != dialog)
                    {
                        dialog.close();
                    }
                }
            };

            new Thread()
            {
                @Override
                public void run()
                {
                    // The network check and the request run off the UI thread. Results reach the
                    // UI only through handler messages.
                    if (NetworkUtils.isConn(MaintainTypeSelectActivity.this))
                    {
                        ElevatorInfo elevatorInfo = null;

                        // Elevator info held in DataModel comes first, and the copy saved through
                        // SharedUtil is the fallback.
                        if (DataModel.getInstance().getElevatorInfo() != null)
                        {
                            elevatorInfo = DataModel.getInstance().getElevatorInfo();
                        } else
                        {
                            elevatorInfo = SharedUtil.readElevatorInfo(MaintainTypeSelectActivity.this);
                        }

                        if (elevatorInfo == null)
                        {
                            handler.sendEmptyMessage(4);// 电梯信息为空，请求失败。
                        } else
                        {
                            // The user key is read from preferences into the shared mConfig field
                            // only when it is null or empty, so later requests reuse the cached
                            // value.
                            if (mConfig.userId_only == null || mConfig.userId_only.isEmpty())
                            {
                                mConfig.userId_only = SharedUtil.getAuthorityKey(MaintainTypeSelectActivity.this);
                            }
                            String authorityKey = mConfig.userId_only;
                            GetRequireListModelOfPost tmpModel = new GetRequireListModelOfPost(
                                    MaintainTypeSelectActivity.this,
                                    elevatorInfo.getElevatorTypeDescription(), maintenanceType, authorityKey);

                            // postRequest reports whether the exchange itself worked (code 2 if
                            // not). getResult then separates a successful reply (code 0) from a
                            // failed one (code 1).
                            if (tmpModel.postRequest())
                            {
                                if (tmpModel.getResult())
                                {
                                    handler.sendEmptyMessage(0); // 维修信息获取成功
                                } else
                                {
                                    handler.sendEmptyMessage(1); // 维修信息获取失败,请重试
                                }
                            } else
                            {
                                handler.sendEmptyMessage(2);// 服务器请求或返回失败,请重试
                            }
                        }
                    } else
                    {
                        handler.sendEmptyMessage(3);// 网络异常,请重试
                    }
                }
            }.start();
        }
    }

    /**
     * Writes the same type string to the in-memory model and to preferences so the two stay in
     * step.
     */
    private void saveMaintenanceTypToPreference(String maintenanceType)
    {
        DataModel.getInstance().setMaintenanceType(maintenanceType);
        SharedUtil.saveMaintenanceType(this, maintenanceType);
    }
}
