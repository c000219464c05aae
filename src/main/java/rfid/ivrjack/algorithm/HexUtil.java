/*
 * Static helpers that convert between bytes and uppercase hex strings, compare byte arrays, and
 * pad arrays to 8-byte blocks. Hex output has two digits per byte, and %02X prints a negative byte
 * as unsigned, so (byte) 0xFE becomes FE.
 */
package rfid.ivrjack.algorithm;

import java.util.Arrays;
import java.util.List;

/*
    Hex 辅助功能
 */
public class HexUtil {

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static String toHex(byte[] bytes, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", bytes[i + offset]));
        }
        return sb.toString();
    }

    public static String toHexWithSeparator(byte[] bytes, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The delimiter follows every byte, including the last one.
            sb.append(String.format("%02X", b)).append(delimiter);
        }
        return sb.toString();
    }

    public static boolean bytesEqual(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) return false;
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) return false;
        }
        return true;
    }

    public static byte[] fromHex(String hex) {
        // An odd length is rejected first; a pair that is not valid hex makes Integer.parseInt
        // throw NumberFormatException.
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("hex");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException.
     */
    public static byte[] toByteArray(List<Byte> bytes) {
        byte[] array = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            array[i] = bytes.get(i);
        }
        return array;
    }

    public static byte[] padToBlockSize(byte[] src, byte pad) {
        // Pads up to the next multiple of 8, so 13 bytes gain 3 pad bytes and reach 16. Input that
        // is already aligned, including an empty array, is returned as the same array and not
        // copied.
        int padding = src.length % 8 != 0 ? 8 - src.length % 8 : 0;
        if (padding != 0) {
            byte[] dst = new byte[src.length + padding];
            System.arraycopy(src, 0, dst, 0, src.length);
            Arrays.fill(dst, src.length, dst.length, pad);
            return dst;
        } else return src;
    }

    public static byte[] padWithZeros(byte[] src) {
        return padToBlockSize(src, (byte) 0);
    }

}
