/*
 * Holds one boolean per page layout marker and nothing else. A new instance has every flag false,
 * so no marker is in use until a caller sets its flag. The flags carry no sizes or colours
 * themselves; they only say whether each marker is in use.
 */
package qrs.ecg;

/**
 * Which page layout markers of a MeasurementConfig are in use.
 */
public class LayoutFlags {
	public boolean versionEnabled;
	public boolean pageWidthEnabled;
	public boolean pageHeightEnabled;
	public boolean leftMarginEnabled;
	public boolean topMarginEnabled;
	public boolean rightMarginEnabled;
	public boolean bottomMarginEnabled;
	public boolean headerHeightEnabled;
	public boolean footerHeightEnabled;
	public boolean columnCountEnabled;
	public boolean rowCountEnabled;
	public boolean fontSizeEnabled;
	public boolean lineSpacingEnabled;
	public boolean tabWidthEnabled;
	public boolean indentEnabled;
	public boolean spacingEnabled;
	public boolean shadowWidthEnabled;
	public boolean borderWidthEnabled;
	public boolean borderStyleEnabled;
	public boolean borderColorEnabled;
	public boolean fillColorEnabled;
	public boolean outlineWidthEnabled;
}
