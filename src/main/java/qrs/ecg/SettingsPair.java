package qrs.ecg;

public class SettingsPair {
	public Date primary;
	public Time secondary;

	/**
	 * Both parts are created here, so neither is null after construction.
	 */
	public SettingsPair() {
		this.primary = new Date();
		this.secondary = new Time();
	}
}
