/*
 * Holds one ECG report's patient, device, timing and measurement data in fixed-size
 * zero-terminated char arrays, numeric fields and enum states, and renders parts of it as display
 * text. Text setters go through copyChars, and most value setters compare before assigning, so the
 * shared dirty flag rises only on a real change; isDirty and clearDirty let a caller decide when
 * to save. The original, overread and confirmed interpretation setters share one rawData buffer
 * and move reportState, which formatDescriptor later reads to choose a segment of a '^'-separated
 * resource string. Patient names are joined as '^'-separated parts by setNameParts and split again
 * by the read…Name methods and the two name formatters. Dates and times are merged field by field
 * into objects that only the constructor creates, and the setters and formatters work on those
 * objects in place.
 */
package qrs.report;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.DataCodec;
import app.core.PlatformAdapter;

import qrs.ecg.AccessType;
import qrs.ecg.AlcoholLevel;
import qrs.ecg.AmbiguityState;
import qrs.ecg.AnnotationBuffer;
import qrs.ecg.ByteSerializer;
import qrs.ecg.Channel;
import qrs.ecg.Date;
import qrs.ecg.DateTime;
import qrs.ecg.EcgCodec;
import qrs.ecg.EmptyCodec;
import qrs.ecg.ExerciseType;
import qrs.ecg.FamilyState;
import qrs.ecg.FilterState;
import qrs.ecg.Lead;
import qrs.ecg.LeadBuffer;
import qrs.ecg.LeadSet;
import qrs.ecg.LeadType;
import qrs.ecg.NullCodec;
import qrs.ecg.PaceType;
import qrs.ecg.PacketBuffer;
import qrs.ecg.ProcessType;
import qrs.ecg.Race;
import qrs.ecg.RecordBuilder;
import qrs.ecg.SampleStatus;
import qrs.ecg.SignalSource;
import qrs.ecg.SmokingStatus;
import qrs.ecg.Sex;
import qrs.ecg.Time;
import qrs.ecg.Waveform;

public class EcgReport {
    private static final char[] ngText = "NG\0".toCharArray();
    private static final char[] emptyText = "\0".toCharArray();
    private static final int[] keptFieldIds = {0, 1, 2, 3, 4, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    private static final int[] tensSteps = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90};
    private static final int[] ageBounds = {0, 5, 6, 19, 20, 21};
    private static final int[] sexCodes = {1, 2};
    private static final int[] pressureCodes = {23, 24, 25};
    /**
     * Interpretation state. It is null until the constructor calls setOriginalInterpretation, then
     * becomes IS_ORIGINAL, IS_OVERREAD or IS_CONFIRMED through the three interpretation setters,
     * or IS_SCHEDULED through markScheduledIfReady.
     */
    private SampleStatus reportState;
    private char[] patientName;
    /**
     * Holds the joined name "first^middle^last" written by setNameParts. Its 30 slots leave room
     * for 29 characters and a terminator, and readLastName, readFirstName and readSecondLastName
     * split it at each '^'.
     */
    private char[] nameParts;
    private char[] medCode;
    private char[] clinicianName;
    private char[] referrer;
    private char[] street;
    private char[] city;
    private char[] stateName;
    private char[] zip;
    private char[] phone;
    private char[] attending;
    private char[] technician;
    private char[] indication;
    private char[] medications;
    private char[] waveBuffer;
    /**
     * Interpretation text shared by setOriginalInterpretation, setOverreadInterpretation and
     * setConfirmedInterpretation. Whichever of them ran last owns the contents, and getWaveText
     * and readRawData return that text.
     */
    private char[] rawData;
    private char[] dateText;
    private char[] clinic;
    private char[] dateStamp;
    private char[] referringPhysician;
    private char[] raceText;
    private char[] smokingText;
    private char[] alcoholText;
    private char[] familyHistoryText;
    private char[] deviceModel;
    private char[] deviceSerial;
    private char[] deviceFirmware;
    private char[] fileName;
    private char[] exerciseText;
    private char[] modeText;
    private char[] stageText;
    private char[] trendText;
    private char[] reportText;
    private char[] heartRateText;
    private char[] bpText;
    private LeadSet[] measurements;
    private LeadSet[] secondaryMeasures;
    private DataCodec[] protocols;
    private PacketBuffer[] channels;
    private SignalSource[] events;
    private FilterState[] annotations;
    private DateTime startStamp;
    private Date birthDate;
    private Date releaseDate;
    private DateTime originalStamp;
    private DateTime overreadStamp;
    private DateTime confirmedStamp;
    private DateTime modifiedStamp;
    private AnnotationBuffer device;
    private long sessionEnd;
    private long sessionStart;
    private long elapsedMillis;
    private Sex sex;
    /**
     * Age in days. setBirthDate derives it from the birth and start dates, formatAge renders it,
     * and setAgeDays may only change it while no valid birth date is stored.
     */
    private int ageDays;
    /**
     * Without a unit, parseWeight stores the entered number times 100, so "160" is kept as 16000.
     * With a "kg" suffix it stores value * 100000 / 453 instead. formatWeight prints anything
     * under 100 as NG.
     */
    private int weight;
    /**
     * Scaled the same way as weight: parseHeight stores a plain "70" as 7000 and "180 cm" as 180 *
     * 10000 / 254 = 7086.
     */
    private int heightCm;
    private Race race;
    private int room;
    private SmokingStatus smoking;
    private AlcoholLevel alcoholLevel;
    private FamilyState familyState;
    private PaceType paceType;
    private AmbiguityState ambiguityState;
    /**
     * Chooses the conversion branch in formatWeight, formatHeight, parseWeight and parseHeight.
     * The constructor sets it to false.
     */
    private boolean imperialUnits;
    private long bloodPressure;
    private long sampleTimeB;
    private long temperature;
    private int spo2;
    private long rrInterval;
    private long qtInterval;
    private long prInterval;
    private long timeSpanA;
    private long timeSpanB;
    /**
     * Bit set shared by several accessors. Bits 0 and 1 (values 1 and 2) hold the mains frequency,
     * bit 2 (4) enables the mode code, bits 6 and 7 (64 and 128) refine that code, and bit 3 (8)
     * is the extra flag. None of the setters that write these bits raise dirty.
     */
    private long flags;
    private byte ecgSourceA;
    private byte ecgSourceB;
    private long stResult;
    private ExerciseType exerciseMode;
    private boolean exerciseAuto;
    private long pWaveStart;
    private long pWaveEnd;
    private long qrsStart;
    private long qrsEnd;
    private long tWaveStart;
    private long tWaveEnd;
    private long stStart;
    private long stEnd;
    private long pWaveAmp;
    private long qrsAmp;
    private long tWaveAmp;
    private long stLevel;
    private long rrMean;
    private long rrMin;
    private long rrMax;
    private long hrvIndex;
    private int qualityScore;
    private long ecgBaseline;
    private Lead leadType;
    private long lengthA;
    private int channelCount;
    private long lengthB;
    private Lead leadTypeSecondary;
    private long amplitudeA;
    private long amplitudeB;
    private long amplitudeC;
    private long amplitudeD;
    private long amplitudeE;
    private ProcessType reportMode;
    private long lastSaved;
    private boolean rhythmFlag;
    private long lastStamp;
    public byte[] rawBytes;
    private Waveform rhythm;
    private LeadBuffer ecgMeasure1;
    private LeadBuffer ecgMeasure2;
    private EcgCodec filterState;
    private RecordBuilder buffer;
    /**
     * Number of filled leading slots in measurements. addMeasure writes at this index and then
     * advances it, and clearMeasures walks it back to 0 while nulling each slot.
     */
    private int measureCount;
    private int slotCount;
    private char[] tempBuffer;
    private DataCodec protocol;
    private int channelTotal;
    private PacketBuffer baseChannel;
    private int baseCount;
    private SignalSource currentEvent;
    private int annotationCount;
    private EmptyCodec reportRecord;
    private NullCodec reportGroup;
    private ByteSerializer reportSummary;
    /**
     * Raised by any setter or merge that changes stored data and lowered only by clearDirty and at
     * the end of the constructor.
     */
    private boolean dirty;

