/*
 * Fragment with no views of its own and an empty skin-change hook.
 */
package com.dorredor.moa.fragment;

import com.dorredor.moa.BaseFragment;

public class WorkStationFragment extends BaseFragment {

	@Override
	public void atferChange() {
	}

}
