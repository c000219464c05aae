/*
 * Shows an inspection record as three pager pages, one per result option, and uploads the whole
 * record once a checker's name has been entered. Tab buttons and swipes are kept in step through
 * onClick, and updataNum refreshes the three count labels from the shared list
 * mConfig.AllEventsData, which the upload also sends. The send button opens a name dialog, then a
 * confirmation dialog, then UploadRecord, which hands all collected data to an
 * InspectionUpLoadRecordMode. The result comes back through UIHandler, which either shows a
 * success dialog that leads to TechnicianInfoActivity or shows a toast and finishes the activity.
 */
package com.valranix.ems.activities.inspection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.adapter.InspectionPartContentEventPagerAdapter;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.HttpData;
import com.valranix.ems.data.InspectionEventsData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.TechnicianInfo;
import com.valranix.ems.interfaces.BasePagerFragment;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.model.InspectionUpLoadRecordMode;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.Utils;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.view.MyProgressDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the three tab buttons and the send button; the page-change listener also
 * calls onClick directly.
 */
public class InspectionRecordActivity extends FragmentActivity implements View.OnClickListener {

    private String TAG = "InspectionRecordActivity";
    /**
     * Created once in initView; UpDateListData walks its pages to refresh them.
     */
    private InspectionPartContentEventPagerAdapter pagerAdapter = null;
    private Button Btn1,Btn2,Btn3;
    private Button sendBtn;
    private ViewPager mPager;
    private int x = 0;//未保养 项目数量
    private int y = 0;//有问题 项目数量
    private int z = 0;//无问题 项目数量
    private TextView Tv1,Tv2,Tv3;
    private TextView titleText;
    private List<InspectionEventsData> data;
    /**
     * Set by UploadRecord and read by UIHandler; while it is null, any handler message is treated
     * as a failed upload.
     */
    InspectionUpLoadRecordMode uploadRecordPostModel;

    /**
     * Rebuilt on every updataNum call; only the list sizes are shown, in Tv1 to Tv3.
     */
    private List<String> namenum1 = new ArrayList<>();//未保养 项目名称
    private List<String> namenum2 = new ArrayList<>();//有问题 项目名称
    private List<String> namenum3 = new ArrayList<>();//无问题 项目名称
    private String str1;
    private String str2;
    private String str3;
    private List<PackageInfo> packageInfos = null;
    private PackageManager pm;
    /**
     * Shown when an upload starts and closed by UIHandler once a reply is handled.
     */
    final MyProgressDialog dialog = new MyProgressDialog();

