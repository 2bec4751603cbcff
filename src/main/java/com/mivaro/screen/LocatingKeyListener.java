/*
 * Consumes the back key while the location progress dialog is up, so back never dismisses it. The
 * first back press with showHotCities set shows a locating toast if a lookup is pending and then
 * clears showHotCities, so later presses are silent.
 */
package com.mivaro.screen;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mivaro.weather.R;

class LocatingKeyListener implements DialogInterface.OnKeyListener {
    final CityAddClickListener owner;

    LocatingKeyListener(CityAddClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (owner.activity.showHotCities) {
                if (owner.activity.searchPending) {
                    Toast.makeText(owner.activity, R.string.locating, Toast.LENGTH_SHORT)
                            .show();
                }
                owner.activity.showHotCities = false;
            }
            // Returning true for back stops the dialog from handling it; other keys return false
            // and keep their default handling.
            result = true;
        }
        return result;
    }

}
