/*
 * Edits one timed SMS share entry, either creating a new one or modifying one passed in through
 * the launching intent, and returns it to the caller as an activity result. onCreate builds the
 * working entry, fills the city, time and name rows from it, and creates the city, name-source and
 * text-input dialogs. Row clicks route through onClick to those dialogs, to a time picker, or to
 * the contact picker result handled in onActivityResult, and each of these writes into the shared
 * shareInfo object. Save packs shareInfo, the untouched original and the list position into the
 * result, while back and the back key finish with RESULT_CANCELED.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.weather.R;

import java.util.ArrayList;
import java.util.Locale;

public class SmsShareSettingActivity extends Activity implements OnClickListener {
	// 选择通讯录请求号
	public static int PICK_CONTACT_REQUEST = 0x1002;
	// 城市菜单
	AlertDialog cityDialog = null;
	
	TextView cityView;
	TextView timeView;
	TextView nameView;
	ArrayList cityList;
	
	// 命名来源菜单
	AlertDialog nameDialog = null;
	AlertDialog inputDialog = null;
	
	private boolean isModify = false;
	/**
	 * List index of the entry being modified, read from the "POSITION" extra and echoed back on
	 * save; stays -1 when the extra is absent.
	 */
	private int position = -1;
	ForecastNotice shareInfo = null;//当前分享信息（编辑或者增加）
	/**
	 * Set only in modify mode, as a copy taken before any edits, so the caller receives both the
	 * old and the new values.
	 */
	private ForecastNotice originalShareInfo = null;//原始分享信息（如果是修改）
	
	private ImageButton backButton;
	private ImageButton saveButton;
	private ImageButton toggleButton;
	private LinearLayout shareLayout;
	
	int selectedIndex = -1;
	
	// 命名来源
	private ArrayList nameOptions = new ArrayList();

	private DataManager shareManager = DataManager.getInstance();
    /**
     * The listener receives this activity at field initialisation, so the time picker created in
     * onCreateDialog reports back to this instance.
     */
    private OnTimeSetListener timeSetListener = new SmsShareTimeSetListener(this);

    /**
     * Looks up the display name for an exact NUMBER match and returns null when the number is
     * null, nothing matches, or more than one row matches.
     */
    public String findContactName(String strPhone) {
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = null;
        String contactName = null;

        if (strPhone == null) {
            return contactName;
        }

        try {
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            }, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] { strPhone }, null);

            // A count of exactly 1 means a number shared by two contacts gives null rather than an
            // arbitrary pick.
            if (null != phoneCursor && 1 == phoneCursor.getCount() && phoneCursor.moveToFirst()) {
                int nIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                contactName = phoneCursor.getString(nIndex);
            }
        } finally {
            if (null != phoneCursor)
                phoneCursor.close();
            phoneCursor = null;
        }

        return contactName;
    }
    
    /**
     * Recursively greys out or restores the rows under v. A non-ViewGroup root is just enabled or
     * disabled. Nested groups are also made clickable or not and then walked.
     */
    void setChildrenEnabled(View v, boolean enabled) {
    	if (!(v instanceof ViewGroup)) {
    		v.setEnabled(enabled);
    	} else {
	    	// 遍历子视图
	    	for (int u = 0; u < ((ViewGroup)v).getChildCount(); ++ u) {         			
				View child = ((ViewGroup)v).getChildAt(u);
				
				if (child instanceof ViewGroup) {
					child.setClickable(enabled);
					child.setEnabled(enabled);
					setChildrenEnabled(child, enabled);
				} else if (child instanceof TextView) {
					// Within each parent, TextViews at index 0 and 1 only change colour and keep
					// their enabled state, while later ones switch between ss_gray and
					// ss_lightgray and are disabled too. For children [label, text, value], only
					// the value at index 2 is disabled.
					if (u > 1) {
						if (enabled) {
							((TextView)child).setTextColor(getResources().getColor(R.color.ss_gray));
						} else {
							((TextView)child).setTextColor(getResources().getColor(R.color.ss_lightgray));
						}
						child.setEnabled(enabled);
					} else {
						if (enabled) {
							((TextView)child).setTextColor(getResources().getColor(R.color.black));
						} else {
							((TextView)child).setTextColor(getResources().getColor(R.color.ssf_lightgray));
						}
					}
					
				} else if (child instanceof ImageButton) {
					// Arrow buttons swap to the on or off drawable so the row shows whether it can
					// be opened.
					if (enabled) {
						((ImageButton)child).setImageResource(R.drawable.sms_share_arrow_on);
					} else {
						((ImageButton)child).setImageResource(R.drawable.sms_share_arrow_off);
					}
					child.setEnabled(enabled);
				}
			}
    	}
    }
    
    /**
     * Returns true when the phone query yields no cursor or zero rows, and false as soon as at
     * least one phone entry exists.
     */
    public boolean hasNoContacts(){
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = null;
        
        try {
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            }, null, null, null);

            if (phoneCursor == null || phoneCursor.getCount() <= 0) {
                return true;
            }
        } finally {
            if (null != phoneCursor)
                phoneCursor.close();
            phoneCursor = null;
        }
        
        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A cancelled pick normally carries no data, so the null checks
		// here end the method without touching shareInfo.
		if ((PICK_CONTACT_REQUEST == requestCode) && (data != null)) {
			Uri contactData = data.getData();
			if (contactData == null) {
				return;
			}
			
			Cursor cursor = null; 
            try {
            	cursor = getContentResolver().query(contactData, new String[]{
        				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        				ContactsContract.CommonDataKinds.Phone.NUMBER
        		}, null, null, null);
        		
        		// Only the first row of the returned URI is read; an empty result leaves the
        		// current name and number unchanged.
        		if (cursor == null || !cursor.moveToFirst()){
        			return;
        		}
        		
        		int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        		// Both fields are overwritten: name gets the contact name and phoneNumber gets the
        		// phone number.
        		shareInfo.name = cursor.getString(nameFieldColumnIndex);
        		int phoneColumeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        		shareInfo.phoneNumber = cursor.getString(phoneColumeIndex);
        		nameView.setText(shareInfo.name);
            } finally {
    			if (cursor != null)
                    cursor.close();
                cursor = null;
            }
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.share_city_btn:
		case R.id.share_city_rl:
		case R.id.share_city:
			cityDialog.show();
			break;
		case R.id.back:
			setResult(RESULT_CANCELED, null);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.share_name_btn:
		case R.id.share_name:
		case R.id.share_name_rl:
			nameDialog.show();
			break;
		case R.id.save:
			//百度移动统计
			StatService.onEvent(this, "apk_click", "\u5b9a\u65f6\u5206\u4eab\u4fdd\u5b58\u70b9\u51fb\u6b21\u6570");
			// Saving needs a non-empty phone number; otherwise a hint toast is shown and the
			// activity stays open.
			if(shareInfo.phoneNumber.length() > 0) {
		        Intent intent = new Intent();   
		        Bundle bundle = new Bundle();         
		        // These four keys are what the caller must read back from the result intent.
		        bundle.putBoolean("MODIFY", isModify);
		        bundle.putInt("POSITION", position);
		        bundle.putSerializable("ORIGINAL_SHAREINFO", originalShareInfo);
		        bundle.putSerializable("SHAREINFO", shareInfo);
		        intent.putExtras(bundle);          
		        this.setResult(RESULT_OK, intent);          
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else {
				Toast.makeText(this, getResources().getString(R.string.input_phone_hint), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.share_toggle:
			// The enable toggle only works once a phone number is set. Turning it off greys out
			// the whole share layout through setChildrenEnabled.
			if(shareInfo.phoneNumber.length() > 0) {
				shareInfo.valid = !shareInfo.valid;
				if(shareInfo.valid){
					toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_on));
				}else {
					toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_off));
				}
				setChildrenEnabled(shareLayout, shareInfo.valid);
			} else {
				Toast.makeText(this, getResources().getString(R.string.share_setting_toggle_hint), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.share_time_btn:
		case R.id.share_time_rl:
		case R.id.share_time:
			// Id 0 is the only id handled by onCreateDialog and onPrepareDialog, which build and
			// refresh the time picker.
			showDialog(0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int sdkVer = 0;
		try {
			// Build.VERSION.SDK is a string. If parsing fails, sdkVer stays 0 and the Holo theme
			// and no-title window are skipped.
			sdkVer = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e("","" + e.toString());
		}
        if (sdkVer >= Build.VERSION_CODES.HONEYCOMB) {
        	// The theme and window feature must be set before super.onCreate and setContentView,
        	// or they do not take effect.
        	setTheme(android.R.style.Theme_Holo);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_share_setting);
		
		nameOptions.clear();
		nameOptions.add(getResources().getString(R.string.phone_input));
		nameOptions.add(getResources().getString(R.string.phone_search));
		// MODIFY and POSITION come from the launching intent. In modify mode, SHAREINFO must be
		// present or the copy call fails.
		isModify = getIntent().getBooleanExtra("MODIFY", false);
		position = getIntent().getIntExtra("POSITION", -1);
		if(isModify) {
			shareInfo = (ForecastNotice)getIntent().getExtras().get("SHAREINFO");
			originalShareInfo = shareInfo.copy();
		}
		// A new entry defaults to the first city, so the city list must be non-empty at this
		// point.
		cityList = shareManager.getCityNames();
		if(shareInfo == null) {
			shareInfo = new ForecastNotice(0, 9, 0, true, "", "", (String)cityList.get(0));
		}

		backButton = (ImageButton)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		saveButton = (ImageButton)findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		
		// 城市
		cityView = (TextView)findViewById(R.id.share_city);						
		findViewById(R.id.share_city_rl).setOnClickListener(this);
		cityView.setText(shareInfo.area);
		
		// 分享时间
		timeView = (TextView)findViewById(R.id.share_time);						
		findViewById(R.id.share_time_rl).setOnClickListener(this);
		// The picker reads hour as the hour and minute as the minute, so these fields hold
		// the share time here; 9 and 5 show as "09:05".
		timeView.setText(String.format(Locale.US, "%02d:%02d", shareInfo.hour, shareInfo.minute));
		
		// 昵称的获取选择
		nameView = (TextView)findViewById(R.id.share_name);
		
		findViewById(R.id.share_name_rl).setOnClickListener(this);
		nameView.setText(shareInfo.name);
		
		toggleButton = (ImageButton)findViewById(R.id.share_toggle);
		toggleButton.setOnClickListener(this);
		if(shareInfo.valid){
			toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_on));
		}else {
			toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_toggle_off));
		}
		
		int selectedID = cityList.indexOf(shareInfo.area);
		// An area missing from the list falls back to preselecting the first city in the dialog.
		if(selectedID == -1){
			selectedID = 0;
		}
		shareLayout = (LinearLayout)findViewById(R.id.share_linear);
		// The row states are applied once here to match the loaded valid flag, then again on each
		// toggle click.
		setChildrenEnabled(shareLayout, shareInfo.valid);
		
		// 城市列表
		cityDialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setSingleChoiceItems((CharSequence[])cityList.toArray(new CharSequence[cityList.size()]), selectedID, 
						new SmsShareChoiceListener(this))
				.create();	
		
		// 名称的获取来源
		View entryView = LayoutInflater.from(this).inflate(R.layout.sms_share_setting_text_entry, null);
		// The name-source dialog starts with index 1 (phone_search) checked. The same entryView is
		// handed to its listener and used as the body of inputDialog.
		nameDialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setSingleChoiceItems((CharSequence[])nameOptions.toArray(new CharSequence[nameOptions.size()]), 1,
						new SmsShareContactListener(this, entryView))
				.create();
		
		inputDialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setView(entryView)
				.setPositiveButton(R.string.alert_dialog_ok, new SmsShareOkListener(this, entryView))
				.setNegativeButton(R.string.alert_dialog_cancel, new SmsShareCancelListener(this))
				.create();
			
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
	    case 0:
	        // The final false makes the picker use a 12-hour layout. The dialog is created once
	        // and then reused by showDialog.
	        return new TimePickerDialog(this, timeSetListener, shareInfo.hour, shareInfo.minute, false);
	    }
	    return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first key-up of a back press cancels. super.onKeyUp still runs afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED, null);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService pause and resume calls are paired with the activity lifecycle so the
		// statistics library can track page time.
		StatService.onPause(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
	    case 0:
	        (((TimePickerDialog)dialog)).updateTime(shareInfo.hour, shareInfo.minute);
	        break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
