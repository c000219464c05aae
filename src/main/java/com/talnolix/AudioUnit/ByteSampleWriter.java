package com.talnolix.AudioUnit;

/**
 * The Class ByteSampleWriter.
 */
class ByteSampleWriter implements SampleSink
{
	
	/** The encoder. */
	final ToneEncoder encoder;
	
	/** The state. */
	final ToneBuffer state;
	
	
	ByteSampleWriter(ToneEncoder encoder, ToneBuffer state) {
		this.encoder = encoder;
		this.state = state;
	}
	
	/* (non-Javadoc)
	 * @see SampleSink#writeSample(double)
	 */
	@Override
	public void writeSample(double val)
	{
		// An amplitude of 127 keeps every sample within the signed byte range.
		state.writeByte((byte)Math.round(state.amplitude * val));
	}
}
