package com.dorredor.moa.view.pulltorefresh.library.internal;

import android.view.View;

/**
 * Simple Interface which helps developers override some of the methods in the
 * AdapterView classes which affect the Empty View Functionality
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the Parents setEmptyView() method. Allows access to the
     * super of the current Object.
     *
     * @param emptyView - View to set as the empty view.
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Replacement call for setEmptyView()
     *
     * @param emptyView - View to set as Empty View
     */
    public void setEmptyView(View emptyView);
}
