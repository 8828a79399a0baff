package qrs.report;

import android.graphics.Color;
import qrs.ecg.*;
import app.core.AutofocusMode;
import app.core.Bounds;
import app.core.CharString;
import app.core.ColorTone;
import app.core.ExtendedGridState;
import app.core.Font;
import app.core.GridState;
import app.core.GridType;
import app.core.InitializationFile;
import app.core.PrinterSettings;
import app.core.SessionState;
import app.core.VoiceSet;
import utility.Logger.CardiologyLogger;

/*
** Class Name:		PlotDefinition
** Purpose:			This class represents a single plot within
**					a report layout, loaded from a layout initialization file.
*/

@SuppressWarnings({"WeakerAccess", "unused", "Duplicates"})
public class PlotDefinition {
   private CardiologyLogger logger;  							// pointer to error logger
   // Set to 55 by every recognized plot type before its loaders run, and left at 0 when the type
   // is invalid or the layout read fails. serialize writes it as the plot length field and asserts
   // it is positive.
   private long sectionSize;                             // size of this plot section
   // Left null when the layout lookup throws before the type is decoded; serialize then writes
   // type id 0.
   private PlotType plotType;                        // plot type

   // Plot type specific data structures - only the following described
   // data structure will be valid at any one time - this is determined
   // by the plotType variable
   private PersonalInfo    ecgRhythmPlot;    			        // ecg rhythm plot (strip)
   private WaveformReader    ecgComplexPlot;           // ecg complex plot
   private ExtendedGridState     trendPlot;          // xy strip plot (trend)
   private VoiceSet unusedPlot;
   private SessionState unusedPlot2;
   private SkipFilter  lorenzPlot;          	// hrv lorenz plot
   private RangeFilter hrv3dPlot;           	// hrv 3d plot
   private EnabledRecord    circadianPlot;         	// hrv circadian plot
   private RecordBuffer   timeDomainPlot;    		// timedom plot (hrv time domain)
   private Segment    hrv24HourPlot;      	// hrv 24 hour plot
   private SkipFilter     qtDistPlot;         	// qtdist (distribution)
   private ExtendedGridState      qtTrendPlot;        // qt trend plot
   private ExtendedGridState        qtTPlot;       		// qt t trend plot
   private ExtendedGridState      qtHistPlot;    		// qt/hr plot
   private SkipFilter       spiFvPlot;         // spi fv plot
   private SkipFilter       spiLvPlot;         // spi lv plot
   private ExtendedRecordBase     abpTrendPlot;        // abp Trend plot
   private RecordBase      abpPiePlot;         // abp Pie plot
   private BaseSection      abpBarPlot;         // abp Bar plot
   private ExtendedRecordBase      abpTabPlot;         // abp Tabular plot

   // Commonly used key strings
   private static final char keyEmpty[] = "\0".toCharArray();
   // Each key ends in a '\0' terminator, matching the null-terminated char arrays this class reads
   // back (see the title scan in loadAxisSettings).
   private static final char keyPage[] = "Page\0".toCharArray();
   private static final char keySection[] = "Section\0".toCharArray();
   private static final char keyGroup[] = "Group\0".toCharArray();
   private static final char keyPlot[] = "Plot\0".toCharArray();
   private static final char keyType[] = "Type\0".toCharArray();
   private static final char keySpeed[] = "Speed\0".toCharArray();
   private static final char keyGain[] = "Gain\0".toCharArray();
   private static final char keyMode[] = "Mode\0".toCharArray();
   private static final char keyScale[] = "Scale\0".toCharArray();
   private static final char keyDrawLeadNames[] = "DrawLeadNames\0".toCharArray();
   private static final char keySegmentLength[] = "SegmentLength\0".toCharArray();
   private static final char keyAnchorPoint[] = "AnchorPoint\0".toCharArray();
   private static final char keyAnchorType[] = "AnchorType\0".toCharArray();
   private static final char keyNumberOfRows[] = "NumberOfRows\0".toCharArray();
   private static final char keyRowHeight[] = "RowHeight\0".toCharArray();
   private static final char keyRrScale[] = "RRScale\0".toCharArray();
   private static final char keyShowEpisode[] = "ShowEpisode\0".toCharArray();
   private static final char keyNormBtColor[] = "NormBtColor\0".toCharArray();
   private static final char keyVebBtColor[] = "VebBtColor\0".toCharArray();
   private static final char keySvebBtColor[] = "SvebBtColor\0".toCharArray();
   private static final char keyAapbBtColor[] = "AapbBtColor\0".toCharArray();
   private static final char keyPmkrBtColor[] = "PmkrBtColor\0".toCharArray();
   private static final char keyUnkBtColor[] = "UnkBtColor\0".toCharArray();
   private static final char keyNoiseBtColor[] = "NoiseBtColor\0".toCharArray();
   private static final char keyAb[] = "Ab\0".toCharArray();
   private static final char keyLo[] = "Lo\0".toCharArray();
   private static final char keyRo[] = "Ro\0".toCharArray();
   private static final char keyAdjust[] = "Adjust\0".toCharArray();
   private static final char keyChannelGap[] = "ChannelGap\0".toCharArray();
   private static final char keyLeft[] = "Left\0".toCharArray();
   private static final char keyRight[] = "Right\0".toCharArray();
   private static final char keyTop[] = "Top\0".toCharArray();
   private static final char keyBottom[] = "Bottom\0".toCharArray();
   private static final char keyBgColor[] = "BgColor\0".toCharArray();
   private static final char keyFrmColor[] = "FrmColor\0".toCharArray();
   private static final char keyTiTitle[] = "TiTitle\0".toCharArray();
   private static final char keyTiFont[] = "TiFont\0".toCharArray();
   private static final char keyTiColor[] = "TiColor\0".toCharArray();
   private static final char keyLgFont[] = "LgFont\0".toCharArray();
   private static final char keyLgColor[] = "LgColor\0".toCharArray();
   private static final char keyChannels[] = "Channels\0".toCharArray();
   private static final char keySubChannels[] = "SubChannels\0".toCharArray();

