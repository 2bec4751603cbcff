/*
 * Posted by ActivityHandler with a 500 ms delay, it opens city adding and marks the activity
 * checked.
 */
package com.mivaro.weather;

class DelayedParseRunnable implements Runnable
{
	final ActivityHandler handler;
	DelayedParseRunnable(ActivityHandler handler) { this.handler = handler; }
	
	@Override
	public void run()
	{
		handler.activity.startCityAdd();
		handler.activity.isChecked = true;
	}
}
