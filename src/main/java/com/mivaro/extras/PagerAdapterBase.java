/*
 * Base for page suppliers: ExViewPager instantiates every position at once and keeps the returned
 * keys, then uses getItemPosition and destroyItem to match them again after notifyDataSetChanged.
 */
package com.mivaro.extras;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of an ExViewPager. instantiateItem adds the page view for a position to the
 * pager and returns its key object; isViewFromObject tells which child view belongs to a key.
 */
public abstract class PagerAdapterBase {

    /**
     * Both are negative, so they cannot collide with a real position; ExViewPager maps UNCHANGED
     * to the page's current index.
     */
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    /** The pager this adapter is set on; notifyDataSetChanged re-syncs it. */
    ExViewPager pager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Called last position first, between startUpdate and finishUpdate.
     */
    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    /**
     * The new position of a page after a data change, POSITION_UNCHANGED to keep it where it is,
     * or POSITION_NONE to destroy it.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(View container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Does nothing until an ExViewPager has been given this adapter.
     */
    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }
}
