/*
 * Opens the share settings screen, by its action string, for the tapped row in edit mode. The row
 * position comes from the view tag set by SmsShareAdapter.getView and is sent along with the
 * ForecastNotice at that position. The result then comes back under shareRequestCode with the
 * entry it belongs to.
 */
package com.mivaro.screen;

import android.content.Intent;
import android.view.View;

import com.mivaro.weather.R;

import java.io.Serializable;

class SmsShareItemClickListener implements View.OnClickListener {
    final SmsShareAdapter adapter;

    SmsShareItemClickListener(SmsShareAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        Intent intent = new Intent("com.mivaro.screen.SmsShareSetting");
        intent.putExtra("MODIFY", true);
        intent.putExtra("POSITION", position);
        intent.putExtra("SHAREINFO",
                (Serializable) adapter.activity.shareInfos.get(position));
        adapter.activity.startActivityForResult(intent,
                SmsSharePreviewActivity.shareRequestCode);
        adapter.activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
}
