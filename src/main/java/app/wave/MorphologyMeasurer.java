/*
 * Locates the P-wave, QRS and T-wave boundaries of one beat by combining per-lead detector results
 * over 24 lead slots, then turns them into intervals, frontal plane angles and per-lead wave
 * measurements. measure builds a PitchTracker, QrsDetector, PathOptimizer and BoundaryFinder for
 * each slot, loads any preset boundaries flagged in the first header lead, and calls measureBeat.
 * measureBeat smooths the leads twice, with each filter run forward and then backward, takes QRS
 * onset and offset from medians over the leads, shifts the isoelectric level out of the signals,
 * narrows the QRS with the path detectors, and then finds the T-wave end and finally the P-wave.
 * The boundary fields and their Fixed flags are shared by every step; most writes skip a boundary
 * whose flag is set, and a value of 0 means not found. When detection succeeds on a standard lead
 * set, the 12 standard leads are measured and the record is serialised into the input's header.
 */
package app.wave;

import app.core.IirBandFilter;
import app.core.MovingAverage;
import qrs.ecg.EcgRecord;
import qrs.ecg.Lead;
import qrs.ecg.LeadSet;
import qrs.ecg.LeadType;
import qrs.ecg.WaveMeasure;
import utility.Logger.CardiologyLogger;

/**
 * Detects the fiducial points of a median beat jointly over all leads and derives
 * the interval, amplitude and frontal plane angle measurements from them.
 */

public class MorphologyMeasurer extends EcgRecord
{
    /**
     * Mirrors the class's desired assertion status, so every argument and state check below runs
     * only when assertions are enabled for this class.
     */
    static final boolean assertionsDisabled =
    !MorphologyMeasurer.class.desiredAssertionStatus();

    /**
     * Samples per second; scaleMs uses it to convert milliseconds to sample counts and back, and
     * measureBeat refuses to run when it is not positive.
     */
    private int sampleRate;
    /**
     * Amplitude scale handed to every detector and every new LeadSet, and used by measureQrs to
     * scale the integrated QRS area.
     */
    private int maxSpan;

    // Logger --------------------------------------------------------

    private CardiologyLogger logger;

    // Internal States -----------------------------------------------

    private long onsetTolerance;
    /**
     * Onset and offset tolerances, in samples, bound how far from the median lead value
     * detectQrsPoints may move the QRS onset and offset.
     */
    private long offsetTolerance;
    /**
     * Largest QRS width in samples; detectPWave starts its exact-onset search this far before the
     * current pWaveStart.
     */
    private long maxQrsWidth;

    /**
     * Boundary positions are sample indices into the lead arrays, and 0 stands for not found
     * throughout.
     */
    private int pWaveStart;
    /**
     * A Fixed flag is set when measure loads the matching boundary as a preset from the header,
     * and detection then leaves that boundary alone.
     */
    private boolean pWaveStartFixed;
    private int pWaveEnd;
    private int qrsStart;
    private int qrsEnd;
    private int tWaveEnd;
    private boolean pWaveEndFixed;
    private boolean qrsStartFixed;
    private boolean qrsEndFixed;
    private boolean tWaveEndFixed;

    // Detectors -----------------------------------------------------

    // One detector of each kind per lead slot
    private PitchTracker [] pWaveDetectors = new PitchTracker[24];
    /**
     * Slot i holds the detectors for the lead that leadAt(i) returns; slots 20 to 23 all map to
     * LEAD_BAD.
     */
    private QrsDetector [] isoDetectors = new QrsDetector[24];
    private PathOptimizer [] qrsDetectors = new PathOptimizer[24];
    private BoundaryFinder [] tWaveDetectors = new BoundaryFinder[24];

    /** Constructor
     * @param rate the sampling rate
     * @param span the amplitude scale of the samples
     * @param log the logger for this thread
     */
    public MorphologyMeasurer(int rate, int span, CardiologyLogger log)
    {
        // The logger must be present because every failure path below reports through it instead
        // of throwing.
        if (!assertionsDisabled && log == null)
            throw new AssertionError();
        logger = log;

        sampleRate = rate;
        maxSpan = span;
    
        // Set null references

        for (int i=0; i<pWaveDetectors.length; i++)
            pWaveDetectors[i] = null;
        for (int i=0; i<isoDetectors.length; i++)
            isoDetectors[i] = null;
        for (int i=0; i<qrsDetectors.length; i++)
            qrsDetectors[i] = null;
        for (int i=0; i<tWaveDetectors.length; i++)
            tWaveDetectors[i] = null;

        // Compute detection bounds

        onsetTolerance = scaleMs(10, sampleRate, 1000);
        // At 500 Hz these come to 5, 30 and 75 samples for 10, 60 and 150 ms.
        offsetTolerance = scaleMs(60, sampleRate, 1000);
        maxQrsWidth = scaleMs(150, sampleRate, 1000);
    }

    /**
     * Computes ms * rate / div in double and truncates toward zero. It converts in both
     * directions: (ms, sampleRate, 1000) gives samples, and (samples, 1000, sampleRate) gives ms,
     * so 250 samples at 500 Hz gives 500 ms.
     */
    private int scaleMs(int ms, int rate, int div)
    {
        double dt = (double)ms * (double)rate / (double)div;
        return (int)dt;
    }

    /**
     * Returns a frontal plane angle in whole degrees from the summed lead I (dx) and lead II (dy)
     * areas, giving atan2-like results in about -180 to 180.
     */
    private int computeAngle(long dx, long dy)
    {
        int phi;
        double x = dx, y = 1.1547 * (dy - 0.5 * dx);
        if (x != 0.0)
        {
            phi = (int)(0.5 + 180.0 * Math.atan(y / x) / Math.PI);
            // atan only covers -90 to 90, so a negative x moves the result into the left
            // half-plane by adding or subtracting 180 according to the sign of y.
            if (x < 0.0)
            {
                if (y >= 0.0) phi += 180;        // quadrant 2
                else phi -= 180;                // quadrant 3
            }
        }
        else
        {
            // With x of zero the ratio is undefined, so the angle is taken as straight up or down.
            // Two zero sums, which is what an empty range gives, produce 90.
            if (y >= 0.0) phi = 90;                // vertical
            else phi = -90;
        }
        return phi;
    }

