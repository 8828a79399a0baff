/*
 * Lists the tests held under a remote account, given by the ACCOUNT extra, and lets the user
 * download or delete one. A download goes through ActivityGetTest (request 101); on success the
 * fixed file tmp.scp is opened in ActivityRestView (request 100), and returning from the viewer or
 * from ActivityDeleteTest (request 102) reloads the list. loadTests starts loadTask on a
 * background thread only when accountId is positive, and otherwise ends the screen with RESULT_OK.
 * The menu and option handling follow the local list: selectedPosition chooses the record, and
 * menu ids end the activity with RETURN_COMMAND.
 */
package app.valnonex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.PlatformAdapter;
import qrs.ecg.PermissionFlags;
import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;
import qrs.report.EcgRecord;
import qrs.procs.resting.ActivityRestView;
import utility.Logger.CardiologyLogger;

public class ActivityRemoteTests extends Activity
{
  /**
   * Defaults to 0 when the ACCOUNT extra is missing, and a value of 0 or below blocks any remote
   * load.
   */
  int accountId;
  ImageButton sortButton;
  ListView testList = null;
  TestListAdapter adapter;
  private String user;
  ProgressDialog progressDialog = null;
  private CardiologyLogger logger;
  //-----------------------------------------------------------
  // List of remote tests
  //-----------------------------------------------------------
  ArrayList<EcgRecord> tests = null;
  /**
   * Adapter position read by onContextItemSelected; this class never assigns it.
   */
  int selectedPosition;

  //-----------------------------------------------------------
  //-----------------------------------------------------------
  private Runnable loadTask = new RemoteLoadRunnable(this);
  
  //-----------------------------------------------------------
  //-----------------------------------------------------------
  Runnable refreshTask = new RemoteRefreshRunnable(this);
 
  //--------------------------------------------------------------------------
  // Convert a zero terminated char buffer into a string
  //--------------------------------------------------------------------------
  private String decodeString(char[] buffer)
  {
    String s;
    
    // Null or empty input gives "".
    if(buffer == null || buffer.length == 0) s = "";
    else
    {
      s = new String(buffer);
      // The text is cut at the first NUL, so {'J','o','\0','?'} gives "Jo".
      int idx = s.indexOf(0);
      if(idx >= 0) s = s.substring(0,idx);
    }
    
    return s;
  }
  
  //--------------------------------------------------------------------------
  // Setup the list of tests 
  //--------------------------------------------------------------------------
  private void loadTests()
  {
    tests = new ArrayList<EcgRecord>();
    adapter = new TestListAdapter(this,R.layout.testlist, tests);
    testList.setAdapter(adapter);
    testList.setOnItemClickListener(itemClickListener);
    testList.setOnCreateContextMenuListener(contextMenuListener);
    testList.setOnItemLongClickListener(itemLongClickListener);
    testList.setOnItemSelectedListener(itemSelectedListener);

    // With no valid account, the screen ends with RESULT_OK and no extras instead of loading.
    if(accountId > 0)
    {
      //-----------------------------------------
      // Setup the thread to browse the records
      //-----------------------------------------
      Thread thread =  new Thread(null,loadTask,"GetRemoteTests");
      // loadTask runs on a thread named GetRemoteTests, and the progress dialog is shown after the
      // thread has started.
      thread.start();
    
      progressDialog = ProgressDialog.show(ActivityRemoteTests.this, 
          "Please wait ...", "Retrieving remote test data index", true);
    }
    else 
    {
      Intent intent = new Intent();
      setResult(RESULT_OK,intent);
      finish();
    }
  }

  //--------------------------------------------------------------------------
  // handle menu interactions that change modes 
  //--------------------------------------------------------------------------
  void finishWithCommand(int mode)
  {
    Intent intent = new Intent();
    // setResult keeps this Intent object, so the extra added next is still delivered.
    setResult(RESULT_OK,intent);
    intent.putExtra("RETURN_COMMAND",mode); 
    finish();
  }
  
  private void failAndFinish()
  {
    // Ends with RESULT_CANCELED and no extras, after logging a system error.
    Intent intent = new Intent();
    setResult(RESULT_CANCELED,intent);
    logger.logSystemError("Invalid remote test access!");
    finish();
  }
  
