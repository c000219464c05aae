/*
 * Shows the maintenance parts of the elevator picked in mConfig.ELEVATOR_ID and starts the screen
 * for a part when it is tapped. The elevator record is looked up in the in-memory
 * mConfig.ElevatorList_Map, or else in the list stored by SharedUtil, and the list adapter is
 * rebuilt from it on every resume. save() runs on every pause and before the back button leaves.
 * It gathers every content entry of every part, marks the record as a breakdown when any entry has
 * a problem, fills it from DataModel and mConfig, and writes the whole elevator map back to
 * storage. The system back key asks first, and on confirmation goes back to choosing a maintenance
 * type.
 */
package com.valranix.ems.activities.maintain;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valranix.ems.activities.ElevatorListActivity;
import com.valranix.ems.activities.R;
import com.valranix.ems.activities.Submit_Failure;
import com.valranix.ems.activities.TechnicianInfoActivity;
import com.valranix.ems.adapter.MaintainPartAdapter2;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.BaseData;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.data.MyListBaseData;
import com.valranix.ems.data.OptionsEnum;
import com.valranix.ems.data.RequireContentData;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.model.DataModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.mConfig;
import com.valranix.ems.view.InfoDialog;
import com.valranix.ems.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 维保检测
 */

public class MaintainPartActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener{

	private final String TAG = "MaintainPartActivity";

	private ListView requirementList; 
	private MyListBaseData requirePartList;
	private MyListBaseData overdata;
	private MaintainPartAdapter2 adapter;
	
	private NfcAdapter nfcAdapter;

	private String tagString;
	private Button backButton;
	
