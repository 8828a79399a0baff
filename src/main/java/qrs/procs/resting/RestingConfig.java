/*
 * Holds the resting-ECG settings in memory and moves them to and from the RegistryConfig record.
 * loadConfig accepts only a version-7 record and fills the scalar flags, 32 report ids unpacked
 * from 4-byte little-endian words, up to 16 recorder entries, and per-view gain, speed and lead
 * lists for three display configs. resetDefaults writes built-in values instead and sets version,
 * so saveConfig can run afterwards. saveConfig writes the same fields back, packing the report ids
 * and 16 lead indexes per view through writeLong and leadToIndex. The static lead tables give the
 * four views 1, 3, 6 and 12 leads, and the null-checked accessors fall back to fixed values when a
 * display config could not be built.
 */
package qrs.procs.resting;

import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.ecg.Lead;
import qrs.ecg.RegistryConfig;
import utility.Logger.CardiologyLogger;

/**
 * An instance must be loaded or reset before it is saved: until then version is 0, which fails
 * saveConfig's assertion, and the card table is empty.
 */
public class RestingConfig {
    /**
     * sampleRate, channelLength, averageCycles and channelMask are copied to and from the registry
     * by loadConfig and saveConfig; resetDefaults sets them to 240, 10, 25 and 255.
     */
    private long sampleRate;
    private long channelLength;
    private long averageCycles;
    private long channelMask;
    /**
     * loadFailed and saveFailed are only ever cleared to false, by loadConfig and resetDefaults.
     */
    private boolean loadFailed;
    private boolean saveFailed;
    /**
     * Set true by loadConfig and resetDefaults and cleared by endAcquisition; it is not written to
     * the registry.
     */
    private boolean inProgress;
    private boolean deviceRwave;
    private boolean devicePacemaker;
    private boolean showConfigWindow;
    private boolean showElectrodeWindow;
    private boolean automaticStart;
    /**
     * Kept as a number rather than a flag and passed through to the registry unchanged;
     * resetDefaults stores 1.
     */
    private long interpretEcg;
    private boolean printReport;
    private boolean viewWhenComplete;
    private boolean exitWhenComplete;
    private boolean useRemoteServer;
    /**
     * mainsFilter and artifactFilter are numeric codes stored as given; resetDefaults takes
     * mainsFilter from the PlatformAdapter and sets artifactFilter to 0.
     */
    private long mainsFilter;
    private long artifactFilter;
    private boolean baselineFilter;
    /**
     * Default lead lists for views 0 to 3, copied slot by slot into each display config by
     * resetDefaults. They are shared static arrays, so writing into one would change the defaults
     * for every instance.
     */
    private static Lead[] singleLead = new Lead[]{Lead.LEAD_II};

    private static Lead[] threeLeads = new Lead[]{
            Lead.LEAD_II,
            Lead.LEAD_V2,
            Lead.LEAD_V5
    };

    private static Lead[] precordialLeads = new Lead[]{
            Lead.LEAD_V1,
            Lead.LEAD_V2,
            Lead.LEAD_V3,
            Lead.LEAD_V4,
            Lead.LEAD_V5,
            Lead.LEAD_V6
    };

    private static Lead[] twelveLeads = new Lead[]{
            Lead.LEAD_I,
            Lead.LEAD_II,
            Lead.LEAD_III,
            Lead.LEAD_aVR,
            Lead.LEAD_aVL,
            Lead.LEAD_aVF,
            Lead.LEAD_V1,
            Lead.LEAD_V2,
            Lead.LEAD_V3,
            Lead.LEAD_V4,
            Lead.LEAD_V5,
            Lead.LEAD_V6
    };

