/*
 * A pair of sample indices marking a span; its length is end minus start.
 */
package rfid.ivrjack.algorithm;

class Segment {

    public int start, end;

    public int length() {
        return end - start;
    }
}
