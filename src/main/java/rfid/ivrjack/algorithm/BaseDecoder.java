/*
 * Keeps the raw audio samples that every decoder reads, and turns a decoded bit list into bytes.
 * Subclasses implement decode(). packBytes expects 11-bit frames: a 0 start bit, eight data bits
 * with the least significant bit first, then two 1 bits.
 */
package rfid.ivrjack.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础解码器
 */
public abstract class BaseDecoder {

    protected short[] samples;

    public BaseDecoder(short[] samples) {
        this.samples = samples; //原始数据
    }

    public abstract List decode();

    /**
     * Changes the caller's list in place. Leading bits are removed, or a false is inserted at the
     * front, so the best-scoring offset becomes frame start; any bits left after the last full
     * 11-bit frame are ignored.
     */
    protected List packBytes(List bits) {
        int syncPos = 0, 有效位数 = 0;
        // Scores each of the 12 candidate offsets with one point per framing bit that has its
        // expected value; the strict > keeps the earliest offset among equal scores.
        for (int i = 0; i <= 11; i++) {
            int k = 0;
            for (int j = 0; j < (bits.size() - i) / 11; j++) {
                if (!(Boolean)bits.get(j * 11 + i)) k++;   //起始位应当为0
                if ((Boolean)bits.get(j * 11 + i + 9)) k++;  //结束位应当为1
                if ((Boolean)bits.get(j * 11 + i + 10)) k++;  //无用位应当为1
            }
            if (k > 有效位数) {
                syncPos = i;
                有效位数 = k;
            }
        }

        //丢弃多余的位以便凑成若个字节的长度
        if (syncPos == 10) bits.add(0, false);
        else for (int i = 0; i < syncPos; i++) bits.remove(0);

        int count = bits.size() / 11;
        List<Byte> bytes = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            byte b = 0;
            for (int p = 0; p < 8; p++) {
                if ((Boolean)bits.get(i * 11 + p + 1)) b |= (byte) (1 << p);  //低位在前，高位在后
            }
            bytes.add(b);
        }

        return bytes;
    }

}
