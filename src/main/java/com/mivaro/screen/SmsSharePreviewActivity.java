/*
 * Lists the scheduled SMS weather shares (ForecastNotice entries) loaded through WeatherDao, and
 * lets the user add, edit or delete them. Adding and editing open the SmsShareSetting screen with
 * shareRequestCode. onActivityResult then writes the result to the database, cancels or schedules
 * the daily alarm through SystemUtil, and updates shareInfos before refreshing the adapter.
 * Deleting from the context menu removes the entry from the list, the alarm and the database. With
 * no shares but at least one city, onCreate opens the setting screen at once. Cancelling it with
 * the list still empty closes this screen too.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.database.WeatherDao;

import java.io.Serializable;
import java.util.ArrayList;

public class SmsSharePreviewActivity extends Activity implements View.OnClickListener {

	/**
	 * One request code (0x1000, that is 4096) serves both add and edit; the MODIFY extra tells
	 * them apart in the result.
	 */
	public static int shareRequestCode = 0x1000;

	DataManager cityData;
	ArrayList shareInfos;
	ListView shareList;
	ImageButton backButton;
	ImageButton addButton;
	SmsShareAdapter shareAdapter;

	public SmsSharePreviewActivity() {
		cityData = DataManager.getInstance();
		shareInfos = new ArrayList();
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		if (shareRequestCode == requestcode){
			if (RESULT_OK == resultcode) {
				Bundle result = data.getExtras();
				ForecastNotice shareInfo = (ForecastNotice)result.getSerializable("SHAREINFO");
				ForecastNotice origInfo = (ForecastNotice)result.getSerializable("ORIGINAL_SHAREINFO");
				// Missing extras default to an add (MODIFY false) with no known position (-1).
				boolean modify = data.getBooleanExtra("MODIFY", false);
				int position = data.getIntExtra("POSITION", -1);
				if (null != shareInfo) {
					if (modify){
						// A changed entry is written first, and the alarm and list are touched
						// only if the update reports at least one row.
						if(!shareInfo.equals(origInfo)){
							if (WeatherDao.updateShare(this, shareInfo) > 0) {
								if (origInfo.valid) {
									// Valid to invalid cancels the entry's alarm; invalid to valid
									// schedules one; valid to valid reschedules only when the hour
									// or minute changed.
									if (!shareInfo.valid) {
										SystemUtil.cancelShareSmsAlarm(this, (shareInfo.id));

										// A position of -1, or one past the list's end, falls back
										// to reloading every share from the database.
										if (-1 != position && position < this.shareInfos.size()) {
											((ForecastNotice)this.shareInfos.get(position)).copyFrom(shareInfo);
										} else {
											this.shareInfos.clear();
											this.shareInfos.addAll(WeatherDao.queryAllShares(this));
										}

										((SmsShareAdapter)this.shareList.getAdapter()).notifyDataSetChanged();
									}else if ((shareInfo.hour != origInfo.hour) || (shareInfo.minute != origInfo.minute)){
										SystemUtil.cancelShareSmsAlarm(this, shareInfo.id);
										SystemUtil.scheduleDailyShareSms(this, shareInfo.id, shareInfo.hour, shareInfo.minute);
										if(-1!=position && position<shareInfos.size())
											((ForecastNotice)shareInfos.get(position)).copyFrom(shareInfo);
										else{
											shareInfos.clear();
											shareInfos.addAll(WeatherDao.queryAllShares(this));
										}
										((SmsShareAdapter)shareList.getAdapter()).notifyDataSetChanged();
									}
								}else{
									if(shareInfo.valid)
										SystemUtil.scheduleDailyShareSms(this, shareInfo.id, shareInfo.hour, shareInfo.minute);
									if(-1!=position && position<shareInfos.size())
										((ForecastNotice)shareInfos.get(position)).copyFrom(shareInfo);
									else{
										shareInfos.clear();
										shareInfos.addAll(WeatherDao.queryAllShares(this));
									}
									((SmsShareAdapter)shareList.getAdapter()).notifyDataSetChanged();
								}
							}
						} else {
							((ForecastNotice)this.shareInfos.get(position)).copyFrom(shareInfo);
							((SmsShareAdapter)this.shareList.getAdapter()).notifyDataSetChanged();
							WeatherDao.updateShare(this, shareInfo);
						}
					} else {
						// Insertion returns a URI only on success; the list is then reloaded in
						// full so it includes the new row.
						Uri uri = WeatherDao.insertShare(this, shareInfo);
						if (null != uri) {
							this.shareInfos.clear();
							this.shareInfos.addAll(WeatherDao.queryAllShares(this));
							((SmsShareAdapter)this.shareList.getAdapter()).notifyDataSetChanged();
							if (shareInfo.valid) {
								// The alarm is keyed by the row id parsed from the inserted URI.
								SystemUtil.scheduleDailyShareSms(this, ContentUris.parseId(uri),
										shareInfo.hour, shareInfo.minute);
							}
						}
					}
				}
			} else if (0>=this.shareInfos.size()) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
				break;
			case R.id.add:
				StatService.onEvent(this, "apk_click", "定时分享添加短信点击次数");
				// Adding needs at least one saved city and allows at most 5 entries.
				if(0>= cityData.getCityNames().size()){
					Toast.makeText(this, getResources().getString(R.string.share_error_hint), Toast.LENGTH_SHORT).show();
				}else {
					if (5<=shareInfos.size())
						Toast.makeText(this, getResources().getString(R.string.share_error_add), Toast.LENGTH_SHORT).show();
					else{
						// Opens the setting screen in add mode; the result comes back to
						// onActivityResult.
						Intent intent = new Intent("com.mivaro.screen.SmsShareSetting");
						intent.putExtra("MODIFY", false);
						startActivityForResult(intent, this.shareRequestCode);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info= (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		}catch (ClassCastException e) {
			Log.e("onContextItemSelected", "bad menuInfo", e);
			return false;
		}
		// The entry is read from the adapter at the pressed position before the switch, so delete
		// can use its id after removing it from shareInfos.
		ForecastNotice shareInfo = (ForecastNotice)shareList.getAdapter().getItem(info.position);
		switch (item.getItemId()){
		case R.id.context_delete:
				shareInfos.remove(info.position);
				SystemUtil.cancelShareSmsAlarm(this, shareInfo.id);
				WeatherDao.deleteShare(this, shareInfo.id);
				shareAdapter.notifyDataSetChanged();
				return true;
		case R.id.context_edit:
				Intent intent = new Intent("com.mivaro.screen.SmsShareSetting");
				intent.putExtra("MODIFY", true);
				intent.putExtra("POSITION", info.position);
				// Passes the entry and its position so the result can update that list item in
				// place.
				intent.putExtra("SHAREINFO", (Serializable)shareInfos.get(info.position));
				startActivityForResult(intent, shareRequestCode);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				return true;
		}
		return super.onContextItemSelected(item);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int version=0;
		try{
			// Build.VERSION.SDK is a string; if parsing fails, version stays 0 and the Holo theme
			// is skipped.
			version=Integer.valueOf(android.os.Build.VERSION.SDK);
		}catch(Exception e){
		}
		if (version>=android.os.Build.VERSION_CODES.HONEYCOMB){
			 // The theme and the no-title feature are set before super.onCreate and
			 // setContentView, because a window feature must be requested before content is added.
			 setTheme(android.R.style.Theme_Holo);
		     requestWindowFeature(Window.FEATURE_NO_TITLE); 
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_share_preview);
		shareInfos.addAll(WeatherDao.queryAllShares(this));
		backButton= (ImageButton)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		addButton=(ImageButton)findViewById(R.id.add);
		addButton.setOnClickListener(this);
		shareList=(ListView)findViewById(R.id.content_preview);
		shareAdapter=new SmsShareAdapter(this);
		shareList.setAdapter(shareAdapter);
		shareList.setOnCreateContextMenuListener(this);
		// With no saved shares but at least one city, goes straight to the add screen.
		if((0>=shareInfos.size())&&(0<cityData.getCityNames().size())){
			Intent intent=new Intent("com.mivaro.screen.SmsShareSetting");
			intent.putExtra("MODIFY", false);
			startActivityForResult(intent, this.shareRequestCode);
			overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	   }
		
		
	}

	 @Override
	    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {

	         AdapterView.AdapterContextMenuInfo menuInfo; 
	         try { 
	             menuInfo = (AdapterView.AdapterContextMenuInfo) info; 
	         } catch (ClassCastException e) { 
	             Log.e("onCreateContextMenu", "bad menuInfo", e); 
	             return; 
	         } 
	         // The context menu is inflated only when the adapter has an entry at the pressed
	         // position.
	         ForecastNotice forecast = (ForecastNotice) this.shareList.getAdapter().getItem(menuInfo.position); 
	          if (forecast != null) { 
	              MenuInflater inflater = getMenuInflater(); 
	             inflater.inflate(R.menu.list_context_menu, menu); 
	             menu.setHeaderTitle(getResources().getString(R.string.sms_share));
	          }
	    }
	    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Closes only on the first back key release (repeat count 0), and still passes the event
		// on.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
		}
		return super.onKeyUp(keyCode, event);
	}


	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