    /**
     * Allocates every text buffer at a fixed length. copyChars always writes exactly length - 1
     * characters plus a terminator, so these lengths are the maximum stored text plus one.
     */
    public EcgReport() {
        this.patientName = new char[32];
        this.nameParts = new char[30];
        this.medCode = new char[16];
        this.clinicianName = new char[32];
        this.referrer = new char[32];
        this.street = new char[64];
        this.city = new char[32];
        this.stateName = new char[8];
        this.zip = new char[12];
        this.phone = new char[32];
        this.attending = new char[39];
        this.technician = new char[64];
        this.indication = new char[512];
        this.medications = new char[512];
        this.waveBuffer = new char[512];
        this.rawData = new char[4096];
        this.dateText = new char[64];
        this.clinic = new char[64];
        this.dateStamp = new char[12];
        this.referringPhysician = new char[32];
        this.raceText = new char[32];
        this.smokingText = new char[64];
        this.alcoholText = new char[32];
        this.familyHistoryText = new char[32];
        this.deviceModel = new char[64];
        this.deviceSerial = new char[64];
        this.deviceFirmware = new char[64];
        this.fileName = new char[512];
        this.exerciseText = new char[64];
        this.modeText = new char[32];
        this.stageText = new char[64];
        this.trendText = new char[64];
        this.reportText = new char[64];
        this.heartRateText = new char[32];
        this.bpText = new char[32];
        this.measurements = new LeadSet[256];
        this.secondaryMeasures = new LeadSet[256];
        this.protocols = new DataCodec[32];
        this.channels = new PacketBuffer[256];
        this.events = new SignalSource[512];
        this.annotations = new FilterState[256];

        // The date and time objects and the device buffer are built together. If any constructor
        // throws, all eight fields become null, and the mergeDateTime and mergeDate calls below
        // then reach their assert false branches.
        try {
            this.startStamp = new DateTime();
            this.birthDate = new Date();
            this.releaseDate = new Date();
            this.originalStamp = new DateTime();
            this.overreadStamp = new DateTime();
            this.confirmedStamp = new DateTime();
            this.modifiedStamp = new DateTime();
            this.device = new AnnotationBuffer();
        } catch (Exception e) {
            this.startStamp = null;
            this.birthDate = null;
            this.releaseDate = null;
            this.originalStamp = null;
            this.overreadStamp = null;
            this.confirmedStamp = null;
            this.modifiedStamp = null;
            this.device = null;
        }

        this.sessionEnd = 0L;
        this.sessionStart = 0L;
        // The fresh arrays are already all zero, so the emptyText calls through copyChars change
        // nothing. The merges with a null source, however, zero the dates and raise dirty.
        this.setPatientName(emptyText);
        this.mergeDateTime(this.getStartStamp(), null);
        this.elapsedMillis = 0L;
        this.setNameParts(emptyText, emptyText, emptyText);
        this.setMedCode(emptyText);
        this.setClinicianName(emptyText);
        this.setReferrer(emptyText);
        this.setStreet(emptyText);
        this.setCity(emptyText);
        this.setStateName(emptyText);
        this.setZip(emptyText);
        this.mergeDate(this.getBirthDate(), null);
        this.setPhone(emptyText);
        this.setAttending(emptyText);
        this.sex = Sex.SEX_NA;
        this.ageDays = 0;
        this.weight = 0;
        this.heightCm = 0;
        this.race = Race.RACE_NA;
        this.setTechnician(emptyText);
        this.setIndication(emptyText);
        this.setMedications(emptyText);
        this.setWaveBuffer(emptyText);
        // A null dateTime zeroes originalStamp, and the call leaves reportState at IS_ORIGINAL, so
        // every new report starts in the original state.
        this.setOriginalInterpretation(null, emptyText);
        this.setDateText(emptyText);
        this.setClinic(emptyText);
        this.room = 0;
        this.smoking = SmokingStatus.SMOKE_NA;
        this.alcoholLevel = AlcoholLevel.ALC_NA;
        this.familyState = FamilyState.FAM_NA;
        this.paceType = PaceType.PACE_NA;
        this.ambiguityState = AmbiguityState.AMB_NA;
        this.mergeDate(this.getReleaseDate(), null);
        this.setDateStamp(emptyText);
        this.imperialUnits = false;
        this.bloodPressure = 0L;
        this.sampleTimeB = 0L;
        this.temperature = 0L;
        this.spo2 = 0;
        this.setReferringPhysician(emptyText);
        this.setRaceText(emptyText);
        this.setSmokingText(emptyText);
        this.setAlcoholText(emptyText);
        this.setFamilyHistoryText(emptyText);
        this.setDeviceModel(emptyText);
        this.setDeviceSerial(emptyText);
        this.setDeviceFirmware(emptyText);
        this.rrInterval = 0L;
        this.qtInterval = 0L;
        this.prInterval = 0L;
        this.timeSpanA = 0L;
        this.timeSpanB = 0L;
        this.flags = 0L;
        this.ecgSourceA = 0;
        this.ecgSourceB = 0;
        this.setFileName(emptyText);
        this.setExerciseText(emptyText);
        this.setModeText(emptyText);
        this.stResult = 0L;
        this.exerciseMode = ExerciseType.EXTYP_TREADMILL;
        this.exerciseAuto = false;
        this.setStageText(emptyText);
        this.setTrendText(emptyText);
        this.setReportText(emptyText);
        this.pWaveStart = 0L;
        this.pWaveEnd = 0L;
        this.qrsStart = 0L;
        this.qrsEnd = 0L;
        this.tWaveStart = 0L;
        this.tWaveEnd = 0L;
        this.stStart = 0L;
        this.stEnd = 0L;
        this.pWaveAmp = 0L;
        this.qrsAmp = 0L;
        this.tWaveAmp = 0L;
        this.stLevel = 0L;
        this.rrMean = 0L;
        this.rrMin = 0L;
        this.rrMax = 0L;
        this.hrvIndex = 0L;
        this.qualityScore = 0;
        this.ecgBaseline = 0L;
        this.leadType = Lead.LEAD_V1;
        this.lengthA = 0L;
        this.channelCount = 0;
        this.lengthB = 0L;
        this.leadTypeSecondary = Lead.LEAD_V1;
        this.amplitudeA = 0L;
        this.amplitudeB = 0L;
        this.amplitudeC = 0L;
        this.amplitudeD = 0L;
        this.setHeartRateText(emptyText);
        this.setBpText(emptyText);
        this.reportMode = ProcessType.QRSPROC_PREADD;
        this.lastSaved = 0L;
        this.rhythmFlag = false;
        this.lastStamp = 0L;
        // getModifiedStamp may first copy the device's last entry into the stamp while its year is
        // 0, but the null-source merge then zeroes it again.
        this.mergeDateTime(this.getModifiedStamp(), null);
        this.rawBytes = null;
        this.rhythm = null;
        this.ecgMeasure1 = null;
        this.ecgMeasure2 = null;
        this.filterState = null;
        this.buffer = null;
        this.measureCount = 0;

        for (int i = 0; i < this.measurements.length; ++i) {
            this.measurements[i] = null;
        }

        this.slotCount = 0;

        for (int i = 0; i < this.secondaryMeasures.length; ++i) {
            this.secondaryMeasures[i] = null;
        }

        this.tempBuffer = null;

        for (int i = 0; i < this.protocols.length; ++i) {
            this.protocols[i] = null;
        }

        this.protocol = null;
        this.channelTotal = 0;

        for (int i = 0; i < this.channels.length; ++i) {
            this.channels[i] = null;
        }

        // baseChannel is built separately from the channels array. It is the object getChannel
        // returns for index -1, and it stays null if its constructor fails.
        try {
            this.baseChannel = new PacketBuffer();
        } catch (Exception e) {
            this.baseChannel = null;
        }

        this.baseCount = 0;

        for (int i = 0; i < this.events.length; ++i) {
            this.events[i] = null;
        }

        this.currentEvent = null;

        for (int i = 0; i < this.annotations.length; ++i) {
            this.annotations[i] = null;
        }

        this.annotationCount = 0;
        this.reportRecord = null;
        this.reportGroup = null;
        this.reportSummary = null;
        // Clearing the flag must come last, because the null-source merges above have already
        // raised it.
        this.dirty = false;
    }

    /**
     * Multiplies before dividing, so integer truncation happens only once. For example,
     * scaleValue(16000, 453, 100000) is 7248000 / 100000 = 72, and scaleValue(72, 100000, 453) is
     * 7200000 / 453 = 15894.
     */
    private int scaleValue(int value, int multiplier, int divisor) {
        return value * multiplier / divisor;
    }

    /**
     * Copies year, day and month from source into target and raises dirty only for fields that
     * differ. A null source zeroes all three and always raises dirty, even when they were already
     * zero. A null target reaches assert false, so callers pass the date objects the constructor
     * created.
     */
    private void mergeDate(Date target, Date source) {
        if (source != null && target != null) {
            if (target.year != source.year) {
                target.year = source.year;
                this.dirty = true;
            }

            if (target.day != source.day) {
                target.day = source.day;
                this.dirty = true;
            }

            if (target.month != source.month) {
                target.month = source.month;
                this.dirty = true;
            }
        } else if (target != null) {
            target.year = 0;
            target.day = 0;
            target.month = 0;
            this.dirty = true;
        } else {
            assert false;
        }

    }

    /**
     * Follows the same rule as mergeDate for hour, minute, second and hundredths. Copying equal
     * values leaves dirty alone, while a null source zeroes the time and always raises dirty.
     */
    private void mergeTime(Time target, Time source) {
        if (source != null && target != null) {
            if (target.hour != source.hour) {
                target.hour = source.hour;
                this.dirty = true;
            }

            if (target.minute != source.minute) {
                target.minute = source.minute;
                this.dirty = true;
            }

            if (target.second != source.second) {
                target.second = source.second;
                this.dirty = true;
            }

            if (target.hundredths != source.hundredths) {
                target.hundredths = source.hundredths;
                this.dirty = true;
            }
        } else if (target != null) {
            target.hour = 0;
            target.minute = 0;
            target.second = 0;
            target.hundredths = 0;
            this.dirty = true;
        } else {
            assert false;
        }

    }

    /**
     * Splits the work into mergeDate and mergeTime so that dirty reflects per-field changes. A
     * null source zeroes both halves of target.
     */
    private void mergeDateTime(DateTime target, DateTime source) {
        if (target != null && source != null) {
            this.mergeDate(target.date, source.date);
            this.mergeTime(target.time, source.time);
        } else if (target != null) {
            this.mergeDate(target.date, null);
            this.mergeTime(target.time, null);
        } else {
            assert false;
        }

    }

    public Date getStartDate() {
        return this.startStamp.date;
    }

    public void setAmplitudeC(long value) {
        this.amplitudeC = value;
    }

    public void setReferrer(char[] text) {
        assert text != null;

        copyChars(this.referrer, text, this.referrer.length);
    }

