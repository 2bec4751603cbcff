/*
 * Any click on the view it is set on ends the update through cancelUpdate.
 */
package com.mivaro.util;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener {
    final UpdateChecker updater;

    DownloadCancelListener(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View v) {
        updater.cancelUpdate();
    }
}
