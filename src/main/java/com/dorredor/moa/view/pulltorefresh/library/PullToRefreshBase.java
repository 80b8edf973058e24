package com.dorredor.moa.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dorredor.moa.view.pulltorefresh.library.internal.LoadingLayout;

/**
 * A vertical LinearLayout that holds a refreshable view (see createRefreshableView) and a header.
 * Pulling down while the view is at its top shows the header; releasing once the header is fully
 * shown starts a refresh and calls the OnRefreshListener, as does setRefreshing().
 * onRefreshComplete() hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The pull shows this fraction of the finger's travel. */
	static final float FRICTION = 2.0f;

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	T mRefreshableView;
	final LoadingLayout mHeaderLayout;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialY;
	private final int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the view that is refreshed; the header (getHeaderLayout) is placed by the subclass. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down starts the header. */
	protected abstract boolean isReadyForPull();

	protected final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Shows the header as refreshing and calls the OnRefreshListener. */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderLayout.refreshing();
		mHeaderLayout.setVisibleHeight(mHeaderLayout.getContentHeight());
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** Ends a refresh: the header is hidden and reset for the next pull. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mHeaderLayout.setVisibleHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mIsBeingDragged = true;
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			int height = Math.round((event.getY() - mInitialY) / FRICTION);
			mHeaderLayout.setVisibleHeight(height);
			mHeaderLayout.onPull(height >= mHeaderLayout.getContentHeight());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (mHeaderLayout.getVisibleHeight() >= mHeaderLayout.getContentHeight()) {
				setRefreshing();
			} else {
				onRefreshComplete();
			}
			return true;
		default:
			return false;
		}
	}
}
