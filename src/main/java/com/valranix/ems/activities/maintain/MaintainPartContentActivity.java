/*
 * Shows the part chosen in MaintainPartActivity as three pages in a ViewPager, with three buttons
 * acting as tabs. Tapping a button moves the pager, and a swipe goes through the same onClick, so
 * the selected button always matches the page. Without a chosen part the screen closes at once. On
 * each resume every page fragment is told to refresh its data.
 */
package com.valranix.ems.activities.maintain;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valranix.ems.activities.R;
import com.valranix.ems.adapter.MaintainPartContentPagerAdapter;
import com.valranix.ems.data.RequirePartData;
import com.valranix.ems.interfaces.BasePagerFragment;

public class MaintainPartContentActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * MaintainPartActivity.onItemClick sets this before the screen starts; while it is null
	 * onCreate finishes at once.
	 */
	public static RequirePartData curRequirePartData = null;
	private Button Btn1, Btn2,Btn3;
	private MaintainPartContentPagerAdapter pagerAdapter = null;
	private ViewPager mPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_part_content_activity);
		if(curRequirePartData == null){
			// initView is skipped here, so pagerAdapter stays null and UpDateListData does nothing
			// in the onResume that still follows.
			finish();
		}else{
			initView();
		}
	}
	
	private void initView(){
		if(pagerAdapter==null){
			pagerAdapter = new MaintainPartContentPagerAdapter(getSupportFragmentManager());
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(pagerAdapter);
		
		Btn1 = (Button) findViewById(R.id.Btn1);
		Btn2 = (Button) findViewById(R.id.Btn2);
		Btn3 = (Button) findViewById(R.id.Btn3);
		
		Btn1.setOnClickListener(this);
		Btn2.setOnClickListener(this);
		Btn3.setOnClickListener(this);
		
		Btn1.setSelected(true);
		Btn2.setSelected(false);
		Btn3.setSelected(false);
		// A swipe selects the button of the page shown, as a tap on that button does.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions 0 and 1 map to Btn1 and Btn2, and any higher position maps to Btn3.
				onClick(position == 0 ? Btn1 : position == 1 ? Btn2 : Btn3);
			}
		});
		
		TextView titleText= (TextView)findViewById(R.id.titleText);
		titleText.setText(curRequirePartData.getTypeName());
		// These checks run after the default title is set, so they override it for those two type
		// names only.
		if(curRequirePartData.getTypeName().equals("坑底")){
			titleText.setText("底坑");
		}
		
		if(curRequirePartData.getTypeName().equals("厢顶")){
			titleText.setText("轿顶");
		}
		
	}
	
	@Override
	protected void onResume() {
		// The pages are refreshed before super.onResume(), on every return to this screen.
		UpDateListData();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.Btn1:
				mPager.setCurrentItem(0);
				Btn1.setSelected(true);
				Btn2.setSelected(false);
				Btn3.setSelected(false);
				break;
			case R.id.Btn2:
				mPager.setCurrentItem(1);
				Btn1.setSelected(false);
				Btn2.setSelected(true);
				Btn3.setSelected(false);
				break;
			case R.id.Btn3:
				mPager.setCurrentItem(2);
				Btn1.setSelected(false);
				Btn2.setSelected(false);
				Btn3.setSelected(true);
				break;
		}
	}

	
	private void UpDateListData(){
		if(pagerAdapter!=null){
			for(int i=0;i<pagerAdapter.getCount();i++){
				// Each item the adapter returns must be a BasePagerFragment, or this cast throws.
				BasePagerFragment pagerFragment = (BasePagerFragment)pagerAdapter.getItem(i);
				pagerFragment.notifyData();
			}
		}
	}
}
