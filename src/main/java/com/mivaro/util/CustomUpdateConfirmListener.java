/*
 * Dialog button handler that calls startDownload on the shared UpdateChecker, without checking
 * which button was pressed.
 */
package com.mivaro.util;

import android.content.DialogInterface;

class CustomUpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdateChecker updater;

    CustomUpdateConfirmListener(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updater.startDownload();
    }
}
