/*
 * Lists 35 event kinds in a fixed order: rate extremes, SVEB and VEB patterns, pauses, noise, user
 * and custom marks, beat selections, PM events and AFIB. The rsv_ entries hold their places.
 */
package qrs.ecg;

public enum EventType {
        ET_NORM,
        ET_MAXHR,
        ET_MINHR,
        ET_TACHY,
        ET_BRADY,
        ET_SVEBISO,
        ET_SVEBPAIR,
        ET_SVEBRUN,
        ET_VEBISO,
        rsv_ET_VEBISO_L,
        rsv_ET_VEBISO_RT,
        ET_VEBPAIR,
        ET_BIGEMINY,
        ET_VEBRUN,
        ET_PAUSE,
        ET_STE,
        ET_IRREGRHY,
        ET_NOISE,
        ET_USER,
        ET_CUSTOM,
        ET_ALLBEATS,
        ET_NORMBEATS,
        ET_NOISEBEATS,
        ET_TRIGEMINY,
        ET_QUADRIGEMINY,
        ET_SVEBABER,
        ET_PM_APACE,
        ET_PM_VPACE,
        ET_PM_AVPACE,
        ET_PM_SENSEFAIL,
        ET_PM_CAPTUREFAIL,
        ET_PM_INHIBITION,
        ET_VEBTRIPLET,
        ET_SVEBTRIPLET,
        ET_AFIB
}
