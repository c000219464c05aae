/*
 * Two callbacks through which a paged fragment is told to refresh its data.
 */
package com.valranix.ems.interfaces;

public interface BasePagerFragment {
	public void notifyData();

	public void initOrUpDataData();
}
