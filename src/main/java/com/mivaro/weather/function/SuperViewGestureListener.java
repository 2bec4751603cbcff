/*
 * Turns GestureDetector callbacks into calls on SuperView's gestureListener, with coordinates
 * truncated to int. onDown stores the touch point and time that onScroll later uses to report
 * step-by-step moves and judge their speed, so it must see the down event first. Each handler
 * returns true only when the listener handles the event, and falls back to the default result when
 * there is no listener or it declines.
 */
package com.mivaro.weather.function;

import android.view.MotionEvent;

final class SuperViewGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    private float lastX;
    private float lastY;
    private long downTime;
    private float deltaX;
    private float deltaY;
    final SuperView view;
    
    SuperViewGestureListener(SuperView superview) {
    	super();
    	lastX = 0;
    	lastY = 0;
    	view = superview;
    }

    public boolean onDoubleTap(MotionEvent motionevent) {
        if (view.gestureListener != null
        		&& view.gestureListener.onDoubleTap((int)motionevent.getX(), (int)motionevent.getY())) {
            return true;
        } else {
            return super.onDoubleTap(motionevent);
        }
    }

    public boolean onDoubleTapEvent(MotionEvent motionevent) {
        return super.onDoubleTapEvent(motionevent);
    }

    public boolean onDown(MotionEvent motionevent) {
        if (view.gestureListener != null) {
            // Stored only when a listener is set; onScroll reads them as the previous point and
            // the start time.
            lastX = motionevent.getX();
            lastY = motionevent.getY();
            downTime = System.currentTimeMillis();
            if (view.gestureListener.onDown((int) motionevent.getX(),
					(int) motionevent.getY())) {
				return true;
			}
		}
		return super.onDown(motionevent);
	}
	  
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1,float velocityX, float velocityY) {
        if (view.gestureListener != null) {
        	int flyx = (int)(motionevent1.getX() - motionevent.getX());
    		int flyy = (int)(motionevent1.getY() - motionevent.getY());
        	// A fling passes only if it moved over 100 px on some axis and its velocity, in px per
        	// second, exceeded 200 on some axis.
        	boolean isFlingFarEnough = (Math.abs(flyx) > 100) || (Math.abs(flyy) > 100);
            boolean isFlingFastEnough = (Math.abs(velocityX) > 200 || Math.abs(velocityY) > 200);
            if (isFlingFarEnough && isFlingFastEnough) {
            	// The speed is the velocity length divided by 500 with integer division, e.g. 600
            	// and 800 give 1000 and then 2; anything below 500 passes 0.
            	int speed = (int)Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                if (view.gestureListener.onFling(flyx, flyy, speed / 500)) {
                    return true;
                } 
			} 
		} 
        return super.onFling(motionevent, motionevent1, velocityX, velocityY);
    }

    public void onLongPress(MotionEvent motionevent) {
        super.onLongPress(motionevent);
    }

    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float scrollx, float scrolly) {
    	if (view.gestureListener != null) {
            // The delta is from the previous scroll event, not the down point, since lastX and
            // lastY move on each call.
            deltaX = motionevent1.getX() - lastX;
            deltaY = motionevent1.getY() - lastY;
            lastX = motionevent1.getX();
            lastY = motionevent1.getY();
            double d = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // Step length per ms since the down event, times 1000; e.g. a 5 px step 100 ms after
            // down gives 50, which is slow. A zero interval gives Infinity or NaN, which never
            // counts as slow.
            double scrollRate = (d * 1000D) / (System.currentTimeMillis() - downTime);
            boolean isScrollSlowly = scrollRate < 150D;
            // For slow scrolls the listener's onScroll goes first; only if it declines is onDown
            // called at the current point, with y made non-negative.
            if (isScrollSlowly && (view.gestureListener.onScroll((int)(deltaX),(int)(deltaY))
            		|| view.gestureListener.onDown((int) motionevent1.getX(),(int) Math.abs(motionevent1.getY())))) {
				return true;
			}
		}
		return super.onScroll(motionevent, motionevent1, scrollx, scrolly);
	}

 
    public void onShowPress(MotionEvent motionevent) {
        super.onShowPress(motionevent);
    }

    /**
     * Single taps and the other pass-through handlers keep default behaviour and never reach the
     * listener.
     */
    public boolean onSingleTapConfirmed(MotionEvent motionevent) {
        return super.onSingleTapConfirmed(motionevent);
    }

    public boolean onSingleTapUp(MotionEvent motionevent) {
        return super.onSingleTapUp(motionevent);
    }
}
