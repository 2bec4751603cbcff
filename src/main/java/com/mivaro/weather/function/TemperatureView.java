/*
 * Draws a multi-day weather chart from a list of DayWeather entries. The chart has a header with
 * today's date, per-day labels, day and night icons with wind, horizontal separator lines, and
 * polylines of the daily highs and lows with markers and degree labels. initView copies the list
 * into parallel per-day arrays. onMeasure derives cell sizes and row positions from the measured
 * size, loads and scales the bitmaps, then calls computeScales for the temperature span. onDraw
 * paints lines, curves and header in that order, relying on state set only in onMeasure.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.ForecastUtil;
import com.mivaro.weather.R;

import java.util.ArrayList;
import java.util.List;

public class TemperatureView extends SuperView{
	

	private Paint paint;
	
	//文字大小
	private int baseTextSize=30;
	private int textSize;
	/**
	 * screenHeight divided by this gives cellHeight, the vertical unit for rows, separators and
	 * curves.
	 */
	private float heightDivisor=9.67f;
	/**
	 * Divides the width into the side margin, and, scaled by height, also serves as the vertical
	 * gap between rows.
	 */
	private float marginDivisor=30;
	private float baseMarginTop=100;
	/**
	 * Set by computeScales in pixels per degree; it is 0 when the highest high equals the lowest
	 * low.
	 */
	private float tempScale;//Y为温度的缩放比
	
	//5行数据的Y轴坐标
	private float []rowY;
	private float marginTop;
	private Bitmap[] ovalBitmaps;
	private Bitmap lineBitmap;
	private String [] windDirNames={"北风","东北风","东风","东南风","南风","西南风","西风","西北风","无持续风向"};
	private int [] dayWindIndex;
	private int [] nightWindIndex;
	
	private String[] windLevels;
	private float[] levelValues;
	/**
	 * Index 0 holds the largest wind level and index 1 the smallest, both filled by computeScales.
	 */
	private float[] levelRange = {0f, 0f};

	private int[] lowTemps;
	private float marginX;
	private float cellWidth, cellHeight;

	private Bitmap[] nightIcons;
	private String[] nightWeathers;
	private Bitmap[] dayIcons;
	private String[] dayWeathers;
	private String[] windDirNightNames;
	private String[] dayWinds;
	private String[] dates;
	private int[] highTemps;
	/**
	 * Index 0 holds the highest high and index 1 the lowest low, both filled by computeScales.
	 */
	private int[] tempRange = new int[2];
	/**
	 * Sizes written for this height are multiplied by screenHeight / designHeight, which is 1 at a
	 * height of 1033.
	 */
	private int designHeight = 1033;//设计图的高度
	private List weatherList = new ArrayList();

	private String[] dateCodes;// 时间
	


	/**
	 * weatherList is assigned before initView runs, so the arrays match the list; the XML
	 * constructors keep the empty list and get zero-length arrays.
	 */
	public TemperatureView(Context context, List weatherList) {
		super(context);
		this.weatherList = weatherList;
		initView();
	}


	public TemperatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
}
	
	/**如果是范围值, 取平均*/
	private float parseWindLevel(String string) {
		// Two parts give their mean, so "3-5" gives 4. A single part of at most two characters
		// loses its first character, so "<3" gives 3. Any other text goes to Float.parseFloat, and
		// the NumberFormatException reaches initView, which records 0.
		float level = 0f;
		String t[] = string.split("-");
		if (1 == t.length) {
			if (t[0].length() <= 2) {
				t[0] = t[0].substring(1);
			}
		}
		if (2 == t.length) {
			level = (Float.parseFloat(t[0]) + Float.parseFloat(t[1])) / 2;
		} else if (1 == t.length) {
			level = Float.parseFloat(t[0]);
		}
		return level;
	}
	/***
	   * 绘制表头
	   * @param canvas
	   */
	private void drawHeader(Canvas canvas) {

		paint.setTextAlign(Paint.Align.CENTER);
			String date ="";
			for (int i = 0; i < dates.length; i++) {
				// getDateCode() serves as the date code here. The label comes from the entry whose
				// code equals today's; if none matches, it stays empty.
				if(((DayWeather)weatherList.get(i)).getDateCode()==ForecastUtil.getTodayDateCode())date=((DayWeather)weatherList.get(i)).getWeekday();	    		
			}	  
			// The header text is 37 pixels at design height, so at a height of 2066 it becomes 74.
			paint.setTextSize(37 * ((float) screenHeight / designHeight));
			paint.setColor(0xffDCDCDC);
			paint.setStrokeWidth(2);
			String controlDate=ForecastUtil.formatCurrentTime(true)+"   "+date;
			
			// With center alignment x is the text midpoint, so adding half the width puts the left
			// edge 38 scaled pixels from the view's edge.
			float dateX=paint.measureText(controlDate)/2+38* ((float) screenHeight / designHeight);
			// The baseline sits 40 scaled pixels down plus half the header text size.
			float dateY=40* ((float) screenHeight / designHeight)+(float)screenHeight/ designHeight * 37/2;
			canvas.drawText(controlDate ,dateX,dateY, paint);
		
		paint.setTextSize(textSize);
		// Column centers start at marginX + cellWidth/2, each cellWidth further right. Row 0 holds
		// the day label, rows 1 and 2 the icon tops, row 3 the wind direction and row 4 the wind
		// level.
		float x = marginX + cellWidth / 2;
		for (int i = 0; i < dates.length; i++) {
			
			canvas.drawText(dates[i], x + i * cellWidth, rowY[0], paint);
			
			// Bitmaps draw from their top-left corner, so half the icon width is subtracted to
			// center them on the column.
			canvas.drawBitmap(dayIcons[i], x + i * cellWidth - dayIcons[i].getWidth()/2.0f, rowY[1], paint);
			canvas.drawBitmap(nightIcons[i], x + i * cellWidth - dayIcons[i].getWidth()/2.0f, rowY[2], paint);
			canvas.drawText(dayWinds[i], x + i * cellWidth,rowY[3], paint);		
			canvas.drawText(windLevels[i], x + i * cellWidth, rowY[4], paint);	

		}
	}
	/**
	 * Reads the first eight characters as 4, 2 and 2 digits joined by hyphens, the form passed to
	 * daysBetween. A null code yields an empty string, and a shorter code throws
	 * StringIndexOutOfBoundsException.
	 */
	private String formatDate(String dateCode) {
		String data = "";
		if (dateCode != null) {
			data = dateCode.substring(0, 4) + "-" + dateCode.substring(4, 6) + "-" + dateCode.substring(6, 8);
		}
		return data;
	}
	private void drawTemperatureCurves(Canvas canvas)
	{
		float x = marginX + cellWidth / 2;
		// Before the dy lift, the lowest low sits at zeroHight, 1.5 cells below the middle, and
		// the highest high sits 3 cells above it. For example, with cellHeight 100 and
		// temperatures from 10 to 30, tempScale is 15, so 30 draws 300 pixels above zeroHight and
		// 20 draws 150 above.
		float zeroHight = screenHeight/2.0f+cellHeight*3/2;
		// dy lifts both curves by 10 pixels per 650 of height, which is 20 at a height of 1300.
		float dy=10* (float)screenHeight/650;
		paint.setStrokeWidth(4);
		paint.setTextAlign(Paint.Align.CENTER);
		float curveWidth=6* ((float) screenHeight / designHeight);
		
		for (int i = 0; i < dateCodes.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(curveWidth);
			paint.setColor(0xff8C7002);
			// The first column is greyed when its date code is not today's.
			if(i==0 && ((DayWeather)weatherList.get(i)).getDateCode()!=ForecastUtil.getTodayDateCode())
				paint.setColor(0xff7A7B7E);
			
			float y1 = zeroHight - (highTemps[i] - tempRange[1]) * tempScale-dy;
			
			// Each point connects forward to the next, so the last column draws only its marker
			// and label.
			if (i == dateCodes.length - 1) {
			}else
			{
				
				float y0 = zeroHight - (highTemps[i + 1] - tempRange[1]) * tempScale-dy;
				canvas.drawLine(x + i * cellWidth,y1,
						x + (i + 1) * cellWidth,y0, 
						paint);
				
			}
			paint.setColor(0xffDCDCDC);
			if(i==0 && ((DayWeather)weatherList.get(i)).getDateCode()!=ForecastUtil.getTodayDateCode()){
				paint.setColor(0xff979797);
				// Markers are centered on the point by subtracting half a marker's width and
				// height. Index 0 marks the greyed first column, 1 the highs and 2 the lows.
				canvas.drawBitmap(ovalBitmaps[0],x +i*cellWidth-ovalBitmaps[0].getWidth()/2.0f, y1 - ovalBitmaps[0].getHeight()/2.0f, paint);
			}
			else
				canvas.drawBitmap(ovalBitmaps[1],x + i * cellWidth - ovalBitmaps[0].getWidth()/2.0f, y1 - ovalBitmaps[0].getHeight()/2.0f, paint);

			paint.setStrokeWidth(2);
			
			
			// High labels sit above the point by 12 pixels plus the scaled dy; low labels sit
			// below it by textSize + 22.
			canvas.drawText(highTemps[i] + "°", x + i * cellWidth,y1-12-10.0f* screenHeight/650.0f, paint);
			paint.setColor(0xff0372A5);
			if(i==0 && ((DayWeather)weatherList.get(i)).getDateCode()!=ForecastUtil.getTodayDateCode())
				paint.setColor(0xff7A7B7E);
			paint.setStrokeWidth(curveWidth);
			
			// This is the high-curve formula with the difference reversed, so both curves share
			// one scale and baseline.
			y1 = (tempRange[1] - lowTemps[i]) * tempScale + zeroHight-dy;
			
			if (i == dateCodes.length - 1) {
			}else
			{
				canvas.drawLine(x + i * cellWidth, 
						y1, 
						x + (i + 1) * cellWidth, 
						(tempRange[1] - lowTemps[i + 1]) * tempScale + zeroHight-dy, 
						paint);
			}
			paint.setColor(0xffDCDCDC);
			if(i==0 && ((DayWeather)weatherList.get(i)).getDateCode()!=ForecastUtil.getTodayDateCode()){
				paint.setColor(0xff979797);

				canvas.drawBitmap(ovalBitmaps[0],x +i*cellWidth-ovalBitmaps[0].getWidth()/2.0f, y1-ovalBitmaps[0].getHeight()/2.0f, paint);

			}
			else
				canvas.drawBitmap(ovalBitmaps[2], x + i * cellWidth-ovalBitmaps[0].getWidth()/2.0f, y1-ovalBitmaps[0].getHeight()/2.0f, paint);

			
			paint.setStrokeWidth(2);
			canvas.drawText(lowTemps[i] + "°", x + i * cellWidth,y1+textSize+22, paint);
			
		}		
	}
	
	/***
	   * 绘制分割线
	   * @param canvas
	   */
	private void drawLines(Canvas canvas) {
		
			// Nine separators are drawn: one just above the middle and four on each side at
			// half-cell steps. All are lifted by dy, 8 pixels per 650 of height, and centered
			// horizontally.
			float dy=8* (float)screenHeight/650;
			canvas.drawBitmap(lineBitmap, (screenWidth-lineBitmap.getWidth())/2.0f, screenHeight/ 2.0f-dy, paint);
			for (int i = 1; i < 5; i++) {

				canvas
						.drawBitmap(lineBitmap, (screenWidth-lineBitmap.getWidth())/2.0f, screenHeight/ 2.0f+ i
								* cellHeight/2-dy, paint);
				canvas
						.drawBitmap(lineBitmap, (screenWidth-lineBitmap.getWidth())/2.0f, screenHeight/ 2.0f- i
								* cellHeight/2-dy, paint);
			}
				
	}

	/**
	 * Public and unrelated to SuperView's private initView, this reads each DayWeather entry once
	 * into arrays indexed by day.
	 */
	public void initView() {
		paint = new Paint();
		rowY = new float[5];
		ovalBitmaps = new Bitmap[3];
		
		highTemps = new int[weatherList.size()];
		lowTemps = new int[weatherList.size()];
		dates = new String[weatherList.size()];
		dayWeathers = new String[weatherList.size()];
		nightWeathers = new String[weatherList.size()];
		dayIcons = new Bitmap[ weatherList.size()];
		nightIcons = new Bitmap[ weatherList.size()];
		
		dateCodes = new String[weatherList.size()];
		dayWindIndex = new int[weatherList.size()];
		nightWindIndex = new int[weatherList.size()];
		dayWinds = new String[weatherList.size()];
		windLevels = new String[weatherList.size()];
		windDirNightNames = new String[weatherList.size()];
		levelValues = new float[weatherList.size()];
		for (int i = 0; i < weatherList.size(); i++) {
			try {
				highTemps[i] = Integer.parseInt((((DayWeather)weatherList.get(i)).getMaxTemp()));
			} catch (NumberFormatException e) {
				// Unparsable or null temperatures are charted as 0.
				highTemps[i] = 0;
			}
			try {
				lowTemps[i] = Integer.parseInt((((DayWeather)weatherList.get(i)).getMinTemp()));
			} catch (NumberFormatException e) {
				lowTemps[i] = 0;
			}
			dates[i] = ((DayWeather)weatherList.get(i)).getWeekday();
	    	long differ =ForecastUtil.daysBetween(formatDate(Integer.toString(((DayWeather)weatherList.get(i)).getDateCode()))
	    			,ForecastUtil.formatCurrentTime(true), 0);
	    	// The weekday is replaced by 今天 when daysBetween returns 0 and by 昨天 when it returns
	    	// -1.
	    	if(differ == 0) {
				dates[i] = "今天";
			} else if(differ == -1) {
				dates[i] = "昨天";
			}
			dayWeathers[i] = ((DayWeather)weatherList.get(i)).getDayCondition();
			nightWeathers[i] = ((DayWeather)weatherList.get(i)).getNightCondition();
			
			dateCodes[i] = String.valueOf(((DayWeather)weatherList.get(i)).getDateCode());
			
			
			// Wind direction prefers the day value, then the night value, and falls back to 无风. 风
			// is appended to any direction other than 无持续风向.
			if(((DayWeather)weatherList.get(i)).getDayWindDirection() != null){
				if(((DayWeather)weatherList.get(i)).getDayWindDirection().equals( "无持续风向")){ 
					dayWinds[i] =((DayWeather)weatherList.get(i)).getDayWindDirection();
				}else {
					dayWinds[i] =((DayWeather)weatherList.get(i)).getDayWindDirection()+"风";
				}
			}else if( ((DayWeather)weatherList.get(i)).getNightWindDirection() != null){
				if(((DayWeather)weatherList.get(i)).getNightWindDirection().equals( "无持续风向")){
					dayWinds[i] =  ((DayWeather)weatherList.get(i)).getNightWindDirection();
				}else {
					dayWinds[i] = ((DayWeather)weatherList.get(i)).getNightWindDirection() +"风";
					}
			}else{
				dayWinds[i] ="无风";	
			}			
			
			// Wind power likewise prefers day over night; with neither, the level shows <3级.
			if (((DayWeather)weatherList.get(i)).dayWindPower != null) {
				windLevels[i] = ((DayWeather)weatherList.get(i)).dayWindPower + "级";
			}else if (((DayWeather)weatherList.get(i)).nightWindPower != null) {
				windLevels[i] = ((DayWeather)weatherList.get(i)).nightWindPower + "级";
			} else {
				windLevels[i] = "<3级";
			}
			
			try {
				levelValues[i] = parseWindLevel(windLevels[i]);
			} catch (NumberFormatException e) {
				levelValues[i] = 0;
			}
		}
	}
	/**
	 * 计算高低温和数据项的 Y 轴比例系数
	 */
	public void computeScales()
	{
		// An empty list returns here before tempScale is set, leaving it at 0.
		if(highTemps.length==0)return;
		if(1 == highTemps.length){
			tempRange[0] = highTemps[0];
			tempRange[1] = lowTemps[0];
			levelRange[0] = levelValues[0];
			levelRange[1] = levelValues[0];
		}else{
		
		tempRange[0] = highTemps[0];
		tempRange[1] = lowTemps[0];
		levelRange[0] = levelValues[0];
		levelRange[1] = levelValues[0];
		// One pass finds the highest high, the lowest low and the wind-level span.
		for (int i = 0; i < highTemps.length; i++) {
			if (highTemps[i] > tempRange[0])
				tempRange[0] = highTemps[i];
			if (lowTemps[i] < tempRange[1])
				tempRange[1] = lowTemps[i];
			if (levelValues[i] > levelRange[0])
				levelRange[0] = levelValues[i];
			if (levelValues[i] < levelRange[1])
				levelRange[1] = levelValues[i];
		}
		
		}
		// Needs cellHeight from onMeasure. This gives pixels per degree: with cellHeight 100,
		// highs up to 30 and lows down to 10, the result is 300 / 20 = 15; with no spread, 0.
		tempScale = tempRange[0] == tempRange[1] ? 0 : cellHeight * 3 / (tempRange[0] - tempRange[1]);
		// Each day's wind direction is matched against windDirNames to get its index, and a day
		// with no match keeps index 0.
		for( int i=0;i<dayWinds.length;i++)
            for( int j=0;j<windDirNames.length;j++)
            {
                if(windDirNames[j].equals(dayWinds[i]))dayWindIndex[i]=j;
                if(windDirNames[j].equals(windDirNightNames[i]))nightWindIndex[i]=j;
            }
	}
	


