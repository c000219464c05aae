package rfid.ivrjack.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnolix.AudioUnit.ToneBuffer;
import com.talnolix.AudioUnit.ToneConfig;
import com.talnolix.AudioUnit.ToneEncoder;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The reader's replies come back as the same 600-baud 1800/3600 Hz tones ToneEncoder makes; the
 * decoder chain AudioReceiver uses must give back the frame, with and without noise.
 */
public class ToneDecodeTest {

	/**
	 * 44100 / 600 = 73.5 samples per bit; 73 is used for the cut below.
	 */
	private static final int SYMBOL = 73;	// ToneEncoder's samples per bit at 44100/600

	/** frame -> ToneEncoder tones, lead-in cut to a few ones, silence around, gaussian noise. */
	private static short[] tones(byte[] frame, double noise) {
		// buffer holds 16-bit samples as little-endian byte pairs, hence length / 2.
		ToneBuffer b = new ToneEncoder(new ToneConfig(1800, 3600, 44100, 2, 600)).encode(frame);
		// (88 - 4) × 73 = 6132 samples are dropped, keeping 4 lead-in bits.
		int skip = (88 - 4) * SYMBOL, n = b.buffer.length / 2 - skip;
		// 300 silent samples lead and trail the tones.
		short[] s = new short[n + 600];
		// Fixed seed, so the noisy case is the same on every run.
		Random r = new Random(42);
		for (int i = 0; i < n; i++) {
			int k = 2 * (skip + i);
			// Scaled to 0.7 to leave headroom; noise 0.08 is a standard deviation of about 2621.
			double v = 0.7 * (short) ((b.buffer[k] & 0xff) | (b.buffer[k + 1] << 8)) + noise * 32767 * r.nextGaussian();
			// Clamped so a noise peak cannot wrap around on the cast to short.
			s[300 + i] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
		}
		return s;
	}

	/**
	 * Frame: 1, payload length, command, payload, then the low byte of the sum of all bytes but
	 * the first and last; frame(0x03) is {1, 0, 3, 3}.
	 */
	private static byte[] frame(int cmd, byte... payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = 1;
		f[1] = (byte) payload.length;
		f[2] = (byte) cmd;
		System.arraycopy(payload, 0, f, 3, payload.length);
		for (int i = 1; i < f.length - 1; i++)
			f[f.length - 1] += f[i];
		return f;
	}

	@Test
	public void tonesRoundTripCleanAndNoisy() {
		byte[] block = new byte[32];
		// The 20-digit number fills the start of a 32-byte block; the rest is zero.
		System.arraycopy("31106101112013120008".getBytes(), 0, block, 0, 20);
		byte[][] frames = {frame(0x03), frame(0x03, new byte[] {(byte) 0xA1, 0x02, (byte) 0xC3, 0x04}), frame(0x0b, block)};
		for (byte[] f : frames) {
			for (double noise : new double[] {0, 0.08}) {
				List<DecodeResult> results = new CompositePulseDecoder(tones(f, noise)).decode();
				assertEquals("one frame at noise " + noise, 1, results.size());
				assertTrue(results.get(0).isValid());
				assertArrayEquals(f, results.get(0).data);
			}
		}
		// a stretch of silence or noise alone gives nothing
		assertEquals(0, new CompositePulseDecoder(new short[8000]).decode().size());
	}

	@Test
	public void replyCutOffMidToneDecodesWithoutError() {
		// the samples may end inside a reply; at some cuts a bit's edge search reaches the end
		short[] s = tones(frame(0x03, new byte[] {(byte) 0xA1, 0x02, (byte) 0xC3, 0x04}), 0);
		// No assertion: each cut passes if decode throws nothing.
		for (int n = 2150; n < 2300; n++)
			new WideWindowDecoder(Arrays.copyOf(s, n)).decode();
	}

	@Test
	public void frameAndPrefixRules() {
		byte[] uid = frame(0x03, new byte[] {(byte) 0xA1, 0x02, (byte) 0xC3, 0x04});
		DecodeResult ok = new DecodeResult(uid.clone());
		assertEquals(DecodeResult.STATUS_VALID, ok.status);
		assertEquals(0x03, ok.getCommand());
		assertEquals(4, ok.getLength());

		// first byte lost: put back
		byte[] lost = new byte[uid.length - 1];
		System.arraycopy(uid, 1, lost, 0, lost.length);
		DecodeResult restored = new DecodeResult(lost);
		assertTrue(restored.isValid());
		assertArrayEquals(uid, restored.data);

		// first byte garbled: overwritten
		byte[] garbled = uid.clone();
		garbled[0] = 0x7f;
		DecodeResult fixed = new DecodeResult(garbled);
		assertTrue(fixed.isValid());
		assertArrayEquals(uid, fixed.data);

		// wrong sum, unknown command, length past the end
		byte[] badSum = uid.clone();
		badSum[badSum.length - 1]++;
		assertFalse(new DecodeResult(badSum).isValid());
		assertFalse(new DecodeResult(frame(0x0f)).isValid());
		byte[] cut = new byte[uid.length - 1];
		System.arraycopy(uid, 0, cut, 0, cut.length);
		assertFalse(new DecodeResult(cut).isValid());

		// unchecked 778899 data is kept behind an FE prefix
		DecodeResult raw = new DecodeResult(new byte[] {0x77, (byte) 0x88, (byte) 0x99, 0x10, 0x20});
		assertEquals(DecodeResult.STATUS_PREFIXED, raw.status);
		assertTrue(raw.isValid());
		assertEquals("FE778899", HexUtil.toHex(raw.data, 0, 4));
		// An FE start other than FE778899 is marked prefixed but is not valid.
		DecodeResult otherFe = new DecodeResult(new byte[] {(byte) 0xFE, 0x01, 0x02});
		assertEquals(DecodeResult.STATUS_PREFIXED, otherFe.status);
		assertFalse(otherFe.isValid());
	}
}
