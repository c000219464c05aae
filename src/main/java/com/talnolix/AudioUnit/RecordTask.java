package com.talnolix.AudioUnit;

/**
 * The Class RecordTask.
 */
final class RecordTask implements Runnable {
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Runs the record loop on this thread.
        DecoderControl.runRecordLoop();
    }
}
