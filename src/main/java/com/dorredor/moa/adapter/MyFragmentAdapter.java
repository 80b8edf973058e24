package com.dorredor.moa.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main ViewPager, one per fragment of the given list, in list order.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

	List<Fragment> list;

	public MyFragmentAdapter(Context context, FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