  void downloadTest(EcgRecord rec)
  {
    char[] buffer = new char[256];
    
    try
    {
      RegistryConfig registry = new RegistryConfig(new PlatformAdapter(this));
      ReportEncryption Cryptor = new ReportEncryption
        (new PlatformAdapter(this),registry,logger);
      
      PermissionFlags flags = new PermissionFlags();
      // readInfo runs before the download intent is built; an exception from any step is logged
      // and finishes this activity.
      Cryptor.readInfo(flags,registry,logger);
      Intent intent = new Intent(this, ActivityGetTest.class);
      intent.putExtra("TID",rec.getEndTime());
      // The file name keeps its NUL terminator, and the same "tmp.scp\0" literal is passed as
      // ScpFile when the viewer is launched after a successful download.
      intent.putExtra("FILENAME","tmp.scp\0");
      // The buffer is shared safely: Java evaluates left to right, so the name is decoded into a
      // String before formatInto overwrites the buffer. The result reads like "Name( formatted )".
      intent.putExtra("DESCRIPTION",decodeString(rec.copyPatientName(buffer,buffer.length)) + "( " +
          decodeString(rec.formatInto(buffer,buffer.length)) + " )");
      startActivityForResult(intent,101);
    }
    catch(Exception e)
    {
      logger.logExceptionMessage("GetAccount");
      finish();
    }
  }
  
