/*
 * Handles the two buttons of the city-add screen. Back closes the screen with RESULT_OK and an
 * empty intent. Auto-location starts a location lookup only while activity.searchPending is false:
 * it checks connectivity, sets the flag, builds a LocationController that reports to
 * activity.handler, and then shows a modal progress dialog whose back key is handled by
 * LocatingKeyListener.
 */
package com.mivaro.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivaro.util.NetworkState;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.function.LocationController;

public class CityAddClickListener implements View.OnClickListener {
    final CityAddActivity activity;

    public CityAddClickListener(CityAddActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.back:
                it = new Intent();
                // An empty intent still carries RESULT_OK, so the caller gets a result even when
                // no city was chosen.
                activity.setResult(CityAddActivity.RESULT_OK, it);
                activity.finish();
                // Called right after finish() so the screen leaves with the hold and slide-out-top
                // animations instead of the default transition.
                activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
                break;
            case R.id.auto_loaction:
                // searchPending blocks a second lookup while one is running, so a repeat tap does
                // nothing.
                if (!activity.searchPending) {
                    NetworkState mNet = new NetworkState(activity.getApplicationContext());
                    boolean netCon = mNet.isNetworkAvailable();
                    // The lookup is refused only when Wi-Fi is off and isNetworkAvailable also
                    // reports no connection.
                    if (!mNet.isWifiEnabled() && !netCon) {
                        Toast.makeText(activity, R.string.net_not_nomal,
                                Toast.LENGTH_SHORT).show();
                        activity.searchPending = false;
                        return;
                    }
                    // Set before the location request starts, so a tap arriving during the lookup
                    // already sees it.
                    activity.searchPending = true;
                    activity.searchHelper = new LocationController(
                            activity.getApplicationContext());
                    // The GPS setting is passed as the first argument to startLocation. Location
                    // results come back through handler.
                    boolean useNetwork = SystemUtil.isGpsEnabled(activity
                            .getApplicationContext());

                    activity.searchHelper.startLocation(useNetwork, activity.handler);
                    activity.progressDialog = new ProgressDialog(activity);
                    activity.progressDialog.setMessage(activity.getString(R.string.location_wait));
                    // With outside touches ignored and LocatingKeyListener consuming the back key,
                    // the user cannot dismiss the dialog by touch or back key.
                    activity.progressDialog.setCanceledOnTouchOutside(false);
                    activity.progressDialog.setOnKeyListener(new LocatingKeyListener(this));
                    activity.progressDialog.show();
                }

                break;
            default:
                break;
        }

    }


}
