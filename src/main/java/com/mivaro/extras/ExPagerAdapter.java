package com.mivaro.extras;

/**
 * PagerAdapterBase under the name some adapters extend.
 */
public abstract class ExPagerAdapter extends PagerAdapterBase {
}
