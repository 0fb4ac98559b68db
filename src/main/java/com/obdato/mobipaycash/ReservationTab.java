package com.obdato.mobipaycash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Supplies BusReservationTab's two pages, in the order of its tabs: "Book Ticket" and
 * "Already Booked".
 */
public class ReservationTab extends FragmentPagerAdapter {

	public ReservationTab(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		if (index == 0) {
			return new BusSourceDest();
		}
		return new HistoryCancelTab();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
