/*
 * Builds untitled dialogs over an activity, with a content view that fills the window and a width
 * derived from the screen's shorter side. createDialog only builds the dialog and leaves showing
 * it to the caller, while showDialog shows it first and then sets its content and size. Both
 * return null when the activity or the view is null.
 */
package com.mivaro.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout.LayoutParams;

import com.mivaro.weather.R;

/**
 * 工具类
 * dialog显示
 * 
 * */
public class DialogHelper {
	/**
	 * 创建Dialog
	 * */
	public static Dialog createDialog(Activity activity, View view) {
		Dialog dialog = null;
		// A finishing activity also gets null here.
		if (null != activity && null != view && !activity.isFinishing()) {
			int padding_left_right = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin_left_right);
			dialog = new Dialog(activity, R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			window.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			//设置dialog的宽度
			Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
			// Takes the shorter of width and height, so the dialog fits in either orientation.
			int minDisplay = defaultDisplay.getWidth();
			if (defaultDisplay.getWidth() >= defaultDisplay.getHeight()) {
				minDisplay = defaultDisplay.getHeight();
			} 
			// Width is the shorter side minus the margin on both sides, e.g. 720 − 2 × 20 = 680
			// pixels.
			window.setLayout(minDisplay - padding_left_right * 2, LayoutParams.WRAP_CONTENT);
		} 
		return dialog;
	}
	
	/**
	 * 创建Dialog
	 * */
	public static Dialog showDialog(Activity activity, View view) {
		Dialog dialog = null;
		if (null != activity && null != view) {
			int padding_left_right = activity.getResources().getDimensionPixelOffset(R.dimen.padding_Parent_left);
			dialog = new Dialog(activity, R.style.dialog);  // 对应了values styles 中dialog style
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Shown before its content and size are set, unlike in createDialog.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			//设置dialog的宽度
			Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
			int minDisplay = defaultDisplay.getWidth();
			if (defaultDisplay.getWidth() >= defaultDisplay.getHeight()) {
				minDisplay = defaultDisplay.getHeight();
			} 
			// Width is half the shorter side plus twice the padding, e.g. 720 / 2 + 2 × 16 = 392
			// pixels.
			window.setLayout(minDisplay / 2 + padding_left_right* 2, LayoutParams.WRAP_CONTENT);
		} 
		return dialog;
	}
}
