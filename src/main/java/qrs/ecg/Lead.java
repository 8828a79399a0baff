/*
 * Twenty-one leads: twelve standard, X/Y/Z, VM, negative aVR, HC1–HC3 and LEAD_BAD.
 */
package qrs.ecg;

public enum Lead {
    LEAD_I,
    LEAD_II,
    LEAD_III,
    LEAD_aVR,
    LEAD_aVL,
    LEAD_aVF,
    LEAD_V1,
    LEAD_V2,
    LEAD_V3,
    LEAD_V4,
    LEAD_V5,
    LEAD_V6,
    LEAD_X,
    LEAD_Y,
    LEAD_Z,
    LEAD_VM,
    LEAD_neg_aVR,
    LEAD_HC1,
    LEAD_HC2,
    LEAD_HC3,
    LEAD_BAD
}
