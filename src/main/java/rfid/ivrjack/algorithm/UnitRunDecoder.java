/*
 * A PulseCountDecoder variant in which two long half-cycles make a 0 bit and two short ones make a
 * 1 bit.
 */
package rfid.ivrjack.algorithm;

public class UnitRunDecoder extends PulseCountDecoder {

    public UnitRunDecoder(short[] samples) {
        super(samples);
    }

    @Override
    protected int zeroCount() {
        return 2;
    }

    @Override
    protected int oneCount() {
        return 2;
    }
}
