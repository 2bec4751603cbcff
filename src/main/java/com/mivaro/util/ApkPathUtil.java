/*
 * Builds the APK download path inside external storage's download folder, creating the folder if
 * missing; without mounted storage it only signals the handler and returns null.
 */
package com.mivaro.util;

import android.os.Environment;
import android.os.Handler;

public class ApkPathUtil
{
  public static String getApkDownloadPath(Handler handler)
  {
    String apkPath = null;
    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    String downloadDir = Environment.getExternalStorageDirectory() + "/" + "download";

    SystemUtil.ensureDirectory(downloadDir);
    apkPath = downloadDir + "/" + "SN_PhoneWeather.apk";
    }
    // 35: no external storage available
    else  handler.sendEmptyMessage(35);
    return apkPath;
  }
}
