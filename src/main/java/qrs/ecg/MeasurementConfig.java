/*
 * Builds one default measurement configuration in its constructor, filling newly allocated filter,
 * detector, search, page layout, output and threshold objects with fixed values. Nothing is
 * computed from input: every instance starts identical, and since every instance field is public
 * and mutable, callers adjust the copy they hold. The only shared state is the two static
 * defaults, baseTime and the channel order, which the constructor reads but never changes. Each
 * sub-object is allocated before the block that writes its fields.
 */
package qrs.ecg;

public class MeasurementConfig {
	/**
	 * Initial timestamp for every new config; startTime starts at 0.
	 */
	private static long baseTime = 10L;
	/**
	 * Eight channels in the order the filter items take them; the item loop indexes this array, so
	 * it needs at least as many entries as filterParams.end.
	 */
	private static Channel[] channelOrder = new Channel[] {
		Channel.CHAN_I,
		Channel.CHAN_II,
		Channel.CHAN_V1,
		Channel.CHAN_V2,
		Channel.CHAN_V3,
		Channel.CHAN_V4,
		Channel.CHAN_V5,
		Channel.CHAN_V6
	};

	public long startTime;
	public long timestamp;
	public Segment2 filterParams;
	public DetectorParams detectorParams;
	public SearchParams searchParams;
	public LayoutSettings pageParams;
	public Bounds outputParams;
	public Thresholds thresholds;

