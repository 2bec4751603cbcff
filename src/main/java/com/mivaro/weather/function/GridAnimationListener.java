/*
 * Tracks a DragGridView swap animation: it marks the grid busy at start and, at end, reports the
 * swap, clears the busy state and moves the drag position to the target.
 */
package com.mivaro.weather.function;

import android.view.animation.Animation;
import android.widget.AdapterView;

class GridAnimationListener implements android.view.animation.Animation.AnimationListener {
    final DragGridView dragGridView;

    GridAnimationListener(DragGridView draggridview) {
        dragGridView = draggridview;
    }

    public void onAnimationEnd(Animation animation) {
    	if(dragGridView.dragListener != null){
    		// Reported before the positions are reset so the listener sees them.
    		dragGridView.dragListener.onSwap(dragGridView.fromPosition, dragGridView.toPosition);
    	}
        dragGridView.setAnimationState(true);
        dragGridView.dragPosition = dragGridView.toPosition;
        // Both reset to INVALID_POSITION only after dragPosition has taken toPosition.
        dragGridView.toPosition = dragGridView.fromPosition = AdapterView.INVALID_POSITION;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        dragGridView.setAnimationState(false);
    }
}
