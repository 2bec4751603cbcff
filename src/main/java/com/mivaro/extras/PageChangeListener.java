/*
 * ExViewPager calls onPageScrolled on every scroll change, onPageSelected on real page changes,
 * and onPageScrollStateChanged on every state change.
 */
package com.mivaro.extras;

/**
 * Told by ExViewPager of scrolling, of the selected page and of the scroll state:
 * 1 dragging, 2 settling, 0 idle.
 */
public interface PageChangeListener {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
