/*
 * On click, it checks that PID, first name and last name are all filled, then stores them on the
 * patient info and the report. It stamps the report with the current time and sends it to the
 * device for creation. It then asks QrsTestServer to run the test under the file name
 * "A<sessionStart>.scp". A blank field or a failed run shows an alert instead.
 */
package app.valnonex;

import android.view.View;

import app.core.CalendarTime;
import app.core.PlatformAdapter;
import qrs.ecg.AccessType;
import qrs.ecg.DateTime;
import qrs.ecg.RegistryConfig;
import qrs.test.QrsTestServer;

import java.util.Calendar;

class SaveTestClickListener implements View.OnClickListener {
    SaveTestClickListener( ActivityTabNew o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        o.logger.logAction( "Save New Test" );
        // The clock is read once here, so every date and time field below comes from the same
        // instant.
        Calendar now = Calendar.getInstance();
        DateTime dateTime = new DateTime();

        QrsTestServer server = new QrsTestServer( new PlatformAdapter( o.getBaseContext() ) );
        new SetupHelper( new PlatformAdapter( o.getBaseContext() ), new RegistryConfig( new PlatformAdapter( o.getBaseContext() ) ) );
        CalendarTime calendarTime = new CalendarTime();

        String last = o.lastNameEdit.getText().toString();
        String first = o.firstNameEdit.getText().toString();
        String id = o.pidEdit.getText().toString();
        if ( last.length() > 0 && first.length() > 0 && id.length() > 0 ) {
            o.patientInfo.setLastName( last );
            o.patientInfo.setFirstName( first );
            o.patientInfo.setPid( id );
            dateTime.date.year = (short) now.get( Calendar.YEAR );
            // Calendar months count from 0, so 1 is added. MONTH 0 becomes 1.
            dateTime.date.month = (byte) (now.get( Calendar.MONTH ) + 1);
            dateTime.date.day = (byte) (now.get( Calendar.DAY_OF_MONTH ));
            dateTime.time.hour = (byte) (now.get( Calendar.HOUR_OF_DAY ));
            dateTime.time.minute = (byte) (now.get( Calendar.MINUTE ));
            dateTime.time.second = (byte) (now.get( Calendar.SECOND ));
            // Milliseconds become hundredths by integer division. For example, 987 ms gives 98.
            dateTime.time.hundredths = (byte) (now.get( Calendar.MILLISECOND ) / 10);

            // The report takes NUL-terminated char arrays, so '\0' is appended to each string. The
            // middle name part is passed as null.
            o.report.setMedCode( (id + '\0').toCharArray() );
            o.report.setNameParts( (first + '\0').toCharArray(), null, (last + '\0').toCharArray() );
            o.report.setStartStamp( calendarTime.getNow() );
            // The session start is in whole seconds. It also names the file below, so 12345 gives
            // "A12345.scp".
            o.report.setSessionStart( System.currentTimeMillis() / 1000L );
            o.report.sendToDevice( AccessType.AT_CREATE, calendarTime, "login.User()\0".toCharArray() );
            String description = "A" + o.report.getSessionStart() + ".scp";
            // Only a false result from runTest raises the failure alert. The report has already
            // been sent to the device by then.
            if ( !server.runTest( v.getContext(), o.report, (description + '\0').toCharArray(), 0 ) )
                o.logger.showAlert( o, "Test Record Save Failed" );
        }
        else
            o.logger.showAlert( o, "PID, Last Name or First Name cannot be blank" );
    }

    private final ActivityTabNew o;
}
