package rfid.ivrjack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for Intent.ACTION_HEADSET_PLUG and reports changes of its int extra "state" (1 plugged,
 * 0 unplugged) to the callback. The jack counts as empty until told otherwise, so the sticky
 * broadcast delivered at registration only reports a reader that is already plugged in.
 */
class PlugReceiver extends BroadcastReceiver
{
	private PlugCallback callback = null;
	/**
	 * Starts false, so a first "state" of 0 counts as no change and is not reported.
	 */
	private boolean plugged = false;

	public void setCallback(PlugCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
			return;
		if (!intent.hasExtra("state"))
			return;

		// Any state other than 1, or a missing value, counts as unplugged.
		boolean insert = intent.getIntExtra("state", 0) == 1;
		// Repeats of the current state are dropped, such as the sticky broadcast re-sent on
		// registration.
		if (insert == plugged)
			return;

		plugged = insert;
		if (callback != null)
			callback.onPlugChanged(insert);
	}
}
