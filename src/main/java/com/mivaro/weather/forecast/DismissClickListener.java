/*
 * Dialog button handler that closes the dialog it belongs to; it keeps the launcher reference but
 * does not read it.
 */
package com.mivaro.weather.forecast;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final SaleAppLauncher launcher;

    DismissClickListener(SaleAppLauncher launcher) {
        this.launcher = launcher;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
