/*
 * Consumes every back-key event on the dialog, so the dialog never handles back itself, and
 * cancels the update once, when the key is released.
 */
package com.mivaro.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key on the loading or download dialog ends the update.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    final UpdateChecker updater;

    DialogKeyListener(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys return false and keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        if (event.getAction() == KeyEvent.ACTION_UP)
            updater.cancelUpdate();
        return true;
    }
}
