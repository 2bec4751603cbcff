/*
 * Dialog button handler that starts the download through the shared UpdateChecker's startDownload;
 * the button pressed is not checked.
 */
package com.mivaro.util;

import android.content.DialogInterface;

class AutoUpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpdateChecker updater;

    AutoUpdateConfirmListener(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updater.startDownload();
    }
}
