/*
 * Draws an analog clock face with hour and minute hands and their shadows, fixed at the time the
 * view was constructed: initView reads the current time once and computeAngles turns it into
 * rotation angles. onMeasure stores the measured size in the inherited screenWidth and
 * screenHeight and loads the bitmaps on the first measure, so drawing relies on a measure having
 * happened first.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.format.Time;
import android.util.AttributeSet;

import com.mivaro.weather.R;

public class ClockView extends SuperView {

	private Bitmap faceBitmap = null;
	private Bitmap[] hourBitmaps = null;
	private Bitmap[] minuteBitmaps = null;
	private Paint paint = null;
	private Time time = null;
	private int hour = 0;
	private int minute = 0;
	private int hourAngle = 0;
	private int minuteAngle = 0;

	public ClockView(Context context) {
		super(context);
		initView();
	}

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		paint = new Paint();
		hourBitmaps = new Bitmap[2];
		minuteBitmaps = new Bitmap[2];
		time = new Time();
		time.setToNow();
		hour = time.hour;
		// Folds the hour to 0..11; e.g. 15 becomes 3.
		if (hour > 11) {
			hour -= 12;
		}
		minute = time.minute;
		computeAngles();
	}

	private void computeAngles() {
		// Hour hand moves 30 degrees per hour plus half a degree per minute (integer division),
		// minus 90, and the first branch adds 360 where that would go negative; e.g. 2:30 gives
		// 270+60+15=345 and 4:20 gives 120+10-90=40, so 3:00 maps to 0.
		if (hour < 3) {
			hourAngle = 270 + hour * 30 + minute / 2;
		} else {
			hourAngle =hour * 30 +  minute / 2 - 90;
		}

		// Minute hand moves 6 degrees per minute with the same 90-degree shift; minute 10 gives
		// 330 and minute 15 gives 0.
		if (minute < 15) {
			minuteAngle = 270 + minute * 6;
		} else {
			minuteAngle = minute * 6 - 90;
		}
	}

	 @Override
	 public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    paint.setAntiAlias(true);
	    canvas.setDrawFilter(
	    		new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// The face is centred using its width on both axes, so it is treated as square.
		canvas.drawBitmap(faceBitmap, (screenWidth - faceBitmap.getWidth()) / 2,
	                (screenHeight - faceBitmap.getWidth()) / 2, paint);
		// Shadows are drawn first and 3 px lower, so the hands drawn after them cover them.
		drawRotatedBitmap(canvas, hourBitmaps[1], hourAngle, (screenWidth - hourBitmaps[1].getWidth()) / 2,
				    (screenHeight - hourBitmaps[1].getWidth()) / 2 + 3, paint);
		drawRotatedBitmap(canvas, minuteBitmaps[1], minuteAngle, (screenWidth - minuteBitmaps[1]
				    .getWidth()) / 2, (screenHeight - minuteBitmaps[1].getWidth())/ 2 + 3,
				    paint);
		drawRotatedBitmap(canvas, hourBitmaps[0], hourAngle, (screenWidth - hourBitmaps[0]
				    .getWidth()) / 2, (screenHeight - hourBitmaps[0].getWidth())/ 2, paint);
		drawRotatedBitmap(canvas, minuteBitmaps[0], minuteAngle,
				    (screenWidth - minuteBitmaps[0].getWidth()) / 2,  (screenHeight - minuteBitmaps[0]
				                 .getWidth()) / 2, paint);
	 }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Bitmaps are loaded only on the first measure; later measures reuse them.
		if(faceBitmap == null){
			faceBitmap= loadBitmap(R.drawable.widget_clock_bg_clock);
		    hourBitmaps[0] = loadBitmap(R.drawable.widget_clock_hours); 
		    hourBitmaps[1] = loadBitmap(R.drawable.widget_clock_hours_shadow);
		    minuteBitmaps[0] = loadBitmap(R.drawable.widget_clock_minutes);
		    minuteBitmaps[1] = loadBitmap(R.drawable.widget_clock_minutes_shadow);
		}
	}
}
