package com.talnolix.AudioUnit;

/**
 * The Class ToneEncoder.
 */
public class ToneEncoder
{
	
	/** The Constant BIT_ZERO. */
	public static final int BIT_ZERO = 0;
	
	/** The Constant BIT_ONE. */
	public static final int BIT_ONE = 1;
	
	/** The Constant LEAD_IN_BITS. */
	private static final int LEAD_IN_BITS = 88;
	
	/** The samples per symbol. */
	int samplesPerSymbol;
	
	/** The config. */
	private ToneConfig config = null;
	
	/**
	 * Instantiates a new tone encoder.
	 *
	 * @param config the config
	 */
	public ToneEncoder(ToneConfig config)
	{
		this.config = config;
	}
	
	/**
	 * Buffer size.
	 *
	 * @param payloadSize the payload size
	 * @return the int
	 */
	public int bufferSizeFor(int payloadSize)
	{
		// 88 lead-in bits plus 11 bits per byte; for example 2 bytes at 44100/600 gives round(110
		// * 73.5 + 0.5) = 8086 samples, which is 16172 bytes.
		int databits = LEAD_IN_BITS + (payloadSize * 11);
		return Math.round(
				(float) (config.getSampleRate() * databits / (float) config.getBaudRate() + 0.5))
				* config.getBytesPerSample();

	}
	
	/**
	 * Encode.
	 *
	 * @param text the text
	 * @return the tone buffer
	 */
	public ToneBuffer encode(byte[] text)
	{
		return encodeRange(text, 0, text.length);
	}
	
	/**
	 * Encode range.
	 *
	 * @param data the data
	 * @param offset the offset
	 * @param length the length
	 * @return the tone buffer
	 */
	public ToneBuffer encodeRange(byte[] data, int offset, int length)	{
		
		ToneBuffer buffer = null;
		
		// Returns null when the range runs past the end of the array.
		if (length > data.length - offset)
			return null;
		
		byte[] signalBuff = new byte[bufferSizeFor(length)];
		buffer = new ToneBuffer();
		
		if(config.getBytesPerSample() == 1)
		{
			buffer.amplitude = 127.0f;
			buffer.setSink(new ByteSampleWriter(this, buffer));
		}
		else if(config.getBytesPerSample() == 2)
		{
			buffer.amplitude = 32767.0f;
			buffer.setSink(new ShortSampleWriter(this, buffer));
		}
		
		buffer.phase = 0d;
		buffer.buffer = signalBuff;
		// buffer.samplesPerSymbol is always 0 at this point, so this is 44100 / 600 = 73 with
		// integer division.
		samplesPerSymbol = (config.getSampleRate() + buffer.samplesPerSymbol) / config.getBaudRate(); 
		buffer.markStep = (2 * Math.PI * config.getMarkFrequency() / config.getSampleRate());
		buffer.spaceStep = (2 * Math.PI * config.getSpaceFrequency() / config.getSampleRate());
		
		// The lead-in is a run of ones that the receiver can lock onto.
		for (int mark = 0; mark < LEAD_IN_BITS; mark++)
		{
			emitTone(buffer, BIT_ONE);
		}
		for (int i = offset; i < offset + length; i++)
		{
			encodeByte(data[i], buffer);
		}
		
		return buffer;
	}
	
	/**
	 * Encode byte.
	 *
	 * @param val the val
	 * @param signal the signal
	 */
	public void encodeByte(byte val, ToneBuffer signal)
	{
		// start bit, eight data bits (LSB first), two stop bits
		emitTone(signal, BIT_ZERO);
		
		for (int i = 0; i < 8; i++)
		{
			// Bits are taken from least significant to most significant.
			if ((val & (1 << i)) == 0)
				emitTone(signal, BIT_ZERO);
			else
				emitTone(signal, BIT_ONE);
		}
		
		emitTone(signal, BIT_ONE);
		emitTone(signal, BIT_ONE);
	}
	
	/**
	 * Emit tone.
	 *
	 * @param signal the signal
	 * @param bit the bit
	 */
	public void emitTone(ToneBuffer signal, int bit)
	{
		// A zero bit uses the mark frequency and a one bit uses the space frequency.
		double phaseStep = (bit == BIT_ZERO) ? signal.markStep : signal.spaceStep;
		for (int samples = 1; samples <= samplesPerSymbol; samples++)
		{
			// Phase carries over between symbols so the waveform stays continuous.
			signal.phase = signal.phase + phaseStep;
			signal.getSink().writeSample(Math.sin(signal.phase));
		}
	}
	
	
}
