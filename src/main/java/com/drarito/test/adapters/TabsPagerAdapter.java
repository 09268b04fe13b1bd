package com.drarito.test.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drarito.test.availabletests;
import com.drarito.test.downloadtests;

/** The home screen's pages: tests on the device, then tests to download. */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		return index == 0 ? new availabletests() : new downloadtests();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
