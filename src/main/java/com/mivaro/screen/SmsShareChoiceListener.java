/*
 * Applies a pick from the city choice dialog: the chosen index selects an entry of cityList, which
 * becomes the share's area and the shown city.
 */
package com.mivaro.screen;

import android.content.DialogInterface;

class SmsShareChoiceListener implements DialogInterface.OnClickListener {
    final SmsShareSettingActivity activity;

    SmsShareChoiceListener(SmsShareSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Picking the current city again changes nothing; the dialog closes either way.
        if (!(activity.selectedIndex == which)) {
            activity.selectedIndex = which;
            activity.shareInfo.area = (String) activity.cityList
                    .get(activity.selectedIndex);
            activity.cityView.setText(activity.shareInfo.area);
        }
        activity.cityDialog.dismiss();
    }
}
