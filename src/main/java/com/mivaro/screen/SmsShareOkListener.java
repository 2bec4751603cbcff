/*
 * Checks the phone number typed into the share dialog's userphone_edit field when OK is clicked. A
 * rejected number keeps the dialog open by setting the superclass field mShowing to false before
 * dismiss(), and shows a share_error_input toast. An accepted number sets mShowing back to true,
 * dismisses the dialog, stores the number in the activity's shareInfo and shows a contact name for
 * it in nameView.
 */
package com.mivaro.screen;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivaro.weather.R;

import java.lang.reflect.Field;

class SmsShareOkListener implements DialogInterface.OnClickListener
{
	final SmsShareSettingActivity activity;
	/**
	 * Content view of the dialog, searched for the phone input on each click.
	 */
	private final View view;

	SmsShareOkListener(SmsShareSettingActivity fromActivity, View fromView)
	{
		this.activity = fromActivity;
		this.view = fromView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		EditText userPhone = (EditText) this.view.findViewById(R.id.userphone_edit);
		String phoneNumber = userPhone.getText().toString();

		// Lengths 0 to 4, 9 and 10 are rejected, so 11 digits pass while a 10-digit entry is
		// refused; any other length, including above 10, is accepted without checking which
		// characters were typed.
		if (phoneNumber.length() < 5 || 9 == phoneNumber.length() || 10 == phoneNumber.length())
		{
			// With mShowing cleared, dismiss() does nothing and the dialog stays open
			try
			{
				Field field = this.activity.inputDialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(this.activity.inputDialog, false);
				this.activity.inputDialog.dismiss();
			}
			catch (NoSuchFieldException noSuchFieldException)
			{
				Log.e("1", "" + noSuchFieldException.toString());
			}
			catch (IllegalArgumentException illegalArgumentException)
			{
				Log.e("3", "" + illegalArgumentException.toString());
			}
			catch (IllegalAccessException illegalAccessException)
			{
				Log.e("4", "" + illegalAccessException.toString());
			}

			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.share_error_input), Toast.LENGTH_SHORT).show();
			return;
		}

		// Restore mShowing so dismiss() really closes the dialog
		try
		{
			Field field = this.activity.inputDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(this.activity.inputDialog, true);
			this.activity.inputDialog.dismiss();
		}
		catch (NoSuchFieldException noSuchFieldException)
		{
			Log.e("6", "" + noSuchFieldException.toString());
		}
		catch (IllegalArgumentException illegalArgumentException)
		{
			Log.e("7", "" + illegalArgumentException.toString());
		}
		catch (IllegalAccessException illegalAccessException)
		{
			Log.e("8", "" + illegalAccessException.toString());
		}

		this.activity.shareInfo.phoneNumber = phoneNumber;

		// findContactName may return null for an unknown number, in which case the number itself
		// becomes the displayed name.
		this.activity.shareInfo.name = this.activity.findContactName(this.activity.shareInfo.phoneNumber);
		if (null == this.activity.shareInfo.name)
		{ this.activity.shareInfo.name = this.activity.shareInfo.phoneNumber; }
		this.activity.nameView.setText(this.activity.shareInfo.name);
	}
}
