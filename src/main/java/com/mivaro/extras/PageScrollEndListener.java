/*
 * ExViewPager.computeScroll calls this when a settling animation finishes, not after jumps.
 */
package com.mivaro.extras;

/**
 * Told when an animated scroll of ExViewPager has settled on its page.
 */
public interface PageScrollEndListener {

    void onPageScrollEnd();
}
