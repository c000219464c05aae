package rfid.ivrjack;

/**
 * Told by PlugReceiver when something is plugged into or pulled out of the headset jack.
 */
interface PlugCallback
{
	/**
	 * insert is true when plugged in and false when pulled out; only changes arrive.
	 */
	public void onPlugChanged(boolean insert);
}
