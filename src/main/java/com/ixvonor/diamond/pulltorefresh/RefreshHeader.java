/*
 * Callbacks a refresh header implements to follow the pull, refreshing and completion states of
 * the refresh layout.
 */
package com.ixvonor.diamond.pulltorefresh;

/**
 * 刷新头部显示
 */
public interface RefreshHeader {

    void reset();

    void pull();

    void refreshing();

    void complete();

    void onPositionChange(float y, float bounceY, float percent, boolean changed, RefreshLayout.State state);

}
