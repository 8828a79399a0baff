/*
 * Runs a MorphologyMeasurer built from the lead set's bitsPerSample and gain over that LeadSet and
 * returns its result. A null set or any thrown exception is logged and yields false.
 */
package app.wave;

import qrs.ecg.EcgRecord;
import qrs.ecg.LeadSet;

import utility.Logger.CardiologyLogger;

public class WaveBoundariesRunner extends EcgRecord {
    public boolean analyze(LeadSet cd, CardiologyLogger logger) {
        boolean ok = false;
        if (cd != null) {
            try {
                return new MorphologyMeasurer(cd.getBitsPerSample(), cd.getGain(), logger).measure(cd);
            } catch (Exception e) {
                logger.logMemoryError(toString(), 0);
                return ok;
            }
        }
        logger.logOemError("WaveBoundariesDll", 0, "cd null");
        return ok;
    }
}