    /**
     * Fills the stamp lazily while its year is 0, using the device's last entry. getTime goes to
     * year, getNum to day, getChannel to month, getMinute to hour, getSecond to minute and
     * getIntervalSeconds to second, and getIntervalMillis / 10 goes to hundredths, all with
     * narrowing casts. Once the year is non-zero, later calls return the stored stamp unchanged.
     * This path never raises dirty.
     */
    public DateTime getModifiedStamp() {
        if (this.modifiedStamp != null && this.modifiedStamp.date.year == 0 && this.device != null && this.device.getLast() != null) {
            this.modifiedStamp.date.year = (short)this.device.getLast().getTime();
            this.modifiedStamp.date.day = (byte)this.device.getLast().getNum();
            this.modifiedStamp.date.month = (byte)this.device.getLast().getChannel();
            this.modifiedStamp.time.hour = (byte)this.device.getLast().getMinute();
            this.modifiedStamp.time.minute = (byte)this.device.getLast().getSecond();
            this.modifiedStamp.time.second = (byte)this.device.getLast().getIntervalSeconds();
            this.modifiedStamp.time.hundredths = (byte)(this.device.getLast().getIntervalMillis() / 10);
        }

        return this.modifiedStamp;
    }

    public void setAmplitudeD(long value) {
        this.amplitudeD = value;
    }

    public void setPatientName(char[] text) {
        assert text != null;

        copyChars(this.patientName, text, this.patientName.length);
    }

    public void setTimeSpanA(long value) {
        this.timeSpanA = value;
    }

    public void setClinicianName(char[] text) {
        assert text != null;

        copyChars(this.clinicianName, text, this.clinicianName.length);
    }

    /**
     * A year of 1800 or less, including the 0 set by the constructor, counts as no start date.
     */
    public boolean hasStartDate() {
        return this.startStamp != null && this.startStamp.date.year > 1800;
    }

    public long getElapsedMillis() {
        return this.elapsedMillis;
    }

    public void setTimeSpanB(long value) {
        this.timeSpanB = value;
    }

    public void setStreet(char[] text) {
        assert text != null;

        copyChars(this.street, text, this.street.length);
    }

    public void setFlags(long value) {
        this.flags = value;
    }

    public void setCity(char[] text) {
        assert text != null;

        copyChars(this.city, text, this.city.length);
    }

    public char[] getClinic() {
        return this.clinic;
    }

    public int getRoom() {
        return this.room;
    }

    /**
     * Only the two low bits of flags change. -4L clears bits 0 and 1, then 60 sets bit 0 and 50
     * sets bit 1. Any other value leaves both clear, and only 0 passes the assert, so
     * getMainsFrequency then reads 0.
     */
    public void setMainsFrequency(long frequency) {
        this.flags &= -4L;
        if (frequency == 60L) {
            this.flags |= 1L;
        } else if (frequency == 50L) {
            this.flags |= 2L;
        } else {
            assert frequency == 0L;
        }

    }

    public void setStateName(char[] text) {
        assert text != null;

        copyChars(this.stateName, text, this.stateName.length);
    }

    public SmokingStatus getSmoking() {
        return this.smoking;
    }

    public void setElapsedMillis(long value) {
        if (this.elapsedMillis != value) {
            this.elapsedMillis = value;
            this.dirty = true;
        }

    }

    public void setZip(char[] text) {
        assert text != null;

        copyChars(this.zip, text, this.zip.length);
    }

    public AlcoholLevel getAlcohol() {
        return this.alcoholLevel;
    }

    public void setPhone(char[] text) {
        assert text != null;

        copyChars(this.phone, text, this.phone.length);
    }

    public FamilyState getFamilyHistory() {
        return this.familyState;
    }

    public void setHeartRateText(char[] text) {
        assert text != null;

        copyChars(this.heartRateText, text, this.heartRateText.length);
    }

    public PaceType getPace() {
        return this.paceType;
    }

    public void setBpText(char[] text) {
        assert text != null;

        copyChars(this.bpText, text, this.bpText.length);
    }

    public AmbiguityState getAmbulation() {
        return this.ambiguityState;
    }

    public Date getReleaseDate() {
        return this.releaseDate;
    }

    public char[] getDateStamp() {
        return this.dateStamp;
    }

    public long getBloodPressure() {
        return this.bloodPressure;
    }

    public long getSampleTimeB() {
        return this.sampleTimeB;
    }

    public long getTemperature() {
        return this.temperature;
    }

    public int getSpo2() {
        return this.spo2;
    }

    public char[] getFileName() {
        return this.fileName;
    }

    public long getTimeSpanA() {
        return this.timeSpanA;
    }

    public long getTimeSpanB() {
        return this.timeSpanB;
    }

    public long getFlags() {
        return this.flags;
    }

    /**
     * Bit 1 is tested before bit 0. Flags with both bits set read as 50, but setMainsFrequency
     * never leaves both set because it clears them first.
     */
    public long getMainsFrequency() {
        return (this.flags & 2L) == 2L ? 50L : ((this.flags & 1L) == 1L ? 60L : 0L);
    }

    /**
     * Returns 0 unless bit 2 (value 4) is set. With bit 2 set, bit 6 (64) gives 2, otherwise bit 7
     * (128) gives 3, otherwise the result is 1. Bit 6 wins when both are set, so flags of 4 + 64 +
     * 128 = 196 give 2, and flags of 132 give 3.
     */
    public long getModeCode() {
        return (this.flags & 4L) == 4L ? ((this.flags & 64L) == 64L ? 2L : ((this.flags & 128L) == 128L ? 3L : 1L)) : 0L;
    }

    public boolean hasExtraFlag() {
        return (this.flags & 8L) == 8L;
    }

    public char[] getDeviceModel() {
        return this.deviceModel;
    }

    public char[] getDeviceSerial() {
        return this.deviceSerial;
    }

    /**
     * Appends a new LeadSet at measureCount while fewer than 256 are stored and returns it. When
     * the array is full, or the LeadSet constructor throws, it returns null; on a throw the slot
     * is nulled and the count is not advanced.
     */
    public LeadSet addMeasure(LeadType leadType, int start, int end, int top, int bottom) {
        LeadSet measure;
        if (this.measureCount < this.measurements.length) {
            try {
                this.measurements[this.measureCount] = new LeadSet(leadType, start, end, top, bottom);
                ++this.measureCount;
                measure = this.measurements[this.measureCount - 1];
            } catch (Exception e) {
                this.measurements[this.measureCount] = null;
                measure = null;
            }
        } else {
            measure = null;
        }

        return measure;
    }

    public void setAgeDays(int days) {
        // Ignored once the birth date is valid; from then on setBirthDate derives the
        // age.
        if (!this.hasBirthDate() && this.ageDays != days) {
            this.ageDays = days;
            this.dirty = true;
        }

    }

    /**
     * Replaces buffer with a fresh RecordBuilder, as does the one-argument overload. A previous
     * builder is dropped rather than reused.
     */
    public void initBuffer(int length, int width) {
        this.buffer = new RecordBuilder(length, width);
    }

    public void initEcgMeasure1(int length, LeadType leadType) {
        this.ecgMeasure1 = new LeadBuffer(length, leadType);
    }

    public void initRhythm(int id, Channel[] channelList, int start, int length, int step) {
        this.rhythm = new Waveform(id, channelList, start, length, step);
    }

    public void setSessionStart(long value) {
        this.sessionStart = value;
    }

    public void setAlcohol(AlcoholLevel level) {
        if (this.alcoholLevel != level) {
            this.alcoholLevel = level;
            this.dirty = true;
        }

    }

    /**
     * Goes through mergeDate, so a null date zeroes the release date, and formatClassified then
     * prints that date as NG.
     */
    public void setReleaseDate(Date date) {
        this.mergeDate(this.getReleaseDate(), date);
    }

    /**
     * Does not recompute ageDays. Only setBirthDate derives the age from the start date, so the
     * start stamp must be set before the birth date for the age to reflect it.
     */
    public void setStartStamp(DateTime dateTime) {
        assert dateTime != null;

        this.mergeDateTime(this.getStartStamp(), dateTime);
    }

    public void setOriginalInterpretation(DateTime dateTime, char[] text) {
        // Each of the three interpretation setters moves reportState to its own state and overwrites the
        // shared rawData, so only the last call's text survives.
        if (this.reportState != SampleStatus.IS_ORIGINAL) {
            this.reportState = SampleStatus.IS_ORIGINAL;
            this.dirty = true;
        }

        // A null dateTime zeroes originalStamp.
        this.mergeDateTime(this.getOriginalStamp(), dateTime);
        copyChars(this.rawData, text, this.rawData.length);
    }

    public void setLeadType(Lead lead) {
        this.leadType = lead;
    }

    public void setLeadTypeSecondary(Lead lead) {
        this.leadTypeSecondary = lead;
    }

    /**
     * Compares mode and auto together and assigns both when either differs, raising dirty once.
     */
    public void setExerciseMode(ExerciseType mode, boolean auto) {
        if (this.exerciseMode != mode || this.exerciseAuto != auto) {
            this.exerciseMode = mode;
            this.exerciseAuto = auto;
            this.dirty = true;
        }

    }

    public void setRhythm(Waveform waveform) {
        this.rhythm = waveform;
    }

    public void setFamilyHistory(FamilyState state) {
        if (this.familyState != state) {
            this.familyState = state;
            this.dirty = true;
        }

    }

    public void setAmbulation(AmbiguityState state) {
        if (this.ambiguityState != state) {
            this.ambiguityState = state;
            this.dirty = true;
        }

    }

    public void setPace(PaceType pace) {
        if (this.paceType != pace) {
            this.paceType = pace;
            this.dirty = true;
        }

    }

    /**
     * Passes year, month, day, hour and minute unchanged, and folds seconds and milliseconds into
     * one millisecond count: 12 s and 345 ms become 12 * 1000 + 345 = 12345. Nothing is sent when
     * the device buffer could not be created.
     */
    public void sendToDevice(AccessType accessType, CalendarTime time, char[] text) {
        if (this.device != null) {
            this.device.add(accessType, text, time.getYear(), time.getMonth(), time.getDay(), time.getHour(), time.getMinute(), time.getSecond() * 1000 + time.getMillis());
        }

    }

