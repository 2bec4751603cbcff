/*
 * Drives an in-app update: checkUpdate marks "is_updating" true in the "global" preferences and,
 * when a network is up, starts a VersionCheckTask on the given URL. checkPendingUpdate,
 * startDownload, installApk and cancelUpdate carry out the later steps. Results come back as
 * numbered messages to an UpdateHandler, which reads and writes this object's package-private
 * fields, so flags such as finished and destroyed, the dialogs and the progress views are shared
 * between the two. Ending paths call finishListener if set and clear "is_updating".
 */
package com.mivaro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.weather.R;

import java.io.File;

public class UpdateChecker{
	/**
	 * Chooses the dialog checkPendingUpdate shows; in UpdateHandler, true suppresses the toast for
	 * 80 and the notice dialog for 21.
	 */
	boolean autoUpdate = true;
	/**
	 * Set by message 52; message 51 installs the file only when it is true.
	 */
	boolean downloadComplete = false;
	String updateMessage;
	Dialog customDialog = null;
	Dialog autoUpdateDialog = null;
	Dialog downloadDialog = null;
	ProgressBar progressBar = null;
	TextView progressPercent = null;
	DownloadTask downloadTask = null;
	UpdateListener finishListener = null;
	private Activity activity = null;
	/**
	 * Set by cancelUpdate, and by UpdateHandler on the first of messages 19, 20, 21, 36 or 80;
	 * after that those messages no longer call finishListener or clear the flag.
	 */
	boolean finished = false;
	int versionCode = 0;
	private Dialog loadingDialog = null;
	String downloadPath;
	private String checkVersionUrl;
	private boolean forceUpdate;
	
	// Handler
	Handler handler = new UpdateHandler(this);
	Context context;
	/**
	 * UpdateHandler checks this before showing toasts or dialogs; in this class only the
	 * constructor assigns it, to false.
	 */
	boolean destroyed;

	public UpdateChecker(Activity act) {
		activity = act;
		context = activity;
		destroyed = false;
	}
	
	/**
	 * Check .apk is available
	 */
	public static boolean isApkValid(String filePath) {	
		return true;
	}

	/**
	 *  Determines whether or not updates are in progress
	 */
	final void checkPendingUpdate() {
		// Acts only while "is_updating" is true, which checkUpdate sets before the version check
		// starts.
		if (PreferenceHelper.getBooleanValue(context, "global", "is_updating", false))  {
			if (autoUpdate) {
				// Get SharedPreferences
				int ignoreVersion = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("ignedition", 0);
				if (versionCode > ignoreVersion)
					showAutoUpdateDialog();
			} else 
				showCustomUpdateDialog();
		}
	}

	/**
	 * Install .apk
	 */
	final void installApk(String path) {
		File file = new File(path);
		
		if (!file.exists()) {
			if (null != finishListener)
				finishListener.onFinish();
			PreferenceHelper.setBooleanValue(context, "global", "is_updating", false);
			Toast.makeText(context, R.string.package_not_exist, Toast.LENGTH_SHORT).show();
		} else {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			context.startActivity(it);
		}
	}
	private void showAutoUpdateDialog() {
		SystemUtil.logMessage("show update autoupdate dialog");

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_user_select_download2, null);
		
		CheckBox checkBox = (CheckBox)layout.findViewById(R.id.autocheck);
		
		checkBox.setOnCheckedChangeListener(new AutoCheckChangeListener(this));
		
		TextView tv = (TextView) layout.findViewById(R.id.select_update_id);
		forceUpdate = false;
		if (forceUpdate && null != tv) {
			tv.setText(R.string.need_force_select_update);
		} else {
			// The layout's own text stays when updateMessage is null; the literal string "null"
			// shows the default prompt instead.
			if (updateMessage!= null) {
				if(!updateMessage.equals("null"))
				tv.setText(updateMessage);
				else
					tv.setText(R.string.prompt_select_update);
			}
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		autoUpdateDialog = dialog
		.setTitle("新版本提示")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(R.string.confirm, new AutoUpdateConfirmListener(this))
		.setNegativeButton(R.string.cancel, new AutoUpdateCancelListener(this))
		.setView(layout)
		.create();
		
		if (null != autoUpdateDialog) {
			autoUpdateDialog.show();
		}
	}
	
