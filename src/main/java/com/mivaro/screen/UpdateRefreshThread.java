/*
 * Posts the activity's refreshRunnable to the activity's handler from a separate thread, started
 * by TendencyUpdateReceiver.
 */
package com.mivaro.screen;

class UpdateRefreshThread extends Thread
{
	final TendencyUpdateReceiver receiver;

	UpdateRefreshThread(TendencyUpdateReceiver fromReceiver)
	{
		this.receiver = fromReceiver;
	}

	@Override
	public void run()
	{
		this.receiver.activity.handler.post(this.receiver.activity.refreshRunnable);
	}
}
