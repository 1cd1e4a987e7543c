package com.lanvavik.theme.listener;

import android.support.v4.view.ViewPager;

/**
 * Page change listener that leaves only onPageSelected to its users.
 */
public abstract class PageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * The scroll callbacks are empty, so subclasses only write onPageSelected, which stays
     * abstract.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
