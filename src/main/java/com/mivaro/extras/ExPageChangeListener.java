package com.mivaro.extras;

/**
 * The same three callbacks as PageChangeListener, so ExViewPager takes either.
 */
public interface ExPageChangeListener extends PageChangeListener {
}