    public void setReportMode(ProcessType mode) {
        this.reportMode = mode;
    }

    public void setRace(Race race) {
        if (this.race != race) {
            this.race = race;
            this.dirty = true;
        }

    }

    public void setSex(Sex sex) {
        if (this.sex != sex) {
            this.sex = sex;
            this.dirty = true;
        }

    }

    public void setSmoking(SmokingStatus status) {
        if (this.smoking != status) {
            this.smoking = status;
            this.dirty = true;
        }

    }

    public void setRhythmFlag(boolean flag) {
        if (this.rhythmFlag != flag) {
            this.rhythmFlag = flag;
            this.dirty = true;
        }

    }

    /**
     * Sets or clears bits 2, 6 and 7 independently from the three arguments, leaving the
     * mains-frequency and extra-flag bits as they are. getModeCode reads the result, and dirty is
     * not touched.
     */
    public void setModeFlags(boolean modeEnabled, boolean modeTwo, boolean modeThree) {
        if (modeEnabled) {
            this.flags |= 4L;
        } else {
            this.flags &= ~4L;
        }

        if (modeTwo) {
            this.flags |= 64L;
        } else {
            this.flags &= ~64L;
        }

        if (modeThree) {
            this.flags |= 128L;
        } else {
            this.flags &= ~128L;
        }

    }

    /**
     * Unlike most text setters, this one has no assert. A null text leaves attending unchanged,
     * because copyChars skips null sources.
     */
    public void setAttending(char[] text) {
        copyChars(this.attending, text, this.attending.length);
    }

    // Copies a zero-terminated text into target, zero-filling the rest and marking the report dirty on change.
    public void copyChars(char[] target, char[] source, int size) {
        if (source != null && target != null && size > 0) {
            // last is the highest index a character may be copied into. The loop stops there or at
            // the source's terminator, whichever comes first, and raises dirty only for characters
            // that differ.
            int last = size - 1;
            int i;
            for (i = 0; i < last && source[i] != 0; ++i) {
                if (target[i] != source[i]) {
                    target[i] = source[i];
                    this.dirty = true;
                }
            }

            ++last;
            // Also compares the stopping position, so a shorter new text still counts as a change.
            // Replacing "ABC" with "AB" copies nothing new in the loop, but the old 'C' differs
            // from the source's 0 here.
            if (target[i] != source[i]) {
                this.dirty = true;
            }

            // Zero-fills from the stopping position through size - 1, so the stored text is always
            // terminated and nothing from the old value survives. With size 4 and source "ABCDE",
            // the target ends as "ABC" followed by 0.
            for (; i < last; ++i) {
                target[i] = 0;
            }
        }

    }