    /**
     * Maps each of the 20 named leads to its detector slot 0 to 19, and any other lead to 20;
     * leadAt is its inverse for those 20 slots.
     */
    private int leadIndex(Lead lead)
    {
        return (lead == Lead.LEAD_I) ? 0 : (lead == Lead.LEAD_II) ? 1 : (lead == Lead.LEAD_III) ? 2 : (lead == Lead.LEAD_aVR) ? 3 :
                (lead == Lead.LEAD_aVL) ? 4 : (lead == Lead.LEAD_aVF) ? 5 : (lead == Lead.LEAD_V1) ? 6 : (lead == Lead.LEAD_V2) ? 7 :
                (lead == Lead.LEAD_V3) ? 8 : (lead == Lead.LEAD_V4) ? 9 : (lead == Lead.LEAD_V5) ? 10 : (lead == Lead.LEAD_V6) ? 11 :
                (lead == Lead.LEAD_X) ? 12 : (lead == Lead.LEAD_Y) ? 13 : (lead == Lead.LEAD_Z) ? 14 : (lead == Lead.LEAD_VM) ? 15 :
                (lead == Lead.LEAD_neg_aVR) ? 16 : (lead == Lead.LEAD_HC1) ? 17 : (lead == Lead.LEAD_HC2) ? 18 :
                (lead == Lead.LEAD_HC3) ? 19 : 20;
    }

    /**
     * Returns a middle value of the first count entries without changing data. Example: {7, 3, 9,
     * 5} sorts to [9, 7, 5, 3], and index 2 gives 5.
     */
    private int median(int [] data, int count)
    {
        int [] buf = new int[256];

        if (!assertionsDisabled && data == null)
            throw new AssertionError();
        if (!assertionsDisabled && count <= 0)
            throw new AssertionError();
        // The copy buffer holds 256 values, so count must lie between 1 and 256.
        if (!assertionsDisabled && count > buf.length)
            throw new AssertionError();
        for (int i=0; i<count; i++)
            buf[i] = data[i];

        // Simple exchange sort

        for (int i=0, j=0; i<count; i++, j++)
            for (int k=0, m=0; k<count; k++, m++) {
                // Swapping whenever the inner value is smaller than the outer one leaves buf in
                // descending order. For an even count, buf[count/2] is therefore the lower of the
                // two middle values.
                if (buf[m] < buf[j])
                {
                    int n = buf[j];
                    buf[j] = buf[m];
                    buf[m] = n;
                }
            }
        return buf[count/2];
    }

    /**
     * Sums data over the half-open range [p, q) into an int; when p is not below q the sum is 0.
     */
    private int sumRange(short [] data, int p, int q)
    {
        if (!assertionsDisabled && data == null)
            throw new AssertionError();
        int s = 0;
        while (p < q) {
            s += (int)data[p++];
        }
        return s;
    }

    // Waveform Measurement ------------------------------------------

    private void measurePWave(LeadSet signal, WaveMeasure wave, Lead lead)
    {
        if (!assertionsDisabled && signal == null)
            throw new AssertionError();
        if (!assertionsDisabled && wave == null)
            throw new AssertionError();

        // The lead is mapped to its slot, so the lead must be one of the 20 named leads for the
        // slot to hold its own detectors.
        int i = leadIndex(lead);
        if (!assertionsDisabled && pWaveDetectors[i] == null)
            throw new AssertionError();
        // Bits 1 and 2 of sampleCount record whether the P-wave start and end were presets, using
        // the same bits measure reads from the first header lead.
        if (pWaveStartFixed) wave.sampleCount |= 1;
        else wave.sampleCount &= ~1;
        if (pWaveEndFixed) wave.sampleCount |= 2;
        else wave.sampleCount &= ~2;

        // Fill destination structure
        wave.area = (short)scaleMs(pWaveStart, 1000, sampleRate);
        // The P-wave boundaries are written in ms into area and timeStart, the same fields measure
        // reads presets from, so a saved record can be measured again with these values fixed.
        wave.timeStart = (short)scaleMs(pWaveEnd, 1000, sampleRate);
        // The slot's P-wave detector fills the remaining fields, and the slot's isoelectric
        // detector then adds its own results to the same measure.
        pWaveDetectors[i].fillOutput(signal, wave, lead);
        isoDetectors[i].writeResults(wave);
    }

    private void detectIsoPoints(LeadSet qrsfilt, LeadSet ecg, LeadSet valueDets)
    {
        // qrsDeth is reused by every lead, and only its first element is read after a search
        // succeeds.
        int [] qrsDeth = new int[2];
        int [] lv = new int[24];
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();
        if (!assertionsDisabled && qrsfilt == null)
            throw new AssertionError();
        if (!assertionsDisabled && valueDets == null)
            throw new AssertionError();

        // Find the isoelectric point in each lead

        int n = 0;
        for (int i=0; i<24; i++)
        {
            if (!assertionsDisabled && isoDetectors[i] == null)
                throw new AssertionError();
            Lead lead = leadAt(i);
            // A lead counts as present when the second-stage filtered set holds samples for it;
            // absent leads are skipped in all three loops.
            if (valueDets.getLeadSamples(lead) != null) // lead present
            {
                if (isoDetectors[i].searchIso(ecg.getLeadSamples(lead), valueDets.getLeadSamples(lead), qrsStart, qrsDeth))
                {
                    lv[n++] = qrsDeth[0];
                }
            }
        }
        // With fewer than 6 leads reporting, all earlier hits are discarded and every present lead
        // is searched again with searchIsoWide, which also receives rrInterval.
        if (n < 6)
        {
            n = 0;
            for (int i=0; i<24; i++)
            {
                if (!assertionsDisabled && isoDetectors[i] == null)
                    throw new AssertionError();
                Lead lead = leadAt(i);
                if (valueDets.getLeadSamples(lead) != null) // lead present
                {
                    if (isoDetectors[i].searchIsoWide(ecg.getLeadSamples(lead), valueDets.getLeadSamples(lead), qrsStart, qrsDeth, rrInterval))
                    {
                        lv[n++] = qrsDeth[0];
                    }
                }
            }
        }

        // Update references
        for (int i=0; i<24; i++)
        {
            if (!assertionsDisabled && isoDetectors[i] == null)
                throw new AssertionError();
            Lead lead = leadAt(i);
            // searchEpisode runs for every present lead, whether or not an isoelectric point was
            // found in it.
            if (valueDets.getLeadSamples(lead) != null) // lead present
                isoDetectors[i].searchEpisode(ecg.getLeadSamples(lead), valueDets.getLeadSamples(lead), rrInterval, qrsStart);
        }

        // The shift happens only when at least one lead gave a point; otherwise the signals stay
        // as they are and the failure is logged.
        if (n > 0)
        {
            // Remove the isoelectric level from all lead sets

            int j2 = median(lv, n);
            // All leads use the same index j2, the median of the per-lead isoelectric positions,
            // and each lead is shifted by its own qrsfilt value there.
            for (int i=0; i<24; i++)
            {
                Lead lead = leadAt(i);
                // The lead must hold samples in all three sets, because each of them is shifted
                // and qrsfilt is read at j2.
                if (ecg.getLeadSamples(lead) != null && valueDets.getLeadSamples(lead) != null && qrsfilt.getLeadSamples(lead) != null)
                {
                    isoDetectors[i].decayAccumulators(qrsfilt.getSample(lead, j2));
                    ecg.offsetLead(lead, qrsfilt.getSample(lead, j2));
                    // Shift qrsfilt last: every offset above reads qrsfilt at j2, and offsetting
                    // qrsfilt first would make the later reads return the already shifted value of
                    // zero.
                    valueDets.offsetLead(lead, qrsfilt.getSample(lead, j2));
                    qrsfilt.offsetLead(lead, qrsfilt.getSample(lead, j2));
                }
            }
        }
        else
        {
            logger.logOemError("ComplexMeasurement", 2, "Failed ISO detection");
        }
    }

