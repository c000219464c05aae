/*
 * Gates opening one maintenance section of an elevator behind an RFID tag read through a plug-in
 * reader reached via the IvrJackServiceModel singleton. onCreate picks the elevator record and
 * section index, and initView may forward straight to MaintainPartContentActivity if that section
 * is already open. Between onStart and onStop, reader status changes arrive through
 * updateViewHandler and drive the widgets in onStatusChange. A button click starts a worker thread
 * that reads the tag into a shared buffer and posts the result to mHandler on the UI thread.
 * mHandler then calls going(), which matches the tag text against a per-section value in mConfig,
 * saves the open flag and moves on.
 */
package com.valranix.ems.activities.maintain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.base.BaseActivity;
import com.valranix.ems.data.ElevatorListData;
import com.valranix.ems.model.IvrJackServiceModel;
import com.valranix.ems.utils.SharedUtil;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.mConfig;

import rfid.ivrjack.IvrJackStatus;

public class OpenPartContentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Record of the current elevator, taken from mConfig.ElevatorList_Map under
	 * mConfig.ELEVATOR_ID; going() sets a section flag on it and puts it back under the same key.
	 */
	ElevatorListData elevatorlist;

	/**
	 * Written by the read thread in onClick and read on the UI thread when mHandler handles
	 * message 1.
	 */
	private boolean bSuccess;
	private String cMsg;

	/**
	 * Filled by tagReadBlockData on the worker thread and turned into text by mHandler once
	 * message 1 arrives.
	 */
	private byte[] data = new byte[32];

	/**
	 * Set in onDestroy; the worker checks it between reader calls, so a closed screen stops after
	 * the current step but still posts message 1.
	 */
	private boolean bCancel = false;

	/**
	 * Progress dialog for the detecting state, kept so later states and onDestroy can dismiss it.
	 */
	private ProgressDialog pd;

	private String TAG = "NFCReadActivity";

    private  LinearLayout scanAnimation;

    private ImageView imgPlugout;
    private Button nfcReadButton;
    private TextView hintText;

    private String tagString;

	String titleStr;

	/**
	 * Section number from the "position" extra, default 0; it picks the branch in both initView
	 * and going.
	 */
	int index;

	/**
	 * Built on the main thread, so it is bound to the main looper and onStatusChange runs on the
	 * UI thread.
	 */
	private final Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onStatusChange((IvrJackStatus) msg.obj);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfcread);

		elevatorlist = (ElevatorListData) mConfig.ElevatorList_Map.get(mConfig.ELEVATOR_ID);
		// Must be read before initView, which switches on it.
		index = getIntent().getIntExtra("position", 0);

		// Runs after setContentView because it looks up titleText in the inflated layout.
		initView();

		scanAnimation = (LinearLayout) this.findViewById(R.id.scanAnimation);
		scanAnimation.setVisibility(View.GONE);
        imgPlugout=(ImageView)this.findViewById(R.id.imgPlugout);
        nfcReadButton = (Button)this.findViewById(R.id.nfcReadButton);
		nfcReadButton.setOnClickListener(this);
        nfcReadButton.setVisibility(View.GONE);
        hintText = (TextView)this.findViewById(R.id.hintText);
        hintText.setText("\u8bbe\u5907\u672a\u80fd\u8bc6\u522b");

        tagString="";

	}


	public void initView()
	{
		switch (index)
		{
			case 0:
				// finish() does not return early, so the rest of onCreate still binds the views.
				OpenPartContentActivity.this.finish();
				break;
			case 1:
				// If the section is already open, the scan is skipped and the maintenance screen
				// opens; titleStr is still set afterwards because finish() only schedules the
				// close.
				if (elevatorlist.isJiaoDingisoppen()) {
					Intent intent = new Intent(OpenPartContentActivity.this, MaintainPartContentActivity.class);
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				}
				titleStr = "\u8bf7\u626b\u63cf\u8f7f\u9876\u82af\u7247";
				break;
			case 2:
				if (elevatorlist.isDiKengisoppen()) {
					Intent intent = new Intent(OpenPartContentActivity.this, MaintainPartContentActivity.class);
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				}
				titleStr = "\u8bf7\u626b\u63cf\u5e95\u5751\u82af\u7247";
				break;
			case 3:
				if (elevatorlist.isJiFangisoppen()) {
					Intent intent = new Intent(OpenPartContentActivity.this, MaintainPartContentActivity.class);
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				}
				titleStr = "\u8bf7\u626b\u63cf\u673a\u623f\u82af\u7247";
				break;
			case 4:
				if (elevatorlist.isJiaoXiangisoppen()) {
					Intent intent = new Intent(OpenPartContentActivity.this, MaintainPartContentActivity.class);
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				}
				titleStr = "\u8bf7\u626b\u63cf\u8f7f\u53a2\u82af\u7247";
				break;
		}

		TextView titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setText(titleStr);

	}

	@Override
	protected void onStart() {
		// Registers for reader status callbacks while visible; paired with the null set in onStop
		// so a stopped screen gets no updates.
		IvrJackServiceModel.getInstance().setCallBackHandler(updateViewHandler);

		super.onStart();
	}

	@Override
	protected void onStop() {
		IvrJackServiceModel.getInstance().setCallBackHandler(null);

		super.onStop();
	}

	/**
	 * Shows the scan container and spins the radio image with a linear interpolator, giving a
	 * constant rotation speed.
	 */
	private void showRadioAni() {

        scanAnimation.setVisibility(View.VISIBLE);
        ImageView radio = (ImageView) this.findViewById(R.id.radio);
        Animation rotate_rigth = AnimationUtils.loadAnimation(this, R.anim.radio);
        LinearInterpolator lir = new LinearInterpolator();
        rotate_rigth.setInterpolator(lir);
        radio.startAnimation(rotate_rigth);
    }

	/**
	 * Stops the rotation only; the scan container keeps its current visibility.
	 */
	private void cancleRadioAni() {
        ImageView radio = (ImageView) this.findViewById(R.id.radio);
        radio.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		// Flags the worker to stop and dismisses any open dialog so no window outlives the
		// activity.
		bCancel = true;
		if (pd != null)
			pd.dismiss();

		super.onDestroy();
	}

	/**
	 * Message 1 carries the worker's final result and message 11 reports that readTag succeeded;
	 * both come from the thread in onClick.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (bSuccess) {
						tagString = StringUtils.dealbytes(data);
						Log.i("nfc read", "tag=" + tagString);
						// On every outcome the button comes back, the hint hides and the rotation
						// stops, so the user can read again.
						if (tagString == null || StringUtils.isEmpty(tagString)) {
							Toast.makeText(OpenPartContentActivity.this, "\u626b\u63cf\u6210\u529f,\u4f46\u6807\u7b7e\u6570\u636e\u4e3a\u7a7a", 1000).show();
							nfcReadButton.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.GONE);
							cancleRadioAni();
						} else {
							// The button comes back first: a tag that opens no part leaves this
							// screen open for a rescan.
							nfcReadButton.setVisibility(View.VISIBLE);
							hintText.setVisibility(View.GONE);
							cancleRadioAni();
							going();
						}

					} else {
						// cMsg holds the most specific failure the worker reached, or the default
						// it set at start.
						Toast.makeText(OpenPartContentActivity.this, cMsg, 1000).show();
						nfcReadButton.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
						cancleRadioAni();

					}
					break;

				case 11:
					hintText.setText("\u6b63\u5728\u8bc6\u522b\u6807\u7b7e...");
					break;
			}
		}
	};



	/**
	 * ijsDetecting shows a progress dialog, dismissing an earlier one; the recognised,
	 * unrecognised and unplugged states dismiss it. The button and animation are shown only after
	 * the reader is recognised.
	 */
	private void onStatusChange(IvrJackStatus status) {
		switch (status) {
			case ijsDetecting:
				if (pd != null)
					pd.dismiss();
				// Replaces the reference, so only the newest dialog is tracked.
				pd = ProgressDialog.show(this, "", "\u6b63\u5728\u8bc6\u522b\u8bbe\u5907...");
				break;
			case ijsRecognized:
				if (pd != null)
					pd.dismiss();

                imgPlugout.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
                nfcReadButton.setVisibility(View.VISIBLE);
                // The scan container appears here, but the rotation starts only when the button is
                // clicked.
                scanAnimation.setVisibility(View.VISIBLE);

				Toast.makeText(this, "\u8bbe\u5907\u5df2\u8bc6\u522b\u3002", Toast.LENGTH_SHORT).show();
				break;
			case ijsUnRecognized:
				if (pd != null)
					pd.dismiss();

                imgPlugout.setVisibility(View.VISIBLE);
				hintText.setVisibility(View.VISIBLE);
                hintText.setText("\u8bbe\u5907\u672a\u80fd\u8bc6\u522b");
				nfcReadButton.setVisibility(View.GONE);
                scanAnimation.setVisibility(View.GONE);

				Toast.makeText(this, "\u8bbe\u5907\u672a\u80fd\u8bc6\u522b\u3002", Toast.LENGTH_SHORT).show();
				break;
			case ijsPlugout:
				if (pd != null)
					pd.dismiss();
                imgPlugout.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                hintText.setText("\u8bbe\u5907\u5df2\u62e8\u51fa\u3002");
                nfcReadButton.setVisibility(View.GONE);
                scanAnimation.setVisibility(View.GONE);

				Toast.makeText(this, "\u8bbe\u5907\u5df2\u62e8\u51fa\u3002", Toast.LENGTH_SHORT).show();
				break;
		}
	}


	@Override
	public void onClick(View v) {
        // Hiding the button keeps a second read from starting while this thread runs; mHandler
        // shows it again.
        nfcReadButton.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText("\u5f00\u542f\u6807\u7b7e\u8bc6\u522b...");

		showRadioAni();

		new Thread() {
			@Override
			public void run() {
				try {
					int ret;
					// Default message and result are reset on each read, so any path that sets
					// nothing more specific reports this one.
					cMsg = "\u4e0e\u8bbe\u5907\u901a\u8baf\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u63d2\u597d\uff01";
					bSuccess = false;

					// 0 moves on to the UID step; -1 selects its own message, and any other value
					// keeps the default.
					ret = IvrJackServiceModel.getInstance().getIvrJackService().readTag();
					if (ret == 0 && !bCancel) {
						// Lets the UI show progress before the slower UID and block reads.
						mHandler.sendEmptyMessage(11);

						ret = IvrJackServiceModel.getInstance().getIvrJackService().getTagUID();

						// A zero UID counts as no tag: for example, getTagUID returns 0 with uid
						// 0, ret becomes 9, the block read is skipped, and the ret == 9 branch
						// sets cMsg.
						if (ret == 0 && IvrJackServiceModel.getInstance().getIvrJackService().uid == 0)
							ret = 9;

						if (ret == 0 && !bCancel) {
							byte area = 2;
							byte block = 0;
							byte q = 3;
							byte t = 0;
							byte[] pwds = new byte[6];

							// tag access key: all bytes 0xFF
							for (int i = 0; i < 6; i++)
								pwds[i] = (byte) 0xFF;

							// Fills data; on success bSuccess is the only flag set, and mHandler
							// decodes the buffer.
							ret = IvrJackServiceModel.getInstance().getIvrJackService().tagReadBlockData(area, block, q, t, pwds, data);
							// Only results above 9 get the block-read message; other non-zero
							// results keep the default.
							if (ret == 0) {
								bSuccess = true;
							} else if (ret > 9) {
								cMsg = "\u8bfb\u53d6\u6807\u7b7e\u5757\u6570\u636e\u5931\u8d25\u3002";
							}
						} else if (ret == 9) {
							cMsg = "\u672a\u80fd\u8bc6\u522b\u6807\u7b7e\uff0c\u8bf7\u5c06\u8bbe\u5907\u51f9\u69fd\u7aef\u9760\u8fd1\u6807\u7b7e\u3002";
						}
					} else if (ret == -1) {
						cMsg = "\u8bbe\u5907\u7535\u91cf\u4e0d\u8db3\uff0c\u8bf7\u5145\u7535\uff01";
					}
				} catch (Exception e) {
					// Any exception from the reader calls ends in the generic message with
					// bSuccess false.
					cMsg = "\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u4f9b\u5e94\u5546\u3002";
					bSuccess = false;
				}

				// Sent on every path, including cancellation, so the UI always leaves the scanning
				// state.
				mHandler.sendEmptyMessage(1);

			}
		}.start();

	}


	/**
	 * On a match, sets the section flag, stores the record back in the shared map, saves the whole
	 * map through SharedUtil and opens the maintenance screen; a later visit then takes the
	 * forward branch in initView. A mismatch leaves this screen open for another read.
	 */
	public void going()
	{
		Intent intent = new Intent(OpenPartContentActivity.this, MaintainPartContentActivity.class);
		switch (index) {
			case 0:
				Toast.makeText(OpenPartContentActivity.this, "\u5bc6\u7801\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u76f8\u5e94\u90e8\u4f4d\u7684\u82af\u7247", 1000).show();
				break;
			case 1:
				// Only this section trims the tag text before comparing; sections 2 to 4 compare
				// it as decoded.
				if (tagString.trim().equals(mConfig.MIMA_JIAODING_2)) {
					elevatorlist.setJiaoDingisoppen(true);
					mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
					SharedUtil.saveElevatorList(OpenPartContentActivity.this, mConfig.ElevatorList_Map);

					// Only this section also saves a lock status through saveLockStatus2.
					SharedUtil.saveLockStatus2(OpenPartContentActivity.this, true);

					Toast.makeText(OpenPartContentActivity.this, "\u6253\u5f00\u8f7f\u9876\u7ef4\u4fdd\u9879\u76ee", 1000).show();
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				} else {
					Toast.makeText(OpenPartContentActivity.this, "\u5bc6\u7801\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u76f8\u5e94\u90e8\u4f4d\u7684\u82af\u7247", 1000).show();
				}
				break;
			case 2:
				if (tagString.equals(mConfig.MIMA_KENGDI_2)) {
					elevatorlist.setDiKengisoppen(true);
					mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
					SharedUtil.saveElevatorList(OpenPartContentActivity.this, mConfig.ElevatorList_Map);
					mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
					Toast.makeText(OpenPartContentActivity.this, "\u6253\u5f00\u5e95\u5751\u7ef4\u4fdd\u9879\u76ee", 1000).show();
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				} else {
					Toast.makeText(OpenPartContentActivity.this, "\u5bc6\u7801\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u76f8\u5e94\u90e8\u4f4d\u7684\u82af\u7247", 1000).show();
				}
				break;
			case 3:
				if (tagString.equals(mConfig.MIMA_JIFANG_2)) {
					elevatorlist.setJiFangisoppen(true);
					mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
					SharedUtil.saveElevatorList(OpenPartContentActivity.this, mConfig.ElevatorList_Map);
					Toast.makeText(OpenPartContentActivity.this, "\u6253\u5f00\u673a\u623f\u7ef4\u4fdd\u9879\u76ee", 1000).show();
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				} else {
					Toast.makeText(OpenPartContentActivity.this, "\u5bc6\u7801\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u76f8\u5e94\u90e8\u4f4d\u7684\u82af\u7247", 1000).show();
				}
				break;
			case 4:
				if (tagString.equals(mConfig.MIMA_JIAOXIANG_2)) {
					elevatorlist.setJiaoXiangisoppen(true);
					mConfig.ElevatorList_Map.put(mConfig.ELEVATOR_ID, elevatorlist);
					SharedUtil.saveElevatorList(OpenPartContentActivity.this, mConfig.ElevatorList_Map);
					Toast.makeText(OpenPartContentActivity.this, "\u6253\u5f00\u8f7f\u53a2\u7ef4\u4fdd\u9879\u76ee", 1000).show();
					startActivity(intent);
					OpenPartContentActivity.this.finish();
				} else {
					Toast.makeText(OpenPartContentActivity.this, "\u5bc6\u7801\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u76f8\u5e94\u90e8\u4f4d\u7684\u82af\u7247", 1000).show();
				}
				break;
			// Any index outside 1 to 4, like case 0, only shows the mismatch toast.
			default:
				Toast.makeText(OpenPartContentActivity.this, "\u5bc6\u7801\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u626b\u63cf\u76f8\u5e94\u90e8\u4f4d\u7684\u82af\u7247", 1000).show();
				break;
		}
	}

}
