package com.dorredor.moa.view.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the header or footer shown while the user pulls to refresh. They cover the pull,
 * release and refreshing labels, an optional last-updated label, the loading drawable and the
 * typeface of its text views.
 */
public interface ILoadingLayout {

    /**
     * Set the text to display when the user has released and will start
     * refreshing.
     * 
     * @param releaseLabel The text to display
     */
    public abstract void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the text to display when the user is pulling.
     * 
     * @param pullLabel
     *            The text to display
     */
    public abstract void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to display when if refreshing
     * 
     * @param refreshingLabel
     *            The text to display
     */
    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set an optional label displaying when this view was last updated.
     * 
     * @param label
     *            The text to display
     */
    public abstract void setLastUpdatedLabel(CharSequence label);

    /**
     * Set Loading Drawable to display on the Header/Footer.
     * 
     * @param drawable
     *            - Drawable to display
     */
    public abstract void setLoadingDrawable(Drawable drawable);

    /**
     * Sets the Typeface for this view's Text Views
     * 
     * @param tf
     *            - Typeface to use
     */
    public abstract void setTextTypeface(Typeface tf);

}
