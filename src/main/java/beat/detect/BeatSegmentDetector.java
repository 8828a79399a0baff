/*
 * Runs one BeatDetector2 evaluation over a waveform's full sample count; null arguments or any
 * exception give a logged false.
 */
package beat.detect;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;

import qrs.ecg.Bounds;
import qrs.ecg.LeadBuffer;
import qrs.ecg.Segment2;
import qrs.ecg.Waveform;

/** Wraps {@link BeatDetector2} with error handling and logging. */
public class BeatSegmentDetector extends LoggedComponent {

    public BeatSegmentDetector(PlatformAdapter a) {
        super(a);
    }

    public boolean detectSegment(Waveform src, LeadBuffer data,
                                 Segment2 seg,
                                 Bounds clip) {
        assert logger != null;
        boolean found = false;
        try {
            // The detector is built before the null checks, so its constructor can receive null
            // arguments; anything it throws is caught below.
            BeatDetector2 det =
                    new BeatDetector2(src, seg, clip, logger);
            if (src != null && data != null && seg != null &&
                    clip != null) {
                found = det.evaluate(data, src.getSampleCount(),
                        true);
            } else {
                logger.logOemError("BeatDetector", 0,
                        "BeatdetDllServer::DetectSegment - arg");
            }
        } catch (Exception ex) {
            logger.logExceptionMessage("BeatdetDllServer::DetectSegment");
        }
        return found;
    }
}
