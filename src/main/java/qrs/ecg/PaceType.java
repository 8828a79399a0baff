/*
 * Enumerates five pacing categories, whose ordinals run from 0 to 4 in the listed order.
 */
package qrs.ecg;

public enum PaceType {
   PACE_NA,
   PACE_NO,
   PACE_FIXED,
   PACE_DEMAND,
   PACE_OTHER
}
