/*
 * Signals a failed report with a short full-volume beep on the notification stream, then records
 * the failure in the activity's logger so it can be traced later.
 */
package app.valnonex;

import android.media.AudioManager;
import android.media.ToneGenerator;

class ReportFailedRunnable
implements Runnable
{              
  final ActivityLocalTests activity;
  
  ReportFailedRunnable (ActivityLocalTests containingActivity)
  {
    this.activity = containingActivity;
  }
  
  @Override
  public void run ()
  {
    // Plays an audio tone to alert the user.
    ToneGenerator tg = new ToneGenerator (AudioManager.STREAM_NOTIFICATION, 100);
    tg.startTone (ToneGenerator.TONE_PROP_BEEP);
    
    // Log the failure
    activity.logger.logOemMessage ("Report Failed.");
  }
}
