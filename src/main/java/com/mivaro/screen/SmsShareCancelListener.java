/*
 * Handles the cancel button of the SMS share phone dialog: via reflection it sets the mShowing
 * field of the dialog's direct superclass to true and then calls dismiss(), undoing a false value
 * SmsShareOkListener may have left.
 */
package com.mivaro.screen;

import android.content.DialogInterface;
import android.util.Log;

import java.lang.reflect.Field;

class SmsShareCancelListener implements DialogInterface.OnClickListener
{
	final SmsShareSettingActivity activity;

	SmsShareCancelListener(SmsShareSettingActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Restore mShowing so dismiss() really closes the dialog
		try
		{
			// Any reflection failure is logged and skips dismiss(), leaving the dialog shown.
			Field field = this.activity.inputDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(this.activity.inputDialog, true);
			this.activity.inputDialog.dismiss();
		}
		catch (NoSuchFieldException noSuchFieldException)
		{
			Log.e("4", "" + noSuchFieldException.toString());
		}
		catch (IllegalArgumentException illegalArgumentException)
		{
			Log.e("2", "" + illegalArgumentException.toString());
		}
		catch (IllegalAccessException illegalAccessException)
		{
			Log.e("2", "" + illegalAccessException.toString());
		}
	}
}
