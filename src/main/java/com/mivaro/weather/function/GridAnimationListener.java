package com.mivaro.weather.function;

import android.view.animation.Animation;

class GridAnimationListener implements android.view.animation.Animation.AnimationListener {
    final DragGridView dragGridView;

    GridAnimationListener(DragGridView draggridview) {
        dragGridView = draggridview;
    }

    /**
     * Reports the swap, then the dragged item sits at toPosition. Both positions reset to -1 until
     * the next swap.
     */
    public void onAnimationEnd(Animation animation) {
    	if(dragGridView.dragListener != null){
    		dragGridView.dragListener.onSwap(dragGridView.fromPosition, dragGridView.toPosition);
    	}
        dragGridView.setAnimationState(true);
        dragGridView.dragPosition = dragGridView.toPosition;
        dragGridView.toPosition = dragGridView.fromPosition = -1;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Cleared while the swap animates, set again when it ends.
     */
    public void onAnimationStart(Animation animation) {
        dragGridView.setAnimationState(false);
    }
}