public List getWeatherList(){
	return weatherList;
}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		// The call order sets the layering: separators first, then curves, then header text and
		// icons on top.
		drawLines(canvas);
		
		paint.setTextSize(textSize);
	    paint.setTypeface(Typeface.SERIF);
	    drawTemperatureCurves( canvas);
		
		drawHeader(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 这是真实的 x 轴和 y 轴的数据
		screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		screenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The base text size of 30 is scaled by height, giving 30 at 1033 and 60 at 2066.
		textSize=(int)(baseTextSize*((float)screenHeight/designHeight));

		// 每一个格子的宽高
		cellHeight = screenHeight / heightDivisor;
		marginX = screenWidth / marginDivisor;
		
		
		marginTop=baseMarginTop*((float)screenHeight/designHeight);
		
		// The width minus both margins is split evenly across days; at width 720, marginX is 24
		// and seven days give a cellWidth of 96.
		cellWidth = (screenWidth - 2 * marginX) / dateCodes.length;
		
		for (int i = 0; i < weatherList.size(); i++) {
			// Icons are scaled by width / 720 unless the view is exactly 720 by 1033, so a width
			// of 1080 scales them by 1.5. They are reloaded on every measure pass.
			if (screenWidth != 720 || screenHeight != designHeight) {
				float ration = screenWidth / 720.0f;
				
				dayIcons[i] = scaleBitmap(loadBitmap(ForecastUtil.getWeatherIcon90(dayWeathers[i], 1)), ration, ration);
				nightIcons[i] = scaleBitmap(loadBitmap(ForecastUtil.getWeatherIcon90(nightWeathers[i], 2)), ration, ration);
				
			} else {
				dayIcons[i] =loadBitmap( ForecastUtil.getWeatherIcon90(dayWeathers[i], 1));
				nightIcons[i]= loadBitmap( ForecastUtil.getWeatherIcon90(nightWeathers[i], 2));		
			}
		}	
		// At height 1033 with textSize 30, rowY[0] is 100 + 15 = 115 and rowY[1] is 145.
		rowY[0] = marginTop + textSize/2.0f;
		rowY[1] = rowY[0] + marginDivisor * ((float) screenHeight / designHeight);
		if (dayIcons.length > 0) {
			// Night icons are placed so their bottom edge is one cell plus a scaled gap above the
			// view's bottom; this is skipped for an empty list.
			rowY[2] = screenHeight - cellHeight - marginDivisor * ((float) screenHeight / designHeight) - dayIcons[0].getHeight();
		}
		rowY[3] = screenHeight - cellHeight + textSize / 2.0f;
		rowY[4] = screenHeight - textSize * 3.0f / 2.0f;
		
		float ration = ((float) screenHeight) / designHeight;
		ovalBitmaps[0]= scaleBitmap(loadBitmap(R.drawable.ovalc), ration, ration);
		ovalBitmaps[1]= scaleBitmap(loadBitmap(R.drawable.ovaly), ration, ration);
		ovalBitmaps[2]= scaleBitmap(loadBitmap(R.drawable.ovalb), ration, ration);
		
		// The separator is scaled only horizontally, by the height ratio.
		lineBitmap= scaleBitmap(loadBitmap(R.drawable.line),ration, 1);
		// computeScales runs last because tempScale needs the cellHeight set above.
		computeScales();

	}
}
