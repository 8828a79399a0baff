/*
 * Turns Lead values into display text for the twelve standard leads, returning a new String on
 * each call. Every other lead, including X/Y/Z, VM, HC1–HC3 and LEAD_BAD, gets the placeholder
 * "-?-".
 */
package qrs.ecg;

import app.core.PlatformAdapter;

public class LeadLabels {
    @SuppressWarnings("FieldCanBeLocal")
    private char[] buffer;
    private char[][] bufferPointers;

    // i_fs never used
    @SuppressWarnings("UnusedParameters")
    public LeadLabels(PlatformAdapter adapter, int i_fs) {
        buffer = new char[256];
        bufferPointers = new char[20][];
    }

    /**
     * Uses equality tests rather than a switch, so a null lead falls through to "-?-" instead of
     * throwing.
     */
    public String getLabel(Lead lead) {
        if (lead == Lead.LEAD_I) {
            return new String("I");
        } else if (lead == Lead.LEAD_II) {
            return new String("II");
        } else if (lead == Lead.LEAD_III) {
            return new String("III");
        } else if (lead == Lead.LEAD_aVR) {
            return new String("aVR");
        } else if (lead == Lead.LEAD_aVL) {
            return new String("aVL");
        } else if (lead == Lead.LEAD_aVF) {
            return new String("aVF");
        } else if (lead == Lead.LEAD_V1) {
            return new String("V1");
        } else if (lead == Lead.LEAD_V2) {
            return new String("V2");
        } else if (lead == Lead.LEAD_V3) {
            return new String("V3");
        } else if (lead == Lead.LEAD_V4) {
            return new String("V4");
        } else if (lead == Lead.LEAD_V5) {
            return new String("V5");
        } else if (lead == Lead.LEAD_V6) {
            return new String("V6");
        }
        return new String("-?-");
    }
}