    /**
     * Fills wave.codes with scaled slope values taken at 10 ms steps after qrsEnd, one value per
     * element of codes.
     */
    private void fillSlopes(short [] slope, int maxCount, WaveMeasure wave, int rate, int gain)
    {
        if (!assertionsDisabled && slope == null)
            throw new AssertionError();
        if (!assertionsDisabled && wave == null)
            throw new AssertionError();

        for (int i=0; i<wave.codes.length; i++)
        {
            // Sample every 10 ms from qrsEnd: at 500 Hz, i = 3 lands 15 samples later. Positions
            // whose right-hand neighbour is past maxCount are stored as 0.
            int p = qrsEnd + scaleMs(i * 10, rate, 1000); // 10 ms steps
            if (p+1 < maxCount)
            {
                // The three-sample sum is multiplied by gain / 3000, which is the mean of the
                // three samples times gain / 1000. For 10, 12 and 14 with gain 1000 the sum is 36
                // and the stored value is 12. The read at p - 1 needs qrsEnd of at least 1.
                wave.codes[i] = (short)scaleMs((int)slope[p-1] + slope[p] + slope[p+1], gain, 3000); // sum of three neighbouring samples
            }
            else
                wave.codes[i] = 0;
        }
    }

    /**
     * Lets each slot's path detector search the QRS between j1 and tA, and narrows qrsStart and
     * qrsEnd to the bounds the detectors agree on. Returns false and falls back to the passed
     * bounds when no detector set a bound.
     */
    private boolean findFiducials(LeadSet ecg, int j1, int tA)
    {
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();
        if (!assertionsDisabled && ecg.getSampleCount() <= 0)
            throw new AssertionError();
        if (!assertionsDisabled && tA <= j1)
            throw new AssertionError();
        if (!assertionsDisabled && tA >= ecg.getSampleCount())
            throw new AssertionError();
        boolean flag;
        // The bounds start at opposite extremes so that the first detector to report can replace
        // them; either value still standing at the end marks the failure case.
        int upper = -Integer.MAX_VALUE, lower = Integer.MAX_VALUE;

        // Combine the bounds found in each lead

        for (int i=0; i<24; i++)
        {
            if (!assertionsDisabled && qrsDetectors[i] == null)
                throw new AssertionError();
            Lead lead = leadAt(i);
            // The lead's noise flag from its QRS detector is passed in, so isoDetectors must
            // already be filled.
            qrsDetectors[i].detectPitchPath(ecg.getLeadSamples(lead), ecg.getSampleCount(), j1, tA,
                                           isoDetectors[i].isNoisy());
            // Each detector receives the bound collected so far and returns the bound to carry on,
            // so the result builds up across all 24 slots in order.
            lower = qrsDetectors[i].limitLowerBound(lower);
            upper = qrsDetectors[i].limitUpperBound(upper);
        }
        // A preset bound keeps its header value; only a free bound takes the combined result.
        if (!qrsStartFixed) qrsStart = lower;
        if (!qrsEndFixed) qrsEnd = upper;
        // If either sentinel is still in place, both bounds go back to the j1 and tA passed in,
        // which measureBeat supplies as the current qrsStart and qrsEnd.
        if (qrsEnd == -Integer.MAX_VALUE || qrsStart == Integer.MAX_VALUE)
        {
            qrsEnd = tA;
            qrsStart = j1;
            flag = false;
        }
        else flag = true;
        return flag;
    }

