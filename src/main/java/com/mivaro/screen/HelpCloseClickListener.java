/*
 * Closes HelpActivity on click, then sets the hold and slide-out-right animations, which take
 * effect because they follow finish().
 */
package com.mivaro.screen;

import android.view.View;

import com.mivaro.weather.R;

class HelpCloseClickListener implements View.OnClickListener {
    final HelpActivity activity;

    HelpCloseClickListener(HelpActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }
}
