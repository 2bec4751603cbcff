/*
 * Turns the numbered messages from HttpRequester and the update tasks into UpdateChecker state
 * changes, dialogs and toasts on this handler's thread. Ending messages call finishListener, clear
 * "is_updating" and close dialogs. Messages 19, 20, 21, 36 and 80 do so only the first time,
 * guarded by updater.finished, while 35, 51, 53 and 55 do so on every arrival. updater.destroyed
 * suppresses what the user would see, and 50, 52 and 54 drive the download dialog and the
 * completion flag.
 */
package com.mivaro.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivaro.weather.R;

class UpdateHandler extends Handler {
	final UpdateChecker updater;

	UpdateHandler(UpdateChecker updater) {
		this.updater = updater;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		// Sent for connection failures and 404s; ends the run silently, with no toast.
		case 19:
			if (!updater.destroyed) {
				updater.dismissLoadingDialog();
				if (!updater.finished) {
					updater.finished = true;
					if (null != updater.finishListener)
						updater.finishListener.onFinish();
					PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
				}
			}
			break;
		case 20:
			if (!updater.destroyed) {
				if (!updater.finished) {
					updater.finished = true;					
					if (null != updater.finishListener)
						updater.finishListener.onFinish();
					updater.dismissLoadingDialog();
					PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
					Toast.makeText(updater.context, R.string.no_network, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 21:
			// Sent for a non-200 status or an unusable body; the loading dialog is closed even
			// after destruction, and only a manual check gets the notice dialog.
			updater.dismissLoadingDialog();
			SystemUtil.logMessage("test5");
			if (!updater.finished) {
				updater.finished = true;
				if (null != updater.finishListener)
					updater.finishListener.onFinish();
				PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
				if (!updater.destroyed && !updater.autoUpdate) {
					Dialog dialog = new AlertDialog.Builder(updater.context)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(R.string.dialog_prompt).setMessage(R.string.new_version)
							.setPositiveButton(R.string.dialog_ok, new DismissClickListener(this))
							.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}
			break;
		case 34:
			if (!updater.destroyed)
				Toast.makeText(updater.context, R.string.start_download_new_version, Toast.LENGTH_SHORT).show();
			break;
		case 35:
			if (null != updater.finishListener)
				updater.finishListener.onFinish();
			PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
			if (!updater.destroyed) {
				Toast.makeText(updater.context, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
			}
			break;
		case 36:
			// The loading dialog is closed even when destroyed, but the toast appears only when
			// not destroyed.
			updater.dismissLoadingDialog();
			if (!updater.finished) {
			updater.finished = true;
			if (null != updater.finishListener)
				updater.finishListener.onFinish();
			PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
			if (!updater.destroyed) {
				Toast.makeText(updater.context, R.string.current_no_network, Toast.LENGTH_SHORT).show();
			}}
			break;
		case 50:
			updater.showDownloadDialog();
			break;
		case 51:
			if (!updater.destroyed) {
				if (null != updater.downloadDialog)
					updater.downloadDialog.dismiss();
				// obj is the download's result path; it is installed only if it ends in ".apk" and
				// 52 has already set downloadComplete. A non-empty path that fails this test gets
				// no listener call and no flag reset.
				String result = (String) message.obj;
				if (!TextUtils.isEmpty(result)) {
					if (result.endsWith(".apk") && updater.downloadComplete ) {
						Toast.makeText(updater.context, R.string.download_new_version_complete, Toast.LENGTH_SHORT).show();
						
						if (null != updater.finishListener)
							updater.finishListener.onFinish();
						PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
						
						// install new apk file
						if (UpdateChecker.isApkValid(result)) {
							updater.installApk(result);
						} else									
							Toast.makeText(updater.context, R.string.download_file_falure, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (null != updater.finishListener)
						updater.finishListener.onFinish();
					PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
				}
			}
			break;
		case 52:
			// Sent by doRequest when its copy loop ends.
			updater.downloadComplete = true;
			break;
		case 53:
			if (null != updater.finishListener)
				updater.finishListener.onFinish();
			PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
			if (!updater.destroyed) {
				Toast.makeText(updater.context, R.string.download_not_get_file_size, Toast.LENGTH_SHORT).show();
			}
			break;
		case 54:
			// obj must be an Integer; the bar's maximum is 100, so it is shown as a percentage,
			// and 50 must have built the views first.
			int pos = (Integer)message.obj;
			updater.progressBar.setProgress(pos);
			updater.progressPercent.setText(pos + "%");
			break;
		case 55:
			if (!updater.destroyed) {
				// A non-empty obj string is shown as the message; otherwise a generic server-error
				// text is shown.
				String msg = (String) message.obj;
				if (null != updater.finishListener)
					updater.finishListener.onFinish();
				PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(updater.context, R.string.server_has_error, Toast.LENGTH_SHORT).show();
				} else 
					Toast.makeText(updater.context, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case 80:
			// Sent by doRequest when no response arrives within about ten seconds; the toast
			// appears only for a manual check.
			if (!updater.destroyed) {
				updater.dismissLoadingDialog();				
				if (!updater.finished) {
				updater.finished = true;
				if (null != updater.finishListener)
					updater.finishListener.onFinish();
				PreferenceHelper.setBooleanValue(updater.context, "global", "is_updating", false);
				if (!updater.autoUpdate) {
					Toast.makeText(updater.context, R.string.server_not_response, Toast.LENGTH_SHORT).show();
				}}
			}
			break;
		}
	}
}
