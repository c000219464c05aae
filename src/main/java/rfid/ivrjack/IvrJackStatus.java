package rfid.ivrjack;

/**
 * Reader states reported through IvrJackAdapter.onStatusChange.
 */
public enum IvrJackStatus
{
	/** plugged in, detection running */
	ijsDetecting,
	/** a reader answered detection */
	ijsRecognized,
	/** plugged in, but nothing answered detection */
	ijsUnRecognized,
	/** unplugged */
	ijsPlugout
}
