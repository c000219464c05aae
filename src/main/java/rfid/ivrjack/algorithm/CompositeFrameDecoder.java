/*
 * Runs UnitRunDecoder and then NarrowWindowDecoder over the same samples, and returns the first
 * result list that is non-empty and in which DecodeResult.isValid holds for every entry.
 */
package rfid.ivrjack.algorithm;

import java.util.ArrayList;
import java.util.List;

public class CompositeFrameDecoder extends BaseDecoder {

    private List<BaseDecoder> decoders = new ArrayList();

    public CompositeFrameDecoder(short[] samples) {
        super(samples);
        decoders.add(new UnitRunDecoder(samples));
        decoders.add(new NarrowWindowDecoder(samples));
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
            // If neither decoder qualifies, the loop ends with the last decoder's list, which may
            // be empty or hold invalid results.
            if (results.size() > 0 && allValid(results)) break;
        }
        return results;
    }
}
