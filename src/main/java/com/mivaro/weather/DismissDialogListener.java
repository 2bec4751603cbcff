/*
 * Dismisses the network-warning dialog built in MainActivityHandler and clears
 * activity.warningDialog, so onPause no longer dismisses it.
 */
package com.mivaro.weather;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener
{
	final MainActivityHandler handler;
    DismissDialogListener(MainActivityHandler handler)
    {
        super();
        this.handler=handler;
    }
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        handler.activity.warningDialog = null;
    }
}
