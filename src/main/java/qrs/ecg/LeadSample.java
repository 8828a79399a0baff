/*
 * Holds the annotation code of one lead for a single sample.
 */
package qrs.ecg;

/**
 * Per-sample slot of one lead in a LeadBuffer: the annotation code set for that lead.
 */
public class LeadSample {
	public short leadAnnotation;
}
