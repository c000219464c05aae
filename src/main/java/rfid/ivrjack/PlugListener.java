/*
 * Reacts to headset plug changes. Insertion starts decoding, reports detecting and launches
 * DetectThread. Removal cancels running operations, clears ready, stops decoding and launches
 * UnplugWaitThread.
 */
package rfid.ivrjack;

class PlugListener implements PlugCallback 
{
	final IvrJackService service;
	
	PlugListener(IvrJackService service) 
	{
		this.service = service;
	}

	@Override
	public void onPlugChanged(boolean insert) {
		if (insert) {
			service.enableAudioUnit();
			if (service.adapter != null)
				service.adapter.onStatusChange(IvrJackStatus.ijsDetecting);
			new DetectThread(this).start();
		} else {			
			service.cancelled = true;
			service.ready = false;
			
			service.disableAudioUnit();
			
			new UnplugWaitThread(this).start();
		}
	}
}
