/*
 * Stores and reads back application settings in a sectioned key-value preference store. Values
 * fall into a general CS4 section, record and reference settings, remote-server settings,
 * interpretation limits, a database root, and resting-ECG acquisition and display settings. Each
 * public accessor opens a new PrefsStore on its section and hands off to a few helpers:
 * readNumber/writeLong for integers, writeValue/writeStringField/loadRecorder for text, and
 * readBinaryField/writeBinaryField for byte blobs. The boolean setters store 1 or 0, and the
 * boolean getters treat any nonzero value as true. Text reads return a CharString that is also
 * kept in recorderSlots, the only state shared between calls apart from the adapter. Failures come
 * back as false, 0 or null, never as exceptions.
 */
package qrs.ecg;

import app.core.CharString;
import app.core.PlatformAdapter;
import app.core.PrefsStore;

public class RegistryConfig {
    /**
     * Arrays ending in Key name a PrefsStore section and are passed as the section argument.
     * Arrays ending in Name name an entry inside a section. The same entry name can appear under
     * different sections.
     */
    private static final char[] cs4Key = "CS4".toCharArray();
    private static final char[] mrsKey = "CS4_MRS".toCharArray();
    private static final char[] cardioRemoteKey = "CS4_CardioRemote".toCharArray();
    private static final char[] interpretationKey = "CS4_Interpretation".toCharArray();
    private static final char[] qrsdbFilesKey = "CS4_QRSDB_Files".toCharArray();
    private static final char[] restingKey = "CS4_RESTING".toCharArray();
    private static final char[] restingRecordersKey = "CS4_RESTING_Recorders".toCharArray();
    private static final char[] reportVersionName = "Report Version".toCharArray();
    private static final char[] pidName = "PID".toCharArray();
    private static final char[] registeredUserName = "Registered User".toCharArray();
    private static final char[] registeredPasswordName = "Registered Password".toCharArray();
    private static final char[] loginEnableName = "Login Enable".toCharArray();
    private static final char[] serverEnableName = "Server Enable".toCharArray();
    private static final char[] serverSynchTimeName = "Server Synch Time".toCharArray();
    private static final char[] serverSynchEnableName = "Server Synch Enable".toCharArray();
    private static final char[] ccName = "CC".toCharArray();
    private static final char[] crRestingAutoName = "CR Resting Auto".toCharArray();
    private static final char[] crRestingCardiologistName = "CR Resting Cardiologist".toCharArray();
    private static final char[] crStressCardiologistName = "CR Stress Cardiologist".toCharArray();
    private static final char[] holterCardiologistName = "Holter Cardiologist".toCharArray();
    private static final char[] cbiName = "CBI".toCharArray();
    private static final char[] skidName = "SKID".toCharArray();
    private static final char[] nameValueName = "Name".toCharArray();
    private static final char[] companyName = "Company".toCharArray();
    private static final char[] companyAddress1Name = "Company Address Line 1".toCharArray();
    private static final char[] companyAddress2Name = "Company Address Line 2".toCharArray();
    private static final char[] companyInfo1Name = "Company Info Line 1".toCharArray();
    private static final char[] companyInfo2Name = "Company Info Line 2".toCharArray();
    private static final char[] cs4OemKey = "CS4OEM".toCharArray();
    private static final char[] enableName = "enable".toCharArray();
    private static final char[] productNameName = "ProductName".toCharArray();
    private static final char[] noRestingName = "NoResting".toCharArray();
    private static final char[] noStressName = "NoStress".toCharArray();
    private static final char[] noHolterName = "NoHolter".toCharArray();
    private static final char[] noAbpmName = "NoAbpm".toCharArray();
    private static final char[] noSpirometryName = "NoSpirometry".toCharArray();
    private static final char[] emrOverreadName = "EMR Overread".toCharArray();
    private static final char[] nextDemoName = "Next Demo".toCharArray();
    private static final char[] recordFileName = "Record File".toCharArray();
    private static final char[] recordFormatName = "Record Format".toCharArray();
    private static final char[] recordTemplateName = "Record Template".toCharArray();
    private static final char[] referenceFormatName = "Reference Format".toCharArray();
    private static final char[] referenceTemplateName = "Reference Template".toCharArray();
    private static final char[] calibrationPulseName = "Calibration Pulse".toCharArray();
    private static final char[] stUnitsName = "ST Units".toCharArray();
    private static final char[] nameSpaceName = "NameSpace".toCharArray();
    private static final char[] hostName = "Host".toCharArray();
    private static final char[] serviceName = "Service".toCharArray();
    private static final char[] crVersionName = "CR Version".toCharArray();
    private static final char[] tachyCardiaLimitName = "TachyCardia Limit".toCharArray();
    private static final char[] bradyCardiaLimitName = "BradyCardia Limit".toCharArray();
    private static final char[] pauseLimitName = "Pause Limit".toCharArray();
    private static final char[] rootName = "ROOT".toCharArray();
    private static final char[] versionName = "Version".toCharArray();
    private static final char[] showConfigWindowName = "Show Configuration Window".toCharArray();
    private static final char[] showElectrodeWindowName = "Show Electrode Window".toCharArray();
    private static final char[] automaticStartName = "Automatic Start".toCharArray();
    private static final char[] interpretEcgName = "Interpret ECG".toCharArray();
    private static final char[] printReportName = "Print Report".toCharArray();
    private static final char[] reportsName = "Reports".toCharArray();
    private static final char[] viewWhenCompleteName = "View When Complete".toCharArray();
    private static final char[] exitWhenCompleteName = "Exit When Complete".toCharArray();
    private static final char[] useRemoteServerName = "Use Remote Server".toCharArray();
    private static final char[] mainsFilterName = "Mains Filter".toCharArray();
    private static final char[] artifactFilterName = "Artifact Filter".toCharArray();
    private static final char[] baselineFilterName = "Baseline Filter".toCharArray();
    /**
     * Placed between a section prefix and a recorder name to build per-recorder section names, as
     * in loadRecorderEntry and writeRecorderField. Unlike the earlier literals, this array and the
     * entry names after it end with an extra '\0' character inside the array itself.
     */
    private static final char[] keySeparator = "_\0".toCharArray();
    private static final char[] recorderName = "Recorder\0".toCharArray();
    private static final char[] driverNameName = "Driver Name\0".toCharArray();
    private static final char[] displayNameName = "Display Name\0".toCharArray();
    private static final char[] lastAddressName = "Last Address\0".toCharArray();
    private static final char[] sampleRateName = "Sample Rate\0".toCharArray();
    private static final char[] channelLengthName = "Channel Length\0".toCharArray();
    private static final char[] averageCyclesName = "Average Cycles\0".toCharArray();
    private static final char[] channelMaskName = "Channel Mask\0".toCharArray();
    private static final char[] deviceRwaveName = "Device Rwave\0".toCharArray();
    private static final char[] devicePacemakerName = "Device Pacemaker\0".toCharArray();
    private static final char[] acqRhyGainName = "AcqRhyGain\0".toCharArray();
    private static final char[] acqRhySpeedName = "AcqRhySpeed\0".toCharArray();
    private static final char[] acqRhyViewName = "AcqRhyView\0".toCharArray();
    private static final char[] acqRhyToolbarName = "AcqRhyToolbar\0".toCharArray();
    private static final char[] dvPagGainName = "DvPagGain\0".toCharArray();
    private static final char[] dvPagSpeedName = "DvPagSpeed\0".toCharArray();
    private static final char[] dvPagViewName = "DvPagView\0".toCharArray();
    private static final char[] dvPagToolbarName = "DvPagToolbar\0".toCharArray();
    private static final char[] dvRhyGainName = "DvRhyGain\0".toCharArray();
    private static final char[] dvRhySpeedName = "DvRhySpeed\0".toCharArray();
    private static final char[] dvRhyScaleName = "DvRhyScale\0".toCharArray();
    private static final char[] dvRhyViewName = "DvRhyView\0".toCharArray();
    private static final char[] dvRhyShowName = "DvRhyShow\0".toCharArray();
    private static final char[] dvRhyGridName = "DvRhyGrid\0".toCharArray();

