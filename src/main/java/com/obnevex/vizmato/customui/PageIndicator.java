package com.obnevex.vizmato.customui;

import androidx.viewpager.widget.ViewPager;

/**
 * Indicators are themselves page change listeners, so one object can be bound to a pager and
 * receive its page events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the page list has changed.
     */
    public void notifyDataSetChanged();
}
