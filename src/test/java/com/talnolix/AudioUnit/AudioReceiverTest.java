package com.talnolix.AudioUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/** AudioReceiver's own decoding: pulse bits to frames, and the capture's level detection. */
@RunWith(RobolectricTestRunner.class)
public class AudioReceiverTest {

	private final List<Message> sent = new ArrayList<Message>();

	/**
	 * sendMessage and its delayed forms all end in sendMessageAtTime, so messages are recorded
	 * here instead of queued.
	 */
	private final AudioReceiver receiver = new AudioReceiver(new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			sent.add(msg);
			return true;
		}
	});

	/**
	 * Layout: 1, length, cmd, length filler bytes, then the sum of bytes 1 to the second last, mod
	 * 256; frame(0x03, 0) is {1, 0, 3, 3}.
	 */
	private static byte[] frame(int cmd, int length) {
		byte[] f = new byte[length + 4];
		f[0] = 1;
		f[1] = (byte) length;
		f[2] = (byte) cmd;
		for (int i = 3; i < f.length - 1; i++)
			f[i] = (byte) (i * 7);
		for (int i = 1; i < f.length - 1; i++)
			f[f.length - 1] += f[i];
		return f;
	}

	/**
	 * Frames in a row as decodeFrame's bits: a zero and 12 ones (the sync standing for byte 0),
	 * then per byte three zeros, eight bits LSB first (1 = six ones, 0 = three zeros), 12 ones.
	 * Returns the bytes sent to the handler.
	 */
	private byte[] decodeFrames(byte[]... frames) throws Exception {
		BitSet b = new BitSet();
		int pos = 0;
		for (byte[] f : frames) {
			// Arguments are evaluated left to right, so bit pos stays clear and the next 12 bits
			// are set.
			b.set(pos + 1, pos += 13);
			// Starts at 1 because byte 0 is not encoded; the sync stands for it.
			for (int k = 1; k < f.length; k++) {
				pos += 3;
				for (int i = 0; i < 8; i++) {
					if ((f[k] >> i & 1) != 0)
						b.set(pos, pos += 6);
					else
						pos += 3;
				}
				b.set(pos, pos += 12);
			}
		}
		Method decode = AudioReceiver.class.getDeclaredMethod("decodeFrame", BitSet.class);
		decode.setAccessible(true);
		decode.invoke(receiver, b);
		// The last message sent holds the decoded bytes; arg1 is how many of them are valid.
		Message m = sent.get(sent.size() - 1);
		return Arrays.copyOf((byte[]) m.obj, m.arg1);
	}

	private static byte[] concat(byte[]... frames) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] f : frames)
			all.write(f, 0, f.length);
		return all.toByteArray();
	}

	@Test
	public void framesInOneCaptureEachCloseOnTheirOwnLength() throws Exception {
		byte[][] reply = {frame(0x03, 0), frame(0x03, 4), frame(0x0b, 0)};
		assertArrayEquals(concat(reply), decodeFrames(reply));
		// a length byte above 127
		byte[][] long_ = {frame(0x0b, 130), frame(0x0b, 32)};
		assertArrayEquals(concat(long_), decodeFrames(long_));
		// more than the 256-byte buffer holds: what fits is kept
		byte[] f = frame(0x0b, 32);
		byte[][] many = {f, f, f, f, f, f, f, f};
		// Eight 36-byte frames make 288 bytes, so only the first 256 are expected back.
		assertArrayEquals(Arrays.copyOf(concat(many), 256), decodeFrames(many));
	}

	@Test
	public void quietReplyStillStartsCapture() {
		// a 1800 Hz tone at 800 (mean level about 510, over 350) for eight blocks, silence around
		final short[] s = new short[12 * 640];
		// Blocks are 640 samples: four silent, then eight of tone; the mean of |800 sin| is 800 *
		// 2/π, about 509.
		for (int i = 4 * 640; i < 12 * 640; i++)
			s[i] = (short) Math.round(800 * Math.sin(2 * Math.PI * 1800 * i / 44100));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos;

			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, pos++)
					buf[offset + i] = pos < s.length ? s[pos] : 0;
				// About 40 blocks of silence after the tone, recording is switched off so
				// captureSignal can return.
				if (pos > s.length + 40 * 640)
					receiver.setRecording(false);
				return size;
			}
		});
		receiver.startRecording();
		receiver.setRecording(true);
		assertTrue(receiver.captureSignal());
		receiver.stopRecording();
	}
}
