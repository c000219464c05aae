/*
 * A PulseCountDecoder variant in which six long half-cycles make a 0 bit and twelve short ones
 * make a 1 bit.
 */
package rfid.ivrjack.algorithm;

public class ShortRunDecoder extends PulseCountDecoder {

    public ShortRunDecoder(short[] samples) {
        super(samples);
    }

    @Override
    protected int zeroCount() {
        return 6;
    }

    @Override
    protected int oneCount() {
        return 12;
    }
}
