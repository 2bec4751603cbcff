/*
 * Button listener that only closes the dialog it belongs to; UpdateHandler attaches it to the OK
 * button of its notice dialog.
 */
package com.mivaro.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(UpdateHandler updateHandler) {
		this.updateHandler = updateHandler;
	}

	final UpdateHandler updateHandler;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
