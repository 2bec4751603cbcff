/*
 * Answers ScrollCallback.canScroll with activity.editMode, so scrolling is allowed only in edit
 * mode.
 */
package com.mivaro.screen;

import com.mivaro.weather.function.ScrollCallback;

class EditStateProvider implements ScrollCallback {
    final CityManagerActivity activity;

    EditStateProvider(CityManagerActivity activity) {
        this.activity = activity;
    }


    public boolean canScroll() {
        return activity.editMode;
    }
}
