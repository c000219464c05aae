/*
 * Splits the samples into energetic segments, stepping in 73-sample blocks. Within each segment it
 * estimates a bit period from paired half-cycles, then samples one bit per period using the
 * FourierTransform amplitude. Segments under 500 samples, and results with fewer than 22 bits or
 * fewer than two bytes, are dropped. Results carry no elapsed time.
 */
package rfid.ivrjack.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * 先按能量划分信号区间，再在区间内逐位采样解码
 */
public class SegmentDecoder extends BaseDecoder {

    public static final long ENERGY_THRESHOLD = 5368381L;   //最低信号能量
    public static final double BIT_RATIO_LIMIT = 0.25;

    public static final int WINDOW = 73;    //窗口长度

    public SegmentDecoder(short[] samples) {
        super(samples);
    }

    /**
     * Walks from k toward end in steps of the mean segment length, snapping onto each segment
     * start once within 12 samples of it, and counts the steps. period is three times the mean
     * step; for example, 100 steps over 2450 samples give 73.5.
     */
    private double estimatePeriod(List<Segment> segs, int start, int end) {
        double period;
        if (segs.size() == 0) {
            period = 73.5;    //默认周期
        } else {
            int sum = 0;
            for (Segment s : segs) sum += s.length();
            double avgLen = (double)sum / segs.size();

            int i = 0, ctr = 0, k = (int)((segs.get(0).start - start) % 24.5);
            double pos;
            for (pos = k; pos < end; pos += avgLen) {
                if (i < segs.size() && pos >= segs.get(i).start - 12) {
                    pos = segs.get(i).start;
                    i++;
                }
                ctr++;
            }
            period = (pos - k) / ctr * 3.0;
        }
        return period;
    }

    private List sampleBits(int start, int end) {
        List<Segment> transitions = findTransitions(samples, start, end, true);
        double period = estimatePeriod(transitions, start, end);

        List bits = new ArrayList();
        double pos = start - 12;
        while (pos < 0) pos += period;
        while (pos < end) {
            // The bit is 1 when this ratio is under 0.25: the transformWindow amplitude at 3
            // divided by the square root of the window's sum of squares times 73.
            double ratio = FourierTransform.transformWindow(samples, (int)pos, 3).amplitude() / Math.sqrt(SignalStats.sumOfSquares(samples, (int)pos, WINDOW) * 73.0);
            bits.add(ratio < BIT_RATIO_LIMIT);
            pos += period;
        }

        return bits;
    }

    /**
     * Records a segment over two adjacent half-cycles of 9 to 15 samples each, when the second
     * half-cycle is non-positive (isForward true) and the pair spans at least 23 samples. Example:
     * crossings at 100, 112 and 124, with samples 112 to 123 non-positive, give a segment from 100
     * to 124.
     */
    private List<Segment> findTransitions(short[] samples, int start, int end, boolean isForward) {

        ArrayList segs = new ArrayList();
        boolean lastSign = samples[0] > 0;
        int i, highSegs = 0, prevTransition = 0, transition = 0;
        for (i = start; i < end; i++) {
            boolean sign = samples[i] > 0;
            if (sign ^ lastSign) {
                int lengthDiff = i - transition;
                if (lengthDiff >= 9 && lengthDiff <= 15) {
                    if (highSegs != 0 && lastSign == false == isForward && i - prevTransition >= 23) {
                        Segment s = new Segment();
                        s.start = prevTransition;
                        s.end = i;
                        segs.add(s);
                    }
                    highSegs++;
                } else highSegs = 0;
                prevTransition = transition;
                transition = i;
            }
            lastSign = sign;
        }

        return segs;
    }

    /**
     * Finds the first block at or after start whose deviation energy reaches ENERGY_THRESHOLD,
     * then the first later block that falls below it. At the end of the data, the segment closes
     * one block before where the scan stopped. Returns null when no start is found or the range is
     * empty.
     */
    private Segment findSegment(int start) {
        //find
        int begin = -1, mark = start;
        while (mark < samples.length - WINDOW) {
            double energy = SignalStats.sumSquaredDeviation(samples, mark, WINDOW);
            if (energy >= ENERGY_THRESHOLD) {
                begin = mark;
                break;
            }
            mark += WINDOW;
        }
        //calm
        int ending = -1;
        while (mark < samples.length - WINDOW) {
            double energy = SignalStats.sumSquaredDeviation(samples, mark, WINDOW);
            if (energy < ENERGY_THRESHOLD) {
                ending = mark;
                break;
            }
            mark += WINDOW;
        }
        if (ending == -1) ending = mark - WINDOW;
        Segment seg = begin != -1 && ending > begin ? new Segment() : null;
        if (seg != null) {
            seg.start = begin;
            seg.end = ending;
        }
        return seg;
    }

    @Override
    public List decode() {
        List results = new ArrayList();
        int position = 0;
        while (position < samples.length - WINDOW) {
            Segment seg = findSegment(position);
            if (seg == null) break;
            // Resuming one block after the segment end keeps the scan moving, even for segments
            // that are skipped.
            position = seg.end + WINDOW;
            if (seg.length() < 500) continue;   //信号区间过短

            List bits = sampleBits(seg.start, seg.end);
            if (bits.size() < 22) continue;

            List bytes = packBytes(bits);
            if (bytes.size() < 2) continue;

            results.add(new DecodeResult(bytes));
        }
        return results;
    }
}
