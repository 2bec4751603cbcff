/*
 * Runs the update check off the main thread: onPreExecute may show a loading dialog,
 * doInBackground fetches the reply text, and onPostExecute, back on the main thread, fills
 * updater's versionCode, updateMessage and downloadPath, then either hands over to
 * checkPendingUpdate or reports through updater.handler.
 */
package com.mivaro.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update server for the newest version. The reply to a GET of the check URL is
 * {"versionCode":2,"message":"...","url":"http://.../x.apk"}.
 */
class VersionCheckTask extends AsyncTask<String, Void, String> {
    final UpdateChecker updater;

    VersionCheckTask(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    protected void onPreExecute() {
        // only a check asked for by the user shows the loading dialog
        if (!updater.autoUpdate)
            updater.showLoadingDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        // HttpRequester itself sends 19, 21 or 80 when there is no usable reply
        return HttpRequester.sendRequest(updater.handler, params[0], updater.context);
    }

    @Override
    protected void onPostExecute(String result) {
        // nothing to read, or the user ended the check with the back key
        if (TextUtils.isEmpty(result) || updater.finished)
            return;
        // All three keys must be present; a missing key or text that is not JSON lands in the
        // catch.
        try {
            JSONObject json = new JSONObject(result);
            updater.versionCode = json.getInt("versionCode");
            updater.updateMessage = json.getString("message");
            updater.downloadPath = json.getString("url");
        } catch (JSONException e) {
            updater.dismissLoadingDialog();
            // server error; the check at start ends quietly
            updater.handler.sendEmptyMessage(updater.autoUpdate ? 21 : 55);
            return;
        }
        // Only a strictly higher server versionCode counts as an update; an equal one means the
        // app is current.
        if (updater.versionCode > SystemUtil.getAppVersionCode(updater.context)) {
            updater.dismissLoadingDialog();
            // The loading dialog is closed before checkPendingUpdate takes over.
            updater.checkPendingUpdate();
        } else {
            updater.handler.sendEmptyMessage(21); // already the newest version
        }
    }
}
