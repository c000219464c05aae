/*
 * Finds bursts of signal energy and slides a 24-sample window across each one, one sample at a
 * time. At each position it takes one signed value from FourierTransform. The values are grouped
 * into runs of one sign, and each positive run becomes a bit: 1 when its weighted peak is under
 * 40% of the burst's largest peak, 0 otherwise. position carries the resume point from readBits
 * back to decode.
 */
package rfid.ivrjack.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * 窄窗口解码器，按脉冲峰值判别位值
 */
public class NarrowWindowDecoder extends BaseDecoder {

    private static final int WINDOW = 24;    //窗口长度

    private static final double AMPLITUDE_THRESHOLD = Short.MAX_VALUE * 0.1; //阈值 0.1 当作信号开始
    private static final double ENERGY_REF = Math.pow(Short.MAX_VALUE, 2) * WINDOW;    //基准能量
    private static final double MIN_ENERGY = ENERGY_REF * 0.005;    //排除噪音的最低能量

    private short[] window = new short[WINDOW];
    private int position = 0;

    public NarrowWindowDecoder(short[] samples) {
        super(samples);
    }

    /**
     * Gives the sum of squared deviations from the mean, computed as the sum of squares minus the
     * squared sum over WINDOW, so a constant offset adds no energy.
     */
    private double windowVariance(short[] window, int offset) {
        long sum = 0, sqrSum = 0;
        for (int i = 0; i < WINDOW; i++) {
            sum += window[offset + i];
            sqrSum += window[offset + i] * window[offset + i];
        }
        return sqrSum - (double)sum * sum / WINDOW;
    }

    /**
     * Skips quiet samples one at a time and low-energy windows 20 samples at a time. It returns
     * the index where the scan stopped, which is at or past samples.length - WINDOW when no burst
     * is found.
     */
    private int findStart(int offset) {
        int i = offset;
        while (i < samples.length - WINDOW) {
            if (Math.abs(samples[i]) < AMPLITUDE_THRESHOLD) {
                i++;
                continue;
            }
            System.arraycopy(samples, i, window, 0, WINDOW);
            if (!(windowVariance(window, 0) < MIN_ENERGY)) break;
            i += WINDOW * 5 / 6;
        }
        return i;
    }

    /**
     * A run extends while the values keep the sign they have at pos. peak is the largest positive
     * value times the run length, so negative runs get 0 and a wide run outweighs a tall, narrow
     * one.
     */
    private PulseRun readRun(List<Float> bits, int pos) {
        boolean state = bits.get(pos) > 0;
        int ctr = 1;
        for (int i = pos + 1; i < bits.size(); i++) {
            boolean s = bits.get(i) > 0;
            if (s != state) break;
            ctr++;
        }
        PulseRun run = new PulseRun(this);
        run.start = pos;
        run.positive = state;
        run.length = ctr;
        run.peak = 0;
        for (int j = pos; j < pos + ctr; j++) {
            if (bits.get(j) > run.peak) run.peak = bits.get(j);
        }
        run.peak *= run.length;
        return run;
    }

    private List readBits(int offset) {
        List<Float> bits = new ArrayList();
        int pos = offset;

        while (pos < samples.length - WINDOW) {
            System.arraycopy(samples, pos, window, 0, WINDOW);
            double energy = windowVariance(window, 0);
            if (energy < MIN_ENERGY) break;
            bits.add(FourierTransform.transformShort(window, 1).value);
            pos++;
        }
        position = pos + WINDOW;

        //合并脉冲符
        return decodeRuns(bits);
    }

    private List decodeRuns(List<Float> bits) {
        List runs = new ArrayList();
        boolean missRead = false;
        int pos = 0;
        while (pos < bits.size()) {
            PulseRun run = readRun(bits, pos);
            // A run of one value is treated as a misread. Negating it flips its sign, so the
            // second pass merges it with its neighbours; for example, signs + + - + + become one
            // positive run of five.
            if (run.length == 1) {
                missRead = true;
                bits.set(pos, -bits.get(pos));  //标记待回读的数据点位置
            }
            if (run.positive) {
                runs.add(run);
            }
            pos += run.length;
        }
        if (missRead) {
            pos = 0;
            runs.clear();
            while (pos < bits.size()) {
                PulseRun run = readRun(bits, pos);
                if (run.positive) {
                    runs.add(run);
                }
                pos += run.length;
            }
        }

        double max = 0;
        for (int i = 0; i < runs.size(); i++) {
            if (((PulseRun)runs.get(i)).peak > max) max = ((PulseRun)runs.get(i)).peak;
        }

        //加入隐藏锯齿符
        double th = 0.4 * max;
        for (int i = 0; i < runs.size() - 1; i++) {
            if (((PulseRun)runs.get(i)).peak >= th) continue;
            // A low-peak run followed by a long gap gets extra 1 bits, one for each further
            // 12-sample span. Each inserted run copies the current peak and goes in before the
            // current run. Example: a 48-sample gap gives k = 4, so three runs are inserted.
            int k = (((PulseRun)runs.get(i + 1)).start - ((PulseRun)runs.get(i)).start) / 12;
            while (k > 1) {
                PulseRun run = new PulseRun(this);
                run.start = ((PulseRun)runs.get(i)).start + 13;
                run.positive = true;
                run.peak = ((PulseRun)runs.get(i)).peak;
                run.length = 13;
                runs.add(i, run);
                i++;
                k--;
            }
        }

        //转换逻辑值
        List<Boolean> logics = new ArrayList<Boolean>();
        for (int i = 0; i < runs.size(); i++) {
            logics.add(((PulseRun)runs.get(i)).peak < th);
        }
        return logics;
    }

    @Override
    public List decode() {
        List results = new ArrayList();
        position = 0;
        long time = System.currentTimeMillis();

        while (position < samples.length - WINDOW) {
            int offset = findStart(position);
            if (offset == -1) break;

            List bits = readBits(offset);

            // readBits has already moved position forward, so skipping a short burst still makes
            // progress.
            if (bits.size() < 11) continue;
            List bytes = packBytes(bits);
            if (bytes.size() < 3) continue;

            // ts is the time since the previous accepted result, or since decode started for the
            // first result.
            long ts = System.currentTimeMillis() - time;
            time = System.currentTimeMillis();
            results.add(new DecodeResult(bytes, ts));
        }

        return results;
    }
}
