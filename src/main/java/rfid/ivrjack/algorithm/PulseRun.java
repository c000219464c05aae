package rfid.ivrjack.algorithm;

/**
 * A run of same-sign values found by NarrowWindowDecoder: where it starts, its sign, how many
 * values it spans and its weight (largest value times length for positive runs).
 */
class PulseRun {

    final NarrowWindowDecoder owner;

    public int start;
    public boolean positive;
    public int length;
    /**
     * For positive runs the largest value times length, e.g. 0.5 over 4 values gives 2.0.
     */
    public double peak;

    PulseRun(NarrowWindowDecoder owner) {
        this.owner = owner;
    }
}
