/*
 * Clears a SearchTextView when a touch lifts over its clear icon at the right edge.
 */
package com.mivaro.weather.function;

import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

public class ClearTextTouchListener implements View.OnTouchListener {
    private final SearchTextView searchTextView;
    
    ClearTextTouchListener(SearchTextView searchtextview) {
        searchTextView = searchtextview;
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
            	break;
            case MotionEvent.ACTION_UP:
                // The lift counts only right of width minus clearIconWidth, e.g. width 400 and
                // icon 48 need x above 352, and only while there is text.
                if ((int)motionevent.getX() > view.getWidth() - searchTextView.clearIconWidth && !TextUtils.isEmpty(searchTextView.getText())) {
                    searchTextView.setText("");
                    int inputType = searchTextView.getInputType();
                    // The event is replayed with input type TYPE_NULL, then the saved type is
                    // restored.
                    searchTextView.setInputType(InputType.TYPE_NULL);
                    searchTextView.onTouchEvent(motionevent);
                    searchTextView.setInputType(inputType);
                }
                break;
        }
        // Always false, so the view still runs its own touch handling.
        return false;
    }

}