    /**
     * Lead-position blob entries for the acquisition rhythm view. setAcqRhyLead and getAcqRhyLead
     * select them by lead index 0, 1, 2, 3 in this order.
     */
    private static final char[] acqRhyV1LdName = "AcqRhyV1Ld\0".toCharArray();
	private static final char[] acqRhyV3LdName = "AcqRhyV3Ld\0".toCharArray();
	private static final char[] acqRhyV6LdName = "AcqRhyV6Ld\0".toCharArray();
	private static final char[] acqRhyV12LdName = "AcqRhyV12Ld\0".toCharArray();

    /**
     * Lead-position entries for the page view, selected by index 0 to 3 in setDvPagLead and
     * getDvPagLead.
     */
    private static final char[] dvPagV1LdName = "DvPagV1Ld\0".toCharArray();
	private static final char[] dvPagV3LdName = "DvPagV3Ld\0".toCharArray();
	private static final char[] dvPagV6LdName = "DvPagV6Ld\0".toCharArray();
	private static final char[] dvPagV12LdName = "DvPagV12Ld\0".toCharArray();

    /**
     * Lead-position entries for the rhythm view, selected by index 0 to 3 in setDvRhyLead and
     * getDvRhyLead.
     */
    private static final char[] dvRhyV1LdName = "DvRhyV1Ld\0".toCharArray();
	private static final char[] dvRhyV3LdName = "DvRhyV3Ld\0".toCharArray();
	private static final char[] dvRhyV6LdName = "DvRhyV6Ld\0".toCharArray();
	private static final char[] dvRhyV12LdName = "DvRhyV12Ld\0".toCharArray();

