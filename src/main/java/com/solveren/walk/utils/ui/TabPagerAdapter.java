/*
 * Supplies the two home tabs to a ViewPager. It also keeps a map from position to each page
 * fragment that exists now, filled in instantiateItem and cleared in destroyItem, so callers can
 * reach a live tab through getRegisteredFragment.
 */
package com.solveren.walk.utils.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.solveren.walk.EveryoneFragment;
import com.solveren.walk.MeFragment;

/**
 * The home screen's pages in tab order: 0 is the me tab, 1 is the everyone tab.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private final SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 gives EveryoneFragment. getCount limits positions to 0 and 1.
		return position == 0 ? new MeFragment() : new EveryoneFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass can return a fragment the FragmentManager already holds instead of
		// calling getItem. Registering here rather than in getItem also catches those fragments.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before the superclass detaches the fragment, so a destroyed page is never
		// returned.
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Null until the page at this position has been instantiated.
	 */
	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}
}