    /**
     * Indexed by view number; leadSetSizes holds 1, 3, 6 and 12. loadConfig takes each view's lead
     * count from this table and not from the record, so the counts are fixed.
     */
    private static Lead[][] leadSets = new Lead[][]{singleLead, threeLeads, precordialLeads, twelveLeads};
    private static int[] leadSetSizes = new int[]{
            singleLead.length,
            threeLeads.length,
            precordialLeads.length,
            twelveLeads.length
    };
    /**
     * Built-in recorder entries; resetDefaults copies displayName, recorderKey and driver from
     * each, and makes active the one whose lastAddress begins with '*'.
     */
    private static CharTables usbCard = new CharTables("qrsftdi.adv", "QRS Card (USB)", "A_QRSFTDI", "");
    private static CharTables serialCard = new CharTables("qrscard.adv", "QRS Card (Serial)", "B_QRSCARD", "");
    private static CharTables bluetoothCard = new CharTables("qrsbt.adv", "QRS Card (Bluetooth)", "C_QRSBT", "*");
    private static CharTables holterCard = new CharTables("mtacq.adv", "CardioRemote Holter Monitor", "D_MTACQ", "");
    /**
     * This order fixes the card indexes 0 to 3 after a reset.
     */
    private static CharTables[] cardTypes = new CharTables[]{usbCard, serialCard, bluetoothCard, holterCard};
    /**
     * Returned by getActiveAddress when no card is active, so callers always get a NUL-terminated
     * array.
     */
    private static char[] emptyName = new char[]{0};
    /**
     * Zero marks a free slot for addReportId. The 32 slots take 32 x 4 = 128 bytes in the reports
     * record.
     */
    private long[] reportIds = new long[32];
    /**
     * Recorder table with room for 16 entries; slots 0 to cardCount - 1 are filled by loadConfig
     * or resetDefaults and the rest stay null. Each entry's char arrays are NUL-terminated buffers
     * padded with NUL.
     */
    private CharTables[] cards = new CharTables[16];
    /**
     * 0 until loadConfig reads it from the record or resetDefaults sets 7.
     */
    private long version = 0;
    /**
     * Selects the card whose recorderKey saveConfig stores as the recorder and whose lastAddress
     * get/setActiveAddress use. It changes only when a match or '*' marker is found, so it can
     * keep a value from an earlier load.
     */
    private int activeIndex = 0;
    /**
     * Number of slots filled by the last load or reset; saveConfig writes only slots below it.
     */
    private int cardCount = 0;

    /**
     * The three display configurations are either all built or all null, see the constructor.
     */
    private LeadConfigA acqConfig;

    private LeadConfigB dvPagConfig;

    private LeadConfigC dvRhyConfig;

    /**
     * Builds the three display configs together: if any constructor throws, all three are set to
     * null. The getters then return their fixed fallbacks, the view setters do nothing, and the
     * lead setters only trip their assertion.
     */
    public RestingConfig() {
        int i;

        // The table stays empty until loadConfig or resetDefaults fills it.
        for (i = 0; i < cards.length; i++) {
            cards[i] = null;
        }

        try {
            acqConfig = new LeadConfigA();
            dvPagConfig = new LeadConfigB();
            dvRhyConfig = new LeadConfigC();
        } catch (Exception e) {
            acqConfig = null;
            dvPagConfig = null;
            dvRhyConfig = null;
        }
    }

    /**
     * Stores the low 32 bits of value as four little-endian bytes at dataIndex and returns the
     * index just past them, so calls can be chained. For 1200: 1200 % 256 = 176, 1200 / 256 = 4,
     * then 0 and 0, giving bytes 176, 4, 0, 0. The caller must leave four bytes of room.
     */
    private int writeLong(final byte[] reports, int dataIndex, final long value) {
        assert reports != null;
        reports[dataIndex++] = (byte) (value % 256);
        reports[dataIndex++] = (byte) ((value / 256) % 256);
        reports[dataIndex++] = (byte) (((value / 256) / 256) % 256);
        reports[dataIndex++] = (byte) (((value / 256) / 256) / 256 % 256);
        return dataIndex;
    }

    /**
     * Maps the twelve standard leads to 0..11 in the order I, II, III, aVR, aVL, aVF, V1 to V6,
     * the inverse of indexToLead. Any other lead, LEAD_BAD or null included, falls through to 1,
     * so unused slots are stored as lead II.
     */
    private long leadToIndex(final Lead lead) {
        long leadIndex;

        if (lead == Lead.LEAD_I) {
            leadIndex = 0;
        } else if (lead == Lead.LEAD_II) {
            leadIndex = 1;
        } else if (lead == Lead.LEAD_III) {
            leadIndex = 2;
        } else if (lead == Lead.LEAD_aVR) {
            leadIndex = 3;
        } else if (lead == Lead.LEAD_aVL) {
            leadIndex = 4;
        } else if (lead == Lead.LEAD_aVF) {
            leadIndex = 5;
        } else if (lead == Lead.LEAD_V1) {
            leadIndex = 6;
        } else if (lead == Lead.LEAD_V2) {
            leadIndex = 7;
        } else if (lead == Lead.LEAD_V3) {
            leadIndex = 8;
        } else if (lead == Lead.LEAD_V4) {
            leadIndex = 9;
        } else if (lead == Lead.LEAD_V5) {
            leadIndex = 10;
        } else if (lead == Lead.LEAD_V6) {
            leadIndex = 11;
        } else {
            leadIndex = 1;
        }
        return leadIndex;
    }

    /**
     * Rebuilds what writeLong stored: byte 0 is least significant and bytes 0 to 2 are masked to
     * 0..255. Byte 3 is not masked and keeps its sign, so the result lies in the signed 32-bit
     * range. Bytes 176, 4, 0, 0 give 4 x 256 + 176 = 1200.
     */
    private long readLong(final byte[] buffer, int dataIndex) {
        long value;

        assert buffer != null;
        value = (((((buffer[dataIndex + 3]) << 8) | (buffer[dataIndex + 2] & 255)) << 8) | (buffer[dataIndex + 1] & 255)) << 8 | (buffer[dataIndex] & 255);

        return value;
    }

