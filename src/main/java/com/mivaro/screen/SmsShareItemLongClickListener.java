/*
 * Long presses on share rows are not consumed: onLongClick does nothing and returns false.
 */
package com.mivaro.screen;

import android.view.View;

class SmsShareItemLongClickListener implements View.OnLongClickListener {
    final SmsShareAdapter adapter;

    SmsShareItemLongClickListener(SmsShareAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

}
