/*
 * Runs one card detection after a plug-in: it raises the music stream to full volume, waits 100
 * ms, runs detectCard, records tagPresent and ready, then posts message 0 to uiHandler.
 */
package rfid.ivrjack;

import android.media.AudioManager;

class DetectThread extends Thread 
{
	final PlugListener owner;

	DetectThread(PlugListener owner) 
	{
		this.owner = owner;
	}

	@Override
	public void run() 
	{
		try {
			// set system music volume
			int maxVolume = owner.service.audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			owner.service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					maxVolume, 0);

			// wait volume setup
			Thread.sleep(100);

			// detect rf tag
			owner.service.detecting = true;
			int errorCode = owner.service.detectCard();

			owner.service.tagPresent = errorCode == 0;
			owner.service.ready = owner.service.tagPresent;
		} catch (Exception e) {
			e.printStackTrace();

			owner.service.tagPresent = false;
		}

		// Posted even after an exception, so UiHandler always clears detecting and
		// UnplugWaitThread can finish.
		owner.service.uiHandler.sendEmptyMessage(0);
	}

}
