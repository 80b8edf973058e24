/*
 * Draws the pull-to-refresh header, whose measured height is whatever setVisibleHeight last set.
 * Its content is measured at natural size and pinned to the bottom, so a partial height shows the
 * content's lower part. The label and icon have three states: reset for pulling, onPull switching
 * between pull and release text, and refreshing with a progress bar.
 */
package com.dorredor.moa.view.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorredor.moa.R;
import com.dorredor.moa.view.pulltorefresh.library.ILoadingLayout;

/**
 * The pull-to-refresh header (layout pull_to_refresh_header_vertical). Its height is set by the
 * pull: 0 when idle, growing while the user pulls, and the full content height while refreshing;
 * the content sits at its bottom edge, so it slides in from above.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;
	private final View mContent;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
	private int mVisibleHeight;

	public LoadingLayout(Context context) {
		super(context);
		// The content is inflated without attaching, then added with bottom gravity.
		mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		addView(mContent, lp);
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		// Starts in the pull state: pull label shown, arrow visible, progress hidden.
		reset();
	}

	/** Height of the header content, measured if it was not laid out yet. */
	public int getContentHeight() {
		// Measured on demand, so the full-pull threshold is known before the first layout pass.
		if (mContent.getMeasuredHeight() == 0) {
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return mContent.getMeasuredHeight();
	}

	public int getVisibleHeight() {
		return mVisibleHeight;
	}

	public void setVisibleHeight(int height) {
		// A negative pull, such as moving the finger back up past the start, is clamped to 0.
		mVisibleHeight = Math.max(0, height);
		// requestLayout makes onMeasure run again with the new height.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured at natural height, then the header's own height is forced to
		// mVisibleHeight. Example: content 120 px and visible 60 px shows the lower 60 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getMeasuredWidth(), mVisibleHeight);
	}

	/** Pulling: "release" once the whole header is shown, else "pull". */
	public void onPull(boolean releaseToRefresh) {
		mText.setText(releaseToRefresh ? mReleaseLabel : mPullLabel);
	}

	public void refreshing() {
		mText.setText(mRefreshingLabel);
		// INVISIBLE keeps the image's space, so the text does not shift while refreshing.
		mImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mText.setText(mPullLabel);
		mImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// The new label shows only at the next reset or onPull; the text on screen is not changed
		// here.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
		mSubText.setTypeface(tf);
	}
}
