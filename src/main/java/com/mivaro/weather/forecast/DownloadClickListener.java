/*
 * Dialog button handler that opens downloadUrl with a view intent, started through the launcher's
 * current context.
 */
package com.mivaro.weather.forecast;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final SaleAppLauncher launcher;

    DownloadClickListener(SaleAppLauncher launcher) {
        this.launcher = launcher;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(SaleAppLauncher.downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // NEW_TASK is required because this context can be an application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.launcher.context.startActivity(intent);
    }
}