    /**
     * Finds pWaveStart and pWaveEnd in three rounds of per-lead searches before qrsStart: segment
     * search, exact search and end refinement. Returns true only when both are non-zero.
     */
    private boolean detectPWave(LeadSet ecg, LeadSet valueDets)
    {
        int [] pWaveStarts = new int[24];
        int [] pWaveEnds = new int[24];
        int [] pWaveStartOut = new int[2];
        int [] pWaveEndOut = new int[2];
        int n = 0, p;
        boolean flag;

        // Both boundaries preset to 0 count as an explicit no-P-wave preset, so the search is
        // skipped and false is returned.
        if (pWaveStartFixed && pWaveEndFixed && pWaveStart == 0 && pWaveEnd == 0) flag = false;
        else
        {
            // Check for implausible QRS onset time

            p = scaleMs(200, sampleRate, 1000);
            // A qrsStart within the first 200 ms leaves too little signal before it to search for
            // the onset, so it is treated as a failure.
            if (qrsStart <= p)
            {
                logger.logOemError("ComplexMeasurement", 1, "QRS onset < 200 ms");
                flag = false;
            }
            else {
                // Search for QRS onset and offset points

                for (int j=3; j>0; j--)
                {
                    n = 0;
                    for (int i=0; i<24; i++)
                    {
                        // Each slot searches from its isoelectric detector's previous end up to
                        // its isoelectric start, and up to qrsStart when that start is 0.
                        p = isoDetectors[i].getPrevEnd();
                        int h = isoDetectors[i].getIsoStart();
                        if (h == 0) h = qrsStart;
                        if (pWaveDetectors[i].findSegment(p, h, valueDets.getLeadSamples(leadAt(i)), pWaveStartOut, pWaveEndOut, j))
                        {
                            if (!assertionsDisabled && pWaveEndOut[0] <= pWaveStartOut[0])
                                throw new AssertionError();
                            pWaveStarts[n] = pWaveStartOut[0];
                            pWaveEnds[n] = pWaveEndOut[0];
                            n += 1;
                        }
                    }
                    // The level j goes from 3 down to 1, and the loop stops at the first level
                    // where more than 3 leads report a segment.
                    if (n > 3) break;
                }

                if (!pWaveStartFixed)
                {
                    // The first round needs at least two leads to set a boundary; a single hit
                    // leaves it at 0.
                    if (n > 1) pWaveStart = median(pWaveStarts, n);
                    else pWaveStart = 0;
                }
                if (!pWaveEndFixed)
                {
                    if (n > 1) pWaveEnd = median(pWaveEnds, n);
                    else pWaveEnd = 0;

                    // Select the latest QRS offset within a short distance beyond the median

                    p = pWaveEnd + scaleMs(150, sampleRate, 1000);
                    // The end may be extended by up to 150 ms but must stay 40 ms before qrsStart.
                    // At 500 Hz with a median end of 300 and qrsStart of 380, p is 375, which
                    // becomes 360, and the latest per-lead end between 300 and 360 is taken.
                    if ((p + scaleMs(40, sampleRate, 1000)) > qrsStart) p = qrsStart - scaleMs(40, sampleRate, 1000);
                    // When the cap puts p at or before the median end, no later per-lead end
                    // qualifies and the median stands.
                    if (p > pWaveEnd)
                    {
                        for (int i=0; i<n; i++)
                            if (pWaveEnds[i] < p && pWaveEnds[i] > pWaveEnd) pWaveEnd = pWaveEnds[i];
                    }
                }

                if (pWaveStart != 0 && pWaveEnd != 0)
                {
                    // Search for exact QRS onset point

                    if (pWaveStart > maxQrsWidth) p = (int)(pWaveStart - maxQrsWidth);
                    else p = 0;
                    // The exact search runs from maxQrsWidth before pWaveStart (or from 0) up to
                    // the later of pWaveEnd and qrsStart - 15.
                    int h = pWaveEnd;
                    // 15 is a count of samples, not ms, so this margin shrinks in time as the
                    // sampling rate rises.
                    if (h < (qrsStart - 15)) h = qrsStart - 15;
                    pWaveStartOut[0] = pWaveEnd;
                    pWaveEndOut[0] = pWaveStart;
                    n = 0;
                    for (int i=0; i<24; i++)
                    {
                        if (pWaveDetectors[i].findPitch(p, h, pWaveStart, pWaveEnd, isoDetectors[i], ecg.getLeadSamples(leadAt(i)),
                                valueDets.getLeadSamples(leadAt(i)), pWaveStartOut, pWaveEndOut))
                        {
                            if (!assertionsDisabled && pWaveEndOut[0] <= pWaveStartOut[0])
                                throw new AssertionError();
                            pWaveStarts[n] = pWaveStartOut[0];
                            pWaveEnds[n] = pWaveEndOut[0];
                            n += 1;
                        }
                    }
                    // In this round a single reporting lead is enough to set each boundary from
                    // the median.
                    if (!pWaveStartFixed)
                    {
                        if (n > 0) pWaveStart = median(pWaveStarts, n);
                        else pWaveStart = 0;
                    }
                    if (!pWaveEndFixed)
                    {
                        if (n > 0) pWaveEnd = median(pWaveEnds, n);
                        else pWaveEnd = 0;
                    }
                    if (pWaveStart != 0 && pWaveEnd != 0)
                    {
                        // Refine the QRS onset and offset points

                        pWaveEndOut[0] = pWaveEnd;
                        pWaveStartOut[0] = pWaveStart;
                        n = 0;
                        // Every lead that succeeds may move the shared pWaveStartOut and
                        // pWaveEndOut, so the result depends on lead order.
                        for (int i=0; i<24; i++)
                        {
                            if (pWaveDetectors[i].refineEnd(pWaveStart, pWaveEnd, ecg.getLeadSamples(leadAt(i)),
                                    valueDets.getLeadSamples(leadAt(i)), pWaveStartOut, pWaveEndOut))
                            {
                                n += 1;
                            }
                        }
                        // The shared outputs are adopted only when at least one lead refined them;
                        // otherwise the exact-search medians are kept.
                        if (!pWaveStartFixed && n > 0) pWaveStart = pWaveStartOut[0];
                        if (!pWaveEndFixed && n > 0) pWaveEnd = pWaveEndOut[0];
                    }            
                }
                // A half-found P wave is cleared completely, even when one of the two boundaries
                // was a preset.
                if (pWaveStart == 0 || pWaveEnd == 0)
                    pWaveStart = pWaveEnd = 0;
                flag = pWaveStart != 0 && pWaveEnd != 0;
            }
        }
        return flag;
    }

    /**
     * Inverse of leadIndex for slots 0 to 19; every other index gives LEAD_BAD.
     */
    private Lead leadAt(int i)
    {
        return (i == 0) ? Lead.LEAD_I : (i == 1) ? Lead.LEAD_II : (i == 2) ? Lead.LEAD_III :
                (i == 3) ? Lead.LEAD_aVR : (i == 4) ? Lead.LEAD_aVL : (i == 5) ? Lead.LEAD_aVF :
                (i == 6) ? Lead.LEAD_V1 : (i == 7) ? Lead.LEAD_V2 : (i == 8) ? Lead.LEAD_V3 :
                (i == 9) ? Lead.LEAD_V4 : (i == 10) ? Lead.LEAD_V5 : (i == 11) ? Lead.LEAD_V6 :
                (i == 12) ? Lead.LEAD_X : (i == 13) ? Lead.LEAD_Y : (i == 14) ? Lead.LEAD_Z :
                (i == 15) ? Lead.LEAD_VM : (i == 16) ? Lead.LEAD_neg_aVR : (i == 17) ? Lead.LEAD_HC1 :
                (i == 18) ? Lead.LEAD_HC2 : (i == 19) ? Lead.LEAD_HC3 : Lead.LEAD_BAD;
    }