   // Holds the header checksum from the most recent serialize call and stays 0 until then.
   private int checksum;
   /*
   ** Method:    	PlotDefinition
   ** Purpose:   	This method constructs a new plot definition object.
   ** Inputs:    	zrptfile - the layout descriptor
   **				pageNumber - which page (or section) number
   **				groupNumber - which group within the page
   **				plotNumber - which plot within the group
   **				os - below 8 selects page keys, otherwise section keys
   **				logger - error logger
   ** Outputs:   	void
   ** Error Paths: 	Out of memory, incorrect data format
   */
   public PlotDefinition(char[] zrptfile,                       // target layout file
                        int pageNumber,                         // page in file
                        int groupNumber,                        // group on page
                        int plotNumber,                         // plot in group
                        long os,                                // selects page or section keys
                        CardiologyLogger logger) {              // error logger
      // The asserts only act when assertions are enabled. Without them a null argument surfaces
      // inside the try below and is logged as a memory error.
      assert(logger != null);
      assert(zrptfile != null);
      // Eight tuples are allocated, but only the ecg rhythm branch uses them, and it fills and
      // passes just the first seven.
      Tuple[] entries = new Tuple[8];
      for (int cnt = 0; cnt < 8; cnt++)
         entries[cnt] = new Tuple();

      InitializationFile layoutInformation;              							// layout data
      CharString structuredName;
      long dataValue;                                      						// value from ini
      char[] stringValue;                           							// string from ini

      // Must be stored before the try, because every catch path in this class logs through
      // this.logger.
      this.logger = logger;
      try {

         // Get layout initialization information for the specified plot
         // within the layout
         structuredName = new CharString();
         // The boundary is exclusive: os 7 builds a Page/Group/Plot name and os 8 builds a
         // Section/Group/Plot name. The group and plot parts are the same either way.
         if (os < 8) {
            structuredName.appendChars(PlotDefinition.keyPage);
            structuredName.setLong(pageNumber);
            structuredName.appendChars(PlotDefinition.keyGroup);
            structuredName.setLong(groupNumber);
            structuredName.appendChars(PlotDefinition.keyPlot);
            structuredName.setLong(plotNumber);
         }
         else {
            structuredName.appendChars(PlotDefinition.keySection);
            structuredName.setLong(pageNumber);
            structuredName.appendChars(PlotDefinition.keyGroup);
            structuredName.setLong(groupNumber);
            structuredName.appendChars(PlotDefinition.keyPlot);
            structuredName.setLong(plotNumber);
         }
         stringValue = structuredName.toCharArray2();
         // A null name leaves layoutInformation null. The getInt call below then throws, the outer
         // catch logs a memory error, and plotType is never assigned.
         if (stringValue != null)
            layoutInformation = new InitializationFile(zrptfile, stringValue, logger);
         else
            layoutInformation = null;

         // Initialize plot specific data structures
         ecgRhythmPlot = null;
         ecgComplexPlot = null;
         trendPlot = null;
         unusedPlot = null;
         unusedPlot2 = null;
         lorenzPlot = null;
         hrv3dPlot = null;
         circadianPlot = null;
         timeDomainPlot = null;
         hrv24HourPlot = null;
         qtDistPlot = null;
         qtTrendPlot = null;
         qtTPlot = null;
         qtHistPlot = null;
         spiFvPlot = null;
         spiLvPlot = null;
         abpTrendPlot = null;
         abpPiePlot = null;
         abpBarPlot = null;
         abpTabPlot = null;

         // Determine plot type, create the appropriate plot structure,
         // and then query the layout file for the specific information
         dataValue = (int) layoutInformation.getInt(PlotDefinition.keyType, 0);
         // File type ids 2, 12, 15, 16 and anything above 22 map to PTYPE_INVALID, which falls
         // through to the "obsolete format" message at the end. This table must stay in step with
         // the id table in serialize.
         if (dataValue == 1)
            plotType = PlotType.PTYPE_ECGRHYTHM;
         else if (dataValue == 3)
            plotType = PlotType.PTYPE_HRV_LORENZ;
         else if (dataValue == 4)
            plotType = PlotType.PTYPE_HRV_3D;
         else if (dataValue == 5)
            plotType = PlotType.PTYPE_HRV_CIRCAD;
         else if (dataValue == 6)
            plotType = PlotType.PTYPE_HRV_TIMDOM;
         else if (dataValue == 7)
            plotType = PlotType.PTYPE_HRV_24HOUR;
         else if (dataValue == 8)
            plotType = PlotType.PTYPE_QT_QTTREND;
         else if (dataValue == 9)
            plotType = PlotType.PTYPE_QT_TTREND;
         else if (dataValue == 10)
            plotType = PlotType.PTYPE_QT_DIST;
         else if (dataValue == 11)
            plotType = PlotType.PTYPE_ECGCOMPLEX;
         else if (dataValue == 13)
            plotType = PlotType.PTYPE_QT_QTHR;
         else if (dataValue == 14)
            plotType = PlotType.PTYPE_TREND;
         else if (dataValue == 17)
            plotType = PlotType.PTYPE_SPI_FV;
         else if (dataValue == 18)
            plotType = PlotType.PTYPE_SPI_LV;
         else if (dataValue == 19)
            plotType = PlotType.PTYPE_ABP_TND;
         else if (dataValue == 20)
            plotType = PlotType.PTYPE_ABP_PIE;
         else if (dataValue == 21)
            plotType = PlotType.PTYPE_ABP_BAR;
         else if (dataValue == 22)
            plotType = PlotType.PTYPE_ABP_TAB;
         else
            plotType = PlotType.PTYPE_INVALID;
         // Each branch sets sectionSize before calling the loaders, because loadPlotLayout,
         // loadAxisSettings and loadSeriesSettings all assert sectionSize > 0.
         if (plotType == PlotType.PTYPE_ECGRHYTHM) {
            try {
               ecgRhythmPlot = new PersonalInfo();

               // Load ecg rhythm plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, ecgRhythmPlot);
               // loadSeriesSettings reads Channels and SubChannels outside any try. A failure
               // there is caught by this branch's catch, which skips every rhythm-specific value
               // below.
               loadSeriesSettings(layoutInformation, ecgRhythmPlot);

               // Set ecg rhythm specific values
               ecgRhythmPlot.setEnabled(
                        ((int) layoutInformation.getLong(keyDrawLeadNames, 1))
                                 != 0);
               // SegmentLength, NumberOfRows and DrawLeadNames default to 1. AnchorPoint,
               // AnchorType, Gain, Speed and ShowEpisode default to 0.
               ecgRhythmPlot.setSegmentLength(
                        (int) (layoutInformation.getLong(keySegmentLength, 1)));
               ecgRhythmPlot.setStartTime(
                        (int) (layoutInformation.getLong(keyAnchorPoint, 0)));
               ecgRhythmPlot.setHeight(
                        (int) (layoutInformation.getLong(keyAnchorType, 0)));
               ecgRhythmPlot
                        .setGain((int) (layoutInformation.getLong(keyGain, 0)));
               ecgRhythmPlot
                        .setSpeed((int) (layoutInformation.getLong(keySpeed, 0)));
               ecgRhythmPlot.setRowCount(
                        (int) (layoutInformation.getLong(keyNumberOfRows, 1)));
               // RowHeight defaults to 1000 and RRScale to -1, so an absent RRScale key yields a
               // negative last index.
               ecgRhythmPlot.setRowHeight(
                        (int) (layoutInformation.getLong(keyRowHeight, 1000)));
               ecgRhythmPlot
                        .setLastIndex((int) (layoutInformation.getLong(keyRrScale, -1)));
               ecgRhythmPlot.setDirty(
                        ((int) layoutInformation.getLong(keyShowEpisode, 0)) != 0);
               // Color.rgb returns an opaque ARGB int, so the defaults are negative when widened
               // to long. For example, Color.rgb(220, 0, 0) is 0xFFDC0000, which is -2359296. The
               // (int) cast below restores the same ARGB bits.
               dataValue = layoutInformation.getLong(keyNormBtColor,
                        Color.rgb(0, 0, 0));
               // In each tuple, count carries the beat colour and data the annotation code. The
               // order is normal, VEB, APB, AAPB, pace, unknown, noise.
               entries[0].count = (int) dataValue;
               entries[0].data = AnnotationCode.CC_NORM;
               dataValue = layoutInformation.getLong(keyVebBtColor,
                        Color.rgb(220, 0, 0));
               entries[1].count = (int) dataValue;
               entries[1].data = AnnotationCode.CC_VEB;
               dataValue = layoutInformation.getLong(keySvebBtColor,
                        Color.rgb(0, 0, 220));
               entries[2].count = (int) dataValue;
               entries[2].data = AnnotationCode.CC_APB;
               dataValue = layoutInformation.getLong(keyAapbBtColor,
                        Color.rgb(255, 0, 255));
               entries[3].count = (int) dataValue;
               entries[3].data = AnnotationCode.CC_AAPB;
               dataValue = layoutInformation.getLong(keyPmkrBtColor,
                        Color.rgb(0, 180, 0));
               entries[4].count = (int) dataValue;
               entries[4].data = AnnotationCode.CC_APACE;
               dataValue = layoutInformation.getLong(keyUnkBtColor,
                        Color.rgb(192, 192, 0));
               entries[5].count = (int) dataValue;
               entries[5].data = AnnotationCode.CC_UNKNOWN;
               dataValue = layoutInformation.getLong(keyNoiseBtColor,
                        Color.rgb(200, 200, 200));
               entries[6].count = (int) dataValue;
               entries[6].data = AnnotationCode.CC_NOISE;
               // Only the first seven entries are handed over; entries[7] is never filled.
               ecgRhythmPlot.setFilters(entries, 7);
            }
            catch (Exception e) {
               // Any failure after construction leaves ecgRhythmPlot non-null and partly
               // configured. serialize and getLength still treat it as the active plot.
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_ECGCOMPLEX) {
            try {
               ecgComplexPlot = new WaveformReader();

               // Load ecg complex plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, ecgComplexPlot);
               loadSeriesSettings(layoutInformation, ecgComplexPlot);

               // Always enable the complex plot
               ecgComplexPlot.setEnabled(true);
            }
            catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_TREND) {
            try {
               trendPlot = new ExtendedGridState();

               // Load trend plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, trendPlot);
               loadSeriesSettings(layoutInformation, trendPlot);

               // Load axis specific information
               loadAxisSettings(layoutInformation, trendPlot.getBufferA(), keyAb);
               // Buffer C takes the Lo keys and buffer B the Ro keys. Every branch keeps this same
               // A/Ab, C/Lo, B/Ro pairing.
               loadAxisSettings(layoutInformation, trendPlot.getBufferC(), keyLo);
               // The plot-area setup below reads buffer A's width and height after all three axes
               // are loaded. It is skipped when buffer A is null.
               loadAxisSettings(layoutInformation, trendPlot.getBufferB(), keyRo);

               // Configure plot area from the first axis size
               if (trendPlot.getBufferA() != null)
                  trendPlot.enqueue(ColorTone.PBC_LIGHT,
                           trendPlot.getBackgroundColor(),
                           trendPlot.getBackgroundColor(),
                           (int) trendPlot.getBufferA().getWidth(),
                           (int) trendPlot.getBufferA().getHeight());
            }
            catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_HRV_LORENZ) {
            try {
               lorenzPlot = new SkipFilter();

               // Load hrv lorenz plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, lorenzPlot);
               loadSeriesSettings(layoutInformation, lorenzPlot);

               // Load lorenz plot specific information
               lorenzPlot
                        .setMinValue((int) layoutInformation.getLong(keyMode, 1));
               // Mode goes to the minimum value (default 1) and Scale to the maximum (default 4).
               // The 3D branch below uses the same keys and defaults.
               lorenzPlot
                        .setMaxValue((int) layoutInformation.getLong(keyScale, 4));
            }
            catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_HRV_3D) {
            try {
               hrv3dPlot = new RangeFilter();

               // Load hrv 3d plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, hrv3dPlot);
               loadSeriesSettings(layoutInformation, hrv3dPlot);

               // Load 3d plot specific information
               hrv3dPlot.setMinValue((int) layoutInformation.getLong(keyMode, 1));
               hrv3dPlot.setMaxValue((int) layoutInformation.getLong(keyScale, 4));
            }
            catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_HRV_CIRCAD) {
            try {
               circadianPlot = new EnabledRecord();

               // Load hrv circadian plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, circadianPlot);
               loadSeriesSettings(layoutInformation, circadianPlot);

               // Load axis information
               loadAxisSettings(layoutInformation, circadianPlot.getBufferA(),
                        keyAb);
               loadAxisSettings(layoutInformation, circadianPlot.getBufferC(),
                        keyLo);
               loadAxisSettings(layoutInformation, circadianPlot.getBufferB(),
                        keyRo);

               // Configure plot area from the first axis size
               if (circadianPlot.getBufferA() != null)
                  circadianPlot.enqueue(ColorTone.PBC_LIGHT,
                           circadianPlot.getBackgroundColor(),
                           circadianPlot.getBackgroundColor(),
                           (int) circadianPlot.getBufferA().getWidth(),
                           (int) circadianPlot.getBufferA().getHeight());

               // Load adjust
               circadianPlot.setEnabled(
                        (int) layoutInformation.getLong(keyAdjust, 1));
            }
            catch (Exception e) {
               // Also reached if the Adjust read throws, in which case the axes and plot area are
               // already set but the enabled value is not.
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_HRV_TIMDOM) {
            try {
               timeDomainPlot = new RecordBuffer();

               // Load hrv time domain plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, timeDomainPlot);
               loadSeriesSettings(layoutInformation, timeDomainPlot);

               // Load time domain plot specific information
               loadAxisSettings(layoutInformation, timeDomainPlot.getBufferA(),
                        keyAb);
               loadAxisSettings(layoutInformation, timeDomainPlot.getBufferC(),
                        keyLo);
               loadAxisSettings(layoutInformation, timeDomainPlot.getBufferB(),
                        keyRo);

               // Configure plot area from the first axis size
               if (timeDomainPlot.getBufferA() != null)
                  timeDomainPlot.enqueue(ColorTone.PBC_LIGHT,
                           timeDomainPlot.getBackgroundColor(),
                           timeDomainPlot.getBackgroundColor(),
                           (int) timeDomainPlot.getBufferA().getWidth(),
                           (int) timeDomainPlot.getBufferA().getHeight());

               // Load adjust
               timeDomainPlot.setEnabled(
                        (int) layoutInformation.getLong(keyAdjust, 1));
            }
            catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_HRV_24HOUR) {
            try {
               hrv24HourPlot = new Segment();

               // Load hrv 24 hour plot definition from file

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, hrv24HourPlot);
               loadSeriesSettings(layoutInformation, hrv24HourPlot);

               // Load hrv24hour plot specific information
               loadAxisSettings(layoutInformation, hrv24HourPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, hrv24HourPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, hrv24HourPlot.getBufferB(), keyRo);

               // Configure plot area from the first axis size
               if (hrv24HourPlot.getBufferA() != null)
                  hrv24HourPlot.enqueue(ColorTone.PBC_LIGHT,
                           hrv24HourPlot.getBackgroundColor(),
                           hrv24HourPlot.getBackgroundColor(),
                           (int) hrv24HourPlot.getBufferA().getWidth(),
                           (int) hrv24HourPlot.getBufferA().getHeight());
            }
            catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
         else if (plotType == PlotType.PTYPE_QT_DIST) {
            // From here on the branches have no inner try, so an exception reaches the outer
            // catch. These branches, apart from the QT trend ones, also configure no plot area
            // from buffer A.
            qtDistPlot = new SkipFilter();

            // Load qtdist plot definition from file
            if (qtDistPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, qtDistPlot);
               loadSeriesSettings(layoutInformation, qtDistPlot);

               // Load qtdist plot specific information
               loadAxisSettings(layoutInformation, qtDistPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, qtDistPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, qtDistPlot.getBufferB(), keyRo);
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_QT_QTTREND) {
            qtTrendPlot = new ExtendedGridState();

            // Load qttrend plot definition from file
            if (qtTrendPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, qtTrendPlot);
               loadSeriesSettings(layoutInformation, qtTrendPlot);

               // Load qttrend plot specific information
               loadAxisSettings(layoutInformation, qtTrendPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, qtTrendPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, qtTrendPlot.getBufferB(), keyRo);

               // Configure plot area from the first axis size
               if (qtTrendPlot.getBufferA() != null)
                  qtTrendPlot.enqueue(ColorTone.PBC_LIGHT,
                           qtTrendPlot.getBackgroundColor(),
                           qtTrendPlot.getBackgroundColor(),
                           (int) qtTrendPlot.getBufferA().getWidth(),
                           (int) qtTrendPlot.getBufferA().getHeight());
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_QT_TTREND) {
            qtTPlot = new ExtendedGridState();

            // Load qt t trend plot definition from file
            if (qtTPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, qtTPlot);
               loadSeriesSettings(layoutInformation, qtTPlot);

               // Load qt t trend plot specific information
               loadAxisSettings(layoutInformation, qtTPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, qtTPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, qtTPlot.getBufferB(), keyRo);

               // Configure plot area from the first axis size
               if (qtTPlot.getBufferA() != null)
                  qtTPlot.enqueue(ColorTone.PBC_LIGHT,
                           qtTPlot.getBackgroundColor(),
                           qtTPlot.getBackgroundColor(),
                           (int) qtTPlot.getBufferA().getWidth(),
                           (int) qtTPlot.getBufferA().getHeight());
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_QT_QTHR) {
            qtHistPlot = new ExtendedGridState();

            // Load qt/hr plot definition from file
            if (qtHistPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, qtHistPlot);
               loadSeriesSettings(layoutInformation, qtHistPlot);

               // Load qt/hr plot specific information
               loadAxisSettings(layoutInformation, qtHistPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, qtHistPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, qtHistPlot.getBufferB(), keyRo);

               // Configure plot area from the first axis size
               if (qtHistPlot.getBufferA() != null)
                  qtHistPlot.enqueue(ColorTone.PBC_LIGHT,
                           qtHistPlot.getBackgroundColor(),
                           qtHistPlot.getBackgroundColor(),
                           (int) qtHistPlot.getBufferA().getWidth(),
                           (int) qtHistPlot.getBufferA().getHeight());
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_SPI_FV) {
            spiFvPlot = new SkipFilter();
            if (spiFvPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, spiFvPlot);
               loadSeriesSettings(layoutInformation, spiFvPlot);

               // Load axis information
               loadAxisSettings(layoutInformation, spiFvPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, spiFvPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, spiFvPlot.getBufferB(), keyRo);
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_SPI_LV) {
            spiLvPlot = new SkipFilter();
            if (spiLvPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, spiLvPlot);
               loadSeriesSettings(layoutInformation, spiLvPlot);

               // Load axis information
               loadAxisSettings(layoutInformation, spiLvPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, spiLvPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, spiLvPlot.getBufferB(), keyRo);
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_ABP_TND) {
            abpTrendPlot = new ExtendedRecordBase();
            if (abpTrendPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, abpTrendPlot);
               loadSeriesSettings(layoutInformation, abpTrendPlot);

               // Load axis information
               loadAxisSettings(layoutInformation, abpTrendPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, abpTrendPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, abpTrendPlot.getBufferB(), keyRo);
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_ABP_PIE) {
            abpPiePlot = new RecordBase();
            if (abpPiePlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, abpPiePlot);
               loadSeriesSettings(layoutInformation, abpPiePlot);

               // Load axis information
               loadAxisSettings(layoutInformation, abpPiePlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, abpPiePlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, abpPiePlot.getBufferB(), keyRo);
            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_ABP_BAR) {
            abpBarPlot = new BaseSection();
            if (abpBarPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, abpBarPlot);
               loadSeriesSettings(layoutInformation, abpBarPlot);

               // Load axis information
               loadAxisSettings(layoutInformation, abpBarPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, abpBarPlot.getBufferC(), keyLo);
               // The channel gap read below defaults to 10 when the key is absent.
               loadAxisSettings(layoutInformation, abpBarPlot.getBufferB(), keyRo);

               // Load bar plot specific information
               abpBarPlot.setChannelGap(
                        (int) layoutInformation.getLong(keyChannelGap, 10));

            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else if (plotType == PlotType.PTYPE_ABP_TAB) {
            abpTabPlot = new ExtendedRecordBase();
            if (abpTabPlot != null) {

               // Set plot section size
               sectionSize = 55L;

               // Load common plot and series information
               loadPlotLayout(layoutInformation, abpTabPlot);
               loadSeriesSettings(layoutInformation, abpTabPlot);

               // Load axis information
               loadAxisSettings(layoutInformation, abpTabPlot.getBufferA(), keyAb);
               loadAxisSettings(layoutInformation, abpTabPlot.getBufferC(), keyLo);
               loadAxisSettings(layoutInformation, abpTabPlot.getBufferB(), keyRo);

            }
            else
               this.logger.logMemoryError(this.toString(), 0);
         }
         else
            this.logger.logOemError("PlotDefinition", 0,
                     "Invalid or obsolete report plot format - request new reports from distributer.");
      }
      catch (Exception e) {
         // Every failure, including a missing layout, is reported as a memory error. The object
         // may be left with no plot structure, and serialize's assertions then fire.
         this.logger.logMemoryError(this.toString(), 0);
      }
   }

   /*
 	**	Method: 		writeUint32
 	**	Purpose:		This method packs a long into a byte buffer using
 	**					little-endian byte ordering.
 	**	Inputs:			buffer - output byte buffer
 	**					offset - buffer write position
 	**					value - long value to pack
 	**	Outputs:		buffer - packed
 	**					returns the offset advanced by 4 bytes
 	**	Error Paths: 	none
 	**	Limitations: 	none
 	*/
   private int writeUint32(byte[] buffer, int offset, long value)
   {
      assert (buffer != null);

      // Bytes are produced low first by repeated division by 256. For example, 300 packs as 2C 01
      // 00 00. Bits above the fourth byte are dropped.
      buffer[offset++] = (byte) (value % 256L);
      value = value / 256L;
      buffer[offset++] = (byte) (value % 256L);
      value = value / 256L;
      buffer[offset++] = (byte) (value % 256L);
      buffer[offset++] = (byte) ((value / 256L) % 256L);
      return (offset);
   }

   /*
 	**	Method: 		serialize
 	**	Purpose:		This method packs a plot definition into a byte buffer.
 	**	Inputs:			buffer - output byte buffer
 	**					nextOffset - buffer write pointer
 	**	Outputs:		buffer - packed
 	**					returns the next buffer write pointer
 	**	Error Paths: 	none
 	**	Limitations: 	none
 	*/
   public int serialize(byte[] buffer, int nextOffset)
   {
      // The header is checksum (4) + data length (4) + 20 unused words (80) + type id (4) + plot
      // length (4) = 96 bytes, the value getLength starts from. Only one plot field is non-null,
      // so the dispatch order below picks exactly one serializer.
      int offset;
      int typeOffset;

      assert (buffer != null);
      // This holds only after a recognized type branch ran, so serializing an invalid plot trips
      // it.
      assert (sectionSize > 0L);
      // Zero section checksum and data length
      offset = writeUint32(buffer, nextOffset, 0L);
      // The data length slot stays zero; only the first slot is patched with the checksum
      // afterwards.
      offset = writeUint32(buffer, offset, 0L);
      // Zero unused
      for (int i = 0; i < 20; i++)
         offset = writeUint32(buffer, offset, (long) 0L);
      // Write plot type id
      typeOffset = offset;
      // Ids must match the constructor's Type table. For example, PTYPE_TREND writes 14 and
      // PTYPE_INVALID or a null type writes 0.
      offset = writeUint32(buffer, offset,
               plotType == PlotType.PTYPE_ECGRHYTHM ? 1L
               : plotType == PlotType.PTYPE_HRV_LORENZ ? 3L
               : plotType == PlotType.PTYPE_HRV_3D ? 4L
               : plotType == PlotType.PTYPE_HRV_CIRCAD ? 5L
               : plotType == PlotType.PTYPE_HRV_TIMDOM ? 6L
               : plotType == PlotType.PTYPE_HRV_24HOUR ? 7L
               : plotType == PlotType.PTYPE_QT_QTTREND ? 8L
               : plotType == PlotType.PTYPE_QT_TTREND ? 9L
               : plotType == PlotType.PTYPE_QT_DIST ? 10L
               : plotType == PlotType.PTYPE_ECGCOMPLEX ? 11L
               : plotType == PlotType.PTYPE_QT_QTHR ? 13L
               : plotType == PlotType.PTYPE_TREND ? 14L
               : plotType == PlotType.PTYPE_SPI_FV ? 17L
               : plotType == PlotType.PTYPE_SPI_LV ? 18L
               : plotType == PlotType.PTYPE_ABP_TND ? 19L
               : plotType == PlotType.PTYPE_ABP_PIE ? 20L
               : plotType == PlotType.PTYPE_ABP_BAR ? 21L
               : plotType == PlotType.PTYPE_ABP_TAB ? 22L : 0L);
      // Write plot length
      offset = writeUint32(buffer, offset, sectionSize);
      // Write checksum over plot type id and plot length
      checksum = checksum(buffer, typeOffset, offset);
      // The checksum covers just the 8 bytes of type id and plot length. For example, type 14 with
      // length 55 gives bytes 0E 00 00 00 37 00 00 00, which sum to 69. It is written back to the
      // first header slot without moving offset.
      writeUint32(buffer, nextOffset, checksum);
      // Serialize plot data from above structure into output buffer
      if (ecgRhythmPlot != null)
         offset = ecgRhythmPlot.serialize(buffer, offset);
      else if (ecgComplexPlot != null)
         offset = ecgComplexPlot.parseBuffer(buffer, offset);
      else if (trendPlot != null)
         offset = trendPlot.consume(buffer, offset);
      else if (lorenzPlot != null)
         offset = lorenzPlot.skipBlock(buffer, offset);
      else if (circadianPlot != null)
         offset = circadianPlot.consume(buffer, offset);
      else if (timeDomainPlot != null)
         offset = timeDomainPlot.consume(buffer, offset);
      else if (hrv24HourPlot != null)
         offset = hrv24HourPlot.consume(buffer, offset);
      else if (qtDistPlot != null)
         offset = qtDistPlot.skipBlock(buffer, offset);
      else if (qtTrendPlot != null)
         offset = qtTrendPlot.consume(buffer, offset);
      else if (qtTPlot != null)
         offset = qtTPlot.consume(buffer, offset);
      else if (qtHistPlot != null)
         offset = qtHistPlot.consume(buffer, offset);
      else if (abpTrendPlot != null)
         offset = abpTrendPlot.consume(buffer, offset);
      else if (abpPiePlot != null)
         offset = abpPiePlot.encode(buffer, offset);
      else if (abpBarPlot != null)
         offset = abpBarPlot.skipBlock(buffer, offset);
      else if (abpTabPlot != null)
         offset = abpTabPlot.consume(buffer, offset);
      else if (spiFvPlot != null)
         offset = spiFvPlot.skipBlock(buffer, offset);
      else if (spiLvPlot != null)
         offset = spiLvPlot.skipBlock(buffer, offset);
      else
         assert false;
      // Return next offset
      return (offset);
   }

   /*
 	**	Method: 		checksum
 	**	Purpose:		This method computes a checksum across
 	**					a segment of a buffer
 	**	Inputs:			buffer - buffer of bytes to accumulate
 	**					offset - buffer index to start
 	**					endOffset - buffer index to stop (exclusive)
 	**	Outputs:		the sum of the bytes in the segment
 	*/
   public int checksum(byte[] buffer, int offset, int endOffset)
   {
      // Bytes are summed as signed Java bytes, so a byte of 0xC8 adds -56. Current headers hold
      // ids of at most 22 and a length of 55, so every summed byte is below 0x80.
      int i, checksum;


      // Accumulate checksum
      checksum = 0;
      // endOffset is exclusive; when offset equals endOffset the result is 0.
      for (i = offset; i < endOffset; i++)
         checksum += buffer[i];
      return (checksum);
   }

   /*
 	**	Method: 		getLength
 	**	Purpose:		This method computes the total serialized length
 	**					of the object.
 	**	Inputs:			none
 	**	Outputs:		the object length in bytes
 	**	Error Paths: 	none
 	**	Limitations: 	none
 	*/
   public long getLength()
   {
      long length;

      // Value to start with is the length of the section header - see serialize
      length = 96L;
      // The total must equal what serialize writes: the 96-byte header plus the active plot's own
      // bytes. With no plot structure, only the header length is returned when assertions are off.
      if (ecgRhythmPlot != null)
         length = length + ecgRhythmPlot.getLength();
      else if (ecgComplexPlot != null)
         length += ecgComplexPlot.getBufferSize();
      else if (trendPlot != null)
         length = length + trendPlot.getProtocolId();
      else if (lorenzPlot != null)
         length += lorenzPlot.getTypeId();
      else if (circadianPlot != null)
         length = length + circadianPlot.getProtocolId();
      else if (timeDomainPlot != null)
         length = length + timeDomainPlot.getProtocolId();
      else if (hrv24HourPlot != null)
         length += hrv24HourPlot.getProtocolId();
      else if (qtDistPlot != null)
         length += qtDistPlot.getTypeId();
      else if (qtTrendPlot != null)
         length = length + qtTrendPlot.getProtocolId();
      else if (qtTPlot != null)
         length = length + qtTPlot.getProtocolId();
      else if (qtHistPlot != null)
         length = length + qtHistPlot.getProtocolId();
      else if (abpTrendPlot != null)
         length = length + abpTrendPlot.getProtocolId();
      else if (abpPiePlot != null)
         length = length + abpPiePlot.getClassId();
      else if (abpBarPlot != null)
         length += abpBarPlot.getTypeId();
      else if (abpTabPlot != null)
         length = length + abpTabPlot.getProtocolId();
      else if (spiFvPlot != null)
         length += spiFvPlot.getTypeId();
      else if (spiLvPlot != null)
         length += spiLvPlot.getTypeId();
      else
         assert false;
      return (length);
   }

   /*
   ** Method:    	loadPlotLayout
   ** Purpose:   	This method reads the common plot layout values for the
   **				current plot from the supplied layout file.
   ** Inputs:    	file - layout initialization file
   **				matrix - grid container object to put values into
   ** Outputs:   	void
   ** Error Paths: 	Incorrect file format
   */
   public void loadPlotLayout(InitializationFile file, GridState matrix) {
      // The title buffer starts all '\0', so a title that is absent or shorter than 256 chars
      // stays terminated by those zeros.
      char[] stringValue = new char[256];
      assert (file != null);
      assert (matrix != null);
      // This assert makes callers set sectionSize first.
      assert (sectionSize > 0L);

      long dataValue;
      Font targetFont;
      Bounds boundsRectangle;
      try {
         targetFont = new Font();

         // Read graph outline rectangle
         boundsRectangle = new Bounds();
         // Bounds edges default to 0 and are taken as stored, with no check that left < right or
         // top < bottom.
         dataValue = file.getLong(keyLeft, 0L);
         boundsRectangle.left = (int) dataValue;
         dataValue = file.getLong(keyTop, 0L);
         boundsRectangle.top = (int) dataValue;
         dataValue = file.getLong(keyRight, 0L);
         boundsRectangle.right = (int) dataValue;
         dataValue = file.getLong(keyBottom, 0L);
         boundsRectangle.bottom = (int) dataValue;
         matrix.setBounds(boundsRectangle);

         // Read graph background and frame colors
         dataValue = file.getLong(keyBgColor, Color.rgb(255, 255, 255));
         // BgColor feeds setBackgroundColor and FrmColor feeds setFrameColor, both defaulting to
         // opaque white. The plot-area setup in the constructor passes getBackgroundColor for both
         // of its colours.
         matrix.setBackgroundColor((int) dataValue);
         dataValue = file.getLong(keyFrmColor, Color.rgb(255, 255, 255));
         matrix.setFrameColor((int) dataValue);

         // Read small title string from layout file and set it
         file.getString(keyTiTitle, keyEmpty, stringValue,
                  stringValue.length);
         matrix.setTitle(stringValue);

         // Read small title font and color from layout file and set them
         file.parseFontSpec(keyTiFont, targetFont, null);
         dataValue = file.getLong(keyTiColor, 0L);
         // The same Font object is passed here and then refilled by the large title parse below
         // before going to setLargeTitleFont.
         matrix.setTitleFont(targetFont, (int) dataValue);

         // Read large title font and color from layout file and set them
         file.parseFontSpec(keyLgFont, targetFont, null);
         dataValue = file.getLong(keyLgColor, 0L);
         matrix.setLargeTitleFont(targetFont, (int) dataValue);
      } catch (Exception e) {
         // A failure part way through keeps the values already set and skips the rest, such as the
         // title fonts.
         this.logger.logMemoryError(this.toString(), 0);
      }
   }

   /*
   ** Method:    	loadAxisSettings
   ** Purpose:   	This method reads axis layout information for a
   **				specified axis into the supplied container.
   ** Inputs:    	file - layout initialization file
   **				axis - buffer to read into
   **				prefix - data key prefix
   ** Outputs:   	void
   ** Error Paths: 	Incorrect file format
   */
   @SuppressWarnings("SameParameterValue")
   public void loadAxisSettings(InitializationFile file, PrinterSettings axis, char[] prefix) {
      // A null axis or prefix hits the assert at the end. With assertions off, nothing is read and
      // the axis keeps its prior state.
      char[] stringValue = new char[256];
      assert (file != null);
      assert (sectionSize > 0L);

      String structuredName;
      StringBuilder fontName;
      long dataValue, dataValue2;
      int i;
      try {
         // Read axis information from file
         if ((axis != null) && (prefix != null)) {

            // Drop the prefix's '\0' terminator so it does not split the composite key
            i = 0;
            while ((i < prefix.length) && (prefix[i] != '\0'))
               i++;
            prefix = new String(prefix, 0, i).toCharArray();

            // Read axis label from the file and set it
            structuredName = new StringBuilder().append(prefix).append("Title\0").toString();
            if (structuredName != null)
               file.getString(structuredName.toCharArray(), keyEmpty, stringValue, stringValue.length);
            // The title length is the count up to the first '\0', capped at 256. An absent title
            // gives length 0, because the buffer starts zeroed.
            i = 0;
            while ((i < stringValue.length) && (stringValue[i] != '\0'))
               i++;
            axis.setText(stringValue, i);

            // Read axis format from the file and set it
            structuredName = new StringBuilder().append(prefix).append("Format\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 2L);
            else
               dataValue = 0L;
            // Format defaults to 2 (AF_INTEGER). Values outside 0 to 7 trip the assertion and,
            // with assertions off, leave the format unchanged.
            if (dataValue == 0L)
               axis.setFormat(AutofocusMode.AF_NONE);
            else if (dataValue == 1L)
               axis.setFormat(AutofocusMode.AF_CLOCK);
            else if (dataValue == 2L)
               axis.setFormat(AutofocusMode.AF_INTEGER);
            else if (dataValue == 3L)
               axis.setFormat(AutofocusMode.AF_DOUBLE_2);
            else if (dataValue == 4L)
               axis.setFormat(AutofocusMode.AF_CLOCK_2);
            else if (dataValue == 5L)
               axis.setFormat(AutofocusMode.AF_DOUBLE_1);
            else if (dataValue == 6L)
               axis.setFormat(AutofocusMode.AF_CLOCK_3);
            else if (dataValue == 7L)
               axis.setFormat(AutofocusMode.AF_DOUBLE_0);
            else
               assert (false);

            // Read axis label font from the file and set it
            fontName = new StringBuilder().append(prefix).append("Font\0");
            try {
               Font font = new Font();
               // Read axis font from the file
               structuredName = fontName.toString();
               if (structuredName != null)
                  file.parseFontSpec(structuredName.toCharArray(), font, null);
               // A font failure is logged here and does not stop the colour, range and grid reads
               // that follow.
               axis.setFont(font);
            } catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
            }

            // Read axis color from the file
            structuredName = new StringBuilder().append(prefix).append("Color\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), Color.rgb(0, 0, 0));
            // Defaults to opaque black, 0xFF000000.
            axis.setColor((int) dataValue);

            // Read axis minimum value from the file
            structuredName = new StringBuilder().append(prefix).append("QntMn\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);

            // Read axis maximum value from the file
            structuredName = new StringBuilder().append(prefix).append("QntMx\0").toString();
            if (structuredName != null)
               dataValue2 = file.getLong(structuredName.toCharArray(), 0L);
            else
               dataValue2 = 0L;
            // Minimum and maximum both default to 0, and the same pair is passed to both setSize
            // and setClip.
            axis.setSize(dataValue, dataValue2);
            axis.setClip(dataValue, dataValue2);

            // Read number of major grid divisions from the file
            structuredName = new StringBuilder().append(prefix).append("MjGdNumDiv\0").toString();
            if (structuredName != null)
               dataValue2 = file.getLong(structuredName.toCharArray(), 1L);

            // Read number of minor grid divisions from the file
            structuredName = new StringBuilder().append(prefix).append("MnGdNumDiv\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 1L);
            // dataValue2 now holds the major division count and dataValue the minor count, each
            // defaulting to 1, so the call takes major first.
            axis.setOrigin(dataValue2, dataValue);

            // Read visible divisions from the file
            structuredName = new StringBuilder().append(prefix).append("VisDiv\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 1L);
            // Defaults to 1 visible division.
            axis.setVisibleDivisions(dataValue);

            // Set axis major grid type
            structuredName = new StringBuilder().append(prefix).append("MjGdType\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            // Grid type 0 (the default) is none, 1 is tick and 2 is line. Any other value trips
            // the assertion and, with assertions off, leaves the type unchanged.
            if (dataValue == 0L)
               axis.setMajorGridType(GridType.GT_NONE);
            else if (dataValue == 1L)
               axis.setMajorGridType(GridType.GT_TICK);
            else if (dataValue == 2L)
               axis.setMajorGridType(GridType.GT_LINE);
            else
               assert (false);

            // Set axis major grid style
            structuredName = new StringBuilder().append(prefix).append("MjGdStyle\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            // The grid style, colour and weight reads that follow each default to 0.
            axis.setMajorGridStyle((int) dataValue);

            // Set axis major grid color
            structuredName = new StringBuilder().append(prefix).append("MjGdColor\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            axis.setMajorGridColor((int) dataValue);

            // Set axis major grid weight
            structuredName = new StringBuilder().append(prefix).append("MjGdWeight\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            axis.setMajorGridWeight((int) dataValue);

            // Set axis minor grid type
            structuredName = new StringBuilder().append(prefix).append("MnGdType\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            // Uses the same 0/1/2 mapping as the major grid type, applied through setGuideType.
            if (dataValue == 0L)
               axis.setMinorGridType(GridType.GT_NONE);
            else if (dataValue == 1L)
               axis.setMinorGridType(GridType.GT_TICK);
            else if (dataValue == 2L)
               axis.setMinorGridType(GridType.GT_LINE);
            else
               assert (false);

            // Set axis minor grid style
            structuredName = new StringBuilder().append(prefix).append("MnGdStyle\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            axis.setMinorGridStyle((int) dataValue);

            // Set axis minor grid color
            structuredName = new StringBuilder().append(prefix).append("MnGdColor\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            axis.setMinorGridColor((int) dataValue);

            // Set axis minor grid weight
            structuredName = new StringBuilder().append(prefix).append("MnGdWeight\0").toString();
            if (structuredName != null)
               dataValue = file.getLong(structuredName.toCharArray(), 0L);
            axis.setMinorGridWeight((int) dataValue);
         }
         else
            assert (false);
      } catch (Exception e) {
         // A failure skips every remaining axis setting; the values already applied stay in place.
         this.logger.logMemoryError(this.toString(), 0);
      }
   }

   /*
   ** Method:    	loadSeriesSettings
   ** Purpose:   	This method reads the layout file information
   **				required to draw the data in the graph.
   ** Inputs:    	file - layout initialization file
   **				matrix - recipient grid object
   ** Outputs:   	void
   ** Error Paths: 	Incorrect file format
   */
   public void loadSeriesSettings(InitializationFile file, GridState matrix) {
      // Both counts default to 1. They are not range-checked, so 0 or a negative count means no
      // sub-channel is read. A failure on these two reads propagates to the caller.
      assert (file != null);
      assert (matrix != null);
      assert (sectionSize > 0L);


      int i, j, numColumns, numRows;
      long dataValue, lineStyle, lineColor;
      char[] stringValue;
      StringBuilder plottag, attrtag;

      // Read number of data and sub-data channels from the layout file
      // and set them - does not indicate that the channel contains valid data
      numColumns = (int) file.getLong(keyChannels, 1L);
      matrix.setColumns(numColumns);
      numRows = (int) file.getLong(keySubChannels, 1L);
      matrix.setRows(numRows);

      // Iterate through each channel and sub-channel and read the descriptive
      // information associated with each - set invalid if any data problems
      // are encountered
      for (i = 0; i < numColumns; i++) {
         // Every column/row pair is visited, so numColumns × numRows sub-channels are read. For
         // example, 2 × 3 gives six passes.
         for (j = 0; j < numRows; j++) {
            // Any failure that cannot fall back to a default is logged and
            // the rest of this sub-channel is skipped
            try {

               // Read tag identifier representing the raw data
               plottag = new StringBuilder().append("Channel").append(i).append("Sub").append(j);
               // PlotId uses the long "Channel" prefix while the attributes below use "Chan". For
               // i = 0 and j = 1 the keys are Channel0Sub1PlotId and Chan0Sub1Ordinate.
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("PlotId\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     dataValue = file.getLong(stringValue, 0L);
                  else
                     dataValue = 0L;
                  // The sub-channel is flagged valid only after its value is stored. A read that
                  // returns the default 0 still counts as valid, and only an exception flags it
                  // false.
                  matrix.setPlotId(i, j, dataValue);

                  // Set channel valid if no problems
                  matrix.setFlagged(i, j, true);
               } catch (Exception e) {
                  matrix.setFlagged(i, j, false);
               }

               // Use the tag to get the attributes, starting with visibility
               plottag = new StringBuilder().append("Chan").append(i).append("Sub").append(j);
               // Visibility is read independently of the PlotId result, so a sub-channel flagged
               // invalid can still be enabled.
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("Ordinate\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     dataValue = file.getLong(stringValue, 0L);
                  else
                     dataValue = 0L;

                  // Set the visibility according to the value read from the layout file
                  matrix.setEnabled(i, j, dataValue == 1L);
               } catch (Exception e) {
                  // Only an Ordinate of exactly 1 shows the sub-channel; 0, 2 or the default 0
                  // leave it hidden.
                  matrix.setEnabled(i, j, false);
               }

               // Read line width from the layout file - use 0 as a default value
               dataValue = 0L;
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("LineWidth\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     dataValue = file.getLong(stringValue, 0L);
               } catch (Exception e) {
                  // keep the default
               }

               // Read line style from the layout file - use 0 as a default value
               lineStyle = 0L;
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("LineStyle\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     lineStyle = file.getLong(stringValue, 0L);
               } catch (Exception e) {
                  // keep the default
               }

               // Read line color from the layout file - use 0 as a default value
               lineColor = 0L;
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("LineColor\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     lineColor = file.getLong(stringValue, 0L);
               } catch (Exception e) {
                  // keep the default
               }
               // Values are read as width, style, colour, but setCell takes colour, style, width.
               // Each of the three falls back to 0 on its own failure.
               matrix.setCell(i, j, (int) lineColor, (int) lineStyle, (int) dataValue);

               // Read horizontal plot anchor from the layout file, and set it
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("HorzPlotAnchor\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     dataValue = file.getLong(stringValue, 0L);
                  // On failure the anchor is set to 0 rather than left unset, so all four anchors
                  // are written unless the outer catch fires first.
                  matrix.setHorzPlotAnchor(i, j, (int) dataValue);
               } catch (Exception e) {
                  matrix.setHorzPlotAnchor(i, j, 0);
               }

               // Read vertical plot anchor from the layout file, and set it
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("VertPlotAnchor\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     dataValue = file.getLong(stringValue, 0L);
                  matrix.setVertPlotAnchor(i, j, (int) dataValue);
               } catch (Exception e) {
                  matrix.setVertPlotAnchor(i, j, 0);
               }

               // Read horizontal text anchor from the layout file, and set it
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("HorzTextAnchor\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     dataValue = file.getLong(stringValue, 0L);
                  matrix.setHorzTextAnchor(i, j, (int) dataValue);
               } catch (Exception e) {
                  matrix.setHorzTextAnchor(i, j, 0);
               }

               // Read vertical text anchor from the layout file, and set it
               try {
                  attrtag = new StringBuilder().append(plottag);
                  attrtag.append("VertTextAnchor\0");
                  stringValue = attrtag.toString().toCharArray();
                  if (stringValue != null)
                     dataValue = file.getLong(stringValue, 0L);
                  matrix.setVertTextAnchor(i, j, (int) dataValue);
               } catch (Exception e) {
                  matrix.setVertTextAnchor(i, j, 0);
               }
            } catch (Exception e) {
               // Only failures outside the inner trys land here. The rest of this sub-channel is
               // skipped and the loop continues with the next one.
               this.logger.logMemoryError(this.toString(), 0);
            }
         }
      }
   }

}
