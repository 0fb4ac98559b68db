/*
 * Hosts the offer fragments in a ViewPager and mirrors them as framework action-bar tabs. The
 * order of the tabs array must match the index order of My_tab_pagerAdapter, because a tab
 * position and a page index are used as the same number. Selecting a tab moves the pager, and
 * swiping the pager selects the matching tab.
 */
package com.obdato.mobipaycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

@SuppressLint("NewApi")
public class Offer extends FragmentActivity implements ActionBar.TabListener {

	private ViewPager myPager;
	private ActionBar action_bar;

	private My_tab_pagerAdapter my_pager_adapter;

	private String tabs[] = { "Offer", "Full TT", "TopUp", "3G", "2G", "Other" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_offer);

		myPager = (ViewPager) findViewById(R.id.mypage);

		action_bar = getActionBar();

		my_pager_adapter = new My_tab_pagerAdapter(getSupportFragmentManager());

		myPager.setAdapter(my_pager_adapter);

		action_bar.setHomeButtonEnabled(false);
		action_bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (String tab_name : tabs) {
			action_bar.addTab(action_bar.newTab().setText(tab_name)
					.setTabListener(this));
		}

		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int selected_tab) {

				// Keeps the tab strip in step with a swipe, so page i highlights tab i.
				action_bar.setSelectedNavigationItem(selected_tab);

			}
		});

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position is used directly as the page index.
		myPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
