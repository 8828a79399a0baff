/*
 * Shows a locally stored resting ECG test by moving the user between child screens: a waveform
 * viewer, an editor for patient and test data, and an interpretation summary, plus saving and PDF
 * report output. onCreate loads the test into one EcgReport and opens the waveform viewer first.
 * Every child is started with startActivityForResult, and onActivityResult reads its result back
 * into the report, then picks the next screen from a 'Navigate' code (500 editor, 501 viewer, 502
 * summary, 503 save, 504 report, 505 exit). The shared nextStep field holds the code of the screen
 * last opened and is the fallback when a child returns nothing. Text is kept as NUL-terminated
 * char arrays on the report side and as Strings in intent extras.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.ecg.AccessType;
import qrs.ecg.AlcoholLevel;
import qrs.ecg.AmbiguityState;
import qrs.ecg.Annotation2;
import qrs.ecg.AnnotationBuffer;
import qrs.ecg.Channel;
import qrs.ecg.Date;
import qrs.ecg.EcgRecord;
import qrs.ecg.FamilyState;
import qrs.ecg.LeadSet;
import qrs.ecg.LeadType;
import qrs.ecg.PaceType;
import qrs.ecg.Race;
import qrs.ecg.Sex;
import qrs.ecg.SignalInfo;
import qrs.ecg.SmokingStatus;
import qrs.ecg.Waveform;
import qrs.report.EcgReport;
import qrs.report.PdfReportWriter;
import qrs.q1cdlg.ActivityEdit;
import qrs.q2cdlg.ActivitySummary;
import app.valnonex.ActivityEcgView;
import app.valnonex.R;
import qrs.test.QrsTestServer;
import utility.Logger.CardiologyLogger;

/**
 * Resting test viewer
 */
public class ActivityRestView extends Activity
{
	/** Message handler */
	Handler handler = new RestViewHandler(this);


	/** Test report instance */
    EcgReport report;

	/** Test server instance */
	private QrsTestServer loader;

	/** Current user id */
	private String user;
	/** Active test database index */
	private int dbIndex;

    /** Logging utility */
    CardiologyLogger logger;

	/** Next navigation step */
	private int nextStep;
	/** Message display */
	private TextView message;
	/** User confirmation button */
	private Button okButton;
	/** User cancellation button */
	private Button cancelButton;

	/** Listener for the OK button after a save attempt */
	private View.OnClickListener retryListener = new RestViewConfirmListener(this);
	/** Listener returning to the edit session */
	private View.OnClickListener returnToEditListener = new RestViewDeclineListener(this);
	/** Listener discarding changes on exit */
	private View.OnClickListener discardListener = new RestViewDiscardListener(this);
	/** Edit result not yet applied; cleared when the changes are discarded */
	Intent pendingEdit;


