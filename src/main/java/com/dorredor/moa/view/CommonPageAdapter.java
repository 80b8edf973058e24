/*
 * Pages a fixed list of views; the adapter never creates views.
 */
package com.dorredor.moa.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One ViewPager page per view of the list, in list order.
 */
public class CommonPageAdapter extends PagerAdapter {

	private ArrayList<View> viewList;

	public CommonPageAdapter(ArrayList<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// The view is attached when paged in, so it must not already have another parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing on destroy lets the same view be added again when its page comes back.
		container.removeView((View) object);
	}
}
