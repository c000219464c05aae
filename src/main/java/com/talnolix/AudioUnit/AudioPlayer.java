/*
 * Plays 16-bit mono PCM at 44100 Hz through an Android AudioTrack that is driven by one background
 * thread. startPlayback builds a ToneEncoder, starts the thread running runPlaybackLoop, and
 * blocks until that loop sets running, so playThread and toneEncoder exist before queueTones or
 * queueSamples is called. Both queue methods clear the shared queue, add one new byte array and
 * interrupt the thread. The loop drains the queue only when its sleep is interrupted. stopPlayback
 * clears running and joins the thread, after which the loop releases the track.
 */
package com.talnolix.AudioUnit;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Class AudioPlayer.
 */
public class AudioPlayer
{

    /** The play thread task. */
    private static Thread playThread = null;

    /** The track. */
    private static AudioTrack track = null;

    /** The cur buffer. */
    private static byte[] currentChunk = null;

    /** The encoder config. */
    private static ToneConfig encoderConfig = null;

    /** The encoder. */
    private static ToneEncoder toneEncoder = null;

    /** The buffer size and chunk length. */
    static int bufferSize, chunkLength;

    /** The signal buff. */
    private static ToneBuffer signal = null;

    /** The queue. */
    public static ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    /** The running. */
    public static volatile boolean running = false;

    /** The volume. */
    public static float volume = 2.0f;

    /**
     * Start playback.
     */
    public static void startPlayback()
    {

        encoderConfig = new ToneConfig(1800, 3600, 44100, 2, 600);
        toneEncoder = new ToneEncoder(encoderConfig);

        playThread = new Thread(new PlayTask());
        playThread.start();
        // runPlaybackLoop sets running before it creates the track, so the AudioTrack may still be
        // under construction when this wait ends.
        while (!running)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queue tones.
     * 
     * @param data
     *            the data
     */
    public static void queueTones(byte[] data)
    {
        // Clearing first drops any request that was queued but not yet polled, so only the newest
        // encoding plays.
        queue.clear();
        AudioPlayer.signal = toneEncoder.encode(data);
        queue.add(AudioPlayer.signal.buffer);
        // The interrupt is what wakes the loop out of Thread.sleep. Without it the queued buffer
        // would never be played.
        playThread.interrupt();
    }

    /**
     * Stop playback.
     */
    public static void stopPlayback()
    {
        running = false;
        if (playThread != null && playThread.isAlive()) try
        {
            playThread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Queue samples.
     * 
     * @param pcm
     *            the pcm
     */
    public static void queueSamples(byte[] pcm)
    {
        queue.clear();
        queue.add(pcm);
        playThread.interrupt();
    }

    /**
     * Checks if is playing.
     * 
     * @return true, if is playing
     */
    public static boolean isPlaying()
    {
        boolean tx = false;
        try
        {
            // The head position counts frames, and each 16-bit mono frame is two bytes. An
            // 88200-byte chunk therefore plays until the head passes 44100, which is one second at
            // 44100 Hz. Between chunks currentChunk is null, so the exception is swallowed and the
            // result is false.
            tx = (AudioPlayer.track.getPlaybackHeadPosition() < currentChunk.length / 2);
        }
        catch (Exception e)
        {
        }
        return tx;
    }

    /**
     * Run playback loop.
     */
    static void runPlaybackLoop()
    {
        running = true;

        // The platform minimum for mono 16-bit at 44100 Hz is multiplied by 16. The result is the
        // track's buffer size in bytes.
        bufferSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT) * 16;
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        track.setStereoVolume(1.0f, 1.0f);
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        while (running)
        {
            try
            {
                // This 10 ms sleep is where an interrupt from a queue call is caught. It also
                // bounds how long stopPlayback waits for the cleared flag to be seen.
                Thread.sleep(10L);
            }
            catch (InterruptedException e)
            {
                // an interrupt signals newly queued audio
                while (!queue.isEmpty())
                {
                    currentChunk = (byte[]) queue.poll();
                    if (currentChunk == null)
                        break;
                    chunkLength = currentChunk.length;
                    // Each chunk is played on its own: play, a write of the whole array, then
                    // stop. currentChunk stays set for isPlaying while this runs.
                    track.play();
                    track.write(currentChunk, 0, chunkLength);
                    track.stop();
                    currentChunk = null;
                }
            }
        }
        // This is reached only after running is cleared, so the track is released on this thread
        // after its last write.
        track.release();
    }
}
