/*
 * Static helpers that show toasts and custom-layout dialogs using the Dialog style. Each helper
 * does nothing when its context or activity is null, and the dialog helpers also do nothing while
 * the activity is finishing. Dialogs are made non-cancelable, so they close only through their
 * buttons or whatever the supplied key listener does.
 */
package com.valranix.ems.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valranix.ems.activities.R;
import com.valranix.ems.utils.StringUtils;
import com.valranix.ems.utils.Utils;

public class InfoDialog {
	
	public static void showToast(Context context, String msg) {
		// Empty messages, as judged by StringUtils.isEmpty, are skipped.
		if (!StringUtils.isEmpty(msg) && context != null) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	public static void showToast(Context context, int msg) {
		// The int is shown as its decimal text, not looked up as a string resource. Zero shows
		// nothing.
		if (msg != 0 && context != null) {
			Toast toast = Toast.makeText(context, msg+"", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	public static void showLongToast(Activity activity, String msg) {
		// Takes an activity so it can skip showing while that activity is finishing.
		if (!StringUtils.isEmpty(msg) && activity!=null && !activity.isFinishing()) {
			Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * One-button dialog. The button is wired only when both its text and its listener are given;
	 * otherwise it keeps the layout's text and does nothing. A tap calls the listener with
	 * DialogInterface.BUTTON_NEGATIVE as the which-value, then dismisses the dialog.
	 */
	public static void showCustomDialog(final Activity activity, String title, String msg, String PositiBtnText,
			DialogInterface.OnClickListener PositiBtnLis, DialogInterface.OnKeyListener onKeyListener) {
		if (activity != null && !activity.isFinishing()) {
			final Dialog dialog = new Dialog(activity,R.style.Dialog);
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        View layout = inflater.inflate(R.layout.custom_dialog_one_btn, null);
	        ((TextView)layout.findViewById(R.id.title)).setText(title);
	        if (PositiBtnText != null && PositiBtnLis != null) {
	        	Button positiBtn = (Button)layout.findViewById(R.id.positiBtn);
	        	positiBtn.setText(PositiBtnText);
		        positiBtn.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						PositiBtnLis.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
					}
		        });
	        }
	        dialog.setOnKeyListener(onKeyListener);
	        // A null message leaves the layout's default text in place.
	        if (msg != null)
	        	((TextView)layout.findViewById(R.id.message)).setText(msg);
	        dialog.setContentView(layout);
	        // The back key and outside taps do not close it; only the button or the key listener
	        // can.
	        dialog.setCancelable(false);
	        if(dialog != null && !dialog.isShowing())
				dialog.show();
		}
	}
	
	/**
	 * Two-button variant. The left button gets the first text and listener and dismisses the
	 * dialog after calling the listener. The right button only calls its listener, so that
	 * listener must dismiss the dialog itself. Both listeners receive BUTTON_NEGATIVE.
	 */
	public static void showCustomDialog(final Activity activity, String title, String msg, String PositiBtnText,
			DialogInterface.OnClickListener PositiBtnLis, String NegatiBtnText,
			DialogInterface.OnClickListener NegatiBtnLis, DialogInterface.OnKeyListener onKeyListener) {
		if (activity != null && !activity.isFinishing()) {
			final Dialog dialog = new Dialog(activity,R.style.Dialog);
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        View layout = inflater.inflate(R.layout.custom_dialog_two_btn, null);
	        ((TextView)layout.findViewById(R.id.title)).setText(title);
	        if (PositiBtnText != null && PositiBtnLis != null) {
	        	Button leftBtn = (Button)layout.findViewById(R.id.leftBtn);
	        	leftBtn.setText(PositiBtnText);
	        	leftBtn.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						PositiBtnLis.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
					}
		        });
	        }
	        if (NegatiBtnText != null && NegatiBtnLis != null) {
		        Button rightBtn = (Button)layout.findViewById(R.id.rightBtn);
		        rightBtn.setText(NegatiBtnText);
		        rightBtn.setOnClickListener(new Button.OnClickListener(){

					@Override
					public void onClick(View v) {
						NegatiBtnLis.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
		        });
	        }
	        dialog.setOnKeyListener(onKeyListener);
	        if (msg != null)
	        	((TextView)layout.findViewById(R.id.message)).setText(msg);
	        dialog.setContentView(layout);
	        dialog.setCancelable(false);
	        if(dialog != null && !dialog.isShowing())
				dialog.show();
		}
	}
	
	/**
	 * Dialog with one text field, whose two button texts are string resource ids. The left button
	 * passes the entered text to positiBtnCallBack only when it is non-empty, hiding the keyboard
	 * first and dismissing afterwards; empty input shows a toast and keeps the dialog open. The
	 * right button hides the keyboard and calls its listener without dismissing.
	 */
	public static void showEditDialog(final Activity activity, String title, int PositiBtnText,
			EditDialogPosiBtnCallBack positiBtnCallBack,int NegatiBtnText,
			DialogInterface.OnClickListener NegatiBtnLis, DialogInterface.OnKeyListener onKeyListener) {
		if (activity != null && !activity.isFinishing()) {
			final Dialog dialog = new Dialog(activity,R.style.Dialog);
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        View layout = inflater.inflate(R.layout.edit_dialog, null);
	        ((TextView)layout.findViewById(R.id.title)).setText(title);
	        final EditText inputEdit = (EditText)layout.findViewById(R.id.inputEdit);
	        if (positiBtnCallBack != null) {
	        	Button leftBtn = (Button)layout.findViewById(R.id.leftBtn);
	        	leftBtn.setText(PositiBtnText);
	        	leftBtn.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Concatenating with an empty string turns the Editable into a String, so
						// the value is never null here.
						String editText = inputEdit.getText()+"";
						if (editText != null && !editText.equals("")) {
							Utils.hideSoftInput(activity, inputEdit);
							positiBtnCallBack.onPositiBtn(editText);
							dialog.dismiss();
						} else {
							InfoDialog.showToast(activity, "输入不能为空");
						}
					}
		        });
	        }
	        if (NegatiBtnLis != null) {
		        Button rightBtn = (Button)layout.findViewById(R.id.rightBtn);
		        rightBtn.setText(NegatiBtnText);
		        rightBtn.setOnClickListener(new Button.OnClickListener(){

					@Override
					public void onClick(View v) {
						Utils.hideSoftInput(activity, inputEdit);
						NegatiBtnLis.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
		        });
	        }
	        dialog.setOnKeyListener(onKeyListener);
	        dialog.setContentView(layout);
	        dialog.setCancelable(false);
	        if(dialog != null && !dialog.isShowing())
				dialog.show();
		}
	}
	
	/**
	 * Receives the non-empty text entered in showEditDialog's field.
	 */
	public interface EditDialogPosiBtnCallBack {
		public void onPositiBtn(String editText);
	}
}
