package com.talnolix.AudioUnit;

/**
 * The Class PlayTask.
 */
final class PlayTask implements Runnable
{
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Runs the playback loop on this thread.
		AudioPlayer.runPlaybackLoop();
	}
}
