/*
 * ImageView base class that adds touch handling and bitmap helpers for its subclasses. Each touch
 * event goes first to a GestureDetector built around SuperViewGestureListener. Events it does not
 * consume are offered to an optional WidgetRangeChecker on press and release, and only then to
 * ImageView. Screen width and height are plain fields that subclasses or callers fill in.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mivaro.weather.listeners.WidgetRangeChecker;

public class SuperView extends ImageView{


	private GestureDetector gestureDetector;
	private Context cont;
	public int screenWidth;
	public int screenHeight;

	WidgetRangeChecker gestureListener;

	public SuperView(Context context) {
		super(context);
		initView();
		setCont(context);
	}
	
	public SuperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		setCont(context);
	}

	public SuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		setCont(context);
	}

	
	/**
	 * This is private, so a subclass method with the same name does not override it, and every
	 * constructor here runs this version.
	 */
	private void initView() {
    	gestureDetector = new GestureDetector(new SuperViewGestureListener(this));
    	setLongClickable(true);
    }

	//各种工具方法
	public Bitmap loadBitmap(int id)
	{
		// Throws ClassCastException when the resource is not a bitmap drawable.
		return ((BitmapDrawable)getResources().getDrawable(id)).getBitmap();
	}
	public Bitmap scaleBitmap(Bitmap bitmapOrg, float scale_width, float scale_heigh)
	{
		//缩放图片动作
		Matrix matrix = new Matrix();
		matrix.postScale(scale_width,scale_heigh);
		// Filtering is on, which smooths the scaled result; for example, a 90-pixel icon with
		// scale 1.5 comes back 135 pixels wide.
		return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(),matrix,true);
	}
	//定点旋转Bitmap
	public void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, float degree, float px, float py,Paint paint) {
		// save and restore keep the rotation from affecting anything drawn afterwards on the
		// canvas.
		canvas.save();
		//以图片中心为旋转点
		canvas.rotate(degree, bitmap.getWidth()/2+px, bitmap.getHeight()/2+py);
		canvas.drawBitmap(bitmap, px, py, paint);
		canvas.restore();
	}
	
	public Context getCont() {
		return cont;
	}

	public WidgetRangeChecker getGestureListener() {
		return gestureListener;
	}

	public int getScreenH() {
		return screenHeight;
	}

	public int getScreenW() {
		return screenWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A consumed gesture ends handling here, so the range checker never sees that event.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		if (gestureListener != null) {
			// Coordinates are truncated to whole pixels before the range check.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				if (gestureListener.matchEqual((int) event.getX(), (int) event.getY())) {
					return true;
				}

			if (event.getAction() == MotionEvent.ACTION_UP)
				if (gestureListener.matchOther((int) event.getX(), (int) event.getY())) {
					return true;
				}
		}
		
		return super.onTouchEvent(event);
	}
	
	public void setCont(Context cont) {
		this.cont = cont;
	}

	public void setGestureListener(WidgetRangeChecker gestureListener) {
		this.gestureListener = gestureListener;
	}

	protected void setIsLongpressEnabled(boolean isLongpressEnabled) {
		gestureDetector.setIsLongpressEnabled( isLongpressEnabled);
	}

	public void setScreenH(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenW(int screeWidth) {
		this.screenWidth = screeWidth;
	}


}
