/*
 * Turns background results into adapter callbacks on its looper. Message 0 ends detection and
 * reports recognized, with cardId, or unrecognized. Message 2 reports plug-out and disconnect,
 * then clears cancelled.
 */
package rfid.ivrjack;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class UiHandler extends Handler
{
	WeakReference serviceRef = null;
	
	UiHandler(IvrJackService service) 
	{
		serviceRef = new WeakReference(service);
	}

	@Override
	public void handleMessage(Message msg) 
	{
		IvrJackService service = (IvrJackService) serviceRef.get();
		switch (msg.what) {
			case 0: {
				service.detecting = false;
				
				// An unplug during detection sets cancelled, so this result is dropped and message
				// 2 reports the removal instead.
				if (service.cancelled)
					break;
				
				if (service.tagPresent) {
					if (service.adapter != null) {
						service.adapter.onStatusChange(IvrJackStatus.ijsRecognized);
						service.adapter.onConnect(String.valueOf(service.cardId));
					}
				} else {
					if (service.adapter != null)
						service.adapter.onStatusChange(IvrJackStatus.ijsUnRecognized);
				}
			} break;
			
			case 2: {
				if (service.adapter != null) {
					service.adapter.onStatusChange(IvrJackStatus.ijsPlugout);
					service.adapter.onDisconnect();
				}
				
				// clear interrupt
				service.cancelled = false;
			} break;
		}
	}
}
