/*
 * Finds the start of a burst, then reads one bit per 73-sample window by comparing the amplitudes
 * that FourierTransform.transformBin returns at 3 and 6: the bit is 1 when the value at 6 is
 * larger. When the two amplitudes are close, the window start is moved to the nearby offset where
 * they differ most. decode repeats findStart and readBits from position until no burst remains.
 */
package rfid.ivrjack.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * 宽窗口解码器，按两个频点的幅值比较判别位值
 */
public class WideWindowDecoder extends BaseDecoder {

    private static final int WINDOW = 73;    //窗口长度
    private static final double SPLIT_RATIO = 0.5;
    private static final int SEARCH_RANGE = 20;  //浮动范围

    private static final double MAX_ASYMMETRY = 0.6;     //最大不对称系数δ＝0.6
    private static final double AMPLITUDE_THRESHOLD = Short.MAX_VALUE * 0.1; //阈值 0.1 当作无信号
    private static final double ENERGY_REF = Math.pow(Short.MAX_VALUE, 2) * WINDOW;    //基准能量
    private static final double LOW_ENERGY = ENERGY_REF * 0.001;    //0.1%的最低能量
    private static final double HIGH_ENERGY = ENERGY_REF * 0.005;    //排除噪音的最低能量

    private short[] window = new short[WINDOW];
    private int position = 0;

    public WideWindowDecoder(short[] samples) {
        super(samples);
    }

    private double windowVariance(short[] window, int offset) {
        long sum = 0, sqrSum = 0;
        for (int i = 0; i < WINDOW; i++) {
            sum += window[offset + i];
            sqrSum += window[offset + i] * window[offset + i];
        }
        return sqrSum - (double)sum * sum / WINDOW;
    }

    /**
     * Skips quiet samples one at a time, low-variance windows 60 samples at a time, and windows
     * with too little combined energy at 3 and 6 ten samples at a time. Returns -1 when no window
     * qualifies.
     */
    private int findStart(int offset) {
        int index = -1, i = offset;
        while (i < samples.length - WINDOW) {
            if (Math.abs(samples[i]) < AMPLITUDE_THRESHOLD) {
                i++;
                continue;
            }
            System.arraycopy(samples, i, window, 0, WINDOW);

            //滤除噪音
            double variance = windowVariance(window, 0);
            if (variance < HIGH_ENERGY) {
                i += 60;
                continue;
            }
            //复杂运算，仅仅用于获取语音信号首
            double a = FourierTransform.transformBin(window, 3).amplitude(), b = FourierTransform.transformBin(window, 6).amplitude(), energy = (a * a + b * b) / WINDOW;
            if (energy >= LOW_ENERGY) {
                index = i;
                break;
            }
            i += WINDOW / 7;
        }
        return index;
    }

    /**
     * Tries each offset within 20 samples of pos, bounded by the end of the data. It keeps any
     * offset whose asymmetry beats the best so far and rewrites the last bit with that offset's
     * value; it returns pos when none does. It overwrites the shared window buffer, which readBits
     * refills before each use.
     */
    private int refineEdge(int pos, List bits, double mr1split) {
        int p = pos - SEARCH_RANGE, best = pos;
        while (p <= pos + SEARCH_RANGE && p <= samples.length - WINDOW) {
            //细化位置
            if (p != pos) {
                System.arraycopy(samples, p, window, 0, WINDOW);
                //复杂运算，仅仅用于获取不对称系数，判断转换边界
                double mr12 = FourierTransform.transformBin(window, 3).amplitude(), mi12 = FourierTransform.transformBin(window, 6).amplitude(), pw_r1 = Math.abs(mi12 - mr12) / (mi12 + mr12);
                if (pw_r1 > mr1split) {
                    mr1split = pw_r1;
                    best = p;
                    bits.set(bits.size() - 1, mi12 > mr12);
                }
            }
            p++;
        }

        return best;
    }

    private List readBits(int offset) {
        List bits = new ArrayList();
        double offsetExt = 0.5;
        int pos = offset;

        while (pos < samples.length - WINDOW) {
            System.arraycopy(samples, pos, window, 0, WINDOW);

            //复杂运算，仅仅用于获取不对称系数，判断单脉冲及转换边界
            double mr1 = FourierTransform.transformBin(window, 3).amplitude(), mi1 = FourierTransform.transformBin(window, 6).amplitude();
            double energy = (mr1 * mr1 + mi1 * mi1) / WINDOW;
            if (energy < LOW_ENERGY) break;

            //确定当前位的值
            bits.add(mi1 > mr1);

            //不对称系数
            double mr1split = Math.abs(mi1 - mr1) / (mr1 + mi1);

            //有转换，不对称系数较小，转换边界搜索，细化位置
            if (bits.size() > 1 && mr1split < MAX_ASYMMETRY) {
                pos = refineEdge(pos, bits, mr1split);
            }

            pos += WINDOW;

            // offsetExt goes 1.0, 1.5, 1.0, 1.5 and so on, adding one extra sample every second
            // bit, so bits advance 73.5 samples on average.
            offsetExt += 0.5;   //多余周波数取整
            while (offsetExt > 1.0) {
                offsetExt -= 1.0;
                pos++;
            }
        }

        position = pos;
        return bits;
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
            // findStart has already checked the first window's energy, so readBits always advances
            // position before a short read is skipped.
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
