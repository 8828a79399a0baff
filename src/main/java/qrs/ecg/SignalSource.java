/*
 * Type with only a no-argument constructor and no state.
 */
package qrs.ecg;

public class SignalSource {
	public SignalSource() {
	}
}
