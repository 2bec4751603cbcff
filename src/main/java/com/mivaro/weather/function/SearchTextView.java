package com.mivaro.weather.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView with a clear button shown as its right compound drawable
 */

public class SearchTextView extends AutoCompleteTextView {

	private Drawable clearDrawable;
	/**
	 * The drawables as set at construction. setClearVisible restores the right drawable from this
	 * copy, so the clear icon can be removed and shown again.
	 */
	private Drawable[] compoundDrawables;

	// width of the clear button plus the right padding and the compound
	// drawable padding
	int clearIconWidth;

	public SearchTextView(Context context) {
		super(context);
		compoundDrawables = getCompoundDrawables();
		// Index 2 is the right drawable, set in the layout or style. Without one there is no clear
		// button and no clear area.
		clearDrawable = compoundDrawables[2];
		// get default drawing width of the clear button
		clearIconWidth = clearDrawable == null ? 0 : clearDrawable.getBounds().width() + getPaddingRight()
				+ getCompoundDrawablePadding();
		setClearVisible(false);
		// add listener to show / hide clear button
		addTextChangedListener(new SearchTextWatcher(this));
		// add listener to handle touches on the clear button
		setOnTouchListener(new ClearTextTouchListener(this));
	}

	public SearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		compoundDrawables = getCompoundDrawables();
		clearDrawable = compoundDrawables[2];
		// get default drawing width of the clear button
		clearIconWidth = clearDrawable == null ? 0 : clearDrawable.getBounds().width() + getPaddingRight()
				+ getCompoundDrawablePadding();
		setClearVisible(false);
		// add listener to show / hide clear button
		addTextChangedListener(new SearchTextWatcher(this));
		// add listener to handle touches on the clear button
		setOnTouchListener(new ClearTextTouchListener(this));
	}

	public SearchTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		compoundDrawables = getCompoundDrawables();
		clearDrawable = compoundDrawables[2];
		// get default drawing width of the clear button
		clearIconWidth = clearDrawable == null ? 0 : clearDrawable.getBounds().width() + getPaddingRight()
				+ getCompoundDrawablePadding();
		setClearVisible(false);
		addTextChangedListener(new SearchTextWatcher(this));
		setOnTouchListener(new ClearTextTouchListener(this));
	}

	/**
	 * Keeps the left, top and bottom drawables and shows or drops the right one, each at its
	 * intrinsic bounds.
	 */
	final void setClearVisible(boolean visible) {
		setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
				compoundDrawables[1],
				(visible ? compoundDrawables[2] : null),
				compoundDrawables[3]);
	}
}
