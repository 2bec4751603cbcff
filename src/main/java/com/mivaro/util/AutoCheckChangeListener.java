/*
 * Stores the offered versionCode under ignedition in the Settings preferences when the box is
 * checked, and 0 when it is unchecked; commit writes synchronously.
 */
package com.mivaro.util;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * The "don't ask again" box of the auto-update dialog: while checked, this version is not offered
 * again by the start-up check.
 */
class AutoCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final UpdateChecker updater;

    AutoCheckChangeListener(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // updater.versionCode holds the version that VersionCheckTask read from the server.
        updater.context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putInt("ignedition", isChecked ? updater.versionCode : 0).commit();
    }
}
