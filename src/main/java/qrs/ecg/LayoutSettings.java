/*
 * Plain holder of a version number and one Marker per layout setting, each Marker carrying low,
 * high and step values and an enabled flag; it has no behaviour.
 */
package qrs.ecg;

public class LayoutSettings
{
	public long version;
	public Marker pageWidth;
	public Marker pageHeight;
	public Marker leftMargin;
	public Marker topMargin;
	public Marker rightMargin;
	public Marker bottomMargin;
	public Marker headerHeight;
	public Marker footerHeight;
	public Marker columnCount;
	public Marker rowCount;
	public Marker fontSize;
	public Marker lineSpacing;
	public Marker tabWidth;
	public Marker indent;
	public Marker spacing;
	public Marker shadowWidth;
	public Marker borderWidth;
	public Marker borderStyle;
	public Marker borderColor;
	public Marker fillColor;
	public Marker textColor;
	public Marker outlineWidth;
}