    /**
     * Inverse of leadToIndex for 0 to 11; any other index read from the record becomes LEAD_II.
     */
    private Lead indexToLead(final long leadIndex) {
        return leadIndex == 0 ? Lead.LEAD_I :
                leadIndex == 1 ? Lead.LEAD_II :
                        leadIndex == 2 ? Lead.LEAD_III :
                                leadIndex == 3 ? Lead.LEAD_aVR :
                                        leadIndex == 4 ? Lead.LEAD_aVL :
                                                leadIndex == 5 ? Lead.LEAD_aVF :
                                                        leadIndex == 6 ? Lead.LEAD_V1 :
                                                                leadIndex == 7 ? Lead.LEAD_V2 :
                                                                        leadIndex == 8 ? Lead.LEAD_V3 :
                                                                                leadIndex == 9 ? Lead.LEAD_V4 :
                                                                                        leadIndex == 10 ? Lead.LEAD_V5 :
                                                                                                leadIndex == 11 ? Lead.LEAD_V6 :
                                                                                                        Lead.LEAD_II;
    }

    public int getDvRhyScale() {
        return dvRhyConfig != null ? dvRhyConfig.getScale() : 0;
    }

    /**
     * Only clears inProgress; RestingManager.startAcquisition calls it just before saving the
     * config.
     */
    public void endAcquisition() {
        inProgress = false;
    }

    /**
     * Zeroes every slot, which addReportId treats as free; resetDefaults calls this before adding
     * its default id.
     */
    public void clearReportIds() {
        for (int i = 0; i < reportIds.length; i++) {
            reportIds[i] = 0;
        }
    }

    /**
     * Copies min(maxSize, 32) entries, free zero slots included. It returns that count, not the
     * number of non-zero report ids. buffer must hold at least that many entries; a negative maxSize
     * copies nothing.
     */
    public long copyReportIds(long[] buffer, int maxSize) {
        int i;

        if (maxSize > reportIds.length) {
            maxSize = reportIds.length;
        }
        for (i = 0; i < maxSize; i++) {
            buffer[i] = reportIds[i];
        }
        return i;
    }

    /**
     * view picks one of the four lead lists and index a slot within it; LEAD_BAD is returned when
     * the config is missing.
     */
    public Lead getAcqLead(int view, int index) {
        return acqConfig != null ? acqConfig.getLead(view, index) : Lead.LEAD_BAD;
    }

    /**
     * Without a config the call changes nothing and only trips the assertion when assertions are
     * enabled.
     */
    public void setAcqLead(int view, int index, final Lead lead) {
        if (acqConfig != null) {
            acqConfig.setLead(view, index, lead);
        } else {
            assert false;
        }
    }

    public void setInterpretEcg(long interpretEcg) {
        this.interpretEcg = interpretEcg;
    }

    public void setShowConfigWindow(boolean showConfigWindow) {
        this.showConfigWindow = showConfigWindow;
    }

    /**
     * Copies name up to its first NUL or the buffer length and pads the rest with NUL, so a
     * shorter name leaves no old characters behind. name must be NUL-terminated or at least as
     * long as lastAddress, or the read past its end throws. Nothing happens when name is null or
     * no card is active.
     */
    public void setActiveAddress(final char[] name) {
        int i;

        if ((activeIndex < cardCount) && (name != null) && (cards[activeIndex] != null)) {
            for (i = 0; i < cards[activeIndex].lastAddress.length; i++) {
                if (name[i] == '\0') {
                    break;
                }
                cards[activeIndex].lastAddress[i] = name[i];
            }
            for (; i < cards[activeIndex].lastAddress.length; i++) {
                cards[activeIndex].lastAddress[i] = '\0';
            }
        }
    }

    /**
     * Stores value in the first zero slot and returns true, or returns false with the table
     * unchanged when all 32 slots are used. Adding 0 returns true but leaves the slot looking
     * free, and duplicates are not checked.
     */
    public boolean addReportId(int value) {
        boolean added = false;

        for (int i = 0; i < reportIds.length; i++) {
            if (reportIds[i] == 0) {
                reportIds[i] = value;
                added = true;
                break;
            }
        }
        return added;
    }

