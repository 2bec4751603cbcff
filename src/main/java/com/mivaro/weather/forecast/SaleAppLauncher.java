/*
 * Opens another installed app from this one. launchSaleApp uses PackageManager to check that
 * targetPackage exists and is enabled, then starts its first activity whose class name contains a
 * fixed marker, or else its launch intent, and clears the SALE_IMG preference. When the package is
 * missing or disabled it shows a dialog instead. That dialog is built on the application context
 * of ForecastTimeService.instance, and nothing is shown if that instance is null.
 */
package com.mivaro.weather.forecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.mivaro.weather.R;
import com.mivaro.weather.listeners.ForecastTimeService;

public class SaleAppLauncher {
    /**
     * Replaced by the service's application context whenever a dialog is shown, and read later by
     * DownloadClickListener when its button is pressed.
     */
    Context context;
    public static String targetPackage = "com.mivaro.mobile.ebuy";

    public static String listUrl = "http://sale.example/rps-web/rp/rushPurActListForMT_111_2_9017.htm";
    /**
     * Built once when the class initializes, so assigning targetPackage afterwards does not change
     * this URL.
     */
    public static String downloadUrl = "http://download.example/d.php?pack=" + targetPackage;
    private ForecastTimeService service;

    public SaleAppLauncher(Context context) {
        this.context = context;
    }

    private void showDisabledPrompt() {
        service = ForecastTimeService.instance;
        if (null != service) {
            context = service.getApplicationContext();
            final DismissClickListener dismissListener = new DismissClickListener(SaleAppLauncher.this);
            Dialog disabledDialog = new AlertDialog.Builder(this.context)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(R.string.dialog_down_contents)
                    .setPositiveButton(R.string.dialog_ok, dismissListener)
                    .create();
            // TYPE_SYSTEM_ALERT lets a dialog built on an application context appear without an
            // activity window; on Android this window type needs the system alert window
            // permission.
            disabledDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
            disabledDialog.setCanceledOnTouchOutside(false);
            disabledDialog.show();
        }
    }

    public void showDownloadDialog() {
        service = ForecastTimeService.instance;
        if (null != service) {
            context = service.getApplicationContext();
            final DownloadClickListener downloadListener = new DownloadClickListener(SaleAppLauncher.this);
            final CancelClickListener cancelListener = new CancelClickListener(SaleAppLauncher.this);
            Dialog downloadDialog = new AlertDialog.Builder(this.context)
                    .setTitle(R.string.dialog_down)
                    .setMessage(R.string.dialog_down_content)
                    .setPositiveButton(R.string.dialog_ok, downloadListener)
                    .setNegativeButton(R.string.dialog_cancel, cancelListener)
                    .create();
            downloadDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.show();
        }
    }

    public boolean launchSaleApp() {
        PackageManager packageManager = this.context.getPackageManager();
        PackageInfo installedPackage;
        try {
            installedPackage = packageManager.getPackageInfo(targetPackage,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            showDownloadDialog();
            return false;
        }
        int state = this.context.getPackageManager().getApplicationEnabledSetting(targetPackage);
        // Both the system-disabled and the user-disabled states block launching, so the user is
        // told instead and false is returned.
        if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            showDisabledPrompt();
            return false;
        }
        ActivityInfo[] activities = installedPackage.activities;
        for(ActivityInfo activityInfo : activities) {
            // The first matching activity wins, and the test is a substring match on the fully
            // qualified class name.
            if(activityInfo.name.contains("QuickBuyListActivity")) {
                Intent intent=new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                intent.setComponent(componentName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);

                SharedPreferences preferences = this.context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
                // commit writes the flag synchronously; it is set to false only after an activity
                // has been started, on both launch paths.
                preferences.edit().putBoolean("SALE_IMG", false).commit();
                return true;
            }
        }

        // Fallback when no activity matches: the package's default launch entry.
        Intent intent = packageManager.getLaunchIntentForPackage(targetPackage);
        this.context.startActivity(intent);

        SharedPreferences preferences = this.context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("SALE_IMG", false).commit();
        return true;
    }
}
