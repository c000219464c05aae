/*
 * Appends decoded bytes, delivered as message 0 with the array in obj and the count in arg1, to
 * the service's rxBuffer at rxLength, which IvrJackService's wait loops poll.
 */
package rfid.ivrjack;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ReceiveHandler extends Handler 
{
	final IvrJackService service;
	WeakReference serviceRef;

	ReceiveHandler(IvrJackService service, IvrJackService service2) 
	{
		this.service = service;
		this.serviceRef = new WeakReference(service2);
	}

	@Override
	public void handleMessage(Message msg) 
	{
		IvrJackService rfReader = (IvrJackService) serviceRef.get();
		if (msg.what == 0) {
			byte[] ba = (byte[]) msg.obj;
			int index = rfReader.rxLength;
			for (int i = 0; i < msg.arg1; i++) {
				rfReader.rxBuffer[index] = ba[i];
				index++;
				// Writing wraps to index 0 after 255, so rxLength then counts from the wrapped
				// position.
				if (index > 255)
					index = 0;
			}
	
			rfReader.rxLength = index;
		}
	}
}
