/*
 * Fifteen acquisition channel identifiers, CHAN_I through CHAN_HC3, plus CHAN_BAD as a marker.
 */
package qrs.ecg;

public enum Channel {
      CHAN_I,
      CHAN_II,
      CHAN_V1,
      CHAN_V2,
      CHAN_V3,
      CHAN_V4,
      CHAN_V5,
      CHAN_V6,
      CHAN_X,
      CHAN_Y,
      CHAN_Z,
      CHAN_HC1,
      CHAN_HC2,
      CHAN_HC3,
      CHAN_BAD
}