	/**
	 * While true, onNewIntent ignores every incoming intent, so no NFC tag is read.
	 */
	private boolean isTest = true;
	private int goingflag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_part_activity);
		requirementList = (ListView) findViewById(R.id.require_part_list);
		// Listeners are attached only when DataModel already holds a part list; otherwise the
		// buttons do nothing and backButton stays null.
		if(DataModel.getInstance().getRequirePartList()==null){
			Log.i(TAG, "DataModel.getInstance().getRequirePartList() == null");
		}else{
			findViewById(R.id.sendBtn).setOnClickListener(this);
			findViewById(R.id.sendfailureBtn).setOnClickListener(this);
			backButton = (Button) findViewById(R.id.backButton);
			backButton.setOnClickListener(this);
			// Modes 3 and 4 hide the back button, so in those modes this screen is left only
			// through the system back key.
			if(mConfig.WHOWHAT==3||mConfig.WHOWHAT==4){
				backButton.setVisibility(View.GONE);
			}
			// An empty tagString keeps the toast in onNewIntent silent until a tag has been read.
			tagString = "";
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// The list is rebuilt on every resume so changes made on the part screens show up on
		// return; errors are only printed and leave the old list in place.
		try {
			initOrUpListData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initOrUpListData(){
		ElevatorListData elevatorlist=(ElevatorListData)mConfig.ElevatorList_Map.
				get(mConfig.ELEVATOR_ID);
		if(elevatorlist==null){
			Map<String, ElevatorListData> ElevatorList_Map=SharedUtil
					.readElevatorList(this);
			
			elevatorlist=ElevatorList_Map
					.get(mConfig.ELEVATOR_ID);
		}
		// In modes 3 and 4 the record is flagged with setJiFangisoppen(true) before the adapter
		// sees it; with no record found this call throws and the catch in onResume skips the
		// rebuild.
		if(mConfig.WHOWHAT==3||mConfig.WHOWHAT==4){
			elevatorlist.setJiFangisoppen(true);
		}
		adapter = new MaintainPartAdapter2(MaintainPartActivity.this,
				elevatorlist);
		requirementList.setAdapter(adapter);
		requirementList.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(adapter!=null){
			// The tapped part is passed through this static field and must be set before any
			// follow-up screen starts; in modes other than 1 to 4 it is still set but nothing
			// opens.
			MaintainPartContentActivity.curRequirePartData = (RequirePartData)adapter.getItem(position);
			// Modes 1 and 4 go through the scanner with where=2, and modes 2 and 3 open
			// OpenPartContentActivity2 directly; the position is sent 1-based, so the first row
			// sends 1.
			if(mConfig.WHOWHAT==1){
				Intent i = new Intent(MaintainPartActivity.this,
						CaptureActivity.class);
				i.putExtra("where", 2);
				i.putExtra("position",position+1);
				startActivity(i);
			}
			if(mConfig.WHOWHAT==4){
				Intent i = new Intent(MaintainPartActivity.this,
						CaptureActivity.class);
				i.putExtra("where", 2);
				i.putExtra("position",position+1);
				startActivity(i);
			}
			if(mConfig.WHOWHAT==2){
				Intent i=new Intent(MaintainPartActivity.this,
						OpenPartContentActivity2.class);
				i.putExtra("position",position+1);
				startActivity(i);
			}
			if(mConfig.WHOWHAT==3){
				Intent i=new Intent(MaintainPartActivity.this,
						OpenPartContentActivity2.class);
				i.putExtra("position",position+1);
				startActivity(i);
				
			}
			System.out.println(position+1+"=====itemId=====");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.sendfailureBtn:
				intent = new Intent(MaintainPartActivity.this, Submit_Failure.class);
				startActivity(intent);
				break;
			case R.id.sendBtn:
				intent = new Intent(this, MaintainRecordActivity.class);
				startActivity(intent);
				break;
			case R.id.backButton:
				// Saving first puts the record in storage before the elevator list opens, and
				// finish() keeps this screen off the back stack.
				save();
				intent = new Intent(this, ElevatorListActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		if(isTest){
			
		}else{
			handleIntent(intent);
			if (tagString != null && tagString.length() > 0)
			{
				Toast.makeText(this, "tagString==" + tagString,
				Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void enableWriteMode()
	{
		// FLAG_ACTIVITY_SINGLE_TOP brings a scanned tag to this running instance through
		// onNewIntent instead of starting a new copy.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] writeTags = new IntentFilter[] { tagDetected };
		// Foreground dispatch sends ACTION_TAG_DISCOVERED intents to this activity while it is in
		// front.
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, writeTags, null);
	}
	
	private void handleIntent(Intent intent)
	{
		Log.v(TAG, "I'm in handle intent. action= " + intent.getAction());
		String action = intent.getAction();
		// Only ACTION_TAG_DISCOVERED is handled; any other action leaves tagString unchanged.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
		{
			String type = intent.getType();
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndef = Ndef.get(tag);
			NdefMessage ndefMessage = ndef.getCachedNdefMessage();
			NdefRecord[] records = ndefMessage.getRecords();
			Log.v(TAG, "records length: " + records.length);
			// Each record overwrites tagString, so the last record that decodes wins.
			for (NdefRecord ndefRecord : records)
			{
				try
				{
					tagString = readText(ndefRecord);
					Log.v(TAG, "****" + tagString);
				}
				catch (UnsupportedEncodingException e)
				{
					Log.e(TAG, "Unsupported Encoding", e);
				}
			}
		}
	}

	// The first payload byte holds the encoding flag and the language code length
	private String readText(NdefRecord record) throws UnsupportedEncodingException {
		byte[] payload = record.getPayload();
		// When the top bit (128) of the status byte is clear the text is read as UTF-8, otherwise
		// as UTF-16; a status byte of 0x02 gives UTF-8.
		String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
		// The leading zero makes 0063 an octal literal in Java, so the mask is 51 in decimal.
		int languageCodeLength = payload[0] & 0063;
		return new String(payload, languageCodeLength, payload.length
				- languageCodeLength, textEncoding);
	}

	@Override    
	public void onBackPressed(){
		// Confirming opens the type choice, clears the stored lock status and resets the four
		// SAVE_MIMA flags so only the JIFANG one is true; the key listener makes a second back
		// press close just the dialog.
		InfoDialog.showCustomDialog(
				MaintainPartActivity.this,"返回提醒", 
				"确定返回后数据清空，重新选择维保类型进行维保！",
				"确定", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
							Intent intent=new Intent(MaintainPartActivity.this,
									MaintainTypeSelectActivity2.class);
							startActivity(intent);
							SharedUtil.clearLockStatus(MaintainPartActivity.this);
							mConfig.SAVE_MIMA_JIFANG=true;
							mConfig.SAVE_MIMA_KENGDI=false;
							mConfig.SAVE_MIMA_JIAODING=false;
							mConfig.SAVE_MIMA_JIAOXIANG=false;
						MaintainPartActivity.this.finish();
					}
				},"取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						dialogInterface.dismiss();
							
					}
				}, 
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							return true;
						} else {
							return false;
						}
					}
				});
	}

	private void save(){
		try {
			boolean flag = false;
			List<BaseData> items = new ArrayList<BaseData>();
			ElevatorListData data = (ElevatorListData)mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
			// The in-memory record's part list comes first; when the record or its list is
			// missing, the last stored maintenance info is used.
			MyListBaseData requirePartList = data != null ? data.getRequirePartList() : null;
			// When the elevator has no part list yet, or is not in memory, the previously stored
			// maintenance info is used.
			if(requirePartList ==null)
				requirePartList = SharedUtil.readMaintainInfo(MaintainPartActivity.this);
			int i,j;
			MyListBaseData requireList = new MyListBaseData();
			if(requirePartList!=null){
				// Every content entry of every part is copied into both requireList and items, in
				// part order; null entries are copied too and are skipped only by the problem
				// check.
				for(i=0;i<requirePartList.Count();i++){
					RequirePartData requirePartData = (RequirePartData) requirePartList.GetData(i); 
					if (requirePartData!=null&&requirePartData.getRequirementListData() != null){
						for(j=0;j<requirePartData.getRequirementListData().Count();j++){
							RequireContentData tmpData = (RequireContentData) 
									requirePartData.getRequirementListData().GetData(j);
							requireList.AddData(requirePartData.getRequirementListData().GetData(j));		
							// One HAVE_PROBLEM entry is enough for the breakdown flag: 3 parts of
							// 4 entries with one problem give 12 items and flag true.
							if(tmpData!=null&&tmpData.getOption()==OptionsEnum.TYPE.HAVE_PROBLEM){
								flag = true;
							}
							items.add(tmpData);
							}
						}
					}
				}
			mConfig.requirementLists = requireList.getDataList();
			
			// When the elevator is in neither the memory map nor storage, the setters below throw,
			// the catch at the end swallows it and nothing is written.
			ElevatorListData elevatorListData=(ElevatorListData)mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
			if(elevatorListData==null){
				Map<String, ElevatorListData> ElevatorList_Map=SharedUtil.readElevatorList(this);
				elevatorListData=ElevatorList_Map.get(mConfig.ELEVATOR_ID);
			}
			// The record is filled again from the current DataModel session and mConfig location
			// on every save, so later saves replace earlier values.
			elevatorListData.setElevator_infot(DataModel.getInstance().getElevatorInfo());
			elevatorListData.setTechnician_Info(DataModel.getInstance().getTechnicianInfo());
			elevatorListData.setMaintenanceType(DataModel.getInstance().getMaintenanceType());
			elevatorListData.setStartTime(DataModel.getInstance().getStartTime());
			elevatorListData.setAddress(mConfig.AddrStr);
			elevatorListData.setLongitude(mConfig.Longitude);
			elevatorListData.setLatitude(mConfig.Latitude);
			elevatorListData.setItems(items); 
			elevatorListData.setBreakdownFlag(flag);
			// Each save resets the breakdown type to 0 and clears the send flag.
			elevatorListData.setBreakdownType(0);
			elevatorListData.setRequireList(mConfig.requirementLists);
			elevatorListData.setRequirePartList(requirePartList);
			elevatorListData.setSendFlag(false);
			// The record goes back into the memory map before the whole map is written, so memory
			// and storage hold the same copy.
			mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorListData);
			SharedUtil.saveElevatorList(MaintainPartActivity.this, mConfig.ElevatorList_Map);
			Log.i("888", "mConfig.requirementLists=="+mConfig.requirementLists.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		// Saving on every pause keeps the entries when the scanner, a part screen or another app
		// comes to the front.
		try {
			save();
			System.out.println("数据保存了");
		} catch (Exception e) {
			e.printStackTrace();
			// If this block fails, modes 3 and 4 return to TechnicianInfoActivity and the other
			// modes to the elevator list, and this screen is closed.
			if(mConfig.WHOWHAT!=3&&mConfig.WHOWHAT!=4){
				Intent intent=new Intent(MaintainPartActivity.this, 
						ElevatorListActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(MaintainPartActivity.this,
						TechnicianInfoActivity.class);
				startActivity(intent);
				finish();
			}
		}
		// super.onPause() runs last, after the save.
		super.onPause();
	}
}
