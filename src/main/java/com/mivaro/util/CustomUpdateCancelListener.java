/*
 * Dialog button handler that ends the update through the shared UpdateChecker's cancelUpdate,
 * ignoring which button was pressed.
 */
package com.mivaro.util;

import android.content.DialogInterface;

class CustomUpdateCancelListener implements DialogInterface.OnClickListener {
    final UpdateChecker updater;

    CustomUpdateCancelListener(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updater.cancelUpdate();
    }
}
