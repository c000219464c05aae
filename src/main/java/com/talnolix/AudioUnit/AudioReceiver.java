/*
 * Turns microphone audio into byte data posted to a Handler, using two separate read paths over
 * the same AudioRecord. monitorSignal collects each loud burst of 16-bit samples in a ShortBuffer
 * and passes it to CompositePulseDecoder, posting one Message per result. captureSignal records
 * blocks until a moving average rises and then falls, and saves the big-endian bytes to a file.
 * demodulate then turns pulse widths into a BitSet, and decodeFrame groups those bits into framed
 * bytes posted as one Message. startRecording must run first, and both loops read only while the
 * flag set through setRecording is true.
 */
package com.talnolix.AudioUnit;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.List;

import rfid.ivrjack.algorithm.CompositePulseDecoder;
import rfid.ivrjack.algorithm.DecodeResult;
import rfid.ivrjack.algorithm.ShortBuffer;

/** The Class AudioReceiver. */
public class AudioReceiver {

    /** The sample rate. */
    private int sampleRate = 44100;

    /** The channel config. */
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    /** The audio format. */
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /** The buffer size. */
    private int bufferSize;

    /** The threshold. */
    private int threshold = 500;

    /** The gain. */
    private double gain = 0.5;

    /** The recording. */
    private volatile boolean recording = false;

    /** The handler. */
    private Handler handler;

    /** The recorder. */
    private AudioRecord recorder;

    
    /** The Constant HIGH_MARKS. */
    private final int HIGH_MARKS = 6;
    
    /** The Constant LOW_MARKS. */
    private final int LOW_MARKS = 3;
    
    /** The Constant MIN_GAP. */
    private final int MIN_GAP = 3;

    /**
     * Instantiates a new audio receiver.
     * 
     * @param handler
     *            the handler that receives decoded data
     */
    public AudioReceiver(Handler handler) {
        // setSampleRate runs here so that bufferSize is computed before startRecording passes it
        // to AudioRecord.
        this.handler = handler;
        setSampleRate(sampleRate);
    }

    /**
     * Decode frame.
     * 
     * @param bits
     *            the bits
     * @return the int
     */
    private int decodeFrame(BitSet bits) {
        // The message is built before any bits are read. Its what is 0, its obj is the 256-byte
        // output, and arg1 will hold the count of bytes filled.
        Message msg = Message.obtain();
        byte[] buffer = new byte[256];
        msg.what = 0;
        msg.obj = buffer;
        // buffer[0] receives the sync marker. If there is no sync within the first 49 bits,
        // nothing is sent and 0 is returned.
        int pos = readSyncPattern(bits, 0, buffer, 0);
        if (pos == -1)
            return 0;
        // bufferPos starts at 1 because index 0 holds the marker. frameStart tracks where the
        // current frame's marker sits.
        int bufferPos = 1;
        int frameStart = 0;

        // A bytePos of -1 means the decoder is waiting for a start gap. The one and zero counters
        // both accumulate across bits, and each is cleared only where shown. A byte bit is taken
        // when six ones, or three zeros, have been counted since that counter's last reset.
        int bytePos = -1;
        byte tmpbyte = 0;
        int zero_count = 0;
        int one_count = 0;
        while (pos < bits.length() && bufferPos < buffer.length) {
            if (bits.get(pos))
                one_count++;
            else
                zero_count++;
            if (bytePos == -1) {
                // Three zeros while idle mark a start gap and begin a new byte at bit 0.
                if (zero_count == 3) {
                    bytePos = 0;
                    tmpbyte = 0;
                    zero_count = 0;
                }
            } else {
                if (bytePos >= 0) {
                    // Six counted ones give a 1 bit at bytePos, least significant bit first.
                    // Positions 8 and 9 can advance only on ones, so a byte is stored when bytePos
                    // reaches 10. For example, ones at data bits 0 and 2 with zeros elsewhere
                    // store 0x05.
                    if (one_count == 6) {
                        if (bytePos < 8)
                            tmpbyte += (byte) (1 << bytePos);
                        bytePos++;
                        if (bytePos == 10) {
                            buffer[bufferPos] = tmpbyte;
                            bufferPos++;
                            // Byte 1 of each frame holds its payload length, so a frame closes after
                            // length + 4 bytes and another sync is expected next.
                            if (bufferPos > frameStart + 2 && bufferPos < buffer.length
                                    && bufferPos == frameStart + (buffer[frameStart + 1] & 0xff) + 4) {
                                // With frameStart 0 and buffer[1] equal to 5, this runs when
                                // bufferPos reaches 9, and the next marker is written to
                                // buffer[9]. If no sync follows within 49 bits, decoding ends with
                                // the bytes stored so far.
                                pos = readSyncPattern(bits, pos, buffer,
                                        bufferPos);
                                if (pos == -1) {
                                    break;
                                } else {
                                    // pos is stepped back one because the loop's pos++ follows, so
                                    // the bit returned by readSyncPattern is the next one
                                    // examined. The new marker sits at frameStart, and the next
                                    // length byte lands right after it.
                                    pos--;
                                    frameStart = bufferPos;
                                    bufferPos++;
                                    bytePos = -1;
                                    one_count = 0;
                                }
                            } else {
                                // A byte that does not close a frame is followed by another wait
                                // for a start gap.
                                bytePos = -1;
                                one_count = 0;
                            }
                        } else {
                            one_count = 0;
                        }
                    } else {
                        // Three zeros inside a byte give a 0 bit; adding a shifted zero only moves
                        // bytePos. Once bytePos is 8 or more, zeros no longer advance it.
                        if ((zero_count == MIN_GAP) && (bytePos < 8)) {
                            tmpbyte += (byte) (0 << bytePos);
                            bytePos++;
                            zero_count = 0;
                        }
                    }

                }
            }
            pos++;
        }
        // The message is sent even when the bits run out in the middle of a frame. arg1 counts
        // every stored byte, including the markers.
        msg.arg1 = bufferPos;
        handler.sendMessage(msg);
        StringBuilder sb = new StringBuilder();

        // The hex dump goes only to standard output and does not change the result.
        for (int i = 0; i < bufferPos; i++) {
            sb.append(String.format("%02X ", buffer[i]));
        }

        System.out.println("buffer:" + sb.toString());

        return bufferPos;
    }