    /**
     * Read results from the Edit activity
     * @param data Results intent from the Edit activity
     * @return Next navigation step
     */
    private int readEditResult(Intent data)
	{ int result;
    long period;
    char[] text;

    // A null intent returns nextStep, which startEditor set to 500, so the editor opens again.
    if(data == null) {
        result = nextStep;
    }
    else {
        // A text field absent from the intent leaves the report's value as it is; present text
        // gets a trailing (char)0 so the report receives a NUL-terminated array, the same form its
        // format methods hand back and callers trim with indexOf(0).
        String field = data.getStringExtra("Patient");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setNameParts(text, null, null);
        }
        field = data.getStringExtra("Id");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setMedCode(text);
        }
        field = data.getStringExtra("Dob");
        if(field != null) {
            // month, day and year, as formatDate shows them, separated by any non-digit characters
            Date vitalsDate = new Date();
            text = field.toCharArray();
			int pos = 0;
			// Each part sums leading digits, and the cast keeps month and day in a byte, so a part
			// above 127 wraps. Example: "07/04/1985" gives month 7, day 4, year 1985, while "7-4"
			// leaves year 0.
			vitalsDate.month = 0;
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
                vitalsDate.month = (byte)(vitalsDate.month * 10 + text[pos++] - '0');
			while((pos < text.length) && ((text[pos] < '0') || (text[pos] > '9')))
                ++pos;
			vitalsDate.day = 0;
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
                vitalsDate.day = (byte)(vitalsDate.day * 10 + text[pos++] - '0');
			while((pos < text.length) && ((text[pos] < '0') || (text[pos] > '9')))
                ++pos;
			vitalsDate.year = 0;
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
                vitalsDate.year = (short)(vitalsDate.year * 10 + text[pos++] - '0');
			report.setBirthDate(vitalsDate);
        }
        field = data.getStringExtra("Street");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setStreet(text);
        }
        field = data.getStringExtra("City");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setCity(text);
        }
        field = data.getStringExtra("State");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setStateName(text);
        }
        field = data.getStringExtra("Zip");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setZip(text);
        }
        field = data.getStringExtra("Phone");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setPhone(text);
        }
        // Dropdown indexes map to enum values in the same order startEditor uses to encode them,
        // with 0 as the not-available entry, so the two lists must change together; an absent
        // extra reads as -1, matches no case and leaves the field unchanged.
        int dropdown = data.getIntExtra("Sex", -1);
        if(dropdown == 0)
            report.setSex(Sex.SEX_NA);
        else if(dropdown == 1)
            report.setSex(Sex.SEX_MALE);
        else if(dropdown == 2)
            report.setSex(Sex.SEX_FEMALE);
        // Height and weight are handed to the report's own parsers as NUL-terminated text, with no
        // splitting here.
        field = data.getStringExtra("Ht");
        text = (field + (char)0).toCharArray();
        report.parseHeight(text);
        field = data.getStringExtra("Wt");
        text = (field + (char)0).toCharArray();
        report.parseWeight(text);
        dropdown = data.getIntExtra("Race", -1);
        if(dropdown == 0)
            report.setRace(Race.RACE_NA);
        else if(dropdown == 1)
            report.setRace(Race.RACE_WHITE);
        else if(dropdown == 2)
            report.setRace(Race.RACE_BLACK);
        else if(dropdown == 3)
            report.setRace(Race.RACE_ASIAN);
        else if(dropdown == 4)
            report.setRace(Race.RACE_HISPANIC);
        else if(dropdown == 5)
            report.setRace(Race.RACE_OTHER);
        else if(dropdown == 6)
            report.setRace(Race.RACE_AMER_INDIAN);
        dropdown = data.getIntExtra("Amb", -1);
        if(dropdown == 0)
            report.setAmbulation(AmbiguityState.AMB_NA);
        else if(dropdown == 1)
            report.setAmbulation(AmbiguityState.AMB_NO);
        else if(dropdown == 2)
            report.setAmbulation(AmbiguityState.AMB_YES);
        field = data.getStringExtra("Ind");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setIndication(text);
        }
        field = data.getStringExtra("BP");
        if(field != null) {
            // two numbers packed into the high and low 16 bits
            period = 0;
            long amplitude = 0;
            text = field.toCharArray();
			int pos = 0;
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
				period = period * 10 + text[pos++] - '0';
			while((pos < text.length) && ((text[pos] < '0') || (text[pos] > '9')))
                ++pos;
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
				amplitude = amplitude * 10 + text[pos++] - '0';
			// The first number goes into the high 16 bits and the second into the low bits: "120 /
			// 80" gives 120*65536+80 = 7864400, which startEditor splits back with / and % 65536.
			report.setBloodPressure((int)(period * 0x10000 + amplitude));
        }
        field = data.getStringExtra("SpO2");
        if(field != null) {
            period = 0;
            text = field.toCharArray();
			int pos = 0;
			// Only leading digits count: "97%" gives 97, and text that starts with a non-digit
			// gives 0.
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
				period = period * 10 + text[pos++] - '0';
			report.setSpo2((int)period);
        }
        field = data.getStringExtra("Temp");
        if(field != null) {
            // stored in tenths: whole part and a single decimal digit
            period = 0;
            long amplitude = 0;
            text = field.toCharArray();
			int pos = 0;
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
				period = period * 10 + text[pos++] - '0';
			while((pos < text.length) && ((text[pos] < '0') || (text[pos] > '9')))
                ++pos;
			// Only the first digit after the separator is kept: "98.6" gives 986, "98.65" also
			// gives 986, and "98" gives 980; startEditor prints it back as reading/10 "."
			// reading%10.
			if((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
				amplitude = text[pos] - '0';
			else
				amplitude = 0;
			report.setTemperature((int)(period * 10 + amplitude));
        }
        dropdown = data.getIntExtra("Smoke", -1);
        if(dropdown == 0)
            report.setSmoking(SmokingStatus.SMOKE_NA);
        else if(dropdown == 1)
            report.setSmoking(SmokingStatus.SMOKE_NO);
        else if(dropdown == 2)
            report.setSmoking(SmokingStatus.SMOKE_YES);
        else if(dropdown == 3)
            report.setSmoking(SmokingStatus.SMOKE_QUITUNK);
        dropdown = data.getIntExtra("Alcohol", -1);
        if(dropdown == 0)
            report.setAlcohol(AlcoholLevel.ALC_NA);
        else if(dropdown == 1)
            report.setAlcohol(AlcoholLevel.ALC_NO);
        else if(dropdown == 2)
            report.setAlcohol(AlcoholLevel.ALC_YES);
        else if(dropdown == 3)
            report.setAlcohol(AlcoholLevel.ALC_MODERATE);
        dropdown = data.getIntExtra("Family", -1);
        if(dropdown == 0)
            report.setFamilyHistory(FamilyState.FAM_NA);
        else if(dropdown == 1)
            report.setFamilyHistory(FamilyState.FAM_NO);
        else if(dropdown == 2)
            report.setFamilyHistory(FamilyState.FAM_YES);
        dropdown = data.getIntExtra("Pace", -1);
        if(dropdown == 0)
            report.setPace(PaceType.PACE_NA);
        else if(dropdown == 1)
            report.setPace(PaceType.PACE_NO);
        else if(dropdown == 2)
            report.setPace(PaceType.PACE_FIXED);
        else if(dropdown == 3)
            report.setPace(PaceType.PACE_DEMAND);
        else if(dropdown == 4)
            report.setPace(PaceType.PACE_OTHER);
        field = data.getStringExtra("Attend");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setAttending(text);
        }
        field = data.getStringExtra("Refer");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setReferringPhysician(text);
        }
        field = data.getStringExtra("Clinic");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setClinic(text);
        }
        field = data.getStringExtra("Room");
        if(field != null) {
        	text = field.toCharArray();
            char value = 0;
			int pos = 0;
			// Leading digits build an unsigned 16-bit char value, so "12A" gives room 12.
			while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
				value = (char)(value * 10 + text[pos++] - '0');
			report.setRoom(value);
        }
        field = data.getStringExtra("Release");
        if(field != null) {
            // This uses the same month, day and year parsing as the "Dob" field above.
            Date vitalsDate = new Date();
            text = field.toCharArray();
	        int pos = 0;
	        vitalsDate.month = 0;
	        while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
	            vitalsDate.month = (byte)(vitalsDate.month * 10 + text[pos++] - '0');
	        while((pos < text.length) && ((text[pos] < '0') || (text[pos] > '9')))
	            ++pos;
	        vitalsDate.day = 0;
	        while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
	            vitalsDate.day = (byte)(vitalsDate.day * 10 + text[pos++] - '0');
	        while((pos < text.length) && ((text[pos] < '0') || (text[pos] > '9')))
	            ++pos;
	        vitalsDate.year = 0;
	        while((pos < text.length) && (text[pos] >= '0') && (text[pos] <= '9'))
	            vitalsDate.year = (short)(vitalsDate.year * 10 + text[pos++] - '0');
	        report.setReleaseDate(vitalsDate);
        }
        field = data.getStringExtra("Meds");
        if(field != null) {
            text = (field + (char)0).toCharArray();
            report.setMedications(text);
        }
        // The editor's 'Navigate' extra chooses the next screen; without it the editor is reopened
        // (nextStep 500).
        result = data.getIntExtra("Navigate", nextStep);
    }
    return(result); 
	}


	private String formatLineFrequency(long frequency)
	{
	// Only 0, 50 and 60 have labels; any other value shows as an empty string in the editor's
	// 'eif' field.
	if(frequency == 0)
		return("None");
	else if(frequency == 50)
		return("50 Hz");
	else if(frequency == 60)
		return("60 Hz");
	else
		return("");
	}


	private String formatOnOff(boolean enabled)
	{
	return(enabled ? "On" : "Off");
	}

	
    /**
     * Format and submit data for the Edit activity
     */
	private void startEditor()
	{ Intent request;
	char[] buffer = new char[256];
	String text;

    // Set before launching, so that a return with no intent or no 'Navigate' extra, or a later
    // save or report return, comes back to the editor.
    nextStep = 500;
    request = new Intent(this, ActivityEdit.class);
    // Id and name are returned (and read back below) only when the Patient tab may edit them.
    request.putExtra("EditName", true);
    // 'Modified' tells the editor whether the report already holds unsaved changes.
    if(report.isDirty())
        request.putExtra("Modified", true);
    else
        request.putExtra("Modified", false);
    // The title is "Resting - <name> (<patient line>)", with each part cut at its NUL terminator.
    // One buffer is reused by every format call below, so values passed on as char arrays are
    // cloned before the next call overwrites it.
    text = (new String(report.formatNameForward(buffer, buffer.length)));
    int pos = text.indexOf(0);
    if(pos > 0)
        text = text.substring(0, pos);
    text = ("Resting - " + text + " (");
    String info = (new String(report.formatPatientLine(buffer, buffer.length)));
    pos = info.indexOf(0);
    if(pos > 0)
        info = info.substring(0, pos);
    text += info;
    text += ")";
    request.putExtra("Title", text);
    request.putExtra("Patient", (report.formatNameForward(buffer, buffer.length)).clone());
    request.putExtra("Id", report.getMedCode());
    // The 'Dob' text comes from buildReportText, cut at the first NUL; readEditResult parses it
    // back as month, day and year.
    CharString birthDate = report.buildReportText();
    String value = (new String(birthDate.toCharArray2()));
    pos = value.indexOf(0);
    if(pos >= 0)
        value = value.substring(0, pos);
    request.putExtra("Dob", value);
    request.putExtra("Street", report.getStreet());
    request.putExtra("City", report.getCity());
    request.putExtra("State", report.getStateName());
    request.putExtra("Zip", report.getZip());
    request.putExtra("Phone", report.getPhone());
    // Each enum is turned back into the dropdown index that readEditResult decodes; any value not
    // listed, including the not-available one, becomes 0.
    if(report.getSex() == Sex.SEX_MALE)
        request.putExtra("Sex", 1);
    else if(report.getSex() == Sex.SEX_FEMALE)
        request.putExtra("Sex", 2);
    else
        request.putExtra("Sex", 0);
    request.putExtra("Age", (report.formatAge(buffer, buffer.length)).clone());
    request.putExtra("Ht", (report.formatHeight(buffer, buffer.length)).clone());
	request.putExtra("Wt", (report.formatWeight(buffer, buffer.length)).clone());
    if(report.getRace() == Race.RACE_WHITE)
        request.putExtra("Race", 1);
    else if(report.getRace() == Race.RACE_BLACK)
        request.putExtra("Race", 2);
    else if(report.getRace() == Race.RACE_ASIAN)
        request.putExtra("Race", 3);
    else if(report.getRace() == Race.RACE_HISPANIC)
        request.putExtra("Race", 4);
    else if(report.getRace() == Race.RACE_OTHER)
        request.putExtra("Race", 5);
    else if(report.getRace() == Race.RACE_AMER_INDIAN)
        request.putExtra("Race", 6);
    else
        request.putExtra("Race", 0);
    if(report.getAmbulation() == AmbiguityState.AMB_NO)
        request.putExtra("Amb", 1);
    else if(report.getAmbulation() == AmbiguityState.AMB_YES)
        request.putExtra("Amb", 2);
    else
        request.putExtra("Amb", 0);
    request.putExtra("Ind", (report.readIndication(buffer, buffer.length)).clone());
    // Splits the packed pressure, so 7864400 gives "120 / 80".
    request.putExtra("BP", report.getBloodPressure() / 65536 + " / " + report.getBloodPressure() % 65536);
    request.putExtra("SpO2", "" + report.getSpo2());
    long reading = report.getTemperature();
    // Tenths become text, so 986 gives "98.6".
    request.putExtra("Temp", (reading / 10) + "."  + (reading % 10));
    request.putExtra("Tech", report.getTechnician());
    request.putExtra("WS", report.getDateStamp());
    if(report.getSmoking() == SmokingStatus.SMOKE_NO)
        request.putExtra("Smoke", 1);
    else if(report.getSmoking() == SmokingStatus.SMOKE_YES)
        request.putExtra("Smoke", 2);
    else if(report.getSmoking() == SmokingStatus.SMOKE_QUITUNK)
        request.putExtra("Smoke", 3);
    else
        request.putExtra("Smoke", 0);
    if(report.getAlcohol() == AlcoholLevel.ALC_NO)
        request.putExtra("Alcohol", 1);
    else if(report.getAlcohol() == AlcoholLevel.ALC_YES)
        request.putExtra("Alcohol", 2);
    else if(report.getAlcohol() == AlcoholLevel.ALC_MODERATE)
        request.putExtra("Alcohol", 3);
    else
        request.putExtra("Alcohol", 0);
    if(report.getFamilyHistory() == FamilyState.FAM_NO)
        request.putExtra("Family", 1);
    else if(report.getFamilyHistory() == FamilyState.FAM_YES)
        request.putExtra("Family", 2);
    else
        request.putExtra("Family", 0);
    if(report.getPace() == PaceType.PACE_NO)
        request.putExtra("Pace", 1);
    else if(report.getPace() == PaceType.PACE_FIXED)
        request.putExtra("Pace", 2);
    else if(report.getPace() == PaceType.PACE_DEMAND)
        request.putExtra("Pace", 3);
    else if(report.getPace() == PaceType.PACE_OTHER)
        request.putExtra("Pace", 4);
    else
        request.putExtra("Pace", 0);
    request.putExtra("Attend", report.getAttending());
    request.putExtra("Refer", report.getReferringPhysician());
    request.putExtra("Clinic", report.getClinic());
    request.putExtra("Room", "" + report.getRoom());
    // The 'Release' text comes from formatClassified, cut at the first NUL, and readEditResult
    // parses it back the same way as 'Dob'.
    info = (new String(report.formatClassified(buffer, buffer.length)));
    value = info;
    pos = value.indexOf(0);
    if(pos >= 0)
        value = value.substring(0, pos);
    request.putExtra("Release", value);
    request.putExtra("Meds", (report.readMedications(buffer, buffer.length)).clone());
    request.putExtra("Dur", (report.formatElapsed(buffer, buffer.length)).clone());
    // Channel count, sample rate and gain come from the rhythm waveform; without one, all three
    // fields read "NA".
    if(report.getRhythm() != null) {
        request.putExtra("Chan", "" + report.getRhythm().getChannelCount());
        request.putExtra("sr", "" + report.getRhythm().getSampleRate());
        request.putExtra("q", "" + report.getRhythm().getGain());
    }
    else {
        request.putExtra("Chan", "NA");
        request.putExtra("sr", "NA");
        request.putExtra("q", "NA");
    }
    request.putExtra("Dev", report.getDeviceModel());
    request.putExtra("sn", report.getDeviceSerial());
    request.putExtra("fw", report.getDeviceFirmware());
    // Each of the three values is split at 1000 into a whole part and a remainder, so 3700 prints
    // as "3.700".
    request.putExtra("batt", (report.getRrInterval() / 1000) + "." + (report.getRrInterval() % 1000) + " V  (" +
    		(report.getQtInterval() / 1000) + "." + (report.getQtInterval() % 1000) + " V  -  " +
    		(report.getPrInterval() / 1000) + "." + (report.getPrInterval() % 1000) + " V)");
    // TimeSpanA is shown with two decimals taken from hundredths, so 150 gives "1.50" and 5 gives
    // "0.05"; TimeSpanB is printed as it is.
    request.putExtra("bw", (report.getTimeSpanA() / 100) + "." +
    		((report.getTimeSpanA() / 10) % 10) + "" + (report.getTimeSpanA() % 10) +
    		" - " + report.getTimeSpanB() + " Hz");
    request.putExtra("eif", formatLineFrequency(report.getMainsFrequency()));
    request.putExtra("arf", formatFilter(report.getModeCode()));
    request.putExtra("blf", formatOnOff(report.hasExtraFlag()));
    request.putExtra("td", report.formatPatientLine(buffer, buffer.length));
    // Builds one text line per annotation: channel/num/time, then minute:second, a tab, the label,
    // a tab and the action name, ending in a carriage return. Example: channel 3, num 7, minute 5
    // and second 9 give "03/07/<time> 05:09".
    if (report.getDevice() != null) {
    	String audit = "";
		AnnotationBuffer log = report.getDevice();
		for (int ix = 0, lim = (int)log.size() ; ix < lim ; ++ix) {
			Annotation2 elt = log.get(ix);
			// The action flags are tested in order, so an entry with several flags set takes the
			// first match.
			String cmd = elt.isCreate() ? "Create" : elt.isUpdate() ? "Update" : elt.isCardInt() ? "Interp Request" : "Unknown"; 
			String lbl = new String(elt.getLabel());
		    // The label is kept only up to a NUL found after its first character; with no NUL, or
		    // a NUL at the start, it becomes empty.
		    pos = lbl.indexOf(0);
		    if(pos > 0)
		        lbl = lbl.substring(0, pos);
		    else
		        lbl = "";
			audit = audit + twoDigits(elt.getChannel()) + "/" +
					twoDigits(elt.getNum()) + "/" + elt.getTime();
					audit += " " + twoDigits(elt.getMinute()) + ":"
					+ twoDigits(elt.getSecond());
			audit += "\t" +  lbl;
			audit += "\t" + cmd + "\r";
		}
		request.putExtra("Audit", audit);
	}
	else
		request.putExtra("Audit", "***");
    // Request code 100 routes the result to readEditResult.
    startActivityForResult(request, 100);
	}

 
    /**
     * Finish with failure condition
     * @param error Error string
     */
	void finishWithError(String error)
	  { Intent result;
      // The message travels under 'ERROR STRING' in a RESULT_CANCELED result intent.
      result = new Intent();
      result.putExtra("ERROR STRING", error);
        setResult(RESULT_CANCELED, result);
        finish();
	  }

	  
	private int readViewResult(Intent data)
	{
	// The viewer changes nothing in the report and only picks the next screen; the fallback
	// nextStep is 501, which reopens the viewer.
	if(data == null)
		return(nextStep);
	return(data.getIntExtra("Navigate", nextStep));
	}

	
	private String formatFilter(long mode)
	{
	// Mode 2, and any value other than 0, 1 and 3, shows as an empty string.
	if(mode == 0)
		return("None");
	else if(mode == 1)
		return("Standard");
	else if(mode == 3)
		return("CA Filter");
	else
		return("");
	}

	
	private void startEcgView()
	{ Intent request;
    int index;
    int count;

    // Set first, so an empty return reopens the viewer.
    nextStep = 501;
    request = new Intent(this, ActivityEcgView.class);
    // Without a report or a rhythm waveform, the viewer starts with no sample extras.
    if((report != null) && (report.getRhythm() != null)) {
        try {
            // Copies eight leads sample by sample into separate arrays, sent as Chan0 to Chan7 in
            // the order I, II, V1 to V6, together with the length, sample rate and gain.
            Waveform data = report.getRhythm();
            count = data.getSampleCount();
            int[] I = new int[count];
            int[] II = new int[count];
            int[] V1 = new int[count];
            int[] V2 = new int[count];
            int[] V3 = new int[count];
            int[] V4 = new int[count];
            int[] V5 = new int[count];
            int[] V6 = new int[count];
            for(index = 0; index < count; ++index) {
                I[index] = data.getSample(Channel.CHAN_I, index);
                II[index] = data.getSample(Channel.CHAN_II, index);
                V1[index] = data.getSample(Channel.CHAN_V1, index);
                V2[index] = data.getSample(Channel.CHAN_V2, index);
                V3[index] = data.getSample(Channel.CHAN_V3, index);
                V4[index] = data.getSample(Channel.CHAN_V4, index);
                V5[index] = data.getSample(Channel.CHAN_V5, index);
                V6[index] = data.getSample(Channel.CHAN_V6, index);
            }
            request.putExtra("ChannelLength", count);
            request.putExtra("SR", data.getSampleRate());
            request.putExtra("QNT", data.getGain());
            request.putExtra("Chan0", I);
            request.putExtra("Chan1", II);
            request.putExtra("Chan2", V1);
            request.putExtra("Chan3", V2);
            request.putExtra("Chan4", V3);
            request.putExtra("Chan5", V4);
            request.putExtra("Chan6", V5);
            request.putExtra("Chan7", V6);
        }
        catch(Exception e) {
        	// A failure while reading samples is logged; the extras are added only after the loop,
        	// so the viewer then starts without them.
        	e.printStackTrace();
            logger.logExceptionMessage(this.toString());
        }
    }
    // Request code 101 routes the result to readViewResult.
    startActivityForResult(request, 101);
	}

	
    /**
     * Gather results from the Summary activity
     * @param data Results intent from the Summary activity
     * @return Next navigation step
     */
    private int readSummaryResult(Intent data)
	{ int result;
    String interpretation;
    String action;
    String text;
    char[] buffer = new char[4096];
    CalendarTime clock = new CalendarTime();

    // A null intent returns nextStep (502) and reopens the summary.
    if(data == null) {
        result = nextStep;
    }
    else {
        if(report != null) {
            interpretation = data.getStringExtra("Interp");
            action = data.getStringExtra("Action");
            // The returned interpretation is compared with the report's current raw text, cut at
            // its NUL, and is written only when needed, so an unchanged return doesn't restamp it
            // with the current user and time.
            if((interpretation != null) && (action != null)) {
                text = String.valueOf(report.readRawData(buffer, buffer.length));
                int pos = text.indexOf(0);
                if(pos >= 0)
                    text = text.substring(0, pos);
                // 'O' records an overread when the report isn't yet overread or the text differs.
                // 'C' does the same for a confirmation and sets the attending name from the user.
                // Any other action records an overread only when the text differs.
                if(action.startsWith("O")) {
                    if( !report.isOverread() ||  !text.equals(interpretation)) {
                        report.setDateText((user + (char)0).toCharArray());
                        report.setOverreadInterpretation(clock.getNow(), (interpretation + (char)0).toCharArray());
                    }
                }
                else if(action.startsWith("C")) {
                    if( !report.isConfirmed() ||  !text.equals(interpretation)) {
                        report.setAttending((user + (char)0).toCharArray());
                        report.setConfirmedInterpretation(clock.getNow(), (interpretation + (char)0).toCharArray());
                    }
                }
                else {
                    if( !text.equals(interpretation)) {
                        report.setDateText((user + (char)0).toCharArray());
                        report.setOverreadInterpretation(clock.getNow(), (interpretation + (char)0).toCharArray());
                    }
                }
            }
        }
        // Without a 'Navigate' extra the result is 1, which matches no screen, so the dispatcher
        // starts nothing.
        result = data.getIntExtra("Navigate", 1);
    }
    return(result); 
	}

	
    /**
     * Format and submit data for the Summary activity
     */
	private void startSummary()
	{ String text;
	Intent request;
    char[] buffer = new char[4096];

    // Set first, so an empty return reopens the summary.
    nextStep = 502;
    request = new Intent(this, ActivitySummary.class);
    if(report.isDirty())
        request.putExtra("Modified", true);
    else
        request.putExtra("Modified", false);
    text = (new String(report.formatNameForward(buffer, buffer.length)));
    int pos = text.indexOf(0);
    if(pos > 0)
        text = text.substring(0, pos);
    text = ("Resting - " + text + " (");
    String info = (new String(report.formatPatientLine(buffer, buffer.length)));
    pos = info.indexOf(0);
    if(pos > 0)
        info = info.substring(0, pos);
    text += info;
    text += ")";
    request.putExtra("Title", text);
    request.putExtra("Interp", (report.readRawData(buffer, buffer.length)).clone());
    // The status text comes from formatDescriptor with the fixed code 914 and is cloned because
    // the buffer is shared.
    request.putExtra("Status", (report.formatDescriptor(new PlatformAdapter(this), 914, buffer, buffer.length)).clone());
    // The action letter follows the report state, testing original first, then overread, then
    // confirmed; when none of these holds, no 'Action' extra is sent.
    if(report.isOriginalState())
        request.putExtra("Action", "A");
    else if(report.isOverread())
        request.putExtra("Action", "O");
    else if(report.isConfirmed())
        request.putExtra("Action", "C");
    // Interval and axis values come from the header of measurement set 0; when there is none, each
    // is sent as 0.
    LeadSet interp = report.getMeasurement(0);
    if(interp != null) {
        EcgRecord header = interp.header;
        request.putExtra("HR", header.getHeartRate());
        request.putExtra("PR", header.getPrInterval());
        request.putExtra("QRS", header.getQrsDuration());
        request.putExtra("QT", header.getQtInterval());
        request.putExtra("QTc", header.getQtcInterval());
        request.putExtra("PAX", header.getPAxis());
        request.putExtra("RAX", header.getQrsAxis());
        request.putExtra("TAX", header.getTAxis());
    }
    else {
        request.putExtra("HR", 0);
        request.putExtra("PR", 0);
        request.putExtra("QRS", 0);
        request.putExtra("QT", 0);
        request.putExtra("QTc", 0);
        request.putExtra("PAX", 0);
        request.putExtra("RAX", 0);
        request.putExtra("TAX", 0);
    }
    // Request code 102 routes the result to readSummaryResult.
    startActivityForResult(request, 102);
	}

	
	private void saveRecord()
	{ CalendarTime clock;

    // Both buttons are hidden while saving; on failure only OK comes back, wired to retryListener.
    message.setText("Saving Record - Please wait");
    okButton.setVisibility(View.INVISIBLE);
    cancelButton.setVisibility(View.INVISIBLE);
    clock = new CalendarTime();
    // A dbIndex of 0, which is the default when the launching intent had no 'DbIdx', is refused as
    // a remote test.
    if(dbIndex != 0) {
        report.setSessionStart(dbIndex);
        // Stamps the change as an update by the current user before processTestFile writes the
        // test out.
        report.sendToDevice(AccessType.AT_UPDATE, clock, (user + (char)0).toCharArray());
        if(loader.processTestFile(this, report, 0, 1)) {
            // After a good save the dirty flag is cleared and the dispatcher is entered directly
            // with code 103, where getSavedCode returns the screen last opened. Example: if the
            // summary was the last screen, nextStep is still 502, so the summary opens again.
            report.clearDirty();
            onActivityResult(103, RESULT_CANCELED, null);
        }
        else {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(retryListener);
            message.setText("Failed to save test.");
        }
    }
    else {
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(retryListener);
        message.setText("Cannot save remote test.");
    }
	}


	private void startReport()
	{ Intent request;

    // The PDF is written on this thread before the report screen opens; its return (code 104) goes
    // back to the screen last opened via getReportCode.
    new PdfReportWriter(logger).write(report);
    request = new Intent(this, ActivityReport.class);
	startActivityForResult(request, 104);
	}


	private void confirmExit()
	{
	// Only a report with unsaved changes asks first, with OK wired to discardListener and Cancel
	// to returnToEditListener; otherwise the viewer closes with RESULT_OK.
	if((report != null) && report.isDirty()) {
		message.setText("Test Record Modified\nPress [ OK ] to Exit and Discard Changes.\nPress [ Cancel ] to Return to Edit Session.");
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(discardListener);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(returnToEditListener);
	}
	else {
		setResult(RESULT_OK, new Intent());
		finish();
	}
	}

	
	private int getSavedCode()
	{
	// Returns the field rather than a fresh code, so after a save the screen opened last comes up
	// again.
	return(nextStep);
	}


	private int getReportCode()
	{
	// Like getSavedCode, used when the report screen returns.
	return(nextStep);
	}


	String twoDigits(int value)
	{
	// Pads single digits with a leading zero: 5 gives "05", and 12 stays "12".
	return(value < 10 ? "0" + value : "" + value);	
	}


    /**
     * Dispatcher for callback results from child activities
     *
     * @param request   Request code
     * @param result    Result code
     * @param data      Intent from callback
     */
    @Override
	protected void onActivityResult(int request, int result, Intent data)
	{ int nextStep;
	
    super.onActivityResult(request, result, data);
    // The local nextStep hides the field, so the field keeps the code of the screen last started,
    // which the read methods use as their fallback.
    nextStep = 0;
    // Request codes 100 to 104 name the child that returned; any other code returns here without
    // navigating.
    switch(request) {
        case 100:
            nextStep = readEditResult(data);
            break;
        case 101:
            nextStep = readViewResult(data);
            break;
        case 102:
            nextStep = readSummaryResult(data);
            break;
        case 103:
            nextStep = getSavedCode();
            break;
        case 104:
            nextStep = getReportCode();
            break;
        default:
            return;
    }
    // The chosen step launches the next screen or action; any unlisted value, such as 1 from a
    // summary with no 'Navigate', leaves the viewer showing its message screen.
    switch(nextStep) {
        case 500:
            startEditor();
            break;
        case 501:
            startEcgView();
            break;
        case 502:
            startSummary();
            break;
        case 503:
            saveRecord();
            break;
        case 504:
            startReport();
            break;
        case 505:
            confirmExit();
            break;
        default:
            break;
    }
	}


	@Override
	public void onBackPressed()
	{
	// Back goes through confirmExit, so unsaved edits prompt instead of closing.
	confirmExit();
	}

	
	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState Instance to be initialized
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{ char[] buffer = new char[256];
      SignalInfo info;
      String pathName;
      String title;
      int length;
      char value;
      String text;
      
    super.onCreate(savedInstanceState);
    // DbIdx defaults to 0, which later makes saveRecord refuse to save. A missing ScpFile leaves
    // pathName null, and the NullPointerException from pathName.toCharArray() falls into the catch
    // below.
    dbIndex = getIntent().getIntExtra("DbIdx", 0);
    pathName = getIntent().getStringExtra("ScpFile");
    user = getIntent().getStringExtra("User");
    
  	// The logger must exist before any path can finish, because onDestroy logs through it.
  	logger = new CardiologyLogger(new PlatformAdapter(this));
  	logger.logOutgoingService2("RestView");


	setContentView(R.layout.message);
	message = (TextView) findViewById(R.id.message);
    TextView labelHandle = (TextView)findViewById(R.id.title);
    okButton = (Button)findViewById(R.id.ok);
    cancelButton = (Button)findViewById(R.id.cancel);
    // If any view is missing, the activity finishes with an error instead of loading the test.
    if((labelHandle == null) || (message == null) ||
    		(okButton == null) || (cancelButton == null)) {
        finishWithError("Invalid RestView Layout");
    }
    else {
        labelHandle.setText("Resting Viewer");
        message.setText("Opening Record");
        try {
            report = new EcgReport();
            loader = new QrsTestServer(new PlatformAdapter(ActivityRestView.this));
            info = new SignalInfo();
            loader.fetchTestLegacy(report, 0);
            // When checkFileName fails or reports a maxValue of 50 or less, only an error is
            // logged, and loading continues without the rhythm and measurement setup.
            if( !loader.checkFileName(pathName.toCharArray(), info) ||  (info.maxValue <= 50)) {
                logger.logOemError(this.toString(), 1, "No rhythm data");
            }
            else {
                report.initRhythm((int)info.lastValue, info.channels, (int)info.minValue, (int)info.maxValue, (int)info.firstValue);
                // The buffer length comes from the file info: minValue 5000 and maxValue 500 give
                // 5000*5/500 = 50.
                length = (int)(info.minValue * 5 / info.maxValue);
                report.initEcgMeasure1(length, LeadType.LEADTYP_STANDARD);
                report.initBuffer(length, 3200);
                report.addMeasure(LeadType.LEADTYP_STANDARD, 12, (int)info.maxValue, (int)info.maxValue, (int)info.firstValue);
            }
            report.setFileName(pathName.toCharArray());
            // fetchTest fills the report from the named file; a failure closes the viewer with the
            // file name in the message.
            if( !loader.fetchTest(report)) {
                finishWithError("Failed to fetch local test " + pathName);
            }
            else {
                // The freshly loaded record starts clean, so exiting without edits doesn't prompt.
                report.clearDirty();
                text = (new String(report.formatNameForward(buffer, buffer.length)));
                value = 0;
                // The log title is the name cut at its NUL; with no NUL, or a NUL at the start,
                // the full text is used.
                length = text.indexOf(value);
                if(length > 0) {
                    title = text.substring(0, length);
                }
                else {
                    title = text;
                }
                logger.logOemMessage("Test '" + title + "' fetched successfully");
                // The waveform viewer is the first screen; from there each child's 'Navigate'
                // value drives the flow.
                startEcgView();
            }
        }
        catch(Exception e) {
            // Any exception during loading closes the viewer with a generic error.
            finishWithError("Failed to fetch local test.");
        }
    }

	}

	
	/**
	 * Perform any final cleanup before an instance is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
	// Logs the viewer's exit, matching the entry logged in onCreate.
	logger.logIncomingService("RestView");				
	super.onDestroy();
	}

}
