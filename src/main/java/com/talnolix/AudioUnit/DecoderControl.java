/*
 * Keeps one AudioReceiver and its worker thread in static state. startDecoding replaces any
 * previous pair and waits for the loop to start. The loop opens the microphone, polls every 50 ms
 * until resumeRecording sets the flag, and then calls monitorSignal. stopDecoding only clears the
 * flag, while shutdown also ends the thread and stops the recorder.
 */
package com.talnolix.AudioUnit;

import android.os.Handler;

/**
 * The Class DecoderControl.
 */
public class DecoderControl
{
	
	/** The worker thread. */
	private static Thread worker = null;
	
	/** The running. */
	private static volatile boolean running = false;
	
	/** The receiver. */
	private static AudioReceiver receiver = null;
	
	/**
	 * Stop decoding.
	 */
	public static void stopDecoding()
	{
	    if(receiver!=null)
	        receiver.setRecording(false);
	}
	
	/**
	 * Start decoding.
	 *
	 * @param handler the handler
	 */
	public static void startDecoding(Handler handler)
	{
	    // Each call first stops the previous receiver and worker, then replaces them.
	    shutdown();
	    receiver = new AudioReceiver(handler);
	    worker = new Thread(new RecordTask());
        worker.start();

        // running is set before receiver.startRecording, so the AudioRecord may not exist yet when
        // this wait ends; a fixed 300 ms sleep follows.
        while(!running) {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            Thread.sleep(300);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
	    
	}
	
	/**
	 * Resume recording.
	 */
	public static void resumeRecording()
	{
	    if(receiver != null)
	        receiver.setRecording(true);
	}
	
	/**
	 * Shutdown.
	 */
	public static void shutdown()
	{
		
		try
		{
			running = false;
			if(receiver != null)
			    receiver.setRecording(false);
			if(worker != null && worker.isAlive()) {
			    // Joining first means monitorSignal has returned and no longer reads from the
			    // recorder when stopRecording stops and releases it.
			    worker.join();
			}
			if(receiver != null)
			    receiver.stopRecording();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Run record loop.
	 */
	static void runRecordLoop() {
	    running = true;
	    receiver.startRecording();
	    
	    while (running) {
	        if (!receiver.isRecording()) {
	            try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            continue;
	        }
	        
	        // Returns once the flag is cleared, and the loop then rechecks running. After
	        // stopDecoding the loop goes back to 50 ms polling.
	        receiver.monitorSignal();
	    }
	}
}