    /**
     * Returns true only for a version-7 record read without an exception. Any other version
     * returns false with only the three status flags and version changed, and RestingManager then
     * calls resetDefaults and saveConfig. An exception part way through returns false but keeps
     * the fields read so far.
     */
    public boolean loadConfig(PlatformAdapter context, final CardiologyLogger logger) {
        boolean loaded = true;
        char[] variableBuffer = new char[256];
        CharString recorder;
        CharString recorderValue;
        RegistryConfig registry;
        int i;
        int length;
        // One 512-byte scratch buffer serves the report ids and then each view's lead list; the
        // ids are unpacked before the buffer is reused.
        byte[] reports = new byte[512];
        int dataIndex;
        int leadIndex;

        assert context != null;
        assert logger != null;

        loadFailed = false;
        saveFailed = false;
        inProgress = true;
        try {
            registry = new RegistryConfig(context);
            version = registry.getVersion();
            if (version == 7) {

                // Version 7 configuration
                showConfigWindow = registry.isShowConfigWindow();

                showElectrodeWindow = registry.isShowElectrodeWindow();

                automaticStart = registry.isAutomaticStart();

                interpretEcg = registry.getInterpretEcg();

                printReport = registry.isPrintReport();

                registry.readReports(reports, reports.length);
                // The 32 ids occupy bytes 0 to 127, four per id.
                for (i = 0, dataIndex = 0; i < reportIds.length; i++, dataIndex += 4) {
                    reportIds[i] = readLong(reports, dataIndex);
                }

                viewWhenComplete = registry.isViewWhenComplete();

                exitWhenComplete = registry.isExitWhenComplete();

                useRemoteServer = registry.isUseRemoteServer();

                mainsFilter = registry.getMainsFilter();

                artifactFilter = registry.getArtifactFilter();

                baselineFilter = registry.isBaselineFilter();

                // The stored active recorder key goes into variableBuffer, or an empty string if
                // there is none, so each key enumerated below can be compared with it.
                recorder = registry.getRecorder();
                if (recorder != null) {
                    recorder.copyTo(variableBuffer, variableBuffer.length);
                } else {
                    variableBuffer[0] = 0;
                }

                // Old entries are dropped before the registry's list is enumerated.
                for (i = 0; i < cards.length; i++) {
                    cards[i] = null;
                }
                // Enumeration stops at the first missing index, after 16 entries, or at an
                // exception; cardCount ends at the index where it stopped.
                for (cardCount = 0; cardCount < cards.length; cardCount++) {
                    recorder = registry.findRecorderByIndex(cardCount);
                    if (recorder == null) {
                        break;
                    }
                    try {
                        cards[cardCount] = new CharTables();
                        recorder.copyTo(cards[cardCount].recorderKey, cards[cardCount].recorderKey.length);
                        recorderValue = registry.findRecorderByDriver(cards[cardCount].recorderKey);
                        // A missing driver or display name is logged but the entry is kept with
                        // that buffer as created; a missing last address becomes an empty string.
                        if (recorderValue != null) {
                            recorderValue.copyTo(cards[cardCount].driver, cards[cardCount].driver.length);
                        } else {
                            logger.logOemError("RestingParameters", 0, "exec");
                        }
                        recorderValue = registry.findRecorderByDisplayName(cards[cardCount].recorderKey);
                        if (recorderValue != null) {
                            recorderValue.copyTo(cards[cardCount].displayName, cards[cardCount].displayName.length);
                        } else {
                            logger.logOemError("RestingParameters", 1, "name");
                        }
                        recorderValue = registry.findRecorderByLastAddress(cards[cardCount].recorderKey);
                        if (recorderValue != null) {
                            recorderValue.copyTo(cards[cardCount].lastAddress, cards[cardCount].lastAddress.length);
                        } else {
                            cards[cardCount].lastAddress[0] = '\0';
                        }
                        // If no key matches, activeIndex keeps its earlier value.
                        if (recorder.equalsChars(variableBuffer)) {
                            activeIndex = cardCount;
                        }
                    } catch (Exception e) {
                        // A failure while building an entry is logged and ends enumeration at that
                        // slot.
                        logger.logMemoryError(toString(), 0);
                        break;
                    }
                }

                sampleRate = registry.getSampleRate();

                channelLength = registry.getChannelLength();

                averageCycles = registry.getAverageCycles();

                channelMask = registry.getChannelMask();

                deviceRwave = registry.isDeviceRwave();

                devicePacemaker = registry.isDevicePacemaker();

                if (acqConfig != null) {
                    acqConfig.setGain(registry.getAcqRhyGain());
                    acqConfig.setSpeed(registry.getAcqRhySpeed());
                    acqConfig.setShowToolbar(registry.isAcqRhyToolbar());
                    acqConfig.setView(registry.getAcqRhyView());
                    // Each view reads leadSetSizes[i] indexes, so view 3 decodes 12 words from
                    // bytes 0 to 47; an index outside 0..11 loads as LEAD_II.
                    for (i = 0; i < 4; i++) {
                        length = leadSetSizes[i];
                        acqConfig.setLeadCount(i, length);
                        registry.getAcqRhyLead(i, reports, reports.length);
                        for (leadIndex = 0, dataIndex = 0; leadIndex < acqConfig.getLeadCount(i); leadIndex++, dataIndex += 4) {
                            acqConfig.setLead(i, leadIndex, indexToLead(readLong(reports, dataIndex)));
                        }
                    }
                } else {
                    // A missing config is logged and its registry values are not read.
                    logger.logMemoryError(toString(), 0);
                }

                if (dvPagConfig != null) {
                    dvPagConfig.setGain(registry.getDvPagGain());
                    dvPagConfig.setSpeed(registry.getDvPagSpeed());
                    dvPagConfig.setShowToolbar(registry.isDvPagToolbar());
                    dvPagConfig.setView(registry.getDvPagView());
                    for (i = 0; i < 4; i++) {
                        length = leadSetSizes[i];
                        dvPagConfig.setLeadCount(i, length);
                        registry.getDvPagLead(i, reports, reports.length);
                        for (leadIndex = 0, dataIndex = 0; leadIndex < dvPagConfig.getLeadCount(i); leadIndex++, dataIndex += 4) {
                            dvPagConfig.setLead(i, leadIndex, indexToLead(readLong(reports, dataIndex)));
                        }
                    }
                } else {
                    logger.logMemoryError(toString(), 0);
                }

                if (dvRhyConfig != null) {
                    dvRhyConfig.setGain(registry.getDvRhyGain());
                    dvRhyConfig.setSpeed(registry.getDvRhySpeed());
                    dvRhyConfig.setScale(registry.getDvRhyScale());
                    dvRhyConfig.setShowToolbar(registry.isDvRhyShow());
                    dvRhyConfig.setGrid(registry.isDvRhyGrid());
                    dvRhyConfig.setView(registry.getDvRhyView());
                    for (i = 0; i < 4; i++) {
                        length = leadSetSizes[i];
                        dvRhyConfig.setLeadCount(i, length);
                        registry.getDvRhyLead(i, reports, reports.length);
                        for (leadIndex = 0, dataIndex = 0; leadIndex < dvRhyConfig.getLeadCount(i); leadIndex++, dataIndex += 4) {
                            dvRhyConfig.setLead(i, leadIndex, indexToLead(readLong(reports, dataIndex)));
                        }
                    }
                } else {
                    logger.logMemoryError(toString(), 0);
                }
            } else {
                // A record of any other version is not read at all.
                loaded = false;
            }
        } catch (Exception e) {
            logger.logMemoryError(toString(), 0);
            loaded = false;
        }
        return loaded;
    }