    /**
     * Writes the shared QRS bounds, the slot's QRS detector parameters and the integrated QRS area
     * for one lead into wave.
     */
    private void measureQrs(LeadSet ecg, WaveMeasure wave, Lead lead)
    {
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();
        if (!assertionsDisabled && wave == null)
            throw new AssertionError();
        int i = leadIndex(lead);
        if (!assertionsDisabled && qrsDetectors[i] == null)
            throw new AssertionError();
        // Bits 4 and 8 record whether qrsStart and qrsEnd were presets, matching the bits measure
        // reads.
        if (qrsStartFixed) wave.sampleCount |= 4;
        else wave.sampleCount &= ~4;
        if (qrsEndFixed) wave.sampleCount |= 8;
        else wave.sampleCount &= ~8;
        // qrsStart and qrsEnd are stored in ms in timeEnd and timeCenter, the fields measure reads
        // presets from.
        wave.timeEnd = (short)scaleMs(qrsStart, 1000, sampleRate);
        wave.timeCenter = (short)scaleMs(qrsEnd, 1000, sampleRate);
        qrsDetectors[i].exportParams(ecg, wave, lead);

        // Integrate the lead between the two points

        if (qrsStart != 0 && qrsEnd != 0)
        {
            // The sample sum over [qrsStart, qrsEnd) is scaled by maxSpan / 1000 and then divided
            // by sampleRate, truncating at each step. A sum of 5000 with maxSpan 1000 at 500 Hz
            // gives 10.
            int sum = scaleMs(sumRange(ecg.getLeadSamples(lead), qrsStart, qrsEnd), maxSpan, 1000);
            wave.ratio = (short)scaleMs(sum, 1, sampleRate);
        }
        else wave.ratio = 0;
    }

    // Main Tracker --------------------------------------------------

    private boolean measureBeat(LeadSet ecg)
    {
        // Runs the detection chain on the input leads and returns paced, which is set true only
        // once the T wave is found; on any earlier failure paced is returned as it already was.
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();
        if (!assertionsDisabled && ecg.getLeadCount() <= 0)
            throw new AssertionError();
        if (!assertionsDisabled && ecg.getSampleCount() <= 0)
            throw new AssertionError();
        if (!assertionsDisabled && ecg.getBitsPerSample() != sampleRate)
            throw new AssertionError();
        if (!assertionsDisabled && ecg.getGain() <= 0)
            throw new AssertionError();
        // With a rate of 0 or less every ms-to-sample conversion would be meaningless, so nothing
        // is detected and the parameter error is logged.
        if (sampleRate > 0) {
            // First filter stage

            LeadSet qrsfilt = filterLeadSignals(ecg);
            // A null set means a filter could not be built; the error is logged and detection
            // stops.
            if (qrsfilt == null) logger.logMemoryError(this.toString(), 0);
            else {
                // Second filter stage

                LeadSet valueDets = applyFilter(qrsfilt);
                if (valueDets == null) logger.logMemoryError(this.toString(), 0);
                else {
                    // Detect QRS points jointly

                    if (detectQrsPoints(qrsfilt))
                    {
                        // The order matters: isoelectric detection needs qrsStart from the median
                        // step, and findFiducials reads each slot's noise flag from the
                        // isoelectric detectors.
                        detectIsoPoints(qrsfilt, ecg, valueDets);

                        // qrsStart and qrsEnd are passed as the search window, so findFiducials
                        // can only narrow them or leave them as they are.
                        if (findFiducials(ecg, qrsStart, qrsEnd))
                        {
                            if (detectTWave(qrsfilt, valueDets))
                            {
                                // The P-wave result does not affect success; a beat with no P wave
                                // still counts as measured.
                                detectPWave(ecg, valueDets);
                                paced = true;
                            }
                        }
                    }
                }
            }
        }
        else logger.logOemError("ComplexMeasurement", 0, "Parameters not valid");
        return paced;
    }
    
    /**
     * Takes a median of per-lead T-wave end candidates searched after qrsEnd, then lets each
     * lead's boundary search refine it. Returns true when at least one lead gave a candidate.
     */
    private boolean detectTWave(LeadSet qrsfilt, LeadSet valueDets)
    {
        int [] lv = new int[24];
        int [] qrsDeth = new int[2];

        if (!assertionsDisabled && qrsEnd == 0)
            throw new AssertionError();
        // The search window ends rrInterval - 200 ms after qrsEnd, clipped to the signal length.
        int p = qrsEnd + scaleMs(rrInterval - 200, sampleRate, 1000);
        // At 500 Hz with rrInterval of 800, the window is 300 samples after qrsEnd unless the
        // signal ends sooner.
        if (p > qrsfilt.getSampleCount()) p = qrsfilt.getSampleCount();
        boolean flag;
        int n = 0;
        for (int i=0; i<24; i++)
        {
            if (tWaveDetectors[i].findBoundary(qrsEnd, p, valueDets.getLeadSamples(leadAt(i)), qrsDeth))
            {
                lv[n++] = qrsDeth[0];
            }
        }
        if (n > 0) {
            // Start from the median, then let each lead's boundary search move tWaveEnd, so the last
            // lead that succeeds decides.
            if (!tWaveEndFixed) tWaveEnd = median(lv, n);
            // The output slot is cleared before the second pass, and t1 keeps the median as the
            // same starting point for every lead.
            qrsDeth[0] = 0;
            int t1 = tWaveEnd;
            for (int i=0; i<24; i++)
            {
                if (tWaveDetectors[i].findBoundaries(qrsEnd, p, t1, qrsfilt.getLeadSamples(leadAt(i)),
                        valueDets.getLeadSamples(leadAt(i)), qrsDeth))
                {
                    if (!tWaveEndFixed) tWaveEnd = qrsDeth[0];
                }
            }
            // Success depends only on the first pass; if no lead succeeds in the second, tWaveEnd
            // stays at the median.
            flag = true;
        }
        else flag = false;
        return flag;
    }

    /**
     * Writes the shared T-wave end and the slot's T-wave detector output for one lead into wave.
     */
    private void measureTWave(LeadSet ecg, WaveMeasure wave, Lead lead)
    {
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();
        if (!assertionsDisabled && wave == null)
            throw new AssertionError();
        int i = leadIndex(lead);
        if (!assertionsDisabled && tWaveDetectors[i] == null)
            throw new AssertionError();
        // Bit 16 records whether tWaveEnd was a preset, and variance carries tWaveEnd in ms, the
        // field measure reads it back from.
        if (tWaveEndFixed) wave.sampleCount |= 16;
        else wave.sampleCount &= ~16;
        wave.variance = (short)scaleMs(tWaveEnd, 1000, sampleRate);
        tWaveDetectors[i].writeOutput(ecg, wave, lead);
    }

