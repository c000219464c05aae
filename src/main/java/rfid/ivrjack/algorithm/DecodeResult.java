/*
 * Wraps one decoded byte frame, repairs its header and classifies it. A frame is a header byte, a
 * length L, a command, L more bytes, and then a checksum at index L+3. The checksum equals the
 * wrapping byte sum of indices 1 to L+2. Every constructor ends in parse, which sets status and
 * may replace data with a longer array.
 */
package rfid.ivrjack.algorithm;

import java.util.List;

public class DecodeResult {

    public static final int STATUS_INVALID = 0;
    public static final int STATUS_VALID = 1;
    public static final int STATUS_PREFIXED = 2;

    /**
     * isKnownCode accepts a command that appears in either table; several codes appear in both.
     */
    private static final byte[] CODES_PRIMARY = {
            0x01, 0x11, 0x03, 0x05, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0D
    };
    private static final byte[] CODES_SECONDARY = {
            0x01, 0x11, 0x02, 0x03, 0x05, 0x07, 0x09, 0x13, 0x15, 0x17, 0x19
    };

    public int status;
    public byte[] data;
    public long elapsedTime;

    public DecodeResult(List bytes) {
        this(bytes, 0L);
    }

    public DecodeResult(List bytes, long ts) {
        this(HexUtil.toByteArray(bytes), ts);
    }

    public DecodeResult(byte[] raw) {
        this(raw, 0L);
    }

    public DecodeResult(byte[] raw, long ts) {
        data = raw;
        elapsedTime = ts;
        parse();
    }

    private boolean isKnownCode(byte code) {
        for (byte c : CODES_PRIMARY) if (c == code) return true;
        for (byte c : CODES_SECONDARY) if (c == code) return true;
        return false;
    }

    private boolean isValidFrame(byte[] data) {
        boolean valid = false;
        // Needs at least L+4 bytes and a known command. Example: 01 02 03 AA BB 6A passes, because
        // 02+03+AA+BB is 0x16A, which wraps to 0x6A in a byte.
        if (data[1] >= 0 && data[1] + 4 <= data.length && isKnownCode(data[2])) {
            byte sum = 0;
            for (int i = 1; i < data[1] + 3; i++) {
                sum += data[i];
            }
            valid = sum == data[data[1] + 3];
        }
        return valid;
    }

    private void parse() {
        if (data[0] == (byte) 0xFE) {
            status = STATUS_PREFIXED;
        } else {
            // When the first byte is wrong, the frame is first treated as having lost its header,
            // and 0x01 is put in front. Only if that check fails is the first byte treated as a
            // damaged header and overwritten with 0x01.
            if (data[0] != 0x01) {
                byte[] raw = new byte[1 + data.length];
                raw[0] = 0x01;
                System.arraycopy(data, 0, raw, 1, data.length);
                if (isValidFrame(raw)) {
                    data = raw;
                    status = STATUS_VALID;
                } else {
                    if (isValidFrame(data)) {
                        data[0] = 0x01;
                        status = STATUS_VALID;
                    } else {
                        status = STATUS_INVALID;
                    }
                }
            } else {
                status = isValidFrame(data) ? STATUS_VALID : STATUS_INVALID;
            }

            if (status == STATUS_INVALID && HexUtil.toHex(data).startsWith("778899")) {
                byte[] raw = new byte[1 + data.length];
                raw[0] = (byte) 0xFE;
                System.arraycopy(data, 0, raw, 1, data.length);
                data = raw;
                status = STATUS_PREFIXED;
            }
        }
    }

    public boolean isValid() {
        // A prefixed frame counts as valid only when 778899 follows the 0xFE. This depends on
        // toHex printing (byte) 0xFE as FE.
        return status == STATUS_VALID || HexUtil.toHex(data).startsWith("FE778899");
    }

    public byte getCommand() {
        return data[2];
    }

    public byte getLength() {
        return data[1];
    }

    @Override
    public String toString() {
        return String.format("结果：%s    数据：%s", isValid() ? "√" : "×", HexUtil.toHexWithSeparator(data, " "));
    }
}
