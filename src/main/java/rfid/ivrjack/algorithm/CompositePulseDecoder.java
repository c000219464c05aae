/*
 * Tries ShortRunDecoder, WideWindowDecoder and SegmentDecoder in that order on the same samples,
 * and stops at the first non-empty list in which every result is valid.
 */
package rfid.ivrjack.algorithm;

import java.util.ArrayList;
import java.util.List;

public class CompositePulseDecoder extends BaseDecoder {

    private List<BaseDecoder> decoders = new ArrayList();

    public CompositePulseDecoder(short[] samples) {
        super(samples);
        decoders.add(new ShortRunDecoder(samples));
        decoders.add(new WideWindowDecoder(samples));
        decoders.add(new SegmentDecoder(samples));
    }

    private boolean allValid(List<DecodeResult> results) {
        for (DecodeResult r : results) if (!r.isValid()) return false;
        return true;
    }

    @Override
    public List decode() {
        List<DecodeResult> results = null;
        for (BaseDecoder e : decoders) {
            results = e.decode();
            // Falling through returns SegmentDecoder's list even when it is empty or invalid, so
            // callers still need to check each result.
            if (results.size() > 0 && allValid(results)) break;
        }
        return results;
    }
}
