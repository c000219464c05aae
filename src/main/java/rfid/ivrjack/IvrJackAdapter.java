package rfid.ivrjack;

/**
 * Callbacks of IvrJackService, called on the looper of the thread that opened the service.
 */
public interface IvrJackAdapter
{
	/** A reader answered detection; device is its card id in decimal. */
	public void onConnect(String device);

	/** The reader was unplugged. */
	public void onDisconnect();

	/**
	 * Reports each change of the reader's state as an IvrJackStatus value.
	 */
	public void onStatusChange(IvrJackStatus status);
}
