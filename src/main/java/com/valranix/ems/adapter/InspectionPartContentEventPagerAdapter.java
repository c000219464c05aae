/*
 * Supplies a fixed set of three fragment pages to a pager. Each page's fragment is created on its
 * first request and kept in a field, so later requests for the same position return the same
 * instance instead of a new one.
 */
package com.valranix.ems.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valranix.ems.view.InspectionPartContentEventPager1Fragment;
import com.valranix.ems.view.InspectionPartContentEventPager2Fragment;
import com.valranix.ems.view.InspectionPartContentEventPager3Fragment;

/**
 * FragmentPagerAdapter的一个适配器默认实现
 */

public class InspectionPartContentEventPagerAdapter extends
		FragmentPagerAdapter {

	private InspectionPartContentEventPager1Fragment pager1Fragment;
	private InspectionPartContentEventPager2Fragment pager2Fragment;
	private InspectionPartContentEventPager3Fragment pager3Fragment;

	public InspectionPartContentEventPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions 0, 1 and 2 map to the Pager1, Pager2 and Pager3 fragments; any other position
		// returns null, and with getCount fixed at 3 the pager only asks for positions 0 to 2.
		if (position == 0) {
			if (pager1Fragment == null) {
				pager1Fragment = new InspectionPartContentEventPager1Fragment();
			}
			return pager1Fragment;
		} else if (position == 1) {
			if (pager2Fragment == null) {
				pager2Fragment = new InspectionPartContentEventPager2Fragment();
			}
			return pager2Fragment;
		} else if (position == 2) {
			if (pager3Fragment == null) {
				pager3Fragment = new InspectionPartContentEventPager3Fragment();
			}
			return pager3Fragment;
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return 3;
	}

}
