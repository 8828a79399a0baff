/*
 * Lists the ECG tests stored on this device and lets the user open, delete or print one through a
 * long-press context menu. onCreate wires the header buttons and then calls loadTests, which
 * builds a new empty list and adapter, attaches the list listeners, runs setupTask on a background
 * thread and shows a progress dialog. Each runnable and listener object is constructed with a
 * reference to this activity. The context menu acts on the record at selectedPosition, and each
 * reload happens when the viewer or request 1001 returns. Options-menu choices end the activity
 * with a numeric RETURN_COMMAND for the caller to act on.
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
import app.core.StorageFile;
import qrs.database.QrsDatabase;
import qrs.ecg.PermissionFlags;
import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;
import qrs.report.EcgRecord;
import qrs.procs.resting.ActivityRestView;
import qrs.procs.resting.RestingManager;
import utility.Logger.CardiologyLogger;

public class ActivityLocalTests extends Activity
{
  /**
   * Stays null until onCreate builds it, and onDestroy and failAndFinish call it without a check.
   */
  utility.Logger.CardiologyLogger logger = null;
  ImageButton sortButton;
  private String user;
  
  /**
   * Replaced by a new empty list on every loadTests call, so the adapter is rebuilt each time
   * rather than updated in place.
   */
  ArrayList<EcgRecord> tests = null;
  TestListAdapter adapter;
  ListView testList = null;
  
  ProgressDialog progressDialog = null;
  /**
   * Read by onContextItemSelected as the adapter position of the record that the menu applies to;
   * this class never assigns it.
   */
  int selectedPosition;
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private Runnable setupTask = new RefreshUiRunnable(this);
  
  Runnable loadRecordsTask = new LoadRecordsRunnable(this);
  
  //--------------------------------------------------------------------------
  // Convert a zero terminated char buffer into a string
  //--------------------------------------------------------------------------
  private String decodeString(char[] buffer)
  {
	  String s;
	  
	  // A null or zero-length buffer gives "" instead of throwing.
	  if(buffer == null || buffer.length == 0) s = "";
	  else
	  {
	    s = new String(buffer);
	    // new String(char[]) keeps every char, including the terminator and whatever follows it,
	    // so the text is cut at the first NUL; for example {'A','B','\0','x'} becomes "AB", and a
	    // buffer with no NUL is kept whole.
	    int idx = s.indexOf(0);
	    if(idx >= 0) s = s.substring(0,idx);
	  }
	  
	  return s;
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private void loadTests()
  {
    // Called from onCreate, after a delete, and when child activities return, so it must leave the
    // list fully rewired each time: a new adapter over an empty list plus all four list listeners.
    tests = new ArrayList<EcgRecord>();
    adapter = new TestListAdapter(this,R.layout.testlist, tests);
    testList.setAdapter(adapter);
    testList.setOnItemClickListener(itemClickListener);
    testList.setOnCreateContextMenuListener(contextMenuListener);
    testList.setOnItemLongClickListener(itemLongClickListener);
    testList.setOnItemSelectedListener(itemSelectedListener);
    
    //-----------------------------------------
    // Setup the thread to browse the records
    //-----------------------------------------
    Thread thread =  new Thread(null,setupTask,"SetupTestList");
    // setupTask runs off the UI thread on a thread named SetupTestList, and the thread is started
    // before the dialog below is created.
    thread.start();
    // The four-argument show makes an indeterminate dialog that the user cannot cancel; its
    // reference is kept in progressDialog.
    progressDialog = ProgressDialog.show(ActivityLocalTests.this, 
        "Please wait ...", "Retrieving local test data list", true);
  }
 
  //--------------------------------------------------------------------------
  // Called when the user selects the Configure or user options menu option 
  //--------------------------------------------------------------------------
  void finishWithCommand(int mode)
  {
    Intent intent = new Intent();
    // The extra is added after setResult, and it still reaches the caller because setResult keeps
    // this same Intent object, which finish delivers.
    setResult(RESULT_OK,intent);
    intent.putExtra("RETURN_COMMAND",mode); 
    finish();
  }
  
  private void failAndFinish()
  {
    // Ends with RESULT_CANCELED and no extras, so the caller gets no RETURN_COMMAND; the reason
    // goes only to the system log.
    Intent intent = new Intent();
    setResult(RESULT_CANCELED,intent);
    logger.logSystemError("Invalid local test access!");
    finish();
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  void openTest(EcgRecord rec)
  {
    // One 256-char buffer receives the patient name for the log line.
    char[] buffer = new char[256];
    
    try
    {
      // The registry and encryption objects are created and readInfo is called before any record
      // check, and an exception from any step is logged and finishes this activity.
      RegistryConfig registry = new RegistryConfig(new PlatformAdapter(this));
      ReportEncryption Cryptor = new ReportEncryption
        (new PlatformAdapter(this),registry,logger);
    	PermissionFlags flags = new PermissionFlags();
    	Cryptor.readInfo(flags,registry,logger);
      
      if(rec != null)
      {
        logger.logSystemMessage("Open local test [ " + decodeString(rec.copyPatientName(buffer,buffer.length)) +
          "  (" + decodeString(rec.getPatientId())+") ]");
        
        Intent intent = new Intent(ActivityLocalTests.this, ActivityRestView.class);
        // The viewer gets the record's getEndTime value narrowed to int as DbIdx, and the raw
        // description chars, including any NUL terminator, as ScpFile.
        intent.putExtra("DbIdx",(int)rec.getEndTime());
        intent.putExtra("ScpFile", new String(rec.getDescription()));
        intent.putExtra("User",user);
        // Request code 100 is the one onActivityResult treats as a return from the test viewer.
        startActivityForResult(intent,100);
      }
      else logger.logMemoryError(this.toString(),1);
    }
    catch(Exception e)
    {
      logger.logExceptionMessage("GetAccount");
      finish();
    }
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private Runnable openReportTask = new ReportOpener(this);  

  void printTest(EcgRecord rec)
  {
    if(rec == null) return;
    
    // Only the resting type does any work: the stress, Holter, ABPM and spirometry branches are
    // empty, and any other type is logged as an error.
    ProcessType type = rec.getProcType();
    
    if(type == ProcessType.QRSPROC_RESTING)
    {
      RestingManager mgr = new RestingManager(new PlatformAdapter(this));
      
      // If analysis fails, only the manager's error is reported. openReportTask runs only after a
      // successful analysis, on the thread named LocalTests.
      if(!mgr.analyzeRecording(this,rec.getDescription(),null,0,1200))
      {
        mgr.logError(logger);
      }
      else
      {
        Thread thread =  new Thread(null,openReportTask,"LocalTests");
        thread.start();
      }
    }
    else if(type == ProcessType.QRSPROC_STRESS)
    {
    }
    else if(type == ProcessType.QRSPROC_HOLTER)
    {
    }
    else if(type == ProcessType.QRSPROC_ABPM)
    {
    }
    else if(type == ProcessType.QRSPROC_SPIRO)
    {
    	
    }
    else logger.logOemError(this.toString(), 1, "PrintTest");
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  Runnable reportDispatchedTask = new ReportDispatchedRunnable(this);
  
  void deleteTest(EcgRecord entry)
  {
    // The 256-char buffer is reused for each patient-name copy in the log and error messages.
    char[] buffer = new char[256];
    
    try
    {
      QrsDatabase QrsDb = new QrsDatabase(new PlatformAdapter(this));
      StorageFile file = new StorageFile();
      
      // The archive file must be resolved and removed before the record is changed; if either step
      // fails, an error is logged and the database is left alone.
      if(file.setFileName(entry.getDescription()))
      {
        if(file.deleteFile(0))
        {
          logger.logSystemMessage("Delete patient archive [" +
            decodeString(entry.getDescription())+"]");
          //--------------------------------------------------
          // Set deleted flag and update the database record
          //--------------------------------------------------
          entry.setState(1);
          // The record stays in the database and is flagged with state 1. Only a successful update
          // reloads the list; a failed update shows a dialog and leaves the list as it was.
          if(QrsDb.updateTest(entry))
          {
            logger.logSystemMessage("Deleted local test [ " + decodeString(entry.copyPatientName(buffer,buffer.length)) +
            "  (" + decodeString(entry.getPatientId())+") ]");
            loadTests();
          }
          else    
            logger.showMessageOk2(ActivityLocalTests.this, "Failed to delete local test " +
              "[ " + decodeString(entry.copyPatientName(buffer,buffer.length)) +
              "  (" + decodeString(entry.getPatientId())+") ]");
        }
        else
        {
          logger.logOemError(decodeString(entry.getDescription()),0,"DeleteTest: delete failed");
        }
      }
      else logger.logOemError(decodeString(entry.getDescription()),0,"DeleteTest: file missing");
    }
    catch(Exception e)
    {
      // Any exception, including a null entry, is logged as a memory error, and the activity stays
      // open.
      logger.logMemoryError(this.toString(),1);
    }
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  Runnable noPdfViewerTask = new NoPdfViewerRunnable(this);
  
  Runnable reportFailedTask = new ReportFailedRunnable(this);

  //--------------------------------------------------------------------------
  // Handle return from child activities
  //--------------------------------------------------------------------------
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Request 100 is the viewer opened by openTest. A cancelled result that carries data shows its
    // ERROR STRING and does not reload the list; every other result reloads it.
    if(requestCode == 100) // from test viewer ?
    {
      if(resultCode == RESULT_CANCELED)
      {
    	  if(data != null)
    	  {
    		  String err = data.getStringExtra("ERROR STRING");
    		  logger.showMessageOk2(ActivityLocalTests.this, err);
    	  }
    	  else
    		  loadTests();
      }
      else loadTests();
    }
    else if(requestCode == 1001)
    {
      // Request 1001 always reloads, whatever the result code; other request codes are ignored.
      loadTests();
    }
  }
  
  //--------------------------------------------------------------------------
  // Callback for long hold in list
  //--------------------------------------------------------------------------
  @Override
  public boolean onContextItemSelected(MenuItem item) 
  {    
    // Id 203 is consumed with no action, and ids 200, 201 and 202 open, delete and print the
    // record at selectedPosition respectively.
    if(item.getItemId() == 203)
      return true;
    else if(item.getItemId() == 200)
    {
      openTest((EcgRecord)testList.getAdapter().getItem(selectedPosition));
      return true;
    }
    else if(item.getItemId() == 201)
    {
      deleteTest((EcgRecord)testList.getAdapter().getItem(selectedPosition));
      return true;
    }
    else if(item.getItemId() == 202)
    {
    	printTest((EcgRecord)testList.getAdapter().getItem(selectedPosition));
    	return true;
    }
    return super.onContextItemSelected(item);
  }  
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private View.OnCreateContextMenuListener contextMenuListener = new RecordContextMenuListener(this);
  
  private AdapterView.OnItemClickListener itemClickListener = new ItemOpenListener(this);

  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private AdapterView.OnItemClickListener itemClickAction = new ItemClickListener(this);
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectionListener(this);

  //--------------------------------------------------------------------------
  // Respond to long click
  //--------------------------------------------------------------------------
  private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    try
    {
      // The logger is created first so that the catch block below can log.
      logger = new CardiologyLogger(new PlatformAdapter(this));
      logger.logOutgoingService2("LocalTests");
      
      setContentView(R.layout.activitytestlist);
      
      Intent intent = getIntent();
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
      
      // Only these four views are checked. If any is missing, the activity finishes cancelled and
      // no list is loaded.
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
        title.setText("Local Tests");
        // Runs last because loadTests needs testList and attaches its listeners.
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
    // Pairs with the logOutgoingService2 call in onCreate, under the same LocalTests name.
    logger.logIncomingService("LocalTests");
    super.onDestroy();
  }

  //--------------------------------------------------------------------------
  // Called when the user selects the Configure or user options menu option 
  //--------------------------------------------------------------------------
  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    // The menu ids map to commands as follows: CfgRest to 9, CfgLogin to 10, CfgCRwin to 8, logs
    // to 11 and about to 7. Each one ends this activity.
    if(item.getItemId() == R.id.CfgRest) finishWithCommand(9);
    else if(item.getItemId() == R.id.CfgLogin) finishWithCommand(10);
    else if(item.getItemId() == R.id.CfgCRwin) finishWithCommand(8);
    else if(item.getItemId() == R.id.logs) finishWithCommand(11);
    else if(item.getItemId() == R.id.about) finishWithCommand(7);
    else return super.onOptionsItemSelected(item);
    // Reached only after one of the commands above has called finish; unmatched ids return the
    // superclass result instead.
    return true;
  }

  
  //--------------------------------------------------------------------------
  // Respond to new tests button click 
  //--------------------------------------------------------------------------
  private View.OnClickListener newTestClickListener = new ModeClickListener3(this);
  
  //--------------------------------------------------------------------------
  // Respond to toggling list view
  //--------------------------------------------------------------------------
  private View.OnClickListener listChangeClickListener = new ModeClickListener2(this);
  
  //--------------------------------------------------------------------------
  // Sort entries by name 
  //--------------------------------------------------------------------------
  public View.OnClickListener iconNameClickListener = new NameSortClickListener(this);
  
  //--------------------------------------------------------------------------
  // Sort entries by date 
  //--------------------------------------------------------------------------
  private View.OnClickListener iconDateClickListener = new DateSortClickListener(this);

  //--------------------------------------------------------------------------
  // Sort entries by test 
  //--------------------------------------------------------------------------
  private View.OnClickListener iconTestClickListener = new TestSortClickListener(this);

  //--------------------------------------------------------------------------
  // Sort entries by id:
  //--------------------------------------------------------------------------
  private View.OnClickListener iconIdClickListener = new IdSortClickListener(this);
}
