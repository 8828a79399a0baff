/*
 * Holds one patient's demographics: surname, forename, city and referrer in 32-character
 * zero-terminated arrays, a 16-character code, integer measurements and a public account id, on
 * top of the ScanSettings fields. Each text setter takes a CharString, cuts it to 31 characters,
 * terminates it and turns trailing blanks into '\0'. A null argument empties the field. Numeric
 * setters store their argument without any range check. The reserved counters are private and only
 * set by the constructor.
 */
package qrs.report;

import app.core.CharString;

import qrs.ecg.ScanSettings;

/**
 * Patient demographic data, stored as zero-terminated text and integers.
 */
public class PatientInfo extends ScanSettings {
    /** Internal temporary code. */
    private char[] code = new char[16];
    private int sex;
    private int heightCm;
    /** Surname. */
    private char[] surname = new char[32];
    /** Forename. */
    private char[] forename = new char[32];
    /** City. */
    private char[] city = new char[32];
    /** Referring physician. */
    private char[] referrer = new char[32];
    private int weightKg;
    private int ageYears;
    private int diagnosisCode;
    private int durationMin;
    private int pressureSys;
    private int pressureDia;
    private int heartRate;
    /** Account id from the remote account login. */
    public long accountId;
    /* Reserved counters*/
    private int reserved1;
    /**
     * Like reserved1, these are never read or written outside the constructor.
     */
    private int reserved2;
    private int reserved3;
    private int reserved4;
    private int reserved5;
    private int reserved6;

    public PatientInfo() {
        // New Java char arrays already hold '\0' and int fields 0, so these assignments restate
        // the starting values.
        for (int i = 0; i < code.length; i++) {
            code[i] = '\0';
        }
        sex = 0x00000000;
        heightCm = 0x00000000;
        for (int i = 0; i < code.length; i++) {
            surname[i] = '\0';
        }
        for (int i = 0; i < code.length; i++) {
            forename[i] = '\0';
        }
        for (int i = 0; i < code.length; i++) {
            city[i] = '\0';
        }
        for (int i = 0; i < code.length; i++) {
            referrer[i] = '\0';
        }
        weightKg = 0x00000000;
        ageYears = 0x00000000;
        diagnosisCode = 0x00000000;
        durationMin = 0x00000000;
        pressureSys = 0x00000000;
        pressureDia = 0x00000000;
        heartRate = 0x00000000;
        reserved1 = 0x00000000;
        reserved2 = 0x00000000;
        reserved3 = 0x00000000;
        reserved4 = 0x00000000;
        reserved5 = 0x00000000;
        reserved6 = 0x00000000;
    }
    
    /** Copies internal temporary code. */
    private void copyCode(final char[] newCode) {
    	// Copies at most 15 characters and always terminates, so code keeps room for its '\0'.
    	// newCode must hold a '\0' within its first 15 elements or be at least 15 long. For
    	// example, "ABC" then '\0' stores A, B, C, '\0'. A null array empties the code.
    	int i = 0;
    	
    	if (null != newCode) {
			while ((i < code.length - 1) && (newCode[i] != '\0')) {
				code[i] = newCode[i];
				i++;
			}
				
			code[i] = '\0';
		} 
    	else {
    		code[0] = '\0';
    	}
    }
    
    /** Sets internal temporary code. */
    public void setCode(CharString newCode){
    	// A null argument leaves the code unchanged, unlike copyCode(null), which empties it.
    	if (null != newCode) {
    		copyCode(newCode.toCharArray2());
    	}
    }
    
    /** Sets patient sex. */
    public void setSex(final int newSex) {
        sex = newSex;
	}

    /** Sets patient surname, dropping trailing blanks. */
    public void setSurname(final CharString newSurname) {
        // maxLen is the smaller of 31 and the input length, so the terminator always fits.
        // Example: "Lee  " (5 characters) copies five characters and writes '\0' at 5. The trim
        // loop then turns positions 4 and 3 into '\0' and stops at 'e', leaving "Lee". An
        // all-blank input ends up empty.
        if (null != newSurname) {
            int i = 0;
            int maxLen = surname.length - 1;

            if (maxLen > newSurname.length()) {
                maxLen = newSurname.length();
            }

            while (i < maxLen) {
                surname[i] = newSurname.charAt(i);
                i++;
            }

            surname[i] = '\0';

            i -= 1;
            while ((i >= 0) && (surname[i] == ' ')) {
                surname[i] = '\0';
                i--;
            }
        } else {
            surname[0] = '\0';
        }
	}

