package com.mivaro.weather.function;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.mivaro.weather.StyleableAttributes;

import java.util.Arrays;

/**
 * View that draws its text wrapped to the content width over at most maxLines lines.
 */
public class AutoTextView extends View{
	
	private String text;
	
	private Paint paint=new Paint();
	
	int maxLines=3;

	float lineSpacing=0;

	public AutoTextView(Context context) {
		this(context,null);
	}
	
	public AutoTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(attrs!=null){
			// Attribute indices: 0 text color, 1 line spacing, 2 text size, 3 max lines.
			TypedArray t = context.obtainStyledAttributes(attrs, StyleableAttributes.AutoTextView);
			int textColor=t.getColor(0, Color.BLACK);
			paint.setAntiAlias(true);
			paint.setColor(textColor);
			paint.setStyle(Paint.Style.STROKE);
			maxLines=t.getInt(3, 3);
			// The fallback of 15 here is in pixels, while the path without attributes uses 15 dip.
			paint.setTextSize(t.getDimension(2, 15));
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			lineSpacing=t.getDimension(1, fontMetrics.leading);
			// Line spacing is never smaller than the font's leading.
			lineSpacing=lineSpacing<fontMetrics.leading?fontMetrics.leading:lineSpacing;
			
			t.recycle();
		}else{
			initPaint();
		}
	}
	
	private void initPaint(){
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(dipToPixels(TypedValue.COMPLEX_UNIT_DIP, 15));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		lineSpacing=fontMetrics.leading;
	}
	
	

	 public float dipToPixels(int unit, float value)
	  {

	    DisplayMetrics metrics = null;

	    Context appContext = getContext();

	    Resources res;

	    if(appContext == null)
	    { 

	      res = Resources.getSystem();

	    } 

	    else

	    { 

	      res = appContext.getResources();

	    }

	    metrics = res.getDisplayMetrics();

	    return TypedValue.applyDimension(unit, value, metrics);

	  }
	
	// splits the text into lines that fit the width, at most maxLines,
	// ending the last line with "..." when the text is cut
	private String[] splitText(String oriText, Paint paint, float width){
		String res[]=null;
		if(oriText!=null){
			int length = oriText.length();
			float textWidth = paint.measureText(oriText);
			if(textWidth<=width){
				res=new String[]{oriText};
			}else{
				// The line count is estimated from the total width and capped at maxLines, which
				// sets the ellipsis flag. For example, 250 px of text in a 100 px width gives 3
				// lines. Wrapping at characters can need more lines, so room is kept for maxLines.
				int lines=(int) Math.ceil(textWidth/width);
				boolean showEllipses=false;
				
				if(lines>maxLines){
					lines=maxLines;
					showEllipses=true;
				}
				res=new String[maxLines];
				int count=0;
				int pos=0;
				int end=1;
				while(pos<length){
					// end grows one character at a time. Once the run overflows, the line stops
					// one character earlier.
					if(paint.measureText(oriText, pos, end)>width){
						end--;
						res[count++]=oriText.subSequence(pos, end).toString();
						if(maxLines<=count){
							if (showEllipses == false && end == length)
	                        {
	                            return res;
	                        }

							// The last line's final three characters are replaced by "...", so the
							// line keeps its character count (a shorter line becomes "...").
							res[count-1]=res[count-1].substring(0,Math.max(0,end-pos-3))+"...";
							return res;
						}
						pos=end;
					}
					if(end==length){
						// Leftover text that fits becomes the next line, the last one returned.
						res[count]=oriText.subSequence(pos, end).toString();
						return Arrays.copyOf(res, count+1);
					}
					
					end++;
				}
			}
			return res;
		}
		return res;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.descent - fm.ascent;
		float baseX=getPaddingLeft();
		// The first baseline sits one font height below the top padding. Each following line adds
		// lineSpacing plus that height.
		float baseY=getPaddingTop()+fontHeight;
		String[] strings = splitText(text, paint, getWidth()-getPaddingLeft()-getPaddingRight());
			
		if(strings!=null){
			for(String str:strings){
				canvas.drawText(str, baseX,baseY, paint);
				baseY+=lineSpacing+fontHeight;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	public void setText(String text){
		this.text=text;
		invalidate();
	}

}