    /**
     * Read sync pattern.
     * 
     * @param bits
     *            the bits
     * @param start
     *            the start
     * @param buffer
     *            the buffer
     * @param bufferPos
     *            the buffer pos
     * @return the int
     */
    private int readSyncPattern(BitSet bits, int start, byte[] buffer,
            int bufferPos) {
        // The loop condition both tests and updates: a set bit increments syncCount and a clear
        // bit resets it. The scan stops on the bit that makes twelve, or after inspecting start +
        // 48. For example, ones at 5 through 16 stop it at 16.
        int syncCount = 0;
        int pos = start;
        while (pos < bits.length() && (bits.get(pos) ? ++syncCount
                : (syncCount = 0)) != 12 && pos < start + 48)
            pos++;

        // Without twelve consecutive ones, -1 is returned and buffer is left untouched.
        pos = (syncCount == 12 ? pos : -1);
        if (pos != -1) {
            // mark the kind of sync in the buffer
            if (pos + 1 < bits.length() && bits.get(pos + 1)) {
                for (int end = pos + 1; end < bits.length(); end++) {
                    if (!bits.get(end))
                        return end;
                    buffer[bufferPos] = (byte) -2;
                }
            } else {
                buffer[bufferPos] = (byte) 1;
            }
            pos++;
        }
        return pos;
    }