    /**
     * Builds a new lead set holding each present lead after a moving-average filter is run forward
     * and then backward. Running a linear filter both ways cancels the phase shift of a single
     * pass, so wave positions are not moved.
     */
    private LeadSet filterLeadSignals(LeadSet ecg)
    {
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();
        LeadSet foo = null;
        MovingAverage filt;
        int n;

        // Filter each lead forward and then backward

        try {
            // One filter object is reused for every lead; prime is called at the start of each
            // pass.
            filt = new MovingAverage(60, sampleRate, -32768);
            n = ecg.getSampleCount();
        }
        catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
            foo = null;
            return foo;
        }
        try {
            foo = new LeadSet(ecg.getLeadType(), ecg.getLeadCount(), n, sampleRate, maxSpan);
            foo.setChannelUnit(ecg.getLeadOffset());
            // Without a positive rrInterval in the input, the copy gets sampleRate * 80 / 100,
            // which is 400 at 500 Hz, so later stages always see a positive value.
            if (ecg.header.rrInterval > 0) foo.header.rrInterval = ecg.header.rrInterval;
            else foo.header.rrInterval = (short)scaleMs(sampleRate, 80, 100);

            for (int i=0; i<24; i++)
            {
                short [] buf = foo.getLeadSamples(leadAt(i));
                // Leads missing from either the new set or the input are left untouched.
                if (buf != null && (ecg.getLeadSamples(leadAt(i)) != null))
                {
                    // The forward pass is primed with the lead's first sample, and the backward
                    // pass with the last forward output, the sample it starts from.
                    filt.prime(ecg.getSample(leadAt(i), 0));
                    for (int k=0; k<n; k++)
                        buf[k] = (short)filt.addSample(ecg.getSample(leadAt(i), k));
                    filt.prime(buf[n-1]);
                    for (int k=0; k<n; k++)
                        buf[n-1-k] = (short)filt.addSample(buf[n-1-k]);
                }
            }
            return foo;
        }
        catch (Exception ex) {
            try
            {
                logger.logMemoryError(this.toString(), 0);
            }
            catch (Exception ex2) {
                logger.logMemoryError(this.toString(), 0);
            }
            // If filling throws, the error is logged and the partly filled set is still returned,
            // so callers see a non-null result.
            return foo;
        }
    }

    /**
     * Second filter stage: the same forward-then-backward scheme as filterLeadSignals with an
     * IirBandFilter, applied to the first-stage output instead of the raw leads.
     */
    private LeadSet applyFilter(LeadSet qrsfilt)
    {
        if (!assertionsDisabled && qrsfilt == null)
            throw new AssertionError();
        LeadSet foo = null;
        IirBandFilter filt;
        int n;

        // Filter each lead forward and then backward

        try {
            // A failure to build the filter returns null, which measureBeat logs and treats as a
            // failed measurement.
            filt = new IirBandFilter(0.01, 35, sampleRate, -32768);
            n = qrsfilt.getSampleCount();
        }
        catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
            foo = null;
            return foo;
        }
        try {
            foo = new LeadSet(qrsfilt.getLeadType(), qrsfilt.getLeadCount(), n, sampleRate, maxSpan);
            foo.setChannelUnit(qrsfilt.getLeadOffset());
            if (qrsfilt.header.rrInterval > 0) foo.header.rrInterval = qrsfilt.header.rrInterval;
            else foo.header.rrInterval = (short)scaleMs(sampleRate, 80, 100);

            for (int i=0; i<24; i++)
            {
                short [] buf = foo.getLeadSamples(leadAt(i));
                if (buf != null && (qrsfilt.getLeadSamples(leadAt(i)) != null))
                {
                    // reset primes the filter with the sample the pass starts from: the first
                    // input sample going forward, the last forward output going backward.
                    filt.reset(qrsfilt.getSample(leadAt(i), 0));
                    for (int k=0; k<n; k++)
                        buf[k] = (short)filt.filterSample(qrsfilt.getSample(leadAt(i), k));
                    filt.reset(buf[n-1]);
                    for (int k=0; k<n; k++)
                        buf[n-1-k] = (short)filt.filterSample(buf[n-1-k]);
                }
            }
            return foo;
        }
        catch (Exception ex) {
            try
            {
                logger.logMemoryError(this.toString(), 0);
            }
            catch (Exception ex2) {
                logger.logMemoryError(this.toString(), 0);
            }
            // As in the first stage, a failure during filling returns the partly filled set rather
            // than null.
            return foo;
        }
    }

    /**
     * Sets qrsStart and qrsEnd from per-lead onset and offset estimates on the first-stage
     * filtered leads. Returns false and clears both when either ends up 0.
     */
    private boolean detectQrsPoints(LeadSet qrsfilt)
    {
        // Validate precondition

        int [] lv1 = new int[48];
        // 48 entries leave room for each of the 24 slots to be counted twice.
        int [] xr1 = new int[48];
        int [] qrsDeth = new int[2];
        int [] qrsDetl = new int[2];
        boolean flag;

        if (!assertionsDisabled && qrsfilt == null)
            throw new AssertionError();
        if (!assertionsDisabled && qrsfilt.header.rrInterval <= 0)
            throw new AssertionError();
        int n = 0;
        for (int i=0; i<24; i++)
        {
            if (!assertionsDisabled && qrsDetectors[i] == null)
                throw new AssertionError();

            // Each slot estimates onset and offset on its own lead using the shared rrInterval,
            // and the offset must come after the onset.
            if (qrsDetectors[i].estimatePitch(qrsfilt.getLeadSamples(leadAt(i)), qrsfilt.getSampleCount(), qrsfilt.getReferenceValue(),
                    qrsfilt.header.rrInterval, qrsDeth, qrsDetl))
            {
                if (!assertionsDisabled && qrsDetl[0] <= qrsDeth[0])
                    throw new AssertionError();
                // The positions are cast to short before storage, so they are kept to the 16-bit
                // range.
                lv1[n] = (short)qrsDeth[0];
                xr1[n] = (short)qrsDetl[0];
                n += 1;
                Lead lead = leadAt(i);
                // Entries from V1 to V6 are stored twice, which gives the precordial leads double
                // weight in both medians.
                if (lead == Lead.LEAD_V1 || lead == Lead.LEAD_V2 || lead == Lead.LEAD_V3 || lead == Lead.LEAD_V4 ||
                        lead == Lead.LEAD_V5 || lead == Lead.LEAD_V6) // precordial leads count twice
                {
                    lv1[n] = (short)qrsDeth[0];
                    xr1[n] = (short)qrsDetl[0];
                    n += 1;
                }
            }
        }

        if (!qrsStartFixed)
        {
            // Earliest point within tolerance below the median

            if (n > 0) {
                int j1 = median(lv1, n);
                qrsDeth[0] = j1;
                for (int i=0; i<n; i++)
                {
                    // Takes the earliest onset that lies less than onsetTolerance before the
                    // median. With a tolerance of 5 and onsets {100, 103, 104, 110}, the median is
                    // 103, any value above 98 qualifies, and 100 is chosen.
                    if (lv1[i] + onsetTolerance > j1 && lv1[i] < qrsDeth[0]) {
                        qrsDeth[0] = lv1[i];
                    }
                }
                qrsStart = qrsDeth[0];
            }
            else qrsStart = 0;
        }
        if (!qrsEndFixed)
        {
            // Latest point within tolerance above the median

            if (n > 0) {
                int j2 = median(xr1, n);
                qrsDetl[0] = j2;
                for (int i=0; i<n; i++)
                {
                    // Takes the latest offset that lies less than offsetTolerance after the
                    // median, so one late outlier beyond the tolerance cannot stretch the QRS.
                    if (xr1[i] < j2 + offsetTolerance && xr1[i] > qrsDetl[0]) {
                        qrsDetl[0] = xr1[i];
                    }
                }
                qrsEnd = qrsDetl[0];
            }
            else qrsEnd = 0;
        }
        // Both bounds are cleared together, even when one of them was a preset.
        if (qrsStart == 0 || qrsEnd == 0)
        {
            qrsStart = qrsEnd = 0;
            flag = false;
        }
        else flag = true;
        return flag;
    }

    // Internal Measurers ---------------------------------------------------

    private void computeAxes(LeadSet ecg)
    {
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();

        // Compute frontal plane angles from leads I and II

        pAxis = (short)computeAngle(sumRange(ecg.getLeadSamples(Lead.LEAD_I), pWaveStart, pWaveEnd),
                sumRange(ecg.getLeadSamples(Lead.LEAD_II), pWaveStart, pWaveEnd));
        // The QRS sum covers [qrsStart, qrsEnd), and the T sum starts at qrsEnd, so the two ranges
        // share no sample.
        int p = qrsEnd;
        qrsAxis = (short)computeAngle(sumRange(ecg.getLeadSamples(Lead.LEAD_I), qrsStart, p),
                sumRange(ecg.getLeadSamples(Lead.LEAD_II), qrsStart, p));
        tAxis = (short)computeAngle(sumRange(ecg.getLeadSamples(Lead.LEAD_I), qrsEnd, tWaveEnd),
                sumRange(ecg.getLeadSamples(Lead.LEAD_II), qrsEnd, tWaveEnd));
    }

    /**
     * Converts the shared boundaries to intervals in ms. When qrsStart is 0 no interval field is
     * written and earlier values stay.
     */
    private void computeIntervals()
    {
        if (!assertionsDisabled && sampleRate <= 0)
            throw new AssertionError();
        if (qrsStart != 0)
        {
            // Compute generic intervals
            if (pWaveStart != 0 && pWaveEnd != 0) {
                // At 500 Hz, with pWaveStart 200, pWaveEnd 250 and qrsStart 280, the P duration is
                // 100 ms and the PR interval is 160 ms.
                pDuration = (short)scaleMs(pWaveEnd - pWaveStart, 1000, sampleRate);
                prInterval = (short)scaleMs(qrsStart - pWaveStart, 1000, sampleRate);
            }
            else pDuration = prInterval = 0;
            if (tWaveEnd != 0)
                qtInterval = (short)scaleMs(tWaveEnd - qrsStart, 1000, sampleRate);
            else qtInterval = 0;
            if (qrsEnd != 0) qrsDuration = (short)scaleMs(qrsEnd - qrsStart, 1000, sampleRate);
            else qrsDuration = 0;

            // Compute rate-corrected values
            if (rrInterval > 0) {
                pAxis = (short)(370 * Math.sqrt((double)rrInterval / 1000.0));
                // QT is divided by the square root of rrInterval taken in seconds. A QT of 400
                // with rrInterval 640 gives 400 / 0.8 = 500.
                qtcInterval = (short)(qtInterval / Math.sqrt((double)rrInterval / 1000.0));
            }
            else qtcInterval = pAxis = 0;
        }
    }

    // Public Methods ------------------------------------------------

    /** Feed detector with data
     * @param ecg the input ECG record
     * @return true if the measurement succeeded
     */
    public boolean measure(LeadSet ecg)
    {
        // Runs one full measurement of the input record and, on success, writes the results into
        // the input's header. Returns true when detection succeeded on a standard lead set, even
        // if copying the header back then fails.
        if (!assertionsDisabled && ecg == null)
            throw new AssertionError();
        if (!assertionsDisabled && ecg.header.signature != 0x0750L)
            throw new AssertionError();
        // reset runs before rrInterval and timestamp are taken from the input, so they hold this
        // input's values during detection.
        reset();

        // Retrieve diagnostic variables
        rrInterval = ecg.header.rrInterval;
        timestamp = ecg.getQualifier();

        // Create resources

        if (!assertionsDisabled && pWaveDetectors.length != 24)
            throw new AssertionError();
        if (!assertionsDisabled && isoDetectors.length != 24)
            throw new AssertionError();
        if (!assertionsDisabled && tWaveDetectors.length != 24)
            throw new AssertionError();
        if (!assertionsDisabled && qrsDetectors.length != 24)
            throw new AssertionError();
        // Every slot gets fresh detectors on each call; any construction failure logs and returns
        // false at once, leaving the earlier slots filled.
        for (int i=0; i<24; i++)
        {
            WaveMeasure msr;
            // Only the first 15 header leads carry detector settings; slots 15 and up start
            // without any.
            if (i < 15) msr = ecg.header.getLead(i);
            else msr = null;

            // Create resources

            if (!assertionsDisabled && pWaveDetectors[i] != null)
                throw new AssertionError();
            try {
                pWaveDetectors[i] = new PitchTracker(sampleRate, maxSpan, logger);
            } catch (Exception ex) {
                pWaveDetectors[i] = null;
                logger.logMemoryError(this.toString(), 0);
                return false;
            }
            pWaveDetectors[i].reset();
            // Header settings are converted with ecg.getBitsPerSample() as the rate before they
            // are passed to the P-wave detector.
            if (msr != null)
                pWaveDetectors[i].update((msr.energy & 7) != 0 && i < 15, scaleMs(msr.bins[0], ecg.getBitsPerSample(), 1000),
                        scaleMs(msr.bins[1], ecg.getBitsPerSample(), 1000), scaleMs(msr.bins[2], ecg.getBitsPerSample(), 1000));

            if (!assertionsDisabled && isoDetectors[i] != null)
                throw new AssertionError();
            try {
                isoDetectors[i] = new QrsDetector(sampleRate, maxSpan, logger);
            } catch (Exception ex) {
                isoDetectors[i] = null;
                logger.logMemoryError(this.toString(), 0);
                return false;
            }

            if (!assertionsDisabled && qrsDetectors[i] != null)
                throw new AssertionError();
            try {
                qrsDetectors[i] = new PathOptimizer(sampleRate, maxSpan, logger);
            } catch (Exception ex) {
                qrsDetectors[i] = null;
                logger.logMemoryError(this.toString(), 0);
                return false;
            }
            // The path detector's tracks are cleared before the header coefficients, if any, are
            // applied.
            qrsDetectors[i].clearTracks();
            if (msr != null)
                qrsDetectors[i].updateTracks((msr.energy & 8 * 0x3F) != 0 && i < 15, scaleMs(msr.coefficients[0], ecg.getBitsPerSample(), 1000),
                        scaleMs(msr.coefficients[1], ecg.getBitsPerSample(), 1000), scaleMs(msr.coefficients[2], ecg.getBitsPerSample(), 1000),
                        scaleMs(msr.coefficients[3], ecg.getBitsPerSample(), 1000), scaleMs(msr.coefficients[4], ecg.getBitsPerSample(), 1000),
                        scaleMs(msr.coefficients[5], ecg.getBitsPerSample(), 1000));

            if (!assertionsDisabled && tWaveDetectors[i] != null)
                throw new AssertionError();
            try {
                tWaveDetectors[i] = new BoundaryFinder(sampleRate, maxSpan);
            } catch (Exception ex) {
                tWaveDetectors[i] = null;
                logger.logMemoryError(this.toString(), 0);
                return false;
            }
            // The T-wave detector is reset and then gets the first three histogram entries,
            // converted the same way, when the slot has header settings.
            tWaveDetectors[i].reset();
            if (msr != null)
                tWaveDetectors[i].update((msr.energy & 0xe00) != 0 && i < 15, scaleMs(msr.histogram[0], ecg.getBitsPerSample(), 1000),
                        scaleMs(msr.histogram[1], ecg.getBitsPerSample(), 1000), scaleMs(msr.histogram[2], ecg.getBitsPerSample(), 1000));
        }

        // Read preset fiducial points from the first lead
        if ((ecg.header.getLead(0).sampleCount & 1) != 0)
        {
            // Each preset boundary is read from the first header lead in ms and converted to a
            // sample index; a missing preset leaves the boundary at 0 and free.
            pWaveStartFixed = true;
            pWaveStart = scaleMs(ecg.header.getLead(0).area, ecg.getBitsPerSample(), 1000);
        }
        else
        {
            pWaveStartFixed = false;
            pWaveStart = 0;
        }
        if ((ecg.header.getLead(0).sampleCount & 2) != 0)
        {
            pWaveEndFixed = true;
            pWaveEnd = scaleMs(ecg.header.getLead(0).timeStart, ecg.getBitsPerSample(), 1000);
        }
        else
        {
            pWaveEndFixed = false;
            pWaveEnd = 0;
        }
        if ((ecg.header.getLead(0).sampleCount & 4) != 0)
        {
            qrsStartFixed = true;
            qrsStart = scaleMs(ecg.header.getLead(0).timeEnd, ecg.getBitsPerSample(), 1000);
        }
        else
        {
            qrsStartFixed = false;
            qrsStart = 0;
        }
        if ((ecg.header.getLead(0).sampleCount & 8) != 0)
        {
            qrsEndFixed = true;
            qrsEnd = scaleMs(ecg.header.getLead(0).timeCenter, ecg.getBitsPerSample(), 1000);
        }
        else
        {
            qrsEndFixed = false;
            qrsEnd = 0;
        }
        // Bit 16 matches the bit measureTWave writes, so results saved by this class can be
        // measured again as presets.
        if ((ecg.header.getLead(0).sampleCount & 16) != 0)
        {
            tWaveEndFixed = true;
            tWaveEnd = scaleMs(ecg.header.getLead(0).variance, ecg.getBitsPerSample(), 1000);
        }
        else
        {
            tWaveEndFixed = false;
            tWaveEnd = 0;
        }

        // Measure "median" beat

        if (measureBeat(ecg))
        {
            // Compute general interval variables
            computeIntervals();

            // Compute angles and per-lead measurements for the standard leads
            if (ecg.getLeadType() == LeadType.LEADTYP_STANDARD)
            {
                computeAxes(ecg);
                for (int i=0; i<12; i++)
                {
                    // Measure individual lead waves

                    measurePWave(ecg, getLead(i), leadAt(i));
                    measureQrs(ecg, getLead(i), leadAt(i));
                    measureTWave(ecg, getLead(i), leadAt(i));
                    // The slope values are sampled from the unfiltered lead after the isoelectric
                    // shift applied during detection.
                    fillSlopes(ecg.getLeadSamples(leadAt(i)), ecg.getSampleCount(), getLead(i), ecg.getBitsPerSample(),
                            ecg.getGain());
                }
                try {
                    // Copy the measurements back into the ECG record header
                    byte [] buf = new byte[1872];
                    // paced is set again so that the saved record carries it; save writes this
                    // record into the 1872-byte buffer, which is then loaded as the input's
                    // header.
                    paced = true;
                    save(buf, 0);
                    ecg.header.load(buf, 0);
                    return true;
                } catch (Exception ex) {
                    logger.logMemoryError(this.toString(), 0);
                    // A failure while copying the header is logged but still reported as success,
                    // since detection itself succeeded.
                    return true;
                }
            }
            else logger.logSystemError("Morphological Measurement Failure - standard lead");
        }
        else logger.logSystemError("Morphological Measurement Failure - detection");
        // Reached when detection fails or the lead set is not standard; interval fields computed
        // for a non-standard set stay in this record but are not copied to the input.
        return false;
    }
}
