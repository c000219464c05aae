/*
 * Binds a list of ElevatorListData to rows that show a running number, three text fields from the
 * nested ElevatorInfo, four status images and a check box. Each of the four boolean flags read
 * from the row's data switches one image to the ok drawable, and the row gets a highlighted
 * background only when all four are true. Check box states live in the static mChecked list, with
 * one entry per row; the constructor rebuilds it and the click listener updates it, so it is
 * shared by every instance of this adapter.
 */
package com.valranix.ems.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.data.ElevatorInfo;
import com.valranix.ems.data.ElevatorListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElevatorListAdapter extends BaseAdapter {
	List<ElevatorListData> list = new ArrayList<ElevatorListData>();
	Context context;

	static HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Static, so constructing a later adapter replaces the list an earlier instance was using;
	 * indexes match row positions.
	 */
	public static List<Boolean> mChecked ;

	public ElevatorListAdapter(List<ElevatorListData> list, Context c) {
		this.list = list;
		this.context = c;
		// Rebuilt with one false entry per row of the list as it is now; it is sized only here.
		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no image or
		// background from another row can carry over; that is why nothing is reset before the
		// flags are applied.
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_elevator_list_item, null);
		TextView num = (TextView) view
				.findViewById(R.id.elevator_list_item_num);
		TextView deviceno = (TextView) view
				.findViewById(R.id.elevator_list_item_deviceno);
		TextView address = (TextView) view
				.findViewById(R.id.elevator_list_item_address);
		TextView innerno = (TextView) view
				.findViewById(R.id.elevator_list_item_innerno);

		ImageView img1 = (ImageView) view
				.findViewById(R.id.elevator_list_item_img1);
		ImageView img2 = (ImageView) view
				.findViewById(R.id.elevator_list_item_img2);
		ImageView img3 = (ImageView) view
				.findViewById(R.id.elevator_list_item_img3);
		ImageView img4 = (ImageView) view
				.findViewById(R.id.elevator_list_item_img4);

		try {
			ElevatorListData elevatorlist = list.get(position);
			// Shown numbers are one-based: position 0 displays 1, position 4 displays 5.
			num.setText(String.valueOf(position + 1));
			ElevatorInfo elevatorInfo = elevatorlist.getElevator_infot();
			deviceno.setText("注册代码：" + elevatorInfo.getDeviceNo());
			address.setText("使用地址：" + elevatorInfo.getUserLocation());
			innerno.setText("内部编号：" + elevatorInfo.getinnerNo());

			final boolean jifangisok = elevatorlist.isJiFangisok();
			final boolean jiaodingisok = elevatorlist.isJiaoDingisok();
			final boolean dikengisok = elevatorlist.isDiKengisok();
			final boolean jiaoxiangisok = elevatorlist.isJiaoXiangisok();

			if (jifangisok) {
				img1.setBackgroundResource(R.drawable.ok_nor);
			}
			if (jiaodingisok) {
				img2.setBackgroundResource(R.drawable.ok_nor);
			}
			// img3 follows the jiaoxiang flag and img4 the dikeng flag, which is not the order the
			// flags were read in above.
			if (jiaoxiangisok) {
				img3.setBackgroundResource(R.drawable.ok_nor);
			}
			if (dikengisok) {
				img4.setBackgroundResource(R.drawable.ok_nor);
			}

			if (jifangisok && jiaodingisok && jiaoxiangisok && dikengisok) {
				view.setBackgroundResource(R.color.antiquewhite);
			}

			CheckBox check = (CheckBox) view
					.findViewById(R.id.elevator_list_item_CheckBox);
			check.setOnClickListener(new View.OnClickListener() {
            // remember the check state of this row
                 
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v ; 
                mChecked.set(position, cb.isChecked()) ; 
            }
        }) ;
				   
				  // Applied after the listener is attached; setChecked does not fire an
				  // OnClickListener, so restoring the stored state never writes back to mChecked.
				  check.setChecked(mChecked.get(position)) ;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