    /**
     * Demodulate.
     * 
     * @param raw
     *            the raw
     * @param invert
     *            the invert
     * @return the bit set
     */
    private BitSet demodulate(byte[] raw, boolean invert) {
        // Reads raw as big-endian 16-bit samples and turns pulse widths into bits. It picks a
        // threshold, finds a reference pulse, and measures up to twelve widths to set a window. It
        // then classifies every pulse from signalStart onward. With invert true it also rewrites
        // raw in place.
        int min, max, slice; // noise filter levels
        int threshold;
        short sample;
        float nsample;
        min = slice = 0;
        max = 0;
        BitSet bits = new BitSet();
        int i, hpos, lpos, spos, ubit, lbit;

        // find peak and noise level
        if (invert) {
            // This pass keeps the largest positive sample in max and the largest negative
            // magnitude in min. It stops at i = 3, so the first sample is not examined.
            for (i = raw.length - 1; i > 1; i -= 2) {
                sample = (short) ((short) (raw[i - 1] << 8) | (raw[i] & 0xff));
                if (sample > 0) {
                    if (max < sample)
                        max = sample;

                } else if (min < Math.abs(sample)) {
                    min = Math.abs(sample);
                }
            }

            // When the negative peak is below 60% of the positive peak, the threshold fraction
            // rises from 0.15 to 0.2. That makes the threshold 6553 instead of 4915.
            if (min < max * 0.6)
                nsample = 0.2f;
            else
                nsample = 0.15f;
            slice = (int) (max * 0.2);
            lpos = 0;
            lbit = 0;
            // Samples whose high byte is zero or negative, which means values below 256, are
            // skipped. The first sample above 20% of max sets signalStart. From there on, each
            // remaining sample is multiplied by ten and clamped at 32767, in raw itself: 2000
            // becomes 20000 and 4000 becomes 32767.
            for (i = 0; i < raw.length - 2; i += 2) {
                if (raw[i] <= 0)
                    continue;
                sample = (short) ((short) (raw[i] << 8) | (raw[i + 1] & 0xff));
                // start bit
                if (lbit == 0 && sample > slice) {
                    lbit = 1;
                    lpos = i;
                }

                if (lbit != 0) {
                    int amplified = sample * 10;
                    if (amplified > 32767)
                        amplified = 32767;
                    sample = (short) amplified;
                    raw[i] = (byte) ((sample & 0xff00) >> 8);
                    raw[i + 1] = (byte) (sample & 0x00ff);
                }
            }

        } else {
            // Without invert, no sample is amplified and classification starts at index 0.
            nsample = 0.15f;
            lpos = 0;
        }

        int signalStart = lpos;
        threshold = (int) (nsample * 32767.0f);
        // search start bit if none found
        ubit = lbit = 0;
        lpos = 0;
        // Scanning backward from the end, the reference pulse is the first run of samples at or
        // above threshold that contains one above 16383 and ends on a non-positive sample after 3
        // to 14 samples. The inner loop then walks forward to the run's first non-positive sample
        // and leaves i on that sample's low byte. If it reaches the end of raw, i stays at the
        // run's lower edge. With no such run, the loop exits with i below 1.
        for (i = raw.length - 1; i >= 1; i -= 2) {
            sample = (short) ((short) (raw[i - 1] << 8) | (raw[i] & 0xff));
            if (sample >= threshold) {
                if (ubit == 0)
                    ubit = 1;
                if (lbit == 0 && sample > 16383)
                    lbit = 1;
                lpos++;

            } else if (sample <= 0 && ubit != 0) {
                if (lbit != 0) {
                    if ((lpos >= 3 && lpos < 15)) {
                        int end = i + 3;
                        while (true) {
                            if (end >= raw.length - 1) {
                                end = i;
                                break;
                            }
                            sample = (short) ((short) (raw[end] << 8) | (raw[end + 1] & 0xff));
                            if (sample <= 0) {
                                end++;
                                break;
                            }
                            end += 2;
                        }
                        i = end;
                        break;
                    }
                    lbit = 0;
                }
                lpos = 0;
                ubit = 0;
            }
        }

        // find the samples for the bit length
        spos = lpos = 0; // sample counters
        hpos = 0; // bit length counter
        lbit = 256;
        ubit = 0; // shortest and longest bit length
        // Walking backward from i, this counts up to twelve pulses that are at least MIN_GAP
        // samples wide. lbit ends as the narrowest width and ubit as the widest, starting from 256
        // and 0.
        for (; i >= 1 && hpos < 12; i -= 2) {
            sample = (short) ((short) (raw[i - 1] << 8) | (raw[i] & 0xff));
            if (sample > threshold) {
                if (spos == 0)
                    spos = i;
                lpos++;
            } else if (sample <= 0 && spos != 0) // find end
            {
                if (lpos >= MIN_GAP) {
                    hpos++; // count this bit
                    if (lpos < lbit)
                        lbit = lpos;
                    if (lpos > ubit)
                        ubit = lpos;
                }
                spos = 0;
                lpos = 0;
            }
        }
        // if we have a good enough bit length
        // use asymmetric tolerances for min and max
        if (ubit == 6) {
            if (ubit - lbit == 1) {
                ubit += (ubit * 0.4);
            } else {
                ubit += (ubit * 0.5);
            }
        } else if (ubit == 7) {
            ubit += (ubit * 0.3);
        } else if (ubit == 8) {
            ubit += (ubit * 0.2);
        } else if (ubit == 4) {
            ubit += (ubit * 0.75);
        } else if (ubit < 6) {
            ubit += (ubit * 0.7);
        }

        // A narrowest width of 6 or more is cut by a quarter, so 6 becomes 4 and 8 becomes 6. If
        // no pulse was measured, lbit 256 becomes 192 while ubit stays 0. Every pulse then counts
        // as a 0 bit, and the returned set has length 0.
        if (lbit >= 6)
            lbit -= (lbit * 0.25);

        // skip to signal start
        hpos = lpos = 0;
        int pos = 0;
        // Each run that ends on a non-positive sample becomes a 1 if its width is inside [lbit,
        // ubit] and a 0 if it is wider; narrower runs are dropped. Setting a 0 only advances pos,
        // so trailing zeros do not count toward bits.length().
        for (i = signalStart; i < raw.length - 2; i += 2) {
            sample = (short) ((short) (raw[i] << 8) | (raw[i + 1] & 0xff));
            if (sample >= threshold) {
                if (hpos == 0)
                    hpos = 1;
                lpos++;
            } else if (sample <= 0 && hpos != 0) // find end
            {
                if (lpos >= lbit && lpos <= ubit) {
                    bits.set(pos, true);
                    pos++;
                } else if (lpos > ubit) {
                    bits.set(pos, false);
                    pos++;
                }
                hpos = 0;
                lpos = 0;
            }
        }
        return bits;
    }

