/*
 * Supplies the pager in DthOffer with one page, a RecommentDth fragment. getCount returns 1, so
 * getItem is called only for position 0, and any other index would return null.
 */
package com.obdato.mobipaycash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DthTapPage extends FragmentPagerAdapter {
    public DthTapPage(FragmentManager fm) {
        super(fm);
    }
 
    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
        case 0:
            fragment = new RecommentDth();
            break;
        }
        return fragment;
    }
 
    @Override
    public int getCount() {
        return 1;
    }
}