    /**
     * Returns the active card's own buffer, not a copy, so a caller writing into it changes the
     * stored address; emptyName is returned when the active slot is null.
     */
    public char[] getActiveAddress() {
        return cards[activeIndex] != null ? cards[activeIndex].lastAddress : emptyName;
    }

    public Lead getDvPagLead(int view, int index) {
        return dvPagConfig != null ? dvPagConfig.getLead(view, index) : Lead.LEAD_BAD;
    }

    /**
     * Stored through the config's setView, the same value that getAcqView reads and saveConfig
     * writes as AcqRhyView.
     */
    public void setAcqView(int channels) {
        if (acqConfig != null) {
            acqConfig.setView(channels);
        }
    }

    /**
     * Like setAcqLead, a missing config only trips the assertion.
     */
    public void setDvPagLead(int view, int index, Lead lead) {
        if (dvPagConfig != null) {
            dvPagConfig.setLead(view, index, lead);
        } else {
            assert false;
        }
    }

    public void setMainsFilter(long mainsFilter) {
        this.mainsFilter = mainsFilter;
    }

    public void setShowElectrodeWindow(boolean showElectrodeWindow) {
        this.showElectrodeWindow = showElectrodeWindow;
    }

    public boolean isShowConfigWindow() {
        return showConfigWindow;
    }

