/*
 * Decodes bits from the lengths of same-sign sample runs (half-cycles). Runs of 9 to 14 samples
 * count toward a 0, and runs of 4 to 8 count toward a 1. A subclass sets how many consecutive runs
 * make each bit. decode alternates findStart and readBits, and position carries the resume point
 * between them.
 */
package rfid.ivrjack.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * 脉宽解码器
 */
public abstract class PulseCountDecoder extends BaseDecoder {

    protected static final int MIN_RUN = 4;
    protected static final int MID_RUN = 9;
    protected static final int MAX_RUN = 14;

    private int position;

    public PulseCountDecoder(short[] samples) {
        super(samples);
    }

    /**
     * Returns the first run start at or after offset whose run is 4 to 14 samples long, or -1 if
     * no such run remains.
     */
    private int findStart(int offset) {
        int index = -1, i = offset;
        while (i < samples.length) {
            int run = runLength(i);
            if (isValidRun(run)) {
                index = i;
                break;
            }
            i += run;
        }
        return index;
    }

    private List readBits(int offset) {
        List bits = new ArrayList();
        int pos = offset, numZeros = 0, numOnes = 0;

        // Stops at a run outside 4 to 14 samples, or when a run of the other kind interrupts a bit
        // that is partly counted. findStart guarantees a valid first run, so position always moves
        // past offset.
        while (pos < samples.length) {
            int run = runLength(pos);
            if (!isValidRun(run)) break;
            if (run >= MID_RUN && run <= MAX_RUN) {   //0
                if (numOnes > 0) break;
                numZeros++;
                if (numZeros == zeroCount()) { bits.add(false); numZeros = 0; }
            } else { //1
                if (numZeros > 0) break;
                numOnes++;
                if (numOnes == oneCount()) { bits.add(true); numOnes = 0; }
            }
            pos += run;
        }
        position = pos;

        return bits;
    }

    private boolean isValidRun(int length) {
        return length >= MIN_RUN && length <= MAX_RUN;
    }

    protected abstract int zeroCount();

    protected abstract int oneCount();

    private int runLength(int offset) {
        // Zero is grouped with negative samples. The result is at least 1, so callers that step by
        // run length always advance.
        boolean high = samples[offset] > 0;
        int len = 1, pos = offset + 1;
        while (pos < samples.length) {
            if (samples[pos] > 0 ^ high) break;
            len++;
            pos++;
        }
        return len;
    }

    @Override
    public List decode() {
        List results = new ArrayList();
        position = 0;
        long time = System.currentTimeMillis();

        while (position < samples.length) {
            int offset = findStart(position);
            if (offset == -1) break;

            List bits = readBits(offset);
            if (bits.size() < 11) continue;

            List bytes = packBytes(bits);
            if (bytes.size() < 3) continue;

            long ts = System.currentTimeMillis() - time;
            time = System.currentTimeMillis();
            results.add(new DecodeResult(bytes, ts));
        }

        return results;
    }

}