	private void startVersionCheck() {
		// The URL is the one stored by checkUpdate, so checkUpdate must run first.
		VersionCheckTask task = new VersionCheckTask(this);
		task.execute(new String[]{checkVersionUrl});
	}

	final void showLoadingDialog() {
		// Only one loading dialog exists at a time; dismissLoadingDialog clears the field so the
		// next call builds a fresh one.
		if (null == loadingDialog) {
			View vProgress = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
			loadingDialog = DialogHelper.showDialog(activity, vProgress);
			
			TextView tvInfo = (TextView) vProgress.findViewById(R.id.info);
			tvInfo.setText(R.string.is_updating_text);
			loadingDialog.setOnKeyListener(new DialogKeyListener(this));
		}
	}

	/**
	 * Downloads the new version; UpdateHandler shows the progress and installs the file
	 */
	final void startDownload() {
		// Message 34 shows the start toast; the task downloads downloadPath, which must be set
		// before this call.
		handler.sendEmptyMessage(34);
		downloadTask = new DownloadTask(context, handler);
		downloadTask.execute(new String[]{downloadPath});
	}

	/**
	 * Ends the check or the download at the user's word; replies still to come are ignored
	 */
	final void cancelUpdate() {
		// Setting finished first makes later 19, 20, 21, 36 and 80 messages skip the listener call
		// and flag reset that this method performs itself.
		finished = true;
		if (null != downloadTask)
			downloadTask.cancel(true);
		dismissLoadingDialog();
		if (null != downloadDialog)
			downloadDialog.dismiss();
		if (null != finishListener)
			finishListener.onFinish();
		PreferenceHelper.setBooleanValue(context, "global", "is_updating", false);
	}

	final void dismissLoadingDialog() {
		if (null != loadingDialog) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	private void showCustomUpdateDialog() {
		SystemUtil.logMessage("show update custom dialog");

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_user_select_downloads, null);
		
		TextView tv = (TextView) layout.findViewById(R.id.select_update_id);
		forceUpdate = false;
		if (forceUpdate && null != tv) {
			tv.setText(R.string.need_force_select_update);
		} else {
			// Same text rule as the auto-update dialog.
			if (updateMessage!= null) {
				if(!updateMessage.equals("null"))
				tv.setText(updateMessage);
				else
					tv.setText(R.string.prompt_select_update);
			}
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		customDialog = dialog
		.setTitle("新版本提示")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(R.string.confirm, new CustomUpdateConfirmListener(this))
		.setNegativeButton(R.string.cancel, new CustomUpdateCancelListener(this))
		.setView(layout)
		.create();
		
		if (null != customDialog) {
			customDialog.show();
		}
	}

	
	/**
	 * Must run before any progress message 54, which writes to progressBar and progressPercent;
	 * message 50 calls it, and the bar counts up to 100.
	 */
	public void showDownloadDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.layout_alert_dialog, null);
        TextView TextTitle = (TextView) dlgView.findViewById(R.id.message);
        progressPercent = (TextView) dlgView.findViewById(R.id.progress_percent);
        progressPercent.setText("0%");
        TextTitle.setText(R.string.downloading);
		
		progressBar = (ProgressBar) dlgView.findViewById(R.id.progress);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		Button cancel = (Button) dlgView.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new DownloadCancelListener(this));
        downloadDialog = DialogHelper.createDialog(activity, dlgView);
        downloadDialog.show();
        downloadDialog.setOnKeyListener(new DialogKeyListener(this));
    }
	

	/**
	 * Start try to update
	 */
	public void checkUpdate(boolean isAutoUpdate, String versionCheckURL) {
		autoUpdate = isAutoUpdate;
	
		boolean isNetWork = HttpRequester.isNetworkConnected(context);
		
		// The flag is set before the network test, so the no-network branch below clears it again
		// straight away.
		PreferenceHelper.setBooleanValue(context, "global", "is_updating", true);


		checkVersionUrl = versionCheckURL;
		SystemUtil.logMessage("checkVersionURL == " + versionCheckURL);
		
		if (isNetWork) {
			startVersionCheck();
		} else {
			if (null != finishListener)
				finishListener.onFinish();
			PreferenceHelper.setBooleanValue(context, "global", "is_updating", false);
			Toast.makeText(context, R.string.current_no_network, Toast.LENGTH_SHORT).show();
		}
	}
}