    /**
     * Writes the fields back in the order loadConfig reads them and returns false only when an
     * exception is thrown. version must be 7, so loadConfig or resetDefaults has to succeed first.
     * The recorder key is written only when the active slot is filled.
     */
    public boolean saveConfig(final PlatformAdapter context, final CardiologyLogger logger) {
        boolean saved = true;
        byte[] reports = new byte[512];
        RegistryConfig registry;
        int i;
        int j;
        int dataIndex;
        int samplesIndex;

        assert version == 7;
        assert logger != null;
        try {
            // Write record
            registry = new RegistryConfig(context);
            registry.setVersion(version);
            registry.setShowConfigWindow(showConfigWindow);
            registry.setShowElectrodeWindow(showElectrodeWindow);
            registry.setAutomaticStart(automaticStart);
            registry.setInterpretEcg(interpretEcg);
            registry.setPrintReport(printReport);
            dataIndex = 0;
            // 32 ids x 4 bytes leave dataIndex at 128, the length passed to setReports.
            for (samplesIndex = 0; samplesIndex < reportIds.length; samplesIndex++) {
                dataIndex = writeLong(reports, dataIndex, reportIds[samplesIndex]);
            }
            registry.setReports(reports, dataIndex);
            registry.setViewWhenComplete(viewWhenComplete);
            registry.setExitWhenComplete(exitWhenComplete);
            registry.setUseRemoteServer(useRemoteServer);
            registry.setMainsFilter(mainsFilter);
            registry.setArtifactFilter(artifactFilter);
            registry.setBaselineFilter(baselineFilter);
            if (cards[activeIndex] != null) {
                registry.setRecorder(cards[activeIndex].recorderKey);
            }
            // Each card's driver, last address and display name are stored under its recorderKey.
            for (i = 0; i < cardCount; i++) {
                if (cards[i] != null) {
                    registry.writeRecorderDriver(cards[i].recorderKey, cards[i].driver);
                    registry.writeLastAddress(cards[i].recorderKey, cards[i].lastAddress);
                    registry.writeDisplayName(cards[i].recorderKey, cards[i].displayName);
                }
            }

            registry.setSampleRate(sampleRate);
            registry.setChannelLength(channelLength);
            registry.setAverageCycles(averageCycles);
            registry.setChannelMask(channelMask);
            registry.setDeviceRwave(deviceRwave);
            registry.setDevicePacemaker(devicePacemaker);

            if (acqConfig != null) {
                registry.setAcqRhyGain(acqConfig.getGain());
                registry.setAcqRhySpeed(acqConfig.getSpeed());
                registry.setAcqRhyToolbar(acqConfig.isShowToolbar());
                registry.setAcqRhyView(acqConfig.getView());
                // Every view writes all 16 slots, 64 bytes, whatever its lead count; after a reset
                // the slots past the count hold LEAD_BAD and are stored as index 1. loadConfig
                // reads back only the first leadSetSizes entries.
                for (i = 0; i < 4; i++) {
                    dataIndex = 0;
                    for (j = 0; j < 16; j++) {
                        dataIndex = writeLong(reports, dataIndex, leadToIndex(acqConfig.getLead(i, j)));
                    }
                    registry.setAcqRhyLead(i, reports, dataIndex);
                }
            } else {
                logger.logMemoryError(toString(), 0);
            }

            if (dvPagConfig != null) {
                registry.setDvPagGain(dvPagConfig.getGain());
                registry.setDvPagSpeed(dvPagConfig.getSpeed());
                registry.setDvPagToolbar(dvPagConfig.isShowToolbar());
                registry.setDvPagView(dvPagConfig.getView());
                for (i = 0; i < 4; i++) {
                    dataIndex = 0;
                    for (j = 0; j < 16; j++) {
                        dataIndex = writeLong(reports, dataIndex, leadToIndex(dvPagConfig.getLead(i, j)));
                    }
                    registry.setDvPagLead(i, reports, dataIndex);
                }

                registry.setDvRhyGain(dvRhyConfig.getGain());
                registry.setDvRhySpeed(dvRhyConfig.getSpeed());
                registry.setDvRhyScale(dvRhyConfig.getScale());
                registry.setDvRhyShow(dvRhyConfig.isShowToolbar());
                registry.setDvRhyGrid(dvRhyConfig.isGrid());
                registry.setDvRhyView(dvRhyConfig.getView());
                for (i = 0; i < 4; i++) {
                    dataIndex = 0;
                    for (j = 0; j < 16; j++) {
                        dataIndex = writeLong(reports, dataIndex, leadToIndex(dvRhyConfig.getLead(i, j)));
                    }
                    registry.setDvRhyLead(i, reports, dataIndex);
                }
            } else {
                logger.logMemoryError(toString(), 0);
            }
        } catch (Exception e) {
            // The exception ends writing at that point and is reported only through the false
            // result and the log.
            saved = false;
            logger.logMemoryError(toString(), 0);
        }
        return saved;
    }

    public Lead getDvRhyLead(int view, int index) {
        return dvRhyConfig != null ? dvRhyConfig.getLead(view, index) : Lead.LEAD_BAD;
    }

    /**
     * The view setters below ignore the call when their config is missing.
     */
    public void setAcqGain(int gain) {
        if (acqConfig != null) {
            acqConfig.setGain(gain);
        }
    }

    public void setDvRhyLead(int view, int index, Lead lead) {
        if (dvRhyConfig != null) {
            dvRhyConfig.setLead(view, index, lead);
        } else {
            assert false;
        }
    }

    public void setArtifactFilter(long artifactFilter) {
        this.artifactFilter = artifactFilter;
    }

