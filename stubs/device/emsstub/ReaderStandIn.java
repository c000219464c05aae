// Stand-in for the audio-jack RFID tag reader (driven by rfid.ivrjack.IvrJackService) in
// Robolectric tests. It hears the commands the app plays (ShadowAudioTrack), decodes their
// 1800/3600 Hz tones, and answers over what the app records (ShadowAudioRecord) with reply frames
// in the reader's own tones: 600 baud, 0 = 1800 Hz, 1 = 3600 Hz, start bit, 8 data bits LSB
// first, two stop bits. Plugged in and out by the headset-plug broadcast. It holds a tag (a UID
// and a 32-byte block of text) given by its caller, or no tag.
package emsstub;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReaderStandIn implements ShadowAudioTrack.OnAudioDataWrittenListener,
		ShadowAudioRecord.AudioRecordSource {

	private static final int RATE = 44100;
	private static final double SAMPLES_PER_BIT = RATE / 600.0;	// 73.5
	private static final int LEAD_IN_BITS = 4;					// idle ones before a reply
	private static final double AMPLITUDE = 0.6 * 32767;		// as it reaches the microphone
	private static final byte[] DEFAULT_KEY = {-1, -1, -1, -1, -1, -1};

	private final int cardId;
	private volatile boolean lowBattery;
	private volatile int tagUid;
	private volatile byte[] tagMemory;	// null: no tag near the reader

	/** What the microphone will hear: replies not yet recorded, each from its due time on. */
	private final ArrayDeque<Reply> pending = new ArrayDeque<Reply>();
	private short[] playing;
	private int playPos;
	private int quiet;

	private static class Reply {
		final long due;
		final short[] samples;

		Reply(long due, short[] samples) {
			this.due = due;
			this.samples = samples;
		}
	}

	/** A reader whose detection answer carries cardId, with no tag near it. */
	public ReaderStandIn(int cardId) {
		this.cardId = cardId;
	}

	/** Holds a tag with this UID whose block 0 holds text (ASCII, padded with zeros to 32 bytes). */
	public ReaderStandIn holdTag(int uid, String text) {
		byte[] memory = new byte[32];
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, memory, 0, Math.min(t.length, memory.length));
		tagUid = uid;
		tagMemory = memory;
		return this;
	}

	/** Takes the tag away. */
	public ReaderStandIn removeTag() {
		tagMemory = null;
		tagUid = 0;
		return this;
	}

	public ReaderStandIn setLowBattery(boolean low) {
		lowBattery = low;
		return this;
	}

	/** Connects to the audio path and sends the headset-plug broadcast (state 1). */
	public void plugIn(Context context) {
		ShadowAudioTrack.addAudioDataListener(this);
		ShadowAudioRecord.setSource(this);
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", 1).putExtra("name", "rfid reader").putExtra("microphone", 1));
	}

	/** Sends the headset-plug broadcast (state 0) and leaves the audio path. */
	public void plugOut(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		ShadowAudioTrack.removeAudioDataListener(this);
		synchronized (this) {
			pending.clear();
			playing = null;
		}
	}

	// ---- what the app plays -------------------------------------------------------------

	@Override
	public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
		if (format != null && format.getEncoding() != AudioFormat.ENCODING_PCM_16BIT)
			return;
		short[] samples = new short[pcm.length / 2];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		byte[] command = demodulate(samples, track.getSampleRate());
		// Robolectric hands over the whole command at once: the reader answers shortly after.
		answer(command, System.currentTimeMillis() + 20);
	}

	/**
	 * FSK to bits by the length of each half cycle (about 12 samples at 1800 Hz, 6 at 3600 Hz),
	 * then bytes as a UART does: find each start bit's falling edge and read the bits at their
	 * middles.
	 */
	static byte[] demodulate(short[] s, int rate) {
		double bitLen = rate / 600.0;
		double halfCycleSplit = rate / 1800.0 / 2 * 0.75;		// between 6.1 and 12.25 at 44.1 kHz
		boolean[] level = new boolean[s.length];
		int runStart = 0;
		for (int i = 1; i <= s.length; i++) {
			if (i == s.length || (s[i] > 0) != (s[runStart] > 0)) {
				boolean one = i - runStart < halfCycleSplit;
				Arrays.fill(level, runStart, i, one);
				runStart = i;
			}
		}
		List<Byte> out = new ArrayList<Byte>();
		int i = 1;
		while (i < s.length) {
			if (!(level[i - 1] && !level[i])) {
				i++;
				continue;
			}
			// start bit must still be 0 at its middle, stop bit 1 at its
			int mid = (int) (i + bitLen / 2);
			int stop = (int) (i + bitLen * 9.5);
			if (stop >= s.length)
				break;
			if (level[mid] || !level[stop]) {
				i++;
				continue;
			}
			int b = 0;
			for (int k = 0; k < 8; k++) {
				if (level[(int) (i + bitLen * (k + 1.5))])
					b |= 1 << k;
			}
			out.add((byte) b);
			i = (int) (i + bitLen * 10);
		}
		byte[] bytes = new byte[out.size()];
		for (int k = 0; k < bytes.length; k++)
			bytes[k] = out.get(k);
		return bytes;
	}

	/**
	 * Commands are [cmd, n, cmd+n, n bytes]; when n > 0 the last of them is the sum of the others.
	 * Replies are [0x01, n, cmd, n bytes, sum of bytes 1..n+2]. A garbled command gets no answer.
	 */
	private void answer(byte[] c, long at) {
		if (c.length < 3 || c[1] < 0 || c.length < 3 + c[1] || c[2] != (byte) (c[0] + c[1]))
			return;
		int n = c[1];
		if (n > 0) {
			byte sum = 0;
			for (int k = 3; k < 2 + n; k++)
				sum += c[k];
			if (sum != c[2 + n])
				return;
		}
		byte[] tag = tagMemory;
		switch (c[0]) {
		case 0x01: // detect: the reader's card id
			send(at, frame(0x01, be32(cardId)));
			break;
		case 0x03: // read tag: acknowledge, then the UID once the field has been searched
			if (lowBattery) {
				send(at, frame(0x02, new byte[] {0x00, 0x01}));
				break;
			}
			send(at, frame(0x03, new byte[0]));
			send(at + 150, frame(0x03, be32(tag == null ? 0 : tagUid)));
			break;
		case 0x0b: { // read block: [selPos|selMask, protOption|blockNo, key x6, blockCount]
			send(at, frame(0x0b, new byte[0]));
			int block = c[4] & 0x07;
			byte[] key = Arrays.copyOfRange(c, 5, 11);
			// a failed read is a 2-byte status frame
			if (tag == null)
				send(at + 100, frame(0x0b, new byte[] {0x00, 0x10}));
			else if (!Arrays.equals(key, DEFAULT_KEY))
				send(at + 100, frame(0x0b, new byte[] {0x00, 0x11}));
			else if ((block + 1) * 32 > tag.length)
				send(at + 100, frame(0x0b, new byte[] {0x00, 0x12}));
			else
				send(at + 100, frame(0x0b, Arrays.copyOfRange(tag, block * 32, block * 32 + 32)));
			break;
		}
		case 0x0f: // reset: forget whatever was still to be sent
			synchronized (this) {
				pending.clear();
				playing = null;
			}
			break;
		default:
			break;
		}
	}

	private static byte[] be32(int v) {
		return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
	}

	private static byte[] frame(int cmd, byte[] payload) {
		int n = payload.length;
		byte[] f = new byte[4 + n];
		f[0] = 0x01;
		f[1] = (byte) n;
		f[2] = (byte) cmd;
		System.arraycopy(payload, 0, f, 3, n);
		byte sum = 0;
		for (int k = 1; k < n + 3; k++)
			sum += f[k];
		f[n + 3] = sum;
		return f;
	}

	// ---- what the app records -------------------------------------------------------------

	private synchronized void send(long due, byte[] frame) {
		pending.add(new Reply(due, modulate(frame)));
	}

	/** The reader's tones: phase-continuous FSK, LEAD_IN_BITS ones and then the framed bytes. */
	static short[] modulate(byte[] bytes) {
		List<Boolean> bits = new ArrayList<Boolean>();
		for (int k = 0; k < LEAD_IN_BITS; k++)
			bits.add(true);
		for (byte b : bytes) {
			bits.add(false);
			for (int k = 0; k < 8; k++)
				bits.add(((b >> k) & 1) != 0);
			bits.add(true);
			bits.add(true);
		}
		short[] s = new short[(int) Math.ceil(bits.size() * SAMPLES_PER_BIT)];
		double phase = 0;
		for (int k = 0; k < s.length; k++) {
			boolean one = bits.get(Math.min((int) (k / SAMPLES_PER_BIT), bits.size() - 1));
			phase += 2 * Math.PI * (one ? 3600 : 1800) / RATE;
			s[k] = (short) Math.round(AMPLITUDE * Math.sin(phase));
		}
		return s;
	}

	/**
	 * Recorded audio: the due replies one after another, else silence. It comes about four times
	 * faster than real time, which keeps the waits short without a busy recording thread.
	 */
	@Override
	public int readInShortArray(short[] buf, int offset, int size, boolean isBlocking) {
		try {
			Thread.sleep(Math.max(1, size * 1000L / RATE / 4));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			int k = 0;
			while (k < size) {
				if (playing == null && quiet > 0) {
					int m = Math.min(size - k, quiet);
					Arrays.fill(buf, offset + k, offset + k + m, (short) 0);
					k += m;
					quiet -= m;
					continue;
				}
				if (playing == null) {
					Reply next = pending.peek();
					if (next == null || next.due > System.currentTimeMillis())
						break;
					pending.poll();
					playing = next.samples;
					playPos = 0;
				}
				int m = Math.min(size - k, playing.length - playPos);
				System.arraycopy(playing, playPos, buf, offset + k, m);
				k += m;
				playPos += m;
				if (playPos == playing.length) {
					// at least 512 quiet samples after each reply, so the app sees its burst end
					playing = null;
					quiet = 512;
				}
			}
			Arrays.fill(buf, offset + k, offset + size, (short) 0);
		}
		return size;
	}
}
