/*
 * Runnable that posts a bundle with MSGID 8 to activity.mainHandler; initData schedules it 2000 ms
 * later when no network is available.
 */
package com.mivaro.weather;

import android.os.Bundle;
import android.os.Message;

class SendMsg8Task implements Runnable
{
	final SN_PhoneWeatherActivity activity;

	SendMsg8Task(SN_PhoneWeatherActivity activity)
	{
		super();
		this.activity=activity;
	}

	public void run()
	{
		Message msg = new Message();
		msg.setTarget(activity.mainHandler);
		Bundle bd = new Bundle();
		bd.putInt("MSGID", 8);
		msg.setData(bd);
		msg.sendToTarget();
	}
}