    /** Returns the end time. */
    @Override
    public long getEndTime() {
        // Returns the inherited endTime, which this class never sets.
        return endTime;
    }

    /** Sets patient height. */
	public void setHeightCm(final int newHeightCm) {
	    heightCm = newHeightCm;
	}

    /** Sets referring physician, dropping trailing blanks. */
    public void setReferrer(final CharString newReferrer) {
        // Same 31-character cut and trailing-blank trim as setSurname; a 40-character referrer
        // keeps its first 31 characters before trimming.
        if (null != newReferrer) {
            int i = 0;
            int maxLen = referrer.length - 1;

            if (maxLen > newReferrer.length()) {
                maxLen = newReferrer.length();
            }

            while (i < maxLen) {
                referrer[i] = newReferrer.charAt(i);
                i++;
            }

            referrer[i] = '\0';

            i -= 1;
            while ((i >= 0) && (referrer[i] == ' ')) {
                referrer[i] = '\0';
                i--;
            }
        } else {
            referrer[0] = '\0';
        }
	}

    /** Sets patient weight. */
	public void setWeightKg(final int newWeightKg) {
	    weightKg = newWeightKg;
	}

    /** Sets city, dropping trailing blanks. */
    public void setCity(final CharString newCity) {
        // Same cut and trim as setSurname; a null city empties the field by writing '\0' at
        // position 0.
        if (null != newCity) {
            int i = 0;
            int maxLen = city.length - 1;

            if (maxLen > newCity.length()) {
                maxLen = newCity.length();
            }

            while (i < maxLen) {
                city[i] = newCity.charAt(i);
                i++;
            }

            city[i] = '\0';

            i -= 1;
            while ((i >= 0) && (city[i] == ' ')) {
                city[i] = '\0';
                i--;
            }
        } else {
            city[0] = '\0';
        }
	}

    /** Returns internal temporary code. */
    public char[] getCode() {
    	// Returns the internal array, so a caller's changes alter the stored code.
    	return code;
    }
    
    /** Returns patient sex. */
    public int getSex() {
    	return sex;
    }
    
    /** Sets patient age. */
	public void setAgeYears(final int newAgeYears) {
        ageYears = newAgeYears;
	}

    /** Sets patient forename, dropping trailing blanks. */
    public void setForename(final CharString newForename) {
        // Same cut and trim as setSurname; a forename of only blanks is stored as empty.
        if (null != newForename) {
            int i = 0;
            int maxLen = forename.length - 1;

            if (maxLen > newForename.length()) {
                maxLen = newForename.length();
            }

            while (i < maxLen) {
                forename[i] = newForename.charAt(i);
                i++;
            }

            forename[i] = '\0';

            i -= 1;
            while ((i >= 0) && (forename[i] == ' ')) {
                forename[i] = '\0';
                i--;
            }
        } else {
            forename[0] = '\0';
        }
	}
    
    /** Returns patient height. */
	public int getHeightCm() {
	    return heightCm;
	}

    /** Sets diagnosis code. */
	public void setDiagnosisCode(final int newDiagnosisCode) {
        diagnosisCode = newDiagnosisCode;
	}
	
    /** Returns patient weight. */
    public int getWeightKg() {
    	return weightKg;
    }
    
    /** Sets duration. */
    public void setDurationMin(final int newDurationMin) {
    	durationMin = newDurationMin;
    }
   
    /** Returns patient age. */
    public int getAgeYears() {
    	return ageYears;
    }
    
    /** Sets systolic pressure measurement. */
    public void setPressureSys(final int newPressureSys) {
    	pressureSys = newPressureSys;
    }
    
    /** Returns diagnosis code. */
    public int getDiagnosisCode() {
    	return diagnosisCode;
    }
    
    /** Sets diastolic pressure measurement. */
    public void setPressureDia(final int newPressureDia) {
    	pressureDia = newPressureDia;
    }
    
    /** Returns duration. */
    public int getDurationMin() {
    	return durationMin;
    }
    
    /** Sets heart rate value. */
    public void setHeartRate(final int newHeartRate) {
    	heartRate = newHeartRate;
    }
    
    /** Returns systolic pressure. */
    public int getPressureSys() {
    	return pressureSys;
    }  
    
    /** Returns diastolic pressure. */
    public int getPressureDia() {
    	return pressureDia;
    }  
    
    /** Returns heart rate value. */
    public int getHeartRate() {
    	return heartRate;
    }
}
