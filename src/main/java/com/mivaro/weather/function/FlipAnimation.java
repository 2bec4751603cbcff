/*
 * Turns a view about its horizontal centre line with a Camera and, just past the midpoint, swaps
 * which of two LinearLayouts is visible. The framework calls initialize before any frame; it
 * creates the Camera and the centre point used by applyTransformation.
 */
package com.mivaro.weather.function;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * the class is responsible for making the flip animation
 * ;
 *
 */
public class FlipAnimation extends Animation {
	private int direction;
	private Camera camera;
	private LinearLayout backView;
	private LinearLayout frontView;
	private int centerX;
    private int centerY;
    private int duration = 800;
    
	public FlipAnimation(int flipdirection, LinearLayout frontview, LinearLayout backview) {
		direction = flipdirection;
		frontView = frontview;
		backView = backview;
	}

	/**
	 * The first half turns 0 to 70 degrees about X. The second half runs 270 to 360, e.g.
	 * interpolatedTime=0.5 gives 270 and interpolatedTime=1 gives 360.
	 */
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		Matrix matrix = transformation.getMatrix();
		// Saving and restoring keeps each frame's rotation from adding to the previous one.
		camera.save();
		if (interpolatedTime < 0.5D) {
			camera.rotateX(140F * interpolatedTime);
		} else {
			camera.rotateX(180F * (1.0F + interpolatedTime));
		}
		// Visibility changes only on frames whose time falls between 0.5 and 0.6.
		if (interpolatedTime > 0.5D && interpolatedTime < 0.6D)
			 if (direction > -1) {
	            frontView.setVisibility(View.GONE);
	            backView.setVisibility(View.VISIBLE);
	        } else {
	            backView.setVisibility(View.GONE);
	            frontView.setVisibility(View.VISIBLE);
	        }
		camera.getMatrix(matrix);
		// Shifting by the centre before and after makes the turn pivot about the view centre, e.g.
		// (100, 50) for a 200 by 100 view.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		camera.restore();
	}

	public void initialize(int width, int height, int parentwidth,
			int parentheight) {
		super.initialize(width, height, parentwidth, parentheight);
		camera = new Camera();
		centerX = width / 2;
		centerY = height /2;
		// Set here, so the 800 ms overrides any duration set before start.
		setDuration(duration);
		setFillAfter(true);
		// AccelerateInterpolator squares the elapsed fraction, so time 0.5 arrives at about 566 of
		// the 800 ms.
		setInterpolator(new AccelerateInterpolator());
	}
}
