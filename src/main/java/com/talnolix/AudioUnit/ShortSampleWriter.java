package com.talnolix.AudioUnit;

/**
 * The Class ShortSampleWriter.
 */
class ShortSampleWriter implements SampleSink
{
	
	/** The encoder. */
	final ToneEncoder encoder;
	
	/** The state. */
	final ToneBuffer state;
	
	
	ShortSampleWriter(ToneEncoder encoder, ToneBuffer state)
	{
		this.encoder = encoder;
		this.state = state;
	}
	
	/* (non-Javadoc)
	 * @see SampleSink#writeSample(double)
	 */
	@Override
	public void writeSample(double val)
	{
		// An amplitude of 32767 keeps every sample within the short range.
		state.writeShort((short)Math.round(state.amplitude * val));
	}
	
}
