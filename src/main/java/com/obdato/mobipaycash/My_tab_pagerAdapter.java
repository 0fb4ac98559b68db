/*
 * Supplies the six fragments of the offer pager, one per tab in Offer. Positions 0 to 5 map in
 * order to Recommend, FullTT, TopUp, ThreeG, TwoG and Other.
 */
package com.obdato.mobipaycash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class My_tab_pagerAdapter extends FragmentPagerAdapter {

	public My_tab_pagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		switch (index) {
		case 0:
			fragment = new Recommend();
			break;
		case 1:
			fragment = new FullTT();
			break;
		case 2:
			fragment = new TopUp();
			break;
		case 3:
			fragment = new ThreeG();
			break;
		case 4:
			fragment = new TwoG();
			break;
		case 5:
			fragment = new Other();
			break;

		default:
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must equal the number of switch cases, because getItem returns null for any other index.
		return 6;
	}
}
