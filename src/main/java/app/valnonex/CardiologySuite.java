/*
 * Runs the app's session as a chain of child screens, each started with startActivityForResult
 * under a fixed request code, with onActivityResult dispatching on that code to start the next
 * screen. On a first start, onCreate checks the report database and templates, creates the report
 * encryption data, then routes to the setup login, the login, or straight to the account lookup.
 * The account lookup leads to the remote or the local tests. Their returned commands open
 * acquisition, registration, transfer, about, configuration and logger screens. The user,
 * password, account, balance and mode fields carry the session between these steps, and the last
 * three survive recreation through the saved bundle.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.CharString;
import app.core.PlatformAdapter;
import app.core.StorageFile;
import qrs.database.QrsDatabase;
import qrs.ecg.BeatInfo;
import qrs.ecg.PermissionFlags;
import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;
import qrs.procs.resting.RestingManager;
import qrs.q1cdlg.ReportImporter;
import utility.Logger.ActivityLogger;
import utility.Logger.CardiologyLogger;

public class CardiologySuite extends Activity {

    // set if the user and password are set at the registry
    CharString user, password;
    private CardiologyLogger logger;
    // help to check quickly if a setup is needed and if a setup login is needed
    private SetupHelper setup;
    /**
     * Stored as a long but handed to the remote tests cast to int; any value of zero or below
     * sends the 102 handler to the local tests instead.
     */
    private long account; // set when getting an account, 0 for local tests
    // set to TRUE from the beginning or when the local tests are started
    private boolean localMode;
    // what the licence granted the running acquisition; a cancel gives back only what was charged
    private PermissionFlags restingParameters;
    // balance returned with the account
    private int balance;
    /**
     * Built first in onCreate; every registry, logger, encryption and manager object in this class
     * is constructed from it, so none of the helpers may run before onCreate.
     */
    PlatformAdapter appContext;

    /**
     * Clears local mode so that a later resumeSession goes through the account lookup again rather
     * than back to the local tests; the result comes back as request 103, and a launch failure is
     * logged and ends the whole activity.
     */
    private void startRemoteTests(int account) {
        try {
            // start the remote tests for the account
            Intent intent = new Intent(getBaseContext(), ActivityRemoteTests.class);
            intent.putExtra("ACCOUNT", account);
            intent.putExtra("USER", new String(user.toCharArray2()));
            localMode = false;
            startActivityForResult(intent, 103);
        } catch (Exception e) {
            logger.logExceptionMessage("Cardiology Suite");
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Reads the resting licence page into fresh flags and then either starts the acquisition
     * (result 105) or opens the resting registration screen (result 106) when no test level is
     * granted and no recording is forced.
     */
    private void acquireResting(boolean playFlag, boolean recordFlag) {
        try {
            RegistryConfig registry = new RegistryConfig(appContext);
            ReportEncryption restingEncryption = new ReportEncryption(appContext, registry, logger);

            PermissionFlags parameters = new PermissionFlags();
            RestingManager restingManager = new RestingManager(appContext);

            BeatInfo beatInfo = BeatInfo.BI_NONE;
            long technicianId = 0;
            // Without a setup helper the defaults stay BI_NONE and technician 0; with one, the
            // cardiologist setting is checked before the automatic one, so it wins when both are
            // set.
            if (setup != null) {
                if (registry.isCrRestingCardiologist())
                    beatInfo = BeatInfo.BI_CARD;
                else if (registry.isCrRestingAuto())
                    beatInfo = BeatInfo.BI_AUTO;
                technicianId = setup.getTechnicianId();
            }

            restingEncryption.readPage(ProcessType.QRSPROC_RESTING, parameters, appContext, registry, technicianId, beatInfo, logger);
            // Kept in the field so that the 105 handler can give back the charge with the same
            // flags when the acquisition is cancelled.
            restingParameters = parameters;

            // Example: level 0 with recordFlag false opens the registration screen; level 0 with
            // recordFlag true (command 6 from registration) still starts the acquisition, and a
            // failed start then re-reads nothing because nothing was charged.
            if ((parameters.level > 0) || recordFlag) {
                if (restingManager.startAcquisition(this, 105, parameters, playFlag, recordFlag, user) == false && parameters.level > 0)
                    // the acquisition did not start, read the record again
                    restingEncryption.readRecord(ProcessType.QRSPROC_RESTING, parameters, appContext, registry, logger);
            } else {
                // not enough free tests
                Intent intent = new Intent(this, ActivityRegisterResting.class);
                startActivityForResult(intent, 106);
            }
        } catch (Exception e) {
            logger.logExceptionMessage("AcquireResting");
            finish();
        }
    }

    /**
     * The result arrives as request 100, where result code 1 switches to the setup login instead
     * of ending the activity.
     */
    private void startLogin() {
        try {
            Intent intent = new Intent(getBaseContext(), ActivityLogin.class);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            logger.logExceptionMessage("LOGIN");
            e.printStackTrace();
            finish();
        }
    }

    private void startSetupLogin() {
        try {
            Intent intent = new Intent(getBaseContext(), ActivitySetupLogin.class);
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            logger.logExceptionMessage("SETUPUSER");
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Needs user and password set by a login or a registry read; with cloud enabled a null
     * credential throws inside the try and the activity finishes.
     */
    private void startGetAccount() {
        // if cloud parameters are set try to get an account else run a local test
        assert (setup != null);

        if (setup.isCloudEnabled() == true) {
            try {
                // if the cloud module is used, try to get an account
                Intent intent = new Intent(getBaseContext(), ActivityGetAccount.class);
                intent.putExtra("USER", new String(user.toCharArray2()));
                intent.putExtra("PASSWORD", new String(password.toCharArray2()));
                startActivityForResult(intent, 102);
            } catch (Exception e) {
                logger.logExceptionMessage("GetAccount");
                e.printStackTrace();
                finish();
            }
        } else {
            // use a temporary account for local tests
            account = 0;
            startLocalTests();
        }
    }

    /**
     * Sets local mode so that resumeSession returns here after a configuration screen; the result
     * arrives as request 104.
     */
    private void startLocalTests() {
        try {
            Intent intent = new Intent(getBaseContext(), ActivityLocalTests.class);
            intent.putExtra("USER", new String(user.toCharArray2()));
            localMode = true;
            startActivityForResult(intent, 104);
        } catch (Exception e) {
            logger.logExceptionMessage("Cardiology Suite");
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Request 108 is shared by every configuration, about and logger screen; its handler reloads
     * the setup and resumes whichever test screen was active.
     */
    private void startCfgCrwin() {
        try {
            Intent intentCfg = new Intent(this, ActivityCfgCrwin.class);
            intentCfg.putExtra("USER", new String(user.toCharArray2()));
            intentCfg.putExtra("PASSWORD", new String(password.toCharArray2()));
            startActivityForResult(intentCfg, 108);
        } catch (Exception e) {
            logger.logExceptionMessage("CfgCrwin");
            e.printStackTrace();
            finish();
        }
    }

    private void startAbout() {
        try {
            Intent intent = new Intent(this, ActivityAbout.class);
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            logger.logExceptionMessage("Cardiology Suite");
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Passes request code 108, the code handled by reloading the setup and resuming the session;
     * unlike the other launchers a failure is only logged and the activity keeps running.
     */
    private void runCfgLoginProc() {
        try {
            RestingManager restingManager = new RestingManager(appContext);

            restingManager.startConfiguration(this, 108 );
        } catch (Exception e) {
            logger.logExceptionMessage("CfgLogin");
        }
    }

    private void startCfgLogin() {
        try {
            Intent intent = new Intent(this, ActivityCfgLogin.class);
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            logger.logExceptionMessage("CfgLogin");
            e.printStackTrace();
            finish();
        }
    }

    private void startLoggerView() {
        try {
            Intent logView = new Intent(this, ActivityLogger.class);
            startActivityForResult(logView, 108);
        } catch (Exception e) {
            logger.logExceptionMessage("LOGGER");
            e.printStackTrace();
            finish();
        }
    }

    /**
     * After the transfer, request 107 runs the account lookup again so that account and balance
     * are read afresh.
     */
    private void startTransfer() {
        try {
            Intent intent = new Intent(this, ActivityTransfer.class);
            intent.putExtra("Account", account);
            intent.putExtra("Balance", balance);
            startActivityForResult(intent, 107);
        } catch (Exception e) {
            logger.logExceptionMessage("Cardiology Suite");
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Chooses the test screen from the mode flag, which startLocalTests sets and startRemoteTests
     * clears.
     */
    private void resumeSession() {
        if (localMode)
            startLocalTests();
        else
            startGetAccount();
    }

    // --------------------------------------------------------------------------------------------
    // Application Setup
    // --------------------------------------------------------------------------------------------

    void prepareSetup(RegistryConfig registry) {
    }

    /**
     * load all report templates from the specified structure at the SD device
     * @param path   directory of the report templates
     */

    void loadReports(char path[]) {

        // Copies the bundled templates before the import so the importer finds them under the
        // given path; the report version is raised to 2 only after the import returns, so any
        // exception leaves it unchanged and the next start tries again.
        logger.logOutgoingService2("Load Reports");
        logger.logOemMessage(path);

        try {
            // copy the templates from the assets
            copyReportTemplates();

            RegistryConfig registry = new RegistryConfig(appContext);

            // load
            ReportImporter reportImporter = new ReportImporter(appContext);
            // A null window is passed, so the import runs without an owning window.
            reportImporter.importReports((Window) null, path);
            logger.logIncomingService("Load Reports");

            registry.setReportVersion(2);
        }
        catch (Exception e) {
            logger.logExceptionMessage("SETUPUSER");
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when an exception is caught; onCreate ignores the result and continues
     * with the startup either way.
     */
    boolean runSetupCheck()
    {
        boolean loadFlag = false;
        boolean status;

        try {
            StorageFile storageFile = new StorageFile();
            RegistryConfig registry = new RegistryConfig(appContext);

            // check if database generated and reports imported
            QrsDatabase database = new QrsDatabase(appContext);

            // The directory is kept as a zero-terminated char array because loadReports and the
            // logger take char arrays.
            char extension[] = new char[]{
                    '/','r','e','p','o','r','t','_','t','e','m','p','l','a','t','e','s',
                    0 };

            // Runs before the database check.
            prepareSetup(registry);

            // check if tables are created and reports imported
            if (database.listReports(1200, null, 1) == 0)
                loadFlag = true;
            else if (registry.getReportVersion() < 2)
                loadFlag = true;

            // copy the templates and import the reports
            if (loadFlag)
                loadReports(extension);
            // Reached whether or not a reload was needed, so true only says that the check itself
            // raised nothing.
            status = true;
        } catch (Exception e) {
            logger.logExceptionMessage("SETUPUSER");
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    // --------------------------------------------------------------------------------------------
    // File actions
    // --------------------------------------------------------------------------------------------

    private void copyReportTemplates() {
        // Every file found under the reports asset folder is copied into report_templates on
        // external storage, overwriting files of the same name.
        InputStream in;
        OutputStream out;
        int nread;
        byte[] buffer = new byte[1024];
        try {
            StorageFile storageFile = new StorageFile();

            // The directory is created first because FileOutputStream does not create missing
            // parent directories.
            if (storageFile.isDirectory("/report_templates") == false)
                storageFile.makeDirectories("/report_templates");
            // An empty asset folder copies nothing and leaves only the empty directory.
            String files[] = appContext.context.getAssets().list("reports");
            for (int k = 0; k < files.length; k++) {
                in = appContext.context.getAssets().open("reports/" + files[k]);
                File externalStorage = Environment.getExternalStorageDirectory();
                File cardio_err = new File(externalStorage, "/report_templates/" + files[k]);
                out = new FileOutputStream(cardio_err);
                // read returns -1 at the end of the stream, so the loop stops there; each pass
                // writes only the nread bytes actually filled, not the whole 1024-byte buffer.
                while ((nread = in.read(buffer)) > 0)
                    out.write(buffer, 0, nread);
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // An IOException stops the copy at the failing file and is only printed, so
            // loadReports goes on to the import with whatever templates were copied.
            e.printStackTrace();
        }
    }

    private void logSystemInfo() {

        logger.logSystemMessage("Cardiology Suite Activated ( 1.50 )");
        logger.logOemMessage("Android Version ( " + Build.VERSION.RELEASE + " )");

        // Get memory and CPU information
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts bytes to whole megabytes by integer division, e.g. 3,500,000,000 bytes /
        // 1,048,576 gives 3337 MB, the fraction dropped.
        long availableMegs = mi.availMem / 1048576L;
        logger.logOemMessage("CPU " + android.os.Build.CPU_ABI + "   Memory " + availableMegs + " MB");
    }

    private void logShutdown() {

        logger.logIncomingService("Cardiology Suite");
        logger.logSystemMessage("Cardiology Suite Terminated");
    }

    /**
     * Request codes map to the screens started above: 100 login, 101 setup login, 102 account
     * lookup, 103 remote tests, 104 local tests, 105 acquisition, 106 registration, 107 transfer,
     * 108 configuration and about screens; 1000 and 1001 are handled too, and any other code only
     * logs an error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // The returned user and password replace the fields, so later launches and checks use
            // what was typed rather than the registry values.
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {

                // if the user logins properly set the return string values
                String user_str = data.getStringExtra("User");
                String password_str = data.getStringExtra("Password");
                user = new CharString();
                user.setString(user_str);
                password = new CharString();
                password.setString(password_str);

                RegistryConfig registry = new RegistryConfig(appContext);
                // A failed check only shows a message and starts no further screen.
                if (setup.checkLogin(registry, user.toCharArray2(), password.toCharArray2()) == true)
                    startGetAccount();
                else
                    logger.showMessageOk2(this, getString(R.string.cs1));
            } else {
                // Result code 1 from the login screen asks for the setup login; any other failure
                // ends the activity.
                if ( resultCode == 1 )
                    startSetupLogin();
                else {
                    logger.logSystemMessage(getString(R.string.cs2));
                    finish();
                }
            }
        } else if (requestCode == 101) {

            // reload the setup state from the registry
            setup.reload(new RegistryConfig(appContext));

            // If setup is still required after the setup login, the user is prompted again;
            // otherwise the registered credentials are read from the registry and checked as in
            // onCreate.
            if (setup.isSetupRequired() == true) {
                logger.showMessageOkCancel(this, getString(R.string.user_reenter), true);
            } else {
                RegistryConfig registry = new RegistryConfig(appContext);

                user = registry.getRegisteredUser();
                password = registry.getRegisteredPassword();
                if (setup.checkLogin(registry, user.toCharArray2(), password.toCharArray2()) == true)
                    startGetAccount();
                else
                    logger.showMessageOk2(this, getString(R.string.cs1));
            }
        } else if (requestCode == 102) {

            // Without an OK result carrying data, the account falls back to 0 and the local tests
            // follow.
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                // Read as an int extra and widened into the long field; a missing extra gives 0.
                account = data.getIntExtra("ACCOUNT", 0);
                balance = data.getIntExtra("BALANCE", 0);

                try {
                    // set the cost of the procs
                    RegistryConfig registry = new RegistryConfig(appContext);
                    ReportEncryption restingEncryption = new ReportEncryption(appContext, registry, logger);
                    boolean flag = false;

                    // Each cost extra is read with a default of -1, so missing, zero or negative
                    // costs are ignored; a positive cost is compared with one stored value and
                    // written through a setter only when it differs, and render runs once at the
                    // end if anything was written. Example: a cost of 4 against a stored 3 is
                    // written and sets the flag; a cost of 4 against a stored 4 changes nothing.
                    if (restingEncryption.hasCosts()) {
                        int cost = data.getIntExtra("COST_RESTING_MAN", -1);
                        if (cost > 0) {
                            if (cost != restingEncryption.getSectionCount()) {
                                restingEncryption.setMode(cost);
                                flag = true;
                            }
                        }
                        cost = data.getIntExtra("COST_RESTING_AUTO", -1);
                        if (cost > 0) {
                            if (cost != restingEncryption.getSpeed()) {
                                restingEncryption.setSectionCount(cost);
                                flag = true;
                            }
                        }
                        cost = data.getIntExtra("COST_RESTING_CARD", -1);
                        if (cost > 0) {
                            if (cost != restingEncryption.getGain()) {
                                restingEncryption.setSpeed(cost);
                                flag = true;
                            }
                        }
                        cost = data.getIntExtra("COST_STRESS_AUTO", -1);
                        if (cost > 0) {
                            if (cost != restingEncryption.getWidth()) {
                                restingEncryption.setGain(cost);
                                flag = true;
                            }
                        }
                        cost = data.getIntExtra("COST_STRESS_CARD", -1);
                        if (cost > 0) {
                            if (cost != restingEncryption.getHeight()) {
                                restingEncryption.setWidth(cost);
                                flag = true;
                            }
                        }
                        cost = data.getIntExtra("COST_HOLTER_AUTO", -1);
                        if (cost > 0) {
                            if (cost != restingEncryption.getMargin()) {
                                restingEncryption.setHeight(cost);
                                flag = true;
                            }
                        }
                        cost = data.getIntExtra("COST_HOLTER_CARD", -1);
                        if (cost > 0) {
                            if (cost != restingEncryption.getDepth()) {
                                restingEncryption.setMargin(cost);
                                flag = true;
                            }
                        }
                        if (flag)
                            restingEncryption.render(appContext, registry, logger);
                    }
                }
                catch (Exception e ) {
                    // A failure while storing the costs is only logged; account and balance keep
                    // the values just read and the flow still goes on to the test selection below.
                    logger.logMemoryError( this.toString(), 236 );
                }
            } else {
                // no account present
                account = 0;
            }

            // Example: account 57 opens the remote tests for that account; account 0 or a negative
            // value opens the local tests.
            if (account > 0)
                startRemoteTests( (int)account );
            else {
                // use a temporary account for local tests
                startLocalTests();
            }
        } else if ( requestCode == 103 ) {
            // Null data ends the activity; a command not listed here starts no screen at all.
            if ( data != null ) {
                // Command 1 switches to the local tests and 3 starts an acquisition without forced
                // recording; 7 to 11 open the about, configuration, configuration procedure,
                // configuration login and logger screens.
                int command = data.getIntExtra("RETURN_COMMAND", 0);
                if (command == 1)
                    startLocalTests();
                else if (command == 3) {
                    acquireResting(false, false);
                } else if (command == 7) {
                    startAbout();
                } else if (command == 8) {
                    startCfgCrwin();
                } else if (command == 9) {
                    runCfgLoginProc();
                } else if (command == 10) {
                    startCfgLogin();
                } else if (command == 11) {
                    startLoggerView();
                }
            }
            else
                finish();
        } else if ( requestCode == 104 ) {
            // Same commands as the remote tests, except that command 2 here asks for an account
            // instead of switching modes; null data ends the activity.
            if ( data != null ) {
                int command = data.getIntExtra("RETURN_COMMAND", 0);
                if (command == 2)
                    // try to get an account
                    startGetAccount();
                else if (command == 3) {
                    acquireResting(false, false);
                } else if (command == 7) {
                    startAbout();
                } else if (command == 8) {
                    startCfgCrwin();
                } else if (command == 9) {
                    runCfgLoginProc();
                } else if (command == 10) {
                    startCfgLogin();
                } else if (command == 11) {
                    startLoggerView();
                }
            } else
                finish();
        } else if ( requestCode == 105 ) {
            // A result of 0 (Activity.RESULT_CANCELED) gives back what the licence charged for the
            // test, if anything. Either way the flow returns to the local tests, even after a remote session.
            if ( resultCode == 0 && restingParameters != null && restingParameters.level > 0) {
                // force report read
                new ReportEncryption(appContext, new RegistryConfig(appContext), logger).readRecord(ProcessType.QRSPROC_RESTING, restingParameters, appContext, new RegistryConfig(appContext), logger);
            }
            startLocalTests();
        } else if ( requestCode == 106 ) {
            // data returns the command chosen at the registration
            if (data != null) {
                // 4 opens the transfer, 5 the about screen, 6 an acquisition with forced
                // recording; any other command, like missing data, falls back to the local tests.
                int command = data.getIntExtra("RETURN_COMMAND", 0);
                if (command == 4)
                    startTransfer();
                else if (command == 5)
                    startAbout();
                else if (command == 6) {
                    // acquire even without free tests
                    acquireResting(false, true);
                } else
                    startLocalTests();
            } else
                // in any case escape to the starting activity
                startLocalTests();
        } else if ( requestCode == 107 ) {
            // refresh the account after the transfer
            startGetAccount();
        } else if ( requestCode == 108 ) {
            // reload the setup state from the registry
            RegistryConfig registry = new RegistryConfig(appContext);
            // Picks up registry changes made by the configuration screens before the test screen
            // is shown again.
            setup.reload(registry);

            // return to the tests that were running
            resumeSession();
        } else if ( requestCode == 1000 ) {
            // ask for the setup login again or terminate
            if (resultCode == Activity.RESULT_OK)
                startSetupLogin();
            else
                finish();
        } else if ( requestCode == 1001 ) {
            // return to the login
            startLogin();
        }
        else
            logger.logSystemError(getString(R.string.cs3));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The credentials start empty and are filled either from the registry or by the login
        // result.
        super.onCreate(savedInstanceState);

        // reset values for user and password managed by the activity
        user            = null;
        password        = null;

        // Must be created before the logger, registry and setup helper, which are all built from
        // it.
        appContext      = new PlatformAdapter(this);
        logger      = new CardiologyLogger( appContext );
        RegistryConfig registry = new RegistryConfig( appContext );
        setup       = new SetupHelper( appContext, registry );

        logSystemInfo();

        setContentView( R.layout.promo );

        // On recreation no child screen is started here; the credentials are read from the
        // registry again rather than from the bundle, and a missing LOCAL key defaults to local
        // mode.
        if (savedInstanceState != null) {
            // restore values for account user and password
            account = savedInstanceState.getLong("ACCOUNT", 0);
            localMode = savedInstanceState.getBoolean("LOCAL", true);
            balance  = savedInstanceState.getInt("BALANCE", 0);
            user = registry.getRegisteredUser();
            password = registry.getRegisteredPassword();
        } else {
            localMode = true;
            // at the first run check the setup and the report templates
            runSetupCheck();
            try {
                ReportEncryption restingEncryption = new ReportEncryption(appContext, registry, logger);
                restingEncryption.createNew(appContext, registry, logger);

                account = 0;
                balance = 0;
                // Setup mode always goes to the setup login; otherwise the registry decides
                // between the login screen and a direct check of the registered credentials.
                if (setup.isSetupRequired()) {
                    // in setup mode always ask for the setup login
                    startSetupLogin();
                } else {
                    // ask for the login if the registry requires it
                    if (registry.isLoginEnable()) {
                        startLogin();
                    } else {
                        // registry does not insist on login and use by default current registered user and password
                        user = registry.getRegisteredUser();
                        password = registry.getRegisteredPassword();
                        if (setup.checkLogin(registry, user.toCharArray2(), password.toCharArray2()))
                            // if cloud module active get account else only start local tests
                            startGetAccount();
                        else
                            logger.showMessageOk2(this, getString(R.string.cs1));
                    }
                }
            } catch (Exception e) {
                // A failure during the first-run steps ends the activity.
                logger.logExceptionMessage("First Time Setup");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Logs the shutdown before the platform teardown.
        logShutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // save state variables to allow account and local mode after device rotation
        super.onSaveInstanceState(outState);
        // The keys match those read back in onCreate; the credentials are not written here, since
        // onCreate reads them from the registry again.
        outState.putLong("ACCOUNT", account);
        outState.putBoolean("LOCAL", localMode);
        outState.putInt("BALANCE", balance);
    }
}
