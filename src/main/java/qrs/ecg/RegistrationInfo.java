/*
 * Turns a card header into permission values and display texts when the header matches the given
 * serial number. On a match the five header fields are copied in; otherwise all are zero and valid
 * is false. All texts are built once in the constructor. If building any text throws, every text
 * becomes null, so the getters may return null. copyTo and copyToWithCount export the values into
 * PermissionFlags and differ only in the limit they store.
 */
package qrs.ecg;

import app.core.CharString;

public class RegistrationInfo {
	private long level;
	private long standardFlag;
	private long speedClass;
	private long hiresFlag;
	private long holterFlag;
	private boolean valid;
	private CharString headerText;
	private CharString detailText;
	private CharString levelText;
	private CharString standardText;
	private CharString speedText;
	private CharString hiresText;
	private CharString holterText;

	public RegistrationInfo(final CardHeader cardHeader, final SerialNumber serialNumber) {
		assert cardHeader != null;
		assert serialNumber != null;
		// The mapping is format to level, filter to standardFlag, gain to speedClass, channel to
		// hiresFlag and lead count to holterFlag.
		if (cardHeader.matches(serialNumber)) {
			this.level = cardHeader.getFormat();
			this.standardFlag = cardHeader.getFilter();
			this.speedClass = cardHeader.getGain();
			this.hiresFlag = cardHeader.getChannel();
			this.holterFlag = cardHeader.getLeadCount();
			this.valid = true;
		}
		else {
			this.level = 0L;
			this.standardFlag = 0L;
			this.speedClass = 0L;
			this.hiresFlag = 0L;
			this.holterFlag = 0L;
			this.valid = false;
		}
		try {
			if (this.valid) {
				this.headerText = new CharString();
				this.headerText.setString("Registered");
				// The detail text lists the five values separated by spaces. For example, level 2,
				// standard 1, speed 3, hires 0 and holter 1 give "2 1 3 0 1". If building it
				// throws, a dash placeholder is used instead.
				try {
					final CharString detailText = new CharString();
					detailText.setLong(this.level);
					detailText.setString(" ");
					detailText.setLong(this.standardFlag);
					detailText.setString(" ");
					detailText.setLong(this.speedClass);
					detailText.setString(" ");
					detailText.setLong(this.hiresFlag);
					detailText.setString(" ");
					detailText.setLong(this.holterFlag);
					this.detailText = detailText;
				}
				catch (Exception ex) {
					this.detailText = new CharString();
					this.detailText.setString("- - - - -");
				}
				this.levelText = new CharString();
				// Only levels 1 to 3 have names; any other value, including 0, shows Not
				// Permitted.
				if (this.level == 1L) {
					this.levelText.setString("Basic");
				}
				else if (this.level == 2L) {
					this.levelText.setString("Standard");
				}
				else if (this.level == 3L) {
					this.levelText.setString("Expert");
				}
				else {
					this.levelText.setString("Not Permitted");
				}
				this.standardText = new CharString();
				if (this.standardFlag == 1L) {
					this.standardText.setString("Standard");
				}
				else {
					this.standardText.setString("Not Permitted");
				}
				// Speed classes 1 to 4 have names; 0 and 5 to 7 from the 3-bit field show Not
				// Permitted.
				this.speedText = new CharString();
				if (this.speedClass == 1L) {
					this.speedText.setString("Fast");
				}
				else if (this.speedClass == 2L) {
					this.speedText.setString("CS1");
				}
				else if (this.speedClass == 3L) {
					this.speedText.setString("CS2");
				}
				else if (this.speedClass == 4L) {
					this.speedText.setString("CS3");
				}
				else {
					this.speedText.setString("Not Permitted");
				}
				this.hiresText = new CharString();
				// The hires and holter flags are named only for value 1; every other value shows
				// Not Permitted.
				if (this.hiresFlag == 1L) {
					this.hiresText.setString("Standard");
				}
				else {
					this.hiresText.setString("Not Permitted");
				}
				this.holterText = new CharString();
				if (this.holterFlag == 1L) {
					this.holterText.setString("Standard");
				}
				else {
					this.holterText.setString("Not Permitted");
				}
			}
			else {
				this.headerText = new CharString();
				this.headerText.setString("* Invalid *");
				this.detailText = new CharString();
				this.detailText.setString(" - ? - ");
				this.levelText = new CharString();
				this.levelText.setString("Not Permitted");
				this.standardText = new CharString();
				this.standardText.setString("Not Permitted");
				this.speedText = new CharString();
				this.speedText.setString("Not Permitted");
				this.hiresText = new CharString();
				this.hiresText.setString("Not Permitted");
				this.holterText = new CharString();
				this.holterText.setString("Not Permitted");
			}
		}
		catch (Exception ex) {
			// Any failure drops every text, including those already built, so callers see either
			// all texts or none.
			this.headerText = null;
			this.detailText = null;
			this.levelText = null;
			this.standardText = null;
			this.speedText = null;
			this.hiresText = null;
			this.holterText = null;
		}
	}

	public void reset() {
	}

	public void copyTo(final PermissionFlags permissionFlags) {
		// Stores the values narrowed to int, and sets limit and reserved to 0.
		permissionFlags.level = (int)this.level;
		permissionFlags.standardFlag = (int)this.standardFlag;
		permissionFlags.limit = 0;
		permissionFlags.speedClass = (int)this.speedClass;
		permissionFlags.hiresFlag = (int)this.hiresFlag;
		permissionFlags.holterFlag = (int)this.holterFlag;
		permissionFlags.reserved = 0;
	}

	public void copyToWithCount(final PermissionFlags permissionFlags, final long limit) {
		permissionFlags.level = (int)this.level;
		permissionFlags.standardFlag = (int)this.standardFlag;
		// Same as copyTo except that the given limit is stored, narrowed to int.
		permissionFlags.limit = (int)limit;
		permissionFlags.speedClass = (int)this.speedClass;
		permissionFlags.hiresFlag = (int)this.hiresFlag;
		permissionFlags.holterFlag = (int)this.holterFlag;
		permissionFlags.reserved = 0;
	}

	public CharString getHeaderText() {
		return this.headerText;
	}

	public CharString getDetailText() {
		return this.detailText;
	}

	public CharString getLevelText() {
		return this.levelText;
	}

	public CharString getStandardText() {
		return this.standardText;
	}

	public CharString getSpeedText() {
		return this.speedText;
	}
}
