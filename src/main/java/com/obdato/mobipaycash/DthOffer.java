/*
 * Displays offers in a ViewPager fed by DthTapPage under action-bar tabs, one tab per entry in
 * tabs. Choosing a tab moves the pager, and swiping to a page selects the matching tab.
 */
package com.obdato.mobipaycash;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

@SuppressLint("NewApi")
public class DthOffer extends FragmentActivity implements ActionBar.TabListener {

	private ViewPager myPager;
	private ActionBar action_bar;
	private DthTapPage my_pager_adapter;
	// Tabs to be added
	private String[] tabs = { "Dth Offer" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_offer);
		
		  // initializing components
		  myPager = (ViewPager) findViewById(R.id.mypage);
		  action_bar = getActionBar();
		  my_pager_adapter = new DthTapPage(getSupportFragmentManager());
		  myPager.setAdapter(my_pager_adapter);
		  action_bar.setHomeButtonEnabled(false);
		  // Tab navigation mode must be set for the tabs added below to appear in the action bar.
		  action_bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		  
		  // inserting all tabs
		  for (String tab_name : tabs) {
		   action_bar.addTab(action_bar.newTab().setText(tab_name).setTabListener(this));
		  }
		  
		  myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		   @Override
		   public void onPageScrollStateChanged(int arg0) {
		    // nothing to do here
		   }
		   
		   @Override
		   public void onPageScrolled(int arg0, float arg1, int arg2) {
		    // nothing to do here
		   }
		   
		   // swiping to a page selects its tab
		   @Override
		   public void onPageSelected(int arg0) {
		    action_bar.setSelectedNavigationItem(arg0);
		   }
		  });
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		// The tab's position serves directly as the pager index.
		myPager.setCurrentItem(arg0.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}
}
