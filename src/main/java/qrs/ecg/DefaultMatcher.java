/*
 * Matcher that rejects every waveform and describes itself as empty.
 */
package qrs.ecg;

public class DefaultMatcher {
	public boolean matches(Waveform waveform, int leadId, LeadSet leads, LeadBuffer channel) {
		return false;
	}

	public char[] getDescription() {
		return new char[0];
	}
}