  void deleteTest(EcgRecord rec)
  {
    try
    {
      // The same buffer reuse as in downloadTest: the name is turned into a String before
      // formatInto writes into the buffer.
      char[] buffer = new char[256];
      
      Intent intent = new Intent(this, ActivityDeleteTest.class);
      intent.putExtra("TID",rec.getEndTime());
      
      intent.putExtra("DESCRIPTION",decodeString(rec.copyPatientName(buffer,buffer.length)) + "( " +
          decodeString(rec.formatInto(buffer,buffer.length)) + " )");
      
      // Request code 102 makes onActivityResult reload the list, whatever the delete result.
      startActivityForResult(intent,102);
    }
    catch(Exception e)
    {
      logger.logExceptionMessage("GetAccount");
      finish();
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Requests 100 and 102 always reload. Request 101 opens the viewer only on RESULT_OK and
    // otherwise logs the failure. Other request codes are ignored.
    if(requestCode == 100)
      loadTests();
    else if(requestCode == 102) // delete request
    {
      loadTests();
    }
    else if(requestCode == 101) // download request
    {
      if(resultCode == RESULT_OK)
      {
        // Launch the test viewer 
        Intent restIntent = new Intent(getBaseContext(),ActivityRestView.class);
        // DbIdx is 0 here because the test comes from the downloaded file, not from a database
        // row.
        restIntent.putExtra("DbIdx",0);
        restIntent.putExtra("ScpFile","tmp.scp\0");
        restIntent.putExtra("User",user);

        // Opened with request 100, so closing the viewer reloads the remote list.
        startActivityForResult(restIntent,100); 
      }
      else logger.logSystemError("Failed to download test");
    }
    
  }
  
  //--------------------------------------------------------------------------
  // Callback for long hold in list
  //--------------------------------------------------------------------------
  @Override
  public boolean onContextItemSelected(MenuItem item) 
  {    
    // Id 203 is consumed with no action, 200 downloads and 201 deletes; this list has no print
    // entry.
    if(item.getItemId() == 203)
      return true;
    else if(item.getItemId() == 200)
    {
      downloadTest((EcgRecord)testList.getAdapter().getItem(selectedPosition));
      return true;
    }
    else if(item.getItemId() == 201)
    {
      deleteTest((EcgRecord)testList.getAdapter().getItem(selectedPosition));
      return true;
    }
    return super.onContextItemSelected(item);
  }  
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private View.OnCreateContextMenuListener contextMenuListener = new RemoteContextMenuListener(this);
  
  private AdapterView.OnItemClickListener itemClickListener = new RemoteItemClickListener(this); 
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private AdapterView.OnItemSelectedListener itemSelectedListener = new RemoteItemSelectedListener(this);

  //--------------------------------------------------------------------------
  // Respond to long click
  //--------------------------------------------------------------------------
  private AdapterView.OnItemLongClickListener itemLongClickListener = new RemoteItemLongClickListener(this);
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    try
    {
      // Created before anything else so that the catch block can log.
      logger = new CardiologyLogger(new PlatformAdapter(this));
      logger.logOutgoingService2("RemoteTests");
      setContentView(R.layout.activitytestlist);
      
      Intent intent = getIntent();
      accountId = intent.getIntExtra("ACCOUNT",0);
      
      if(accountId <= 0) failAndFinish();
      
      user = intent.getStringExtra("USER"); 
      
      // Get handles to buttons to set their behaviors in actions  
      ImageButton newtest = (ImageButton)findViewById(R.id.newtest);
      ImageButton nameIcon = (ImageButton)findViewById(R.id.iconName);
      ImageButton testIcon = (ImageButton)findViewById(R.id.iconTest);
      ImageButton idIcon = (ImageButton)findViewById(R.id.iconId);
      sortButton = (ImageButton)findViewById(R.id.iconDate);
      ImageButton listchange = (ImageButton)findViewById(R.id.listchange);
      testList = (ListView)findViewById(R.id.testlist);
      TextView title = (TextView)findViewById(R.id.title);
      
      // Only these four views are checked before the header listeners are attached and the list is
      // loaded.
      if(newtest != null && listchange != null && testList != null && title != null)
      {
        //-----------------------------------------------
        // Setup listeners for the menu bar buttons
        //-----------------------------------------------
        newtest.setOnClickListener(newTestClickListener);
        listchange.setOnClickListener(listChangeClickListener);
        nameIcon.setOnClickListener(iconNameClickListener);
        sortButton.setOnClickListener(iconDateClickListener);
        idIcon.setOnClickListener(iconIdClickListener);
        testIcon.setOnClickListener(iconTestClickListener);

        //------------------------------------------------
        // Setup the list of tests with onclick listener
        //------------------------------------------------
        title.setText("Remote Tests");
        loadTests();
      }
      else failAndFinish();
    }
    catch(Exception e)
    {
      logger.logExceptionMessage(this.toString());
      failAndFinish();
    }
  }

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public boolean onCreateOptionsMenu(Menu menu) 
  {
    //---------------------------------------
    // Create the main menu for this screen
    //---------------------------------------
    MenuInflater inflat = getMenuInflater();
    inflat.inflate(R.menu.mainmenu,menu);
    return true;
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  protected void onDestroy() 
  {
    logger.logIncomingService("RemoteTests");
    super.onDestroy();
  }

  //--------------------------------------------------------------------------
  // Called when the user selects the Configure or user options menu option 
  //--------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    // The command codes are the same as on the local list: CfgRest 9, CfgLogin 10, CfgCRwin 8,
    // logs 11 and about 7.
    if(item.getItemId() == R.id.CfgRest) finishWithCommand(9);
    else if(item.getItemId() == R.id.CfgLogin) finishWithCommand(10);
    else if(item.getItemId() == R.id.CfgCRwin) finishWithCommand(8);
    else if(item.getItemId() == R.id.logs) finishWithCommand(11);
    else if(item.getItemId() == R.id.about) finishWithCommand(7);
    else return super.onOptionsItemSelected(item);
    return true;
  }
  
  //-----------------------------------------------------------------
  // Respond to the new test button
  //-----------------------------------------------------------------
  private View.OnClickListener newTestClickListener = new RemoteMode3ClickListener(this);
  
  //-----------------------------------------------------------------
  //-----------------------------------------------------------------
  private View.OnClickListener listChangeClickListener = new RemoteMode1ClickListener(this);
  
  //--------------------------------------------------------------------------
  // Sort entries by name 
  //--------------------------------------------------------------------------
  public View.OnClickListener iconNameClickListener = new SortByNameClickListener(this);
  
  //--------------------------------------------------------------------------
  // Sort entries by date 
  //--------------------------------------------------------------------------
  private View.OnClickListener iconDateClickListener = new SortByDateClickListener(this);
  
  //--------------------------------------------------------------------------
  // Sort entries by test 
  //--------------------------------------------------------------------------
  private View.OnClickListener iconTestClickListener = new SortByTestClickListener(this);

  //--------------------------------------------------------------------------
  // Sort entries by id:
  //--------------------------------------------------------------------------
  private View.OnClickListener iconIdClickListener = new SortByIdClickListener(this);
}
