/*
 * Runs one HTTP download off the UI thread and reports its course to a Handler as message codes.
 * It sends 50 before starting, 54 with an integer percentage for each progress step, and 51 with
 * the result string when done. Progress flows from DownloadProgressListener through
 * publishDownloadProgress and onProgressUpdate to sendProgress.
 */
package com.mivaro.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

@SuppressWarnings("rawtypes")
public class DownloadTask extends AsyncTask {

	private Context context;

	private Handler handler;

	public DownloadTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	protected String download(String... params) {
		String result = null;
		if (null != params && params.length > 0) {
			SystemUtil.logMessage("download path == " + params[0] + "       mContext:" + context);
			if (null != params[0]) {
				// Only addresses beginning with "http", which includes "https", are requested;
				// otherwise the result stays null and message 51 carries null.
				if (params[0].startsWith("http")) {
					DownloadProgressListener progressListener = new DownloadProgressListener(this);
					result = HttpRequester.sendRequestWithProgress(handler, params[0], progressListener, context);
				} else {
					SystemUtil.logMessage("server download url illeagle");
				}
			}
		} else {
			SystemUtil.logMessage("download path is null");
		}
		return result;
	}

	protected void sendResult(String result) {
		Message msg = new Message();
		msg.what = 51; // download finished
		msg.obj = result;
		handler.sendMessage(msg);
	}
	
	protected void sendProgress(String... values) {
		if (null != values && values.length > 0) {
			// The value is the listener's percentage string, so parsing yields 0 to 100 for sizes
			// up to the total.
			int num = Integer.parseInt(values[0]);
			Message msg = new Message();
			msg.what = 54; // download progress
			msg.obj = num;
			handler.sendMessage(msg);
		}
	}

	// lets the progress listener publish progress from outside this AsyncTask subclass
	void publishDownloadProgress(String... values) {
		// publishProgress receives this String array as its varargs array, so the String[] cast in
		// onProgressUpdate holds.
		publishProgress(values);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return download((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		sendResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		handler.sendEmptyMessage(50); // download started
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		sendProgress((String[]) values);
	}
}