    private long usertransmitteds;
    private long userreceiveds;
    /**
     * Filled only after a successful upload; while it is null, the success message leaves out the
     * traffic line.
     */
    private String Traffics;
    /**
     * Built by getNO_INSPECTION and read by showUploadDialog, so it must be computed before each
     * confirmation dialog is shown.
     */
    private String hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_record_activity);
        // initView must run first, because updataNum writes to the count views that initView looks
        // up.
        initView();
        updataNum();
    }

    private void initView(){
        if ( null == pagerAdapter ){
            pagerAdapter = new InspectionPartContentEventPagerAdapter(this.getSupportFragmentManager());
        }
        mPager = (ViewPager)findViewById(R.id.inspection_record_activity_pager);
        mPager.setAdapter(pagerAdapter);
        // A swipe selects the page's tab as a tap on it would.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to Btn1, position 1 to Btn2, and any other position to Btn3.
                onClick(position == 0 ? Btn1 : position == 1 ? Btn2 : Btn3);
            }
        });

        Btn1 = (Button)findViewById(R.id.inspection_record_activity_Btn1);
        Btn2 = (Button)findViewById(R.id.inspection_record_activity_Btn2);
        Btn3 = (Button)findViewById(R.id.inspection_record_activity_Btn3);
        sendBtn = (Button)findViewById(R.id.inspection_record_activity_sendBtn);

        Tv1 = (TextView)findViewById(R.id.inspection_record_activity_tv1);
        Tv2 = (TextView)findViewById(R.id.inspection_record_activity_tv2);
        Tv3=(TextView)findViewById(R.id.inspection_record_activity_tv3);
        Btn1.setOnClickListener(this);
        Btn2.setOnClickListener(this);
        Btn3.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        //设置Button点击背景颜色
        Btn1.setSelected(true);
        // A selected tab is drawn at half opacity and the others at full opacity, matching the
        // three cases in onClick.
        Btn1.setAlpha(0.5f);
        // Makes the count backgrounds fully transparent; each count view must have a background in
        // the layout, or getBackground returns null and this throws.
        Tv1.getBackground().setAlpha(0);
        Tv2.getBackground().setAlpha(0);
        Tv3.getBackground().setAlpha(0);
        Btn2.setSelected(false);
        Btn3.setSelected(false);

        titleText = (TextView)findViewById(R.id.inspection_record_activity_titleText);
        // The title starts on the first page's category, because page 0 is selected above.
        titleText.setText(OptionsEnum.getNameByEnum_2(OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION));
    }
    /**
     * Counts an item only when its option and its status string both match the same category, and
     * skips items whose name is null. For example, an item with option HAVE_PROBLEM_INSPECTION and
     * status "2" counts toward Tv2, but the same option with status "1" counts nowhere. A null
     * list or a null status throws.
     */
    private void updataNum(){
        data = mConfig.AllEventsData;
        //清除避免更新统计有问题
        namenum1.clear();
        namenum2.clear();
        namenum3.clear();

        for (InspectionEventsData mInspectionEventsData : data){
            if (mInspectionEventsData.getOption() == OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION && mInspectionEventsData.getInspectionStatus().equals("3")){
                if (mInspectionEventsData.getName() != null){
                    namenum1.add(mInspectionEventsData.getName());
                }
            }
            if (mInspectionEventsData.getOption() == OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION && mInspectionEventsData.getInspectionStatus().equals("2")){
                if (mInspectionEventsData.getName() != null){
                    namenum2.add(mInspectionEventsData.getName());
                }
            }
            if (mInspectionEventsData.getOption() == OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION && mInspectionEventsData.getInspectionStatus().equals("1")){
                if (mInspectionEventsData.getName() != null){
                    namenum3.add(mInspectionEventsData.getName());
                }
            }
        }
        // The empty string forces String.valueOf; setText(int) would treat the count as a resource
        // id.
        Tv1.setText(""+namenum1.size());
        Tv2.setText(""+namenum2.size());
        Tv3.setText(""+namenum3.size());

    }

    @Override
    protected void onResume() {
        // Refreshing before super.onResume lets changes made on other screens show up in the pages
        // and counts whenever this activity returns to the front.
        UpDateListData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.inspection_record_activity_sendBtn:
                    ShowWriteOtherName();
                break;
            case R.id.inspection_record_activity_Btn1:
                // Each tab case does the same four things: moves the pager, updates button
                // selection and opacity, sets the title for its category, and recounts.
                mPager.setCurrentItem(0);
                Btn1.setSelected(true);
                Btn2.setSelected(false);
                Btn3.setSelected(false);
                //透明度
                Btn1.setAlpha(0.5f);
                Btn2.setAlpha(1.0f);
                Btn3.setAlpha(1.0f);
                titleText.setText(OptionsEnum.getNameByEnum_2(OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION));
                updataNum();
                break;
            case R.id.inspection_record_activity_Btn2:
                mPager.setCurrentItem(1);
                Btn1.setSelected(false);
                Btn2.setSelected(true);
                Btn3.setSelected(false);
                Btn1.setAlpha(1.0f);
                Btn2.setAlpha(0.5f);
                Btn3.setAlpha(1.0f);
                titleText.setText(OptionsEnum.getNameByEnum_2(OptionsEnum.TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION));
                updataNum();
                break;
            case R.id.inspection_record_activity_Btn3:
                mPager.setCurrentItem(2);
                Btn1.setSelected(false);
                Btn2.setSelected(false);
                Btn3.setSelected(true);
                Btn1.setAlpha(1.0f);
                Btn2.setAlpha(1.0f);
                Btn3.setAlpha(0.5f);
                titleText.setText(OptionsEnum.getNameByEnum_2(OptionsEnum.TYPE_INSPECTION.NO_PROBLEM_INSPECTION));
                updataNum();
                break;
            default:
                break;
        }
    }

    /**
     * Each adapter item is cast to BasePagerFragment so notifyData can reload it; an item of
     * another type would throw ClassCastException.
     */
    private void UpDateListData(){
        if (pagerAdapter != null){
            for (int i =0 ; i < pagerAdapter.getCount(); i++){
                BasePagerFragment fragment = (BasePagerFragment)pagerAdapter.getItem(i);
                fragment.notifyData();
            }
        }
        updataNum();
    }
    /**
     * Gathers the elevator id (empty when none is set), the technician from the DataModel or,
     * failing that, from saved preferences, the session times and type, both user names and the
     * stored location. It passes all of these to the upload model, and prestrainData starts the
     * work, whose outcome arrives in UIHandler.
     */
    private void UploadRecord(){
        dialog.show(this,"提示","正在上传检验记录，请等待...");

        String elevatorID = "";
        ElevatorInfo elevator = DataModel.getInstance().getElevatorInfo();
        if (elevator != null){
            elevatorID = elevator.getElevatorId();
        }
        TechnicianInfo technician = DataModel.getInstance().getTechnicianInfo();
        if(technician == null) {
            technician = SharedUtil.readTechnicianInfo(this);
        }

        long startTime = DataModel.getInstance().getStartTime();
        // The end time is taken when the user confirms the upload, not when the items were
        // recorded.
        long endTime = Utils.getCurTime();
        String inspectionType = DataModel.getInstance().getInspectionType();
        // The technician must be non-null after the fallback above, or this throws
        // NullPointerException.
        String inspectionUser = technician.getName();
        String checkUser=mConfig.OtherUserName;
        // The whole shared list is sent, including items that updataNum did not count.
        List<InspectionEventsData> itemdata = mConfig.AllEventsData;
        uploadRecordPostModel = new InspectionUpLoadRecordMode(this,elevatorID,startTime,endTime,itemdata,inspectionUser,
                checkUser,mConfig.AddrStr,mConfig.Longitude,mConfig.Latitude,inspectionType);
        uploadRecordPostModel.setUIHandler(UIHandler);
        uploadRecordPostModel.prestrainData();
    }

    /**
     * Clears every saved piece of the session, sets the exit flag on the DataModel and opens
     * TechnicianInfoActivity; this activity does not finish itself here.
     */
    private void upRecordSuccess(){
        SharedUtil.clearMaintainInfo(this);
        SharedUtil.clearStartTime(this);
        SharedUtil.clearElevatorInfo(this);
        SharedUtil.clearInspectionInfo(this);
        SharedUtil.clearInspectionTypeInfo(this);

        DataModel.getInstance().isExit = true;

        Intent intent = new Intent(this, TechnicianInfoActivity.class);
        Utils.GetTraffic3(this);
        startActivity(intent);
    }
    /**
     * Only the confirm button calls upRecordSuccess; the back key cancels the dialog, which leaves
     * the saved session data in place and opens no new screen.
     */
    private void showDialog() {
        String mess ="      检验记录上传成功! \n本次维保共使用流量 ：  "+Traffics;
        if(Traffics==null) {
            mess="      检验记录上传成功!";
        }
        InfoDialog.showCustomDialog(this, "上传提示", mess, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                upRecordSuccess();
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean tag=false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    tag=true;
                }
                return tag;
            }
        });
    }
    /**
     * Counts items whose option is NO_MAINTENANCE_INSPECTION without checking their status, unlike
     * updataNum. For example, with five such items of which three have status "3", Tv1 shows 3
     * while the hint reports 5.
     */
    private void getNO_INSPECTION(){
        int num = 0;
        //获取上次提交时间
        String lasttime = mConfig.LastTime;
        //统计未检验的项目
        List<InspectionEventsData> alldata = mConfig.AllEventsData;
        for (InspectionEventsData mItem : alldata){
            if (mItem.getOption() == OptionsEnum.TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION){
                num++;
            }
        }
        // With no such items the hint only asks for confirmation; otherwise it also states the
        // count. Both texts append the last submit time, which shows as "null" if none is stored.
        if (num == 0){
            hint = "确认提交全部检验数据？\n上次提交时间为"+lasttime;
        }else{
            hint = "还有"+num+"项未检验，确认提交全部数据？\n上次提交时间为"+lasttime;
        }

    }
    //通过反射修改Dialog的mShowing值，控制点击按钮后对话框是否关闭

    public void ShowWriteOtherName() {
        // The field is prefilled with the checker name from the previous submission, if there is
        // one.
        final EditText et = new EditText(this);
        if (mConfig.OtherUserName != null && !mConfig.OtherUserName.equals("")){
            et.setText(mConfig.OtherUserName);
        }
        new AlertDialog.Builder(this).setTitle("请输入校核人员的姓名")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes an input of only spaces count as empty.
                        String input = et.getText().toString().trim();
                        if (input.equals("") || input == null) {
                            Toast.makeText(InspectionRecordActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                            // Clearing the flag before this handler returns makes the dialog's own
                            // dismissal after the button click treat it as already closed, so it
                            // stays open for the user to retype the name.
                            try {
                                Field field = dialog.getClass()
                                        .getSuperclass().getDeclaredField(
                                                "mShowing");
                                field.setAccessible(true);
                                // 设置mShowing值，欺骗android系统
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Storing the name in mConfig lets UploadRecord read it and prefills
                            // the next dialog.
                            mConfig.OtherUserName = input;
                            // The confirmation dialog opens before this dialog is dismissed below.
                            showUploadDialog();

                            System.out.println("提交   校核人员是" + input);

                            // The flag is set back to true because an earlier empty submit may
                            // have left it false, and dismiss would then not close the window.
                            try {
                                Field field = dialog.getClass()
                                        .getSuperclass().getDeclaredField(
                                                "mShowing");
                                field.setAccessible(true);
                                // 设置mShowing值，欺骗android系统
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();

                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel resets the flag for the same reason, so the dialog closes even
                        // after an earlier empty submit.
                        try {
                            Field field = dialog.getClass()
                                    .getSuperclass().getDeclaredField(
                                            "mShowing");
                            field.setAccessible(true);
                            // 设置mShowing值，欺骗android系统
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).show();
        new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean tag=false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    tag=true;
                }
                return  tag;
            }
        };
    }
    /**
     * getNO_INSPECTION runs first so that hint holds the current count and time; the confirm
     * button starts UploadRecord.
     */
    private void showUploadDialog(){
        getNO_INSPECTION();
        InfoDialog.showCustomDialog(this, "提交提示",hint, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //上传
                UploadRecord();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean tag=false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    tag=true;
                }
                return  tag;
            }
        });
    }
    /**
     * Created as an activity field, so it is bound to the main thread's looper and its messages
     * can update the UI directly.
     */
    private Handler UIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The model's HTTP data and result decide the outcome, not the message contents. A
            // null HTTP data object is handled on its own, and it closes the progress dialog
            // before returning.
            if (uploadRecordPostModel != null) {
                HttpData httpData = uploadRecordPostModel.getHttpData();
                if (httpData == null) {
                    InfoDialog.showToast(InspectionRecordActivity.this,"检验记录上传失败,请重试");
                    InspectionRecordActivity.this.finish();
                    if(dialog != null)
                        dialog.close();
                    return;
                }
                if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS) {
                    Boolean result = uploadRecordPostModel.getResult();
                    if (result) {
                       // Traffics must be set before showDialog, because the success message is
                       // built from it.
                       Traffics = Utils.GetTraffic2(InspectionRecordActivity.this);
                       showDialog();
                    } else {
                        InfoDialog.showToast(InspectionRecordActivity.this,"检验记录上传失败,请重试");
                        InspectionRecordActivity.this.finish();
                    }
                } else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504) {
                    InfoDialog.showToast(InspectionRecordActivity.this,"检验记录上传失败,请重试");
                    InspectionRecordActivity.this.finish();
                } else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT) {
                    InfoDialog.showToast(InspectionRecordActivity.this,"检验记录上传失败,请重试");
                    InspectionRecordActivity.this.finish();
                } else if (httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET) {
                    InfoDialog.showToast(InspectionRecordActivity.this,"网络异常,请重试");
                    InspectionRecordActivity.this.finish();
                }

                if(dialog != null)
                    dialog.close();
            } else {
                InfoDialog.showToast(InspectionRecordActivity.this,"检验记录上传失败,请重试");
                InspectionRecordActivity.this.finish();
            }
        }
    };

}