    /**
     * Restores the built-in settings. version is set to 7 so a following saveConfig meets its
     * precondition. mainsFilter is taken from the context's timeout.
     */
    public void resetDefaults(PlatformAdapter context, CardiologyLogger logger) {
        int i;
        int j;
        int channels;

        assert context != null;

        loadFailed = false;
        saveFailed = false;
        inProgress = true;
        // Setting 7 here is what lets a following saveConfig pass its version assertion.
        version = 7;
        printReport = true;
        showConfigWindow = true;
        showElectrodeWindow = true;
        automaticStart = true;
        interpretEcg = 1;
        clearReportIds();
        // The only default report id, 1200, goes into slot 0.
        addReportId(1200);
        viewWhenComplete = false;
        exitWhenComplete = true;
        useRemoteServer = false;
        // mainsFilter is the one default that depends on the platform.
        mainsFilter = context.getDefaultMainsFilter();
        artifactFilter = 0;
        baselineFilter = true;
        sampleRate = 240;
        channelLength = 10;
        averageCycles = 25;
        channelMask = 255;
        deviceRwave = false;
        devicePacemaker = false;
        if (acqConfig != null) {
            acqConfig.setGain(10);
            acqConfig.setSpeed(25);
            acqConfig.setView(3);
            acqConfig.setShowToolbar(false);
            // Each view gets its default list and the slots up to 16 get LEAD_BAD; for view 0,
            // slot 0 is LEAD_II and slots 1 to 15 are LEAD_BAD.
            for (i = 0; i < 4; i++) {
                channels = leadSetSizes[i];
                acqConfig.setLeadCount(i, channels);
                for (j = 0; j < channels; j++) {
                    acqConfig.setLead(i, j, leadSets[i][j]);
                }
                for (; j < 16; j++) {
                    acqConfig.setLead(i, j, Lead.LEAD_BAD);
                }
            }
        } else {
            // logger is used here, so it must be non-null whenever a config is missing.
            logger.logMemoryError(toString(), 0);
        }
        if (dvPagConfig != null) {
            dvPagConfig.setGain(10);
            dvPagConfig.setSpeed(25);
            dvPagConfig.setView(3);
            dvPagConfig.setShowToolbar(true);
            for (i = 0; i < 4; i++) {
                channels = leadSetSizes[i];
                dvPagConfig.setLeadCount(i, channels);
                for (j = 0; j < channels; j++) {
                    dvPagConfig.setLead(i, j, leadSets[i][j]);
                }
                for (; j < 16; j++) {
                    dvPagConfig.setLead(i, j, Lead.LEAD_BAD);
                }
            }
        } else {
            logger.logMemoryError(toString(), 0);
        }

        if (dvRhyConfig != null) {
            dvRhyConfig.setGain(10);
            dvRhyConfig.setSpeed(25);
            dvRhyConfig.setView(1);
            dvRhyConfig.setShowToolbar(false);
            dvRhyConfig.setGrid(true);
            dvRhyConfig.setScale(1);
            for (i = 0; i < 4; i++) {
                channels = leadSetSizes[i];
                dvRhyConfig.setLeadCount(i, channels);
                for (j = 0; j < channels; j++) {
                    dvRhyConfig.setLead(i, j, leadSets[i][j]);
                }
                for (; j < 16; j++) {
                    dvRhyConfig.setLead(i, j, Lead.LEAD_BAD);
                }
            }
        } else {
            logger.logMemoryError(toString(), 0);
        }

        // The card table is rebuilt from cardTypes: each string is copied up to its NUL and padded
        // with NUL, and lastAddress is cleared.
        for (i = 0; i < cards.length; i++) {
            cards[i] = null;
        }
        // cardCount ends at 4 unless building an entry throws.
        for (cardCount = 0; cardCount < cardTypes.length; cardCount++) {
            try {
                cards[cardCount] = new CharTables();
                for (j = 0; j < cards[cardCount].displayName.length; j++) {
                    if (cardTypes[cardCount].displayName[j] == '\0') {
                        break;
                    }
                    cards[cardCount].displayName[j] = cardTypes[cardCount].displayName[j];
                }
                for (; j < cards[cardCount].displayName.length; j++) {
                    cards[cardCount].displayName[j] = '\0';
                }
                for (j = 0; j < cards[cardCount].recorderKey.length; j++) {
                    if (cardTypes[cardCount].recorderKey[j] == '\0') {
                        break;
                    }
                    cards[cardCount].recorderKey[j] = cardTypes[cardCount].recorderKey[j];
                }
                for (; j < cards[cardCount].recorderKey.length; j++) {
                    cards[cardCount].recorderKey[j] = '\0';
                }
                for (j = 0; j < cards[cardCount].driver.length; j++) {
                    if (cardTypes[cardCount].driver[j] == '\0') {
                        break;
                    }
                    cards[cardCount].driver[j] = cardTypes[cardCount].driver[j];
                }
                for (; j < cards[cardCount].driver.length; j++) {
                    cards[cardCount].driver[j] = '\0';
                }
                for (j = 0; j < cards[cardCount].lastAddress.length; j++) {
                    cards[cardCount].lastAddress[j] = '\0';
                }
                // The '*' marker only selects the active card; it is not copied, because
                // lastAddress was cleared just above.
                if (cardTypes[cardCount].lastAddress[0] == '*') {
                    activeIndex = cardCount;
                }
            } catch (Exception e) {
                logger.logMemoryError(toString(), 0);
                break;
            }
        }
    }

