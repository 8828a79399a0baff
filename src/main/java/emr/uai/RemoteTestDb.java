package emr.uai;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import qrs.report.EcgRecord;
import qrs.report.PatientInfo;

/// This class provides access to a remote test database.

public class RemoteTestDb extends LoggedComponent
{
    /**
     * The three helpers are either all created or all null. Every public method checks its helper
     * and otherwise logs and returns its failure value.
     */
    private TestUploader uploader;
    private AccountActivator activator;
    private AnalysisScheduler scheduler;


// **********************************************************************
/// Class constructor.
/// @param ctx Platform context.

    public RemoteTestDb(PlatformAdapter ctx)
    {
        super(ctx);

        try {
            // This component is passed as the platform context, so all helpers share its context
            // and logger.
            uploader = new TestUploader(this,logger);
            activator = new AccountActivator(this,logger);
            scheduler = new AnalysisScheduler(this,logger);
        }
        catch(Exception e1) {
            // If any helper fails to construct, all of them are dropped so no method runs against
            // a partly built set.
            logger.logMemoryError(toString(),0);
            uploader = null;
            activator = null;
            scheduler = null;
        }
    }


// ********************************************************************************************
/// This method searches the database based on the time range.
/// @param accountId Account whose tests are listed.
/// @param from Starting timestamp, earliest test to be scanned.
/// @param to Ending timestamp, latest test to be scanned.
/// @param info Array of test information matching the search criteria
///   set to null to get the count of matches.
/// @param maxCount Maximum array size.
/// @param includeDeleted True to include deleted (hidden) tests, false otherwise.
/// @return Number of matching tests within the time range.

    public int searchTests(int accountId, CalendarTime from, CalendarTime to,
                           EcgRecord[] info, int maxCount, boolean includeDeleted)
    {
        int testCount = 0;

        if (uploader != null) {
             // The account id widens to long for the query; the long count is narrowed back to int.
             testCount = (int) uploader.queryTests(accountId,from,to,info,maxCount,includeDeleted);
        }
        else {
           logger.logMemoryError(toString(),0);
        }

        return(testCount);
    }


// ********************************************************************************************
/// This method uploads a new test record.
/// @param params Patient information.
/// @param progress Receives the percentage done in element 0.
/// @return Data file recordId, or zero if unsuccessful.

    public long addTest(EcgRecord params, int[] progress)
    {
        // Zero means failure on every path: null params, missing uploader, failed upload or failed
        // scheduling.
        long recordId = 0;

        if (uploader != null && params != null) {
            recordId = uploader.addTest(params,progress);

            if (recordId > 0 ) {
                // Analysis is requested only for flagged tests. With no scheduler the upload still
                // counts as successful.
                if (params.isScheduled() && scheduler != null) {   // schedule analysis if necessary
                    // Passes the account first and the new remote id second.
                    if (scheduler.scheduleAnalysis(params.procIndex,recordId)) {
                        logger.logOemMessage("Scheduled test analysis service");
                    }
                    else {
                        logger.logOemError("PbiRemoteDb",0,
                                           "Failed to schedule test analysis service");
                        // A scheduling failure yields zero even though the uploaded record is not
                        // removed here.
                        recordId = 0;
                    }
                }
            }
            else {
                logger.logOemError("PbiRemoteDb",1,"Failed to add test");
                recordId = 0;
            }
        }
        else {
            logger.logMemoryError(toString(),0);
        }

        return(recordId);
    }


// ********************************************************************************************
/// This method updates the timestamp of a test record.
/// @param test The test id.
/// @param timestamp The update timestamp.
/// @return True if successful, false otherwise.

    public boolean updateTestTimestamp(int test, long timestamp)
    {
        boolean isUpdated = false;

        if (activator != null ) {
            isUpdated = activator.updateTestTimestamp(test,timestamp);
        }
        else {
            logger.logMemoryError(toString(),0);
        }

        return(isUpdated);
    }


// ********************************************************************************************
/// This method retrieves a test record.
/// @param user Account user id.
/// @param password Account password.
/// @param info Record to store the data.
/// @return True if successful, false otherwise.

    public boolean fetchTestRecord(CharString user, CharString password, PatientInfo info)
    {
        boolean isFound = false;

        // A null info is rejected here, before it reaches the activator, which only asserts it.
        if (activator != null && info != null) {
            isFound = activator.fetchTestRecord(user,password,info);
        }
        else {
            logger.logMemoryError(toString(),0);
        }

        return(isFound);
    }


// *****************************************************************************************
/// This method removes a test record.
/// @param params Patient information.
/// @return True if successful, false otherwise.

    public boolean removeTest(EcgRecord params)
    {
        boolean isRemoved = false;

        // Null params are rejected here because the uploader methods only assert them.
        if (uploader != null && params != null) {
            isRemoved = uploader.removeTest(params);
        }
        else {
            logger.logMemoryError(toString(),0);
        }

        return(isRemoved);
    }


// *****************************************************************************************
/// This method requests a change to the account status.
/// @param account Account ID.
/// @param user User name.
/// @param password Password.
/// @param name User's name.
/// @param tel Contact phone number.
/// @param org Contact organization.
/// @param email Contact email address.
/// @param contact Description of contact.
/// @param status New status.
/// @return True if successful, false otherwise.

    public boolean requestActivation(char[] account, char[] user, char[] password, char[] name,
                                     char[] tel, char[] org, char[] email, char[] contact, int status)
    {
        boolean result;

        if (activator != null) {
            result = activator.requestActivation(account,user,password,name,tel,org,email,contact,status);
        }
        else {
           logger.logMemoryError(toString(),0);
           result = false;
        }

        return(result);
    }


// ********************************************************************************************
/// This method looks up a remote test id given the sequence number.
/// @param test The test sequence number.
/// @return test id.

    public long lookupTestId(int test)
    {
        // -1 is returned when no activator exists, matching the activator's own failure value.
        long testId = -1;

        if (activator != null ) {
            testId = activator.lookupTestId(test);
        }
        else {
            logger.logMemoryError(toString(),0);
        }

        return(testId);
    }


// ********************************************************************************************
/// This method uploads data for an existing test record.
/// @param params Patient information.
/// @param progress Receives the percentage done in element 0.
/// @return True if successful, false otherwise.

    public boolean updateTest(EcgRecord params, int[] progress)
    {
        boolean isUpdated = false;

        if (uploader != null && params != null) {
            isUpdated = uploader.updateTest(params,progress);
        }
        else {
            logger.logMemoryError(toString(),0);
        }

        return(isUpdated);
    }


// ********************************************************************************************
/// This method uploads data for the replaced channels in an existing test record.
/// @param params Patient information.
/// @param progress Receives the percentage done in element 0.
/// @return True if successful, false otherwise.

    public boolean replaceTestData(EcgRecord params, int[] progress)
    {
        boolean isUpdated = false;

        if (uploader != null && params != null) {
            isUpdated = uploader.replaceTestData(params,progress);
        }
        else {
            logger.logMemoryError(toString(),0);
        }

        return(isUpdated);
    }
}
