/*
 * Holds the child views of one manager-grid cell so CityGridAdapter can fill them after a single
 * lookup, along with a reference to that adapter.
 */
package com.mivaro.screen;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class CityGridHolder {
    public FrameLayout container;
    public ImageView deleteButton;
    public ImageView locationIcon;
    public ImageView cityImage;
    public TextView nameView;
    public TextView tempView;
    final CityGridAdapter adapter;

    public CityGridHolder(CityGridAdapter adapter) {
        this.adapter = adapter;
    }


}
