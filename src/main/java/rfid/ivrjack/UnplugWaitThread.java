/*
 * After an unplug, checks every 100 ms until no detection is running, then posts message 2 so
 * UiHandler reports the disconnect.
 */
package rfid.ivrjack;

class UnplugWaitThread extends Thread
{
	final PlugListener owner;

	UnplugWaitThread(PlugListener owner) 
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		while (owner.service.detecting) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) 
			{
			}
		}
		owner.service.uiHandler.sendEmptyMessage(2);
	}
}
