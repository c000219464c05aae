package com.talnolix.AudioUnit;

/**
 * The Class ToneBuffer.
 */
public class ToneBuffer
{
	
	/** The buffer. */
	public byte[] buffer = null;
	
	/** The write pos. */
	public int writePos = 0;
	
	/** The samples per symbol. */
	public int samplesPerSymbol = 0;
	
	/** The phase. */
	public double phase = 0d;
	
	/** The zero phase step. */
	public double markStep = 0d;
	
	/** The one phase step. */
	public double spaceStep = 0d;
	
	/** The amplitude. */
	public float amplitude = 0f;
	
	/** The sample sink. */
	public SampleSink sink = null;
	
	/**
	 * Gets the sample sink.
	 *
	 * @return the sample sink
	 */
	public SampleSink getSink()
	{
		return sink;
	}
	
	public void writeByte(byte b)
	{
		buffer[writePos] = b;
		writePos++;
	}
	
	/**
	 * Sets the sample sink.
	 *
	 * @param s the new sample sink
	 */
	public void setSink(SampleSink s)
	{
		this.sink = s;
	}	
	
	/**
	 * Write short.
	 *
	 * @param val the val
	 */
	public void writeShort(final short val)
	{
		buffer[writePos]   = (byte) val;
		// Little-endian: the low byte goes first.
		buffer[writePos+1] = (byte) (val >>> 8);
		writePos = writePos + 2;
	}
	
	/**
	 * Write bytes.
	 *
	 * @param val the val
	 */
	public void writeBytes(final byte[] val)
	{
		// Copies only the first two bytes but advances writePos by the full array length.
		buffer[writePos] = val[0];
		buffer[writePos+1] = val[1];
		writePos += val.length;
	}
}
