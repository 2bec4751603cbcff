/*
 * Closes EditionTestActivity on click; the transition override follows finish(), so the screen
 * leaves with the slide-out-right animation.
 */
package com.mivaro.screen;

import android.view.View;

import com.mivaro.weather.R;

class EditionCloseClickListener implements View.OnClickListener {
    final EditionTestActivity activity;

    EditionCloseClickListener(EditionTestActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }


}
