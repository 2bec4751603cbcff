/*
 * Gets the new page index, only when setCurrentItem actually changes the page.
 */
package com.mivaro.extras;

/**
 * Told of the page ExViewPager is moving to as soon as it is chosen, before onPageSelected and
 * before the pager settles on it.
 */
public interface PageTitleListener {

    void onTitleChange(int title);
}
