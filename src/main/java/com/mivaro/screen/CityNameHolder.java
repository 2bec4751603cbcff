/*
 * Caches the name TextView of a hot-city cell so CityNameAdapter can reuse it.
 */
package com.mivaro.screen;

import android.widget.TextView;

class CityNameHolder {
    TextView nameView;
    final CityNameAdapter adapter;

    CityNameHolder(CityNameAdapter adapter) {
        this.adapter = adapter;
    }
}
