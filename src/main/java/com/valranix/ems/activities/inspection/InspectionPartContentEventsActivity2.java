/*
 * Hosts three pages in a ViewPager, each paired with a tab button, and keeps the pager and the
 * button selection in step. Taps go to onClick, which moves the pager and selects the matching
 * button; swipes reach the same onClick through the page-change listener. On each onResume,
 * UpDateListData asks every page fragment from InspectionPartContentEventPagerAdapter to refresh
 * through BasePagerFragment.notifyData.
 */
package com.valranix.ems.activities.inspection;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.InspectionPartContentEventPagerAdapter;
import com.valranix.ems.interfaces.BasePagerFragment;

public class InspectionPartContentEventsActivity2 extends FragmentActivity implements View.OnClickListener {
	
	private ViewPager mPager;
	private InspectionPartContentEventPagerAdapter pagerAdapter = null;
	
	private String str1, str2, str3;
	
	private TextView Tv1;
	private TextView Tv2;
	private TextView Tv3;
	private Button Btn1;
	private Button Btn2;
	private Button Btn3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_part_content_event_activity2);
		
		initView();
	}
	
	private void initView() {
		
		// initView runs from onCreate, so the adapter is built once per activity instance, backed
		// by the support FragmentManager.
		if(pagerAdapter == null){
    		pagerAdapter = new InspectionPartContentEventPagerAdapter(getSupportFragmentManager());
    	}
		
		mPager = (ViewPager) findViewById(R.id.inspection_part_content_event_pager);
		mPager.setAdapter(pagerAdapter);
		// A swipe selects the page's button as a tap on it would.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 maps to Btn1, 1 to Btn2 and any other position to Btn3; for example,
				// swiping to page 2 passes Btn3.
				onClick(position == 0 ? Btn1 : position == 1 ? Btn2 : Btn3);
			}
		});
		
		Btn1 = (Button) findViewById(R.id.inspection_part_content_event_Btn1);
		Btn2 = (Button) findViewById(R.id.inspection_part_content_event_Btn2);
		Btn3 = (Button) findViewById(R.id.inspection_part_content_event_Btn3);
		Tv1 = (TextView) findViewById(R.id.inspection_part_content_event_tv1);
		Tv2 = (TextView) findViewById(R.id.inspection_part_content_event_tv2);
		Tv3 = (TextView) findViewById(R.id.inspection_part_content_event_tv3);
		
		Btn1.setOnClickListener(this);
		Btn2.setOnClickListener(this);
		Btn3.setOnClickListener(this);
		
		// Page 0 shows first, so only Btn1 starts selected.
		Btn1.setSelected(true);
		Btn2.setSelected(false);
		Btn3.setSelected(false);
		
		TextView titleText = (TextView) findViewById(R.id.inspection_part_content_event_titleText);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, refreshing each page's data every time the activity comes to
		// the front.
		UpDateListData();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id, so views other than the three buttons fall to default and change
		// nothing.
		switch (v.getId()) {
		case R.id.inspection_part_content_event_Btn1:
			// Pages 0, 1, 2 map to Btn1, Btn2, Btn3; exactly one button is selected after each
			// tap or swipe.
			mPager.setCurrentItem(0);
			Btn1.setSelected(true);
			Btn2.setSelected(false);
			Btn3.setSelected(false);
			break;
		case R.id.inspection_part_content_event_Btn2:
			mPager.setCurrentItem(1);
			Btn1.setSelected(false);
			Btn2.setSelected(true);
			Btn3.setSelected(false);			
			break;
		case R.id.inspection_part_content_event_Btn3:
			mPager.setCurrentItem(2);
			Btn1.setSelected(false);
			Btn2.setSelected(false);
			Btn3.setSelected(true);			
			break;

		default:
			break;
		}
	}
	private void UpDateListData() {
        if(pagerAdapter != null){           
            // getItem results are cast to BasePagerFragment, so each page the adapter supplies
            // must extend it or the cast throws ClassCastException.
            for(int i = 0; i <  pagerAdapter.getCount(); i++){
                BasePagerFragment fragment = (BasePagerFragment) pagerAdapter.getItem(i);
				fragment.notifyData();           
            }
        }
    }
}
