/*
 * Opens CityAddActivity with request code 1 and the slide-down animation; ManagerItemClickListener
 * posts it with a one-second delay when the city list is not yet parsed.
 */
package com.mivaro.screen;

import android.content.Intent;

import com.mivaro.weather.R;

class DelayedAddRunnable implements Runnable {
    final ManagerItemClickListener owner;

    DelayedAddRunnable(ManagerItemClickListener owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        Intent it = new Intent();
        it.setClass(owner.activity, CityAddActivity.class);
        owner.activity.startActivityForResult(it, 1);
        owner.activity.overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.hold);
    }

}
