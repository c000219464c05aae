package com.talnolix.AudioUnit;

/**
 * Receives the samples ToneEncoder generates, each in -1..1.
 */
public interface SampleSink
{
	
	/**
	 * Write sample.
	 *
	 * @param val the val
	 */
	public void writeSample(double val);
}
