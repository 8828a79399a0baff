package emr.uai;

import app.core.CharString;
import app.core.HttpConnector;
import app.core.PlatformAdapter;
import qrs.report.PatientInfo;
import utility.Logger.CardiologyLogger;

/// This class provides methods to verify a user record.

public class AccountActivator
{
    /**
     * Labels for the activation log line. Each array ends with a 0 element, like the caller's
     * char[] fields. Together they give "Activate Account <account> [Name: <name> User: <user>
     * Tel: <tel> Org: <org> Email: <email>]".
     */
    private static char[] activateHeader = new char[] {'A','c','t','i','v','a','t','e',
                                                       ' ','A','c','c','o','u','n','t',' ',0};
    private static char[] nameLabel = new char[] {' ','[','N','a','m','e',':',' ',0};
    private static char[] userLabel = new char[] {' ','U','s','e','r',':',' ',0};
    private static char[] telLabel = new char[] {' ','T','e','l',':',' ',0};
    private static char[] orgLabel = new char[] {' ','O','r','g',':',' ',0};
    private static char[] emailLabel = new char[] {' ','E','m','a','i','l',':',' ',0};
    private static char[] closeBracket = new char[] {']',0};

    private CardiologyLogger log;          ///< Debugging log.
    private PlatformAdapter connection;  ///< Platform context.


// ********************************************************************************
/// Class constructor.
/// @param ctx Platform context.
/// @param msg Debugging log.

    public AccountActivator(PlatformAdapter ctx, CardiologyLogger msg)
    {
        assert ctx != null;
        assert msg != null;

        log = msg;
        connection = ctx;
    }


// *****************************************************************************************
/// This method looks up a remote test id given the sequence number.
/// @param test The test sequence number.
/// @return test id.

    public long lookupTestId(int test)
    {
        // Stays -1 when building the service or the remote call throws; otherwise it is whatever
        // getAccountUsage returns.
        long testId = -1;
        HttpConnector session;
        AccountService station;

        try {
            // Every call opens its own HttpConnector and AccountService, and nothing is kept
            // between calls.
            session = new HttpConnector(log);
            station = new AccountService(connection,session,log);

            testId = station.getAccountUsage(test);
        }
        catch(Exception e1) {
            log.logMemoryError(toString(),0);
        }

        return(testId);
    }


// ********************************************************************************************
/// This method updates the timestamp of a test record.
/// @param test The test id.
/// @param timestamp The update timestamp.
/// @return True if successful, false otherwise.

    public boolean updateTestTimestamp(int test, long timestamp)
    {
        boolean isUpdated = false;
        HttpConnector session;
        AccountService station;
        boolean result;

        try {
            session = new HttpConnector(log);
            station = new AccountService(connection,session,log);

            result = station.updateBalance(test,timestamp);

            // Any exception is logged and leaves the result false.
            if (result) isUpdated = true;
        }
        catch(Exception e1) {
            log.logMemoryError(toString(),0);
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
        HttpConnector session;
        AccountService station;
        boolean result;
        int test;

        assert info != null;

        try {
            session = new HttpConnector(log);
            station = new AccountService(connection,session,log);

            test = station.fetchUserAccount(user,password);

            // Only a positive id counts as a match. Zero or negative leaves info untouched and
            // returns false.
            if (test > 0) {
                // The id is set before fetchAccountInfo so that it travels in info. It stays set
                // even when that fetch fails.
                info.accountId = test;
                result = station.fetchAccountInfo(info);

                if (result) isFound = true;
            }
        }
        catch(Exception e1) {
            log.logMemoryError(toString(),0);
        }

        return(isFound);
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

    public boolean requestActivation(char[] account, char[] user, char[] password, char[] name,
                                     char[] tel, char[] org, char[] email, char[] contact, int status)
    {
        CharString str;
        HttpConnector session;
        AccountService station;
        boolean result;

        try {
            // The log line carries account, name, user, tel, org and email. Password, contact and
            // status are never added to it.
            str = new CharString();
            str.appendChars(activateHeader);
            str.appendChars(account);
            str.appendChars(nameLabel);
            str.appendChars(name);
            str.appendChars(userLabel);
            str.appendChars(user);
            str.appendChars(telLabel);
            str.appendChars(tel);
            str.appendChars(orgLabel);
            str.appendChars(org);
            str.appendChars(emailLabel);
            str.appendChars(email);
            session = new HttpConnector(log);
            str.appendChars(closeBracket);
            log.logOemMessage(str.toCharArray2());
            station = new AccountService(connection,session,log);

            result = station.activateAccount(account,user,password,name,tel,org,email,contact,status);

            if (result) return(true);
        }
        catch(Exception e1) {
            log.logMemoryError(toString(),0);
        }

        return(false);
    }
}
