package com.talnolix.AudioUnit;

/**
 * The Class ToneConfig: the tone settings ToneEncoder works from.
 */
public class ToneConfig
{
	
	/** The mark frequency in Hz (a zero bit). */
	private int markFrequency;
	
	/** The space frequency in Hz (a one bit). */
	private int spaceFrequency;
	
	/** The sample rate in Hz. */
	private int sampleRate;
	
	/** The bytes per sample, 1 or 2. */
	private int bytesPerSample;
	
	/** The baud rate in symbols per second. */
	private int baudRate;
	
	/**
	 * Instantiates a new tone config.
	 *
	 * @param markFrequency the mark frequency
	 * @param spaceFrequency the space frequency
	 * @param sampleRate the sample rate
	 * @param bytesPerSample the bytes per sample
	 * @param baudRate the baud rate
	 */
	public ToneConfig(int markFrequency, int spaceFrequency, int sampleRate, int bytesPerSample, int baudRate)
	{
		// The values are stored exactly as given. Nothing here checks that bytesPerSample is 1 or
		// 2, or that the rates and frequencies are positive.
		this.markFrequency = markFrequency;
		this.spaceFrequency = spaceFrequency;
		this.sampleRate = sampleRate;
		this.bytesPerSample = bytesPerSample;
		this.baudRate = baudRate;
	}
	
	/**
	 * Every getter returns its constructor argument unchanged, and no setters exist, so a config
	 * never changes after it is built.
	 */
	public int getMarkFrequency()
	{
		return markFrequency;
	}
	
	public int getSpaceFrequency()
	{
		return spaceFrequency;
	}
	
	public int getSampleRate()
	{
		return sampleRate;
	}
	
	public int getBytesPerSample()
	{
		return bytesPerSample;
	}
	
	public int getBaudRate()
	{
		return baudRate;
	}
}
