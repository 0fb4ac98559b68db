/*
 * Shows a screen whose action bar tabs and swipeable pages stay in step. The pages come from a
 * ReservationTab adapter, and one tab is added for each label in tabs. Choosing a tab moves the
 * ViewPager to the same index, and swiping the pager selects the tab at the page's index, so tab i
 * and page i must mean the same screen. Both listeners are registered in onCreate, and they share
 * the action_bar and myPager fields set there.
 */
package com.obdato.mobipaycash;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

public class BusReservationTab extends ActionBarActivity implements
		ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call comes
		// before super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_reservation_tab);

		myPager = (ViewPager) findViewById(R.id.mypage);
		action_bar = getSupportActionBar();
		
		// Paints the action bar with the blue color resource instead of the theme's default.
		action_bar.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.blue)));

		r_tab = new ReservationTab(getSupportFragmentManager());
		myPager.setAdapter(r_tab);

		action_bar.setHomeButtonEnabled(false);
		// Tab navigation mode must be on before the tabs are added below, because tabs only appear
		// in this mode.
		action_bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		for (String tabItem : tabs) {
			action_bar.addTab(action_bar.newTab().setText(tabItem)
					.setTabListener(this));

		}
		// Swiping on ViewPager will select respective Tab
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the tab strip in step when the user swipes: page index arg0 selects the
				// tab with the same index.
				action_bar.setSelectedNavigationItem(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab,
			FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions follow the order of the tabs array, so position 0 ("Book Ticket") shows
		// page 0 and position 1 shows page 1.
		myPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(android.support.v7.app.ActionBar.Tab tab,
			FragmentTransaction ft) {

	}

	ActionBar action_bar;
	private ViewPager myPager;
	/**
	 * One tab is created per entry, in this order, so the labels must stay aligned with the
	 * adapter's page order.
	 */
	private String[] tabs = {"Book Ticket", "Already Booked"};
	private ReservationTab r_tab;
}