	public MeasurementConfig() {
		this.startTime = 0L;
		this.timestamp = baseTime;
		// count, start and end are plain values; end also sets how many filter items are filled
		// below.
		this.filterParams = new Segment2();
		this.filterParams.count = 260;
		this.filterParams.start = 25L;
		this.filterParams.end = 8L;
		// end is 8, so items 0 to 7 each get a new SegmentItem with the channel at the same
		// position in channelOrder and index 400; items must hold at least 8 slots or this throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < this.filterParams.end; i++) {
			this.filterParams.items[i] = new SegmentItem();
			this.filterParams.items[i].source = channelOrder[i];
			this.filterParams.items[i].index = 400;
		}
		// Detector defaults: filtering, slope, energy and area on, inversion off; highThreshold
		// 500 sits above lowThreshold 300.
		this.detectorParams = new DetectorParams();
		this.detectorParams.filterEnabled = true;
		this.detectorParams.invert = false;
		this.detectorParams.useSlope = true;
		this.detectorParams.useEnergy = true;
		this.detectorParams.useArea = true;
		this.detectorParams.windowSize = 1200;
		this.detectorParams.order = 2;
		this.detectorParams.highThreshold = 500;
		this.detectorParams.lowThreshold = 300;
		this.detectorParams.minGap = 150;
		// Symmetric range of -20 to 20.
		this.detectorParams.minValue = -20L;
		this.detectorParams.maxValue = 20L;
		// Search defaults; minOffset -30 and maxOffset 110 form an asymmetric pair, while lowLimit
		// and limitValue form the symmetric pair -100 and 100.
		this.searchParams = new SearchParams();
		this.searchParams.minCount = 3L;
		this.searchParams.minOffset = -30L;
		this.searchParams.maxTime = 5000L;
		this.searchParams.maxOffset = 110L;
		this.searchParams.limitValue = 100L;
		this.searchParams.lowLimit = -100L;
		// pageParams and searchParams.layoutFlags are filled interleaved: each Marker from
		// pageWidth to outlineWidth is paired with its same-named flag in layoutFlags, set true.
		this.pageParams = new LayoutSettings();
		this.pageParams.version = 25L;
		// Allocated here, before any of its flags are set.
		this.searchParams.layoutFlags = new LayoutFlags();
		this.searchParams.layoutFlags.versionEnabled = true;
		this.searchParams.settleTime = 900000L;
		this.searchParams.settleCount = 10L;
		// pageWidth and pageHeight share low 0, high 0 and step 60000.
		this.pageParams.pageWidth = new Marker();
		this.pageParams.pageWidth.enabled = true;
		this.pageParams.pageWidth.low = 0L;
		this.pageParams.pageWidth.high = 0L;
		this.pageParams.pageWidth.step = 60000L;
		this.searchParams.layoutFlags.pageWidthEnabled = true;
		// lockTimeout matches settleTime at 900000.
		this.searchParams.lockTimeout = 900000L;
		this.searchParams.retryLimit = 8L;
		this.pageParams.pageHeight = new Marker();
		this.pageParams.pageHeight.enabled = true;
		this.pageParams.pageHeight.low = 0L;
		this.pageParams.pageHeight.high = 0L;
		this.pageParams.pageHeight.step = 60000L;
		this.searchParams.layoutFlags.pageHeightEnabled = true;
		this.searchParams.stableCount = 5L;
		// holdTime, rampTime and finishTime all take 2000.
		this.searchParams.holdTime = 2000L;
		this.searchParams.stableTime = 100L;
		// Left, top and right margins share low 10, high 10, step 0; the bottom margin differs
		// only in step 900000.
		this.pageParams.leftMargin = new Marker();
		this.pageParams.leftMargin.enabled = true;
		this.pageParams.leftMargin.low = 10L;
		this.pageParams.leftMargin.high = 10L;
		this.pageParams.leftMargin.step = 0L;
		this.searchParams.layoutFlags.leftMarginEnabled = true;
		this.searchParams.rampCount = 5L;
		this.searchParams.rampTime = 2000L;
		this.searchParams.holdCount = 50L;
		this.pageParams.topMargin = new Marker();
		this.pageParams.topMargin.enabled = true;
		this.pageParams.topMargin.low = 10L;
		this.pageParams.topMargin.high = 10L;
		this.pageParams.topMargin.step = 0L;
		this.searchParams.layoutFlags.topMarginEnabled = true;
		this.searchParams.finishTime = 2000L;
		this.pageParams.rightMargin = new Marker();
		this.pageParams.rightMargin.enabled = true;
		this.pageParams.rightMargin.low = 10L;
		this.pageParams.rightMargin.high = 10L;
		this.pageParams.rightMargin.step = 0L;
		this.searchParams.layoutFlags.rightMarginEnabled = true;
		this.pageParams.bottomMargin = new Marker();
		this.pageParams.bottomMargin.enabled = true;
		this.pageParams.bottomMargin.low = 10L;
		this.pageParams.bottomMargin.high = 10L;
		this.pageParams.bottomMargin.step = 900000L;
		this.searchParams.layoutFlags.bottomMarginEnabled = true;
		// From headerHeight on, step is 900000 and low is 5 or 10 with high 2, except lineSpacing,
		// which keeps low 10 and high 10.
		this.pageParams.headerHeight = new Marker();
		this.pageParams.headerHeight.enabled = true;
		this.pageParams.headerHeight.low = 10L;
		this.pageParams.headerHeight.high = 2L;
		this.pageParams.headerHeight.step = 900000L;
		this.searchParams.layoutFlags.headerHeightEnabled = true;
		this.pageParams.footerHeight = new Marker();
		this.pageParams.footerHeight.enabled = true;
		this.pageParams.footerHeight.low = 5L;
		this.pageParams.footerHeight.high = 2L;
		this.pageParams.footerHeight.step = 900000L;
		this.searchParams.layoutFlags.footerHeightEnabled = true;
		this.pageParams.columnCount = new Marker();
		this.pageParams.columnCount.enabled = true;
		this.pageParams.columnCount.low = 5L;
		this.pageParams.columnCount.high = 2L;
		this.pageParams.columnCount.step = 900000L;
		this.searchParams.layoutFlags.columnCountEnabled = true;
		this.pageParams.rowCount = new Marker();
		this.pageParams.rowCount.enabled = true;
		this.pageParams.rowCount.low = 5L;
		this.pageParams.rowCount.high = 2L;
		this.pageParams.rowCount.step = 900000L;
		this.searchParams.layoutFlags.rowCountEnabled = true;
		this.pageParams.fontSize = new Marker();
		this.pageParams.fontSize.enabled = true;
		this.pageParams.fontSize.low = 5L;
		this.pageParams.fontSize.high = 2L;
		this.pageParams.fontSize.step = 900000L;
		this.searchParams.layoutFlags.fontSizeEnabled = true;
		this.pageParams.lineSpacing = new Marker();
		this.pageParams.lineSpacing.enabled = true;
		this.pageParams.lineSpacing.low = 10L;
		this.pageParams.lineSpacing.high = 10L;
		this.pageParams.lineSpacing.step = 900000L;
		this.searchParams.layoutFlags.lineSpacingEnabled = true;
		this.pageParams.tabWidth = new Marker();
		this.pageParams.tabWidth.enabled = true;
		this.pageParams.tabWidth.low = 10L;
		this.pageParams.tabWidth.high = 2L;
		this.pageParams.tabWidth.step = 900000L;
		this.searchParams.layoutFlags.tabWidthEnabled = true;
		this.pageParams.indent = new Marker();
		this.pageParams.indent.enabled = true;
		this.pageParams.indent.low = 5L;
		this.pageParams.indent.high = 2L;
		this.pageParams.indent.step = 900000L;
		this.searchParams.layoutFlags.indentEnabled = true;
		this.pageParams.spacing = new Marker();
		this.pageParams.spacing.enabled = true;
		this.pageParams.spacing.low = 5L;
		this.pageParams.spacing.high = 2L;
		this.pageParams.spacing.step = 900000L;
		this.searchParams.layoutFlags.spacingEnabled = true;
		this.pageParams.shadowWidth = new Marker();
		this.pageParams.shadowWidth.enabled = true;
		this.pageParams.shadowWidth.low = 5L;
		this.pageParams.shadowWidth.high = 2L;
		this.pageParams.shadowWidth.step = 900000L;
		this.searchParams.layoutFlags.shadowWidthEnabled = true;
		this.pageParams.borderWidth = new Marker();
		this.pageParams.borderWidth.enabled = true;
		this.pageParams.borderWidth.low = 5L;
		this.pageParams.borderWidth.high = 2L;
		this.pageParams.borderWidth.step = 900000L;
		this.searchParams.layoutFlags.borderWidthEnabled = true;
		this.pageParams.borderStyle = new Marker();
		this.pageParams.borderStyle.enabled = true;
		this.pageParams.borderStyle.low = 5L;
		this.pageParams.borderStyle.high = 2L;
		this.pageParams.borderStyle.step = 900000L;
		this.searchParams.layoutFlags.borderStyleEnabled = true;
		this.pageParams.borderColor = new Marker();
		this.pageParams.borderColor.enabled = true;
		this.pageParams.borderColor.low = 5L;
		this.pageParams.borderColor.high = 2L;
		this.pageParams.borderColor.step = 900000L;
		this.searchParams.layoutFlags.borderColorEnabled = true;
		this.pageParams.fillColor = new Marker();
		this.pageParams.fillColor.enabled = true;
		this.pageParams.fillColor.low = 5L;
		this.pageParams.fillColor.high = 2L;
		this.pageParams.fillColor.step = 900000L;
		this.searchParams.layoutFlags.fillColorEnabled = true;
		this.pageParams.outlineWidth = new Marker();
		this.pageParams.outlineWidth.enabled = true;
		this.pageParams.outlineWidth.low = 5L;
		this.pageParams.outlineWidth.high = 2L;
		this.pageParams.outlineWidth.step = 900000L;
		this.searchParams.layoutFlags.outlineWidthEnabled = true;
		this.pageParams.textColor = new Marker();
		this.pageParams.textColor.enabled = true;
		this.pageParams.textColor.low = 5L;
		this.pageParams.textColor.high = 2L;
		this.pageParams.textColor.step = 900000L;
		// Output bounds: left 0, the other three edges 1000.
		this.outputParams = new Bounds();
		this.outputParams.left = 0L;
		this.outputParams.top = 1000L;
		this.outputParams.right = 1000L;
		this.outputParams.bottom = 1000L;
		// Thresholds: a 300000 window and eight ratios in equal pairs, A and C at 0.01, D and E at
		// 0.04, F and G at 0.15, B and H at 0.4.
		this.thresholds = new Thresholds();
		this.thresholds.windowMs = 300000L;
		this.thresholds.ratioA = 0.01D;
		this.thresholds.ratioB = 0.4D;
		this.thresholds.ratioC = 0.01D;
		this.thresholds.ratioD = 0.04D;
		this.thresholds.ratioE = 0.04D;
		this.thresholds.ratioF = 0.15D;
		this.thresholds.ratioG = 0.15D;
		this.thresholds.ratioH = 0.4D;
	}
}
