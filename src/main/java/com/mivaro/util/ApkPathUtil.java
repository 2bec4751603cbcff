package com.mivaro.util;

import android.os.Environment;
import android.os.Handler;

public class ApkPathUtil
{
  /**
   * Returns null when external storage is not mounted. Otherwise it returns the apk path, whether
   * or not the download directory could be created.
   */
  public static String getApkDownloadPath(Handler paramHandler)
  {
    String str1 = null;
    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
      String str2 = Environment.getExternalStorageDirectory() + "/";
    String str3 = str2 + "download";

    SystemUtil.ensureDirectory(str3);
    str1 = str3 + "/" + "SN_PhoneWeather.apk";
    }
    // 35: no external storage available
    else  paramHandler.sendEmptyMessage(35);
    return str1;
  }
}