    // Stores the parts as "first^middle^last"; a '^' inside a part becomes '_'.
    public void setNameParts(char[] middlePart, char[] lastPart, char[] firstPart) {
        // Parameter order is middle, last, first, while storage order is first^middle^last: ("B",
        // "C", "A") is stored as "A^B^C". The join holds up to 255 characters, but nameParts
        // keeps only 29.
        char[] joined = new char[256];

        assert middlePart != null;

        assert lastPart != null;

        assert firstPart != null;

        int pos = 0;
        for (int i = 0; firstPart != null && firstPart[i] != 0 && pos < joined.length; ++i) {
            if (firstPart[i] != '^') {
                joined[pos++] = firstPart[i];
            } else {
                joined[pos++] = '_';
            }
        }

        // Separators are written even when a part is empty, so three empty parts give "^^", which
        // the read…Name methods split into three empty names.
        if (pos < joined.length) {
            joined[pos++] = '^';
        }

        for (int i = 0; middlePart != null && middlePart[i] != 0 && pos < joined.length; ++i) {
            if (middlePart[i] != '^') {
                joined[pos++] = middlePart[i];
            } else {
                joined[pos++] = '_';
            }
        }

        if (pos < joined.length) {
            joined[pos++] = '^';
        }

        for (int i = 0; lastPart != null && lastPart[i] != 0 && pos < joined.length; ++i) {
            if (lastPart[i] != '^') {
                joined[pos++] = lastPart[i];
            } else {
                joined[pos++] = '_';
            }
        }

        // The terminator goes in the last slot when the join filled all 256 characters, which cuts
        // the final character.
        if (pos < joined.length) {
            joined[pos] = 0;
        } else {
            joined[joined.length - 1] = 0;
        }

        copyChars(this.nameParts, joined, this.nameParts.length);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Builds "segment - <text>" from a '^'-separated resource string, choosing the segment and
     * text by reportState. Original uses segment 0 with exerciseText, overread uses segment 1 with
     * dateText, and confirmed uses segment 2 with attending. With resource "Aa^Bb^Cc" and overread
     * dateText "xy", the result is "Bb - <xy>". Every write is bounded by size, and the result is
     * always terminated.
     */
    public char[] formatDescriptor(PlatformAdapter platform, int resourceId, char[] target, int size) {
        char[] resource = new char[256];

        assert target != null;

        int length;
        // A lookup that yields no characters produces "*" instead of any segment.
        if (platform.getResourceString(resourceId, resource, resource.length) > 0) {
            int src;
            int pos;
            if (this.isOriginalState()) {
                src = 0;
                for (pos = 0; pos < size && resource[src] != '^' && resource[src] != 0; ++src, ++pos) {
                    target[pos] = resource[src];
                }

                if (pos < size) {
                    target[pos++] = ' ';
                }

                if (pos < size) {
                    target[pos++] = '-';
                }

                if (pos < size) {
                    target[pos++] = ' ';
                }

                if (pos < size) {
                    target[pos++] = '<';
                }

                char[] text = this.getExerciseText();

                for (int i = 0; pos < size && text[i] != 0; ++i, ++pos) {
                    target[pos] = text[i];
                }

                if (pos < size) {
                    target[pos++] = '>';
                }
            } else if (this.isOverread()) {
                // Skips segment 0 and its '^' so that copying starts at segment 1. If the resource
                // has no '^', src rests on the terminator and the copied segment is empty.
                for (src = 0; resource[src] != '^' && resource[src] != 0; ++src) {
                }

                if (resource[src] == '^') {
                    ++src;
                }

                for (pos = 0; pos < size && resource[src] != '^' && resource[src] != 0; ++src, ++pos) {
                    target[pos] = resource[src];
                }

                if (pos < size) {
                    target[pos++] = ' ';
                }

                if (pos < size) {
                    target[pos++] = '-';
                }

                if (pos < size) {
                    target[pos++] = ' ';
                }

                if (pos < size) {
                    target[pos++] = '<';
                }

                char[] text = this.getDateText();

                for (int i = 0; pos < size && text[i] != 0; ++i, ++pos) {
                    target[pos] = text[i];
                }

                if (pos < size) {
                    target[pos++] = '>';
                }
            } else if (this.isConfirmed()) {
                // Skips two segments to reach segment 2. A resource with fewer separators leaves
                // src on the terminator, so only " - <" and the attending text are written.
                for (src = 0; resource[src] != '^' && resource[src] != 0; ++src) {
                }

                if (resource[src] == '^') {
                    ++src;
                }

                while (resource[src] != '^' && resource[src] != 0) {
                    ++src;
                }

                if (resource[src] == '^') {
                    ++src;
                }

                for (pos = 0; pos < size && resource[src] != '^' && resource[src] != 0; ++src, ++pos) {
                    target[pos] = resource[src];
                }

                if (pos < size) {
                    target[pos++] = ' ';
                }

                if (pos < size) {
                    target[pos++] = '-';
                }

                if (pos < size) {
                    target[pos++] = ' ';
                }

                if (pos < size) {
                    target[pos++] = '<';
                }

                char[] text = this.getAttending();

                for (int i = 0; pos < size && text[i] != 0; ++i, ++pos) {
                    target[pos] = text[i];
                }

                if (pos < size) {
                    target[pos++] = '>';
                }
            } else {
                // Scheduled, or any other state, yields an empty string.
                pos = 0;
            }

            length = pos;
        } else if (0 < size) {
            target[0] = '*';
            length = 1;
        } else {
            length = 0;
        }

        // Terminates after the written text, or in the last slot when the text filled all of size.
        if (length < size) {
            target[length] = 0;
        } else {
            target[size - 1] = 0;
        }

        return target;
    }

    /**
     * Formats the start stamp's date through CalendarTime into the caller's buffer. On any
     * exception, the buffer becomes an empty string when it is non-null. The parameter hides the
     * tempBuffer field, so that field is not used here.
     */
    public char[] formatPatientLine(char[] tempBuffer, int size) {
        try {
            CalendarTime calendarTime = new CalendarTime();
            calendarTime.copyFrom(this.getStartStamp());
            calendarTime.formatDate(tempBuffer, size);
        } catch (Exception e) {
            if (tempBuffer != null) {
                tempBuffer[0] = 0;
            }
        }

        return tempBuffer;
    }

    public long getRrMean() {
        return this.rrMean;
    }

    public long getRrMin() {
        return this.rrMin;
    }

    public long getRrMax() {
        return this.rrMax;
    }

    public long getHrvIndex() {
        return this.hrvIndex;
    }

    public int getQualityScore() {
        return this.qualityScore;
    }

    public long getEcgBaseline() {
        return this.ecgBaseline;
    }

    public Lead getLeadType() {
        return this.leadType;
    }

    public long getLengthA() {
        return this.lengthA;
    }

    public int getChannelCount() {
        return this.channelCount;
    }

    public long getLengthB() {
        return this.lengthB;
    }

    public Lead getLeadTypeSecondary() {
        return this.leadTypeSecondary;
    }

    public long getAmplitudeA() {
        return this.amplitudeA;
    }

    public long getAmplitudeB() {
        return this.amplitudeB;
    }

    public long getAmplitudeC() {
        return this.amplitudeC;
    }

    public long getAmplitudeD() {
        return this.amplitudeD;
    }

    public long getAmplitudeE() {
        return this.amplitudeE;
    }

    public void setAmplitudeE(long value) {
        this.amplitudeE = value;
    }

    public char[] getWaveBuffer() {
        return this.waveBuffer;
    }

    public char[] getMedCode() {
        return this.medCode;
    }

    public char[] getReferrer() {
        return this.referrer;
    }

    public char[] getPatientName() {
        return this.patientName;
    }

    public char[] getClinicianName() {
        return this.clinicianName;
    }

    public char[] getStreet() {
        return this.street;
    }

    public char[] getCity() {
        return this.city;
    }

    public char[] getStateName() {
        return this.stateName;
    }

    public char[] getZip() {
        return this.zip;
    }

    public Date getBirthDate() {
        return this.birthDate;
    }

    public boolean hasBirthDate() {
        return this.birthDate != null && this.birthDate.year > 1800;
    }

    public char[] getDeviceFirmware() {
        return this.deviceFirmware;
    }

    public long getQtInterval() {
        return this.qtInterval;
    }

    public long getPrInterval() {
        return this.prInterval;
    }

    public long getRrInterval() {
        return this.rrInterval;
    }

    public char[] getDateText() {
        return this.dateText;
    }

    public char[] getExerciseText() {
        return this.exerciseText;
    }

    public boolean isRhythmFlag() {
        return this.rhythmFlag;
    }

    public char[] getModeText() {
        return this.modeText;
    }

    public long getStResult() {
        return this.stResult;
    }

    public ExerciseType getExerciseMode() {
        return this.exerciseMode;
    }

    public char[] getStageText() {
        return this.stageText;
    }

    public char[] getTrendText() {
        return this.trendText;
    }

    public char[] getReportText() {
        return this.reportText;
    }

    public boolean isExerciseAuto() {
        return this.exerciseAuto;
    }

    public long getPWaveStart() {
        return this.pWaveStart;
    }

    public long getPWaveEnd() {
        return this.pWaveEnd;
    }

    public long getQrsStart() {
        return this.qrsStart;
    }

    public long getQrsEnd() {
        return this.qrsEnd;
    }

    public long getTWaveStart() {
        return this.tWaveStart;
    }

    public long getTWaveEnd() {
        return this.tWaveEnd;
    }

    public long getStStart() {
        return this.stStart;
    }

    public long getStEnd() {
        return this.stEnd;
    }

    public long getPWaveAmp() {
        return this.pWaveAmp;
    }

    public long getQrsAmp() {
        return this.qrsAmp;
    }

    public long getTWaveAmp() {
        return this.tWaveAmp;
    }

    public long getStLevel() {
        return this.stLevel;
    }

    /**
     * The only call outside the constructor that lowers dirty. Callers use it after saving, so
     * later changes raise it again.
     */
    public void clearDirty() {
        this.dirty = false;
    }

    public void setWeight(int value) {
        if (this.weight != value) {
            this.weight = value;
            this.dirty = true;
        }

    }

    public void setQtInterval(long value) {
        this.qtInterval = value;
    }

    public void setBirthDate(Date date) {
        assert date != null;

        this.mergeDate(this.getBirthDate(), date);

        try {
            CalendarTime calendarTime = new CalendarTime();
            if (this.hasStartDate() && this.hasBirthDate() && calendarTime.setDate(this.getBirthDate())) {
                // Age is the day count from the birth date to the start date, and a birth date
                // after it clamps to 0. ageDays is assigned directly here, so only the merge above
                // raises dirty.
                this.ageDays = 0 - calendarTime.daysBetween(this.getStartStamp());
                if (this.ageDays < 0) {
                    this.ageDays = 0;
                }
            }
        } catch (Exception e) {
            assert false;
        }

    }

    public void setOverreadInterpretation(DateTime dateTime, char[] text) {
        assert text != null;

        if (this.reportState != SampleStatus.IS_OVERREAD) {
            this.reportState = SampleStatus.IS_OVERREAD;
            this.dirty = true;
        }

        // Unlike the original and confirmed setters, a null dateTime leaves overreadStamp unchanged.
        if (dateTime != null) {
            this.mergeDateTime(this.getOverreadStamp(), dateTime);
        }

        copyChars(this.rawData, text, this.rawData.length);
    }

    /**
     * -9L is every bit except bit 3, so clearing touches nothing else, and neither branch raises
     * dirty.
     */
    public void setExtraFlag(boolean enabled) {
        if (enabled) {
            this.flags |= 8L;
        } else {
            this.flags &= -9L;
        }

    }

    public void setReferringPhysician(char[] text) {
        copyChars(this.referringPhysician, text, this.referringPhysician.length);
    }

    /**
     * Splits elapsedMillis into days, hours, minutes and seconds and picks one of three forms.
     * With a full day or more, it emits total hours followed by " hr": 90000000 ms gives days 1
     * and hours 1, so 25. Otherwise, with a full hour, it emits hours, ":" and two-digit minutes:
     * 3900000 ms gives 1 and 05. Otherwise it emits minutes, ":" and two-digit seconds: 65000 ms
     * gives 1 and 05. The text is copied into target, bounded by size and terminated.
     */
    public char[] formatElapsed(char[] target, int size) {
        if (target != null) {
            try {
                CharString charString = new CharString();
                long dayRemainder = this.elapsedMillis % 86400000L;
                long days = this.elapsedMillis / 86400000L;
                long hourRemainder = dayRemainder % 3600000L;
                long hours = dayRemainder / 3600000L;
                long minuteRemainder = hourRemainder % 60000L;
                long minutes = hourRemainder / 60000L;
                long millis = minuteRemainder % 1000L;
                long seconds = minuteRemainder / 1000L;
                if (days > 0L) {
                    charString.appendLong(hours + days * 24L);
                    charString.setString(" hr");
                } else if (hours > 0L) {
                    charString.appendLong(hours);
                    charString.setString(":");
                    if (minutes < 10L) {
                        charString.setString("0");
                    }

                    charString.appendLong(minutes);
                } else {
                    charString.appendLong(minutes);
                    charString.setString(":");
                    if (seconds < 10L) {
                        charString.setString("0");
                    }

                    charString.appendLong(seconds);
                }

                int i;
                for (i = 0; i < size && i < charString.length(); ++i) {
                    target[i] = charString.charAt(i);
                }

                if (i < size) {
                    target[i] = 0;
                } else {
                    target[size - 1] = 0;
                }
            } catch (Exception e) {
                target[0] = 0;
            }
        }

        return target;
    }

    /**
     * Renders the birth date into a 256-character scratch buffer only when hasBirthDate holds. A
     * missing or pre-1801 birth date gives an empty CharString, and any exception while wrapping
     * the text gives null.
     */
    public CharString buildReportText() {
        char[] text = new char[256];
        CharString charString;
        if (this.hasBirthDate()) {
            this.buildReportCode(text, text.length);
        } else {
            text[0] = 0;
        }

        try {
            charString = new CharString();
            charString.appendChars(text);
        } catch (Exception e) {
            charString = null;
        }

        return charString;
    }

    public char[] getHeartRateText() {
        return this.heartRateText;
    }

    public char[] getBpText() {
        return this.bpText;
    }

    public ProcessType getReportMode() {
        return this.reportMode;
    }

    public long getRhythmLimit() {
        // The limit follows the sample count. Above 32000000 it is 256000000, above 16000000 it is
        // 128000000, and below 50000 it is 1000000. Everything else, including no rhythm, keeps
        // 128000000.
        long limit = 128000000L;
        if (this.rhythm != null && this.rhythm.getSampleCount() > 32000000) {
            limit = 256000000L;
        } else if (this.rhythm != null && this.rhythm.getSampleCount() > 16000000) {
            limit = 128000000L;
        } else if (this.rhythm != null && this.rhythm.getSampleCount() < 50000) {
            limit = 1000000L;
        }

        return limit;
    }

    public Waveform getRhythm() {
        return this.rhythm;
    }

    public LeadBuffer getEcgMeasure1() {
        return this.ecgMeasure1;
    }

    public LeadBuffer getEcgMeasure2() {
        return this.ecgMeasure2;
    }

    public EcgCodec getFilterState() {
        return this.filterState;
    }

    public RecordBuilder getBuffer() {
        return this.buffer;
    }

    /**
     * Nulls each filled slot from the top down, so getMeasurement and addMeasure see an empty list
     * afterwards.
     */
    public void clearMeasures() {
        while (this.measureCount > 0) {
            --this.measureCount;
            this.measurements[this.measureCount] = null;
        }

    }

    public long getMeasureCount() {
        return this.measureCount;
    }

    public long getChannelTotal() {
        return this.channelTotal;
    }

    public EmptyCodec getReportRecord() {
        return this.reportRecord;
    }

    public NullCodec getReportGroup() {
        return this.reportGroup;
    }

    public ByteSerializer getReportSummary() {
        return this.reportSummary;
    }

    public AnnotationBuffer getDevice() {
        return this.device;
    }

    /**
     * Moves only the original state forward, and only when the device buffer exists and hasCardInt
     * holds. Overread and confirmed states are left alone.
     */
    public void markScheduledIfReady() {
        if (this.reportState == SampleStatus.IS_ORIGINAL && this.device != null && this.device.hasCardInt()) {
            this.reportState = SampleStatus.IS_SCHEDULED;
        }

    }

    public void setHeightCm(int value) {
        if (this.heightCm != value) {
            this.heightCm = value;
            this.dirty = true;
        }

    }

    public void setPrInterval(long value) {
        this.prInterval = value;
    }

    /**
     * Like the original setter, a null dateTime zeroes confirmedStamp. The text replaces whatever
     * interpretation rawData held before.
     */
    public void setConfirmedInterpretation(DateTime dateTime, char[] text) {
        if (this.reportState != SampleStatus.IS_CONFIRMED) {
            this.reportState = SampleStatus.IS_CONFIRMED;
            this.dirty = true;
        }

        this.mergeDateTime(this.getConfirmedStamp(), dateTime);
        copyChars(this.rawData, text, this.rawData.length);
    }

    public void setRaceText(char[] text) {
        copyChars(this.raceText, text, this.raceText.length);
    }

    /**
     * Renders ageDays as NG when it is 0. Under 30 it shows days with "d", under 365 it shows
     * whole months of 30 days with "m", and otherwise whole years of 365 days with "y". For
     * example, 45 gives "1 m" and 400 gives "1 y". A target of 16 slots or fewer receives an empty
     * string.
     */
    public char[] formatAge(char[] target, int size) {
        // pos starts at 1 so that when a tens digit goes into target[0], the units digit follows
        // at index 1. Branches without a leading digit reset pos to 0.
        int pos = 1;
        if (target != null && size > 16) {
            if (this.ageDays == 0) {
                target[0] = 'N';
                target[1] = 'G';
                pos = 2;
            } else if (this.ageDays < 30) {
                if (this.ageDays > 9) {
                    target[0] = (char)(this.ageDays / 10 + 48);
                } else {
                    pos = 0;
                }

                target[pos++] = (char)(this.ageDays % 10 + 48);
                target[pos++] = ' ';
                target[pos++] = 'd';
            } else if (this.ageDays < 365) {
                int months = this.ageDays / 30;
                if (months > 9) {
                    target[0] = (char)(months / 10 + 48);
                } else {
                    pos = 0;
                }

                target[pos++] = (char)(months % 10 + 48);
                target[pos++] = ' ';
                target[pos++] = 'm';
            } else {
                // For 100 years or more, the hundreds digit goes first, and pos > 0 then forces
                // the tens digit even when it is zero. 36500 days gives 100 years, printed as "100
                // y".
                int years = this.ageDays / 365;
                if (years >= 100) {
                    target[0] = (char)(years / 100 + 48);
                    years %= 100;
                } else {
                    pos = 0;
                }

                if (years > 9 || pos > 0) {
                    target[pos++] = (char)(years / 10 + 48);
                }

                target[pos++] = (char)(years % 10 + 48);
                target[pos++] = ' ';
                target[pos++] = 'y';
            }

            target[pos] = 0;
        } else if (target != null && size > 0) {
            target[0] = 0;
        } else {
            assert false;
        }

        return target;
    }

    public long getSessionStart() {
        return this.sessionStart;
    }

    /**
     * Values outside 0 to 65535 are stored as 0, so formatRoom never prints more than five digits.
     */
    public void setRoom(int value) {
        if (value < 0 || value > 65535) {
            value = 0;
        }

        if (value != this.room) {
            this.room = value;
            this.dirty = true;
        }

    }

    public void setRrInterval(long value) {
        this.rrInterval = value;
    }

    public void setSmokingText(char[] text) {
        copyChars(this.smokingText, text, this.smokingText.length);
    }

    /**
     * Writes weight as digits followed by a unit, suppressing leading zeros and covering up to
     * four digits. The target must have more than 16 slots; a smaller target receives an empty
     * string.
     */
    public char[] formatWeight(char[] target, int size) {
        if (target != null && size > 16) {
            int pos = 0;
            // Values below 100, including the 0 the constructor sets, print as NG.
            if (this.weight < 100) {
                target[0] = 'N';
                target[1] = 'G';
                pos = 2;
            } else if (this.imperialUnits) {
                // With imperialUnits set, the value is scaled by 453 / 100000 and labelled kg:
                // 16000 gives 72, so "72 kg".
                int kilograms = this.scaleValue(this.weight, 453, 100000);
                if (kilograms >= 1000) {
                    target[pos++] = (char)(kilograms % 10000 / 1000 + 48);
                }

                if (kilograms >= 100) {
                    target[pos++] = (char)(kilograms % 1000 / 100 + 48);
                }

                if (kilograms >= 10) {
                    target[pos++] = (char)(kilograms % 100 / 10 + 48);
                }

                target[pos++] = (char)(kilograms % 10 + 48);
                target[pos++] = ' ';
                target[pos++] = 'k';
                target[pos++] = 'g';
            } else {
                // Otherwise the value is divided by 100, rounding halves up, and labelled lbs:
                // 7250 gives (7250 + 50) / 100 = 73, so "73 lbs".
                int pounds = (this.weight + 50) / 100;
                if (pounds >= 1000) {
                    target[pos++] = (char)(pounds % 10000 / 1000 + 48);
                }

                if (pounds >= 100) {
                    target[pos++] = (char)(pounds % 1000 / 100 + 48);
                }

                if (pounds >= 10) {
                    target[pos++] = (char)(pounds % 100 / 10 + 48);
                }

                target[pos++] = (char)(pounds % 10 + 48);
                target[pos++] = ' ';
                target[pos++] = 'l';
                target[pos++] = 'b';
                target[pos++] = 's';
            }

            target[pos] = 0;
        } else if (target != null && size > 0) {
            target[0] = 0;
        } else {
            assert false;
        }

        return target;
    }

    public void setQualityScore(int value) {
        this.qualityScore = value;
    }

    public void setStResult(long value) {
        if (this.stResult != value) {
            this.stResult = value;
            this.dirty = true;
        }

    }

    public void setAlcoholText(char[] text) {
        copyChars(this.alcoholText, text, this.alcoholText.length);
    }

    public char[] getAttending() {
        return this.attending;
    }

    /**
     * Same layout and size rule as formatWeight, with cm and in as the units. Values below 100
     * print as NG.
     */
    public char[] formatHeight(char[] target, int size) {
        if (target != null && size > 16) {
            int pos = 0;
            if (this.heightCm < 100) {
                target[0] = 'N';
                target[1] = 'G';
                pos = 2;
            } else if (this.imperialUnits) {
                // With imperialUnits set, the value is scaled by 254 / 10000: 7000 gives 1778000 /
                // 10000 = 177, so "177 cm".
                int centimeters = this.scaleValue(this.heightCm, 254, 10000);
                if (centimeters >= 1000) {
                    target[pos++] = (char)(centimeters % 10000 / 1000 + 48);
                }

                if (centimeters >= 100) {
                    target[pos++] = (char)(centimeters % 1000 / 100 + 48);
                }

                if (centimeters >= 10) {
                    target[pos++] = (char)(centimeters % 100 / 10 + 48);
                }

                target[pos++] = (char)(centimeters % 10 + 48);
                target[pos++] = ' ';
                target[pos++] = 'c';
                target[pos++] = 'm';
            } else {
                // Otherwise the value is divided by 100, rounding halves up: 7049 gives 70, so "70
                // in", and 7050 gives 71.
                int inches = (this.heightCm + 50) / 100;
                if (inches >= 1000) {
                    target[pos++] = (char)(inches % 10000 / 1000 + 48);
                }

                if (inches >= 100) {
                    target[pos++] = (char)(inches % 1000 / 100 + 48);
                }

                if (inches >= 10) {
                    target[pos++] = (char)(inches % 100 / 10 + 48);
                }

                target[pos++] = (char)(inches % 10 + 48);
                target[pos++] = ' ';
                target[pos++] = 'i';
                target[pos++] = 'n';
            }

            target[pos] = 0;
        } else if (target != null && size > 0) {
            target[0] = 0;
        } else {
            assert false;
        }

        return target;
    }

    public void setChannelCount(int value) {
        this.channelCount = value;
    }

    public void setPWaveStart(long value) {
        if (this.pWaveStart != value) {
            this.pWaveStart = value;
            this.dirty = true;
        }

    }

    public void setFamilyHistoryText(char[] text) {
        copyChars(this.familyHistoryText, text, this.familyHistoryText.length);
    }

    public char[] getReferringPhysician() {
        return this.referringPhysician;
    }

    /**
     * Copies min(size, 512) - 1 characters verbatim, not stopping at the terminator, then
     * terminates. Because copyChars zero-fills the tail, the characters past the text are zeros. A
     * size of 1 gives an empty string.
     */
    public char[] readMedications(char[] target, int size) {
        assert target != null;

        assert size > 0;

        if (size > this.medications.length) {
            size = this.medications.length;
        }

        --size;

        int i;
        for (i = 0; i < size; ++i) {
            target[i] = this.medications[i];
        }

        target[i] = 0;
        return target;
    }

    /**
     * Compares only the int value of the stored long. The widened int is stored, and dirty rises
     * only on a change.
     */
    public void setBloodPressure(int value) {
        if ((int)this.bloodPressure != value) {
            this.bloodPressure = value;
            this.dirty = true;
        }

    }

    public void setPWaveEnd(long value) {
        if (this.pWaveEnd != value) {
            this.pWaveEnd = value;
            this.dirty = true;
        }

    }

    /**
     * Skips blanks, reads decimal digits and skips blanks again, then chooses the scale from what
     * follows. A "kg" or "KG" suffix, or imperialUnits being set, stores value * 100000 / 453, so
     * "72 kg" gives 15894. Any other suffix, or none, stores value * 100, so "160" gives 16000.
     * The method returns true for every non-null text, including one with no digits, which stores
     * 0.
     */
    public boolean parseWeight(char[] text) {
        boolean parsed = false;
        if (text != null) {
            int pos = 0;
            while (text[pos] == '\t' || text[pos] == ' ') {
                ++pos;
            }

            int value = 0;
            while (text[pos] >= '0' && text[pos] <= '9') {
                value = value * 10 + text[pos++] - 48;
            }

            while (text[pos] == '\t' || text[pos] == ' ') {
                ++pos;
            }

            // The outer test lets "KG" fall through to the scaled store. Inside it, 'k' must be
            // followed by 'g' to fall through as well, so "k" alone or "Kx" takes the times-100
            // store.
            if (!this.imperialUnits && (text[pos] != 'K' || text[pos + 1] != 'G')) {
                if (text[pos] != 'k') {
                    this.setWeight(value * 100);
                    return true;
                }

                ++pos;
                if (text[pos] != 'g') {
                    this.setWeight(value * 100);
                    return true;
                }
            }

            this.setWeight(this.scaleValue(value, 100000, 453));
            parsed = true;
        }

        return parsed;
    }

    public char[] getRaceText() {
        return this.raceText;
    }

    /**
     * Same bounded, verbatim copy as readMedications, applied to the 512-slot indication buffer.
     */
    public char[] readIndication(char[] target, int size) {
        assert target != null;

        assert size > 0;

        if (size > this.indication.length) {
            size = this.indication.length;
        }

        --size;

        int i;
        for (i = 0; i < size; ++i) {
            target[i] = this.indication[i];
        }

        target[i] = 0;
        return target;
    }

    public void setSampleTimeB(int value) {
        if ((int)this.sampleTimeB != value) {
            this.sampleTimeB = value;
            this.dirty = true;
        }

    }

    public void setQrsStart(long value) {
        if (this.qrsStart != value) {
            this.qrsStart = value;
            this.dirty = true;
        }

    }

    /**
     * Mirrors parseWeight with cm. "180 cm" or "180 CM" stores 180 * 10000 / 254 = 7086, and "70"
     * with no unit stores 7000. With imperialUnits set, the scaled store is always used.
     */
    public boolean parseHeight(char[] text) {
        boolean parsed = false;
        if (text != null) {
            int pos = 0;
            while (text[pos] == '\t' || text[pos] == ' ') {
                ++pos;
            }

            int value = 0;
            while (text[pos] >= '0' && text[pos] <= '9') {
                value = value * 10 + text[pos++] - 48;
            }

            while (text[pos] == '\t' || text[pos] == ' ') {
                ++pos;
            }

            if (!this.imperialUnits && (text[pos] != 'C' || text[pos + 1] != 'M')) {
                if (text[pos] != 'c') {
                    this.setHeightCm(value * 100);
                    return true;
                }

                ++pos;
                if (text[pos] != 'm') {
                    this.setHeightCm(value * 100);
                    return true;
                }
            }

            this.setHeightCm(this.scaleValue(value, 10000, 254));
            parsed = true;
        }

        return parsed;
    }

    public char[] getSmokingText() {
        return this.smokingText;
    }

    /**
     * With a usable target, copies min(size, 4096) - 1 characters and terminates. With a null
     * target or a size of 0 or less, it returns the internal rawData array itself, so writes
     * through the result change the report without raising dirty.
     */
    public char[] readRawData(char[] target, int size) {
        if (target != null && size > 0) {
            if (size > this.rawData.length) {
                size = this.rawData.length;
            }

            --size;

            int i;
            for (i = 0; i < size; ++i) {
                target[i] = this.rawData[i];
            }

            target[i] = 0;
        } else {
            target = this.rawData;
        }

        return target;
    }

    public void setTemperature(int value) {
        if ((int)this.temperature != value) {
            this.temperature = value;
            this.dirty = true;
        }

    }

    public void setQrsEnd(long value) {
        if (this.qrsEnd != value) {
            this.qrsEnd = value;
            this.dirty = true;
        }

    }

    public void setTechnician(char[] text) {
        assert text != null;

        copyChars(this.technician, text, this.technician.length);
    }

    public char[] getAlcoholText() {
        return this.alcoholText;
    }

    /**
     * Writes room in decimal without leading zeros; each later digit is written once an earlier
     * one was. 305 gives "305" and 0 gives "0". When the digits fill size, the last slot is
     * overwritten by the terminator, so size 3 turns 305 into "30".
     */
    public char[] formatRoom(char[] target, int size) {
        assert target != null;

        assert size > 0;

        int pos = 0;
        if (this.room >= 100000 && pos < size) {
            target[pos++] = (char)(this.room % 1000000 / 100000 + 48);
        }

        if ((this.room >= 10000 || pos > 0) && pos < size) {
            target[pos++] = (char)(this.room % 100000 / 10000 + 48);
        }

        if ((this.room >= 1000 || pos > 0) && pos < size) {
            target[pos++] = (char)(this.room % 10000 / 1000 + 48);
        }

        if ((this.room >= 100 || pos > 0) && pos < size) {
            target[pos++] = (char)(this.room % 1000 / 100 + 48);
        }

        if ((this.room >= 10 || pos > 0) && pos < size) {
            target[pos++] = (char)(this.room % 100 / 10 + 48);
        }

        if (pos < size) {
            target[pos++] = (char)(this.room % 10 + 48);
        }

        if (pos < size) {
            target[pos] = 0;
        } else {
            target[size - 1] = 0;
        }

        return target;
    }

    public void setSpo2(int value) {
        if (this.spo2 != value) {
            this.spo2 = value;
            this.dirty = true;
        }

    }

    public void setTWaveStart(long value) {
        this.tWaveStart = value;
    }

    public void setMedications(char[] text) {
        copyChars(this.medications, text, this.medications.length);
    }

    public char[] getFamilyHistoryText() {
        return this.familyHistoryText;
    }

    /**
     * Formats the release date through CalendarTime, or writes NG when its year is 0. Any failure
     * in copying or formatting leaves an empty string.
     */
    public char[] formatClassified(char[] target, int size) {
        assert target != null;

        assert size > 0;

        try {
            DateTime dateTime = new DateTime();
            CalendarTime calendarTime = new CalendarTime();
            // A zero year prints "NG", which needs at least three slots. A null releaseDate
            // throws below and is caught, leaving an empty string.
            if (this.releaseDate != null && this.releaseDate.year == 0) {
                target[0] = 'N';
                target[1] = 'G';
                target[2] = 0;
            } else {
                dateTime.date.day = this.releaseDate.day;
                dateTime.date.month = this.releaseDate.month;
                dateTime.date.year = this.releaseDate.year;
                if (calendarTime.copyFrom(dateTime)) {
                    if (!calendarTime.formatDate(target, size)) {
                        target[0] = 0;
                    }
                } else {
                    target[0] = 0;
                }

                // Forces a terminator into the last slot whatever formatDate wrote.
                target[size - 1] = 0;
            }
        } catch (Exception e) {
            if (target != null) {
                target[0] = 0;
            }
        }

        return target;
    }

    public Sex getSex() {
        return this.sex;
    }

    public void initEcgMeasure2(int length) {
        this.ecgMeasure2 = new LeadBuffer(length);
    }

    public void setTWaveEnd(long value) {
        this.tWaveEnd = value;
    }

    public void setIndication(char[] text) {
        copyChars(this.indication, text, this.indication.length);
    }

    /**
     * Copies medCode up to its terminator or size - 1 characters, whichever comes first. A size of
     * 1 gives an empty string.
     */
    public char[] readMedCode(char[] target, int size) {
        int i;
        for (i = 0; this.medCode[i] != 0 && i < size - 1; ++i) {
            target[i] = this.medCode[i];
        }

        target[i] = 0;
        return target;
    }

    public long getAgeDays() {
        return this.ageDays;
    }

    public void initBuffer(int length) {
        this.buffer = new RecordBuilder(length);
    }

    public void setStStart(long value) {
        this.stStart = value;
    }

    public void setClinic(char[] text) {
        copyChars(this.clinic, text, this.clinic.length);
    }

    // Writes "middle tail head" from the '^'-separated parts.
    public char[] formatNameForward(char[] target, int size) {
        char[] head = new char[32];
        char[] tail = new char[32];
        char[] middle = new char[32];
        if (target != null && size > 0) {
            // With nameParts "A^B^C", these reads give middle "B", tail "C" and head "A", so the
            // output is "B C A". Missing parts leave doubled or trailing blanks.
            this.readFirstName(middle, middle.length);
            this.readSecondLastName(tail, tail.length);
            this.readLastName(head, head.length);
            int pos = 0;
            int i = 0;
            while (pos < size && middle[i] != 0) {
                target[pos] = middle[i];
                ++i;
                ++pos;
            }

            if (pos < size) {
                target[pos++] = ' ';
            }

            int j = 0;
            while (pos < size && tail[j] != 0) {
                target[pos] = tail[j];
                ++j;
                ++pos;
            }

            if (pos < size) {
                target[pos++] = ' ';
            }

            int k = 0;
            while (pos < size && head[k] != 0) {
                target[pos] = head[k];
                ++k;
                ++pos;
            }

            if (pos < size) {
                target[pos] = 0;
            } else {
                target[size - 1] = 0;
            }
        }

        return target;
    }

    public int getWeight() {
        return this.weight;
    }

    public LeadSet getMeasurement(int index) {
        return index < this.measureCount ? this.measurements[index] : null;
    }

    public void setStEnd(long value) {
        this.stEnd = value;
    }

    public void parseRoom(char[] text) {
        int pos = 0;
        int value;
        if (text != null) {
            // Skips blanks and tabs, then reads decimal digits and stops at the first other
            // character: " 72 West" gives 72. Null text stores 0, and values over 65535 end up as 0
            // through setRoom.
            while (text[pos] == '\t' || text[pos] == ' ') {
                ++pos;
            }

            value = 0;
            for (; text[pos] >= '0' && text[pos] <= '9'; ++pos) {
                value = value * 10 + text[pos] - 48;
            }
        } else {
            value = 0;
        }

        this.setRoom(value);
    }

    // Writes "head, middle tail" from the '^'-separated parts.
    public char[] formatNameCommaSeparated(char[] target, int size) {
        char[] head = new char[32];
        char[] tail = new char[32];
        char[] middle = new char[32];
        if (target != null && size > 0) {
            // With nameParts "A^B^C", the output is "A, B C". An empty head still yields a leading
            // ", ".
            this.readFirstName(middle, middle.length);
            this.readSecondLastName(tail, tail.length);
            this.readLastName(head, head.length);
            int pos = 0;
            int i = 0;
            while (pos < size && head[i] != 0) {
                target[pos] = head[i];
                ++i;
                ++pos;
            }

            if (pos < size) {
                target[pos++] = ',';
            }

            if (pos < size) {
                target[pos++] = ' ';
            }

            int j = 0;
            while (pos < size && middle[j] != 0) {
                target[pos] = middle[j];
                ++j;
                ++pos;
            }

            if (pos < size) {
                target[pos++] = ' ';
            }

            int k = 0;
            while (pos < size && tail[k] != 0) {
                target[pos] = tail[k];
                ++k;
                ++pos;
            }

            if (pos < size) {
                target[pos] = 0;
            } else {
                target[size - 1] = 0;
            }
        }

        return target;
    }

    public int getHeightCm() {
        return this.heightCm;
    }

    /**
     * Returns the stored codec for indexes below 32 and null beyond them. No method here fills
     * protocols, so each slot keeps the null the constructor set.
     */
    public DataCodec getProtocol(int index) {
        DataCodec result;
        if (index < this.protocols.length) {
            result = this.protocols[index];
        } else {
            assert false;
            result = null;
        }

        return result;
    }

    public void setPWaveAmp(long value) {
        this.pWaveAmp = value;
    }

    public void setDateStamp(char[] text) {
        assert text != null;

        copyChars(this.dateStamp, text, this.dateStamp.length);
    }

    /**
     * Returns segment 1 of nameParts, which setNameParts fills from its middlePart argument.
     * "A^B^C" gives "B", and a name without '^' gives an empty string. The copy stops at size - 1
     * characters.
     */
    public char[] readFirstName(char[] target, int size) {
        assert target != null;

        int start;
        for (start = 0; this.nameParts[start] != '^' && this.nameParts[start] != 0; ++start) {
        }

        if (this.nameParts[start] == '^') {
            ++start;
        }

        int end;
        for (end = start; this.nameParts[end] != '^' && this.nameParts[end] != 0; ++end) {
        }

        int pos = 0;
        for (; start < end && pos < size - 1; ++start, ++pos) {
            target[pos] = this.nameParts[start];
        }

        target[pos] = 0;
        return target;
    }

    public Race getRace() {
        return this.race;
    }

    /**
     * Index -1 selects baseChannel. Other indexes must be below channelTotal, or the result is
     * null.
     */
    public PacketBuffer getChannel(int index) {
        return index == -1 ? this.baseChannel : (index < this.channelTotal ? this.channels[index] : null);
    }

    public void setQrsAmp(long value) {
        this.qrsAmp = value;
    }

    public void setFileName(char[] text) {
        assert text != null;

        copyChars(this.fileName, text, this.fileName.length);
    }

    /**
     * Returns segment 2 of nameParts, which setNameParts fills from its lastPart argument, by
     * skipping the first two '^'-terminated runs. "A^B^C" gives "C", and "A^B" gives an empty
     * string.
     */
    public char[] readSecondLastName(char[] target, int size) {
        assert target != null;

        int start;
        for (start = 0; this.nameParts[start] != '^' && this.nameParts[start] != 0; ++start) {
        }

        if (this.nameParts[start] == '^') {
            ++start;
        }

        for (; this.nameParts[start] != '^' && this.nameParts[start] != 0; ++start) {
        }

        if (this.nameParts[start] == '^') {
            ++start;
        }

        int end;
        for (end = start; this.nameParts[end] != '^' && this.nameParts[end] != 0; ++end) {
        }

        int pos = 0;
        for (; start < end && pos < size - 1; ++start, ++pos) {
            target[pos] = this.nameParts[start];
        }

        target[pos] = 0;
        return target;
    }

    /**
     * Only indexes below annotationCount reach the array. Any other index gives null.
     */
    public FilterState getAnnotation(int index) {
        return index < this.annotationCount ? this.annotations[index] : null;
    }

    public void setTWaveAmp(long value) {
        this.tWaveAmp = value;
    }

    public void setDeviceModel(char[] text) {
        assert text != null;

        copyChars(this.deviceModel, text, this.deviceModel.length);
    }

    public char[] getTechnician() {
        return this.technician;
    }

    /**
     * Returns segment 0, the text before the first '^', which setNameParts fills from its
     * firstPart argument. "A^B^C" gives "A", and a name without '^' is returned whole, up to size
     * - 1 characters.
     */
    public char[] readLastName(char[] target, int size) {
        assert target != null;

        int end;
        for (end = 0; this.nameParts[end] != '^' && this.nameParts[end] != 0; ++end) {
        }

        int pos = 0;
        for (int i = 0; i < end && pos < size - 1; ++i, ++pos) {
            target[pos] = this.nameParts[i];
        }

        target[pos] = 0;
        return target;
    }

    public void setStLevel(long level) {
        this.stLevel = level;
    }

    public void setDeviceSerial(char[] text) {
        assert text != null;

        copyChars(this.deviceSerial, text, this.deviceSerial.length);
    }

    public char[] getPhone() {
        return this.phone;
    }

    /**
     * Copies the birth date into a fresh DateTime so that CalendarTime can format it. If the copy
     * or the formatting reports failure, target becomes an empty string.
     */
    public char[] buildReportCode(char[] target, int size) {
        assert target != null;

        assert size > 0;

        try {
            CalendarTime calendarTime = new CalendarTime();
            DateTime dateTime = new DateTime();
            // A null birthDate throws here and is caught, leaving an empty string.
            dateTime.date.day = this.birthDate.day;
            dateTime.date.month = this.birthDate.month;
            dateTime.date.year = this.birthDate.year;
            if (calendarTime.copyFrom(dateTime)) {
                if (!calendarTime.formatDate(target, size)) {
                    target[0] = 0;
                }
            } else {
                target[0] = 0;
            }
        } catch (Exception e) {
            target[0] = 0;
        }

        return target;
    }

    public void setRrMean(long value) {
        this.rrMean = value;
    }

    public void setDeviceFirmware(char[] text) {
        assert text != null;

        copyChars(this.deviceFirmware, text, this.deviceFirmware.length);
    }

    public boolean isOriginalState() {
        return this.reportState == SampleStatus.IS_ORIGINAL;
    }

    public void setRrMin(long value) {
        this.rrMin = value;
    }

    public void setDateText(char[] text) {
        assert text != null;

        copyChars(this.dateText, text, this.dateText.length);
    }

    public boolean isOverread() {
        return this.reportState == SampleStatus.IS_OVERREAD;
    }

    public void setRrMax(long value) {
        this.rrMax = value;
    }

    public void setExerciseText(char[] text) {
        assert text != null;

        copyChars(this.exerciseText, text, this.exerciseText.length);
    }

    public boolean isConfirmed() {
        return this.reportState == SampleStatus.IS_CONFIRMED;
    }

    public void setHrvIndex(long value) {
        this.hrvIndex = value;
    }

    public void setModeText(char[] text) {
        assert text != null;

        copyChars(this.modeText, text, this.modeText.length);
    }

    /**
     * Only markScheduledIfReady enters this state, and any of the three interpretation setters
     * leaves it. formatDescriptor renders this state as an empty string.
     */
    public boolean isScheduled() {
        return this.reportState == SampleStatus.IS_SCHEDULED;
    }

    public DateTime getOriginalStamp() {
        return this.originalStamp;
    }

    public void setEcgBaseline(long value) {
        this.ecgBaseline = value;
    }

    public void setStageText(char[] text) {
        assert text != null;

        copyChars(this.stageText, text, this.stageText.length);
    }

    public DateTime getOverreadStamp() {
        return this.overreadStamp;
    }

    public void setLengthA(long value) {
        this.lengthA = value;
    }

    public void setTrendText(char[] text) {
        assert text != null;

        copyChars(this.trendText, text, this.trendText.length);
    }

    public DateTime getConfirmedStamp() {
        return this.confirmedStamp;
    }

    public void setLengthB(long value) {
        this.lengthB = value;
    }

    public void setReportText(char[] text) {
        assert text != null;

        copyChars(this.reportText, text, this.reportText.length);
    }

    /**
     * Wraps whichever interpretation text was set last, since the original, overread and confirmed
     * setters all write rawData. It returns null if building the CharString throws.
     */
    public CharString getWaveText() {
        CharString charString;
        try {
            charString = new CharString();
            charString.appendChars(this.rawData);
        } catch (Exception e) {
            charString = null;
        }

        return charString;
    }

    public void setAmplitudeA(long value) {
        this.amplitudeA = value;
    }

    public void setWaveBuffer(char[] text) {
        assert text != null;

        copyChars(this.waveBuffer, text, this.waveBuffer.length);
    }

    public DateTime getStartStamp() {
        return this.startStamp;
    }

    public void setAmplitudeB(long value) {
        this.amplitudeB = value;
    }

    public void setMedCode(char[] text) {
        assert text != null;

        copyChars(this.medCode, text, this.medCode.length);
    }
}