    public void setAutomaticStart(boolean automaticStart) {
        this.automaticStart = automaticStart;
    }

    public boolean isShowElectrodeWindow() {
        return showElectrodeWindow;
    }

    public void setAcqSpeed(int speed) {
        if (acqConfig != null) {
            acqConfig.setSpeed(speed);
        }
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setExitWhenComplete(boolean exitWhenComplete) {
        this.exitWhenComplete = exitWhenComplete;
    }

    public boolean isAutomaticStart() {
        return automaticStart;
    }

    public long getInterpretEcg() {
        return interpretEcg;
    }

    public void setDvPagView(int channels) {
        if (dvPagConfig != null) {
            dvPagConfig.setView(channels);
        }
    }

    public void setChannelLength(long channelLength) {
        this.channelLength = channelLength;
    }

    public void setBaselineFilter(boolean baselineFilter) {
        this.baselineFilter = baselineFilter;
    }

    public void setDvPagGain(int gain) {
        if (dvPagConfig != null) {
            dvPagConfig.setGain(gain);
        }
    }

    public void setAverageCycles(long averageCycles) {
        this.averageCycles = averageCycles;
    }

    public void setAcqShowToolbar(boolean flag) {
        if (acqConfig != null) {
            acqConfig.setShowToolbar(flag);
        }
    }

    public boolean isViewWhenComplete() {
        return viewWhenComplete;
    }

    public void setDvPagSpeed(int speed) {
        if (dvPagConfig != null) {
            dvPagConfig.setSpeed(speed);
        }
    }

    public void setDvPagShowToolbar(boolean flag) {
        if (dvPagConfig != null) {
            dvPagConfig.setShowToolbar(flag);
        }
    }

    public boolean isExitWhenComplete() {
        return exitWhenComplete;
    }

    public long getMainsFilter() {
        return mainsFilter;
    }

    public void setDvRhyView(int channels) {
        if (dvRhyConfig != null) {
            dvRhyConfig.setView(channels);
        }
    }

    public void setDvRhyShowToolbar(boolean paced) {
        if (dvRhyConfig != null) {
            dvRhyConfig.setShowToolbar(paced);
        }
    }

    public long getArtifactFilter() {
        return artifactFilter;
    }

    public void setDvRhyGain(int gain) {
        if (dvRhyConfig != null) {
            dvRhyConfig.setGain(gain);
        }
    }

    public void setDvRhyGrid(boolean flag) {
        if (dvRhyConfig != null) {
            dvRhyConfig.setGrid(flag);
        }
    }

    public void setDvRhySpeed(int speed) {
        if (dvRhyConfig != null) {
            dvRhyConfig.setSpeed(speed);
        }
    }

    public boolean isBaselineFilter() {
        return baselineFilter;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public void setDvRhyScale(int scale) {
        if (dvRhyConfig != null) {
            dvRhyConfig.setScale(scale);
        }
    }

    public long getChannelLength() {
        return channelLength;
    }

    public long getAverageCycles() {
        return averageCycles;
    }

    /**
     * These getters return fixed fallbacks when their config is missing: view 0, gain 10, speed
     * 25, and fixed toolbar and grid flags.
     */
    public int getAcqView() {
        return acqConfig != null ? acqConfig.getView() : 0;
    }

    public int getAcqGain() {
        return acqConfig != null ? acqConfig.getGain() : 10;
    }

    public int getAcqSpeed() {
        return acqConfig != null ? acqConfig.getSpeed() : 25;
    }

    public boolean isAcqShowToolbar() {
        return acqConfig != null ? acqConfig.isShowToolbar() : true;
    }

    public int getDvPagView() {
        return dvPagConfig != null ? dvPagConfig.getView() : 0;
    }

    public int getDvPagGain() {
        return dvPagConfig != null ?  dvPagConfig.getGain() : 10;
    }

    public int getDvPagSpeed() {
        return dvPagConfig != null ? dvPagConfig.getSpeed() : 25;
    }

    public boolean isDvPagShowToolbar() {
        return dvPagConfig != null ? dvPagConfig.isShowToolbar() : true;
    }

    public boolean isDvRhyShowToolbar() {
        return dvRhyConfig != null ?  dvRhyConfig.isShowToolbar() :
                false;
    }

    public int getDvRhyView() {
        return dvRhyConfig != null ? dvRhyConfig.getView() : 0;
    }

    public int getDvRhyGain() {
        return dvRhyConfig != null ? dvRhyConfig.getGain() : 10;
    }

    public int getDvRhySpeed() {
        return dvRhyConfig != null ? dvRhyConfig.getSpeed() : 25;
    }

    public boolean isDvRhyGrid() {
        return dvRhyConfig != null ? dvRhyConfig.isGrid() :
                false;
    }
}
