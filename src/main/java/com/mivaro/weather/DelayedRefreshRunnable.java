/*
 * Ends the 2000 ms splash that ActivityHandler shows for MSGID 7, hiding it before the tabs are
 * set up.
 */
package com.mivaro.weather;

import android.view.View;

class DelayedRefreshRunnable implements Runnable
{
	final ActivityHandler handler;
	DelayedRefreshRunnable(ActivityHandler handler) { this.handler = handler; }

	@Override
	public void run()
	{
		handler.activity.splashScreen.setVisibility(View.GONE);
		handler.activity.setupTabs();
	}
}