    /**
     * Send decoded packets.
     * 
     * @param pcmBuffer
     *            the pcm buffer
     */
    private void sendDecodedPackets(ShortBuffer pcmBuffer) {
        // Each result is posted as its own Message, with obj set to the decoded bytes and arg1 to
        // their count; what stays 0. Any exception is printed and swallowed, so one failing burst
        // does not end monitorSignal.
        try {
            CompositePulseDecoder pulseDecoder = new CompositePulseDecoder(
                    pcmBuffer.toArray());
            List<DecodeResult> results = (List<DecodeResult>) pulseDecoder.decode();
            Message msg;
            for (DecodeResult result : results) {
                msg = new Message();
                msg.obj = result.data;
                msg.arg1 = result.data.length;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save to file.
     * 
     * @param data
     *            the data
     */
    private void saveToFile(byte[] data) {
        // Files go under 1Sound/Audio on external storage, using the first free name among
        // audio1.snd, audio2.snd and so on. Nothing is written once audio1 through audio99 exist.
        File dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/1Sound/Audio/");
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir.getAbsolutePath() + "/audio1.snd");
        int ic = 1;
        while (file.exists()) {
            ic++;
            file = new File(dir.getAbsolutePath() + "/audio" + ic + ".snd");
        }
        if (ic < 100) try {
            // Write failures are printed, so the caller still goes on to decode.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(data, 0, data.length);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bos.writeTo(fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decode samples.
     * 
     * @param raw
     *            the raw
     * @return the int
     */
    private int decodeSamples(byte[] raw) {
        BitSet bits = toBits(raw);
        // length() is one past the highest set bit, so decoding runs only when a 1 bit sits at
        // index 60 or later. Otherwise 0 is returned and no message is sent.
        if (bits.length() > 60)
            return decodeFrame(bits);
        else
            return 0;
    }

    /**
     * To bits.
     * 
     * @param data
     *            the data
     * @return the bit set
     */
    private BitSet toBits(byte[] data) {
        // Always passes invert true, so raw is amplified in place.
        return demodulate(data, true);
    }

    /**
     * Gets the sample rate.
     * 
     * @return the sample rate
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Sets the gain.
     * 
     * @param gain
     *            the new gain
     */
    public void setGain(double gain) {
        this.gain = gain;
    }

    /**
     * Sets the sample rate.
     * 
     * @param sampleRate
     *            the new sample rate
     */
    public void setSampleRate(int sampleRate) {
        // Only the flag is checked, not the state of the AudioRecord.
        if (recording)
            throw new IllegalStateException(
                    "Cannot set frequency while recording");

        this.sampleRate = sampleRate;
        bufferSize = AudioRecord.getMinBufferSize(this.sampleRate,
                channelConfig, audioFormat);
        // A minimum of 640 bytes or less is multiplied by 8, so 640 becomes 5120. Larger minimums
        // are used as reported.
        if (bufferSize <= (640))
            bufferSize *= 8;
    }

    /**
     * Sets the recording.
     * 
     * @param r
     *            the new recording
     */
    public void setRecording(boolean r) {
        recording = r;
    }

    /**
     * Gets the threshold.
     * 
     * @return the threshold
     */
    public int getThreshold() {
        return threshold;
    }

    /**
     * Sets the threshold.
     * 
     * @param threshold
     *            the new threshold
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Gets the gain.
     * 
     * @return the gain
     */
    public double getGain() {
        return gain;
    }

    /**
     * Checks if is recording.
     * 
     * @return true, if is recording
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Start recording.
     */
    public void startRecording() {
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                channelConfig, audioFormat, bufferSize);
        recorder.startRecording();
        // The flag is left false, so neither read loop runs until setRecording(true) is called.
        recording = false;
    }

    /**
     * Stop recording.
     */
    public void stopRecording() {
        recording = false;
        if (recorder != null) {
            try {
                // If stop or release throws, the exception is printed and recorder keeps its
                // reference.
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Monitor signal.
     * 
     * @return true, if successful
     */
    public boolean monitorSignal() {
        System.out.println("monitor");
        // Reads 1024 samples per call. While idle, the first sample whose magnitude exceeds 127
        // starts a burst and is kept.
        short[] audioBuffer = new short[1024];
        int bufferReadResult;
        int ticks = 0;
        boolean signalDetected = false;
        ShortBuffer pcmBuffer = new ShortBuffer(4096);

        try {
            int index;
            while (isRecording()) {
                bufferReadResult = recorder.read(audioBuffer, 0,
                        audioBuffer.length);
                for (index = 0; index < bufferReadResult; ++index) {
                    if (signalDetected) {
                        pcmBuffer.append(audioBuffer[index]);
                        // signal is silence
                        if (Math.abs(audioBuffer[index]) < 2047) {
                            ticks += 1;
                            // enough quiet samples end the burst
                            if (ticks >= 256) {
                                // 256 consecutive samples below 2047 in magnitude, about 5.8 ms at
                                // 44100 Hz, close the burst. A louder sample resets the count, and
                                // the quiet samples stay in the buffer. The burst is decoded only
                                // if it holds at least 1024 samples, and the buffer is cleared
                                // either way.
                                if (pcmBuffer.size() >= 1024) {
                                    sendDecodedPackets(pcmBuffer);
                                }
                                pcmBuffer.clear();
                                signalDetected = false;
                                ticks = 0;
                            }
                        } else
                            ticks = 0;

                    } else if (Math.abs(audioBuffer[index]) > 127) {
                        signalDetected = true;
                        pcmBuffer.append(audioBuffer[index]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("monitor finish");
        // Returns false whether the loop ended because the flag was cleared or because of an
        // exception, which is printed.
        return false;
    }

    /**
     * Capture signal.
     * 
     * @return true, if successful
     */
    public boolean captureSignal() {
        // Reads 640-sample blocks. The mean absolute value of the last four blocks is kept in
        // buffVar, indexed by ticks modulo 4 and starting from zeros.
        short[] audioBuffer = new short[640];
        int bufferReadResult, i;
        int ticks = 0;
        boolean signalDetected = false;
        float[] buffVar = new float[4];
        float qVar;

        // DataOutputStream writes each short high byte first, which is the order demodulate reads.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                byteArrayOutputStream);
        DataOutputStream dataOutputStream = new DataOutputStream(
                bufferedOutputStream);
        while (recording) {
            bufferReadResult = recorder.read(audioBuffer, 0, audioBuffer.length);
            // If the flag is cleared during the blocking read, false is returned and everything
            // captured is discarded.
            if (!recording)
                return false;
            qVar = 0;
            for (i = 0; i < bufferReadResult && recording; i++) {
                // The cast comes before the division, so small samples still count.
                qVar += (float) Math.abs(audioBuffer[i]) / bufferReadResult;
            }
            buffVar[ticks % 4] = qVar;
            qVar = 0;
            for (i = 0; i < 4; i++) {
                qVar += buffVar[i];
            }
            // For example, block means of 0, 0, 0 and 1600 average to 400, which is above 350, so
            // capture starts with that block written.
            qVar /= 4;
            if (qVar >= 0 && qVar <= 350 && !signalDetected) {
                ticks += 1;
                continue;
            } else if (qVar > 350 && !signalDetected) {
                signalDetected = true;
            }
            // The first average at or below 350 after capture began ends it, and that closing
            // block is not written. Because the average spans four blocks, several quiet blocks
            // can be written before it falls that low.
            if (qVar >= 0 && qVar <= 350 && signalDetected) {
                try {
                    // Closing flushes the BufferedOutputStream into the ByteArrayOutputStream;
                    // without it, toByteArray could miss buffered bytes. saveToFile runs before
                    // decodeSamples because demodulate rewrites raw in place, so the saved file
                    // keeps the samples as recorded.
                    dataOutputStream.close();
                    byte[] raw = byteArrayOutputStream.toByteArray();

                    saveToFile(raw);
                    decodeSamples(raw);
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }

                // Returns true even when decoding found no frame.
                return true;
            } else {
                for (i = 0; i < bufferReadResult && recording; ++i) {
                    try {
                        dataOutputStream.writeShort(audioBuffer[i]);
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                    }
                }
                ticks += 1;
            }
        }
        return false;
    }
}
