/*
 * Dialog button handler that ends the update by calling cancelUpdate on the shared UpdateChecker,
 * whichever button was pressed.
 */
package com.mivaro.util;

import android.content.DialogInterface;

class AutoUpdateCancelListener implements DialogInterface.OnClickListener {
    final UpdateChecker updater;

    AutoUpdateCancelListener(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updater.cancelUpdate();
    }
}
