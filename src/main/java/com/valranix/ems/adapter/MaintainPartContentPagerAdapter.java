/*
 * Feeds a three-page view pager with content fragments, creating each page's fragment on first
 * request and handing back that same instance afterwards. The fragment manager passed in goes to
 * the base pager adapter, which asks getItem for pages 0 to 2 as getCount reports.
 */
package com.valranix.ems.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valranix.ems.view.MaintainPartContentPager1Fragment;
import com.valranix.ems.view.MaintainPartContentPager2Fragment;
import com.valranix.ems.view.MaintainPartContentPager3Fragment;

public class MaintainPartContentPagerAdapter extends FragmentPagerAdapter {
    private MaintainPartContentPager1Fragment pager1Fragment;
    private MaintainPartContentPager2Fragment pager2Fragment;
    private MaintainPartContentPager3Fragment pager3Fragment;

    public MaintainPartContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 map to the first two fragment types, and any other position gets the
        // third; each field stays null until its page is first asked for.
        if (position == 0) {
            if (pager1Fragment == null) {
                pager1Fragment = new MaintainPartContentPager1Fragment();
            }
            return pager1Fragment;
        } else if (position == 1) {
            if (pager2Fragment == null) {
                pager2Fragment = new MaintainPartContentPager2Fragment();
            }
            return pager2Fragment;
        } else {
            if (pager3Fragment == null) {
                pager3Fragment = new MaintainPartContentPager3Fragment();
            }
            return pager3Fragment;
        }

    }

    @Override
    public int getCount() {
        return 3;
    }

}