    // Strings handed out by the getters; each successful read takes a free slot.
    private CharString[] recorderSlots = new CharString[256];
    /**
     * Passed to every PrefsStore constructor in this class; it is the only link to the storage,
     * and each call opens its section through it.
     */
    private PlatformAdapter context;

    /**
     * Keeps the adapter and marks all 256 slots as free. loadRecorder and readRecorderAt treat a
     * null entry as free.
     */
    public RegistryConfig(PlatformAdapter context) {
        this.context = context;
        for (int i=0; i<recorderSlots.length; i++) recorderSlots[i] = null;
    }

    /**
     * Opens the section and reads the entry with a default of 0. Any exception is swallowed and
     * also yields 0, so a missing entry, a stored 0 and a failed read all look the same to the
     * caller. Every boolean getter relies on this, so an absent flag reads as false.
     */
    public long readNumber(char[] section, char[] key) {
        long result = 0;
        try {
            PrefsStore store = new PrefsStore(context, section);
            result = store.readInt(key, 0);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Each numeric setter returns writeLong's result: true only when the store reports the write
     * succeeded, and false on a store failure or an exception.
     */
    public boolean setTachyCardiaLimit(long tachycardia_limit) {
        return writeLong(interpretationKey, tachyCardiaLimitName, tachycardia_limit);
    }

    public boolean setBradyCardiaLimit(long bradycardia_limit) {
        return writeLong(interpretationKey, bradyCardiaLimitName, bradycardia_limit);
    }

    public boolean setPauseLimit(long pause_limit) {
        return writeLong(interpretationKey, pauseLimitName, pause_limit);
    }

    public boolean setVersion(long version) {
        return writeLong(restingKey, versionName, version);
    }

    public boolean setNextDemo(long nextdemo) {
        return writeLong(cs4Key, nextDemoName, nextdemo);
    }

    /**
     * Text is written through writeValue, which takes a CharString and calls writeText. getPid
     * reads it back through loadRecorder.
     */
    public boolean setPid(CharString pid) {
        return writeValue(cs4Key, pidName, pid);
    }

    public boolean setNameSpace(CharString name_space) {
        return writeValue(cardioRemoteKey, nameSpaceName, name_space);
    }

    public boolean setHost(CharString host) {
        return writeValue(cardioRemoteKey, hostName, host);
    }

    public boolean setService(CharString service) {
        return writeValue(cardioRemoteKey, serviceName, service);
    }

    /**
     * Returns null when the PID entry is missing, empty or unreadable, or when no slot is free.
     * Otherwise returns a new CharString that now fills one slot.
     */
    public CharString getPid() {
        return loadRecorder(cs4Key, pidName);
    }

    public boolean setReportVersion(long report_version) {
        return writeLong(cs4Key, reportVersionName, report_version);
    }

    public boolean setLoginEnable(boolean loginenable) {
        // Stores 1 for true and 0 for false. isLoginEnable tests for nonzero, so a value such as 2
        // written by other means also reads as true.
        return loginenable ? writeLong(cs4Key, loginEnableName, 1) : writeLong(cs4Key, loginEnableName, 0);
    }

    public boolean setServerEnable(boolean serverenable) {
        return serverenable ? writeLong(cs4Key, serverEnableName, 1) : writeLong(cs4Key, serverEnableName, 0);
    }

    /**
     * writeBinaryField returns size on success and 0 otherwise; comparing with size turns that
     * into a boolean.
     */
    public boolean setCbiChecked(byte[] cbi, long size) {
        return writeBinaryField(cs4Key, cbiName, cbi, size) == size;
    }

    public boolean setSkid(CharString skid) {
        return writeValue(cs4Key, skidName, skid);
    }

    /**
     * Takes a plain char array and goes through writeStringField, unlike setPid, which takes a
     * CharString. Both are read back with loadRecorder.
     */
    public boolean setRegisteredUser(char[] username) {
        return writeStringField(cs4Key, registeredUserName, username);
    }

    public boolean setRegisteredPassword(char[] password) {
        return writeStringField(cs4Key, registeredPasswordName, password);
    }

    public boolean setCc(char[] cc) {
        return writeStringField(cs4Key, ccName, cc);
    }

    public boolean setCrRestingAuto(boolean crrestingauto) {
        return crrestingauto ? writeLong(cs4Key, crRestingAutoName, 1) : writeLong(cs4Key, crRestingAutoName, 0);
    }

    public boolean setCrRestingCardiologist(boolean crrestingcardiologist) {
        return crrestingcardiologist ? writeLong(cs4Key, crRestingCardiologistName, 1) : writeLong(cs4Key, crRestingCardiologistName, 0);
    }

    public boolean setAutomaticStart(boolean automatic_start) {
        return automatic_start ? writeLong(restingKey, automaticStartName, 1) : writeLong(restingKey, automaticStartName, 0);
    }

    public boolean setShowConfigWindow(boolean show_config_window) {
        return show_config_window ? writeLong(restingKey, showConfigWindowName, 1) : writeLong(restingKey, showConfigWindowName, 0);
    }

    public boolean setShowElectrodeWindow(boolean show_electrode_window) {
        return show_electrode_window ? writeLong(restingKey, showElectrodeWindowName, 1) : writeLong(restingKey, showElectrodeWindowName, 0);
    }

    public boolean setPrintReport(boolean print_report_onflag) {
        return print_report_onflag ? writeLong(restingKey, printReportName, 1) : writeLong(restingKey, printReportName, 0);
    }

    public boolean setViewWhenComplete(boolean view_when_complete) {
        return view_when_complete ? writeLong(restingKey, viewWhenCompleteName, 1) : writeLong(restingKey, viewWhenCompleteName, 0);
    }

    public boolean setExitWhenComplete(boolean exit_when_complete) {
        return exit_when_complete ? writeLong(restingKey, exitWhenCompleteName, 1) : writeLong(restingKey, exitWhenCompleteName, 0);
    }

    public boolean setUseRemoteServer(boolean use_remoteserver) {
        return use_remoteserver ? writeLong(restingKey, useRemoteServerName, 1) : writeLong(restingKey, useRemoteServerName, 0);
    }

    /**
     * The record file path is text, while the format and template entries beside it in the same
     * section are numbers.
     */
    public boolean setRecordFile(char[] rec_file) {
        return writeStringField(mrsKey, recordFileName, rec_file);
    }

    public boolean setRecordFormat(long rec_format) {
        return writeLong(mrsKey, recordFormatName, rec_format);
    }

    public boolean setRecordTemplate(long rec_template) {
        return writeLong(mrsKey, recordTemplateName, rec_template);
    }

    public boolean setReferenceFormat(long ref_format) {
        return writeLong(mrsKey, referenceFormatName, ref_format);
    }

    public boolean setReferenceTemplate(long ref_template) {
        return writeLong(mrsKey, referenceTemplateName, ref_template);
    }

    /**
     * Stored as a number, not a 0/1 flag, so getInterpretEcg returns whatever value was written.
     */
    public boolean setInterpretEcg(long interpret_ecg) {
        return writeLong(restingKey, interpretEcgName, interpret_ecg);
    }

    /**
     * Writes the database root text into the QRSDB files section, where getRoot reads it back.
     */
    public boolean setRoot(char[] root) {
        return writeStringField(qrsdbFilesKey, rootName, root);
    }

    public CharString getRoot() {
        return loadRecorder(qrsdbFilesKey, rootName);
    }

    public CharString getRecordFile() {
        return loadRecorder(mrsKey, recordFileName);
    }

    /**
     * Like every numeric getter here, it returns 0 when the entry is missing or cannot be read.
     */
    public long getRecordFormat() {
        return readNumber(mrsKey, recordFormatName);
    }

    public long getRecordTemplate() {
        return readNumber(mrsKey, recordTemplateName);
    }

    public long getReferenceFormat() {
        return readNumber(mrsKey, referenceFormatName);
    }

    public long getReferenceTemplate() {
        return readNumber(mrsKey, referenceTemplateName);
    }

    public long getVersion() {
        return readNumber(restingKey, versionName);
    }

    public long getNextDemo() {
        return readNumber(cs4Key, nextDemoName);
    }

    public long getReportVersion() {
        return readNumber(cs4Key, reportVersionName);
    }

    public CharString getNameSpace() {
        return loadRecorder(cardioRemoteKey, nameSpaceName);
    }

    public CharString getHost() {
        return loadRecorder(cardioRemoteKey, hostName);
    }

    public CharString getService() {
        return loadRecorder(cardioRemoteKey, serviceName);
    }

    public long getTachyCardiaLimit() {
        return readNumber(interpretationKey, tachyCardiaLimitName);
    }

    public long getBradyCardiaLimit() {
        return readNumber(interpretationKey, bradyCardiaLimitName);
    }

    public long getPauseLimit() {
        return readNumber(interpretationKey, pauseLimitName);
    }

    /**
     * Reads the value stored by setLoginEnable; any nonzero value counts as enabled.
     */
    public boolean isLoginEnable() {
        return readNumber(cs4Key, loginEnableName) != 0;
    }

    public boolean isServerEnable() {
        return readNumber(cs4Key, serverEnableName) != 0;
    }

    /**
     * Fills the caller's cbi buffer. Returns true only when the store reports exactly size bytes
     * read, so a stored blob of a different length counts as failure.
     */
    public boolean getCbiChecked(byte[] cbi, long size) {
        return readBinaryField(cs4Key, cbiName, cbi, size);
    }

    public CharString getSkid() {
        return loadRecorder(cs4Key, skidName);
    }

    public CharString getRegisteredUser() {
        return loadRecorder(cs4Key, registeredUserName);
    }

    /**
     * Returned through loadRecorder like the other text getters, so it fills a slot and comes back
     * as null when the entry is empty.
     */
    public CharString getRegisteredPassword() {
        return loadRecorder(cs4Key, registeredPasswordName);
    }

    public CharString getCc() {
        return loadRecorder(cs4Key, ccName);
    }

    public boolean isCrRestingAuto() {
        return readNumber(cs4Key, crRestingAutoName) != 0;
    }

    public boolean isCrRestingCardiologist() {
        return readNumber(cs4Key, crRestingCardiologistName) != 0;
    }

    public boolean isAutomaticStart() {
        return readNumber(restingKey, automaticStartName) != 0;
    }

    public boolean isShowConfigWindow() {
        return readNumber(restingKey, showConfigWindowName) != 0;
    }

    public boolean isShowElectrodeWindow() {
        return readNumber(restingKey, showElectrodeWindowName) != 0;
    }

    public boolean isPrintReport() {
        return readNumber(restingKey, printReportName) != 0;
    }

    public boolean isViewWhenComplete() {
        return readNumber(restingKey, viewWhenCompleteName) != 0;
    }

    public boolean isExitWhenComplete() {
        return readNumber(restingKey, exitWhenCompleteName) != 0;
    }

    public boolean isUseRemoteServer() {
        return readNumber(restingKey, useRemoteServerName) != 0;
    }

    public long getInterpretEcg() {
        return readNumber(restingKey, interpretEcgName);
    }

    /**
     * The mains and artifact filters are stored as numbers, while the baseline filter below is a
     * 0/1 flag.
     */
    public boolean setMainsFilter(long fl) {
        return writeLong(restingKey, mainsFilterName, fl);
    }

    public long getMainsFilter() {
        return readNumber(restingKey, mainsFilterName);
    }

    public boolean setArtifactFilter(long fl) {
        return writeLong(restingKey, artifactFilterName, fl);
    }

    public long getArtifactFilter() {
        return readNumber(restingKey, artifactFilterName);
    }

    public boolean setBaselineFilter(boolean fl) {
        return fl ? writeLong(restingKey, baselineFilterName, 1) : writeLong(restingKey, baselineFilterName, 0);
    }

    public boolean isBaselineFilter() {
        return readNumber(restingKey, baselineFilterName) != 0;
    }

    /**
     * Reads the selected recorder's name from the resting section. findRecorderByDriver and the
     * related finders can then use that text as the per-recorder name.
     */
    public CharString getRecorder() {
        return loadRecorder(restingKey, recorderName);
    }

    /**
     * Counterpart of getRecorder; it writes the name under the same entry in the resting section.
     */
    public boolean setRecorder(char[] recorder) {
        return writeStringField(restingKey, recorderName, recorder);
    }

    public boolean setSampleRate(long rate) {
        return writeLong(restingKey, sampleRateName, rate);
    }

    public long getSampleRate() {
        return readNumber(restingKey, sampleRateName);
    }

    public boolean setChannelLength(long length) {
        return writeLong(restingKey, channelLengthName, length);
    }

    public long getChannelLength() {
        return readNumber(restingKey, channelLengthName);
    }

    public boolean setAverageCycles(long cycles) {
        return writeLong(restingKey, averageCyclesName, cycles);
    }

    public long getAverageCycles() {
        return readNumber(restingKey, averageCyclesName);
    }

    public boolean setChannelMask(long mask) {
        return writeLong(restingKey, channelMaskName, mask);
    }

    public long getChannelMask() {
        return readNumber(restingKey, channelMaskName);
    }

    public boolean setDeviceRwave(boolean rwave) {
        return rwave ? writeLong(restingKey, deviceRwaveName, 1) : writeLong(restingKey, deviceRwaveName, 0);
    }

    public boolean isDeviceRwave() {
        return readNumber(restingKey, deviceRwaveName) != 0;
    }

    public boolean setDevicePacemaker(boolean pacemaker) {
        return pacemaker ? writeLong(restingKey, devicePacemakerName, 1) : writeLong(restingKey, devicePacemakerName, 0);
    }

    public boolean isDevicePacemaker() {
        return readNumber(restingKey, devicePacemakerName) != 0;
    }

    public boolean setAcqRhyGain(long gain) {
        return writeLong(restingKey, acqRhyGainName, gain);
    }

    /**
     * The stored number is narrowed to int by a cast, which keeps only the low 32 bits. For
     * example, 4294967297 comes back as 1. The other view getters that return int behave the same
     * way.
     */
    public int getAcqRhyGain() {
        return (int) readNumber(restingKey, acqRhyGainName);
    }

    public boolean setAcqRhySpeed(long speed) {
        return writeLong(restingKey, acqRhySpeedName, speed);
    }

    public int getAcqRhySpeed() {
        return (int) readNumber(restingKey, acqRhySpeedName);
    }

    public boolean setAcqRhyView(long view) {
        return writeLong(restingKey, acqRhyViewName, view);
    }

    public int getAcqRhyView() {
        return (int) readNumber(restingKey, acqRhyViewName);
    }

    public boolean setAcqRhyToolbar(boolean toolbar) {
        return toolbar ? writeLong(restingKey, acqRhyToolbarName, 1) : writeLong(restingKey, acqRhyToolbarName, 0);
    }

    public boolean isAcqRhyToolbar() {
        return readNumber(restingKey, acqRhyToolbarName) != 0;
    }

    /**
     * Same size check as setCbiChecked: true only when writeBinaryField returns exactly size.
     */
    public boolean setReports(byte[] reports, long size) {
        return writeBinaryField(restingKey, reportsName, reports, size) == size;
    }

    /**
     * Fills the caller's buffer from the Reports blob. Returns true only when exactly size bytes
     * were read.
     */
    public boolean readReports(byte[] reports, long size) {
        return readBinaryField(restingKey, reportsName, reports, size);
    }

    /**
     * Lead index 0, 1, 2 and 3 select the V1, V3, V6 and V12 entries. Any other index trips the
     * assertion when assertions are enabled. Otherwise it returns false without writing anything.
     * The starting value of true is overwritten on every path.
     */
    public boolean setAcqRhyLead(int lead, byte[] position, long size) {
        boolean result = true;
        if (lead == 0) {
            result = writeBinaryField(restingKey, acqRhyV1LdName, position, size) == size;
        } else if (lead == 1) {
            result = writeBinaryField(restingKey, acqRhyV3LdName, position, size) == size;
        } else if (lead == 2) {
            result = writeBinaryField(restingKey, acqRhyV6LdName, position, size) == size;
        } else if (lead == 3) {
            result = writeBinaryField(restingKey, acqRhyV12LdName, position, size) == size;
        } else {
            assert false;
            result = false;
        }
        return result;
    }

    public boolean setDvPagGain(long gain) {
        return writeLong(restingKey, dvPagGainName, gain);
    }

    public int getDvPagGain() {
        return (int) readNumber(restingKey, dvPagGainName);
    }

    public boolean setDvPagSpeed(long speed) {
        return writeLong(restingKey, dvPagSpeedName, speed);
    }

    public int getDvPagSpeed() {
        return (int) readNumber(restingKey, dvPagSpeedName);
    }

    public boolean setDvPagView(long view) {
        return writeLong(restingKey, dvPagViewName, view);
    }

    public int getDvPagView() {
        return (int) readNumber(restingKey, dvPagViewName);
    }

    public boolean setDvPagToolbar(boolean toolbar) {
        return toolbar ? writeLong(restingKey, dvPagToolbarName, 1) : writeLong(restingKey, dvPagToolbarName, 0);
    }

    public boolean isDvPagToolbar() {
        return readNumber(restingKey, dvPagToolbarName) != 0;
    }

    /**
     * Same index-to-entry mapping as setAcqRhyLead, but it writes the page-view lead entries.
     */
    public boolean setDvPagLead(int lead, byte[] pos, long size) {
        boolean result = true;
        if (lead == 0) {
            result = writeBinaryField(restingKey, dvPagV1LdName, pos, size) == size;
        } else if (lead == 1) {
            result = writeBinaryField(restingKey, dvPagV3LdName, pos, size) == size;
        } else if (lead == 2) {
            result = writeBinaryField(restingKey, dvPagV6LdName, pos, size) == size;
        } else if (lead == 3) {
            result = writeBinaryField(restingKey, dvPagV12LdName, pos, size) == size;
        } else {
            assert false;
            result = false;
        }
        return result;
    }

    public boolean setDvRhyGain(long gain) {
        return writeLong(restingKey, dvRhyGainName, gain);
    }

    public int getDvRhyGain() {
        return (int) readNumber(restingKey, dvRhyGainName);
    }

    public boolean setDvRhySpeed(long speed) {
        return writeLong(restingKey, dvRhySpeedName, speed);
    }

    public int getDvRhySpeed() {
        return (int) readNumber(restingKey, dvRhySpeedName);
    }

    public boolean setDvRhyScale(long scale) {
        return writeLong(restingKey, dvRhyScaleName, scale);
    }

    public int getDvRhyScale() {
        return (int) readNumber(restingKey, dvRhyScaleName);
    }

    public boolean setDvRhyView(long view) {
        return writeLong(restingKey, dvRhyViewName, view);
    }

    public int getDvRhyView() {
        return (int) readNumber(restingKey, dvRhyViewName);
    }

    public boolean setDvRhyShow(boolean show) {
        return show ? writeLong(restingKey, dvRhyShowName, 1) : writeLong(restingKey, dvRhyShowName, 0);
    }

    public boolean isDvRhyShow() {
        return readNumber(restingKey, dvRhyShowName) != 0;
    }

    public boolean setDvRhyGrid(boolean grid) {
        return grid ? writeLong(restingKey, dvRhyGridName, 1) : writeLong(restingKey, dvRhyGridName, 0);
    }

    public boolean isDvRhyGrid() {
        return readNumber(restingKey, dvRhyGridName) != 0;
    }

    /**
     * Same index-to-entry mapping, but it writes the rhythm-view lead entries.
     */
    public boolean setDvRhyLead(int lead, byte[] pos, long size) {
        boolean result = true;
        if (lead == 0) {
            result = writeBinaryField(restingKey, dvRhyV1LdName, pos, size) == size;
        } else if (lead == 1) {
            result = writeBinaryField(restingKey, dvRhyV3LdName, pos, size) == size;
        } else if (lead == 2) {
            result = writeBinaryField(restingKey, dvRhyV6LdName, pos, size) == size;
        } else if (lead == 3) {
            result = writeBinaryField(restingKey, dvRhyV12LdName, pos, size) == size;
        } else {
            assert false;
            result = false;
        }
        return result;
    }

    /**
     * Reads the blob that setAcqRhyLead wrote for the same index into pos. Returns true only when
     * exactly size bytes were read, and false for an index outside 0 to 3.
     */
    public boolean getAcqRhyLead(int lead, byte[] pos, long size) {
        boolean result = true;
        if (lead == 0) {
            result = readBinaryField(restingKey, acqRhyV1LdName, pos, size);
        } else if (lead == 1) {
            result = readBinaryField(restingKey, acqRhyV3LdName, pos, size);
        } else if (lead == 2) {
            result = readBinaryField(restingKey, acqRhyV6LdName, pos, size);
        } else if (lead == 3) {
            result = readBinaryField(restingKey, acqRhyV12LdName, pos, size);
        } else {
            assert false;
            result = false;
        }
        return result;
    }

    /**
     * Reads back what setDvPagLead wrote for the same index, with the same size check and index
     * range.
     */
    public boolean getDvPagLead(int lead, byte[] pos, long size) {
        boolean result = true;
        if (lead == 0) {
            result = readBinaryField(restingKey, dvPagV1LdName, pos, size);
        } else if (lead == 1) {
            result = readBinaryField(restingKey, dvPagV3LdName, pos, size);
        } else if (lead == 2) {
            result = readBinaryField(restingKey, dvPagV6LdName, pos, size);
        } else if (lead == 3) {
            result = readBinaryField(restingKey, dvPagV12LdName, pos, size);
        } else {
            assert false;
            result = false;
        }
        return result;
    }

    /**
     * Reads back what setDvRhyLead wrote for the same index, with the same size check and index
     * range.
     */
    public boolean getDvRhyLead(int lead, byte[] pos, long size) {
        boolean result = true;
        if (lead == 0) {
            result = readBinaryField(restingKey, dvRhyV1LdName, pos, size);
        } else if (lead == 1) {
            result = readBinaryField(restingKey, dvRhyV3LdName, pos, size);
        } else if (lead == 2) {
            result = readBinaryField(restingKey, dvRhyV6LdName, pos, size);
        } else if (lead == 3) {
            result = readBinaryField(restingKey, dvRhyV12LdName, pos, size);
        } else {
            assert false;
            result = false;
        }
        return result;
    }

    /**
     * Despite its name, the value parameter is the entry name and val is the number stored. The
     * section is opened fresh on every call, and any exception gives false.
     */
    public boolean writeLong(char[] table, char[] value, long val) {
        boolean result = false;
        try {
            PrefsStore store = new PrefsStore(context, table);
            result = store.writeInt(value, val);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Writes CharString text through writeText. Any exception during open or write gives false.
     */
    public boolean writeValue(char[] section, char[] key, CharString value) {
        boolean result = false;
        try {
            PrefsStore store = new PrefsStore(context, section);
            result = store.writeText(key, value);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Builds the section name as base, then keySeparator, then table. It then writes name as the
     * value of entry table2 in that section, so the last parameter is the data and not a key. For
     * example, writeRecorderDriver(r, d) writes d under Driver Name in the section
     * restingRecordersKey + keySeparator + r. loadRecorderEntry reads from the same section.
     */
    public boolean writeRecorderField(char[] base, char[] table, char[] table2, char[] name) {
        boolean result = false;
        try {
            CharString key = new CharString();
            key.appendChars(base);
            key.appendChars(keySeparator);
            key.appendChars(table);
            // toCharArray2 turns the built key into the char array that writeStringField expects
            // as its section argument.
            result = writeStringField(key.toCharArray2(), table2, name);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns a byte count, not a boolean: size when writeBytes reports success, and 0 on failure
     * or an exception. Callers compare the result with size.
     */
    public long writeBinaryField(char[] section, char[] key, byte[] blob, long size) {
        long result = 0;
        try {
            PrefsStore store = new PrefsStore(context, section);
            result = store.writeBytes(key, blob, size) ? size : 0;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Success means readBytes reported a count equal to the requested size. A shorter or longer
     * stored blob, a missing entry or an exception all give false.
     */
    public boolean readBinaryField(char[] section, char[] key, byte[] blob, long size) {
        boolean result = false;
        try {
            PrefsStore store = new PrefsStore(context, section);
            result = store.readBytes(key, blob, size) == size;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Writes a char-array value through writeString. This is the writer behind the registered
     * user, password, CC, record file, root, recorder and per-recorder fields.
     */
    public boolean writeStringField(char[] section, char[] key, char[] value) {
        boolean result = false;
        try {
            PrefsStore store = new PrefsStore(context, section);
            result = store.writeString(key, value);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Reads text from the section. If nothing is stored, or the first character is 0, it returns
     * null without using a slot. Otherwise it copies the text into a new CharString, puts it in
     * the first free slot and returns that same object. Once all 256 slots are taken, it returns
     * null even when a value is stored.
     */
    public CharString loadRecorder(char[] section, char[] key) {
        CharString result = null;
        try {
            PrefsStore store = new PrefsStore(context, section);
            char[] raw = store.readString(key);
            if (raw != null && raw[0] != 0) {
                try {
                    // Linear scan for the first null slot. Nothing in this class sets a slot back
                    // to null after the constructor.
                    for (int i = 0; i < recorderSlots.length; i++) {
                        if (recorderSlots[i] == null) {
                            CharString entry = new CharString();
                            entry.appendChars(raw);
                            recorderSlots[i] = entry;
                            result = entry;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Only reached when assertions are enabled; otherwise the exception is dropped
                    // and null is returned.
                    assert false;
                }
            }
        } catch (Exception ex) {
            assert false;
        }
        return result;
    }

    /**
     * Reads the recorder at a numeric position in the recorders section through readRecorderAt,
     * instead of looking it up by name.
     */
    public CharString findRecorderByIndex(long index) {
        return readRecorderAt(restingRecordersKey, index);
    }

    /**
     * Returns the stored Driver Name of the recorder whose sub-section is named by name. It does
     * not search by driver.
     */
    public CharString findRecorderByDriver(char[] name) {
        return loadRecorderEntry(restingRecordersKey, name, driverNameName);
    }

    /**
     * Returns the stored Display Name of the recorder whose sub-section is named by name.
     */
    public CharString findRecorderByDisplayName(char[] name) {
        return loadRecorderEntry(restingRecordersKey, name, displayNameName);
    }

    /**
     * Returns the stored Last Address of the recorder whose sub-section is named by name.
     */
    public CharString findRecorderByLastAddress(char[] name) {
        return loadRecorderEntry(restingRecordersKey, name, lastAddressName);
    }

    /**
     * Fills a 256-char buffer from readSlot at the given index. On success it copies the whole
     * buffer array into a new CharString in the first free slot and returns it directly from
     * inside the loop. It returns null when readSlot fails, no slot is free, or an exception is
     * raised.
     */
    public CharString readRecorderAt(char[] section, long index) {
        char[] raw = new char[256];
        try {
            PrefsStore store = new PrefsStore(context, section);
            if (store.readSlot(index, raw, raw.length)) {
                try {
                    for (int i = 0; i < recorderSlots.length; i++) {
                        if (recorderSlots[i] == null) {
                            recorderSlots[i] = new CharString();
                            recorderSlots[i].appendChars(raw);
                            return recorderSlots[i];
                        }
                    }
                } catch (Exception ex) {
                    assert false;
                }
            }
        } catch (Exception ex) {
            assert false;
        }
        return null;
    }

    /**
     * Builds the section name as prefix, keySeparator, root, the same way writeRecorderField does,
     * and reads entry suffix from it. Because it delegates to loadRecorder, it follows the same
     * empty-value and slot rules.
     */
    public CharString loadRecorderEntry(char[] prefix, char[] root, char[] suffix) {
        CharString result = null;
        try {
            CharString key = new CharString();
            key.appendChars(prefix);
            key.appendChars(keySeparator);
            key.appendChars(root);
            result = loadRecorder(key.toCharArray2(), suffix);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Writes driverName as the Driver Name of recorder name; findRecorderByDriver reads it back.
     */
    public boolean writeRecorderDriver(char[] name, char[] driverName) {
        return writeRecorderField(restingRecordersKey, name, driverNameName, driverName);
    }

    /**
     * Writes displayName as the Display Name of recorder name; findRecorderByDisplayName reads it
     * back.
     */
    public boolean writeDisplayName(char[] name, char[] displayName) {
        return writeRecorderField(restingRecordersKey, name, displayNameName, displayName);
    }

    /**
     * Writes address as the Last Address of recorder name; findRecorderByLastAddress reads it
     * back.
     */
    public boolean writeLastAddress(char[] name, char[] address) {
        return writeRecorderField(restingRecordersKey, name, lastAddressName, address);
    }
}
