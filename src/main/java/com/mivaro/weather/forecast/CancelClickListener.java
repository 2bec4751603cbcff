/*
 * Dialog button handler that does nothing itself; an AlertDialog button closes its dialog after
 * the handler returns.
 */
package com.mivaro.weather.forecast;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SaleAppLauncher launcher;

    CancelClickListener(SaleAppLauncher launcher) {
        this.launcher = launcher;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
